/*
 * Builds an interactive blur editor over a source bitmap with three modes: focal, motion and
 * radial. onCreateView binds the widgets, attaches listeners, creates a full-size BlurEffectView
 * fitted to the screen, renders three quarter-size preview thumbnails and then applies default
 * slider values. Each thumbnail selects its mode and toggles that mode's option panel. Each slider
 * maps its 0–100 progress linearly into the effect's own range. All sliders share a single
 * lastSeekTime throttle, so live updates happen at most every 250 ms and the release of a slider
 * applies the final value. Save, back and eraser hand the result to the crop listener or to the
 * hosting FrameEditorActivity.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import art.luxury.activity.FrameEditorActivity;
import art.luxury.feature.cut.BlurEffectView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.cropper.ui.CropFragment;
import app.util.BitmapMatrixUtils;

import luxury.art.blend.me.photo.maker.R;

public class EffectFragment extends Fragment {

    public RelativeLayout previewContainer;
    /**
     * The full-size editable preview, created in createBlurView and added to previewContainer.
     * Every slider and the save and eraser buttons act on it.
     */
    public BlurEffectView blurView;

    /**
     * The thumbnails show a small preview of each mode. The matching mask is made visible to mark
     * the selected mode.
     */
    public RoundedImageView focalThumb;
    public RoundedImageView motionThumb;
    public RoundedImageView radialThumb;
    public RoundedImageView focalMask;
    public RoundedImageView radialMask;
    public RoundedImageView motionMask;

    /**
     * The per-mode slider panels. After any thumbnail click, at most one of them is visible.
     */
    public LinearLayout focalOptions;
    public LinearLayout motionOptions;
    public LinearLayout radialOptions;

    public SeekBar distanceFocalBar;
    public SeekBar fadeFocalBar;
    public SeekBar sizeFocalBar;
    public SeekBar hardnessFocalBar;
    public SeekBar motionBar;
    public SeekBar motionFadeBar;
    public SeekBar motionAngleBar;
    public SeekBar radialBar;
    public SeekBar fadeRadialBar;

    public TextView distanceFocalValue;
    public TextView fadeFocalValue;
    public TextView sizeFocalValue;
    public TextView hardnessFocalValue;
    public TextView motionValue;
    public TextView motionFadeValue;
    public TextView motionAngleValue;
    public TextView radialValue;
    public TextView fadeRadialValue;

    /**
     * Must be set through setSourceBitmap before onCreateView, because createBlurView and
     * setupPreviews read its size and pixels.
     */
    public Bitmap sourceBitmap;

    /**
     * Created in onCreateView on the calling thread's looper; setupPreviews uses it to defer
     * thumbnail rendering.
     */
    public Handler handler;

    public CropFragment.CropListener listener;
    public ImageButton backButton;
    public ImageButton saveButton;
    public ImageButton eraserButton;


    /**
     * Returns a fragment with no arguments. The caller still has to supply the source bitmap and
     * the listener.
     */
    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    /**
     * The blur view works at the bitmap's own resolution. A fit matrix maps it into the screen
     * width and the screen height minus 156dp of controls.
     */
    public final void createBlurView() {
        blurView = new BlurEffectView(getContext(), sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        int maxY = getResources().getDisplayMetrics().heightPixels;

        float offset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                156,
                getResources().getDisplayMetrics()
        );

        // For a 2000px-tall screen at density 2.0, the offset is 312px, so the bitmap is fitted
        // into widthPixels by 1688.
        Matrix matrix = BitmapMatrixUtils.getFitMatrix(sourceBitmap, getResources().getDisplayMetrics().widthPixels, (int) (maxY - offset));
        blurView.setMatrixSetup(matrix);
        previewContainer.addView(blurView);
    }

    /**
     * INVISIBLE rather than GONE keeps the panels' space in the layout. The thumbnail toggles also
     * compare against INVISIBLE specifically.
     */
    public final void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    /**
     * Back does not deliver a bitmap. It only calls setActive(true) on the crop listener.
     */
    public void finishEditing() {
        listener.setActive(true);

    }

    public final void bindListeners() {

        // Passes the "effect" tag, the untouched source and the currently blurred bitmap to the
        // host activity. This cast requires the host to be a FrameEditorActivity.
        eraserButton.setOnClickListener(v -> {
            ((FrameEditorActivity) getActivity()).showBlurFragment("effect", sourceBitmap, blurView.getBitmap());
        });

        backButton.setOnClickListener(v -> {
            finishEditing();
        });

        // The blurred result at the blur view's working resolution goes to the crop listener.
        saveButton.setOnClickListener(v -> {
            listener.onBitmapReady(blurView.getBitmap());
        });

        // The panel's visibility is read before hideOptions clears all of them. Tapping the same
        // thumbnail again therefore closes its panel, while tapping another one switches to that
        // panel.
        focalThumb.setOnClickListener(v -> {
            hidePreviewMasks();

            int visible = focalOptions.getVisibility();
            hideOptions();
            if (visible == View.INVISIBLE) {
                focalOptions.setVisibility(View.VISIBLE);
            }

            // Mode 0 is focal here, and setupPreviews uses the same code. Motion uses 1 and radial
            // uses 2.
            blurView.setModeView(0);
            focalMask.setVisibility(View.VISIBLE);
        });

        radialThumb.setOnClickListener(v -> {
            hidePreviewMasks();

            int visible = radialOptions.getVisibility();
            hideOptions();
            if (visible == View.INVISIBLE) {
                radialOptions.setVisibility(View.VISIBLE);
            }

            blurView.setModeView(2);
            radialMask.setVisibility(View.VISIBLE);
        });

        motionThumb.setOnClickListener(v -> {
            hidePreviewMasks();

            int visible = motionOptions.getVisibility();
            hideOptions();
            if (visible == View.INVISIBLE) {
                motionOptions.setVisibility(View.VISIBLE);
            }

            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
        });

        // Every slider follows the same pattern. The label updates on every change, the effect
        // updates at most once per 250 ms, and the value is applied again on release so the final
        // position always lands.
        fadeFocalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeFocalValue.setText("" + progress);
                // lastSeekTime is shared by all sliders, so moving one slider also delays updates
                // from any other within the same 250 ms window.
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    // Programmatic setProgress calls, such as those in initDefaults, report
                    // fromUser false. They do not reach the blur view here.
                    if (fromUser) {
                        blurView.setFadeFocal(mapProgress(progress, 0f, 255f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the timer when a drag starts skips live updates for the first 250 ms
                // of the drag.
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release is not throttled. The final progress is always pushed to the blur view.
                int value = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(value, 0f, 255f));
                fadeFocalValue.setText("" + value);
            }
        });

        // The same throttled pattern as above, with a 0–255 fade range.
        fadeRadialBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeRadialValue.setText(progress + "");
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setFadeFocal(mapProgress(progress, 0f, 255f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(value, 0f, 255f));
                fadeRadialValue.setText("" + value);
            }
        });

        // Maps into 1–300. Progress 25 gives 299 * 25 / 100 + 1 = 75.75.
        sizeFocalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setSizeFocal(mapProgress(progress, 1f, 300f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setSizeFocal(mapProgress(value, 1f, 300f));
                sizeFocalValue.setText("" + value);
            }
        });

        // Maps into 0–100, so the hardness value equals the progress.
        hardnessFocalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hardnessFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setHardness(mapProgress(progress, 0f, 100f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setHardness(mapProgress(value, 0f, 100f));
                hardnessFocalValue.setText("" + value);
            }
        });

        // Maps into 0–0.002. Progress 25 gives 0.0005.
        distanceFocalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                distanceFocalValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setBlurFocal(mapProgress(progress, 0f, 0.002f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setBlurFocal(mapProgress(value, 0f, 0.002f));
                distanceFocalValue.setText("" + value);
            }
        });

        motionFadeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the other bars, this one has no fromUser check.
                motionFadeValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();

                    blurView.setFadeFocal(mapProgress(progress, 0f, 255f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release only the blur view is updated. The label already holds the value from
                // the last change.
                int value = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(value, 0f, 255f));
            }
        });

        // Motion blur receives both a 0–1 fraction and the raw progress. Progress 25 gives 0.25
        // and 25.
        motionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setMotionBlur(mapUnitProgress(progress, 0f, 1f), progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setMotionBlur(mapUnitProgress(value, 0f, 1f), value);
                motionValue.setText("" + value);
            }
        });

        // Maps into 0–0.1. Progress 50 gives 0.05.
        radialBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radialValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        blurView.setValueBlurRadius(mapProgress(progress, 0.000f, 0.1f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setValueBlurRadius(mapProgress(value, 0f, 0.1f));
                radialValue.setText("" + value);
            }
        });

        // The angle slider is bound separately because its range depends on the current motion
        // distance.
        bindMotionAngleListener();

    }

    /**
     * A single timestamp shared by every slider listener. Starting at 0 lets the first change
     * after creation pass the 250 ms check.
     */
    public long lastSeekTime = 0;

    public final void bindMotionAngleListener() {
        motionAngleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionAngleValue.setText("" + progress);
                if (System.currentTimeMillis() - lastSeekTime > 250) {
                    lastSeekTime = System.currentTimeMillis();
                    if (fromUser) {
                        // The upper bound, half of getDistanceMotion(), is read at each change.
                        // The same progress can therefore give a different angle once the motion
                        // distance changes.
                        blurView.setAngleMotion(mapProgress(progress, 0f, blurView.getDistanceMotion() / 2f));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                blurView.setAngleMotion(mapProgress(value, 0f, blurView.getDistanceMotion() / 2f));
                motionAngleValue.setText("" + value);
            }
        });
    }

    /**
     * Rendering is posted to the handler so it runs after onCreateView returns. The mask selection
     * below happens at once, before the thumbnails appear.
     */
    public final void setupPreviews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Quarter size with integer division keeps preview rendering cheap. A 1200x800
                // source gives 300x200.
                Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
                BlurEffectView view = new BlurEffectView(getContext(), bitmap, bitmap.getWidth(), bitmap.getHeight());
                // An identity matrix draws the small bitmap unscaled. One view is reused for all
                // three modes, each mode switch followed by a redraw and a snapshot.
                view.setMatrixSetup(new Matrix());
                view.setModeView(0);// focal
                // Each preview uses progress 50 mapped with the same ranges as the matching
                // slider.
                view.setBlurFocal(mapProgress(50, 0f, 0.002f));
                view.invalidate();
                focalThumb.setImageBitmap(view.getBitmap());

                view.setModeView(1);
                view.setMotionBlur(mapUnitProgress(50, 0f, 1f), 50);
                view.invalidate();
                motionThumb.setImageBitmap(view.getBitmap());

                view.setModeView(2);
                view.setValueBlurRadius(mapProgress(50, 0.000f, 0.1f));
                view.invalidate();
                radialThumb.setImageBitmap(view.getBitmap());
            }
        });
        // Focal is marked as the initially selected mode.
        hidePreviewMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    public final void hidePreviewMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires blurView to exist and the listeners to be bound. setProgress may fire those
     * listeners with fromUser false, which most of them ignore, so each effect value is pushed to
     * the blur view explicitly. Motion fade and radial fade only set their slider and label here.
     */
    public final void initDefaults() {
        // motion distance
        motionBar.setProgress(25);
        blurView.setMotionBlur(mapUnitProgress(25, 0f, 1f), 25);
        motionValue.setText("25");

        // motion fade
        motionFadeBar.setProgress(70);
        motionFadeValue.setText("70");

        // motion angle
        motionAngleBar.setProgress(0);
        // Progress 0 maps to an angle of 0 whatever the current motion distance is.
        blurView.setAngleMotion(mapProgress(0, 0f, blurView.getDistanceMotion() / 2f));
        motionAngleValue.setText("0");

        // radial
        radialBar.setProgress(50);
        blurView.setValueBlurRadius(mapProgress(50, 0.000f, 0.1f));
        radialValue.setText("50");

        // fadeRadial
        fadeRadialBar.setProgress(70);
        fadeRadialValue.setText("70");

        // distance focal
        distanceFocalBar.setProgress(25);
        blurView.setBlurFocal(mapProgress(25, 0f, 0.002f));
        distanceFocalValue.setText("25");

        // fade focal
        fadeFocalBar.setProgress(70);
        // Progress 70 gives 255 * 0.7 = 178.5.
        blurView.setFadeFocal(mapProgress(70, 0f, 255f));
        fadeFocalValue.setText("70");

        // focal size
        sizeFocalBar.setProgress(25);
        blurView.setSizeFocal(mapProgress(25, 1f, 300f));
        sizeFocalValue.setText("25");

        // focal Hardness
        hardnessFocalBar.setProgress(25);
        blurView.setHardness(mapProgress(25, 0f, 100f));
        hardnessFocalValue.setText("25");

    }

    /**
     * A linear map that treats progress 100 as full scale: (max - min) * progress / 100 + min. For
     * example, 25 in 1–300 gives 75.75.
     */
    public float mapProgress(int progress, float min, float max) {
        return (max - min) * progress / 100f + min;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment, container, false);

        previewContainer = view.findViewById(R.id.layout);

        distanceFocalBar = view.findViewById(R.id.DistanceFocal);
        fadeFocalBar = view.findViewById(R.id.fadeFocal);
        sizeFocalBar = view.findViewById(R.id.sizeFocal);
        hardnessFocalBar = view.findViewById(R.id.hardnessFocal);
        motionBar = view.findViewById(R.id.seekBarMotion);
        motionFadeBar = view.findViewById(R.id.seekBarMotionFade);
        motionAngleBar = view.findViewById(R.id.seekBarMotionAngle);
        radialBar = view.findViewById(R.id.seekBarRadial);
        fadeRadialBar = view.findViewById(R.id.fadeRadial);

        focalThumb = view.findViewById(R.id.imvFocal);
        motionThumb = view.findViewById(R.id.imvMotion);
        radialThumb = view.findViewById(R.id.imvRadius);

        focalMask = view.findViewById(R.id.maskFocal);
        motionMask = view.findViewById(R.id.maskMotion);
        radialMask = view.findViewById(R.id.maskRadial);

        focalOptions = view.findViewById(R.id.optionFocal);
        motionOptions = view.findViewById(R.id.optionMotion);
        radialOptions = view.findViewById(R.id.optionRadial);

        distanceFocalValue = view.findViewById(R.id.textValueDistanceFocal);
        sizeFocalValue = view.findViewById(R.id.textValuesizeFocal);
        hardnessFocalValue = view.findViewById(R.id.textValuehardnessFocal);
        fadeFocalValue = view.findViewById(R.id.textValueFade);
        motionValue = view.findViewById(R.id.textValueseekBarMotion);
        motionAngleValue = view.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeValue = view.findViewById(R.id.textValueseekBarMotionFade);
        radialValue = view.findViewById(R.id.textValueseekBarRadial);
        fadeRadialValue = view.findViewById(R.id.textValuefadeRadial);

        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        eraserButton = view.findViewById(R.id.btnEraser);
        // Handler() binds to the looper of the thread running onCreateView, which is the main
        // thread.
        handler = new Handler();

        // Listeners are bound before the blur view exists. That works because their lambdas only
        // read blurView when they fire.
        bindListeners();
        createBlurView();
        setupPreviews();


        // initDefaults depends on blurView from createBlurView. The slider listeners must already
        // be attached when it calls setProgress.
        initDefaults();  // run at last


        return view;
    }

    /**
     * Must be called before the fragment's view is created. The bitmap's own width and height are
     * passed, so the stored bitmap keeps the input's size.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
    }

    public void setListener(CropFragment.CropListener cropListener) {
        this.listener = cropListener;
    }

    /**
     * Uses the same linear formula as mapProgress. The motion slider calls it to produce a 0–1
     * fraction.
     */
    public float mapUnitProgress(int progress, float min, float max) {
        return (max - min) * progress / 100f + min;
    }
}
