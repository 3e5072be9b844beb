package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.adapter.ColorPickerAdapter;
import app.sticker.adapter.OverlayItemAdapter;
import app.editor.common.LoadingDialog;
import app.fragment.EchoFragment;
import app.fragment.EffectFragment;
import app.editor.fragment.FilterFragment;
import app.editor.fragment.FrameImageFragment;
import app.fragment.PipFragment;
import app.fragment.StickerFragment;
import app.editor.permission.PermissionHelper;
import app.editor.text.tool.TextTool;
import app.fensazo.FensaZoFragment;
import app.editor.tools.brush.BrushFragment;
import app.editor.tools.crop.CropFragment;
import app.editor.tools.layer.LayerFragment;
import app.overlay.OverlayFragment;
import app.editor.tools.panel.PanelFragment;
import app.editor.tools.sticker.EraserView;
import app.editor.tools.sticker.FrameSticker;
import app.editor.tools.sticker.ImageSticker;
import app.editor.tools.sticker.Material;
import app.editor.tools.sticker.StickerEditHost;
import app.editor.tools.sticker.StickerView;
import app.watermark.WatermarkProvider;
import art.luxury.widgets.textsticker.DecorateView;

import c.m.a.n_2;

import lib.photo.kit.core.task.BackgroundTask;
import lib.photo.kit.core.view.image.picker.ImagePickerView;
import lib.photo.kit.core.view.text.TextSticker;

import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lint treats calls in this class as targeting API level 13.
 */
@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements StickerEditHost {

    private static final int CONTENT_MODE_ORIGINAL = 0;

    private static final int CONTENT_MODE_BACKGROUND = 2;

    private static final int ACTIVITY_REQUEST_ADJUST = 10;

    private static final int ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE = 1;

    public static final int REQ_ST = 2311;

    public LinearLayout bannerLayout;

    public Bitmap originalBitmap;

    public LinearLayout bottomPanel;

    public ColorPickerAdapter colorAdapter;

    public EraserView eraserView;

    public LinearLayoutManager watermarkLayoutManager;

    public StickerView stickerView;

    public RecyclerView watermarkRecyclerView;

    public RelativeLayout motionBlurLayout;

    public View noneImageView;

    public LinearLayout moreToolPanel;

    public EditorCanvasView canvasView;

    public RelativeLayout focalZoomLayout;

    public Animation fadeInAnimation;

    public SeekBar motionBlurDistanceSeekBar;

    public Animation fadeOutAnimation;

    public SeekBar motionBlurAngleSeekBar;

    public Animation slideInAnimation;

    public Animation slideOutAnimation;

    public SeekBar focalHorizontalSeekBar;

    public FrameSticker frameSticker;

    public SeekBar focalVerticalSeekBar;

    public Button[] toolButtons;

    public ImagePickerView imagePicker;

    public FrameLayout stickerContainer;

    public Bitmap tempBitmap;

    public FrameLayout watermarkContainer;

    public OverlayFragment overlayFragment;

    public TextTool textTool;

    public float displayScale;

    public EchoFragment echoFragment;

    public ViewFlipper viewFlipper;

    public StickerView currentSticker;

    public StickerFragment stickerFragment;

    public ImageSticker activeImageSticker;

    public FilterFragment filterFragment;

    public View addTextWaterMarkView;

    public int currentTool;

    public View watermarkView;

    public FrameImageFragment frameImageFragment;

    public PanelFragment panelFragment;

    public EffectFragment effectFragment;

    public List<Material> watermarkList;

    public PipFragment pipFragment;

    public BrushFragment brushFragment;

    public BackgroundTask backgroundTask;

    public LayerFragment layerFragment;

    public LoadingDialog loadingDialog;

    public FensaZoFragment fensaZoFragment;

    public CropFragment cropFragment;

    public OverlayItemAdapter overlayAdapter;

    public Bitmap backgroundBitmap;

    public Bitmap overlayBitmap;

    public Bitmap sourceBitmap;

    public String defaultTitle = "Editor";

    public int defaultPadding = 4;

    public int defaultMargin = 5;

    public int defaultColumns = 3;

    public c.m.a.c_2 activityRef = this;

    public Context appContext = this;

    public int bitmapMode = 2;

    public Matrix baseMatrix = new Matrix();

    public Matrix drawMatrix = new Matrix();

    public int selectedIndex = -1;

    /**
     * Text tool restore uses this id as its fragment container.
     */
    public int pipContainerId = R.id.pip_text_view_fragment_container;

    public boolean isEditable = true;

    public int lastFrameIndex = 255;

    public List<String> cutNames = new ArrayList<>();

    public boolean isStickerEditing = false;

    public boolean isSkewMode = false;

    public boolean isEraserMode = false;

    public boolean isHairColorMode = false;

    public boolean isTransparentMode = false;

    public boolean isBlurMode = false;

    public boolean applyEditOnBack = true;

    public List<Material> frameItems = new ArrayList<>();

    public ArrayList<View> stickerViews = new ArrayList<>();

    public final class MediaScanClient
            implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;

        public String filePath;

        public MediaScannerConnection scanner;

        /**
         * The connection opens when the client is built. Scanning starts only once the service is
         * connected, and the connection is closed after the scan completes.
         */
        public MediaScanClient(Context context, File outputFile, String outputMimeType) {
            filePath = outputFile.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scanner.disconnect();
        }

    }

    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to the container is cast to DecorateView, so only DecorateView
            // children may be added.
            DecorateView viewTip = (DecorateView) child;
            viewTip.setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(TextSticker textSticker) {
                    // On touch-up, the text sticker takes the editor's current text config.
                    textSticker.applyConfig(FrameEditorActivity.this.getTextStickerConfig());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }

    }

    public final void initWatermarkPanel() {
        addTextWaterMarkView = findViewById(R.id.addTextWaterMarkView);
        // The watermark list scrolls horizontally and is not reversed.
        watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneImageView = findViewById(R.id.imvNone);
        watermarkView = findViewById(R.id.watermarkView);
        watermarkRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
        watermarkRecyclerView.setLayoutManager(watermarkLayoutManager);
        // Watermarks are loaded before the adapter is set up, so the adapter sees the full list.
        watermarkList = WatermarkProvider.getWatermarks(activityRef);
        setupWatermarkAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ST && resultCode == RESULT_OK) {
            if (data != null) {
                String itemStickerName = data.getStringExtra("is_use_sticker");
                boolean isLocked = data.getBooleanExtra("is_download_completed", false);
                // When a download finished, the position is looked up before the list is
                // refreshed, and the list is then scrolled to that position. Otherwise a non-empty
                // sticker name is applied directly.
                if (isLocked) {
                    if (stickerFragment != null) {
                        int position = stickerFragment.findPosition(itemStickerName);
                        stickerFragment.refreshItems();
                        stickerFragment.scrollToPosition(position);
                    }
                } else {
                    if (!(itemStickerName == null || itemStickerName.equals(""))) {
                        if (stickerFragment != null) {
                            stickerFragment.useSticker(itemStickerName);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // The orientation is read from the returned image first so it can travel with the path
            // to CutActivity. The cut result comes back under ACTIVITY_REQUEST_ADJUST.
            final int orientation = getOrientation(data.getData());
            final ImagePickerView picker = new ImagePickerView(this);
            picker.setCallback(new ImagePickerView.Callback() {
                @Override
                public void onImageReady() {
                    Intent intent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    intent.putExtra("path", picker.path);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(intent, ACTIVITY_REQUEST_ADJUST);
                }

                @Override
                public void onLoadingStart() {
                    // The loading dialog stays up while the picker prepares the image and is
                    // hidden when loading finishes.
                    FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).showLoading();
                }

                @Override
                public void onLoadingFinish() {
                    FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).hideLoading();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == ACTIVITY_REQUEST_ADJUST && resultCode == RESULT_OK) {
            try {
                // The cut image is read back from the private file "tmp191119". If the file is
                // missing, the stack trace is printed and nothing is added.
                InputStream inputStream = openFileInput("tmp191119");
                Bitmap retval = BitmapFactory.decodeStream(inputStream);
                addCutBitmap(retval, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE && resultCode == RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, 1);
            }
        } else if (requestCode != ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE
                || resultCode != RESULT_CANCELED) {
            if (requestCode == 216 && resultCode == RESULT_OK) {
                // Order matters here. The background is set, the current sticker is refreshed, the
                // overlay selection is cleared with -1, and the canvas background is reset and
                // redrawn. Only then is the change flagged and passed to updateBackground.
                Bitmap bitmap = getBitmapFromResult(data);
                setBackgroundBitmap(bitmap);
                if (currentSticker != null) {
                    refreshSticker(currentSticker);
                }
                if (overlayAdapter != null)
                    overlayAdapter.setSelectedPosition(-1);
                if (canvasView != null) {
                    canvasView.resetBackground();
                    canvasView.invalidate();
                }
                setBackgroundChanged(true);
                updateBackground(bitmap);
            } else if (requestCode == 2312 && resultCode == RESULT_OK) {
                if (data != null) {
                    frameImageFragment = (FrameImageFragment) o().a("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.h0()) {
                        boolean isLocked = data.getBooleanExtra("is_download_completed", false);
                        if (isLocked) {
                            frameImageFragment.refreshItems();
                        }
                        String itemStickerName = data.getStringExtra("is_use_sticker");
                        if (!(itemStickerName == null || itemStickerName.equals(""))) {
                            frameImageFragment.useSticker(itemStickerName);
                        }
                    }
                }
            } else if (requestCode == 2313 && resultCode == RESULT_OK) {
                if (data != null) {
                    boolean isLocked = data.getBooleanExtra("is_download_completed", false);
                    if (isLocked) {
                        // After a completed download the frame list is reloaded before selecting
                        // by name, so a newly downloaded frame can be found.
                        frameItems = loadFrameItems();
                    }
                    String itemStickerName = data.getStringExtra("is_use_sticker");
                    if (!(itemStickerName == null || itemStickerName.equals(""))) {
                        selectFrame(itemStickerName);
                    }
                }
            } else if (requestCode == 8181 && resultCode == RESULT_OK) {
                if (overlayFragment != null) {
                    overlayFragment.setBackgroundImage(getBitmapFromResult(data));
                }
            } else if (requestCode == 8228 && resultCode == RESULT_OK) {
                if (overlayFragment != null) {
                    overlayFragment.addImage(getBitmapFromResult(data), null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!applyEditOnBack) {
            isStickerEditing = false;
            if (isSkewMode) {
                if (activeImageSticker != null)
                    finishSkew(false);
                return;
            }
            if (isEraserMode) {
                isEraserMode = false;
                if (eraserView != null)
                    finishEraser(false);
                return;
            }
            if (isHairColorMode) {
                isHairColorMode = false;
                finishHairColor();
                return;
            }
            if (isTransparentMode) {
                isTransparentMode = false;
                finishTransparent();
                return;
            }
            if (isBlurMode) {
                isBlurMode = false;
                finishBlur();
                return;
            }
        }

        // While a sticker is being edited, the canvas edit mode is cleared. The one active
        // sub-mode is then closed without applying. If no sub-mode is active, sticker editing
        // itself is closed.
        if (isStickerEditing) {
            canvasView.clearEditMode();
            if (isEraserMode) {
                isEraserMode = false;
                finishEraser(false);
            } else if (isSkewMode) {
                finishSkew(false);
            } else if (isHairColorMode) {
                isHairColorMode = false;
                finishHairColor();
            } else if (isTransparentMode) {
                isTransparentMode = false;
                finishTransparent();
            } else if (isBlurMode) {
                isBlurMode = false;
                finishBlur();
            } else {
                closeStickerEdit();
            }
        } else {
            // These are created on demand so the checks below never see them as null.
            if (frameSticker == null)
                frameSticker = new FrameSticker();
            if (textTool == null)
                textTool = new TextTool();
            // Open tool fragments are asked in this fixed priority order. Only the first one that
            // matches gets the back press.
            if (cropFragment != null && cropFragment.h0()) {
                cropFragment.onBackPressed();
            } else if (layerFragment != null && layerFragment.h0()) {
                layerFragment.onBackPressed();
            } else if (pipFragment != null && pipFragment.h0()) {
                pipFragment.onBackPressed();
            } else if (panelFragment != null && panelFragment.h0()) {
                panelFragment.onBackPressed();
            } else if (frameImageFragment != null && frameImageFragment.h0()) {
                frameImageFragment.onBackPressed();
            } else if (fensaZoFragment != null && fensaZoFragment.h0()) {
                fensaZoFragment.onBackPressed();
            } else if (textTool != null && textTool.handleBackPressed(activityRef)) {
                // the text tool consumed the back press
            } else if (effectFragment != null && effectFragment.h0()) {
                effectFragment.onBackPressed();
            } else if (brushFragment != null && brushFragment.h0()) {
                brushFragment.onBackPressed();
            } else if (echoFragment != null && echoFragment.h0()) {
                echoFragment.onBackPressed();
            } else if (overlayFragment != null && overlayFragment.h0()) {
                overlayFragment.onBackPressed();
            } else if (filterFragment != null && filterFragment.h0()) {
                // Without an open inner panel, the whole filter fragment is hidden. Otherwise the
                // fragment handles the press itself.
                if (!filterFragment.hasOpenPanel()) {
                    hideFilterFragment(false);
                } else if (filterFragment != null && filterFragment.h0()) {
                    filterFragment.onBackPressed();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                showToolMenu(9);
                currentTool = -1;
            } else if (this.textTool != null && this.textTool.closeEditPanel(activityRef)) {
                return;
            } else if (frameSticker != null && frameSticker.handleBackPressed()) {
                return;
            } else if (textTool != null && stickerContainer != null && TextTool.deselectAll(stickerContainer)) {
                if (bannerLayout.getVisibility() == View.VISIBLE)
                    bannerLayout.setVisibility(View.GONE);
                return;
            } else {
                exitEditor();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The window feature is requested before super.onCreate and setContentView, because
        // Android rejects requestWindowFeature once content has been added. The fullscreen flag is
        // set in the same early step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        initWindow();
        initFrame();
        initStickerPanel();
        initEffectPanel();
        initToolPanel();
        initToolZone();
        initSeekBars();
        initBitmaps();
        initCanvas();
        initFragments();
        initTextLayer();
        initWatermarkPanel();
        // Saved state is restored only after every panel, canvas and fragment above exists, so the
        // restore has views to write into.
        restoreEditorState(bundle);
        finishSetup();
    }

    @Override
    public void onDestroy() {
        // Each bitmap is recycled only if present, then set to null so any later access finds null
        // rather than a recycled bitmap.
        if (backgroundBitmap != null)
            backgroundBitmap.recycle();
        backgroundBitmap = null;

        if (overlayBitmap != null)
            overlayBitmap.recycle();
        overlayBitmap = null;

        if (sourceBitmap != null)
            sourceBitmap.recycle();
        sourceBitmap = null;

        if (tempBitmap != null)
            tempBitmap.recycle();

        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        RelativeLayout layout;
        // Most buttons return from their case. Only the focal zoom and motion blur done buttons
        // fall through to hide their panel once the banner is visible again.
        switch (view.getId()) {
            case R.id.apply_skew:
                finishSkew(true);
                return;
            case R.id.btn_blur_sticker_done:
                finishBlur();
                return;
            case R.id.btn_eraser_redo:
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                finishEraser(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                bannerLayout.setVisibility(View.VISIBLE);
                layout = focalZoomLayout;
                break;
            case R.id.btn_frame_hair_color:
                startHairColor();
                return;
            case R.id.btn_frame_hair_color_back:
                finishHairColor();
                return;
            case R.id.btn_frame_hair_color_none:
                stickerView.setColorBitmap(stickerView.colorSourceBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                bannerLayout.setVisibility(View.VISIBLE);
                layout = motionBlurLayout;
                break;
            case R.id.btn_sticker_blur:
                startBlur();
                return;
            case R.id.btn_sticker_eraser:
                startEraser();
                return;
            case R.id.btn_sticker_focal_zoom:
                bannerLayout.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                // The seek bars are loaded with the sticker's current focal zoom so the panel
                // opens showing the present state.
                focalHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalVerticalSeekBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur: {
                bannerLayout.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);

                // The sticker's blur distance and angle are truncated to int for the seek bars,
                // which run from 0 to 100.
                int distance = (int) (stickerView.getMotionBlurDistance() * 1.0F);
                motionBlurDistanceSeekBar.setProgress(distance);
                motionBlurDistanceSeekBar.setMax(100);

                int angle = (int) (stickerView.getMotionBlurAngle() * 1.0F);
                motionBlurAngleSeekBar.setProgress(angle);
                motionBlurAngleSeekBar.setMax(100);
                return;
            }
            case R.id.btn_sticker_skew:
                startSkew();
                return;
            case R.id.btn_sticker_transparent:
                startTransparent();
                return;
            case R.id.btn_transparent_sticker_done:
                finishTransparent();
                return;
            case R.id.resetSkew:
                activeImageSticker.resetSkew();
                return;
            default:
                return;
        }
        // the panel whose done button was pressed is hidden again
        layout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(
                this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These fields can be null here, so they are rebuilt on demand. Both containers are
        // brought to front so restored text stickers draw above the canvas.
        if (textTool == null)
            textTool = new TextTool();
        if (frameSticker == null)
            frameSticker = new FrameSticker();
        if (stickerContainer == null) {
            stickerContainer =
                    (FrameLayout) this.findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
        }
        if (watermarkContainer == null) {
            watermarkContainer =
                    (FrameLayout) this.findViewById(
                            R.id.watermark_view_container);
            watermarkContainer.bringToFront();
        }
        // Text stickers are restored into stickerContainer, with pipContainerId as their fragment
        // container.
        if (textTool != null)
            textTool.restoreState(activityRef, savedInstanceState,
                    stickerContainer,
                    pipContainerId,
                    null);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text sticker state goes into the same bundle that onRestoreInstanceState later reads.
        if (textTool != null)
            textTool.saveState(outState, stickerContainer, null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The running background task is stopped when the activity leaves the screen.
        if (backgroundTask != null)
            backgroundTask.stop(true);

    }

    public final void addStickerViews() {
        // Views are added in list order, so later entries draw on top. None of them may already
        // have a parent, or addView throws.
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    public final void setupBrushFragment() {
        FrameLayout v = (FrameLayout) findViewById(
                R.id.motion_fragment_container);
        // The container is brought to front so the brush fragment draws above the editor views.
        v.bringToFront();
        // An existing fragment found by tag is reused; a new one is created only when none is
        // found.
        brushFragment = (BrushFragment) o().a("brushFragment");
        if (brushFragment == null)
            brushFragment = BrushFragment.newInstance();
        brushFragment.setListener(
                new BrushFragment.Listener() {
                    @Override
                    public void onClose() {
                        n_2 fragmentTransaction =
                                o().a();
                        fragmentTransaction.d(brushFragment);
                        fragmentTransaction.a();
                    }

                    @Override
                    public void onApply(Bitmap bitmap) {
                        // The applied bitmap is handed to the canvas before the fragment
                        // transaction runs and the activity is notified.
                        canvasView.setFensaZoBitmap(bitmap);
                        n_2 fragmentTransaction =
                                o().a();
                        fragmentTransaction.d(brushFragment);
                        fragmentTransaction.a();
                        FrameEditorActivity.onBrushApplied(FrameEditorActivity.this);
                    }
                });

        // originalBitmap is used only when it is present, not recycled, and the mode is ORIGINAL
        // or BACKGROUND. In every other case sourceBitmap is used. bitmapMode starts at 2, which
        // is CONTENT_MODE_BACKGROUND.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            if (bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND)
                brushFragment.setBitmap(
                        originalBitmap);
            else
                brushFragment.setBitmap(
                        sourceBitmap);
        } else
            brushFragment.setBitmap(
                    sourceBitmap);

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            if (bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND)
                brushFragment.setBitmap(
                        originalBitmap);
            else
                brushFragment.setBitmap(
                        sourceBitmap);
        } else
            brushFragment.setBitmap(
                    sourceBitmap);

        brushFragment.m(
                getIntent().getExtras());

        n_2 fragmentTransaction =
                o().a();
        fragmentTransaction
                .a(R.id.motion_fragment_container,
                        brushFragment, "brushFragmemt");
        fragmentTransaction.b();
    }

    public void setupCropFragment() {
        FrameLayout v = (FrameLayout) findViewById(
                R.id.crop_fragment_container);
        // The crop container is raised above the editor before the fragment is attached.
        v.bringToFront();
        cropFragment = (CropFragment) o().a("crop_fragment");
        // A new fragment is added under the tag "crop_fragment", so the next call finds it. A
        // fragment found by that tag gets a fresh listener and bitmap but is not added again.
        if (cropFragment == null) {
            cropFragment = new CropFragment();

            cropFragment.setListener(
                    cropListener);
            // The bitmap rule matches the brush fragment: originalBitmap for ORIGINAL or
            // BACKGROUND mode while it is usable, sourceBitmap otherwise.
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                if (bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND)
                    cropFragment.setBitmap(
                            originalBitmap);
                else
                    cropFragment.setBitmap(
                            sourceBitmap);
            } else
                cropFragment.setBitmap(
                        sourceBitmap);
            cropFragment.m(
                    getIntent().getExtras());
            n_2 fragmentTransaction =
                    o().a();
            fragmentTransaction.a(R.id.crop_fragment_container,
                    cropFragment, "crop_fragment");
            fragmentTransaction.b();
        } else {
            cropFragment.setListener(
                    cropListener);
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                if (bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND)
                    cropFragment.setBitmap(
                            originalBitmap);
                else
                    cropFragment.setBitmap(
                            sourceBitmap);
            } else
                cropFragment.setBitmap(
                        sourceBitmap);
        }
    }

}
