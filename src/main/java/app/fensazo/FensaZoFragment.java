/*
 * Hosts a brush-editing canvas, FensaZoView, over a bitmap. The mode comes from the fragment
 * arguments: "blur", "colorSplash", "eraser_sticker", or any other value for the overlay editor.
 * onCreateView inflates the layout, builds the callbacks and tabs, wires the buttons, then scales
 * the bitmaps to screen width and builds the canvas for that mode, so setBitmap must be called
 * before the view is created, and setStickerView and setOffset too in "eraser_sticker". Brush size
 * and hardness are kept in the "setting" SharedPreferences. Slider changes update the canvas, save
 * the value and show a brush preview; save hands a bitmap to FensaZoListener.
 */
package app.fensazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.brush.BrushOptionsController;
import app.brush.BrushShape;
import app.brush.BrushSlider;
import app.sticker.StickerInfo;
import app.widget.StickerView;
import app.util.BitmapMatrixUtils;
import app.util.TabLayoutUtils;

import art.luxury.activity.FrameEditorActivity;

import com.google.android.material.tabs.TabLayout;

import luxury.art.blend.me.photo.maker.R;

/**
 * The anonymous listeners below all reach back into these public fields, so the canvas,
 * controllers and flags are shared state across every callback.
 */
public class FensaZoFragment extends Fragment {
    /**
     * Replaced in scaleBitmaps by a copy scaled to the display width; every later size calculation
     * uses that scaled copy.
     */
    public Bitmap bitmap;
    public FensaZoView canvasView;
    public Context context;
    /**
     * Optional; when it is null, scaleBitmaps skips it and the default mode passes null to the
     * canvas.
     */
    public Bitmap overlayBitmap;
    public View rootView;
    public StickerView stickerView;
    public TabLayout tabLayout;
    public RelativeLayout stickerContainer;
    public ImageButton backButton;
    public ImageButton saveButton;
    public FrameLayout contentLayout;
    public TextView headerText;
    public ImageView previewImage;
    /**
     * Brush options fragment for tab 0; it also receives the canvas undo state and forwards undo
     * clicks to it.
     */
    public BrushOptionsController undoController;
    public FensaZoListener listener;
    public LinearLayout toggleLayout;
    public FragmentActivity activity;
    public BrushSlider sliderController;
    public String mode;
    /**
     * Set only in "eraser_sticker" mode, where save inverts it to map the brush mask back onto the
     * sticker.
     */
    public Matrix transformMatrix;
    public float offsetX;
    public float offsetY;
    /**
     * One-shot guards set when tab 1 is selected; each swallows exactly one following stroke or
     * blur callback and then clears itself.
     */
    public boolean ignoreStrokeChange = false;
    public boolean ignoreBlurChange = false;
    public BrushSlider.BlurSliderListener blurSliderListener;
    public BrushOptionsController.BrushOptionsListener optionsListener;

    /**
     * setupCallbacks must run before setupTabs, because setupTabs hands optionsListener and
     * blurSliderListener to the controllers and they would otherwise get null.
     */
    public final void bindViews() {
        this.headerText = (TextView) this.rootView.findViewById(R.id.textView_header);
        this.contentLayout = (FrameLayout) this.rootView.findViewById(R.id.content);
        this.backButton = (ImageButton) this.rootView.findViewById(R.id.btnBack);
        this.saveButton = (ImageButton) this.rootView.findViewById(R.id.btnSave);
        this.stickerContainer = (RelativeLayout) this.rootView.findViewById(R.id.linear);
        this.previewImage = (ImageView) this.rootView.findViewById(R.id.copedImage);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tablayout_cut);
        this.toggleLayout = (LinearLayout) this.rootView.findViewById(R.id.btn_toggle);
        TabLayoutUtils.applyStyle(this.tabLayout, this.context);
        setupCallbacks();
        setupTabs(this.tabLayout);
        // Runs after the first layout pass; canvasView exists by then because onCreateView calls
        // scaleBitmaps right after bindViews.
        this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the fit run once; API 16 renamed the removal method,
                // hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    FensaZoFragment.this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    FensaZoFragment.this.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Fit the image into the space left once the layout has been measured
                int screenWidth = FensaZoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Display height minus the content, tab and header heights. It is an int, so the
                // scale below divides as float.
                int availableHeight = FensaZoFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight() - FensaZoFragment.this.contentLayout.getHeight() - FensaZoFragment.this.tabLayout.getHeight() - FensaZoFragment.this.headerText.getHeight();
                int bitmapHeight = FensaZoFragment.this.bitmap.getHeight();
                // Example: available 1200, bitmap 1080x1600 on a 1080-wide screen gives scale
                // 0.75, width 810, horizontal translate (1080-810)/2 = 135, which centres it.
                if (bitmapHeight > availableHeight) {
                    float scale = availableHeight / (float) bitmapHeight;
                    FensaZoFragment.this.canvasView.setScale(scale);
                    FensaZoFragment.this.canvasView.setTranslate((screenWidth - (FensaZoFragment.this.bitmap.getWidth() * scale)) / 2.0f);
                } else {
                    // A bitmap that already fits is instead offset vertically by half the spare
                    // height.
                    FensaZoFragment.this.canvasView.setCanvasMatrix(FensaZoFragment.this.computeAvailableHeight());
                }
            }
        });
        // Modes other than "blur" drop the second tab, so only the brush options tab is left.
        if (!this.mode.equals("blur")) {
            this.tabLayout.removeTabAt(1);
        }
    }

    /**
     * Spare vertical space halved as an int before it becomes a float. Example: 2000 - 150 - 300 -
     * 150 - 1000 = 400, returning 200.
     */
    public final float computeAvailableHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return (metrics.heightPixels - this.tabLayout.getHeight() - this.contentLayout.getHeight() - this.rootView.findViewById(R.id.pip_header_cut).getHeight() - this.bitmap.getHeight()) / 2;
    }

    /**
     * Every callback forwards to canvasView, which is built later in setupEditor, so they are only
     * safe once the canvas exists.
     */
    public final void setupCallbacks() {
        this.optionsListener = new BrushOptionsController.BrushOptionsListener() {
            @Override
            public void onBrushShapeSelected(BrushShape brushShape) {
            }

            @Override
            public void onHidePreview() {
                // Hiding and clearing both simply remove the brush preview from the container.
                FensaZoFragment.this.removeViewFromContainer(FensaZoFragment.this.previewImage);
            }

            @Override
            public void onClearPreview() {
                FensaZoFragment.this.removeViewFromContainer(FensaZoFragment.this.previewImage);
            }

            @Override
            public void onRestoreSelected() {
                // Restore and erase are a single boolean on the canvas; selecting tab 0 also
                // forces erase.
                FensaZoFragment.this.canvasView.setRestore(true);
            }

            @Override
            public void onEraseSelected() {
                FensaZoFragment.this.canvasView.setRestore(false);
            }

            @Override
            public void onStrokeWidthChanged(int size) {
                // Skip the callback caused by switching tabs
                if (FensaZoFragment.this.ignoreStrokeChange) {
                    FensaZoFragment.this.ignoreStrokeChange = false;
                    return;
                }
                // Applies the width, saves it under key 0 ("size"), then draws a size preview.
                FensaZoFragment.this.canvasView.setStrokeWidth(size);
                FensaZoFragment.this.saveSetting(0, size);
                FensaZoFragment.this.showPreviewImage(0, size);
            }

            @Override
            public void onBlurRadiusChanged(int radius) {
                // Same one-shot guard as the stroke width; accepted values are saved under key 1
                // ("hardness").
                if (FensaZoFragment.this.ignoreBlurChange) {
                    FensaZoFragment.this.ignoreBlurChange = false;
                } else {
                    FensaZoFragment.this.canvasView.setBlurRadius(radius);
                    FensaZoFragment.this.saveSetting(1, radius);
                    FensaZoFragment.this.showPreviewImage(1, radius);
                }
            }

            @Override
            public void onZoomStateChanged(boolean zoom) {
                FensaZoFragment.this.canvasView.setStateZoom(zoom);
            }
        };
        this.blurSliderListener = new BrushSlider.BlurSliderListener() {
            @Override
            public void onValueChanged(int value) {
                // The blur slider value goes straight to the canvas and, unlike the brush values,
                // is not saved.
                FensaZoFragment.this.canvasView.setBlurBitmap(value);
            }
        };
    }

    /**
     * Scales to the display width, keeping aspect ratio. Example: 2000x1500 gives ratio 1.333, so
     * 1080 wide becomes 810 high. Filtering is off, so sampling is nearest-neighbour.
     */
    public final void scaleBitmaps() {
        double width = (double) this.bitmap.getWidth();
        double height = (double) this.bitmap.getHeight();
        double ratio = width / height;
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        this.bitmap = Bitmap.createScaledBitmap(this.bitmap, screenWidth, (int) (((double) screenWidth) / ratio), false);
        // The overlay is scaled by its own ratio, so its height can differ from the main bitmap's.
        if (this.overlayBitmap != null) {
            double overlayWidth = (double) this.overlayBitmap.getWidth();
            double overlayHeight = (double) this.overlayBitmap.getHeight();
            double overlayRatio = overlayWidth / overlayHeight;
            int overlayScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, overlayScreenWidth, (int) (((double) overlayScreenWidth) / overlayRatio), false);
        }
        // Must follow the scaling, because the canvas is built from the scaled bitmaps.
        setupEditor();
    }

    /**
     * The mode string picks the canvas constructor. All modes then apply the saved size and
     * hardness (default 50) and connect undo in both directions.
     */
    public final void setupEditor() {
        if (this.mode.equals("blur")) {
            this.canvasView = new FensaZoView(getContext(), this.bitmap, true);
        } else if (this.mode.equals("colorSplash")) {
            this.headerText.setText("Color Splash");
            this.canvasView = new FensaZoView(getContext(), this.bitmap, false);
            this.rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            this.saveButton.setImageResource(R.drawable.ic_save);
            this.saveButton.setColorFilter(Color.TRANSPARENT);
        } else if (this.mode.equals("eraser_sticker")) {
            // Draws the sticker into a transparent mask the size of the background, placed where
            // it appears in the editor.
            Bitmap stickerMask = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), this.bitmap.getConfig());
            Canvas stickerCanvas = new Canvas(stickerMask);
            this.transformMatrix = new Matrix();
            this.transformMatrix.set(this.stickerView.getStickerData().getMatrix());
            // Removes the offset passed to setOffset, moving the sticker matrix into this bitmap's
            // coordinates.
            this.transformMatrix.postTranslate(-this.offsetX, -this.offsetY);
            float scale = FrameEditorActivity.EditorCanvasView.getScaleFactor(((FrameEditorActivity) getActivity()).canvasView);
            // Mapping (0,0) finds where the sticker origin lands, so scaling about that point
            // keeps the origin fixed while the editor scale factor is applied.
            float[] point = {0.0f, 0.0f};
            this.transformMatrix.mapPoints(point);
            this.transformMatrix.postScale(scale, scale, point[0], point[1]);
            stickerCanvas.setMatrix(this.transformMatrix);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            Bitmap stickerBitmap = this.stickerView.getSavedStickerBitmap();
            StickerInfo stickerInfo = this.stickerView.stickerInfo;
            // Drawn at the sticker's stored left/top through the composed matrix.
            stickerCanvas.drawBitmap(stickerBitmap, stickerInfo.left, stickerInfo.top, paint);
            this.canvasView = new FensaZoView(getContext(), this.bitmap, stickerMask);
            this.rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            this.rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            this.canvasView = new FensaZoView(getContext(), this.bitmap, this.overlayBitmap);
        }
        // The canvas reports undo state to undoController, and undoController gets the canvas's
        // undo click handler.
        this.canvasView.setOnUndoStateListener(this.undoController);
        this.canvasView.setStrokeWidth(getSetting(0));
        this.canvasView.setBlurRadius(getSetting(1));
        this.undoController.setOnUndoClick(this.canvasView.getOnUndoClick());
        addViewToContainer(this.canvasView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        // Reads the context from container, so a container must be supplied.
        this.context = container.getContext();
        bindViews();
        setupClickListeners();
        scaleBitmaps();
        return this.rootView;
    }

    public final void setupClickListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap savedBitmap;
                // Maps the brush mask back into sticker space with the inverse matrix. The result
                // has the sticker bitmap's size.
                if (FensaZoFragment.this.mode.equals("eraser_sticker")) {
                    Bitmap brushMask = FensaZoFragment.this.canvasView.getMaskBitmap();
                    Bitmap stickerBitmap = FensaZoFragment.this.stickerView.getSavedStickerBitmap();
                    Matrix inverseMatrix = new Matrix();
                    FensaZoFragment.this.transformMatrix.invert(inverseMatrix);
                    Bitmap tempBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
                    Canvas tempCanvas = new Canvas(tempBitmap);
                    tempCanvas.setMatrix(inverseMatrix);
                    tempCanvas.drawBitmap(brushMask, 0.0f, 0.0f, null);
                    savedBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), tempBitmap.getConfig());
                    Canvas finalCanvas = new Canvas(savedBitmap);
                    finalCanvas.drawBitmap(tempBitmap, 0.0f, 0.0f, null);
                    Paint maskPaint = new Paint();
                    // SRC_IN keeps sticker pixels only where the mapped mask already has alpha, so
                    // erased areas become transparent.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    maskPaint.setAntiAlias(true);
                    finalCanvas.drawBitmap(FensaZoFragment.this.stickerView.getSavedStickerBitmap(), 0.0f, 0.0f, maskPaint);
                    // Only the intermediate is recycled; savedBitmap is handed to the listener.
                    tempBitmap.recycle();
                } else {
                    // Other modes return the canvas's original bitmap.
                    savedBitmap = FensaZoFragment.this.canvasView.getOriginalBitmap();
                }
                FensaZoFragment.this.listener.onBitmapSelected(savedBitmap);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FensaZoFragment.this.listener != null) {
                    // Back reports false; notifySaveRequested reports true through the same
                    // callback.
                    FensaZoFragment.this.listener.onSaveRequested(false);
                }
            }
        });
        this.toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the canvas between modes 1 and 2 and broadcasts the new state locally as
                // "isToggle", true for mode 2.
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                if (FensaZoFragment.this.canvasView.getMode() == 1) {
                    FensaZoFragment.this.canvasView.setMode(2);
                    intent.putExtra("isToggle", true);
                } else {
                    FensaZoFragment.this.canvasView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                // Without an activity the canvas mode still flips, but nothing is broadcast.
                if (FensaZoFragment.this.activity != null) {
                    LocalBroadcastManager.getInstance(FensaZoFragment.this.activity).sendBroadcast(intent);
                }
            }
        });
    }

    public final void setupTabs(TabLayout tabs) {
        // The options fragment starts from the saved size and hardness, 50 each if never stored.
        this.undoController = BrushOptionsController.newInstance(getSetting(0), getSetting(1));
        this.undoController.setOptionsListener(this.optionsListener);
        this.sliderController = new BrushSlider();
        // Slider values run 0 to 100.
        this.sliderController.setMax(100);
        this.sliderController.setListener(this.blurSliderListener);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the brush options and resets the canvas to erase. Any other tab
                // shows the blur slider and arms both ignore flags.
                if (tab.getPosition() == 0) {
                    FensaZoFragment.this.canvasView.setRestore(false);
                    FensaZoFragment.this.showFragment(FensaZoFragment.this.undoController);
                } else {
                    FensaZoFragment.this.showFragment(FensaZoFragment.this.sliderController);
                    FensaZoFragment.this.ignoreStrokeChange = true;
                    FensaZoFragment.this.ignoreBlurChange = true;
                }
                // Any tab change removes the brush preview.
                FensaZoFragment.this.removePreviewFromContainer();
            }
        });
        // The brush options are shown first, before any tab callback fires.
        showFragment(this.undoController);
    }

    /**
     * Swaps the panel in R.id.content through the activity's fragment manager; commit is
     * asynchronous.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment, "fragmentBlur");
        transaction.commit();
    }

    public final void addViewToContainer(View view) {
        this.stickerContainer.addView(view);
    }

    public final void removeViewFromContainer(View view) {
        this.stickerContainer.removeView(view);
    }

    public final void removePreviewFromContainer() {
        // Only the preview view is removed; other children stay.
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            if (this.stickerContainer.getChildAt(i) == this.previewImage) {
                this.stickerContainer.removeView(this.previewImage);
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        this.overlayBitmap = bitmap;
    }

    public void setListener(FensaZoListener listener) {
        this.listener = listener;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    /**
     * Unlike the save button's call, this one checks for a null listener first.
     */
    public void notifySaveRequested() {
        if (this.listener != null) {
            this.listener.onSaveRequested(true);
        }
    }

    /**
     * The mode is stored in the arguments so onCreate can read it back; a missing key reads as the
     * string "null".
     */
    public static FensaZoFragment newInstance(String mode) {
        FensaZoFragment fragment = new FensaZoFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mode = getArguments().getString("mode", "null");
        }
        // The activity is cached here or in onAttach, whichever runs first with it set, for the
        // toggle broadcast.
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drops the listener and root view and releases canvas resources when the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        this.rootView = null;
        this.canvasView.release();
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Key 0 writes "size"; any other key writes "hardness". apply saves asynchronously.
     */
    public final void saveSetting(int key, int value) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if (key == 0) {
            editor.putInt("size", value);
        } else {
            editor.putInt("hardness", value);
        }
        editor.apply();
    }

    /**
     * Same key mapping as saveSetting; an unstored value reads as 50.
     */
    public final int getSetting(int key) {
        return this.context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt(key == 0 ? "size" : "hardness", 50);
    }

    /**
     * The size is clamped to at least 5, and the bitmap is 10 pixels wider than the disc. Example:
     * size 3 becomes 5, giving a 15x15 bitmap with a disc of radius 2.5. The clamped size is also
     * saved.
     */
    public Bitmap createSizeBrush(int size) {
        if (size < 5) {
            size = 5;
        }
        int widthSize = size + 10;
        Bitmap brush = Bitmap.createBitmap(widthSize, widthSize, Bitmap.Config.ARGB_8888);
        Canvas brushCanvas = new Canvas(brush);
        Paint brushPaint = new Paint();
        brushPaint.setStrokeWidth(5.0f);
        brushPaint.setStyle(Paint.Style.FILL);
        brushCanvas.drawCircle(brush.getWidth() / 2.0f, brush.getHeight() / 2.0f, size / 2.0f, brushPaint);
        saveSetting(0, size);
        return brush;
    }

    /**
     * Example: size 40 gives radius 20, blurRadius 70, hardness (100-70)*0.001 = 0.03. With a
     * saved size of 50 the bitmap is 100 wide and the disc radius is 50 - 1.5 = 48.5.
     */
    public Bitmap createBlurBrush(int size) {
        int radius = size / 2;
        // Sizes 0 and 1 give radius 0, which is replaced by 4, so the saved hardness becomes 8.
        if (radius < 1) {
            radius = 4;
        }
        int blurRadius = radius + 50;
        float hardness = (100 - blurRadius) * 0.001f;
        // Bitmap width comes from the saved brush size, not from the hardness value passed in.
        int widthSize = getSetting(0) * 2;
        float halfWidth = (float) (widthSize / 2);
        float centerBitmap = (float) (widthSize / 2);
        float discRadius = halfWidth - hardness * halfWidth;
        Bitmap brush = Bitmap.createBitmap(widthSize, widthSize, Bitmap.Config.ARGB_8888);
        Canvas brushCanvas = new Canvas(brush);
        Paint brushPaint = new Paint();
        brushPaint.setStrokeWidth(1.0f);
        brushPaint.setStyle(Paint.Style.FILL);
        brushCanvas.drawCircle(centerBitmap, centerBitmap, discRadius, brushPaint);
        Bitmap softBrush = Bitmap.createBitmap(brush.getWidth(), brush.getHeight(), brush.getConfig());
        Canvas bitmapCanvas = new Canvas(softBrush);
        Path path = new Path();
        path.addCircle(centerBitmap, centerBitmap, discRadius, Path.Direction.CW);
        bitmapCanvas.drawBitmap(brush, 0.0f, 0.0f, null);
        // The disc's outline is stroked with the hardness paint over the copied disc.
        bitmapCanvas.drawPath(path, createHardnessPaint(blurRadius));
        // Stores (blurRadius-50)*2, which equals the input for even sizes of 2 or more, e.g. 40
        // back to 40.
        saveSetting(1, (blurRadius - 50) * 2);
        return softBrush;
    }

    // Stroke paint that softens the brush edge according to the hardness value
    public final Paint createHardnessPaint(int hardness) {
        // Stroke width is the saved brush size. For hardness 1 to 99 the blur radius is
        // size*(100-hardness)*1.8/200, e.g. 50*30*1.8/200 = 13.5; at 0 or 100 and above no mask
        // filter is set.
        int size = getSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float strokeWidth = size;
        paint.setStrokeWidth(strokeWidth);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        BlurMaskFilter filter;
        if (hardness < 100 && hardness > 0) {
            if (hardness > 0) {
                paint.setMaskFilter(new BlurMaskFilter(size * (100 - hardness) * 1.8f / 200.0f, BlurMaskFilter.Blur.NORMAL));
                return paint;
            }
            filter = new BlurMaskFilter(strokeWidth * 1.8f / 2.0f, BlurMaskFilter.Blur.NORMAL);
        } else {
            filter = null;
        }
        paint.setMaskFilter(filter);
        return paint;
    }

    /**
     * Removed before re-adding so the preview never has two parents, which addView would reject.
     * Key 0 draws a size brush; any other key draws a blur brush.
     */
    public final void showPreviewImage(int key, int value) {
        removeViewFromContainer(this.previewImage);
        Bitmap preview = key == 0 ? createSizeBrush(value) : createBlurBrush(value);
        this.previewImage.setImageBitmap(preview);
        addViewToContainer(this.previewImage);
    }

    /**
     * onBitmapSelected receives the save result; onSaveRequested gets false from back and true
     * from notifySaveRequested.
     */
    public interface FensaZoListener {
        void onBitmapSelected(Bitmap bitmap);

        void onSaveRequested(boolean save);
    }
}
