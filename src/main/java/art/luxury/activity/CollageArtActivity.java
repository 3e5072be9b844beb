package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import app.core.adapter.FilterAdapter;
import app.core.adapter.LayoutAdapter;
import app.crop.CropFragment;
import app.core.editor.sticker.EraserView;
import app.core.editor.sticker.PreviewHost;
import app.core.editor.sticker.StickerSelectionManager;
import app.core.editor.sticker.StickerView;
import app.core.helper.EditorHelper;
import app.core.image.BitmapHolder;
import app.core.model.FilterItem;
import app.core.ui.color.ColorPickerHelper;
import app.core.ui.sticker.StickerAdapter;
import app.core.util.AppUtils;
import app.core.util.LoadingDialog;
import collage.lib.core.data.shape.cell.CellTool;
import collage.lib.core.data.shape.decor.DecorateItem;
import collage.lib.core.data.shape.layer.LayerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection mediaScannerConnection;

        /**
         * Scanning does not start here. connect only requests the connection, and scanFile runs
         * once onMediaScannerConnected is called.
         */
        public MediaScanClient(Context context, File file, String str) {
            filePath = file.getAbsolutePath();
            mediaScannerConnection = new MediaScannerConnection(context, this);
            mediaScannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The file path and mime type are read from the fields at connection time, not at
            // construction.
            mediaScannerConnection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            // The connection is released as soon as the single scanned file completes. One client
            // instance handles exactly one file.
            mediaScannerConnection.disconnect();
        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            CollageArtActivity host = CollageArtActivity.this;
            CollageView view = host.collageView;
            int selectedCell = view.selectedCell;
            int index = host.selectedIndex;
            // The selected cell and the same index for both trailing arguments are passed back
            // into the collage layout.
            CollageView.layoutPiecesOf(view, selectedCell, index, index);
            // The delete button is deselected after the reset so its state matches the rebuilt
            // cell.
            CollageArtActivity.getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // -1 is DialogInterface.BUTTON_POSITIVE. Only the positive button toggles the flip;
            // any other button leaves it unchanged.
            if (i != -1) {
                return;
            }
            CollageArtActivity.this.toggleFlipped();
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    Matrix cropMatrix = CollageArtActivity.this.getCropMatrix();
                    // When there is no single cell, getCropMatrix is null and the item keeps its
                    // own matrix.
                    if (cropMatrix != null) {
                        // The item receives the shared cropMatrix object. Later calls to
                        // getCropMatrix rewrite that same instance.
                        item.setMatrix(cropMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View child) {
        }
    }

    // This field is static and not final. Any change to it affects every instance that reads it.
    public static int pickRequestCode = 123;
    public static final int[] iconsNormal;
    public static final int[] iconsSelected;

    static {
        // iconsNormal and iconsSelected are parallel arrays. Entry i in each belongs to the same
        // button, so both must keep the same length and order.
        int[] normal = {luxury.art.blend.me.photo.maker.R.drawable.columns, luxury.art.blend.me.photo.maker.R.drawable.like, luxury.art.blend.me.photo.maker.R.drawable.background, luxury.art.blend.me.photo.maker.R.drawable.customer, luxury.art.blend.me.photo.maker.R.drawable.ratio, luxury.art.blend.me.photo.maker.R.drawable.blur_white, luxury.art.blend.me.photo.maker.R.drawable.cascade, luxury.art.blend.me.photo.maker.R.drawable.square, luxury.art.blend.me.photo.maker.R.drawable.pen, luxury.art.blend.me.photo.maker.R.drawable.edit};
        iconsNormal = normal;
        // The last entry uses the same drawable as in iconsNormal, so that button looks the same
        // when selected.
        int[] selected = {luxury.art.blend.me.photo.maker.R.drawable.columns_blue, luxury.art.blend.me.photo.maker.R.drawable.like_blue, luxury.art.blend.me.photo.maker.R.drawable.background_blue, luxury.art.blend.me.photo.maker.R.drawable.customer_blue, luxury.art.blend.me.photo.maker.R.drawable.ratio_blue, luxury.art.blend.me.photo.maker.R.drawable.blur_blue, luxury.art.blend.me.photo.maker.R.drawable.cascade_blue, luxury.art.blend.me.photo.maker.R.drawable.square_blue, luxury.art.blend.me.photo.maker.R.drawable.pen_blur, luxury.art.blend.me.photo.maker.R.drawable.edit};
        iconsSelected = selected;
    }

    public static boolean isFlipped = false;
    public boolean stickerActive;
    public LoadingDialog helper;
    public StickerSelectionManager selectionManager;
    public Button[] actionButtons;
    public FrameLayout stickerContainer;
    public int colorMode;
    public int cusColorIndex;
    public Bitmap[] bitmaps;
    public ColorPickerHelper colorPickerHelper;
    public RecyclerView filterRecycler;
    public float focusX;
    public FilterAdapter filterAdapter;
    public float focusY;
    public String[] optionNames;
    public ViewFlipper viewFlipper;
    public ArrayList<FilterItem> filterItems;
    public LayoutAdapter layoutAdapter;
    public int selectedIndex;
    public RecyclerView gridRecycler;
    public CollageView collageView;
    public c.b.k.b_2 alertDialog;
    public LinearLayout mainMenuLayout;
    public LinearLayout subMenuLayout;
    public int viewWidth;
    public EditorHelper editorHelper;
    public int viewHeight;
    public int lastClickedId;
    public Bitmap overlayBitmap;
    public ViewGroup contentRoot;
    public Bitmap backgroundBitmap;
    public CropFragment cropView;
    public Button deleteButton;
    public Button moveButton;
    public int currentTab;
    public Button centerButton;
    public Button showTextButton;
    public FrameLayout stickerEditFrame;
    public ColorListPicker colorListPicker;
    public FrameLayout eraserContainer;
    public LinearLayout stickerOptionsLayout;
    public StickerAdapter stickerAdapter;
    public RelativeLayout eraserLayout;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout topLayout;
    public SeekBar eraserHardnessSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circleSizePaint;
    public Button saveButton;
    public ImageButton backEraserButton;
    public CellTool[] cellTools;
    public LinearLayout colorPanel;
    public BitmapHolder bitmapHolder;
    public LinearLayout colorContainer;
    public Button[] menuButtons;
    public LinearLayout layoutAddEdit;
    public RecyclerView colorRecycler;
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public SeekBar alphaSeekBar;
    public ImageButton blurModeButton;
    public SeekBar alphaSeekBar2;
    public LinearLayout toolLayout;
    public SeekBar blurSeekBar;
    public SeekBar roundSeekBar;
    public SeekBar blurSeekBar2;
    public EraserView editingView;
    public SeekBar borderSeekBar;
    public StickerView currentSticker;
    public SeekBar borderSeekBar2;
    public StickerView selectedSticker;
    public FrameLayout collageContainer;
    public SeekBar opacitySeekBar;
    public RelativeLayout bottomLayout;
    public View bottomSeparator;
    public LinearLayout adjustLayout;
    public RelativeLayout bottomBarLayout;
    public View overlayView;
    public View dividerView;
    public SeekBar brightnessSeek;
    public SeekBar sizeSeekBar;
    public Animation slideInAnimation;
    public SeekBar contrastSeek;
    public TextView titleText;
    public Animation slideOutAnimation;
    public SeekBar cascadeNumberSeekBar;
    public ImageView previewImage;
    public Animation exitAnimation;
    public SeekBar blurSeekBar3;
    public StrokeView currentStroke;
    public Animation backwardInAnimation;
    public SeekBar focalVerticalSeekBar;
    public int selectedPosition = -1;
    public ArrayList<StrokeView> decorateViews = new ArrayList<>();
    public boolean dirty = false;
    public Paint paint = new Paint();
    public int defaultCount = 11;
    public Activity activity = this;
    public c.m.a.c_2 hostActivity = this;
    public boolean gridMode = false;
    public int blurRadius = 14;
    public Bitmap filterBitmap = null;
    public Bitmap filterBitmap2 = null;
    public Context context = this;
    // Both callbacks remove cropView through a fragment transaction. cropView must still be set
    // when either one fires.
    public CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            // Cancel removes the crop fragment the same way as confirm but leaves the collage
            // unchanged.
            c.m.a.n_2 transaction = CollageArtActivity.this.o().a();
            transaction.d(CollageArtActivity.this.cropView);
            transaction.b();
        }

        @Override
        public void onConfirm(int left, int top, int right, int bottom) {
            // The four values are the crop rectangle's left, top, right and bottom edges.
            CollageArtActivity.this.collageView.applyCrop(left, top, right, bottom);
            // The crop is applied from the returned rectangle first. The fragment's bitmap is
            // cleared only after that, before the fragment is removed.
            CollageArtActivity.this.cropView.setBitmap((Bitmap) null);
            c.m.a.n_2 transaction = CollageArtActivity.this.o().a();
            transaction.d(CollageArtActivity.this.cropView);
            transaction.b();
        }
    };
    public DialogInterface.OnClickListener flipDialogListener = new ConfirmClickListener();
    public boolean exportPending = false;
    public boolean colorPickerMode = false;
    // This single Matrix is reused by getCropMatrix to avoid allocating on each call.
    public Matrix cropMatrix = new Matrix();
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float lastScaleX = 1.0f;
    public float aspectWidth = 1.0f;
    public float aspectHeight = 1.0f;
    public boolean stickerEditMode = false;
    public int stickerContainerId = luxury.art.blend.me.photo.maker.R.id.sticker_grid_fragment_container;
    public boolean textEditMode = false;
    public int textContainerId = luxury.art.blend.me.photo.maker.R.id.collage_text_view_fragment_container;
    public int selectedFilter = -1;
    public long lastTapTime = 0L;
    // Undo and redo buttons are enabled or disabled only through these callbacks once the eraser
    // is open.
    public EraserView.UndoRedoListener eraserUndoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoDisabled() {
            CollageArtActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            CollageArtActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            CollageArtActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            CollageArtActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    public StickerView.StickerListener stickerEventListener = new StickerView.StickerListener() {
        @Override
        public void onCopy(Bitmap bitmap, Matrix matrix) {
            CollageArtActivity host = CollageArtActivity.this;
            // The copy shares this activity's overlay and background bitmaps with the original
            // sticker.
            CollageArtActivity.setSelectedSticker(host,
                    new StickerView(host.activity, bitmap, null, CollageArtActivity.getOverlayBitmap(host),
                    CollageArtActivity.getBackgroundBitmap(CollageArtActivity.this), "", ""));
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this)
                    .setTextAndStickerSelectedListner(StickerSelectionManager.createListener(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(CollageArtActivity.getStickerEventListener(CollageArtActivity.this));
            // the copy is placed a little to the right of the original
            matrix.postTranslate(100.0F, 0.0F);
            // postTranslate above changed the passed matrix in place rather than a copy.
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setMatix(matrix);
            // setupSticker runs before the view is added to the container. The copy then becomes
            // the current sticker.
            CollageArtActivity.this.setupSticker(CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
            CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
        }

        @Override
        public void onSelected(StickerView sticker) {
            // Layout 10 is the same one toggleFlipped shows.
            CollageArtActivity.this.showLayout(10);
            // -1 clears the last clicked id, so the next menu click is not compared against an
            // earlier button.
            CollageArtActivity.setLastClickedId(CollageArtActivity.this, -1);
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, sticker);
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getStickerOptionsLayout(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getEraserLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getToolLayout(CollageArtActivity.this).setVisibility(View.GONE);
            // The edit frame is brought to front after it becomes visible so it draws above its
            // siblings.
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).bringToFront();
            CollageArtActivity.getBottomLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getAdjustLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getBottomBarLayout(CollageArtActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onDeselected(StickerView sticker) {
            // After deselection currentSticker is null, and sticker-only actions must check for
            // that.
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, (StickerView) null);
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };
    public int touchCount = 0;
    // The stroke receives touch coordinates in this view's own coordinate space.
    public View.OnTouchListener drawTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY();
            // Returning true below keeps this listener receiving the MOVE and UP events of the
            // same gesture. Android stops sending them if ACTION_DOWN is not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A positive touchCount commits the current stroke before the new touch. Otherwise
                // a new stroke is added first.
                if (CollageArtActivity.getTouchCount(CollageArtActivity.this) > 0) {
                    CollageArtActivity.startTouchMode(CollageArtActivity.this);
                } else {
                    CollageArtActivity.stopTouchMode(CollageArtActivity.this);
                }
                // currentStroke must be non-null by the time a touch reaches this listener.
                CollageArtActivity.this.currentStroke.touchStart(touchX, touchY);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.currentStroke.touchMove(touchX, touchY);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.currentStroke.touchUp(touchX, touchY);
            }
            return true;
        }
    };

    public static ImageView getPreviewImage(CollageArtActivity collageArtActivity) {
        return collageArtActivity.previewImage;
    }

    public static TextView getTitleText(CollageArtActivity collageArtActivity) {
        return collageArtActivity.titleText;
    }

    public static int getTouchCount(CollageArtActivity collageArtActivity) {
        return collageArtActivity.touchCount;
    }

    public static void startTouchMode(CollageArtActivity collageArtActivity) {
        collageArtActivity.commitStroke();
    }

    public static void stopTouchMode(CollageArtActivity collageArtActivity) {
        collageArtActivity.addStroke();
    }

    public static RelativeLayout getBottomLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.bottomLayout;
    }

    public static LinearLayout getAdjustLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.adjustLayout;
    }

    public static RelativeLayout getBottomBarLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.bottomBarLayout;
    }

    public static StickerView getSelectedSticker(CollageArtActivity collageArtActivity) {
        return collageArtActivity.selectedSticker;
    }

    public static int setLastClickedId(CollageArtActivity collageArtActivity, int id) {
        collageArtActivity.lastClickedId = id;
        return id;
    }

    public static long setLastTapTime(CollageArtActivity collageArtActivity, long time) {
        collageArtActivity.lastTapTime = time;
        return time;
    }

    public static Animation setSlideInAnimation(CollageArtActivity collageArtActivity, Animation animation) {
        collageArtActivity.slideInAnimation = animation;
        return animation;
    }

    public static FrameLayout setCollageContainer(CollageArtActivity collageArtActivity, FrameLayout container) {
        collageArtActivity.collageContainer = container;
        return container;
    }

    public static StickerView getCurrentSticker(CollageArtActivity collageArtActivity) {
        return collageArtActivity.currentSticker;
    }

    public static StickerView setCurrentSticker(CollageArtActivity collageArtActivity, StickerView sticker) {
        collageArtActivity.currentSticker = sticker;
        return sticker;
    }

    public static StickerAdapter setStickerAdapter(CollageArtActivity collageArtActivity, StickerAdapter adapter) {
        collageArtActivity.stickerAdapter = adapter;
        return adapter;
    }

    public static boolean setStickerActive(CollageArtActivity collageArtActivity, boolean active) {
        collageArtActivity.stickerActive = active;
        return active;
    }

    public static int setBlurRadius(CollageArtActivity collageArtActivity, int radius) {
        collageArtActivity.blurRadius = radius;
        return radius;
    }

    public static Bitmap getOverlayBitmap(CollageArtActivity collageArtActivity) {
        return collageArtActivity.overlayBitmap;
    }

    public static Animation setSlideOutAnimation(CollageArtActivity collageArtActivity, Animation animation) {
        collageArtActivity.slideOutAnimation = animation;
        return animation;
    }

    public static StickerView setSelectedSticker(CollageArtActivity collageArtActivity, StickerView sticker) {
        collageArtActivity.selectedSticker = sticker;
        return sticker;
    }

    public static Bitmap getBackgroundBitmap(CollageArtActivity collageArtActivity) {
        return collageArtActivity.backgroundBitmap;
    }

    public static Animation setExitAnimation(CollageArtActivity collageArtActivity, Animation animation) {
        collageArtActivity.exitAnimation = animation;
        return animation;
    }

    public static Animation setBackwardInAnimation(CollageArtActivity collageArtActivity, Animation animation) {
        collageArtActivity.backwardInAnimation = animation;
        return animation;
    }

    public static StickerView.StickerListener getStickerEventListener(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerEventListener;
    }

    public static SeekBar getBrightnessSeek(CollageArtActivity collageArtActivity) {
        return collageArtActivity.brightnessSeek;
    }

    public static SeekBar getContrastSeek(CollageArtActivity collageArtActivity) {
        return collageArtActivity.contrastSeek;
    }

    public static SeekBar getBlurSeekBar3(CollageArtActivity collageArtActivity) {
        return collageArtActivity.blurSeekBar3;
    }

    public static SeekBar getFocalVerticalSeekBar(CollageArtActivity collageArtActivity) {
        return collageArtActivity.focalVerticalSeekBar;
    }

    public static long getLastTapTime(CollageArtActivity collageArtActivity) {
        return collageArtActivity.lastTapTime;
    }

    public static FrameLayout getStickerEditFrame(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerEditFrame;
    }

    public static Button getDeleteButton(CollageArtActivity collageArtActivity) {
        return collageArtActivity.deleteButton;
    }

    public static StickerAdapter getStickerAdapter(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerAdapter;
    }

    public static int getBlurRadius(CollageArtActivity collageArtActivity) {
        return collageArtActivity.blurRadius;
    }

    public static FrameLayout getCollageContainer(CollageArtActivity collageArtActivity) {
        return collageArtActivity.collageContainer;
    }

    public static void invokeUpdateToolbar(CollageArtActivity collageArtActivity) {
        collageArtActivity.updateToolbar();
    }

    public static LinearLayout getStickerOptionsLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerOptionsLayout;
    }

    public static LoadingDialog getHelper(CollageArtActivity collageArtActivity) {
        return collageArtActivity.helper;
    }

    public static boolean isStickerActive(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerActive;
    }

    public static void invokeUpdatePanels(CollageArtActivity collageArtActivity) {
        collageArtActivity.updatePanels();
    }

    public static RelativeLayout getEraserLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.eraserLayout;
    }

    public static EraserView getEditingView(CollageArtActivity collageArtActivity) {
        return collageArtActivity.editingView;
    }

    public static TextView getSizeCountText(CollageArtActivity collageArtActivity) {
        return collageArtActivity.sizeCountText;
    }

    public static CircleSizePaint getCircleSizePaint(CollageArtActivity collageArtActivity) {
        return collageArtActivity.circleSizePaint;
    }

    public static TextView getHardnessCountText(CollageArtActivity collageArtActivity) {
        return collageArtActivity.hardnessCountText;
    }

    public static Paint getPaint(CollageArtActivity collageArtActivity) {
        return collageArtActivity.paint;
    }

    public static LinearLayout getToolLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.toolLayout;
    }

    public final void openStickerEraser() {
        editingView = new EraserView(this, currentSticker);
        // The eraser copies the sticker's current alpha so the bitmap it edits looks the same as
        // on the canvas.
        editingView.setBitmapAlpha(currentSticker.getBitmapAlpha());
        editingView.setUndoRedoStageChangeListener(eraserUndoRedoListener);
        // The eraser view is added to eraserContainer before its layout is shown. The delayed
        // block below then configures it.
        eraserContainer.addView(editingView);
        eraserLayout.setVisibility(View.VISIBLE);
        stickerOptionsLayout.setVisibility(View.GONE);
        // This block runs 50 ms later, after the rest of this method. The seek bars and eraser
        // settings change only then, so code right after this call still sees the old values.
        editingView.postDelayed(() -> {
            eraserCutButton.setSelected(true);
            blurModeButton.setSelected(false);
            redrawCutButton.setSelected(false);
            // Both preferences default to 50 when no value has been saved yet.
            int size = AppUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = AppUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(size);
            eraserHardnessSeekBar.setProgress(hardness);
            // The upper bound is integer division of the source width. A 500 px wide sticker gives
            // 100, and a width under 5 gives 0.
            editingView.setSizeEraser((int) mapProgress(size, 0.0F, currentSticker.sourceBitmap.getWidth() / 5));
            editingView.setHardnessEraser(hardness);
        }, 50L);
        hideMenus();
        // A freshly created EraserView starts with both buttons disabled. The undo/redo listener
        // enables them as its history changes.
        findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo).setEnabled(false);
        findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo).setEnabled(false);
        findViewById(luxury.art.blend.me.photo.maker.R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /**
     * Returns the matrix of the single cell on the current page combined with the view matrix,
     * or null when there is no such single cell.
     */
    public Matrix getCropMatrix() {
        CollageView view = collageView;
        if (view != null) {
            List<LayerInfo> pages = view.pages;
            // The current page must exist in pages and its cells array must have at least one
            // entry before cells[0] is read. A missing pages list or a null cells array both
            // return null.
            if (pages != null && pages.get(view.currentPage).cells != null) {
                if (collageView.pages.get(collageView.currentPage).cells[0] != null) {
                    // A page with more than one cell returns null, so decorations follow a cell
                    // only when the page holds exactly one.
                    if (collageView.pages.get(collageView.currentPage).cells.length > 1) {
                        return null;
                    }
                    // The same cropMatrix field is overwritten and returned on every call. A
                    // caller that keeps the result sees it change on the next call.
                    Matrix matrix = cropMatrix;
                    matrix.set(collageView.pages.get(collageView.currentPage).cells[0].matrix);
                    // postConcat applies the view matrix after the cell matrix. A point is mapped
                    // by the cell's own transform first, then by the view's.
                    cropMatrix.postConcat(collageView.viewMatrix);
                    return cropMatrix;
                }
            }
        }
        return null;
    }

    public void toggleFlipped() {
        showLayout(10);
        // isFlipped is static, so the toggled state is shared by every instance of this activity
        // and outlives it.
        isFlipped ^= true;
        onFlipChanged();
        // The collage state is reset before getCropMatrix is read, so the decorations get the
        // matrix of the reset layout. Passing null here is expected when the page has zero or
        // several cells.
        CollageView.resetState(collageView);
        applyMatrixToDecorations(getCropMatrix());
        collageView.invalidate();
    }
}
