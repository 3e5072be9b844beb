/*
 * Runs the collage editor screen. onCreate finds the views, wires the sliders and lists, and
 * starts LoadCollageTask, which decodes the picked photos off the main thread and then attaches
 * the inner CollageView built over them. CollageView keeps one PieceGroup per layout template (its
 * pages), draws the background, cells, selection frame and border handles, and turns touches into
 * selection, dragging, rotation and zoom. The click handlers (myClickHandler,
 * onEditStickerBtnClick, onClickPent) and the shared SeekListener switch ViewFlipper pages and
 * pass slider values to the collage, the selected sticker or the pen. Pen strokes are StrokeView
 * children of collageContainer listed in strokeViews with undo and redo counters, and
 * SaveImageTask renders collage, strokes and stickers to a JPEG before saving, sharing or opening
 * the share screen.
 */
package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.widgets.colorpicker.ColorListPicker;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import app.core.adapter.FilterAdapter;
import app.core.adapter.LayoutAdapter;
import app.core.collage.adapter.CollageAdapter;
import app.core.collage.model.ModelManager;
import app.core.helper.DialogHelper;
import app.core.material.model.Material;
import app.crop.CropFragment;
import app.core.editor.sticker.EraserView;
import app.material.model.PreviewHost;
import app.core.editor.sticker.StickerSelectionManager;
import app.widget.StickerView;
import app.core.editor.EditorHelper;
import app.editor.adapter.ColorAdapter;
import app.editor.model.ColorItem;
import app.editor.pattern.PatternPanel;
import app.fragment.StickerFragment;
import app.helper.InterstitialHelper;
import app.photo.util.ThumbnailLoader;
import core.app.text.tool.TextTool;
import app.util.BitmapMatrixUtils;
import app.util.ScreenUtils;
import app.core.util.AppUtils;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;
import collage.kit.frame.design.data.effect.EffectItem;
import collage.kit.frame.design.data.layout.CellMapping;
import collage.kit.frame.design.data.layout.LayoutTemplates;
import collage.kit.frame.design.data.model.Piece;
import collage.kit.frame.design.data.model.PieceGroup;
import collage.lib.grid.cells.core.zoom.ZoomStore;
import collagekit.frame.layout.model.draw.style.CollageStyle;
import common.photo.editor.support.action.ActionCallback;
import common.photo.editor.support.action.ActivityHelper;
import common.photo.editor.support.task.BaseTask;
import lib.canvas.model.cell.CellTool;
import lib.canvas.model.decorate.DecorateItem;
import lib.collage.engine.grid.layout.draw.DrawConstants;
import lib.collage.engine.grid.layout.piece.Layer;
import lib.collage.engine.grid.layout.piece.LayerGroup;
import lib.editor.util.AppContext;
import lib.photo.editor.base.image.cache.BitmapCache;
import lib.photo.editor.base.image.layout.CollageLayouts;
import lib.photo.editor.base.sponsor.SponsorConfig;
import lib.photo.editor.base.sponsor.SponsorLoader;
import luxury.art.blend.me.photo.maker.R;
import photokit.core.gesture.rotate.RotationDetector;
import stickers.text.core.decor.view.config.DecorateConfig;
import stickers.text.core.decor.view.data.DecorateMatrix;
import stickers.text.core.decor.view.image.loader.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PreviewHost, so a pick in the sticker panel arrives in onItemClick. The
 * View.OnClickListener method onClick has an empty body; the activity is handed to LoadCollageTask
 * as its listener, so the load finishing triggers no further work beyond onPostExecute itself.
 */
@SuppressLint({"NewApi"})
public class CollageArtActivity extends FragmentActivity implements PreviewHost, View.OnClickListener {

    // Asks the media scanner to index a saved file.
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        /**
         * The connection is opened at once, but the scan is only requested in
         * onMediaScannerConnected, because scanFile needs a live connection. A null mimeType lets
         * the scanner infer the type from the file extension.
         */
        public MediaScanClient(Context context, File file, String mimeType) {
            filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed after its single scan, so each instance handles exactly one
            // file.
            connection.disconnect();
        }
    }

    // Positive button of the confirmation dialog built in deleteCurrentImage; it is only reached
    // once at least two cells exist.
    public class DeleteClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The selected cell is deleted, and the collage size is passed for both trailing
            // arguments, as the layout is rebuilt square.
            CollageView.deleteCellOf(collageView, collageView.selectedCell, collageSize, collageSize);
            // Undoes the pressed look that myClickHandler put on the delete button before the
            // dialog opened.
            CollageArtActivity.getDeleteButton(CollageArtActivity.this).setSelected(false);
        }
    }

    // Negative button of the delete dialog: the body is empty, so the dialog just closes and every
    // cell stays.
    public class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    // Listener for both buttons of the unlock dialog that myClickHandler shows while the grid is
    // locked, which is why it checks the button first.
    public class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button toggles the grid lock;
            // any other button leaves it unchanged.
            if (i != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            CollageArtActivity.this.toggleGridLock();
        }
    }

    // Installed on stickerContainer so every child added there gets a touch-up callback; each
    // added child is cast to DecorateView. On release the item takes the current single-cell crop
    // matrix, so decorations keep following that cell; with several cells getCropMatrix returns
    // null and the item's matrix stays as it was.
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View view, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem item) {
                    // Read at release time, so the item follows the cell's current transform and
                    // zoom, not the one from when it was added.
                    Matrix cropMatrix = CollageArtActivity.this.getCropMatrix();
                    if (cropMatrix != null) {
                        item.setMatrix(cropMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View child) {
        }
    }

    // Icon pairs indexed like toolButtons in updateMenuSelection: entry i is the idle icon of tool
    // button i and iconsSelected[i] its active icon. Both arrays have ten entries, one per tool
    // button; the last entry is the same drawable in both.
    public static final int[] iconsNormal;
    public static final int[] iconsSelected;

    static {
        int[] normal = {luxury.art.blend.me.photo.maker.R.drawable.columns, luxury.art.blend.me.photo.maker.R.drawable.like, luxury.art.blend.me.photo.maker.R.drawable.background, luxury.art.blend.me.photo.maker.R.drawable.customer, luxury.art.blend.me.photo.maker.R.drawable.ratio, luxury.art.blend.me.photo.maker.R.drawable.blur_white, luxury.art.blend.me.photo.maker.R.drawable.cascade, luxury.art.blend.me.photo.maker.R.drawable.square, luxury.art.blend.me.photo.maker.R.drawable.pen, luxury.art.blend.me.photo.maker.R.drawable.edit};
        iconsNormal = normal;
        int[] selected = {luxury.art.blend.me.photo.maker.R.drawable.columns_blue, luxury.art.blend.me.photo.maker.R.drawable.like_blue, luxury.art.blend.me.photo.maker.R.drawable.background_blue, luxury.art.blend.me.photo.maker.R.drawable.customer_blue, luxury.art.blend.me.photo.maker.R.drawable.ratio_blue, luxury.art.blend.me.photo.maker.R.drawable.blur_blue, luxury.art.blend.me.photo.maker.R.drawable.cascade_blue, luxury.art.blend.me.photo.maker.R.drawable.square_blue, luxury.art.blend.me.photo.maker.R.drawable.pen_blur, luxury.art.blend.me.photo.maker.R.drawable.edit};
        iconsSelected = selected;
    }

    // When true, showBlurMenus zooms the collage to progress 0 instead of 45.
    public boolean stickerActive;
    public LoadingDialog loadingDialog;
    public StickerSelectionManager selectionManager;
    public Button[] ratioButtons;
    public FrameLayout stickerContainer;
    public int colorMode;
    public int cusColorIndex;
    // Decoded photos, one per cell index. swapCells, deleteCell and selectAndRaiseCellAt reorder
    // or shrink this array together with cellTools and the pieces so that the same index keeps
    // meaning the same photo.
    public Bitmap[] bitmaps;
    public TextTool textTool;
    public RecyclerView filterRecycler;
    public float focusX;
    public FilterAdapter filterAdapter;
    public float focusY;
    public String[] optionNames;
    public ViewFlipper viewFlipper;
    // Side of the square collage in pixels. LoadCollageTask sets it to the display width, and it
    // is passed as the size to relayout, zoom, delete and save.
    public int collageSize;
    public RecyclerView gridRecycler;
    public CollageView collageView;
    public AlertDialog alertDialog;
    public LinearLayout mainMenuLayout;
    public LinearLayout subMenuLayout;
    public int viewWidth;
    public EditorHelper editorHelper;
    public int viewHeight;
    // Id of the last menu button opened through openMenu; myClickHandler treats a second click on
    // that id as a request to close the page (openMenu(10, ...)). Buttons that do not go through
    // openMenu leave it unchanged.
    public int lastClickedId;
    // The two icon bitmaps given to every StickerView; decoded from drawables the first time a
    // sticker is picked in onItemClick, and reused by onCopy.
    public Bitmap overlayBitmap;
    public ViewGroup contentRoot;
    public Bitmap backgroundBitmap;
    public Button deleteButton;
    public Button moveButton;
    public int currentTab;
    public Button centerButton;
    public Button showTextButton;
    public FrameLayout stickerEditFrame;
    public ColorListPicker colorListPicker;
    public FrameLayout eraserContainer;
    public RotationDetector rotationDetector;
    public RelativeLayout topLayout;
    public TextView sizeCountText;
    public NinePatchDrawable backgroundDrawable;
    public CircleSizePaint circleSizePaint;
    public Button screenModeButton;
    public ImageButton backEraserButton;
    public CellTool[] cellTools;
    public LinearLayout zoomLayout;
    public PatternPanel patternPanel;
    public LinearLayout colorContainer;
    public Button[] menuButtons;
    public LinearLayout layoutAddEdit;
    public RecyclerView colorRecycler;
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public SeekBar paddingSeekBar;
    public ImageButton zoomCutButton;
    public SeekBar stickerBlurSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar roundSeekBar;
    public SeekBar cascadeBlurSeekBar;
    public EraserView eraserView;
    public SeekBar eraserHardnessSeekBar;
    public SeekBar borderSeekBar;
    public StickerView selectedSticker;
    public FrameLayout collageContainer;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout focalZoomLayout;
    public View swapWarning;
    public View overlayView;
    public View dividerView;
    public SeekBar motionBlurDistanceSeek;
    public SeekBar penAlphaSeekBar;
    public Animation slideInAnimation;
    public SeekBar motionBlurAngleSeek;
    public TextView hardnessCountText;
    public Animation slideOutAnimation;
    public SeekBar cascadeNumberSeekBar;
    public ImageView previewImage;
    public Animation exitAnimation;
    public SeekBar focalHorizontalSeekBar;
    public Animation backwardInAnimation;
    public SeekBar focalVerticalSeekBar;
    public int selectedPosition = -1;
    // Pen strokes in drawing order. Only the first shownStrokeCount of them are attached to
    // collageContainer; the ones after that were removed by undo and can be re-attached by
    // redoStroke.
    public ArrayList<StrokeView> strokeViews = new ArrayList<>();
    // When true, showBlurMenus opens page 0 instead of page 3.
    public boolean dirty = false;
    // Shared pen paint. Every StrokeView draws both its live path and its committed path with this
    // one Paint, so a colour or alpha change affects the stroke being drawn, while strokes already
    // baked into a buffer keep their colours.
    public Paint paint = new Paint();
    // Number of ratio buttons, used to size and walk ratioButtons.
    public int defaultCount = 11;
    public Activity activity = this;
    public boolean gridMode = false;
    // Radius given to setBlurredBackground by the blur and cascade buttons, showBlurMenus and the
    // background image pick; the blur sliders pass their own radius instead. At 14 the matching
    // slider progress is 56 (progress/4).
    public int blurRadius = 14;
    public Bitmap filterBitmap = null;
    public Bitmap filterBitmap2 = null;
    public Context context = this;
    // Both callbacks remove cropFragment through a fragment transaction. cropFragment must still be set
    // when either one fires.
    public CropFragment.CropCallback cropListener = new CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }

        @Override
        public void onConfirm(int left, int top, int right, int bottom) {
            // applyCrop works on collageView.selectedCell, so the cell selected before
            // showCropFragment must still be selected when the user confirms.
            CollageArtActivity.this.collageView.applyCrop(left, top, right, bottom);
            CollageArtActivity.this.cropFragment.setBitmap(null);
            FragmentTransaction transaction = CollageArtActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(CollageArtActivity.this.cropFragment);
            transaction.commit();
        }
    };
    // Set when the swap button is pressed with other than two cells. While it is true,
    // selectCellAt treats the next tap on a different cell as the second swap partner and ignores
    // other touches.
    public boolean swapPending = false;
    public boolean colorPickerMode = false;
    // Reused by getCropMatrix on every call, so all callers receive the same object; its value
    // changes whenever getCropMatrix runs again.
    public Matrix cropMatrix = new Matrix();
    // One SeekListener shared by every collage and sticker slider; it tells them apart by view id.
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener();
    public float lastScaleX = 1.0f;
    // Width and height parts of the chosen collage ratio, set by the ratio buttons and applyMode;
    // computeScale turns them into the view's aspectX and aspectY.
    public float aspectWidth = 1.0f;
    public float aspectHeight = 1.0f;
    public boolean stickerEditMode = false;
    public int stickerContainerId = luxury.art.blend.me.photo.maker.R.id.sticker_grid_fragment_container;
    public boolean textEditMode = false;
    public int selectedFilter = -1;
    // Time in milliseconds of the last blur update or slider touch; SeekListener compares against
    // it to throttle blur recomputation to one per 350 ms while dragging.
    public long lastTapTime = 0L;
    // Mirrors the EraserView's undo and redo availability onto the two eraser buttons;
    // openStickerEraser disables both first and this listener enables them as history appears.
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
            // Builds a second StickerView from the copied bitmap, with the same two icons, empty
            // path strings and the same two listeners that onItemClick wires, then offsets the
            // copied matrix so both are visible.
            CollageArtActivity host = CollageArtActivity.this;
            CollageArtActivity.setSelectedSticker(host,
                    new StickerView(host.activity, bitmap, null, CollageArtActivity.getBackgroundBitmap(CollageArtActivity.this),
                    CollageArtActivity.getOverlayBitmap(host), "", ""));
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this)
                    .setTextAndStickerSelectedListener(StickerSelectionManager.createListener(CollageArtActivity.this.stickerContainer));
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this)
                    .setStickerViewEditModeListener(CollageArtActivity.getStickerEventListener(CollageArtActivity.this));
            // the copy is placed a little to the right of the original
            matrix.postTranslate(100.0F, 0.0F);
            CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setMatrix(matrix);
            // selectSticker runs before the view is added to the container. The copy then becomes
            // the current sticker.
            CollageArtActivity.this.selectSticker(CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
            CollageArtActivity.this.stickerContainer.addView(CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, CollageArtActivity.getSelectedSticker(CollageArtActivity.this));
        }

        @Override
        public void onSelected(StickerView sticker) {
            // Layout 10 is the same one toggleGridLock shows.
            CollageArtActivity.this.showPage(10);
            // Clearing lastClickedId means the next menu click opens its page instead of counting
            // as a second click on a remembered button.
            CollageArtActivity.setLastClickedId(CollageArtActivity.this, -1);
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, sticker);
            // Opens the sticker frame on its options row and hides each sub-panel (eraser,
            // opacity, focal zoom, blur, motion blur), so editing always starts from the options
            // row.
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getStickerOptionsLayout(CollageArtActivity.this).setVisibility(View.VISIBLE);
            CollageArtActivity.getEraserLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getTransparentLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).bringToFront();
            CollageArtActivity.getFocalZoomLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getBlurLayout(CollageArtActivity.this).setVisibility(View.GONE);
            CollageArtActivity.getMotionBlurLayout(CollageArtActivity.this).setVisibility(View.GONE);
        }

        @Override
        public void onDeselected(StickerView sticker) {
            // After deselection selectedSticker is null, and sticker-only actions must check for
            // that.
            CollageArtActivity.setCurrentSticker(CollageArtActivity.this, null);
            CollageArtActivity.getStickerEditFrame(CollageArtActivity.this).setVisibility(View.GONE);
        }
    };
    // drawTouchListener picks commitStroke when this is above 0 and addStroke when it is 0.
    public int touchCount = 0;
    // Attached to collageContainer only while the pen page (index 8) is active, by
    // updateMenuSelection. Each ACTION_DOWN creates a new StrokeView that becomes strokeView, and
    // the following move and up events feed that same view.
    public View.OnTouchListener drawTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (CollageArtActivity.getTouchCount(CollageArtActivity.this) > 0) {
                    CollageArtActivity.invokeCommitStroke(CollageArtActivity.this);
                } else {
                    CollageArtActivity.invokeAddStroke(CollageArtActivity.this);
                }
                // strokeView must be non-null by the time a touch reaches this listener.
                CollageArtActivity.this.strokeView.touchDown(touchX, touchY);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                CollageArtActivity.this.strokeView.touchMove(touchX, touchY);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CollageArtActivity.this.strokeView.touchUp(touchX, touchY);
            }
            // Returning true claims the gesture, so the move and up events of the same touch keep
            // arriving here.
            return true;
        }
    };

    // Static accessors used by the inner and anonymous classes to read and write the activity's
    // fields; each setter returns the value it stored.
    public static ImageView getPreviewImage(CollageArtActivity collageArtActivity) {
        return collageArtActivity.previewImage;
    }

    public static TextView getTitleText(CollageArtActivity collageArtActivity) {
        return collageArtActivity.hardnessCountText;
    }

    public static int getTouchCount(CollageArtActivity collageArtActivity) {
        return collageArtActivity.touchCount;
    }

    public static void invokeCommitStroke(CollageArtActivity collageArtActivity) {
        collageArtActivity.commitStroke();
    }

    public static void invokeAddStroke(CollageArtActivity collageArtActivity) {
        collageArtActivity.addStroke();
    }

    public static RelativeLayout getFocalZoomLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.focalZoomLayout;
    }

    public static LinearLayout getBlurLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.blurLayout;
    }

    public static RelativeLayout getMotionBlurLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.motionBlurLayout;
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
        return collageArtActivity.selectedSticker;
    }

    // Writes the same field as setSelectedSticker; both names stay in use by different callers.
    public static StickerView setCurrentSticker(CollageArtActivity collageArtActivity, StickerView sticker) {
        collageArtActivity.selectedSticker = sticker;
        return sticker;
    }

    public static RotationDetector setRotationDetector(CollageArtActivity collageArtActivity, RotationDetector detector) {
        collageArtActivity.rotationDetector = detector;
        return detector;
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

    public static SeekBar getMotionBlurDistanceSeek(CollageArtActivity collageArtActivity) {
        return collageArtActivity.motionBlurDistanceSeek;
    }

    public static SeekBar getMotionBlurAngleSeek(CollageArtActivity collageArtActivity) {
        return collageArtActivity.motionBlurAngleSeek;
    }

    public static SeekBar getFocalHorizontalSeekBar(CollageArtActivity collageArtActivity) {
        return collageArtActivity.focalHorizontalSeekBar;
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

    public static RotationDetector getRotationDetector(CollageArtActivity collageArtActivity) {
        return collageArtActivity.rotationDetector;
    }

    public static int getBlurRadius(CollageArtActivity collageArtActivity) {
        return collageArtActivity.blurRadius;
    }

    public static FrameLayout getCollageContainer(CollageArtActivity collageArtActivity) {
        return collageArtActivity.collageContainer;
    }

    public static void invokeShowBlurMenus(CollageArtActivity collageArtActivity) {
        collageArtActivity.showBlurMenus();
    }

    public static LinearLayout getStickerOptionsLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerEditOption;
    }

    public static LoadingDialog getLoadingDialog(CollageArtActivity collageArtActivity) {
        return collageArtActivity.loadingDialog;
    }

    public static boolean isStickerActive(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerActive;
    }

    public static void invokeHideCollageMenus(CollageArtActivity collageArtActivity) {
        collageArtActivity.hideCollageMenus();
    }

    public static RelativeLayout getEraserLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.stickerEraserLayout;
    }

    public static EraserView getEraserView(CollageArtActivity collageArtActivity) {
        return collageArtActivity.eraserView;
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

    public static LinearLayout getTransparentLayout(CollageArtActivity collageArtActivity) {
        return collageArtActivity.transparentLayout;
    }

    public static TextView getPercentText(CollageArtActivity collageArtActivity) {
        return collageArtActivity.penPercentText;
    }

    /**
     * Finds what the screen wires before its photos load: the sticker container (with the listener
     * every decoration gets), the cell menu and the two warnings; then the launch source and the
     * pen panel.
     */
    public void initViews() {
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
        contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
        swapWarning = findViewById(R.id.select_image_swap);
        filterWarning = findViewById(R.id.select_image_filter);
        // Runs from onCreate right after setContentView, so all views looked up here already
        // exist; setupPenPanel's colour callbacks call stickerContainer.requestLayout, which is
        // why stickerContainer is found first.
        initLaunchSource();
        setupPenPanel();
    }

    /**
     * Puts what the background panel picks on the collage: a colour, a pattern tile, or a
     * background image of one's own, shown blurred.
     */
    public class BackgroundPickListener implements PatternPanel.Listener {
        @Override
        public void onColorSelected(int color) {
            if (collageView != null) {
                // Mode 0 makes onDraw fill the collage rectangle with backgroundPaint and stop
                // drawing the blurred bitmap (modes 1 and 2).
                collageView.backgroundMode = 0;
                collageView.setFillColor(color);
            }
        }

        @Override
        public void onPatternSelected(Bitmap tile) {
            if (collageView != null) {
                collageView.backgroundMode = 0;
                // A repeating shader on backgroundPaint tiles the pattern; onDraw's drawPaint then
                // covers the whole view with it. setFillColor removes the shader again, so a later
                // colour pick replaces the pattern.
                collageView.backgroundPaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                collageView.invalidate();
            }
        }

        @Override
        public void onImageSelected(Bitmap image) {
            if (collageView != null) {
                // setBlurredBackground prefers patternPanel.bitmap over the first photo, so the
                // picked image becomes the blurred background while patternPanel holds it.
                collageView.setBlurredBackground(blurRadius, false);
            }
        }
    }

    /**
     * Loads the picked photos (extra photo_id_list: the device library's image ids) off the main
     * thread, then builds the collage view over them; the listener hears when it is there.
     */
    public class LoadCollageTask extends BaseTask<Bundle, Object, Bitmap[]> {
        /**
         * Upper bound in pixels for the longer side after subsampling; decoded photos can still be
         * smaller, since only powers of two are tried.
         */
        public static final int MAX_SIZE = 1024;
        public View.OnClickListener clickListener;

        public void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        /**
         * Executed with the intent extras first and the saved-state bundle second.
         */
        public void startTask(Bundle[] params) {
            execute(params);
        }

        @Override
        public Bitmap[] doInBackground(Bundle... params) {
            // A null first bundle or a missing id array gives an empty result, which onPostExecute
            // turns into a toast and finish().
            long[] ids = params[0] == null ? null : params[0].getLongArray("photo_id_list");
            ArrayList<Bitmap> photos = new ArrayList<>();
            if (ids != null) {
                for (long id : ids) {
                    Bitmap photo = loadPhoto(id);
                    // Ids that cannot be read are skipped, so the result can be shorter than the
                    // id list and cell indices then follow the surviving photos in order.
                    if (photo != null) {
                        photos.add(photo);
                    }
                }
            }
            return photos.toArray(new Bitmap[0]);
        }

        /**
         * The photo's file from the device's photo library, decoded to at most MAX_SIZE on its long
         * side and turned upright; null when it can't be read.
         */
        public Bitmap loadPhoto(long id) {
            String path;
            int orientation;
            // The cursor is closed by try-with-resources on every path, including the early null
            // return.
            try (Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION}, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                // Columns come back in projection order: 0 is DATA (the file path), 1 is
                // ORIENTATION in degrees.
                path = cursor.getString(0);
                orientation = cursor.getInt(1);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass decodes only the dimensions into options, no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_SIZE. For 4000x3000: 4000/1
            // and 4000/2 are above 1024, 4000/4 = 1000 is not, so inSampleSize is 4 and the bitmap
            // decodes at about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap photo = BitmapFactory.decodeFile(path, options);
            // A non-zero orientation is applied so the bitmap is upright; a failed decode leaves
            // photo null, and that null is returned.
            if (photo != null && orientation != 0) {
                Matrix rotation = new Matrix();
                rotation.postRotate(orientation);
                // The filter flag smooths the rotated pixels; width and height swap for 90 and 270
                // degrees.
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), rotation, true);
            }
            return photo;
        }

        @Override
        public void onPostExecute(Bitmap[] photos) {
            // Skips all view work when the activity finished or was destroyed while decoding ran.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // With no readable photo the screen has nothing to build a collage from, so it shows a
            // toast and closes.
            if (photos.length == 0) {
                Toast.makeText(CollageArtActivity.this, R.string.collage_no_photos, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            bitmaps = photos;
            // One CellTool slot per photo, kept parallel to bitmaps.
            cellTools = new CellTool[photos.length];
            // collageSize is the display width, so the collage starts as a screen-wide square.
            collageSize = baseWidth;
            setCollageContainer(CollageArtActivity.this, (FrameLayout) findViewById(R.id.collage_pen_container));
            // The four page-switch animations that showPage chooses between.
            setSlideInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this, android.R.anim.slide_in_left));
            setSlideOutAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this, android.R.anim.slide_out_right));
            setBackwardInAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this, android.R.anim.fade_in));
            setExitAnimation(CollageArtActivity.this, AnimationUtils.loadAnimation(CollageArtActivity.this, android.R.anim.fade_out));
            // The CollageView constructor reads bitmaps and builds every layout page at once, so
            // bitmaps must be assigned before this line.
            collageView = new CollageView(CollageArtActivity.this, baseWidth, baseHeight);
            ((FrameLayout) findViewById(R.id.collage_layout)).addView(collageView);
            // With a single photo there is nothing to swap, delete or rearrange, so those tools
            // are hidden and the blur tools shown instead.
            if (photos.length == 1) {
                invokeHideCollageMenus(CollageArtActivity.this);
                invokeShowBlurMenus(CollageArtActivity.this);
            }
            // Tells the listener given through setClickListener that the collage view now exists.
            if (clickListener != null) {
                clickListener.onClick(collageView);
            }
        }
    }

    // Replaces the sticker options row with the eraser panel, holding a fresh EraserView over the
    // selected sticker; selectedSticker must be non-null. Sizes map to 0 through one fifth of the
    // sticker source width: a saved size of 50 on a 400 px wide source gives mapProgress(50, 0,
    // 80) = 40 px.
    public final void openStickerEraser() {
        eraserView = new EraserView(this, selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStateChangeListener(eraserUndoRedoListener);
        eraserContainer.addView(eraserView);
        stickerEraserLayout.setVisibility(View.VISIBLE);
        stickerEditOption.setVisibility(View.GONE);
        // Deferred by 50 ms. Setting the progress fires the size and hardness listeners, which
        // also write the values back to preferences, since eraserView is set by then.
        eraserView.postDelayed(() -> {
            eraserCutButton.setSelected(true);
            zoomCutButton.setSelected(false);
            redrawCutButton.setSelected(false);
            int size = AppUtils.getInt(this, "sizeEraserSticker", 50);
            int hardness = AppUtils.getInt(this, "hardnessEraser", 50);
            eraserSizeSeekBar.setProgress(size);
            eraserHardnessSeekBar.setProgress(hardness);
            eraserView.setSizeEraser((int) mapProgress(size, 0.0F, selectedSticker.sourceBitmap.getWidth() / 5));
            eraserView.setHardnessEraser(hardness);
        }, 50L);
        // Hides the cell menu and clears the cell selection while the eraser is open.
        collageView.hideOverlay();
        // Undo and redo start disabled; eraserUndoRedoListener enables them as the eraser history
        // changes.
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
            List<PieceGroup> pages = view.pages;
            // The current page must exist in pages and its pieces array must have at least one
            // entry before pieces[0] is read. A missing pages list or a null pieces array both
            // return null.
            if (pages != null && pages.get(view.currentPage).pieces != null) {
                if (collageView.pages.get(collageView.currentPage).pieces[0] != null) {
                    // Only a single-cell page yields a matrix; with more cells there is no one
                    // cell for stickers to follow.
                    if (collageView.pages.get(collageView.currentPage).pieces.length > 1) {
                        return null;
                    }
                    // The cell's own transform is applied first and the collage zoom (animMatrix)
                    // after it, giving the cell's on-screen mapping.
                    cropMatrix.set(collageView.pages.get(collageView.currentPage).pieces[0].matrix);
                    cropMatrix.postConcat(collageView.animMatrix);
                    return cropMatrix;
                }
            }
        }
        return null;
    }

    // Reached directly when the grid is unlocked, or through ConfirmClickListener after the unlock
    // dialog; every piece is reset under the new lock state, then decorations are realigned to the
    // single cell if there is one.
    public void toggleGridLock() {
        showPage(10);
        // gridLocked is static, so the toggled state is shared by every instance of this activity
        // and outlives it.
        gridLocked ^= true;
        updateLockButton();
        CollageView.refreshPiecesOf(collageView);
        applyMatrixToStickers(getCropMatrix());
        collageView.invalidate();
    }

    // Value of the 'wherefrom' intent extra that makes initLaunchSource hide the layout button.
    public static int PICK_PHOTOS_TO_EDIT_REQUEST_CODE = 123;
    // Saved to preferences under 'is_grid_locked2' in onPause, and passed to every Piece call that
    // takes a lock flag.
    public static boolean gridLocked = false;
    public int highlightColor;
    public ViewGroup rootGroup;
    public CropFragment cropFragment;
    public LinearLayout patternContainer;
    public Button gridLockButton;
    /**
     * Strokes currently shown, counted from the start of strokeViews. redoStrokeCount is how
     * many removed strokes can still be restored.
     */
    public int shownStrokeCount;
    public int redoStrokeCount = 0;
    // Colour for new strokes. Its default 0 has alpha 0, but addStroke and commitStroke set the
    // alpha after the colour, so an unpicked pen draws black.
    public int penColor;
    public ColorAdapter penColorAdapter;
    public ArrayList<ColorItem> penColors;
    // Switches several behaviours at once: when true, a tap raises the touched cell to the top
    // (selectAndRaiseCellAt), pieces get the border drawable, pinch scaling is not centred on the
    // cell, and the default zoom, spacing and handle geometry are skipped. When false, a tap
    // selects in place.
    public boolean busy = false;
    public LinearLayout eraserLayout;
    public RecyclerView penRecycler;
    public int borderWidth;
    public TextView penPercentText;
    public RecyclerView mRecyclerView;

    public int launchSource = -1;

    public LinearLayout redrawLayout;
    public boolean saveStarted = false;
    public FragmentActivity contextRef = this;
    public boolean swapMode = false;

    // Screen density from onCreate. It scales the border width in SeekListener and sets
    // DecorateConfig.strokeScale in showBlurMenus; both places reset it to 1 when it is not
    // positive.
    public float alphaFactor = 1.0F;

    public SeekBar zoomSeekBar;

    // Reads the launch source from the 'wherefrom' extra, -1 when absent.
    public final void initLaunchSource() {
        launchSource = this.getIntent().getIntExtra("wherefrom", -1);
        if (launchSource == PICK_PHOTOS_TO_EDIT_REQUEST_CODE) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }
    // Unselects every StickerView in the sticker container; other children are skipped.
    public final void clearStickerFocus() {
        int n = this.stickerContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = this.stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).unselect();
            }
        }
    }
    // Swaps the colour list for the pattern list. The colour list becomes INVISIBLE rather than
    // GONE, so it keeps its space; patternContainer must already be set by setupPatternPanel.
    public final void showPatternContainer() {
        if (colorContainer == null) {
            colorContainer = (LinearLayout) this.findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }
    // Finds the pen page views and fills the colour grid from the list_colors_pen string array. A
    // tap on a colour sets penColor, the pen paint colour and the preview tint; the custom entry
    // opens showColorPicker instead.
    public final void setupPenPanel() {
        this.overlayView = this.findViewById(R.id.view_transparent);
        this.findViewById(R.id.btn_ok_pent);
        this.penPercentText = (TextView) this.findViewById(R.id.tv_pecent_transparent_pen);
        this.previewImage = (ImageView) this.findViewById(R.id.img_point_pent);
        penAlphaSeekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        penAlphaSeekBar.setMax(100);
        // Opacity starts at 100 percent, which addStroke turns into alpha 200.
        penAlphaSeekBar.setProgress(100);
        penPercentText.setText(String.valueOf(100));

        optionNames = getResources().getStringArray(R.array.list_colors_pen);
        penColors = new ArrayList<>();
        for (int i = 0; i < optionNames.length; i++) {
            penColors.add(i, new ColorItem(optionNames[i], false));
        }
        previewImage.setColorFilter(Color.parseColor(penColors.get(0).getColorCode()));
        // Columns are screen width divided by item size, in integer division: a 1080 px screen
        // with 120 px items gives 9 columns.
        int span = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        this.penRecycler = (RecyclerView) this.findViewById(R.id.list_color);
        this.penColorAdapter = new ColorAdapter(penColors, this, (position) -> {
            // Negative positions are ignored, so the stored colour stays as it was.
            if (position >= 0) {
                penColor = Color.parseColor(penColors.get(position).getColorCode());
                paint.setColor(penColor);
                previewImage.setColorFilter(penColor);
                stickerContainer.requestLayout();
            }
        });
        this.penColorAdapter.setOnCustomColorListener(() -> {
            showColorPicker();
        });
        LinearLayoutManager layoutManager = new GridLayoutManager(this, span);
        // The colour grid fills row by row.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.penRecycler.setLayoutManager(layoutManager);
        this.penRecycler.setAdapter(penColorAdapter);
        // This slider only updates the preview alpha and the percent label; stroke alpha is read
        // from it when the next stroke starts in addStroke or commitStroke.
        penAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getPreviewImage(CollageArtActivity.this).setAlpha(progress / 100f);
                getPercentText(CollageArtActivity.this).setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getPreviewImage(CollageArtActivity.this).setAlpha(seekBar.getProgress() / 100f);
                getPercentText(CollageArtActivity.this).setText(String.valueOf(seekBar.getProgress()));

            }
        });
    }
    // Wires the eraser panel's back button and its three mode rows. Each row marks exactly one of
    // the three mode buttons selected and, when an eraser is open, sets the EraserView mode: the
    // eraser row 2, the redraw row 3, the zoom row 4.
    public final void setupToolListeners() {

        this.backEraserButton.setOnClickListener(v -> {
            // Back goes through onBackPressed, which closes the eraser when its panel is showing.
            onBackPressed();
        });

        this.eraserLayout.setOnClickListener(v -> {
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            eraserCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            zoomCutButton.setSelected(false);
        });

        this.redrawLayout.setOnClickListener(v -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            eraserCutButton.setSelected(false);
            zoomCutButton.setSelected(false);
            redrawCutButton.setSelected(true);
        });

        this.zoomLayout.setOnClickListener((v) -> {
            eraserCutButton.setSelected(false);
            zoomCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });
    }

    // Size and hardness sliders for the sticker eraser. Changes apply only while an EraserView
    // exists; they update the count labels and the CircleSizePaint preview, and are saved to
    // preferences so the next openStickerEraser restores them.
    public final void setupEraserSeekBars() {
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserView(CollageArtActivity.this) != null) {
                    // Progress 0..100 maps onto 0 through the source width divided by 5; the
                    // selected sticker must still be set.
                    getEraserView(CollageArtActivity.this).setSizeEraser((int) mapProgress(progress, 0, getSelectedSticker(CollageArtActivity.this).sourceBitmap.getWidth() / 5));
                    getSizeCountText(CollageArtActivity.this).setText(progress + "");
                    getCircleSizePaint(CollageArtActivity.this).setSize(progress);
                    AppUtils.saveInt(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (getEraserView(CollageArtActivity.this) != null) {
                    // While the thumb is held, the circle preview shows the eraser's current size
                    // and hardness; it hides again on release.
                    getCircleSizePaint(CollageArtActivity.this).setShow(true);
                    getCircleSizePaint(CollageArtActivity.this).setHardness(getEraserView(CollageArtActivity.this).getHardness());
                    getCircleSizePaint(CollageArtActivity.this).setSize(getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getCircleSizePaint(CollageArtActivity.this).setShow(false);
            }

        });
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserView(CollageArtActivity.this) != null) {
                    getEraserView(CollageArtActivity.this).setHardnessEraser(progress);
                    getHardnessCountText(CollageArtActivity.this).setText(progress + "");
                    getCircleSizePaint(CollageArtActivity.this).setHardness(progress);
                    AppUtils.saveInt(CollageArtActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (getEraserView(CollageArtActivity.this) != null) {
                    getCircleSizePaint(CollageArtActivity.this).setShow(true);
                    getCircleSizePaint(CollageArtActivity.this).setHardness(getEraserView(CollageArtActivity.this).getHardness());
                    getCircleSizePaint(CollageArtActivity.this).setSize(getEraserView(CollageArtActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getCircleSizePaint(CollageArtActivity.this).setShow(false);
            }
        });
    }
    // Builds the background panel over the colour and pattern containers, with
    // BackgroundPickListener as its callback. The colour list's layout manager is set only when
    // colorRecycler is still unset.
    public void setupPatternPanel() {

        if (colorRecycler == null) {
            this.colorRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this.context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.colorRecycler.setLayoutManager(layoutManager);
        }
        patternContainer = (LinearLayout) this.findViewById(R.id.pattern_container);
        // highlightColor must already be read: onCreate sets it from resources before calling
        // this.
        this.patternPanel = new PatternPanel(this, new BackgroundPickListener(), patternContainer, colorContainer, colorRecycler,
                getResources().getColor(R.color.main_bottom_menu_background), highlightColor);
        this.patternPanel.load(this, getResources().getColor(R.color.main_bottom_menu_background), highlightColor);

    }
    // Redo: puts the next removed stroke back on the canvas.
    public final void redoStroke() {
        // Nothing to redo means nothing changes. Otherwise one redo step is used up even when no
        // stroke is left at shownStrokeCount to put back.
        if (redoStrokeCount > 0) {
            if (shownStrokeCount < 0) {
                shownStrokeCount = 0;
            }
            // strokeViews holds the strokes in order, and the first shownStrokeCount of them are
            // on the canvas, so this index is the next one to restore.
            if (shownStrokeCount < strokeViews.size()) {
                StrokeView decorateView = strokeViews.get(shownStrokeCount);
                // Re-attaching the same StrokeView brings back its buffer, so the stroke reappears
                // exactly as drawn.
                collageContainer.addView(decorateView);
                collageContainer.invalidate();
                shownStrokeCount++;
            }
            redoStrokeCount--;
        }
    }
    // Shows the locked or unlocked icon on the lock button; the fit button is hidden while the
    // grid is locked.
    public void updateLockButton() {
        if (gridLocked) {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }
    // Hides the multi-cell tools: layout, custom, swap, fit, center, delete and the lock button.
    // Used for a single photo at load and after deleting down to one cell.
    public final void hideCollageMenus() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        gridLockButton.setVisibility(View.GONE);
    }
    // Sets up the single-photo tools: blur, cascade and screen mode shown, corner and spacing
    // sliders and the swap and delete buttons hidden. Then applies the blurred background and
    // opens page 0 when dirty, otherwise page 3 unless busy.
    public final void showBlurMenus() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);
        if (!this.busy) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!this.busy) {
            int progress;
            if (!this.stickerActive) {
                progress = 45;
            } else {
                progress = 0;
            }
            // Without area weighting the zoom is 1 - progress/200, so 45 gives 0.775 and 0 gives
            // 1.0.
            CollageView.applyZoomMatrixOf(this.collageView, 0, this.collageView.animMatrix, progress, false);
            if (this.zoomSeekBar != null) {
                // Moving the slider also reaches SeekListener, which applies the same zoom for the
                // current page.
                this.zoomSeekBar.setProgress(progress);
            }
        }

        this.collageView.setBlurredBackground(this.blurRadius, false);
        if (this.dirty) {
            this.showPage(0);
        } else if (!this.busy) {
            this.showPage(3);
        }

        if (this.alphaFactor <= 0.0F) {
            this.alphaFactor = 1.0F;
        }

        // 9 divided by density: 3.0 on a density-3 screen, 9.0 at density 1.
        DecorateConfig.strokeScale = 9.0F / this.alphaFactor;
    }
    // Asks each StickerView in the container to refresh its mode; used after the eraser finishes.
    public final void refreshStickerModes() {
        int n = this.stickerContainer.getChildCount();

        for (int i = 0; i < n; i++) {
            View view = this.stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refreshMode();
            }
        }

    }

    // Opens a flower-wheel colour picker starting at white; OK applies the colour exactly as a tap
    // in the pen colour grid does, Cancel does nothing.
    public void showColorPicker() {
        ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(this);
        colorPickerDialogBuilder.setTitle("Choose color");
        colorPickerDialogBuilder.initialColor(Color.WHITE);
        colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        colorPickerDialogBuilder.density(12);
        // Live selection in the wheel changes nothing; the colour is taken only on OK.
        colorPickerDialogBuilder.setOnColorSelectedListener(selectedColor -> {
        });
        colorPickerDialogBuilder.setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
            penColor = selectedColor;
            paint.setColor(selectedColor);
            previewImage.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        colorPickerDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> {
        });
        colorPickerDialogBuilder.build().show();
    }
    // Undo: takes the last shown stroke off the canvas.
    public final void undoStroke() {
        // Clamped first so the index taken below stays inside strokeViews after the list
        // shrinks.
        if (shownStrokeCount > strokeViews.size()) {
            shownStrokeCount = strokeViews.size();
        }
        if (shownStrokeCount > 0) {
            --shownStrokeCount;
            // Detaching hides the stroke but keeps the view in strokeViews, so redoStroke can
            // attach the same view again.
            collageContainer.removeView(strokeViews.get(shownStrokeCount));
            collageContainer.invalidate();
            ++redoStrokeCount;
        }
    }
    /**
     * Linear map of a 0..100 progress onto minOut..maxOut. For example, progress 50 with 0..200
     * gives 100, and progress 0 always gives minOut. Progress outside 0..100 is not clamped.
     */
    public float mapProgress(int progress, float minOut, float maxOut) {
        return (maxOut - minOut) * progress / 100.0f + minOut;
    }
    // Number of photo ids in the extras; a missing list counts as 1. The bundle must be non-null,
    // and onCreate uses the result to choose the row of layout thumbnails.
    public int countPhotos(Bundle bundle) {
        long[] photoIds = bundle.getLongArray("photo_id_list");
        return photoIds == null ? 1 : photoIds.length;
    }
    // Page 10 is the closed state, which showPage maps to flipper child 9.
    public void openMenu(int page, int id) {
        // Page 10 clears the last clicked id to -1. Any other page records id.
        lastClickedId = page == 10 ? -1 : id;
        showPage(page);
    }
    // Shows the crop fragment for the given bitmap, reusing one already registered under the
    // 'crop_fragment' tag. The callback and bitmap are set in both branches, so a reused fragment
    // works on the new bitmap and reports here.
    public void showCropFragment(final Bitmap bitmap) {

        ((FrameLayout) this.findViewById(R.id.crop_fragment_container)).bringToFront();

        // Raised above the collage first so the crop screen is drawn on top.
        cropFragment = (CropFragment) this.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCallback(cropListener);
            cropFragment.setBitmap(bitmap);
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commit();
        } else {
            cropFragment.setCallback(cropListener);
            cropFragment.setBitmap(bitmap);
        }

    }

    // Moves each DecorateView that has a saved matrix to its base matrix followed by the given
    // one, so decorations follow the single cell's transform and the collage zoom. A null matrix,
    // as getCropMatrix returns with several cells, leaves every decoration as it is.
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int totalCount = stickerContainer.getChildCount();
            for (int i = 0; i < totalCount; i++) {
                if (stickerContainer.getChildAt(i) instanceof DecorateView) {
                    DecorateView textStickerView = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateItem stickerData = textStickerView.getData();
                    DecorateMatrix oldMatrix = stickerData.getSavedMatrix();
                    if (oldMatrix != null) {
                        textStickerView.setMatrix(oldMatrix);
                        DecorateMatrix newMatrix = new DecorateMatrix(stickerData.getBaseMatrix());
                        newMatrix.postConcat(matrix);
                        textStickerView.setMatrix(newMatrix);
                        textStickerView.postInvalidate();
                    }
                }
            }
        }
    }

    // A material picked in the sticker panel: asset and file stickers are decoded, wrapped in a
    // StickerView with the shared icons and listeners, added to the container and fitted; other
    // types are ignored. A failed decode shows a toast and adds nothing.
    @Override
    public void onItemClick(Material item, int position) {
        // The two icons are decoded once and reused for every sticker.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
        }
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
        }
        switch (item.getType()) {
            case Material.SOURCE_ASSET: {
                Bitmap bitmap = BitmapLoader.loadFromAsset(this, item.assetPath, -1);
                if (bitmap == null) {
                    Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                StickerView sticker = new StickerView(activity, bitmap, null, backgroundBitmap, overlayBitmap, item.assetPath, null);
                sticker.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickerContainer));
                sticker.setStickerViewEditModeListener(stickerEventListener);
                stickerContainer.addView(sticker);
                // Added before fitting, because applyStickerMatrix selects it among the
                // container's children.
                applyStickerMatrix(sticker);
                break;
            }

            case Material.SOURCE_FILE: {

                Bitmap bitmap = BitmapLoader.loadFromFile(item.filePath, -1);
                if (bitmap == null) {
                    Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                StickerView stickerView = new StickerView(activity, bitmap, null, backgroundBitmap, overlayBitmap, item.localPath, item.filePath);
                stickerView.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickerContainer));
                stickerView.setStickerViewEditModeListener(stickerEventListener);
                stickerContainer.addView(stickerView);
                applyStickerMatrix(stickerView);
                break;

            }
        }
    }


    public Button[] toolButtons;

    public LinearLayout stickerEditOption;
    public RelativeLayout stickerEraserLayout;
    public boolean collagePending = false;
    public ViewGroup rootLayout;
    // ====================================================

    @Override
    public void onMaterialSelected(Material material, int i) {

    }

    // Clears the selected state on every StickerView in the container, then sets it on the given
    // view, so at most one stays selected.
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (child != null && (child instanceof StickerView)) {
                    ((StickerView) child).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    // Leaves the eraser and returns to the sticker options row. With true (the done button) the
    // erased bitmap becomes the sticker's source; with false (back, other menu clicks) the erased
    // pixels are not copied. In both cases the eraser's alpha is carried back.
    public final void closeStickerEraser(boolean removeEditorUi) {
        // Does nothing when no eraser is open, which lets myClickHandler call it on every click.
        if (eraserView == null) {
            return;
        }
        if (removeEditorUi) {
            selectedSticker.setStickerSource(eraserView.getSourceBitmap());
            selectedSticker.updateTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.finishEditing();
        refreshStickerModes();
        // The alpha is read from eraserView here, so this must happen before the field is cleared
        // below.
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserContainer.removeView(eraserView);
        eraserView = null;
        stickerEraserLayout.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
    }

    // Fits the sticker bitmap to the screen, then shrinks it to 40% around the fitted centre, so a
    // new sticker appears centred at a fraction of the screen size; it is then made the selected
    // sticker.
    public final void applyStickerMatrix(StickerView stickerView) {
        Matrix fitMatrix = BitmapMatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Centre of the bitmap in its own pixels, mapped through the fit matrix so the shrink
        // keeps that screen point fixed.
        float[] mappedPoints = {stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        fitMatrix.mapPoints(mappedPoints);
        fitMatrix.postScale(0.4f, 0.4f, mappedPoints[0], mappedPoints[1]);

        stickerView.setMatrix(fitMatrix);
        selectSticker(stickerView);
    }

    /**
     * buttonIndex must be in 0..defaultCount-1. The fill below writes exactly 11 slots, so
     * defaultCount must stay 11.
     */
    public final void highlightRatioButton(int buttonIndex) {
        // top button
        if (ratioButtons == null) {
            ratioButtons = new Button[defaultCount];
            ratioButtons[0] = this.findViewById(R.id.button11);
            ratioButtons[1] = this.findViewById(R.id.button21);
            ratioButtons[2] = this.findViewById(R.id.button12);
            ratioButtons[3] = this.findViewById(R.id.button32);
            ratioButtons[4] = this.findViewById(R.id.button23);
            ratioButtons[5] = this.findViewById(R.id.button43);
            ratioButtons[6] = this.findViewById(R.id.button34);
            ratioButtons[7] = this.findViewById(R.id.button45);
            ratioButtons[8] = this.findViewById(R.id.button57);
            ratioButtons[9] = this.findViewById(R.id.button169);
            ratioButtons[10] = this.findViewById(R.id.button916);
        }

        // Every button goes back to the normal title colour, then only the chosen one turns red.
        for (int i = 0; i < defaultCount; i++) {
            ratioButtons[i].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        ratioButtons[buttonIndex].setTextColor(ContextCompat.getColor(this, R.color.red_main));
    }

    // Switches the bottom ViewFlipper to a tool page and marks its menu button. Pages 0 to 8 show
    // the child of the same index and page 10 shows child 9; other values only reset highlight and
    // sticker focus. Moving to a higher child plays the fade-in with slide-out pair, moving to a
    // lower one the slide-in with fade-out pair.
    public void showPage(int index) {
        if (viewFlipper == null) {
            return;
        }
        // Also detaches the pen touch listener; only page 8's own call to updateMenuSelection
        // attaches it again. Page 0 leaves button 0 highlighted, the other pages replace it with
        // their own.
        updateMenuSelection(0);

        int currentIndex = viewFlipper.getDisplayedChild();
        // This also runs when the flipper stays on the same child, so clearStickerFocus must
        // tolerate repeated calls.
        if (currentIndex != 1) {
            clearStickerFocus();
        }

        if (index == 0) {
            // Already on that child: returns early, with no animation.
            if (currentIndex == 0) {
                return;
            }
            viewFlipper.setInAnimation(this.slideInAnimation);
            viewFlipper.setOutAnimation(this.exitAnimation);
            viewFlipper.setDisplayedChild(0);

        } else
        if (index == 1) {
            updateMenuSelection(1);
            if (currentIndex == 1) {
                return;
            }
            if (currentIndex == 0) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(1);
        } else if (index == 2) {
            updateMenuSelection(2);
            if (currentIndex == 2) {
                return;
            }
            if (currentIndex == 0 || currentIndex == 1) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(2);
        } else if (index == 3) {
            updateMenuSelection(3);
            if (currentIndex == 3) {
                return;
            }
            if (currentIndex > 3) {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            } else {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            }
            viewFlipper.setDisplayedChild(3);
        } else if(index == 4){
            updateMenuSelection(4);
            if (currentIndex == 4) {
                return;
            }
            if (currentIndex < 4) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(4);
        } else if(index == 5){
            updateMenuSelection(5);
            if (currentIndex == 5) {
                return;
            }
            if (currentIndex < 5) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(5);
        } else if(index == 6){
            updateMenuSelection(6);
            if (currentIndex == 6) {
                return;
            }
            if (currentIndex < 6) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(6);
        } else if(index == 7){
            updateMenuSelection(7);
            if (currentIndex == 7) {
                return;
            }
            if (currentIndex < 7) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(7);
        }else if(index == 8){
            updateMenuSelection(8);
            if (currentIndex == 8) {
                return;
            }
            if (currentIndex < 8) {
                viewFlipper.setInAnimation(this.backwardInAnimation);
                viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                viewFlipper.setInAnimation(this.slideInAnimation);
                viewFlipper.setOutAnimation(this.exitAnimation);
            }
            viewFlipper.setDisplayedChild(8);
        }

        // Index 10 is the closed menu state, shown as child 9, with no button highlighted.
        if (index == 10) {
            updateMenuSelection(-1);
            if (currentIndex == 9) {
                return;
            }
            viewFlipper.setInAnimation(this.backwardInAnimation);
            viewFlipper.setOutAnimation(this.slideOutAnimation);
            viewFlipper.setDisplayedChild(9);
        }
    }

    // Tool button currently drawn in its selected state, or -1 when none.
    public int activeIndex = -1;

    // Draws the previously active tool button normal again, then draws button index in its
    // selected icon and red. Index 9 (text) is recorded as active without a highlight, and -1 only
    // clears. It also refreshes the lock icon and attaches or detaches the pen touch listener.
    public final void updateMenuSelection(int index) {
        if (toolButtons == null) {
            // Ten buttons in the same order as iconsNormal and iconsSelected.
            toolButtons = new Button[10];
            toolButtons[0] = this.findViewById(R.id.button_collage_layout);
            toolButtons[1] = this.findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = this.findViewById(R.id.button_collage_background);
            toolButtons[3] = this.findViewById(R.id.button_collage_custom);
            toolButtons[4] = this.findViewById(R.id.button_collage_ratio);
            toolButtons[5] = this.findViewById(R.id.button_collage_blur);
            toolButtons[6] = this.findViewById(R.id.button_collage_cascade);
            toolButtons[7] = this.findViewById(R.id.button_collage_border);
            toolButtons[8] = this.findViewById(R.id.button_mirror_pen);
            toolButtons[9] = this.findViewById(R.id.button_mirror_text);
        }

        if (activeIndex >= 0) {
            toolButtons[activeIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, iconsNormal[activeIndex]), null, null);
            toolButtons[activeIndex].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        if (index >= 0 && index != 9) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, iconsSelected[index]), null, null);
            toolButtons[index].setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        activeIndex = index;
        // The plain locked and unlocked icons are used here, while updateLockButton uses the _sel
        // variants.
        gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, gridLocked ? R.drawable.ic_locked : R.drawable.ic_unlock, 0, 0);

        View.OnTouchListener listener;
        // Only index 8 routes touches on collageContainer to drawTouchListener. Any other index
        // detaches it.
        if(index == 8){
            listener = drawTouchListener;
            collageContainer.setOnTouchListener(listener);
            Log.e("pentouch","pentouch");
        }else{
            listener = null;
            collageContainer.setOnTouchListener(listener);
            Log.e("pentouch","null");
        }
    }

    // Turns the limit code returned by a cell action into a centred short toast: 1 and 2 for the
    // zoom limits, 3 to 6 for the left, right, top and bottom move limits. Any other code,
    // including -1 for no selection, shows nothing.
    public void showZoomHint(int zoomAction) {
        String hint = null;
        if (zoomAction == 1) {
            hint = getString(R.string.collage_lib_maximum_zoom);
        } else if (zoomAction == 2) {
            hint = getString(R.string.collage_lib_minimum_zoom);
        } else if (zoomAction == 6) {
            hint = getString(R.string.collage_lib_max_bottom);
        } else if (zoomAction == 5) {
            hint = getString(R.string.collage_lib_max_top);
        } else if (zoomAction == 4) {
            hint = getString(R.string.collage_lib_max_right);
        } else if (zoomAction == 3) {
            hint = getString(R.string.collage_lib_max_left);
        }
        if (hint != null) {
            Toast toast = Toast.makeText(this.context, hint, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    public ModelManager modelManager;
    public float currentScale;
    public StickerFragment stickerFragment;
    public ViewGroup overlayGroup;
    public int baseHeight;
    public LinearLayout transparentLayout;
    public RelativeLayout motionBlurLayout;
    public View filterWarning;
    public LinearLayout blurLayout;
    public boolean isEditing = false;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    // Cleared together with filterWarning's visibility by its hide button and by back.
    public boolean filterWarningVisible = false;
    public int containerId = R.id.collage_text_view_fragment_container;

    // onClick target for the screen's buttons. A first if chain opens menu pages and runs
    // commands, and a second, separate chain handles cell actions. Every click first closes any
    // open sticker eraser without keeping its edits and deselects the current sticker, and every
    // click ends by clearing ThumbnailLoader and refreshing FileUtils.
    public void myClickHandler(View view) {
        closeStickerEraser(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        int id = view.getId();
        // Compared before any id, so a repeated click on a button that opened a page closes it
        // instead.
        if (lastClickedId == id) {
            openMenu(10, id);
        } else if (id == R.id.button_collage_layout) {
            openMenu(0, id);
        } else if (id == R.id.button_collage_ratio) {
            openMenu(4, id);
        } else if (id == R.id.button_collage_blur) {
            // Blur and cascade share setBlurredBackground with the same radius and differ only in the
            // flag. Only blur forces a redraw.
            collageView.setBlurredBackground(blurRadius, false);
            openMenu(5, id);
            collageView.scheduleRedraw();
        } else if (id == R.id.button_collage_cascade) {
            collageView.setBlurredBackground(blurRadius, true);
            openMenu(6, id);
        } else if (id == R.id.button_collage_background) {
            openMenu(2, id);
        } else if (id == R.id.button_collage_custom) {
            openMenu(3, id);
        } else if (id == R.id.button_collage_border) {
            openMenu(7, id);
        } else if (id == R.id.button_collage_context_swap) {
            // A swap needs exactly two cells on the current page. Any other count shows the
            // select-image warning, and back or the hide button clears it along with
            // swapPending.
            if (collageView.pages.get(collageView.currentPage).pieces.length == 2) {
                // swapCellsOf exchanges the two photos on every page and also hides the warning
                // and the cell menu.
                CollageView.swapCellsOf(collageView, 0, 1);
            } else {
                swapWarning.setVisibility(View.VISIBLE);
                swapPending = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            // Shown pressed until DeleteClickListener resets it after the deletion.
            deleteButton.setSelected(true);
            deleteCurrentImage();
        } else if (id == R.id.button_collage_context_crop) {
            CollageView collage = collageView;
            if (collage != null && collage.selectedCell >= 0) {
                // The crop starts from page 0's bitmap at the selected index; swapCells and
                // applyCrop update that bitmap on all pages together.
                showCropFragment(collage.pages.get(0).pieces[collageView.selectedCell].getBitmap());
            }
        } else if (id == R.id.button_save_collage_image) {
            // Marks the save as started so that back later closes without the discard prompt,
            // closes the menu page, and runs the save in mode 3.
            saveStarted = true;
            openMenu(10, id);
            new SaveImageTask().execute(3);
        } else if (id == R.id.button_cancel_collage_image) {
            showDiscardDialog();
        } else if (id == R.id.button11) {
            // Each ratio button stores width:height before relayoutOf runs. The
            // highlightRatioButton index follows the button order, from 0 for 1:1 to 10 for 9:16.
            aspectWidth = 1.0F;
            aspectHeight = 1.0F;
            // relayoutOf refits every page to the new ratio at collageSize, passing baseHeight as
            // the height.
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(0);
        } else if (id == R.id.button21) {
            aspectWidth = 2.0F;
            aspectHeight = 1.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(1);
        } else if (id == R.id.button12) {
            aspectWidth = 1.0F;
            aspectHeight = 2.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(2);
        } else if (id == R.id.button32) {
            aspectWidth = 3.0F;
            aspectHeight = 2.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(3);
        } else if (id == R.id.button23) {
            aspectWidth = 2.0F;
            aspectHeight = 3.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(4);
        } else if (id == R.id.button43) {
            aspectWidth = 4.0F;
            aspectHeight = 3.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(5);
        } else if (id == R.id.button34) {
            aspectWidth = 3.0F;
            aspectHeight = 4.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(6);
        } else if (id == R.id.button45) {
            aspectWidth = 4.0F;
            aspectHeight = 5.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(7);
        } else if (id == R.id.button57) {
            aspectWidth = 5.0F;
            aspectHeight = 7.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(8);
        } else if (id == R.id.button169) {
            aspectWidth = 16.0F;
            aspectHeight = 9.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(9);
        } else if (id == R.id.button916) {
            aspectWidth = 9.0F;
            aspectHeight = 16.0F;
            CollageView.relayoutOf(collageView, collageSize, baseHeight);
            highlightRatioButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            swapWarning.setVisibility(View.INVISIBLE);
            swapPending = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            filterWarning.setVisibility(View.INVISIBLE);
            filterWarningVisible = false;
        } else if (id == R.id.hide_color_container) {
            showPatternContainer();
        } else if (id == R.id.btn_sticker_shop) {
            // The shop needs a connection and a signed-in user from AppContext; either one missing
            // shows the same connection error.
            if (!FileUtils.hasConnection(CollageArtActivity.this)) {
                Toast.makeText(CollageArtActivity.this, CollageArtActivity.this.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            } else if (AppContext.current == null || AppContext.current.getUser() == null) {
                Toast.makeText(CollageArtActivity.this, CollageArtActivity.this.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(CollageArtActivity.this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                // 2311 is both the 'request' extra and the request code; onActivityResult handles
                // the returned sticker under it.
                intent.putExtra("request", 2311);
                startActivityForResult(intent, 2311);
            }
        } else if (id == R.id.button_mirror_text) {
            // The text tool is created on first use and reused on later clicks.
            if (textTool == null) {
                textTool = new TextTool();
            }
            textTool.show(contextRef, stickerContainer, containerId);
            // resetCollage closes any tool page, then button 9 is recorded as active without a
            // highlight.
            resetCollage();
            updateMenuSelection(9);
        } else if (id == R.id.button_mirror_pen) {
            openMenu(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            // The sticker fragment is created on the first sticker click and reused afterwards.
            ensureShopFragment();
            openMenu(1, id);
        }
        // Cell actions: applyCellActionOf returns -1 when no cell is selected, otherwise the
        // piece's result, which showZoomHint turns into a toast for the zoom and move buttons.
        if (id == R.id.button_collage_context_fit) {
            CollageView.applyCellActionOf(collageView, 0);
        } else if (id == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.applyCellActionOf(collageView, 1);
        } else if (id == R.id.button_collage_context_rotate_left) {
            CollageView.applyCellActionOf(collageView, 3);
        } else if (id == R.id.button_collage_context_rotate_right) {
            CollageView.applyCellActionOf(collageView, 2);
        } else if (id == R.id.button_collage_context_flip_horizontal) {
            CollageView.applyCellActionOf(collageView, 4);
        } else if (id == R.id.button_collage_context_flip_vertical) {
            CollageView.applyCellActionOf(collageView, 5);
        } else if (id == R.id.button_collage_context_rotate_negative) {
            CollageView.applyCellActionOf(collageView, 6);
        } else if (id == R.id.button_collage_context_rotate_positive) {
            CollageView.applyCellActionOf(collageView, 7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 8));
        } else if (id == R.id.button_collage_context_zoom_out) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 9));
        } else if (id == R.id.button_collage_move) {
            // The move pad toggles, and the move button's icon follows its new visibility.
            boolean moveShown = findViewById(R.id.layout_move).getVisibility() == View.VISIBLE;
            View moveLayout = findViewById(R.id.layout_move);
            if (moveShown) {
                moveLayout.setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);
            } else {
                moveLayout.setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (id == R.id.button_collage_context_move_left) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 10));
        } else if (id == R.id.button_collage_context_move_right) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 11));
        } else if (id == R.id.button_collage_context_move_up) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 12));
        } else if (id == R.id.button_collage_context_move_down) {
            showZoomHint(CollageView.applyCellActionOf(collageView, 13));
        } else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks for confirmation first; locking happens straight away.
            if (gridLocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.collage_lib_unlock_message);
                builder.setPositiveButton("Ok", confirmListener);
                builder.setNegativeButton("cancel", confirmListener);
                builder.show();
            } else {
                toggleGridLock();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The panel is prepared before the picker opens. Its result is handled in
            // onActivityResult under request 244.
            patternPanel.prepare();
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 244);
        } else if (id == R.id.button_collage_screen_mode) {
            // cycleLayoutState advances screenMode and applies it; the button then shows the mode
            // now in effect, and mode 1 also resets the ratio highlight to the 1:1 button.
            collageView.cycleLayoutState();
            if (screenModeButton == null) {
                screenModeButton = (Button) findViewById(R.id.button_collage_screen_mode);
            }
            if (collageView.screenMode == 0) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                screenModeButton.setText(R.string.instagram);
            } else if (collageView.screenMode == 1) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                screenModeButton.setText(R.string.hdr_fx_original);
                highlightRatioButton(0);
            } else {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                screenModeButton.setText(R.string.square);
            }
            screenModeButton.setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        ThumbnailLoader.clear();
        FileUtils.refresh(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 244 is the request code used when the pattern image picker is launched. A cancelled
        // pick changes nothing.
        if (requestCode == 244 && resultCode == Activity.RESULT_OK) {
            if (patternPanel == null) {
                // The panel is normally built in onCreate; it is built here when it is still null.
                setupPatternPanel();
            }
            if (patternPanel != null) {
                patternPanel.onResult(resultCode, data);
                View blurButton = findViewById(R.id.button_collage_blur);
                // A hidden blur button is shown, and the blur slider is set to four times
                // blurRadius to match the slider's progress/4 radius: 14 gives progress 56.
                if (!(blurButton == null || blurButton.getVisibility() == View.VISIBLE)) {
                    blurSeekBar.setProgress(blurRadius * 4);
                    blurButton.setVisibility(View.VISIBLE);
                }
                // Opens the blur page with the picked image as the blurred background.
                showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == Activity.RESULT_OK && data != null) {
            // 'is_use_sticker' carries a sticker path. After a download the list is reloaded and
            // scrolled to that sticker; otherwise a non-empty path is selected directly in the
            // fragment.
            String selectedStickerPath = data.getStringExtra("is_use_sticker");
            if (data.getBooleanExtra("is_download_completed", false)) {
                if (stickerFragment != null) {
                    int stickerIndex = stickerFragment.loadStickerList(selectedStickerPath);
                    stickerFragment.refreshAdapters();
                    stickerFragment.scrollTo(stickerIndex);
                }
            } else if (selectedStickerPath != null && !selectedStickerPath.equals("")) {
                if (stickerFragment != null) {
                    stickerFragment.selectSticker(selectedStickerPath);
                }
            }
        }
    }

    // Closes the innermost open thing and returns; only when nothing else is open does back reach
    // the discard prompt or finish. The order is: sticker sub-panels, text tool grids or the
    // adjust overlay, the crop fragment, the text edit panel, the model back stack, text
    // selection, the colour list, the swap warning, then cell selection, the filter warning, the
    // overlay group and the tool page.
    @Override
    public void onBackPressed() {
        // While eraserContainer is on screen, back only steps out of sticker sub-panels and never
        // leaves the screen.
        if (eraserContainer.isShown()) {
            // With the opacity panel open, back returns to the options row; otherwise the other
            // sub-panels are checked in turn.
            if (!transparentLayout.isShown()) {
                if (stickerEraserLayout.isShown()) {
                    closeStickerEraser(false);
                } else if (stickerEditOption.isShown()) {
                    if (selectedSticker != null) {
                        selectedSticker.setViewSelected(false);
                    }
                } else if (motionBlurLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    motionBlurLayout.setVisibility(View.GONE);
                } else if (focalZoomLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    focalZoomLayout.setVisibility(View.GONE);
                } else if (blurLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    blurLayout.setVisibility(View.GONE);
                } else {
                    return;
                }
                return;
            }
            stickerEditOption.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.GONE);
            return;
        }
        // Both helpers are created on demand so the checks below can call them.
        if (modelManager == null) {
            modelManager = new ModelManager();
        }
        if (textTool == null) {
            textTool = new TextTool();
        }
        // Back is consumed when the text tool closes one of its grids, or while the adjust overlay is
        // showing, and nothing else is closed.
        if (textTool.handleBackPressed(contextRef) || PatternPanel.isAdjustShowing(this)) {
            return;
        }
        if (cropFragment != null && cropFragment.isVisible()) {
            cropFragment.cancelImmediately();
        } else if (textTool != null && textTool.closeEditPanel(contextRef)) {
            Log.e("onBackPressed", "onBackPressed");
        } else if (modelManager == null || !modelManager.handleBack()) {
            if (stickerContainer == null || !TextTool.deselectAll(stickerContainer)) {
                if (colorContainer.getVisibility() == View.VISIBLE) {
                    showPatternContainer();
                } else if (swapPending) {
                    swapWarning.setVisibility(View.INVISIBLE);
                    swapPending = false;
                } else if (collageView == null || collageView.selectedCell < 0) {
                    if (filterWarningVisible) {
                        filterWarning.setVisibility(View.INVISIBLE);
                        filterWarningVisible = false;
                    } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                        if (overlayGroup == null || overlayGroup.getVisibility() != View.VISIBLE) {
                            // saveStarted is set when a save starts, so after a save back closes the
                            // screen without the discard prompt.
                            if (saveStarted) {
                                activity.finish();
                                return;
                            }
                            showDiscardDialog();
                            return;
                        }
                        overlayGroup.setVisibility(View.INVISIBLE);
                    } else {
                        // A tool page is open: back closes it to the main menu state.
                        openMenu(10, -1);
                    }
                } else {
                    collageView.hideOverlay();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
    }
    // 140 dp in pixels; computeOffsets keeps this much free at the bottom when centring the
    // collage vertically.
    public float bottomInset;
    public LayoutAdapter adapter;
    // Display size read in onCreate; baseWidth also becomes collageSize and the CollageView width.
    public int baseWidth;
    public int normalColor;
    public ViewGroup rootView;
    public SeekBar opacitySeek;


    // Pen page buttons: transparency toggles the opacity overlay and hides the colour list when
    // showing it, the colour button toggles the colour list and hides the overlay when showing it,
    // left and right undo and redo, and OK closes the pen page. Other ids do nothing.
    public void onClickPent(View v) {
        int id = v.getId();
        if (id == R.id.btn_transparent_pen) {
            // Showing the overlay hides the pen list, and a second tap
            // hides the overlay again.
            if (this.overlayView.getVisibility() != View.VISIBLE) {
                this.overlayView.setVisibility(View.VISIBLE);
                this.penRecycler.setVisibility(View.GONE);
                return;
            } else {
                this.overlayView.setVisibility(View.GONE);
                return;
            }
        } else if (id != R.id.btn_pen_color) {
            if (id == R.id.btn_pen_left) {
                undoStroke();
                return;
            } else if (id == R.id.btn_pen_right) {
                redoStroke();
                return;
            } else if (id == R.id.btn_ok_pent) {
                Log.e("pentouch", "dv btn_ok_pent");
                // Leaving page 8 through openMenu(10, ...) detaches drawTouchListener, so the
                // collage takes touches again.
                openMenu(10, R.id.button_mirror_pen);
                return;
            } else {
                return;
            }
        } else if (findViewById(R.id.list_color).getVisibility() == View.VISIBLE) {
            findViewById(R.id.list_color).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list_color).setVisibility(View.VISIBLE);
            this.overlayView.setVisibility(View.GONE);
        }
    }


    // Reads the display size, inflates the layout, wires the sliders and lists, and starts
    // LoadCollageTask. Anything that uses collageView only works once that task's onPostExecute
    // has run; the layout thumbnails come from CollageLayouts.grids for the photo count, and
    // tapping one switches the collage page.
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The collage is built square at baseWidth; the height only positions it vertically.
        baseWidth = defaultDisplay.getWidth();
        baseHeight = defaultDisplay.getHeight();
        FileUtils.ensureDir(this.context);
        float density = getResources().getDisplayMetrics().density;
        // Density-scaled values: 92 dp, a 140 dp bottom inset, and the density itself as
        // alphaFactor. At density 3 the bottom inset is 420 px.
        lastScaleX = 92.0f * density;
        bottomInset = 140.0f * density;
        alphaFactor = density;
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_collage_art);
        initViews();
        FrameLayout sponsorView = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        SponsorLoader.load(this, sponsorView, 1, SponsorConfig.getInstance().getConfig(this));
        sponsorView.bringToFront();
        this.loadingDialog = new LoadingDialog(this);
        // Counted from the extras, which must be non-null here.
        int photoCount = countPhotos(extras);
        TextView headerCaption = (TextView) findViewById(R.id.textView_header);
        this.roundSeekBar = (SeekBar) findViewById(R.id.seekbar_round);
        this.roundSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.roundSeekBar);
        this.paddingSeekBar = (SeekBar) findViewById(R.id.seekbar_padding);
        this.paddingSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.paddingSeekBar);
        this.zoomSeekBar = (SeekBar) findViewById(R.id.seekbar_size);
        this.zoomSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.zoomSeekBar);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        this.blurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.blurSeekBar);
        this.borderSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
        this.borderSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.borderSeekBar);
        this.cascadeBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        this.cascadeBlurSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.cascadeBlurSeekBar);
        this.cascadeNumberSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        this.cascadeNumberSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        FileUtils.styleSeekBar(this, this.cascadeNumberSeekBar);
        this.gridRecycler = (RecyclerView) findViewById(R.id.recyclerView_grid);
        this.normalColor = getResources().getColor(R.color.main_bottom_menu_background);
        this.highlightColor = getResources().getColor(R.color.red_main);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this.context);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.gridRecycler.setLayoutManager(gridLayoutManager);
        // Row photoCount - 1 of grids holds the thumbnails for that many photos.
        int[] layouts = CollageLayouts.grids[photoCount - 1];
        this.adapter = new LayoutAdapter(layouts, new LayoutAdapter.OnSelectListener() {
            public void onSelect(int index) {
                // setPage wraps an index past the last page back to 0.
                CollageArtActivity.this.collageView.setPage(index);
            }
        }, this.normalColor, this.highlightColor, false, true);
        this.gridRecycler.setAdapter(this.adapter);
        this.gridRecycler.setItemAnimator(new DefaultItemAnimator());
        this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        // Child 9 is the closed-menu state, the same one showPage(10) shows.
        this.viewFlipper.setDisplayedChild(9);
        RecyclerView patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(this.context);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorContainer = (LinearLayout) findViewById(R.id.color_container);
        patternRecycler.setLayoutManager(patternLayoutManager);
        // patternPanel is dereferenced on the next line, so it must be non-null once setupPatternPanel
        // returns.
        setupPatternPanel();
        patternRecycler.setAdapter(this.patternPanel.patternAdapter);
        patternRecycler.setItemAnimator(new DefaultItemAnimator());
        this.colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(this.context);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.colorRecycler.setLayoutManager(colorLayoutManager);
        // When InterstitialHelper asks for a hint, the footer scrolls to its far end after 350 ms
        // and back to the start at 1500 ms, showing that it scrolls.
        if (InterstitialHelper.shouldShowHint(this)) {
            final HorizontalScrollView footerScroller = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            footerScroller.bringToFront();
            footerScroller.postDelayed(new Runnable() {
                public void run() {
                    footerScroller.scrollTo(footerScroller.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            footerScroller.postDelayed(new Runnable() {
                public void run() {
                    // Returns the footer to its start.
                    footerScroller.fullScroll(View.FOCUS_LEFT);
                }
            }, 1500);
        }
        LoadCollageTask task = new LoadCollageTask();
        // The activity's onClick has an empty body, so nothing runs after the load beyond
        // onPostExecute itself.
        task.setClickListener(this);
        // The saved-state bundle is passed second; doInBackground reads only the first.
        task.startTask(new Bundle[]{extras, bundle});
        this.deleteButton = (Button) findViewById(R.id.button_collage_context_delete);
        Button swapButton = (Button) findViewById(R.id.button_collage_context_swap);
        Button swapLeftRightButton = (Button) findViewById(R.id.button_collage_cascade);
        Button swapUpDownButton = (Button) findViewById(R.id.button_collage_screen_mode);
        this.centerButton = (Button) findViewById(R.id.button_collage_context_center);
        Button fitButton = (Button) findViewById(R.id.button_collage_context_fit);
        Button cropButton = (Button) findViewById(R.id.button_collage_context_crop);
        Button rotateLeftButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        Button rotateRightButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        Button flipLeftRightButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        Button flipUpDownButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        Button zoomInButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        Button zoomOutButton = (Button) findViewById(R.id.button_collage_context_zoom_out);
        this.moveButton = (Button) findViewById(R.id.button_collage_move);
        this.gridLockButton = (Button) findViewById(R.id.button_collage_grid_lock);
        // Draws the icon for the static gridLocked state, which can carry over from an earlier
        // instance.
        updateLockButton();
        stickerEditFrame = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserContainer = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        stickerEditOption = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        stickerEraserLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        transparentLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        sizeCountText = (TextView) findViewById(R.id.tvSizeCount);
        hardnessCountText = (TextView) findViewById(R.id.tvHardnessCount);
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // Starting values before any saved ones; openStickerEraser later restores the saved
        // values.
        eraserSizeSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        stickerBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backEraserButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomCutButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserCutButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // Erase is the preselected eraser mode, matching openStickerEraser's own selection.
        eraserCutButton.setSelected(true);
        redrawCutButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        setupToolListeners();
        setupEraserSeekBars();
        opacitySeek = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        FileUtils.styleSeekBar(this, opacitySeek);
        opacitySeek.setOnSeekBarChangeListener(seekBarListener);
        motionBlurLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        focalZoomLayout = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceSeek = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceSeek.setOnSeekBarChangeListener(seekBarListener);
        motionBlurAngleSeek = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeek.setOnSeekBarChangeListener(seekBarListener);
        focalHorizontalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalHorizontalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        focalVerticalSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalVerticalSeekBar.setOnSeekBarChangeListener(seekBarListener);
        stickerBlurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        stickerBlurSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    // Releases the screen's bitmaps: the photos, each piece on each page, the tile bitmaps, the
    // background panel's image and the blur cache.
    public void onDestroy() {
        super.onDestroy();
        int index;
        if (this.bitmaps != null) {
            for (int i = 0; i < this.bitmaps.length; i++) {
                if (this.bitmaps[i] != null) {
                    this.bitmaps[i].recycle();
                }
            }
        }
        int position = 0;
        if (this.collageView != null) {
            if (this.collageView.pages != null) {
                for (int page = 0; page < this.collageView.pages.size(); page++) {
                    for (int cell = 0; cell < collageView.pages.get(page).pieces.length; cell++) {
                        if (collageView.pages.get(page).pieces[cell] != null) {
                            collageView.pages.get(page).pieces[cell].recycle();
                        }
                    }
                }
            }
            if (collageView.tileBitmaps != null) {
                // Walks tileBitmaps by index, recycling each live entry and clearing every
                // non-null slot.
                while (true) {
                    index = position;
                    if (index >= collageView.tileBitmaps.length) {
                        break;
                    }
                    if (collageView.tileBitmaps[index] != null) {
                        if (!(collageView.tileBitmaps[index] == null || collageView.tileBitmaps[index].isRecycled())) {
                            collageView.tileBitmaps[index].recycle();
                        }
                        collageView.tileBitmaps[index] = null;
                    }
                    position = index + 1;
                }
            }
        }
        if (this.patternPanel != null) {
            Bitmap bitmap = patternPanel.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        if (this.collageView != null) {
            BitmapCache cache = collageView.bitmapCache;
            if (cache != null) {
                cache.clear();
            }
        }
    }

    // Save modes: 0 saves, 4 saves and closes, 1 shares, 3 opens the save and share screen.
    public class SaveImageTask extends BaseTask<Object, Object, Object> {
        /**
         * Taken from the first execute argument; stays 0 (plain save) when the task gets a null
         * argument array.
         */
        public int saveMode = 0;
        /**
         * Path of the written JPEG, or null when the write failed.
         */
        public String savedPath = null;

        /**
         * Opens SaveAndShareActivity with the saved path under KEY_CHOOSE, using request code
         * 1543; nothing opens when saving failed.
         */
        class OpenShareCallback implements ActionCallback {
            OpenShareCallback() {
            }

            @Override
            public void onAction() {
                Intent intent = new Intent(CollageArtActivity.this.context, SaveAndShareActivity.class);
                if (SaveImageTask.this.savedPath != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CHOOSE", SaveImageTask.this.savedPath);
                    intent.putExtras(bundle);
                    CollageArtActivity.this.startActivityForResult(intent, 1543);
                }
            }
        }

        public SaveImageTask() {
        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                this.saveMode = (Integer) params[0];
            }
            // This runs off the UI thread and reads collageView, collageSize and baseHeight as
            // they are at that moment.
            this.savedPath = CollageView.saveCollageImageOf(collageView, collageSize, baseHeight);
            return null;
        }

        /**
         * Runs on the UI thread before the save: clearing sticker and text selection keeps their
         * selection frames out of the rendered image.
         */
        @Override
        public void onPreExecute() {
            clearStickerFocus();
            TextTool.deselectAll(stickerContainer);
            CollageArtActivity.getLoadingDialog(CollageArtActivity.this).show();
        }

        @Override
        public void onPostExecute(Object result) {
            CollageArtActivity.getLoadingDialog(CollageArtActivity.this).dismiss();
            // Modes 0 and 4 toast the save folder and ask the media scanner to index the file;
            // mode 4 then closes the screen.
            if (this.saveMode == 0 || this.saveMode == 4) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(CollageArtActivity.this.context, String.format(CollageArtActivity.this.getString(R.string.save_image_message), CollageArtActivity.this.getString(R.string.directory)), Toast.LENGTH_LONG);
                // Centred, and the default offsets are halved.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanClient(CollageArtActivity.this.getApplicationContext(), new File(this.savedPath), null);
                if (this.saveMode == 4) {
                    CollageArtActivity.this.finish();
                }
            } else if (this.saveMode == 1) {
                super.onPostExecute(result);
                try {
                    // Shares the JPEG through ACTION_SEND with a file Uri; when no app can take
                    // it, the thrown exception is turned into a toast.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("image/jpeg");
                    if (this.savedPath != null) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.savedPath)));
                        CollageArtActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast toast = Toast.makeText(CollageArtActivity.this.context, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            } else if (this.saveMode == 3) {
                // ActivityHelper.runAction runs the callback that opens the share screen with the
                // saved path.
                ActivityHelper.runAction(CollageArtActivity.this, new OpenShareCallback());
            }
            new MediaScanClient(CollageArtActivity.this.getApplicationContext(), new File(this.savedPath), null);
        }
    }

    public ViewGroup contextMenu;
    // Stroke currently fed by drawTouchListener; replaced with a new view on every touch down.
    public StrokeView strokeView;

    // One pen stroke. An offscreen bitmap the size of the view holds committed paths, path holds
    // the stroke being drawn, and circlePath a ring at the finger. Touch down starts a path, moves
    // extend it with quadratic curves, and up draws the path into the bitmap with the activity's
    // shared pen paint.
    public class StrokeView extends View {
        public Bitmap buffer;
        public Canvas canvas;
        public Path circlePath;
        public float lastX;
        public float lastY;
        public Path path;
        public Paint paint;
        public Paint bitmapPaint;
        public int xLeft;

        public StrokeView(Context c) {
            super(c);
            // Dithering applies when the buffer bitmap is blitted.
            this.bitmapPaint = new Paint(Paint.DITHER_FLAG);
            this.paint = new Paint();
            this.circlePath = new Path();
            this.path = new Path();
            this.paint.setAntiAlias(true);
            // Opaque blue, used only for the cursor ring.
            this.paint.setColor(Color.BLUE);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeJoin(Paint.Join.MITER);
            this.paint.setStrokeWidth(4.0f);
        }

        /**
         * Ends the stroke at the last point, bakes it into the buffer with the current pen paint
         * and clears both live paths; without a buffer canvas yet the path is simply cleared.
         */
        public final void commitPath() {
            this.path.lineTo(this.lastX, this.lastY);
            this.circlePath.reset();
            if (this.canvas != null) {
                this.canvas.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            }
            this.path.reset();
        }

        public void touchDown(float x, float y) {
            moveStart(x, y);
            invalidate();
        }

        public void touchMove(float x, float y) {
            addQuadSegment(x, y);
            invalidate();
        }

        public void touchUp(float x, float y) {
            commitPath();
            invalidate();
        }

        /**
         * Adds a segment only when the finger moved 4 px or more on either axis, so jitter adds
         * nothing.
         */
        public final void addQuadSegment(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                // The previous point is the control point and the midpoint the end: from (0,0) to
                // (10,4) the curve ends at (5,2), and the ring then moves to (10,4) with radius
                // 30.
                this.path.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        /**
         * Starts a fresh path at the touch point, dropping any live path.
         */
        public final void moveStart(float x, float y) {
            this.path.reset();
            this.path.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        /**
         * Draws the baked buffer, then the live path with the pen paint, then the blue ring at the
         * finger.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(this.buffer, 0.0f, 0.0f, this.bitmapPaint);
            canvas.drawPath(this.path, CollageArtActivity.getPaint(CollageArtActivity.this));
            canvas.drawPath(this.circlePath, this.paint);
        }

        /**
         * A new buffer and canvas are made on every size change; earlier baked content is not
         * carried over.
         */
        @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.buffer);
        }

        public int getxLeft() {
            return this.xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }
    }


    // Sticker editing buttons. Each tool button hides the options row and opens its panel
    // preloaded from the selected sticker, and each done button reverses that; the eraser buttons
    // open the eraser, step its history, or close it keeping the edits. selectedSticker must be
    // set for the panel openers.
    public void onEditStickerBtnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_focal_zoom_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.focalZoomLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_motion_blur:
                this.stickerEditOption.setVisibility(View.GONE);
                this.motionBlurLayout.setVisibility(View.VISIBLE);
                // The slider keeps the distance times 10, matching the /10 in SeekListener: a
                // distance of 2.5 shows as 25 out of 50.
                this.motionBlurDistanceSeek.setProgress((int) (10.0f * this.selectedSticker.getMotionBlurDistance()));
                this.motionBlurDistanceSeek.setMax(50);
                // The slider holds the angle over 0.45, as the seek listener reads it back.
                this.motionBlurAngleSeek.setProgress(Math.round(this.selectedSticker.getMotionBlurAngle() / 0.45f));
                return;
            case R.id.btn_motion_blur_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.motionBlurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_blur:
                this.stickerEditOption.setVisibility(View.GONE);
                this.blurLayout.setVisibility(View.VISIBLE);
                this.stickerBlurSeekBar.setProgress(FileUtils.blurToProgress(this.selectedSticker.getBlurSticker()));
                return;
            case R.id.btn_blur_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.blurLayout.setVisibility(View.GONE);
                return;
            case R.id.btn_sticker_focal_zoom:
                this.stickerEditOption.setVisibility(View.GONE);
                this.focalZoomLayout.setVisibility(View.VISIBLE);
                this.focalHorizontalSeekBar.setProgress(this.selectedSticker.getFocalZoomHorizontal());
                this.focalVerticalSeekBar.setProgress(this.selectedSticker.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_eraser:
                openStickerEraser();
                return;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                return;
            case R.id.btn_eraser_redo:
                this.eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                closeStickerEraser(true);
                return;
            case R.id.btn_sticker_transparent:
                this.stickerEditOption.setVisibility(View.GONE);
                this.transparentLayout.setVisibility(View.VISIBLE);
                // The opacity slider starts at the sticker's current alpha.
                this.opacitySeek.setProgress(this.selectedSticker.getBitmapAlpha());
                return;
            case R.id.btn_transparent_sticker_done:
                this.stickerEditOption.setVisibility(View.VISIBLE);
                this.transparentLayout.setVisibility(View.GONE);
                return;
            default:
                break;
        }
    }

    // Saves the lock state under 'is_grid_locked2'; commit() writes it synchronously.
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPrefsEditor.putBoolean("is_grid_locked2", gridLocked);
        sharedPrefsEditor.commit();
    }

    // After recreation, ensures the text tool and model manager exist. If stickerContainer is
    // still unset it is found and the footer, flipper, header, decoration layer, cell menu and
    // both warnings are raised above it, with the warnings hidden. The text tool then restores its
    // state into the sticker container.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.textTool == null) {
            this.textTool = new TextTool();
        }
        if (this.modelManager == null) {
            this.modelManager = new ModelManager();
        }
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new DecorateViewHierarchyListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            if (this.viewFlipper != null) {
                this.viewFlipper.bringToFront();
            }
            View view = findViewById(R.id.collage_header);
            if (view != null) {
                view.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            if (this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }
            this.swapWarning = findViewById(R.id.select_image_swap);
            if (this.swapWarning != null) {
                this.swapWarning.bringToFront();
                this.swapWarning.setVisibility(View.INVISIBLE);
            }
            this.filterWarning = findViewById(R.id.select_image_filter);
            if (this.filterWarning != null) {
                this.filterWarning.bringToFront();
                this.filterWarning.setVisibility(View.INVISIBLE);
            }
        }
        if (this.textTool != null) {
            this.textTool.restoreState(this.contextRef, savedInstanceState, this.stickerContainer, this.containerId, null);
        }
    }

    // The text tool writes its state before the superclass saves, so that state is in the bundle
    // onRestoreInstanceState receives.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.textTool != null) {
            this.textTool.saveState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    // Reuses a fragment already registered under 'ShopFragmentTab' before creating one, so
    // repeated sticker clicks add it at most once.
    public void ensureShopFragment() {
        if (this.stickerFragment == null) {
            this.stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (this.stickerFragment == null) {
                this.stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
                getSupportFragmentManager().beginTransaction().add(R.id.fml_collage_sticker_shop_container, this.stickerFragment, "ShopFragmentTab").commit();
            }
        }
    }

    // Asks to discard unsaved changes; confirming finishes the screen through
    // ActivityHelper.runAction.
    public final void showDiscardDialog() {
        DialogHelper.showConfirmDialog(this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.runAction(CollageArtActivity.this, new ActionCallback() {
                    @Override
                    public void onAction() {
                        finish();
                    }
                });
            }
        });
    }

    // Closes any tool page to the main menu state (child 9) with no tool button highlighted.
    public void resetCollage() {
        openMenu(10, -1);
        viewFlipper.setDisplayedChild(9);
        updateMenuSelection(-1);
    }

    // Keeps the first shownStrokeCount strokes and appends the current one.
    public final ArrayList<StrokeView> snapshotStrokes() {
        // Clamping keeps the copy loop inside the list. For example, with 5 strokes and
        // shownStrokeCount 3, the result is strokes 0 to 2 plus the current one, and the counter
        // becomes 4.
        if (shownStrokeCount > strokeViews.size()) {
            shownStrokeCount = strokeViews.size();
        }
        ArrayList<StrokeView> result = new ArrayList<>();
        for (int j = 0; j < shownStrokeCount; j++) {
            result.add(strokeViews.get(j));
        }
        // strokeView here is the view commitStroke has just created and attached.
        result.add(result.size(), strokeView);
        shownStrokeCount++;
        return result;
    }

    // Refuses to delete the last cell of page 0 with a toast; otherwise asks for confirmation, and
    // DeleteClickListener performs the deletion.
    public void deleteCurrentImage() {
        if (collageView.pages.get(0).pieces.length == 1) {
            Toast toast = Toast.makeText(this.context, R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        dialog.setMessage(R.string.delete_image_message);

        dialog.setCancelable(true);
        dialog.setPositiveButton(getString(R.string.positive_dialog_button), new DeleteClickListener());
        dialog.setNegativeButton(getString(R.string.negative_dialog_button), new CancelClickListener());
        this.alertDialog = dialog.create();
        this.alertDialog.show();
    }

    // Starts a stroke when touchCount is 0: a new StrokeView on top of collageContainer, appended
    // to strokeViews, with every listed stroke counted as shown.
    public final void addStroke() {
        strokeView = new StrokeView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The pen colour is taken from penColor.
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 12 px strokes with round joins and caps.
        paint.setStrokeWidth(12.0f);
        // Alpha is the opacity progress times getStrokeScale(): 100 gives 200 and 50 gives 100. It
        // is set after the colour, so it replaces the picked colour's own alpha.
        paint.setAlpha((int) (((float) penAlphaSeekBar.getProgress()) * getStrokeScale()));
        int alpha = (int) (((float) penAlphaSeekBar.getProgress()) * getStrokeScale());
        Log.e("pentouch", " int " + alpha);
        collageContainer.addView(strokeView);
        strokeViews.add(strokeView);
        shownStrokeCount = strokeViews.size();
    }

    // Starts a stroke when touchCount is above 0, with the same paint setup as addStroke.
    // snapshotStrokes then keeps only the strokes still shown and appends the new one, so undone
    // strokes after them can no longer be redone.
    public final void commitStroke() {
        strokeView = new StrokeView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12.0f);
        paint.setAlpha((int) (((float) penAlphaSeekBar.getProgress()) * getStrokeScale()));
        int alpha = (int) (((float) penAlphaSeekBar.getProgress()) * getStrokeScale());
        Log.e("pentouch", " int " + alpha);
        collageContainer.addView(strokeView);
        ArrayList<StrokeView> items = snapshotStrokes();
        // Refilled in place, since undoStroke and redoStroke index into this same list.
        strokeViews.clear();
        strokeViews.addAll(items);
    }

    // Constant factor applied to the opacity progress to get the stroke alpha.
    public final float getStrokeScale() {
        return 2.0f;
    }
    public float topInset;
    public ViewGroup parentLayout;
    public EffectItem[] effectItems;
    public SeekBar spaceSeekBar;
    public Animation fadeAnimation;
    // Passed to every Piece that buildLayouts and deleteCell create.
    public Bitmap backupBitmap = null;
    public Bitmap resultBitmap = null;
    public boolean layoutChanged = false;
    public boolean fragmentVisible = false;
    public int selectedColor = -1;


    // The collage itself. It holds one PieceGroup per layout template (pages) with currentPage
    // shown, the zoom matrix animMatrix, the background mode and the cell selection. It draws
    // background, cells, selection frame and border handles, and sends touches to the scale,
    // gesture and rotation detectors and to its own drag, rotate and handle logic.
    public class CollageView extends View {
        public RectF gridRect;
        public float downX;
        public float downY;
        public Bitmap[] tileBitmaps;
        public int offsetX;
        public int offsetY;
        public boolean isDirty;
        public Bitmap sourceBitmap;
        public int cellPadding = 5;
        /**
         * Midpoint and length of the zoom pulse in steps; computeOffset rises up to the midpoint
         * and mirrors back after it.
         */
        public int animationMidpoint;
        /**
         * Zoom slider value captured by scheduleRedraw as the pulse's base.
         */
        public int startProgress;
        public int animStep;
        public int margin;
        public int animationTarget;
        public Runnable zoomAnimation;
        public int dirtyFlag;
        public RectF clipRect2;
        public Rect clipBounds;
        public Paint selectionBorderPaint;
        public RectF contentRect;
        /**
         * Number of nested frames drawn in cascade mode (backgroundMode 2); nestedRects has 16
         * slots, and the cascade slider sets this to progress + 1.
         */
        public int spacing;
        public float cellWidth;
        public float cellHeight;
        public RectF[] cellRects;
        public float cornerRadius;
        /**
         * Index into pages of the layout shown; setPage wraps it into range.
         */
        public int currentPage;
        public RectF outlineRect;
        public float angle;
        public int frameSize;
        public Matrix clipMatrix;
        public boolean isAnimating;
        /**
         * When true, taps from CollageGestureListener do not select cells.
         */
        public boolean isLocked;
        public RectF borderRect;
        public Paint borderPaint;
        public int activePointerId;
        /**
         * Last pinch factor, clamped to 0.1..5 by ScaleListener; selectAndRaiseCellAt also stores
         * the piece's first corner value here.
         */
        public float scaleFactor;
        public Matrix baseMatrix;
        public float[] matrixValues;
        public int touchMode;
        public boolean isScaling;
        public float savedScale;
        public Paint plainPaint;
        public Paint highlightPaint;
        public Paint fillPaint;
        /**
         * Paint for the background: white by default, a picked colour, or a tiled pattern shader.
         * It also paints the masks around the collage.
         */
        public Paint backgroundPaint;
        public float cornerOffset;
        public Rect invalidRect;
        public RectF innerBounds;
        public RotationDetector.Listener rotationListener;
        /**
         * Index of the selected piece on the current page, or -1. Cell actions, crop, delete and
         * swap all act on it.
         */
        public int selectedCell;
        /**
         * One PieceGroup per layout template for the current photo count, built so that the same
         * piece index holds the same photo on every page.
         */
        public List<PieceGroup> pages;
        /**
         * Zoom applied to the whole cell layer when drawing; set by applyZoomMatrix and inverted
         * in selectCellAt to map touches back into cell space.
         */
        public Matrix animMatrix;
        public float zoomLevel;

        /**
         * Taps on the collage: a single tap up selects with the tap flag true and a double tap
         * with false, both skipped while locked; a double tap then also runs cell action 1 on the
         * selection.
         */
        public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageView.applyTransformOf(view.getOwnerActivity().collageView, motionEvent.getX(),
                            motionEvent.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.currentPage < 0) {
                    return false;
                }
                CollageView.applyCellActionOf(current, 1);
                return true;
            }

            /**
             * Consumed so the detector does not act further; the selection already happened on tap
             * up.
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageView.applyTransformOf(view.getOwnerActivity().collageView, motionEvent.getX(),
                            motionEvent.getY(), true);
                }
                return true;
            }
        }

        /**
         * Per page, the smallest piece measure; computeZoom's weighted mode and buildDrawables
         * read it by page index.
         */
        public ArrayList<Float> cellAreas;
        public float startAngle;
        public long lastFrameTime;
        public float[] pointBuffer;
        public float[] rotationValues;
        public int pointerCount;
        public float[] centerPoint;
        /**
         * 0, 1 or 2, advanced by cycleLayoutState and applied by applyMode.
         */
        public int screenMode;
        public float rotation;
        public int viewWidth;
        public int viewHeight;
        public Paint debugPaint;
        public RectF topLeftRF;
        public RectF rightTopRF;
        public RectF bottomLeftRF;
        public RectF bottomRightRF;
        public GestureDetectorCompat gestureDetector;
        public ScaleGestureDetector scaleDetector;
        public Bitmap arrowBitmap;

        public RectF boundsRect;
        /**
         * Last zoom value given to applyZoomMatrix; setPage applies it again to the new page.
         */
        public int sizeValue;
        public float touchAngle;
        public Bitmap[] pieceBitmaps;
        public boolean touchActive;
        public int lastSelectedIndex;
        public Matrix savedMatrix;
        public int stepCount = 5;
        public RectF viewRect;
        public float touchX;
        public boolean scaling;
        public boolean dragging;
        /**
         * Zoom slider value and page saved when entering screen mode 1, restored on returning to
         * mode 0.
         */
        public int savedZoomProgress;
        public boolean moved;
        /**
         * Last spacing given to updateSpace, applied again on page changes and relayout.
         */
        public float baseScale;
        public float baseScale2;
        public float aspectX;
        public float aspectY;
        public int savedPage;
        public int borderWidth;
        public Paint linePaint;

        public Bitmap frameBitmap;
        public RectF frameRect;
        public float lastTouchX;
        public float lastLayerX;
        public float lastTouchY;
        public float lastLayerY;
        public boolean isLoaded;
        public Bitmap backgroundBitmap;
        public int previousSelected;
        // Drawing is skipped until the view reaches state 5.
        public int state = 5;
        /**
         * Below this scale, drag-scaling in edit mode only accepts growth.
         */
        public float minScale = 0.1F;
        public RectF topMaskRect = new RectF();
        public int shadowRadius;
        public int blurLevel;
        /**
         * 0 fills the collage with backgroundPaint, 1 draws the blurred bitmap over it, 2 also
         * draws nested copies (cascade).
         */
        public int backgroundMode;
        public RectF backgroundRect;
        public Rect backgroundSrcRect;
        public Paint selectionPaint;
        public RectF bottomMaskRect;
        public float nestedWidth;
        public float nestedHeight;
        public RectF[] nestedRects;
        public RectF collageRect;
        public float pinchDistance;
        public Matrix screenMatrix;
        public boolean isRotating;
        public boolean isButtonPressed;
        public RectF leftMaskRect;
        public Paint circleStrokePaint;
        public ArrayList<LayerGroup> layerGroups;
        public Matrix arrowMatrix;
        /**
         * Set while an edit-mode rotation sits on a right angle; drawInEditMode receives it.
         */
        public boolean snapped;
        public Paint bitmapPaint;
        public Paint circleFillPaint;
        /**
         * Radius of the border handle circles, 1/30 of the view width.
         */
        public float handleRadius;
        public RectF rightMaskRect;
        public Piece selectedPiece;
        public PointF scaleStartPoint;


        public float dragOffsetY;
        public int frameDelay;
        public int frameTimeDivisor;

        /**
         * Sets the defaults, sizes the selection and border strokes from the width (1/144 and
         * 1/240), builds the detectors, computes the offsets and builds every layout page from the
         * activity's bitmaps, which must already be set. If a background image was pending and the
         * panel still holds a live one, the blurred background is applied at once.
         */
        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            startProgress = 0;
            animStep = 0;
            margin = 50;
            animationTarget = 31;
            // 31/2 + 1 = 16 in integer arithmetic.
            animationMidpoint = animationTarget / 2 + 1;
            zoomAnimation = new AnimationRunnable();
            dirtyFlag = 0;
            clipRect2 = new RectF();
            clipBounds = new Rect();
            selectionBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            contentRect = new RectF();
            spacing = 4;
            cellWidth = 120.0f;
            cellHeight = 120.0f;
            cellRects = new RectF[]{
                    new RectF(),
                    new RectF(),
                    new RectF(),
                    new RectF()};
            cornerRadius = 0.0f;
            currentPage = 0;
            outlineRect = new RectF();
            angle = 0.0f;
            frameSize = 10;
            clipMatrix = new Matrix();
            isAnimating = false;
            isLocked = false;
            borderRect = new RectF();
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            layerGroups = new ArrayList<>();
            new PointF();
            activePointerId = -1;
            scaleFactor = 1.0f;
            baseMatrix = new Matrix();
            matrixValues = new float[9];
            touchMode = 0;
            isScaling = false;
            savedScale = 0.0f;
            plainPaint = new Paint();
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerOffset = 45.0f;
            invalidRect = new Rect();
            innerBounds = new RectF();
            rotationListener = new RotationListener();
            selectedCell = -1;
            pages = new ArrayList<>();
            animMatrix = new Matrix();
            zoomLevel = 1.0f;
            cellAreas = new ArrayList<>();
            startAngle = 0.0f;
            new Matrix();
            lastFrameTime = System.nanoTime();
            new Matrix();
            pointBuffer = new float[9];
            rotationValues = new float[9];
            pointerCount = 0;
            aspectX = 1.0f;
            aspectY = 1.0f;
            centerPoint = new float[2];
            screenMode = 0;
            rotation = 0.0f;

            selectionBorderPaint.setColor(ContextCompat.getColor(context, R.color.red_main));
            selectionBorderPaint.setStyle(Paint.Style.STROKE);

            this.viewWidth = width;
            this.viewHeight = height;
            // A 1080 px wide view gives a 7.5 px selection stroke.
            selectionBorderPaint.setStrokeWidth(viewWidth / 144.0f);
            cornerOffset = viewWidth / 29.0f;
            debugPaint = new Paint();
            debugPaint.setColor(Color.RED);

            clipMatrix.reset();

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.black_30));
            borderPaint.setStrokeWidth(viewWidth / 240.0f);

            topLeftRF = new RectF(0 * width, 0 * height, 0.5f * width, 0.5f * height);
            rightTopRF = new RectF(0.5f * width, 0 * height, 1 * width, 0.5f * height);
            bottomLeftRF = new RectF(0 * width, 0.5f * height, 0.5f * width, 1 * height);
            bottomRightRF = new RectF(0.5f * width, 0.5f * height, 1 * width, 1 * height);

            final Path topLeftPath = new Path();
            final Path topRightPath = new Path();
            final Path bottomLeftPath = new Path();
            final Path bottomRightPath = new Path();
            topLeftPath.addRect(topLeftRF, Path.Direction.CCW);
            topRightPath.addRect(rightTopRF, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeftRF, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRightRF, Path.Direction.CCW);

            gestureDetector = new GestureDetectorCompat(context, new CollageGestureListener());

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            // The rotation detector is stored on the activity; onTouchEvent reads it back from
            // there.
            setRotationDetector(CollageArtActivity.this, new RotationDetector(rotationListener));

            collageRect = new RectF();
            backgroundRect = new RectF();
            backgroundSrcRect = new Rect();
            // Sixteen nested frame rectangles are allocated for the cascade background.
            nestedRects = new RectF[16];
            for (int i = 0; i < nestedRects.length; i++) {
                nestedRects[i] = new RectF();
            }
            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            selectionPaint = selectionBorderPaint;
            circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circleStrokePaint.setStyle(Paint.Style.STROKE);
            circleStrokePaint.setColor(Color.BLACK);
            leftMaskRect = new RectF();
            rightMaskRect = new RectF();
            bottomMaskRect = new RectF();
            screenMatrix = new Matrix();
            scaleStartPoint = new PointF();
            arrowMatrix = new Matrix();
            handleRadius = viewWidth / 30.0f;
            frameTimeDivisor = 1;
            frameDelay = 16;
            sizeValue = getResources().getInteger(R.integer.default_ssize_value);

            // Must run before buildLayouts, since each Piece receives offsetX and offsetY.
            computeOffsets();

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(Color.WHITE);

            // Passes the width for both sides inside buildLayouts, so the first layouts are
            // square.
            buildLayouts(bitmaps.length, width, height);

            highlightPaint.setColor(ContextCompat.getColor(CollageArtActivity.this, R.color.main_background));

            if (collagePending) {
                if (patternPanel != null) {
                    Bitmap heldBitmap = patternPanel.bitmap;
                    if (heldBitmap != null && !heldBitmap.isRecycled()) {
                        setBlurredBackground(getBlurRadius(CollageArtActivity.this), false);
                        dirtyFlag = 1;
                        invalidate();
                        collagePending = false;
                    }
                }
            }
            this.arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_button_move);
        }

        /**
         * Static forwarders to the instance methods, used by the activity and its listeners.
         */
        public static int applyCellActionOf(CollageView view, int index) {
            return view.applyCellAction(index);
        }

        public static String saveCollageImageOf(CollageView view, int first, int second) {
            return view.saveCollageImage(first, second);
        }

        public static void refreshPiecesOf(CollageView view) {
            view.refreshPieces();
        }

        public static void setCornerRadiusOf(CollageView view, float radius) {
            view.setCornerRadius(radius);
        }

        public static void applyTransformOf(CollageView view, float x, float y, boolean singleTap) {
            view.applyTransform(x, y, singleTap);
        }

        public static void updateSpaceOf(CollageView view, int index, float value, boolean scaleMode) {
            view.updateSpace(index, value, scaleMode);
        }

        public static void deleteCellOf(CollageView view, int first, int second, int third) {
            view.deleteCell(first, second, third);
        }

        public static void applyZoomMatrixOf(CollageView view, int offset, Matrix matrix, int direction, boolean animate) {
            view.applyZoomMatrix(offset, matrix, direction, animate);
        }

        public static void swapCellsOf(CollageView view, int first, int second) {
            view.swapCells(first, second);
        }

        public static void relayoutOf(CollageView view, int first, int second) {
            view.relayout(first, second);
        }

        /**
         * Turns a slider value into a scale. Unweighted: 1 - value/200, so 0 gives 1.0 and 100
         * gives 0.5. Weighted: f = value x 2 x area/500 and the zoom is 1 - f/(size + f); value
         * 50, area 100 and size 1080 give f = 20 and a zoom of about 0.982.
         */
        public float computeZoom(int index, float value, boolean ripple) {
            if (!ripple) {
                return 1.0f - (value / 200.0f);
            }
            float floatValue = value * 2.0f * (cellAreas.get(index) / 500.0f);
            int size = collageSize;
            return (size - size * floatValue / (size + floatValue)) / size;
        }

        /**
         * For a pure rotation by t degrees the skew entry is -sin t, so the result is -t, rounded
         * to whole degrees.
         */
        public float matrixRotation(Matrix transform) {
            transform.getValues(rotationValues);  // Get all matrix components
            float x = rotationValues[Matrix.MSCALE_X];  // X scale
            float y = rotationValues[Matrix.MSKEW_X];   // X skew
            double angleRadians = Math.atan2(y, x);  // Extract rotation angle
            double angleDegrees = Math.toDegrees(angleRadians);  // Convert to degrees
            return Math.round(angleDegrees);
        }

        /**
         * pieces[0] is read first, so the array must hold at least one piece.
         */
        public float minMeasure(Piece[] pieces) {
            float minimum = pieces[0].measure();
            for (Piece piece : pieces) {
                float measure = piece.measure();
                if (measure < minimum) {
                    minimum = measure;
                }
            }
            return minimum;
        }

        // Values at or past the midpoint are mirrored back before scaling.
        public int computeOffset(int value) {
            int mirrored;
            if (value >= animationMidpoint) {
                mirrored = animationTarget - value;
            } else {
                mirrored = value;
            }
            // The product is already an integer, so Math.round changes nothing. The step is twice
            // the mirrored value: 5 gives startProgress + 10. When 20 is at or past animationMidpoint, it
            // mirrors to 31 - 20 = 11 and gives startProgress + 22.
            int step = Math.round((float) mirrored * 2);
            return startProgress + step;
        }

        // Centers the scaled collage horizontally and between the insets vertically.
        public final void computeOffsets() {
            PointF scale = computeScale();
            int size = collageSize;
            // Example: size 1080 at 4:5 gives aspect 1.0 by 1.25, so offsetX is 0 and, with
            // topInset 0, height 2340 and bottomInset 420, offsetY = (2340 - 420 - 1350) / 2 =
            // 285.
            offsetX = (int) ((size - scale.x * size) / 2.0f);
            offsetY = (int) (topInset + (baseHeight - bottomInset - scale.y * size) / 2.0f);
        }

        /**
         * Applies one CornerPathEffect to the current page only; setPage and relayout call this
         * again so the radius reaches other pages.
         */
        public final void setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            CornerPathEffect effect = new CornerPathEffect(cornerRadius);
            Piece[] pieces = pages.get(currentPage).pieces;
            for (Piece piece : pieces) {
                piece.setCornerEffect(effect);
            }
            postInvalidate();
        }

        /**
         * Fits the largest rectangle of ratio aspectWidth:aspectHeight into width x height,
         * centred, into clipBounds. For 1000x1000 at 16:9 the height becomes 562.5 and the top
         * 218.
         */
        public void fitToBounds(float width, float height) {
            float vw = width;
            float vh = height;
            if (aspectHeight * vw / aspectWidth < vh) {
                vh = (aspectHeight * vw) / aspectWidth;
            } else {
                vw = (aspectWidth * vh) / aspectHeight;
            }
            int vx = (int) ((width - vw) / 2.0f);
            int vy = (int) ((height - vh) / 2.0f);
            clipBounds.set(vx, vy, (int) (((float) vx) + vw), (int) (((float) vy) + vh));
        }

        /**
         * Busy layouts raise the touched cell to the top; others select it in place.
         */
        public final void applyTransform(float x, float y, boolean singleTap) {
            if (busy) {
                selectAndRaiseCellAt(x, y, singleTap);
            } else {
                selectCellAt(x, y, singleTap);
            }
        }

        /**
         * Builds the border-handle geometry: one LayerGroup per page from each piece's corner
         * points, sized w by h, with halfSize set to half the page's smallest cell measure.
         */
        public void buildDrawables(int w, int h) {
            if (layerGroups == null) {
                layerGroups = new ArrayList<>();
            }
            // Rebuilt from scratch each time, so layerGroups ends with exactly one entry per page.
            layerGroups.clear();

            for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                PieceGroup group = pages.get(pageIndex);
                // One point list per piece, in piece order, so LayerGroup sees the same ordering as
                // group.pieces.
                ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();
                for (int pieceIndex = 0; pieceIndex < group.pieces.length; pieceIndex++) {
                    pointLists.add(new ArrayList<>());
                    for (PointF pointF : group.pieces[pieceIndex].points) {
                        pointLists.get(pieceIndex).add(pointF);
                    }
                }
                LayerGroup layer = new LayerGroup(CollageArtActivity.this, pointLists, w, h, pages.get(pageIndex).shape);
                layer.build();
                layer.halfSize = cellAreas.get(pageIndex) / 2.0f;
                layerGroups.add(layer);
            }
        }

        // Builds one piece group per layout template for the given number of bitmaps.
        public final void buildLayouts(int count, int width, int height) {
            pages.clear();
            cellAreas.clear();

            // The width is passed for both sides, so the templates are square.
            LayoutTemplates layouts = LayoutTemplates.create(CollageArtActivity.this, count, width, width, busy);
            // Every page's piece array is sized by the first template's cell count, and only the
            // first count slots are filled.
            int physicalCellCount = layouts.templates.get(0).cellPoints.size();

            for (int templateIndex = 0; templateIndex < layouts.templates.size(); templateIndex++) {
                Piece[] pieces = new Piece[physicalCellCount];

                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    // A template mapping gives a cell a shape index; with several matches the last
                    // one wins.
                    boolean isMapped = false;
                    int shapeIndex = -1;
                    if (layouts.templates.get(templateIndex).mappings != null
                            && !layouts.templates.get(templateIndex).mappings.isEmpty()) {
                        for (CellMapping mapping : layouts.templates.get(templateIndex).mappings) {
                            if (cellIndex == mapping.cellIndex) {
                                shapeIndex = mapping.shapeIndex;
                                isMapped = true;
                            }
                        }
                    }

                    if (isMapped) {
                        PointF[] points = layouts.templates.get(templateIndex).cellPoints.get(cellIndex);
                        Bitmap bitmap = bitmaps[cellIndex];

                        // Mapped cells become shape pieces without a neighbour list.
                        pieces[cellIndex] = new Piece(points, bitmap, null, offsetX, offsetY, busy, cellIndex, false,
                                backupBitmap, resultBitmap, viewWidth, layouts.templates.get(templateIndex).isFreeform(),
                                shapeIndex, width, width, gridLocked);

                        if (busy) {
                            pieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        }
                    } else {
                        // Unmapped cells get style 4 for the template's main cell and 1 otherwise,
                        // plus their adjacent cells.
                        int squareStyle = 1;
                        if (cellIndex == layouts.templates.get(templateIndex).getMainIndex()) {
                            squareStyle = 4;
                        }
                        PointF[] points = layouts.templates.get(templateIndex).cellPoints.get(cellIndex);
                        Bitmap bitmap = bitmaps[cellIndex];
                        int[] adjacentCells = layouts.templates.get(templateIndex).getAdjacentCells(cellIndex);
                        pieces[cellIndex] = new Piece(points, bitmap, adjacentCells, offsetX, offsetY, busy,
                                cellIndex, false, backupBitmap, resultBitmap, viewWidth, squareStyle,
                                layouts.templates.get(templateIndex).isFreeform(), width, width, gridLocked);
                        if (busy) {
                            pieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        }
                    }
                }
                cellAreas.add(minMeasure(pieces));

                PieceGroup group = new PieceGroup(pieces);
                group.shape = layouts.templates.get(templateIndex).shape;
                group.setMainIndex(layouts.templates.get(templateIndex).getMainIndex());
                pages.add(group);
            }
            // Not busy: several photos get the default spacing on every page and the area-weighted
            // default zoom; a single photo gets the default zoom unweighted.
            if (!busy) {
                if (count != 1) {
                    for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                        updateSpace(pageIndex, getResources().getInteger(R.integer.default_space_value), false);
                    }
                    applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                } else if (bitmaps.length == 1) {
                    applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), false);
                }
            }

            // Runs only after pages and cellAreas are filled, because buildDrawables reads both by
            // page index. Its size is the view width scaled by aspectX and aspectY.
            if (!busy) {
                float size = width;
                buildDrawables((int) (aspectX * size), (int) (size * aspectY));
            }
        }

        /**
         * Shows another layout page: an index past the end wraps to 0 and a negative one to the
         * last page. Corner radius, spacing and zoom are then applied to it and decorations
         * realigned; the zoom is area-weighted only when the stored value equals the default.
         */
        public void setPage(int page) {
            currentPage = page;
            if (currentPage >= pages.size()) {
                currentPage = 0;
            }
            if (currentPage < 0) {
                currentPage = pages.size() - 1;
            }
            setCornerRadius(cornerRadius);
            updateSpace(currentPage, baseScale, false);
            applyZoomMatrix(currentPage, animMatrix, sizeValue, sizeValue == getResources().getInteger(R.integer.default_ssize_value));
            applyMatrixToStickers(getCropMatrix());
        }

        /**
         * Exchanges two photos: both bitmaps are read from page 0, each goes into the other's cell
         * on every page with action 1 after it, and the matching bitmaps and cellTools entries are
         * swapped; then the warning hides and the selection clears.
         */
        public final void swapCells(int index1, int index2) {
            Bitmap firstBitmap = pages.get(0).pieces[index1].getBitmap();
            Bitmap secondBitmap = pages.get(0).pieces[index2].getBitmap();
            for (int i = 0; i < pages.size(); i++) {
                pages.get(i).pieces[index1].replaceBitmap(secondBitmap, false, gridLocked);
                pages.get(i).pieces[index1].applyAction(1, gridLocked);
                pages.get(i).pieces[index2].replaceBitmap(firstBitmap, false, gridLocked);
                pages.get(i).pieces[index2].applyAction(1, gridLocked);
            }
            Bitmap swappedBitmap = bitmaps[index1];
            bitmaps[index1] = bitmaps[index2];
            bitmaps[index2] = swappedBitmap;
            CellTool cellTool = cellTools[index1];
            cellTools[index1] = cellTools[index2];
            cellTools[index2] = cellTool;
            swapWarning.setVisibility(View.INVISIBLE);
            hideOverlay();
        }

        /**
         * Hides the cell menu and clears the selection; postInvalidate lets it be called from any
         * thread.
         */
        public void hideOverlay() {
	        contextMenu.setVisibility(View.INVISIBLE);
            selectedCell = -1;
            postInvalidate();
        }

        /**
         * Removes one photo and rebuilds every page from the templates for one photo fewer, at
         * squareSize by squareSize. Out-of-range indices do nothing. The other photos keep their
         * order: deleting index 1 from [A, B, C] leaves [A, C].
         */
        public final void deleteCell(int deleteIndex, int squareSize, int height) {
            Piece[] oldPieces = pages.get(0).pieces;
            if (deleteIndex >= 0 && deleteIndex < pages.get(0).pieces.length) {
                int length = pages.get(0).pieces.length - 1;
                Bitmap[] pageBitmaps = new Bitmap[length];
                Bitmap[] keptBitmaps = new Bitmap[length];
                CellTool[] keptTools = new CellTool[length];
                int tempIndex = 0;

                // Walks the old count, length + 1 entries, copying every entry except deleteIndex.
                for (int i = 0; i < pageBitmaps.length + 1; i++) {
                    if (i != deleteIndex) {
                        pageBitmaps[tempIndex] = pages.get(0).pieces[i].getBitmap();
                        keptBitmaps[tempIndex] = bitmaps[i];
                        keptTools[tempIndex] = cellTools[i];
                        tempIndex++;
                    }
                }

                // The deleted photo's bitmaps are recycled before the rebuild.
                bitmaps[deleteIndex].recycle();
                pages.get(0).pieces[deleteIndex].getBitmap().recycle();

                pages.clear();
                cellAreas.clear();
                // The new layouts are built square, with squareSize used for both sides.
                LayoutTemplates layoutBuilder = LayoutTemplates.create(CollageArtActivity.this, length, squareSize, squareSize, busy);
                int numberOfCorners = layoutBuilder.templates.get(0).cellPoints.size();
                bitmaps = keptBitmaps;
                cellTools = keptTools;
                for (int pageIndex = 0; pageIndex < layoutBuilder.templates.size(); pageIndex++) {
                    Piece[] newPieces = new Piece[numberOfCorners];
                    for (int cellIndex = 0; cellIndex < pageBitmaps.length; cellIndex++) {
                        boolean hasSwap = false;
                        int toIndex = -1;
                        if (!(layoutBuilder.templates.get(pageIndex).mappings == null || layoutBuilder.templates.get(pageIndex).mappings.isEmpty())) {
                            for (CellMapping swap : layoutBuilder.templates.get(pageIndex).mappings) {
                                if (cellIndex == swap.cellIndex) {
                                    hasSwap = true;
                                    toIndex = swap.shapeIndex;
                                }
                            }
                        }

                        if (hasSwap) {
                            newPieces[cellIndex] = new Piece(
                                    layoutBuilder.templates.get(pageIndex).cellPoints.get(cellIndex),
                                    bitmaps[cellIndex], (int[]) null, this.offsetX, this.offsetY,
                                    busy, cellIndex, false, backupBitmap, resultBitmap, this.borderWidth,
                                    layoutBuilder.templates.get(pageIndex).isFreeform(), toIndex,
                                    squareSize, squareSize, gridLocked);
                            if (busy)
                            	newPieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        } else {
                            int borderSide = cellIndex == layoutBuilder.templates.get(pageIndex).getMainIndex() ? 4 : 1;
                            newPieces[cellIndex] = new Piece(layoutBuilder.templates.get(pageIndex).
                            		cellPoints.get(cellIndex), pageBitmaps[cellIndex],
                                    layoutBuilder.templates.get(pageIndex).getAdjacentCells(cellIndex),
                                    this.offsetX, this.offsetY,
                                    busy, cellIndex, true, backupBitmap,
                                    resultBitmap, this.borderWidth,
                                    borderSide,
                                    layoutBuilder.templates.get(pageIndex).isFreeform(),
                                    squareSize, squareSize, gridLocked);
                            if (busy)
                            	newPieces[cellIndex].setBorderDrawable(backgroundDrawable);
                        }
                    }
                    // Busy layouts keep each remaining piece's transform: pieces before the
                    // deleted index keep their slot, later ones move down by one.
                    if (busy) {
                    	for(int i=0; i<oldPieces.length; i++) {
                    		if(i<deleteIndex)
                    			newPieces[i].matrix.set(oldPieces[i].matrix);
                    		if(i>deleteIndex)
                    			newPieces[i-1].matrix.set(oldPieces[i].matrix);
                    	}
                    }
                    PieceGroup collagePage = new PieceGroup(newPieces);
                    collagePage.shape = layoutBuilder.templates.get(pageIndex).shape;
                    collagePage.setMainIndex(layoutBuilder.templates.get(pageIndex).getMainIndex());
                    pages.add(collagePage);
                    cellAreas.add(minMeasure(newPieces));
                }
                currentPage = 0;
                // The thumbnail list switches to the layouts for the new count, with the first one
                // selected.
                adapter.selectedPosition = 0;
                adapter.setLayoutSizes(CollageLayouts.grids[length -1]);
                adapter.refresh();
                if(!busy)
            		relayout(squareSize, height);
            	hideOverlay();
                invalidate();
                // pageBitmaps.length equals length, so both blocks run only when one piece is left.
                if (pageBitmaps.length == 1) {
                    CollageArtActivity.invokeHideCollageMenus(CollageArtActivity.this);
                }
                if (length == 1) {
                	updateSpace(0, 0, false);
                	if(baseScale2 == 1 && !busy)
                		applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
                if(!busy) {
                    float size = squareSize;
                	buildDrawables((int) (aspectX * size), (int) (size * aspectY));
                }
            }
        }

        // moves the tapped piece to the last slot so that it is drawn on top
        public final void selectAndRaiseCellAt(float x, float y, boolean tap) {
            boolean touched = false;
            int numPieces = pages.get(currentPage).pieces.length;
            int lastIndex = numPieces - 1;
            int count = lastIndex;
            // Searches from the last piece down, since later pieces are drawn on top and should
            // win where cells overlap.
            while (true) {
                if (count < 0) {
                    break;
                }
                if (pages.get(currentPage).pieces[count].containsPoint(x, y)) {
                    // sets which piece was tapped
                    selectedCell = count;
                    touched = true;
                    break;
                }
                count--;
            }
            // A second tap on the cell selected before, or a touch beside every cell, clears the
            // selection.
            if (lastSelectedIndex == selectedCell && tap || !touched) {
                hideOverlay();
            } else {
                if (selectedCell >= 0 && selectedCell < numPieces) {
                    Piece collagePiece = pages.get(currentPage).pieces[selectedCell];
                    Bitmap tempBitmap = bitmaps[selectedCell];
                    CellTool tempTool = cellTools[selectedCell];
                    // Rotates pieces, bitmaps and cellTools from the tapped index to the end left
                    // by one: with 4 cells and cell 1 tapped, [0, 1, 2, 3] becomes [0, 2, 3, 1].
                    for (int i = 0; i < numPieces; i++) {
                        if (i >= selectedCell) {
                            if (i < lastIndex) {
                                // next piece goes to the current place
                                pages.get(currentPage).pieces[i] = pages.get(currentPage).pieces[i + 1];
                                bitmaps[i] = bitmaps[i + 1];
                                cellTools[i] = cellTools[i + 1];
                            } else { // last piece - put the current piece in its place
                                pages.get(currentPage).pieces[i] = collagePiece;
                                bitmaps[i] = tempBitmap;
                                cellTools[i] = tempTool;
                            }
                        }
                    }
                    // lastSelectedIndex follows its piece through the shift.
                    if (lastSelectedIndex == selectedCell) {
                        lastSelectedIndex = lastIndex;
                    } else if (lastSelectedIndex > selectedCell) {
                        lastSelectedIndex = lastSelectedIndex - 1;
                    }
                    selectedCell = lastIndex;
                    if (selectedCell >= 0 && pages.get(0).pieces.length > 0) {
                        contextMenu.setVisibility(View.VISIBLE);
                        openMenu(10, -1);
                    }
                }
            }

            if (selectedCell >= 0) {
                // Reads the selected piece's corner data into pointBuffer; its first value becomes
                // scaleFactor.
                pages.get(currentPage).pieces[selectedCell].fillCorners(pointBuffer);
                scaleFactor = pointBuffer[0];
            }
            postInvalidate();
        }

        /**
         * aspectY is height over width with aspectX 1. When not busy and taller than 5:4, both are
         * scaled so the height stays 1.25: 9:16 gives 1.778, capped to aspectY 1.25 with aspectX
         * 1.25 / 1.778 = 0.703. Wide ratios such as 2:1 give aspectY 0.5.
         */
        public PointF computeScale() {
            aspectY = 1.0f;
            aspectX = 1.0f;
            aspectY = CollageArtActivity.this.aspectHeight / CollageArtActivity.this.aspectWidth;
            if (!CollageArtActivity.this.busy && aspectY > 1.25f) {
                aspectX = 1.25f / aspectY;
                aspectY = 1.25f;
            }
            return new PointF(aspectX, aspectY);
        }

        public final int applyCellAction(int i) {
            // -1 means nothing is selected, and callers get -1 instead of a limit code.
            if (selectedCell < 0) {
                return -1;
            }
            // The piece's result is passed back to callers, which hand it to showZoomHint for the
            // zoom and move buttons.
            int limit = pages.get(currentPage).pieces[selectedCell].applyAction(i, gridLocked);
            invalidate();
            applyMatrixToStickers(getCropMatrix());
            return limit;
        }

        /**
         * Resets every piece on every page under the current lock state.
         */
        public final void refreshPieces() {
            for (int i = 0; i < pages.size(); i++) {
                for (Piece piece : pages.get(i).pieces) {
                    piece.reset(gridLocked);
                }
            }
        }

        /**
         * Clearing the shader first lets a plain colour replace a pattern.
         */
        public void setFillColor(int fillColor) {
        	if(backgroundPaint == null)
        		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        	backgroundPaint.setShader(null);
        	backgroundPaint.setColor(fillColor);
            postInvalidate();
        }

        /**
         * Runs action 0 on the first piece of the current page; used after relayout in screen mode
         * 2.
         */
        public final void refreshCell() {
        	pages.get(currentPage).pieces[0].applyAction(0, gridLocked);
            invalidate();
            applyMatrixToStickers(getCropMatrix());
        }

		/**
		 * Applies screenMode. Mode 0 goes back to 1:1 and restores the zoom store scale, the page
		 * and, when the slider is at 0, the zoom saved on entering mode 1. Mode 1 saves those,
		 * takes the first photo's width over height as the ratio and sets the slider to 0 after
		 * the default zoom. Mode 2 clears the zoom store scale, applies the blurred background,
		 * goes to 1:1 and shows page 0.
		 */
		public void applyMode() {
			if(screenMode == 0) {
				ZoomStore.scale = savedScale;
				aspectWidth = 1;
				aspectHeight = 1;
				relayout(collageSize, baseHeight);
				setPage(savedPage);
				if(zoomSeekBar.getProgress() == 0) {
					applyZoomMatrix(0, animMatrix, savedZoomProgress, true);
					zoomSeekBar.setProgress(savedZoomProgress);
				}
			}
			else if(screenMode == 1) {
				// A 4000x3000 photo gives 1.333 by 1, a 4:3 collage.
				aspectWidth = (float)bitmaps[0].getWidth()/bitmaps[0].getHeight();
				aspectHeight = 1;
				savedScale = ZoomStore.scale;
				savedPage = currentPage;
				relayout(collageSize, baseHeight);
				savedZoomProgress = zoomSeekBar.getProgress();
				applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
				zoomSeekBar.setProgress(0);
			}
			else if(screenMode == 2) {
				ZoomStore.scale = 0;
				setBlurredBackground(CollageArtActivity.getBlurRadius(CollageArtActivity.this), false);
				aspectWidth = 1;
				aspectHeight = 1;
				relayout(collageSize, baseHeight);
				applyZoomMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
				zoomSeekBar.setProgress(0);
				setPage(0);
			}
			invalidate();
		}

		/**
		 * Starts the zoom pulse: records the slider value and the current zoom matrix, resets the
		 * step, and posts AnimationRunnable after 150 ms, cancelling one that is still pending.
		 */
		public void scheduleRedraw() {
			startProgress = zoomSeekBar != null ? zoomSeekBar.getProgress() : 0;
			savedMatrix = new Matrix(animMatrix);
			animStep = 0;
			removeCallbacks(zoomAnimation);
			postDelayed(zoomAnimation, 150L);
		}

		/**
		 * Refits all pages to the current ratio without making new pieces: new templates at size x
		 * aspectX by size x aspectY, each piece relaid to its new points, cell measures
		 * recomputed, spacing reapplied and, when not busy, action 1 run on every piece. Then
		 * corner radius, handle geometry, and either refreshCell in mode 2 or a redraw with
		 * decorations realigned.
		 */
		public final void relayout(int size, int height){
			// The piece count is read from page 0 and used for every page.
			int pieceCount = pages.get(0).pieces.length;
			PointF computeScale = computeScale();
			computeOffsets();
			float sizeF = size;
			LayoutTemplates layoutBuilder = LayoutTemplates.create(CollageArtActivity.this, pieceCount,
				(int) (computeScale.x * sizeF), (int) (computeScale.y * sizeF), busy);

			cellAreas.clear();

			for (int i = 0; i < pages.size(); i++) {
                if (pieceCount == 1) {
		    	    pages.get(i).pieces[0].relayout(layoutBuilder.templates.get(i).cellPoints.get(0),
                        null, offsetX, offsetY, busy,
                        0, (int) (computeScale.x * sizeF),
                        (int) (computeScale.y * sizeF), gridLocked);
                } else {
                    for (int cellIndex = 0; cellIndex < pieceCount; cellIndex++) {
		    	        pages.get(i).pieces[cellIndex].relayout(layoutBuilder.templates.get(i).cellPoints.get(cellIndex),
                            null, offsetX, offsetY,	busy, cellIndex,
                            (int) (computeScale.x * sizeF),
	    					(int) (computeScale.y * sizeF), gridLocked);
	    			}
				}
			    cellAreas.add(minMeasure(pages.get(i).pieces));
		    	updateSpace(i, baseScale, false);
			    if(!busy) {
				    for(Piece p : pages.get(i).pieces) {
	                    p.applyAction(1, gridLocked);
				    }
			    }
            }
            setCornerRadius(cornerRadius);
	        if(sourceBitmap != null) {
		        fitToBounds((float) sourceBitmap.getWidth(), (float) sourceBitmap.getHeight());
	        }
			if(!busy)
				buildDrawables((int) (computeScale.x * sizeF),
	    					(int) (sizeF * computeScale.y));
			if(screenMode == 2) {
				refreshCell();
			}
            else {
                postInvalidate();
                applyMatrixToStickers(getCropMatrix());
            }
		}


        /**
         * Draw order: backgroundPaint over the whole view, the colour or blurred background in the
         * collage rectangle (nested copies in cascade mode), then under animMatrix the current
         * page's pieces, the selection frame, an optional frame bitmap, the masks over everything
         * outside the collage, and last the border handles.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (state == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // Both nested sizes are a quarter of the collage size, and both derive from the
                // view width: aspectY is multiplied by the width, not the height.
                this.nestedWidth = aspectX * widthF / 4.0F;
                nestedHeight = aspectY * widthF / 4.0F;
                canvas.save();
                if (this.backgroundMode == 2) {
                    float nestedW = this.nestedWidth;
                    int count = this.spacing;
                    // Frames are inset in equal steps: with spacing 4 and a 270 px nested width
                    // the step is 54 px, giving insets of 54, 108, 162 and 216 px.
                    float stepX = nestedW / (count + 1);
                    float stepY = nestedHeight / (count + 1);
                    int next;
                    for (int index = 0; index < this.spacing; index = next) {
                        next = index + 1;
                        RectF rect = nestedRects[index];
                        int left = this.offsetX;
                        float step = next;
                        float insetX = step * stepX;
                        int top = this.offsetY;
                        float insetY = step * stepY;
                        rect.set(left + insetX, top + insetY, left + aspectX * widthF - insetX, top + aspectY * widthF - insetY);
                    }
                }
                RectF rect = collageRect;
                int left = this.offsetX;
                int top = this.offsetY;
                // The collage rectangle takes its height from aspectY times the view width
                // too, so the whole layout scales with width only.
                rect.set(left, top, left + aspectX * widthF, top + aspectY * widthF);
                // drawPaint covers the whole canvas, so the area around the collage takes the
                // background colour or pattern too.
                canvas.drawPaint(backgroundPaint);
                if (this.backgroundMode == 0) {
                    canvas.drawRect(collageRect, backgroundPaint);
                }
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    if (this.backgroundMode == 1 || this.backgroundMode == 2) {
                        backgroundRect.set(collageRect);
                        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, backgroundRect, bitmapPaint);
                        if (this.backgroundMode == 2) {
                            for (int index = 0; index < this.spacing; index++) {
                                canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, nestedRects[index], bitmapPaint);
                            }
                        }
                    }
                }
                if (!CollageArtActivity.this.editMode) {
                    canvas.setMatrix(animMatrix);
                }
                int saveLayer;
                if (!CollageArtActivity.this.editMode) {
                    float margin = DrawConstants.margin;
                    // An offscreen layer spanning the width plus DrawConstants.margin on each
                    // side; its save count is handed to each piece's draw.
                    saveLayer = canvas.saveLayer(-margin, 0.0F, margin + widthF, height, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveLayer = 0;
                }
                for (int index = 0; index < this.pages.get(currentPage).pieces.length; index++) {
                    // selected here means the page's main cell.
                    boolean selected = index == this.pages.get(currentPage).getMainIndex();
                    if (CollageArtActivity.this.editMode) {
                        this.pages.get(currentPage).pieces[index].drawInEditMode(canvas, width, height, index == selectedCell, snapped);
                    } else {
                        this.pages.get(currentPage).pieces[index].draw(canvas, width, height, saveLayer, selected, false, this.pages.get(currentPage).pieces.length == 1);
                    }
                }
                int layerIndex;
                if (!CollageArtActivity.this.editMode && selectedCell >= 0) {
                    layerIndex = 0;
                    // The selection frame is drawn only when page 0 holds more than one piece.
                    if (this.pages.get(0).pieces.length > 1) {
                        canvas.drawRect(this.pages.get(currentPage).pieces[selectedCell].bounds, selectionPaint);
                    }
                } else {
                    layerIndex = 0;
                }
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
                }
                if (CollageArtActivity.this.editMode) {
                    // Mask everything outside the collage area
                    canvas.restore();
                    topMaskRect.set(0.0F, 0.0F, canvas.getWidth(), collageRect.top);
                    leftMaskRect.set(0.0F, collageRect.top, collageRect.left, collageRect.bottom);
                    rightMaskRect.set(collageRect.right, collageRect.top, canvas.getWidth(), collageRect.bottom);
                    bottomMaskRect.set(0.0F, collageRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(topMaskRect, backgroundPaint);
                    canvas.drawRect(leftMaskRect, backgroundPaint);
                    canvas.drawRect(rightMaskRect, backgroundPaint);
                    canvas.drawRect(bottomMaskRect, backgroundPaint);
                } else {
                    float maskLeft;
                    float maskTop;
                    // With no horizontal offset the collage spans the width, so the bands above
                    // and below it are painted over in screen space; with no vertical offset the
                    // bands to the right are painted instead.
                    if (this.offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(screenMatrix);
                        canvas.drawRect(0.0F, 0.0F, viewWidth, this.offsetY, backgroundPaint);
                        maskLeft = this.offsetX;
                        maskTop = this.offsetY + widthF * aspectY;
                        canvas.drawRect(maskLeft, maskTop, viewWidth, viewHeight, backgroundPaint);
                    } else {
                        int currentOffsetY = this.offsetY;
                        canvas.restore();
                        if (currentOffsetY == 0) {
                            canvas.setMatrix(screenMatrix);
                            canvas.drawRect(0.0F, 0.0F, this.offsetX, viewHeight, backgroundPaint);
                            maskLeft = this.offsetX + widthF * aspectX;
                            maskTop = this.offsetY;
                            canvas.drawRect(maskLeft, maskTop, viewWidth, viewHeight, backgroundPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.editMode) {
                    // Handles are drawn under the zoom and the collage offset: a white circle per
                    // unlocked layer, in the highlight colour for the selected one, with an arrow
                    // turned along the layer's slope.
                    if (layerGroups != null && layerGroups.get(currentPage).showHandles) {
                        canvas.setMatrix(animMatrix);
                        canvas.translate(this.offsetX, this.offsetY);
                        ArrayList<Layer> layers = layerGroups.get(currentPage).layers;
                        if (layers != null && !layers.isEmpty()) {
                            for (; layerIndex < layers.size(); layerIndex++) {
                                if (!layers.get(layerIndex).locked) {
                                    // White; only the selected layer's
                                    // handle gets the highlight color.
                                    circleFillPaint.setColor(Color.WHITE);
                                    if (layerGroups.get(currentPage).selectedLayer == layerIndex) {
                                        circleFillPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.context,
                                                luxury.art.blend.me.photo.maker.R.color.collage_double_arrow_selected));
                                    }
                                    canvas.drawCircle(layers.get(layerIndex).center.x, layers.get(layerIndex).center.y, handleRadius, circleFillPaint);
                                    canvas.drawCircle(layers.get(layerIndex).center.x, layers.get(layerIndex).center.y, handleRadius, circleStrokePaint);
                                    arrowMatrix.reset();
                                    arrowMatrix.postTranslate(layers.get(layerIndex).center.x - arrowBitmap.getWidth() / 2,
                                            layers.get(layerIndex).center.y - arrowBitmap.getHeight() / 2);
                                    // 57.29577951308232 converts radians to degrees
                                    arrowMatrix.postRotate(-(float) (Math.atan(1.0F / layers.get(layerIndex).slope) * 57.29577951308232),
                                            layers.get(layerIndex).center.x, layers.get(layerIndex).center.y);
                                    canvas.drawBitmap(arrowBitmap, arrowMatrix, circleFillPaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Every event goes to the scale, gesture and rotation detectors first, then through this
         * switch; decorations are realigned after each event, and true keeps the gesture coming.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            // The rotation detector sees every event as well: two fingers turn the selected photo.
            CollageArtActivity.getRotationDetector(CollageArtActivity.this).onTouchEvent(event);
            int action = event.getAction();
            int index = 0;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // previousSelected lets selectCellAt tell a tap on the already selected cell
                    // from a new pick.
                    previousSelected = selectedCell;
                    float x = event.getX();
                    float y = event.getY();
                    lastTouchX = x;
                    lastTouchY = y;
                    snapped = false;
                    activePointerId = event.getPointerId(0);
                    // In edit mode with a cell selected, a touch down records the start point, the
                    // start angle around the cell's centre, and whether it landed on the rotate
                    // handle or on the button; otherwise it selects at the point.
                    if (CollageArtActivity.this.editMode && selectedCell >= 0) {
                        scaleStartPoint.set(x, y);
                        this.centerPoint = pages.get(currentPage).pieces[selectedCell].getCenter();
                        float[] center = this.centerPoint;
                        if (center != null) {
                            startAngle = -FileUtils.computeAngle(x, y, center[0], center[1]);
                        }
                        isRotating = pages.get(currentPage).pieces[selectedCell].isOnRotateHandle(x, y);
                        isButtonPressed = pages.get(currentPage).pieces[selectedCell].isOnButton(x, y);
                    } else {
                        applyTransform(x, y, false);
                    }
                    if (!CollageArtActivity.this.editMode) {
                        if (layerGroups != null && !layerGroups.isEmpty() && layerGroups.get(currentPage).showHandles) {
                            // For hit-testing handles the touch is mapped back through the zoom's
                            // scale and translation and then the collage offset; a handle counts
                            // within twice handleRadius, divided by the zoom scale.
                            animMatrix.getValues(matrixValues);
                            float[] values = matrixValues;
                            float scale = values[0];
                            float translateX = values[2];
                            float translateY = values[5];
                            int left = this.offsetX;
                            lastLayerX = x - left;
                            int top = this.offsetY;
                            lastLayerY = y - top;
                            float localX = (x - translateX) / scale - left;
                            float localY = (y - translateY) / scale - top;
                            layerGroups.get(currentPage).selectedLayer = -1;
                            for (; index < layerGroups.get(currentPage).layers.size(); index++) {
                                Layer layer = layerGroups.get(currentPage).layers.get(index);
                                if (layer.contains(localX, localY, handleRadius * 2.0F / scale) && !layer.locked) {
                                    layerGroups.get(currentPage).selectedLayer = index;
                                }
                            }
                            if (layerGroups.get(currentPage).selectedLayer >= 0) {
                                hideOverlay();
                            }
                            // A touch down while handles are shown is consumed here and skips the
                            // rest of the switch.
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (!CollageArtActivity.this.editMode) {
                        // Releasing a dragged handle commits the layer geometry and fits each
                        // piece to its updated cell.
                        if (layerGroups != null && !layerGroups.isEmpty() && layerGroups.get(currentPage).showHandles && layerGroups.get(currentPage).selectedLayer >= 0) {
                            layerGroups.get(currentPage).update();
                            for (int pieceIndex = 0; pieceIndex < pages.get(currentPage).pieces.length; pieceIndex++) {
                                pages.get(currentPage).pieces[pieceIndex].setBounds(pages.get(currentPage).pieces[pieceIndex].cellRect, CollageArtActivity.limitMovement);
                                updateSpace(currentPage, baseScale, true);
                            }
                            layerGroups.get(currentPage).selectedLayer = -1;
                        }
                    }
                    snapped = false;
                    activePointerId = -1;
                    // A press that began on the button deletes the current image on release.
                    if (isButtonPressed) {
                        CollageArtActivity.this.deleteCurrentImage();
                    }
                    isRotating = false;
                    isButtonPressed = false;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves after a press on the button are ignored.
                    if (!isButtonPressed) {
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);
                        if (!CollageArtActivity.this.editMode) {
                            if (layerGroups != null && !layerGroups.isEmpty() && layerGroups.get(currentPage).showHandles && layerGroups.get(currentPage).selectedLayer >= 0) {
                                if (layerGroups != null && !layerGroups.isEmpty()) {
                                    if (layerGroups.get(currentPage).selectedLayer >= 0) {
                                        animMatrix.getValues(matrixValues);
                                        // Moves the handle by the change since the last event, in
                                        // collage coordinates (touch minus offset).
                                        layerGroups.get(currentPage).moveSelected(x - lastLayerX - this.offsetX, y - lastLayerY - this.offsetY);
                                        lastLayerX = x - this.offsetX;
                                        lastLayerY = y - this.offsetY;
                                        layerGroups.get(currentPage).update();
                                        for (; index < pages.get(currentPage).pieces.length; index++) {
                                            pages.get(currentPage).pieces[index].setBounds(pages.get(currentPage).pieces[index].cellRect, CollageArtActivity.limitMovement);
                                            updateSpace(currentPage, baseScale, true);
                                        }
                                        invalidate();
                                    }
                                    return true;
                                }
                            }
                        }
                        // A drag that starts outside any cell selects whatever cell comes under
                        // the finger.
                        if (selectedCell < 0) {
                            applyTransform(x, y, false);
                        }
                        if (selectedCell >= 0) {
                            if (CollageArtActivity.this.editMode && isRotating) {
                                this.centerPoint = pages.get(currentPage).pieces[selectedCell].getCenter();
                                float[] center = this.centerPoint;
                                float angle = -FileUtils.computeAngle(x, y, center[0], center[1]);
                                float rotation = normalizeAngle(pages.get(currentPage).pieces[selectedCell].rotation);
                                // Snap to right angles within 4 degrees
                                if (rotation != 0.0F && rotation != 90.0F && rotation != 180.0F && rotation != -180.0F && rotation != -90.0F
                                        || !(Math.abs(startAngle - angle) < 4.0F)) {
                                    float target;
                                    if (Math.abs(rotation - startAngle + angle) < 4.0F) {
                                        target = startAngle;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(90.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + 180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (Math.abs(-180.0F - (rotation - startAngle + angle)) < 4.0F) {
                                        target = startAngle + -180.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    } else if (!(Math.abs(-90.0F - (rotation - startAngle + angle)) < 4.0F)) {
                                        snapped = false;
                                    } else {
                                        target = startAngle + -90.0F;
                                        angle = target - rotation;
                                        snapped = true;
                                    }
                                    pages.get(currentPage).pieces[selectedCell].rotate(startAngle - angle);
                                    startAngle = angle;
                                } else {
                                    snapped = true;
                                }
                                float[] pivot = this.centerPoint;
                                // Scaling by drag: the finger's distance from the centre now over
                                // its distance at the last accepted point, so 150 px from 100 px
                                // gives 1.5.
                                float distance = (float) Math.sqrt((x - pivot[0]) * (x - pivot[0]) + (y - pivot[1]) * (y - pivot[1]));
                                PointF start = scaleStartPoint;
                                float startX = start.x;
                                float[] startPivot = this.centerPoint;
                                float startDistanceX = (startX - startPivot[0]) * (startX - startPivot[0]);
                                float startY = start.y;
                                float ratio = distance / (float) Math.sqrt(startDistanceX + (startY - startPivot[1]) * (startY - startPivot[1]));
                                float scale = pages.get(currentPage).pieces[selectedCell].getScale();
                                float minimum = this.minScale;
                                // Below minScale only ratios above 1 are applied, so a piece can
                                // grow back but not shrink further.
                                if (scale >= minimum || scale < minimum && ratio > 1.0F) {
                                    pages.get(currentPage).pieces[selectedCell].scale(ratio, ratio);
                                    scaleStartPoint.set(x, y);
                                }
                            } else {
                                // A plain drag moves the piece by the finger's change since the
                                // last event, bounded according to limitMovement.
                                pages.get(currentPage).pieces[selectedCell].translate(x - lastTouchX, y - lastTouchY, CollageArtActivity.limitMovement);
                                lastTouchX = x;
                                lastTouchY = y;
                            }
                            invalidate();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    isRotating = false;
                    isButtonPressed = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    pinchDistance = 0.0F;
                    // Reads which pointer went up. If it was the tracked one, tracking passes to
                    // pointer 1 when pointer 0 lifted, otherwise to pointer 0.
                    int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(upIndex) == activePointerId) {
                        // Hand tracking over to the remaining pointer
                        if (upIndex == 0) {
                            index = 1;
                        }
                        lastTouchX = event.getX(index);
                        lastTouchY = event.getY(index);
                        activePointerId = event.getPointerId(index);
                    }
                    break;
                }
            }
            applyMatrixToStickers(getCropMatrix());
            return true;
        }

        /**
         * A pinch on a selected cell: the factor is clamped to 0.1..5 and applied to the piece,
         * centred on its own bounds when not busy.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            public boolean onScale(ScaleGestureDetector detector) {
                if (CollageView.this.selectedCell >= 0) {
                    CollageView.this.scaleFactor = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        CollageView.this.scaleFactor = Math.max(0.1f, Math.min(CollageView.this.scaleFactor, 5.0f));
                        CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    } else {
                        CollageView.this.scaleFactor = Math.max(0.1f, Math.min(CollageView.this.scaleFactor, 5.0f));
                        CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    }
                    if (CollageArtActivity.this.busy) {
                        CollageView.this.selectedPiece.scale(CollageView.this.scaleFactor, CollageView.this.scaleFactor);
                    } else {
                        CollageView.this.selectedPiece.scaleAround(CollageView.this.scaleFactor, CollageView.this.scaleFactor, CollageView.this.selectedPiece.bounds.centerX(), CollageView.this.selectedPiece.bounds.centerY());
                    }
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
                return true;
            }
        }

        /**
         * One frame of the zoom pulse. animStep grows by elapsed milliseconds (by 1 on the first
         * frame), the zoom is set from computeOffset(animStep), and the runnable reposts itself
         * until animStep reaches animationTarget; then the matrix saved by scheduleRedraw is
         * restored. Only the first piece's bounds are invalidated.
         */
        public class AnimationRunnable implements Runnable {

            public void run() {
                int deltaTime;
                boolean reschedule = true;
                // Nanoseconds since the last frame are turned into milliseconds and then divided
                // by frameTimeDivisor, which must not be zero. For example, 48 ms with frameTimeDivisor 3
                // gives 16.
                deltaTime = (int) (((float) (System.nanoTime() - CollageView.this.lastFrameTime)) / 1000000.0f);
                deltaTime /= CollageView.this.frameTimeDivisor;
                if (deltaTime <= 0) {
                    deltaTime = 1;
                }
                // With 16 ms frames and divisor 1, the steps run about 1, 17, 33, so the 31-step
                // pulse ends on the third frame.
                CollageView.this.animStep = CollageView.this.animStep == 0 ? CollageView.this.animStep + 1 : CollageView.this.animStep + deltaTime;
                CollageView.applyZoomMatrixOf(CollageView.this, 0, CollageView.this.animMatrix, CollageView.this.computeOffset(CollageView.this.animStep), false);
                if (CollageView.this.animStep >= CollageView.this.animationTarget) {
                    CollageView.this.isAnimating = false;
                    reschedule = false;
                }
                if (reschedule) {
                    // frameDelay is used as the delay in milliseconds before the next frame.
                    CollageView.this.postDelayed(this, (long) CollageView.this.frameDelay);
                } else {
                    CollageView.this.animMatrix.set(CollageView.this.savedMatrix);
                }
                CollageView.this.pages.get(CollageView.this.currentPage).pieces[0].bounds.roundOut(CollageView.this.invalidRect);
                CollageView.this.invalidate(CollageView.this.invalidRect);
                CollageView.this.lastFrameTime = System.nanoTime();
            }
        }

        /**
         * Two-finger rotation of the selected piece, snapping to right angles within 4 degrees;
         * angle holds the detector reading from the previous event.
         */
        public class RotationListener implements RotationDetector.Listener {

            @Override
            public void onRotate(RotationDetector detector) {
                if (CollageView.this.selectedCell >= 0) {
                    float rotAngle = detector.getAngle();
                    CollageView.this.selectedPiece = CollageView.this.pages.get(CollageView.this.currentPage).pieces[CollageView.this.selectedCell];
                    float pieceAngle = CollageView.this.normalizeAngle(CollageView.this.selectedPiece.rotation);
                    // a piece already on a right angle stays there for small rotations
                    if ((pieceAngle == 0.0f || pieceAngle == 90.0f || pieceAngle == 180.0f || pieceAngle == -180.0f || pieceAngle == -90.0f)
                            && Math.abs(CollageView.this.angle - rotAngle) < 4.0f) {
                        CollageView.this.isDirty = true;
                        return;
                    }
                    // snap to the nearest right angle within 4 degrees
                    if (Math.abs(pieceAngle - CollageView.this.angle + rotAngle) < 4.0f) {
                        rotAngle = CollageView.this.angle - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(90.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle + 90.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(180.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle + 180.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(-180.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle - 180.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    }
                    if (Math.abs(-90.0f - (pieceAngle - CollageView.this.angle + rotAngle)) < 4.0f) {
                        rotAngle = CollageView.this.angle - 90.0f - pieceAngle;
                        CollageView.this.isDirty = true;
                    } else {
                        CollageView.this.isDirty = false;
                    }
                    // The piece turns by the change since the previous reading, and angle keeps
                    // the new one.
                    CollageView.this.selectedPiece.rotate(CollageView.this.angle - rotAngle);
                    CollageView.this.angle = rotAngle;
                    CollageView.this.invalidate();
                    CollageView.this.requestLayout();
                }
            }
        }

        /**
         * Cache of blurred backgrounds, filled by setBlurredBackground and cleared in onDestroy.
         */
        public BitmapCache bitmapCache;

        public CollageArtActivity getOwnerActivity() {
            return CollageArtActivity.this;
        }

        /**
         * The angle brought into -180..180 degrees.
         */
        public float normalizeAngle(float angle) {
            // Java's % keeps the sign: -370 gives -10, 540 gives 180 (kept), and 200 becomes -160
            // after the adjustment.
            float normalized = angle % 360.0f;
            if (normalized > 180.0f) {
                normalized -= 360.0f;
            } else if (normalized < -180.0f) {
                normalized += 360.0f;
            }
            return normalized;
        }

        /**
         * Blurred background: the background image picked in the background panel (or, without
         * one, the first photo) blurred by radius and stretched over the collage; with cascade it is
         * drawn again into spacing nested frames.
         */
        public void setBlurredBackground(int radius, boolean cascade) {
            PatternPanel panel = patternPanel;
            Bitmap source = panel != null && panel.bitmap != null && !panel.bitmap.isRecycled() ? panel.bitmap : bitmaps[0];
            if (bitmapCache == null) {
                bitmapCache = new BitmapCache();
            }
            // The cache returns the blurred copy; backgroundSrcRect then spans all of it.
            backgroundBitmap = bitmapCache.blurred(source, radius);
            backgroundSrcRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            backgroundMode = cascade ? 2 : 1;
            postInvalidate();
        }

        /**
         * Zooms the cells around the collage's centre: matrix becomes the zoom computeZoom gives for
         * value on that page, and value is kept (sizeValue) for page changes.
         */
        public void applyZoomMatrix(int page, Matrix matrix, int value, boolean ripple) {
            sizeValue = value;
            // The page is clamped into cellAreas, so an out-of-range page uses the nearest valid
            // one.
            float zoom = computeZoom(Math.max(0, Math.min(page, cellAreas.size() - 1)), value, ripple);
            // Pivot at the collage centre: the offset plus half of size x aspect on each axis.
            matrix.setScale(zoom, zoom, offsetX + aspectX * collageSize / 2.0f, offsetY + aspectY * collageSize / 2.0f);
            postInvalidate();
        }

        /**
         * The spacing between the cells of a page, kept (baseScale) for page changes. The photos
         * follow their cells; handlesMoved marks the calls after a border drag.
         */
        public void updateSpace(int page, float space, boolean handlesMoved) {
            baseScale = space;
            for (Piece piece : pages.get(page).pieces) {
                piece.setSpace(space);
            }
            postInvalidate();
        }

        /**
         * The cell under a touch: a touch down selects it and shows the cell menu, a tap on the cell
         * that was selected before lets it go, as does a touch beside the cells. After the swap
         * button (swapPending) a tap on another cell swaps the two photos instead.
         */
        public void selectCellAt(float x, float y, boolean tap) {
            float[] point = {x, y};
            // The touch is mapped back through the inverse zoom so hit-testing happens in unzoomed
            // cell coordinates.
            Matrix inverse = new Matrix();
            animMatrix.invert(inverse);
            inverse.mapPoints(point);
            Piece[] pieces = pages.get(currentPage).pieces;
            int hit = -1;
            // Top piece first, stopping at the first hit.
            for (int i = pieces.length - 1; i >= 0 && hit < 0; i--) {
                if (pieces[i].containsPoint(point[0], point[1])) {
                    hit = i;
                }
            }
            if (swapPending) {
                // While a swap is pending, a tap on a different cell swaps it with the selected
                // one; anything else is ignored and the swap stays pending.
                if (tap && hit >= 0 && selectedCell >= 0 && hit != selectedCell) {
                    swapPending = false;
                    swapCells(selectedCell, hit);
                }
                return;
            }
            if (hit < 0 || tap && previousSelected == hit) {
                hideOverlay();
                return;
            }
            selectedCell = hit;
            contextMenu.setVisibility(View.VISIBLE);
            postInvalidate();
        }

        /**
         * Crops the selected cell's photo to the rectangle (in photo pixels) and shows the cut-out
         * in that cell on every page.
         */
        public void applyCrop(int left, int top, int right, int bottom) {
            if (selectedCell < 0) {
                return;
            }
            Bitmap source = pages.get(currentPage).pieces[selectedCell].getBitmap();
            // Width and height are at least 1, so an empty rectangle still yields a one-pixel
            // bitmap.
            Bitmap cropped = Bitmap.createBitmap(source, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
            for (PieceGroup page : pages) {
                page.pieces[selectedCell].replaceBitmap(cropped, false, gridLocked);
            }
            bitmaps[selectedCell] = cropped;
            invalidate();
        }

        /**
         * The screen mode button: on to the next of Instagram (0), the first photo's ratio (1) and
         * square (2).
         */
        public void cycleLayoutState() {
            screenMode = (screenMode + 1) % 3;
            applyMode();
        }

        /**
         * Renders the collage as saved: the cells (without selection marks or border handles), the
         * pen strokes, stickers and texts, cut to the collage's size * aspect; writes it as a JPEG
         * to the save folder and returns its path, or null when it can't be written.
         */
        public String saveCollageImage(int size, int height) {
            // Falls back to the constructor's sizes when the view has not been laid out.
            int width = getWidth() > 0 ? getWidth() : viewWidth;
            int fullHeight = getHeight() > 0 ? getHeight() : viewHeight;
            Bitmap full = Bitmap.createBitmap(width, fullHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(full);
            int selected = selectedCell;
            LayerGroup group = layerGroups.isEmpty() ? null : layerGroups.get(currentPage);
            boolean handles = group != null && group.showHandles;
            // Selection and handles are switched off only for this draw and restored right after
            // it.
            selectedCell = -1;
            if (handles) {
                group.showHandles = false;
            }
            int saveCount = canvas.save();
            draw(canvas);
            canvas.restoreToCount(saveCount);
            selectedCell = selected;
            if (handles) {
                group.showHandles = true;
            }
            // Pen strokes and then stickers are drawn over the collage at the same origin.
            collageContainer.draw(canvas);
            stickerContainer.draw(canvas);
            // Crops to the collage rectangle within the bitmap: size 1080 at 4:5 with offsetY 285
            // gives a 1080x1350 crop starting at y 285.
            int left = Math.max(0, offsetX);
            int top = Math.max(0, offsetY);
            int collageWidth = Math.min((int) (aspectX * size), width - left);
            int collageHeight = Math.min((int) (aspectY * size), fullHeight - top);
            Bitmap collage = Bitmap.createBitmap(full, left, top, Math.max(1, collageWidth), Math.max(1, collageHeight));
            // A timestamped file name in the folder FileUtils.ensureDir returns.
            File file = new File(FileUtils.ensureDir(CollageArtActivity.this), "collage_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Written as JPEG at quality 95; try-with-resources closes the stream.
                collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                return null;
            }
            return file.getAbsolutePath();
        }
    }


    public RelativeLayout bottomBar2;


	public int lastSelection = -1;

    // Passed to piece translation and bounds; static, so shared by every instance.
    public static boolean limitMovement = false;
    public Bitmap[] sourceBitmaps;
    public float widthRatio;
    public RecyclerView recyclerView;
    public LinearLayout toolsLayout;
    public int layoutWidth;
    public int layoutHeight;
    public ViewGroup decorateViewGroup;
    public CollageAdapter collageAdapter;
    public int patternIndex;
    public NinePatchDrawable shadowDrawable;
    public Button actionButton;
    public ImageButton backButton;
    public ImageButton menuButton;
    public SeekBar cornerSeekBar;
    public View toolbarView;
    public View contentView;
    public View footerView;
    public TextView infoText;
    public SeekBar shadowSeekBar;
    public int itemCount = 14;
    public boolean editMode = false;
    public float scaleFactor = 1.0F;
    public float zoomFactor = 1.0F;
    public boolean isSaved = false;


    public ViewGroup container;


    // Shared slider handler. Corner radius, spacing, zoom, sticker opacity and blur, cascade count
    // and border width apply at once; the collage blur sliders update at most once per 350 ms
    // while dragging and always on release, and copy their value into each other. Motion blur and
    // focal zoom apply only on release.
    public class SeekListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isCascade = false;
            if (seekBar.getId() == R.id.seekbar_round) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.setCornerRadiusOf(CollageArtActivity.this.collageView, (float) progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.updateSpaceOf(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.currentPage, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (CollageArtActivity.this.collageView != null) {
                    CollageView.applyZoomMatrixOf(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.currentPage, CollageArtActivity.this.collageView.animMatrix, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    // Sticker blur progress is rescaled by FileUtils before it reaches the
                    // sticker.
                    progress = (int) FileUtils.scaleProgress(progress);
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setBlurSticker(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                if (CollageArtActivity.this.collageView != null) {
                    // progress + 1, so progress 0 still draws one nested frame.
                    CollageArtActivity.this.collageView.spacing = progress + 1;
                    CollageArtActivity.this.collageView.invalidate();
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                if (CollageArtActivity.this.alphaFactor <= 0.0f) {
                    CollageArtActivity.this.alphaFactor = 1.0f;
                }
                // (progress - 1) x density x 0.4: progress 11 at density 3 gives 12.
                CollageStyle.borderWidth = ((float) (progress - 1)) * CollageArtActivity.this.alphaFactor * 0.4f;
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.invalidate();
                }
            }
            // blur updates are throttled to one every 350 ms while dragging
            if ((seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade)
                    && System.currentTimeMillis() - CollageArtActivity.getLastTapTime(CollageArtActivity.this) > 350) {
                CollageArtActivity.setLastTapTime(CollageArtActivity.this, System.currentTimeMillis());
                // Radius is progress / 4 clamped to 0..25: 60 gives 15, and 120 gives 25.
                float blur = ((float) progress) / 4.0f;
                float maxBlur = 25.0f;
                if (blur > 25.0f) {
                    blur = maxBlur;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                // Setting the other slider re-enters this method, but lastTapTime was just
                // updated, so that call does not blur again.
                if (isCascade) {
                    if (CollageArtActivity.this.blurSeekBar != null) {
                        CollageArtActivity.this.blurSeekBar.setProgress(progress);
                    }
                } else if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                    CollageArtActivity.this.cascadeBlurSeekBar.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.setBlurredBackground((int) blur, isCascade);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching a slider resets the throttle clock, so the first blur update while dragging
            // waits 350 ms.
            CollageArtActivity.setLastTapTime(CollageArtActivity.this, System.currentTimeMillis());
        }

        /**
         * Release always applies the final blur, whatever the throttle says.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                int progress = seekBar.getProgress();
                float blur = ((float) progress) / 4.0f;
                float maxBlur = 25.0f;
                if (blur > 25.0f) {
                    blur = maxBlur;
                }
                if (blur < 0.0f) {
                    blur = 0.0f;
                }
                boolean isCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                if (isCascade) {
                    if (CollageArtActivity.this.blurSeekBar != null) {
                        CollageArtActivity.this.blurSeekBar.setProgress(progress);
                    }
                } else if (CollageArtActivity.this.cascadeBlurSeekBar != null) {
                    CollageArtActivity.this.cascadeBlurSeekBar.setProgress(progress);
                }
                if (CollageArtActivity.this.collageView != null) {
                    CollageArtActivity.this.collageView.setBlurredBackground((int) blur, isCascade);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    // Distance is progress / 10 and angle progress x 0.45: 25 and 100 give 2.5 and
                    // 45.
                    float distance = ((float) CollageArtActivity.getMotionBlurDistanceSeek(CollageArtActivity.this).getProgress()) / 10.0f;
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setMotionBlur(distance, ((float) CollageArtActivity.getMotionBlurAngleSeek(CollageArtActivity.this).getProgress()) * 0.45f);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (CollageArtActivity.getSelectedSticker(CollageArtActivity.this) != null) {
                    // Focal zoom takes the vertical progress first, then the horizontal.
                    CollageArtActivity.getSelectedSticker(CollageArtActivity.this).setFocalZoom(CollageArtActivity.getFocalVerticalSeekBar(CollageArtActivity.this).getProgress(), CollageArtActivity.getFocalHorizontalSeekBar(CollageArtActivity.this).getProgress());
                }
            }
        }
    }
}
