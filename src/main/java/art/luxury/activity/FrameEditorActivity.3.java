package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textview.TextViewMainFont;

import c.m.a.c_2;
import c.m.a.n_2;

import com.google.android.gms.ads.AdSize;
import app.sticker.adapter.ColorPickerAdapter;
import app.sticker.adapter.ItemAdapter;
import core.app.feature.cropper.CropFragment;
import core.app.feature.glitch.GlitchFragment;
import core.app.feature.sticker.EraserView;
import core.app.feature.sticker.FrameSticker;
import core.app.feature.sticker.ImageSticker;
import core.app.feature.sticker.Material;
import core.app.feature.sticker.PreviewHost;
import core.app.feature.sticker.StickerView;
import app.fragment.PipFragment;
import app.fragment.ShapeRenderer;
import core.app.text.tool.TextTool;
import core.app.util.AdConfig;
import core.app.util.AppUtils;
import core.app.util.ConnectionUtils;
import core.app.util.FileUtils;
import core.app.util.LoadingDialog;
import lib.ads.mediation.core.api.AdManager;
import luxury.art.blend.me.photo.maker.R;
import mobile.kit.ads.sdk.banner.AdConfigHolder;
import mobile.kit.ads.sdk.banner.AdLoader;
import mobile.kit.ads.sdk.ui.popup.view.PopupController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that hosts the frame, PIP, glitch, sticker, eraser, blend, alpha and blur tools
 * over one canvas view, and acts as the PreviewHost for stickers.
 */
@TargetApi(13)
public class FrameEditorActivity extends c_2 implements PreviewHost {

    public RelativeLayout maskPanel;
    public ColorPickerAdapter colorStickerListener;
    public EraserView eraserView;
    public float cutoutSize;
    public RelativeLayout editorLayout;
    public WaterMarkView watermarkView;
    public boolean hasWatermark;
    public FrameLayout stickerContainer;
    public List<Material> overlays;
    /**
     * -1 means no sticker is selected.
     */
    public int selectedStickerIndex = -1;
    public StickerView stickerView;
    public ViewFlipper viewFlipper;
    public LoadingDialog loadingDialog;
    public float adHeight;
    public AdManager adManager;
    public GlitchFragment glitchFragment;
    public PipFragment pipFragment;
    public int currentTool;
    public int selectedIndex = -1;
    public int pipContainerId = R.id.pip_text_view_fragment_container;
    public HorizontalScrollView bottomScroll;
    public Button[] toolButtons;
    public ImageView backFrameButton;
    public FrameLayout bottomFrameContainer;
    public EditorCanvasView canvasView;
    public FrameLayout pipContainer;
    public TextTool textTool;
    public String defaultTitle = "Editor";
    public List<Material> watermarkList = new ArrayList<>();
    public boolean isEditable = true;
    public RelativeLayout eraserLayout;
    public SeekBar sizeSeekBar;
    public SeekBar sizeSeekBar2;
    public SeekBar hardnessSeekBar;
    public RelativeLayout blendPanel;
    public Bitmap sourceBitmap;
    /**
     * Modes 0 and 2 let originalBitmap take precedence over sourceBitmap.
     */
    public int bitmapMode = 2;
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    public LinearLayout alphaPanel;
    public List<String> cutNames = new ArrayList<>();
    public ImageButton eraserButton;
    public ItemAdapter overlayAdapter;
    public ImageButton redrawCutButton;
    public boolean effectApplied = false;
    public ShapeRenderer frameImageFragment;
    public LinearLayout bannerLayout;
    public Bitmap originalBitmap;
    public ImageButton brushButton;
    public boolean stickerEditing = false;
    public boolean eraserMode = false;
    public boolean blendMode = false;
    public boolean alphaMode = false;
    public boolean blurMode = false;
    public ImageSticker activeImageSticker;
    public LinearLayout bottomSubPanel;
    public Matrix imageMatrix;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public LinearLayout blendToolsLayout;
    public SeekBar opacitySeekBar;
    public SeekBar blurSeekBar2;
    public SeekBar blurSeekBar;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public boolean confirmBeforeSave = true;
    public LinearLayout blurLayout;
    public FrameSticker frameSticker;
    public PopupController popupController;
    /**
     * Holds the activity itself, set when the activity is constructed.
     */
    public Context appContext = this;

    /**
     * Renders the canvas off the main thread, then rebuilds the sticker layer on the main thread
     * with the result.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingDialog(FrameEditorActivity.this).show();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            // Runs on a worker thread, so it must not touch views; all view changes happen in
            // onPostExecute.
            return canvasView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getLoadingDialog(FrameEditorActivity.this).dismiss();
            // The sticker container is emptied before pending items are applied, and only when the
            // saved list is non-empty.
            stickerContainer.removeAllViews();
            if (!getSavedItems(FrameEditorActivity.this).isEmpty()) {
                applyPendingItems(FrameEditorActivity.this);
            }
            setActiveSticker(FrameEditorActivity.this, null);
            // The active sticker is cleared before the rendered bitmap is handed to the canvas.
            canvasView.setFensaZoBitmap(bitmap);

        }
    }

    /**
     * Shows the sticker button if any source has content, checked in this order: the stickers
     * assets, then the stickerDefault assets, then custom folders.
     */
    public final void updateStickerButton() {
        try {
            String[] stickerFolders = getAssets().list("stickers");
            String[] defaultStickers = getAssets().list("stickerDefault");
            File[] customStickers = FileUtils.getAssetFolder(FrameEditorActivity.this, "/s/", "").listFiles();

            if (stickerFolders != null && stickerFolders.length > 0) {
                // Pre-packaged stickers exist, show the button
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (defaultStickers != null && defaultStickers.length > 0) {
                // Default stickers exist, show the button
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (customStickers != null && customStickers.length > 0) {
                // Check custom stickers folder
                boolean hasCustomStickers = false;
                // A custom folder counts only if it is a directory, passes the name check and
                // holds more than one file.
                for (File folder : customStickers) {
                    if (folder.isDirectory()
                            && FileUtils.isStickerFolderName(folder.getName())
                            && folder.listFiles().length > 1) {
                        hasCustomStickers = true;
                        break;
                    }
                }

                if (hasCustomStickers) {
                    // Valid custom stickers exist, show the button
                    findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
                } else {
                    // No valid custom stickers, hide the button
                    findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
                }
            } else {
                // No stickers found, hide the button
                findViewById(R.id.button_pip_sticker).setVisibility(View.GONE);
            }

        } catch (IOException e) {
            // If an asset listing fails, the button keeps whatever visibility it had.
            e.printStackTrace();
        }
    }

    public final void selectStickerTool() {
        canvasView.saveImageMatrix();
        showPanel(3);
        // currentTool holds a view id, not an index into toolButtons.
        currentTool = R.id.button_pip_sticker;

    }


    public final void initViews() {
        loadingDialog = new LoadingDialog(this);

        // The cutout size is 140 dp in pixels. At density 2.0 that is 280 px.
        cutoutSize = 140.0f * this.getResources().getDisplayMetrics().density;

        WindowManager windowManager = getWindowManager();
        int top;
        // API 13 and above read the size through Point. Older devices use the Display width and
        // height getters.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            canvasWidth = point.x;
            top = point.y;
        } else {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            canvasWidth = defaultDisplay.getWidth();
            top = defaultDisplay.getHeight();
        }
        canvasHeight = top;
        editorLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);

        // When offline, the sponsored container is collapsed to height 0 and adHeight is 0.
        if (ConnectionUtils.isNetworkAvailable()) {
            adHeight = AdSize.g.a(this);
        } else {
            adHeight = 0f;
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        // Ad-free hides the container entirely. Otherwise a banner is requested only while online.
        if (AdConfig.isAdFree(appContext))
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        else if (ConnectionUtils.isNetworkAvailable())
            AdLoader.loadBanner(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1, AdConfigHolder.getInstance().getConfig(this));

        // This replaces the "Editor" default set on the field.
        defaultTitle = "Blend Me Editor";
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(defaultTitle);

    }

    public final void showImageFragment() {
        ShapeRenderer.Listener listener2 = new ShapeRenderer.Listener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The result becomes the canvas's blur eraser bitmap before the editor is
                // refreshed.
                canvasView.setFensaZoBitmap(bitmap);
                n_2 beginTransaction = FrameEditorActivity.this.o().a();
                beginTransaction.d(getFrameImageFragment(FrameEditorActivity.this));
                beginTransaction.a();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean z) {
                n_2 beginTransaction = FrameEditorActivity.this.o().a();
                beginTransaction.d(getFrameImageFragment(FrameEditorActivity.this));
                beginTransaction.a();
            }
        };
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_image_fragment_container);
        frameLayout.bringToFront();
        // The fragment is looked up by tag first, so repeated calls reuse it instead of adding a
        // second instance.
        frameImageFragment = (ShapeRenderer) o().a("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new ShapeRenderer();
            // originalBitmap is used only when it exists, is not recycled and bitmapMode is 0 or
            // 2. In every other case sourceBitmap is used. The same rule repeats in the glitch and
            // PIP methods.
            if (this.originalBitmap == null || this.originalBitmap.isRecycled() || !((this.bitmapMode == 0) || (this.bitmapMode == 2))) {
                this.frameImageFragment.setImage(this.sourceBitmap);
            } else {
                this.frameImageFragment.setImage(originalBitmap);
            }
            this.frameImageFragment.setCallback(listener2);
            this.frameImageFragment.m(getIntent().getExtras());
            n_2 beginTransaction = o().a();
            beginTransaction.a(R.id.frame_image_fragment_container, this.frameImageFragment, "frameImageFragment");
            beginTransaction.b();
            return;
        }
        // The listener is a new anonymous object on each call, so an existing fragment must be
        // given it again.
        frameImageFragment.setCallback(listener2);
        if (this.originalBitmap == null || this.originalBitmap.isRecycled() || !((this.bitmapMode == 0) || (this.bitmapMode == 2))) {
            frameImageFragment.setImage(this.sourceBitmap);
        } else {
            frameImageFragment.setImage(originalBitmap);
        }
    }

    public final void initToolButtons() {
        // Slot order is fixed, and index 3 is the sticker button.
        toolButtons = new Button[9];
        toolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
        toolButtons[1] = (Button) findViewById(R.id.button_pip);
        toolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
        toolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
        toolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
        toolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
        toolButtons[6] = (Button) findViewById(R.id.button_pip_watermark);
        toolButtons[7] = (Button) findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = (Button) findViewById(R.id.button_overlay);
    }

    public final void showGlitchFragment() {
        CropFragment.CropListener listener2 = new CropFragment.CropListener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                canvasView.setFensaZoBitmap(bitmap);
                n_2 beginTransaction = FrameEditorActivity.this.o().a();
                beginTransaction.d(getGlitchFragment(FrameEditorActivity.this));
                beginTransaction.a();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean z) {
                n_2 beginTransaction = FrameEditorActivity.this.o().a();
                beginTransaction.d(getGlitchFragment(FrameEditorActivity.this));
                beginTransaction.a();
            }
        };
        FrameLayout bottomFrameContainer2 = (FrameLayout) findViewById(R.id.motion_fragment_container);
        bottomFrameContainer2.bringToFront();
        // Shares motion_fragment_container with the PIP fragment. The two are kept apart only by
        // their tags.
        glitchFragment = (GlitchFragment) o().a("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == 0) || (bitmapMode == 2))) {
                glitchFragment.setSourceBitmap(sourceBitmap);
            } else {
                glitchFragment.setSourceBitmap(originalBitmap);
            }
            glitchFragment.setListener(listener2);
            glitchFragment.m(getIntent().getExtras());
            n_2 beginTransaction = o().a();
            beginTransaction.a(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            beginTransaction.b();
            return;
        }
        glitchFragment.setListener(listener2);
        if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == 0) || (bitmapMode == 2))) {
            glitchFragment.setSourceBitmap(sourceBitmap);
        } else {
            glitchFragment.setSourceBitmap(originalBitmap);
        }
    }

    public final void hideBlurTools() {
        blurMode = false;
        bannerLayout.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    public final void showPipFragment() {
        // -1 matches no tool button id, so no tool counts as current after this.
        showPanel(9);
        currentTool = -1;
        CropFragment.CropListener listener2 = new CropFragment.CropListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                canvasView.setFensaZoBitmap(bitmap);
                n_2 beginTransaction = FrameEditorActivity.this.o().a();
                beginTransaction.d(getPipFragment(FrameEditorActivity.this));
                beginTransaction.a();
                refreshEditor(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean bool) {
                n_2 fragmentTransaction = FrameEditorActivity.this.o().a();
                fragmentTransaction.d(getPipFragment(FrameEditorActivity.this));
                fragmentTransaction.a();
            }
        };
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.motion_fragment_container);
        frameLayout.bringToFront();
        pipFragment = (PipFragment) o().a("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == 0) || (bitmapMode == 2))) {
                pipFragment.setImage(sourceBitmap);
            } else {
                pipFragment.setImage(originalBitmap);

            }
            pipFragment.setCallback(listener2);
            pipFragment.m(getIntent().getExtras());
            n_2 fragmentTransaction2 = o().a();
            fragmentTransaction2.a(R.id.motion_fragment_container, this.pipFragment, "pip_fragment");
            fragmentTransaction2.b();
            return;
        }
        pipFragment.setCallback(listener2);
        if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == 0) || (bitmapMode == 2))) {
            pipFragment.setImage(sourceBitmap);
        } else {
            pipFragment.setImage(originalBitmap);
        }
    }

    public final void hideBlendTools() {
        blendMode = false;
        bannerLayout.setVisibility(View.VISIBLE);
        blendToolsLayout.setVisibility(View.GONE);

    }

    public final void applyColorSticker() {
        // Does nothing until both the sticker view and the color adapter exist.
        if (stickerView != null && colorStickerListener != null) {
            colorStickerListener.setSelectedColor(stickerView.getColorStickerIndex());
        }
    }

    public final void hideAlphaTools() {
        alphaMode = false;
        bannerLayout.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    public final void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childView = stickerContainer.getChildAt(i);
            if (childView instanceof StickerView) {
                ((StickerView) childView).invalidateSticker();
            }
        }
    }

    public final void showBlurTools() {
        blurMode = true;
        bannerLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The blur value is converted to seek bar progress through FileUtils.toProgress.
        blurSeekBar2.setProgress(FileUtils.toProgress(stickerView.getBlurSticker()));
    }

    /**
     * The zero-duration move drops the bar by its own height, and the second animation slides it
     * back over 200 ms. Before layout the height is 0, so nothing visibly moves.
     */
    public final void animateToolPanel() {
        bottomScroll.animate().translationY(bottomScroll.getHeight()).setDuration(0).start();
        bottomScroll.animate().translationY(0).setDuration(200).start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
    }

    public final void showBlendTools() {
        blendMode = true;
        bannerLayout.setVisibility(View.GONE);
        blendToolsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Only acts when a watermark is in use and its view exists.
     */
    public final void hideWatermark() {
        if (hasWatermark && watermarkView != null)
            watermarkView.setVisible(false);
    }

    /**
     * Builds a fresh EraserView on every call and binds it to the current sticker, image matrix
     * and canvas.
     */
    public final void showEraserTool() {
        this.eraserMode = true;
        this.eraserView = null;
        this.eraserView = new EraserView(this, this.stickerView);
        this.eraserView.setBitmapAlpha(this.stickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStageChangeListener(this.undoRedoListener);
        this.eraserView.setPipMatrix(this.imageMatrix);
        this.eraserView.setPipView(this.canvasView);
        // Runs 50 ms later, after the view is added below, and reads
        // stickerView.contentView.getWidth(). Before layout that width is 0, which would make the
        // eraser size range 0.
        this.eraserView.postDelayed(() -> {
            this.eraserButton.setSelected(true);
            this.brushButton.setSelected(false);
            this.redrawCutButton.setSelected(false);
            // Both seek bars fall back to 50 when no preference is stored.
            int sizeProgress = AppUtils.getIntPreference(this, "sizeEraserSticker", 50);
            int hardnessProgress = AppUtils.getIntPreference(this, "hardnessEraser", 50);
            this.sizeSeekBar2.setProgress(sizeProgress);
            this.hardnessSeekBar.setProgress(hardnessProgress);
            // The size range is 0 to a fifth of the content width, using integer division. For
            // example, a width of 1000 px gives an upper end of 200, and a width of 1004 px also
            // gives 200.
            this.eraserView.setSizeEraser((int) interpolate(sizeProgress, 0.0f, this.stickerView.contentView.getWidth() / 5));
            this.eraserView.setHardnessEraser(hardnessProgress);
        }, 50L);
        this.bottomFrameContainer.addView(this.eraserView);
        this.releaseStickers();
        this.eraserLayout.setVisibility(View.VISIBLE);
        this.eraserLayout.bringToFront();
        // INVISIBLE keeps the banner's space in the layout, while the blend, alpha and blur panels
        // use GONE and give that space up.
        this.bannerLayout.setVisibility(View.INVISIBLE);
        // Watermark visibility is updated here only when no confirmation is required before
        // saving.
        if (!this.confirmBeforeSave) {
            this.updateWatermarkVisibility();
        }
    }

    public final void deselectAllStickers() {
       // A null or empty container returns early, and children that are not StickerViews are
       // skipped.
       if (stickerContainer == null || stickerContainer.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child == null || !(child instanceof StickerView)) {
                continue;
            }
            ((StickerView) child).setViewSelected(false);
        }
    }

    /**
     * The sticker's own bitmap is set fully transparent while the editing copy, built from its
     * saved bitmap, sits above it.
     */
    public final void showStickerEditor() {
        stickerEditing = true;
        activeImageSticker = new ImageSticker(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        bottomFrameContainer.addView(activeImageSticker);
        bottomSubPanel.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.INVISIBLE);
    }

    public final void showAlphaTools() {
        alphaMode = true;
        bannerLayout.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        // The seek bar starts at the sticker's current alpha.
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Returns the first selected StickerView in child order, or null if none is selected.
     */
    public final StickerView getSelectedSticker() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerView = (StickerView) child;
                if (stickerView.isViewSelected()) {
                    return stickerView;
                }
            }
        }
        return null;
    }

    /**
     * Returns cutout items and fills cutNames in step, so cutNames.get(i) names the folder behind
     * item i.
     */
    public final List<Material> loadCutoutItems() {
        backFrameButton.setVisibility(View.GONE);
        cutNames.clear();
        List<Material> arrayList = new ArrayList<>();
        String[] bgFolders = null;
        try {
            String[] cutFolders = getAssets().list("cut");
            if (cutFolders != null && cutFolders.length > 0) {
                for (int i = 0; i < cutFolders.length; i++) {
                    // Ignored names are skipped. A listing failure for one folder skips only that
                    // folder.
                    if (!FileUtils.isIgnoredName(cutFolders[i])) {
                        try {
                            String[] cutFiles = getAssets().list("cut/" + cutFolders[i]);
                            if (cutFiles != null) {
                                StringBuilder path = new StringBuilder().append("cut/");
                                String findCutAsset = this.findCutAsset(cutFolders[i]);
                                // The asset path comes from findCutAsset, while cutNames keeps the
                                // bare folder name.
                                Material cutItem = new Material(-1, path.append(findCutAsset).toString());
                                cutItem.setCategory(3);
                                arrayList.add(cutItem);
                                cutNames.add(cutFolders[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        File file = new File("/data/data/luxury.art.blend.me.photo.maker/files/bg/");
        if ((bgFolders = file.list()) != null && bgFolders.length > 0) {
            for (int i2 = 0; i2 < bgFolders.length; i2++) {
                // Only entries that can be listed, which means directories, become items. Each one
                // points at "<folder>.dat" beside it.
                if (new File(file, bgFolders[i2]).list() != null) {
                    StringBuilder bgPath = new StringBuilder().append(file.getAbsolutePath()).append("/").append(bgFolders[i2]).append(".dat");
                    Material bgItem = new Material(-1, bgPath.toString());
                    // Background items use category 0, and asset cut items use category 3.
                    bgItem.setCategory(0);
                    arrayList.add(bgItem);
                    cutNames.add(bgFolders[i2]);
                }
            }
        }
        return arrayList;
    }


}
