/*
 * Builds an image-effect panel that lets the user pick a library filter, a light overlay or a
 * texture for a source bitmap, and hands the rendered result to a PreviewListener. Tab and button
 * clicks go through onControlClicked, which snapshots the current FilterParams, switches the
 * visible control panel with showPanel and toggles between fit and scale drawing. Thumbnail
 * selections write into effectParams and call startRender. RenderTask then copies sourceBitmap
 * into workingBitmap off the UI thread and draws the overlay with overlayPaint and the texture
 * with texturePaint, whose alphas the seek bars set. Library effects go through applyEffect and
 * onSourceReady instead, and they only run while no overlay or texture is chosen. Rendering needs
 * sourceBitmap and resultListener to be set first; onActivityCreated restores the params and wires
 * the adapters and panels in a fixed order.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.sticker.adapter.EffectListAdapter;
import app.editor.adapter.ThumbnailAdapter;

import app.editor.filter.EffectRepository;
import app.editor.filter.FilterConfig;
import app.core.listener.EffectSelectListener;
import app.core.entity.EffectEntry;
import app.core.util.FileUtils;
import app.util.TabLayoutUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;

import lib.filter.pack.EffectLibrary;
import lib.filter.pack.model.Effect;
import lib.filter.pack.model.params.EffectParams;
import lib.image.editor.core.data.params.FilterParams;
import lib.photo.kit.core.task.BackgroundTask;

import luxury.art.blend.me.photo.maker.R;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends Fragment {

    /**
     * Color-filter paints built by initPaints, shared by every instance because they are static.
     */
    public static Paint sepiaPaint;
    public static Paint grayPaint;
    /**
     * Snapshot of effectParams taken on each control click except cancel, so that revertToDefaults
     * can restore it.
     */
    public FilterParams defaultParams = new FilterParams();
    /**
     * Panel index shown first by onActivityCreated; 2 is the light panel, as in onControlClicked.
     */
    public int defaultTab = 2;
    public TabLayout tabLayout;
    public ViewSwitcher viewSwitcher;
    public ViewFlipper controlFlipper;
    public SeekBar transparentSeekBar, beautySeekBar, textureSeekBar;
    public LinearLayout resetButton, overlayLayout, beautyLayout, textureLayout;
    public Button styleButton;
    public RelativeLayout changeStyleLayout;
    public ThumbnailAdapter textureAdapter;
    public ThumbnailAdapter overlayAdapter;
    /**
     * Bitmap that setPreviewBitmap recycles, if it is still live, before clearing it.
     */
    public Bitmap previousBitmap;
    public TextView currentLabel;
    /**
     * The current choice of overlay and texture indices that RenderTask reads; replaced in
     * attachActivity and again in onActivityCreated.
     */
    public FilterParams effectParams;
    /**
     * Draws overlay bitmaps in drawTexture; its alpha comes from transparentSeekBar through
     * setBeautyAlpha.
     */
    public Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Draws texture bitmaps in drawOverlay; its alpha comes from textureSeekBar through
     * setTextureAlpha.
     */
    public Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The unedited input. workingBitmap holds the last render or effect output, and null makes the
     * next render copy sourceBitmap afresh.
     */
    public Bitmap sourceBitmap;
    public EffectListAdapter beautyAdapter;
    public Animation slideInAnim, slideOutAnim, slideBackInAnim, slideBackOutAnim;
    /**
     * Size of sourceBitmap, kept by setSourceBitmap so the bitmap loaders can decide whether to
     * rotate a pattern to match its orientation.
     */
    public int imageWidth, imageHeight;
    public Activity hostActivity;
    public Context context;
    /**
     * When true, RenderTask loads the overlay from overlayType, a drawable id, instead of from
     * effectParams.overlayIndex.
     */
    public boolean overlayEnabled;
    public Bitmap workingBitmap;
    public int animDuration = 1000;

    public int overlayType;
    /**
     * Lets rendering and drawOverlay go on even while the fragment is not added to an activity.
     */
    public boolean previewEnabled;

    public Button[] tabButtons;
    /**
     * True stretches overlays to the image on both axes; false scales them evenly to cover it.
     */
    public boolean fitMode;
    public FilterFragment2.ProgressListener displayListener;
    public FilterConfig.EndCallback endCallback;
    public FilterConfig.StartCallback startCallback;
    public FilterConfig.DoneCallback doneCallback;
    public PreviewListener resultListener;
    public PositionListener positionListener;
    /**
     * Set on the UI thread when a render starts and cleared when it ends or is skipped.
     */
    public boolean rendering;
    public RenderTask renderTask;
    /**
     * True while setup in onActivityCreated is still running.
     */
    public boolean initialized = true;
    /**
     * When set, FilterConfig is reinitialised in onCreate.
     */
    public static boolean reloadPending;
    public boolean lightTabActive = true;
    /**
     * Time of the last applied seek bar change, shared by all three seek bars to throttle redraws.
     */
    public long lastChangeTime = 0;
    public boolean showNavigation;

    /**
     * Builds the two static paints. The sepia matrix mixes red, green and blue into each output
     * channel and keeps the alpha row as identity; the gray paint uses saturation 0 so every pixel
     * becomes its luminance.
     */
    public static void initPaints() {

        sepiaPaint = new Paint();
        ColorMatrix sepiaMatrix = new ColorMatrix();
       sepiaMatrix.set(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0, 0, 0, 0, 0, 1
        });
        ColorMatrixColorFilter sepiaFilter = new ColorMatrixColorFilter(sepiaMatrix);
        sepiaPaint.setColorFilter(sepiaFilter);

        grayPaint = new Paint();
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
        grayPaint.setColorFilter(grayFilter);
    }

    public static FilterFragment newInstance() {
        FilterFragment f = new FilterFragment();

        return f;
    }

    /**
     * Writes a static flag, so it affects every instance; with fast mode off, the thumbnail
     * callbacks may call notifyDone instead of rendering.
     */
    public void setFastMode(boolean value) {
        FilterConfig.fastMode = value;
    }

    /**
     * Renders the current overlay and texture onto a reusable bitmap off the UI thread.
     * onPreExecute, doInBackground and onPostExecute run in that order, and only the first and
     * last touch fragment state directly.
     */
    public class RenderTask extends BackgroundTask<Void, Void, Void> {
        /**
         * The source and working bitmap this render took on the UI thread, so the UI thread may
         * set new ones while it runs.
         */
        public Bitmap source, target;

        @Override
        public Void doInBackground(Void... params) {
            // Rendering goes on only while the fragment is attached or preview mode is on; if
            // neither holds, the rendering flag is cleared and no result is delivered.
            if (isAdded() || previewEnabled) {
                // The first render allocates a mutable ARGB_8888 copy. Later renders redraw the
                // untouched source over the old result, which resets it before the effects are
                // layered again.
                if (target == null) {
                    target = source.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas c = new Canvas(target);
                    c.drawBitmap(source, 0, 0, new Paint());
                }

                // Checked again because the copy can take a while and the fragment may have been
                // detached meanwhile.
                if (isAdded() || previewEnabled) {
                    applyEffectsTo(target);
                    return null;
                } else cancel(true);
            }
            FilterFragment.this.rendering = false;
            return null;
        }

        /**
         * Layers the overlay first and then the texture onto bmp in place. The overlay source
         * depends on overlayEnabled: a drawable pattern id, or an entry of
         * FilterConfig.overlayResIds chosen by index.
         */
        public void applyEffectsTo(Bitmap bmp) {
            Bitmap overlayBitmap;

            if (overlayEnabled) {
                overlayBitmap = loadPatternBitmap(overlayType);
            } else {
                overlayBitmap = loadOverlayBitmap(effectParams.overlayIndex);
            }

            // A null bitmap means no overlay, such as the no-pattern frame or overlay index 0, so
            // that step is skipped.
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || toBlendFlag(overlayAdapter.getSelected()) != 0) {
                    // toBlendFlag maps index 2 to 2, which draws plainly, and any other index to
                    // 1, which draws with Screen blending.
                    drawTexture(overlayBitmap, bmp, toBlendFlag(effectParams.overlayIndex), fitMode);
                }
            }

            // The texture is drawn with texturePaint at a reduced sample size when memory is low,
            // since largeBitmap is false here.
            drawOverlay(bmp, effectParams.textureIndex, false);

            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(bmp, 0, 0, new Paint());

        }

        @Override
        public void onPostExecute(Void args) {
            // Runs on the UI thread. The result is adopted as workingBitmap only if sourceBitmap
            // was not swapped during the render, so a stale render never becomes the new base.
            FilterFragment.this.rendering = false;
            if (isAdded() || previewEnabled) {
                if (source == sourceBitmap) workingBitmap = target;
                resultListener.onPreviewReady(target);
            }
        }

        @Override
        public void onPreExecute() {
            // Taking both bitmaps here, on the UI thread, keeps the background pass working on one
            // consistent pair.
            FilterFragment.this.rendering = true;
            source = sourceBitmap;
            target = workingBitmap;
        }
    }

    @SuppressLint("NewApi")
    public void drawOverlay(Bitmap mainBmp, int textureIndex, boolean largeBitmap) {
        // textureIndex is an index into blendModes and textureResIds. 0 means no texture.
        if (textureIndex == 0) {
            return;
        }
        if (!(isAdded() || previewEnabled)) {
            return;
        }
        // Screen is the fallback blend. Overlay mode needs an API above Gingerbread MR1, so older
        // devices use Multiply in its place.
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_MULTIPLY)
            mode = PorterDuff.Mode.MULTIPLY;
        else if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_OVERLAY && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mode = PorterDuff.Mode.OVERLAY;
        } else if (FilterConfig.blendModes[textureIndex] == FilterConfig.BLEND_OVERLAY && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mode = PorterDuff.Mode.MULTIPLY;
        }

        texturePaint.setXfermode(new PorterDuffXfermode(mode));
        Matrix mat = new Matrix();
        Bitmap tempOverlayBitmap;
        if (largeBitmap) {
            tempOverlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), FilterConfig.textureResIds[textureIndex]);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // When available memory is at most 1.024E07, the texture is decoded at inSampleSize 2,
            // half width and half height, which the scale matrix then enlarges back.
            opts.inSampleSize = FilterConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;
            tempOverlayBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), FilterConfig.textureResIds[textureIndex], opts);
        }
        // Independent x and y factors make the texture cover mainBmp exactly. For example, a
        // 500x250 texture on a 1000x1000 image gets xScale 2 and yScale 4.
        float xScale = (float) mainBmp.getWidth() / (float) tempOverlayBitmap.getWidth();
        float yScale = (float) mainBmp.getHeight() / (float) tempOverlayBitmap.getHeight();
        mat.reset();
        Canvas c = new Canvas(mainBmp);
        mat.postScale(xScale, yScale);

        c.drawBitmap(tempOverlayBitmap, mat, texturePaint);
        // The decoded texture is only needed for this one draw, so it is recycled at once to free
        // its pixels.
        if (tempOverlayBitmap != null && mainBmp != tempOverlayBitmap) {
            tempOverlayBitmap.recycle();
        }
    }

    @SuppressLint("NewApi")
    public void drawTexture(Bitmap overlay, Bitmap image, int blendModeIndex, boolean fitMode) {
        overlayPaint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (blendModeIndex == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        PorterDuffXfermode pdMode = new PorterDuffXfermode(mode);
        overlayPaint.setXfermode(blendModeIndex == 2 ? null : pdMode);
        Matrix mat = new Matrix();
        float xScale = (float) image.getWidth() / (float) overlay.getWidth();
        float yScale = (float) image.getHeight() / (float) overlay.getHeight();
        mat.reset();

        Canvas c = new Canvas(image);
        // Fit mode stretches each axis to match. Otherwise the larger factor is used on both axes,
        // so the overlay covers the image from the top-left corner and any excess is cut off; for
        // example, a 500x500 overlay on a 1000x500 image is scaled by 2 to 1000x1000 and its
        // bottom half falls outside.
        if (fitMode) {
            mat.postScale(xScale, yScale);
        } else {
            float scale = Math.max(xScale, yScale);
            mat.postScale(scale, scale);
        }

        c.drawBitmap(overlay, mat, overlayPaint);
    }

    /**
     * Copies both thumbnail selections into effectParams, then renders; an adapter that is still
     * null leaves its index unchanged.
     */
    public void syncParamsFromAdapters() {
        if (textureAdapter != null) effectParams.textureIndex = textureAdapter.getSelected();
        if (overlayAdapter != null) effectParams.overlayIndex = overlayAdapter.getSelected();
        startRender();
    }

    public static int toBlendFlag(int value) {
        if (value == 2) {
            return 2;
        } else return 1;
    }

    /**
     * Tab positions 0, 1 and 2 map to the beauty, texture and light controls, and they go through
     * the same path as button clicks.
     */
    public final void setupTabListener(TabLayout tabs) {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        onControlClicked(R.id.button_beauty_filter);
                        break;
                    case 1:
                        onControlClicked(R.id.button_texture);
                        break;
                    case 2:
                        onControlClicked(R.id.button_light);
                        break;
                }
            }
        });

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the panel and wires the reset button and the three seek bars. The option rows
        // start invisible until a non-zero selection shows them.
        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout navigationLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
        navigationLayout.setVisibility(showNavigation ? View.VISIBLE : View.GONE);
        styleButton = view.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        tabLayout = view.findViewById(R.id.tabLayoutFilter);
        TabLayoutUtils.applyStyle(tabLayout, context);

        setupTabListener(tabLayout);
        resetButton = view.findViewById(R.id.btn_toggle_reset);
        resetButton.setOnClickListener(v -> onControlClicked(R.id.button_filter_reset));
        transparentSeekBar = view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = view.findViewById(R.id.texture_filter_transparent);
        overlayLayout = view.findViewById(R.id.llOverlay);
        beautyLayout = view.findViewById(R.id.llBeauty);
        textureLayout = view.findViewById(R.id.llTexture);

        FileUtils.styleSeekBar(hostActivity, transparentSeekBar);
        transparentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes closer than 350 ms to the last applied one are dropped. For example, a
                // change at 1200 ms after one applied at 1000 ms is skipped, and
                // onStopTrackingTouch then applies the final value anyway.
                if (System.currentTimeMillis() - lastChangeTime > 350) {
                    lastChangeTime = System.currentTimeMillis();
                    progress = seekBar.getProgress();
                    setBeautyAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastChangeTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                setBeautyAlpha(progress);
            }
        });

        // The label names the current mode, and onControlClicked updates it on each toggle.
        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        FileUtils.styleSeekBar(hostActivity,textureSeekBar);
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same throttle as the other seek bars, with a 400 ms gap instead of 350.
                if (System.currentTimeMillis() - lastChangeTime > 400) {
                    lastChangeTime = System.currentTimeMillis();
                    progress = seekBar.getProgress();
                    setTextureAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastChangeTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();
                setTextureAlpha(progress);
            }
        });

        FileUtils.styleSeekBar(hostActivity,beautySeekBar);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the opacity of the current filtered result without a new render:
                // workingBitmap is redrawn at the seek bar alpha and passed straight to
                // onSourceReady.
                if (System.currentTimeMillis() - lastChangeTime > 350) {
                    lastChangeTime = System.currentTimeMillis();
                    Bitmap alphaBitmap = applyAlpha(workingBitmap, progress);
                    resultListener.onSourceReady(alphaBitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastChangeTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bitmap alphaBitmap = applyAlpha(workingBitmap, seekBar.getProgress());
                resultListener.onSourceReady(alphaBitmap);
            }
        });

        overlayLayout.setVisibility(View.INVISIBLE);
        beautyLayout.setVisibility(View.INVISIBLE);
        textureLayout.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Creates the texture and overlay thumbnail adapters, attaches each to its horizontal
     * RecyclerView, and selects the indices already held in effectParams. It needs the fragment's
     * view, so it can only run once onCreateView has finished.
     */
    public final void initAdapters() {
        textureAdapter = new ThumbnailAdapter(sourceBitmap, FilterConfig.textureResIds, new ThumbnailAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 means no texture, so every option row is hidden; any other index shows
                // the texture row.
                if (index == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    textureLayout.setVisibility(View.VISIBLE);
                }
                // With fast mode off and the index past the adapter's itemCount, the done callback
                // fires and no render is started.
                if (!FilterConfig.fastMode && index > textureAdapter.itemCount) {
                    notifyDone();
                    return;
                }
                syncParamsFromAdapters();
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, animDuration, FilterConfig.getBufferSize(hostActivity), getContext(), 10);
        // A value change only records the index; the render is left to the selection callback.
        textureAdapter.setValueListener(new ThumbnailAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.textureIndex = value;
            }
        });
        overlayAdapter = new ThumbnailAdapter(sourceBitmap, FilterConfig.overlayResIds, new ThumbnailAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }

                // Same rule as the texture adapter, but written as an if/else instead of an early
                // return.
                if (!FilterConfig.fastMode && index > overlayAdapter.itemCount) {
                    notifyDone();
                } else {
                    syncParamsFromAdapters();
                }

            }
        }, R.color.main_bottom_menu_background, R.color.red_main, animDuration, FilterConfig.getBufferSize(hostActivity), getContext(), 20);
        overlayAdapter.setValueListener(new ThumbnailAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                effectParams.overlayIndex = value;
            }
        });
        RecyclerView textureRecyclerView = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager textureLayoutManager = new LinearLayoutManager(context);
        textureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(textureLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager = new LinearLayoutManager(context);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLayoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        textureAdapter.setSelected(effectParams.textureIndex);
        overlayAdapter.setSelected(effectParams.overlayIndex);

    }

    /**
     * Central handler for tabs and buttons. Every id except cancel first saves effectParams into
     * defaultParams and resets the beauty opacity to full (255), so cancel can later undo whatever
     * changes follow.
     */
    public void onControlClicked(int id) {

        if (id != R.id.button_lib_cancel) {
            defaultParams.copyFrom(effectParams);
            beautySeekBar.setProgress(255);
        }
        // Light shows panel 2 with the fit/scale toggle, texture shows panel 3 without it, and
        // beauty shows panel 5 through updateBeautyLayout. Each shows its option row only when its
        // adapter has a non-zero selection.
        if (id == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            showPanel(2);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelected() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }
            lightTabActive = false;
        } else if (id == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            showPanel(3);
            if (textureAdapter != null) {
                if (textureAdapter.getSelected() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    textureLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.button_beauty_filter) {
            updateBeautyLayout();
        } else if (id == R.id.button_filter_reset) {
            onReset();
            beautySeekBar.setProgress(255);
        } else if (id == R.id.button_lib_cancel) {

            revertToDefaults();

            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {

            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {
            if (fitMode) {
                fitMode = !fitMode;
                styleButton.setText("Scale");
            } else {
                fitMode = !fitMode;
                styleButton.setText("Fit");
            }

            refreshView();
        }

    }

    /**
     * Clears effectParams to defaults, then syncs the thumbnails and renders again.
     */
    public void onReset() {
        effectParams.reset();
        refreshView();
    }


    /**
     * Does nothing when the params already match the snapshot; otherwise it restores them, moves
     * both thumbnail selections back and renders again.
     */
    public final void revertToDefaults() {
        if (effectParams.isDifferent(defaultParams)) {
            effectParams.copyFrom(defaultParams);
            textureAdapter.setSelected(effectParams.textureIndex);
            overlayAdapter.setSelected(effectParams.overlayIndex);
            startRender();
        }
    }

    /**
     * Unlike refreshView, this clears the params and syncs the thumbnails but starts no render.
     */
    public void onEffectChanged() {
        effectParams.reset();
        refreshAdapterSelection();
        onDataUpdated();
    }

    /**
     * The order is hook, then thumbnail sync, then render, so the render reads the params the
     * adapters now show.
     */
    public void refreshView() {
        onDataUpdated();
        refreshAdapterSelection();
        startRender();
    }

    public void onDataUpdated() {

    }

    public void refreshAdapterSelection() {
        if (textureAdapter != null) textureAdapter.setSelected(effectParams.textureIndex);
        if (overlayAdapter != null) overlayAdapter.setSelected(effectParams.overlayIndex);
    }

    /**
     * At most one render runs at a time: a request that arrives while a task is RUNNING is dropped
     * rather than queued, so the render that is running does not reflect it.
     */
    public void startRender() {
        if (renderTask == null || renderTask.getStatus() != BackgroundTask.Status.RUNNING) {
            renderTask = new RenderTask();
            try {
                renderTask.execute();
            } catch (Exception e) {

            }
        }
    }

    public boolean isOverlayOn() {
        return overlayEnabled;
    }

    /**
     * Fills the beauty list, posting the work through a Handler so it runs later on the calling
     * thread's looper. Each effect, plus a leading "None" entry, becomes an EffectEntry that
     * shares bmp as its thumbnail image.
     */
    public void population(Bitmap bmp) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<Effect> effects = EffectLibrary.getEffects(context);
                Effect defaultEffect = new Effect();
                defaultEffect.setName("None");
                EffectParams paramsEffect = new EffectParams(0);
                defaultEffect.setParams(paramsEffect);
                // A "None" entry is put in front of the library effects, so list positions are
                // library index + 1. This is why position - 1 and getSelectedPosition() - 1 are passed
                // on, and why -1 stands for "None".
                effects.add(0, defaultEffect);
                // The repository is shared, so it is cleared first to keep entries from an earlier
                // call out of the list.
                EffectRepository.clear();

                if (effects != null && effects.size() > 0) {
                    List<Effect> copy = new ArrayList<Effect>(effects);
                    for (Effect effect : copy) {
                        EffectEntry entry = new EffectEntry();
                        entry.bitmap = bmp;
                        entry.effect = effect;
                        EffectRepository.add(entry);
                    }
                    List<EffectEntry> entryList = EffectRepository.getAll(context);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    RecyclerView effectList = (RecyclerView) getView().findViewById(R.id.beauty_RecyclerView);
                    effectList.setLayoutManager(layoutManager);
                    EffectSelectListener listener = new EffectSelectListener() {
                        @Override
                        public void onEffectSelected(EffectEntry entry, Effect effect, int position) {
                            // A real effect clears both overlay and texture selections, since
                            // applyEffect refuses to run while either index is non-zero; "None"
                            // only hides the option rows.
                            if (position == 0) {
                                beautyLayout.setVisibility(View.INVISIBLE);
                                overlayLayout.setVisibility(View.INVISIBLE);
                                textureLayout.setVisibility(View.INVISIBLE);

                            } else {
                                beautyLayout.setVisibility(View.VISIBLE);

                                effectParams.overlayIndex = 0;
                                effectParams.textureIndex = 0;
                                textureAdapter.setSelected(effectParams.textureIndex);
                                overlayAdapter.setSelected(effectParams.overlayIndex);
                            }
                            beautySeekBar.setProgress(255);
                            // Each selection starts from a fresh mutable copy of sourceBitmap, so
                            // effects never stack on one another.
                            workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap input = workingBitmap;
                            Bitmap output = effect.apply(input);
                            resultListener.onSourceReady(output);
                            if (positionListener != null) {
                                positionListener.onPositionSelected(position - 1);
                            }
                        }
                    };
                    beautyAdapter = new EffectListAdapter(entryList, context, listener);
                    effectList.setAdapter(beautyAdapter);
                    effectList.setItemAnimator(new DefaultItemAnimator());
                    if (beautyAdapter != null) {
                        // Re-applies whatever the adapter already marks as selected, so the
                        // preview matches the list after it is rebuilt.
                        beautyAdapter.select(beautyAdapter.getSelectedPosition());
                        applyEffect(beautyAdapter.getSelectedPosition() - 1, effectParams);


                    }
                    beautyAdapter.refresh();
                }
            }
        });
    }

    /**
     * Sends the library effect at position, or the plain source for -1, to onSourceReady.
     * Positions below -1, or any chosen overlay or texture, make it return without output.
     */
    public void applyEffect(int position, FilterParams params) {
        if (position < -1) return;
        if (params.overlayIndex != 0 || params.textureIndex != 0) {
            return;
        }
        if (position == -1) {
            resultListener.onSourceReady(sourceBitmap);
        } else {
            // The library filters in place, so each effect starts from a fresh copy of the source.
            workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap input = workingBitmap;
            List<Effect> effects = EffectLibrary.getEffects(context);
            Effect effect = effects.get(position);
            Bitmap output = effect.apply(input);

            resultListener.onSourceReady(output);
        }

    }

    /**
     * Decodes the drawable frameId as ARGB_8888 and rotates it 90 degrees when its orientation
     * differs from the image's; the no-pattern frame yields null.
     */
    public Bitmap loadPatternBitmap(int frameId) {
        Bitmap patternBitmap = null;
        if (frameId == R.drawable.no_pattern_frame) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Same low-memory rule as drawOverlay: a sample size of 2 when available memory is at most
        // 1.024E07.
        opts.inSampleSize = FilterConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;
        patternBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), frameId, opts);

        // A decoder may ignore the preferred config, so the bitmap is converted explicitly, and
        // the original is recycled only when copy returned a new bitmap.
        if (patternBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap configBitmap = patternBitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (configBitmap != patternBitmap) {
                patternBitmap.recycle();
                patternBitmap = configBitmap;
            }
        }
        int newWidth = patternBitmap.getWidth(), newHeight = patternBitmap.getHeight();
        // Rotation happens only when one bitmap is portrait and the other landscape. For example,
        // a 600x800 image with a 1200x900 pattern gets the pattern turned to 900x1200; a square
        // image or pattern is never rotated.
        if ((imageHeight > imageWidth && newHeight < newWidth)
                || (imageHeight < imageWidth && newHeight > newWidth)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedPatternBitmap = Bitmap.createBitmap(patternBitmap, 0, 0, patternBitmap.getWidth(),
                    patternBitmap.getHeight(), matrix, true);
            // createBitmap can return its input unchanged, which is why the old bitmap is recycled
            // only when a new one came back.
            if (rotatedPatternBitmap != patternBitmap) {
                patternBitmap.recycle();
                patternBitmap = rotatedPatternBitmap;
            }
        }

        return patternBitmap;
    }

    /**
     * Same decode, convert and rotate steps as loadPatternBitmap, but the source is
     * FilterConfig.overlayResIds at overlayIndex. Index 0, or any index outside the array, returns
     * null.
     */
    public Bitmap loadOverlayBitmap(int overlayIndex) {
        Bitmap patternBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = FilterConfig.getAvailableMemory() > 1.024E07 ? 1 : 2;
        if (overlayIndex > 0 && overlayIndex < FilterConfig.overlayResIds.length) {
            patternBitmap = BitmapFactory.decodeResource(hostActivity.getResources(), FilterConfig.overlayResIds[overlayIndex], opts);
            if (patternBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap tempBitmap = patternBitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (tempBitmap != patternBitmap) {
                    patternBitmap.recycle();
                    patternBitmap = tempBitmap;
                }
            }
            int newWidth = patternBitmap.getWidth(), newHeight = patternBitmap.getHeight();
            if ((imageHeight > imageWidth && newHeight < newWidth)
                    ||
                    (imageHeight < imageWidth && newHeight > newWidth)) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                Bitmap rotatedPatternBitmap = Bitmap.createBitmap(patternBitmap, 0, 0, patternBitmap.getWidth(), patternBitmap.getHeight(), matrix, true);

                if (rotatedPatternBitmap != patternBitmap) {
                    patternBitmap.recycle();
                    patternBitmap = rotatedPatternBitmap;
                }
            }
        }

        return patternBitmap;
    }

    public void setCallback(FilterFragment2.ChangeListener noOpCallback) {
    }

    public void setDisplayListener(FilterFragment2.ProgressListener displayListener) {
        this.displayListener = displayListener;
    }

    /**
     * Fires only when a done callback has been set.
     */
    public void notifyDone() {
        if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    /**
     * Copies params into the existing effectParams object instead of replacing it, then syncs the
     * thumbnails and renders.
     */
    public void setEffectParams(FilterParams params) {
        effectParams.copyFrom(params);
        refreshView();
    }

    public void setOverlayMode(boolean value, int type) {
        overlayEnabled = value;
        overlayType = type;
    }

    public void setPreviewEnabled(boolean value) {
        previewEnabled = value;
    }

    public void setOverlayEnabled(boolean value) {
        overlayEnabled = value;
    }

    /**
     * Gives a fresh FilterParams so the fragment can render before onActivityCreated, which may
     * later replace it with saved or argument params.
     */
    public void attachActivity(Activity activity) {
        hostActivity = activity;
        context = activity;

        effectParams = new FilterParams();
    }

    /**
     * Clearing workingBitmap makes the next RenderTask allocate a new copy sized to the new
     * source, instead of drawing into a bitmap of the old size.
     */
    public void setSourceBitmap(Bitmap value) {
        sourceBitmap = value;
        imageWidth = value.getWidth();
        imageHeight = value.getHeight();
        workingBitmap = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Params come from the saved bundle when there is one, else from the arguments, else defaults. The
        // key matches the one onSaveInstanceState writes.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                savedInstanceState = getArguments();
                effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        } else effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));

        if (effectParams == null) {
            effectParams = new FilterParams();
        }

        context = getActivity();
        hostActivity = getActivity();

        // Rebuilds the shared static paints each time the activity is created.
        initPaints();
        initAdapters();

        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        slideInAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_right_to_left_for_start);
        slideOutAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_right_to_left_for_exit);
        slideBackInAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_left_to_right_for_start);
        slideBackOutAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_left_to_right_for_exit);
        currentLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        // Shows the default panel while initialized is still true, so the display listener is not
        // told about it, and then switches the view switcher to child 1.
        showPanel(defaultTab);
        viewSwitcher.setDisplayedChild(1);
        updateTitle(defaultTab);
        if (startCallback != null) {
            startCallback.onStart();
        }

        if (endCallback != null) {
            endCallback.onEnd();
        }
        updateBeautyLayout();

        // From here on, each showPanel call is reported to displayListener.
        initialized = false;

    }

    /**
     * Replaces the source through setSourceBitmap and releases any earlier preview bitmap.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        setSourceBitmap(bitmap);
        if (previousBitmap != null && !previousBitmap.isRecycled()) {
            previousBitmap.recycle();
        }
        previousBitmap = null;
    }

    public void setResultListener(PreviewListener listener) {
        this.resultListener = listener;
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (reloadPending) {
            FilterConfig.initialize(getActivity());
        }
    }

    /**
     * Gives both thumbnail adapters a new bitmap; either one may still be null if initAdapters has
     * not run yet.
     */
    public void updateOverlayBitmap(Bitmap bmp) {

        if (overlayAdapter != null) overlayAdapter.setBitmap(bmp);
        if (textureAdapter != null) textureAdapter.setBitmap(bmp);

    }

    /**
     * Returns the label for a panel index; a negative index gives the fixed label "Effect".
     */
    public String getTitle(int index) {
        if (index >= 0) {
            // As in showPanel: panel 2 takes the first button's title, 3 the second's, 5 the third's
            if (index == 3) {
                index = 1;
            } else if (index == 2 || index == 5) {
                index = index == 5 ? 2 : 0;
            }
            return tabButtons[index].getText().toString();
        }
        return "Effect";
    }

    /**
     * Shows the control view and moves the flipper to the panel for index, sliding one way when
     * moving to a higher child and the other way when moving to a lower one. Asking for the panel
     * already shown updates the title and returns with no animation.
     */
    public void showPanel(int index) {
        // initialized is true only until setup in onActivityCreated ends, so the panels shown during setup don't
        // reach the listener.
        if (!initialized && displayListener != null) {
            displayListener.onProgress(index);
        }

        viewSwitcher.setDisplayedChild(0);
        int original = controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateTitle(0);

            if (original == 0)
                return;
            controlFlipper.setInAnimation(slideInAnim);
            controlFlipper.setOutAnimation(slideBackOutAnim);
            controlFlipper.setDisplayedChild(0);
        }
        if (index == 1) {
            updateTitle(1);
            if (original == 1)
                return;
            if (original == 0) {
                controlFlipper.setInAnimation(slideBackInAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
            } else {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideBackOutAnim);
            }
            controlFlipper.setDisplayedChild(1);
        }

        if (index == 2) {
            updateTitle(0);
            if (original == 2)
                return;
            // Coming from panel 0 or 1, the flipper keeps whichever animations were set last.
            if (original > 2) {
                controlFlipper.setInAnimation(slideBackInAnim);
                controlFlipper.setOutAnimation(slideBackOutAnim);
            }
            controlFlipper.setDisplayedChild(2);
        }

        if (index == 3) {
            updateTitle(1);
            if (original == 3)
                return;
            if (original > 3) {
                controlFlipper.setInAnimation(slideBackInAnim);
                controlFlipper.setOutAnimation(slideBackOutAnim);
            } else if (original < 3) {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
            }
            controlFlipper.setDisplayedChild(3);
        }
        if (index == 5) {
            updateTitle(2);
            if (original == 5)
                return;
            if (original > 5) {
                controlFlipper.setInAnimation(slideBackInAnim);
                controlFlipper.setOutAnimation(slideBackOutAnim);
            } else if (original < 5) {
                controlFlipper.setInAnimation(slideInAnim);
                controlFlipper.setOutAnimation(slideOutAnim);
            }
            controlFlipper.setDisplayedChild(5);
        }
        // All these indices share flipper child 4 and always slide back in.
        if (index == 4 || index == 6 || index == 7 || index == 8 || index == 9 || index == 10 ||
                index == 11 || index == 12) {
            updateTitle(index);
            if (original == 4) return;
            controlFlipper.setInAnimation(slideBackInAnim);
            controlFlipper.setOutAnimation(slideOutAnim);
            controlFlipper.setDisplayedChild(4);
        }
    }

    /**
     * Finds the three tab buttons on first use: index 0 is light, 1 is texture and 2 is beauty.
     * The label copies the text of the button at position, and a negative position leaves it
     * unchanged.
     */
    public final void updateTitle(int position) {
        if (tabButtons == null) {
            tabButtons = new Button[3];
            tabButtons[0] = (Button) getView().findViewById(R.id.button_light);
            tabButtons[1] = (Button) getView().findViewById(R.id.button_texture);
            tabButtons[2] = (Button) getView().findViewById(R.id.button_beauty_filter);
        }
        if (position >= 0) {
            currentLabel.setText(tabButtons[position].getText());
        }
    }

    /**
     * Sets the alpha used to draw overlays, where 0 is invisible and 255 is opaque, then renders
     * again.
     */
    public void setBeautyAlpha(int alpha) {
        overlayPaint.setAlpha(alpha);
        refreshView();
    }

    /**
     * Sets the alpha used to draw textures, then renders again.
     */
    public void setTextureAlpha(int alpha) {
        texturePaint.setAlpha(alpha);
        refreshView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows panel 5 and hides the fit/scale toggle. The beauty row stays hidden when the list is
     * not built yet or its selection is 0 ("None") or -1.
     */
    public final void updateBeautyLayout() {
        changeStyleLayout.setVisibility(View.GONE);
        showPanel(5);
        if (beautyAdapter != null) {
            if (beautyAdapter.getSelectedPosition() == 0 || beautyAdapter.getSelectedPosition() == -1) {
                overlayLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
            } else {
                beautyLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Takes the activity as soon as the fragment is attached, so resources and context exist
     * before onCreateView styles the seek bars.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        hostActivity = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key onActivityCreated reads back, so the current selections survive
        // recreation.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns a new ARGB_8888 bitmap holding sourceImg drawn at the given alpha (0-255). For
     * example, alpha 128 gives about 50% opacity over transparent.
     */
    public Bitmap applyAlpha(Bitmap sourceImg, int alpha) {
        Bitmap bmpWithAlpha = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithAlpha);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        Paint p = new Paint();

        p.setAlpha(alpha);
        canvas.drawBitmap(sourceImg, 0, 0, p);
        return bmpWithAlpha;
    }

    public void setShowNavigation(boolean value) {
        showNavigation = value;
    }

    /**
     * Receives output on the UI thread: onPreviewReady gets the overlay and texture render, and
     * onSourceReady gets library-effect and opacity results.
     */
    public interface PreviewListener {
        void onPreviewReady(Bitmap result);

        void onSourceReady(Bitmap bitmap);
    }

    /**
     * Gets the library index of the chosen beauty effect, which is the list position minus one, so
     * -1 means "None".
     */
    public interface PositionListener {
        void onPositionSelected(int position);

    }
}
