package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;

import c.m.a.n_2;
import core.app.adapter.GroupAdapter;
import app.sticker.adapter.ItemAdapter;
import core.app.adapter.OptionAdapter;
import core.app.fragments.BackgroundFragment;
import core.app.fragments.BlurMaskFragment;
import core.app.fragments.FrameFragment;
import app.overlay.OverlayFragment;
import app.fragment.StickerFragment;
import core.app.fragments.TextFragment;
import core.app.fragments.WatermarkFragment;
import core.app.text.tool.TextTool;
import core.app.tools.adjust.AdjustFragment;
import core.app.tools.blur.BlurEraseFragment;
import core.app.tools.brush.BrushFragment;
import core.app.tools.draw.DrawFragment;
import core.app.tools.editor.EraserView;
import core.app.tools.editor.Material;
import core.app.tools.editor.PreviewHost;
import core.app.tools.editor.StickerGroup;
import core.app.tools.editor.StickerSelectionManager;
import core.app.tools.editor.StickerView;
import core.app.tools.erase.EraseFragment;
import app.fragment.FilterFragment;
import core.app.util.BlurUtils;
import core.app.util.LoadingDialog;
import shared.photo.collage.decor.config.DecorConfig;
import shared.photo.collage.decor.model.frame.FrameParams;
import shared.photo.collage.decor.model.frame.picker.ImagePickerView;
import shared.photo.collage.decor.model.item.DecorateItem;
import java.util.ArrayList;
import java.util.List;

/**
 * TargetApi only silences lint for API 13 calls. It adds no runtime version check.
 */
@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {

    /**
     * Hooks every child added to the decoration container. The cast is unchecked, so any child
     * that is not a DecorateView throws ClassCastException as soon as it is added.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // Runs on every touch release of a decoration, so the item's stored matrix is
                    // refreshed from the activity's current transform each time a drag or pinch
                    // ends, not while it is under way.
                    decorateItem.updateMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        /**
         * Nothing is detached here, so a removed child keeps its touch-up listener.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    // Tab icons in their normal and selected state, in tab order
    public static final int[] TAB_ICONS;
    /**
     * Must match TAB_ICONS in length and order. Entry i is the selected form of entry i, and both
     * arrays are read with the same tab index.
     */
    public static final int[] TAB_ICONS_SELECTED;
    public FrameLayout previewContainer;
    public LinearLayout eraserOptionsLayout;
    public LinearLayout stickerToolsBar;
    public LinearLayout brushOptionsLayout;
    public Bitmap resultBitmap;
    public LinearLayout seekBarLayout;
    public ImageButton brushButton;
    public RelativeLayout mainToolsLayout;
    public ImageButton eraserButton;
    public LinearLayout toolsBar;
    public ImageButton restoreButton;
    public RelativeLayout rootLayout;
    public LinearLayout subToolsBar;
    public int screenWidth;
    public Matrix frameMatrix;
    public OptionAdapter optionAdapter;
    public Bundle extras;
    public Matrix backgroundMatrix;
    public SeekBar opacitySeekBar;
    public LinearLayoutManager frameLayoutManager;
    public Matrix foregroundMatrix;
    public EraserView eraserView;
    public LinearLayoutManager stickerLayoutManager;
    public StickerView selectedSticker;
    public RecyclerView overlayRecyclerView;
    public RelativeLayout headerLayout;
    public View blendPanel;
    public LinearLayout opacityLayout;
    public boolean isPipMode;
    public EditorCanvasView canvasView;
    public RelativeLayout eraserLayout;
    public Animation slideInAnimation;
    public SeekBar motionBlurDistanceSeekBar;
    public boolean isDrawing;
    public Animation slideOutAnimation;
    public SeekBar motionBlurAngleSeekBar;
    public boolean isEraserMode;
    public Animation fadeInAnimation;
    public SeekBar stickerOpacitySeekBar;
    public boolean isBlendMode;
    public View eraserToolPanel;
    public Animation fadeOutAnimation;
    public SeekBar focalZoomVerticalSeekBar;
    public Bitmap eraserBitmap;
    public StickerSelectionManager stickerSelectionManager;
    public SeekBar focalZoomHorizontalSeekBar;
    public Button[] toolButtons;
    public ImagePickerView imagePickerView;
    public FrameLayout stickerContainer;
    public Bitmap overlayBitmap;
    public FrameLayout fragmentContainer;
    public i.a.a.a.a.a_2 imageFilter;
    public DrawFragment drawFragment;
    public boolean isOverlayMode;
    public TextTool textTool;
    public String[] assetPaths;
    public float scaleFactor;
    public ImageView previewImage;
    public OverlayFragment overlayFragment;
    public ViewFlipper viewFlipper;
    public ImageView compareImage;
    public StickerView addedSticker;
    public TextFragment textFragment;
    public StickerGroup stickerGroup;
    public i.a.a.a.a.a_2 blendFilter;
    public StickerFragment stickerFragment;
    public View watermarkToolPanel;
    public int selectedToolIndex;
    public BackgroundFragment backgroundFragment;
    public View selectedTabView;
    public FrameFragment frameFragment;
    public ItemAdapter frameAdapter;
    public HorizontalScrollView toolsScrollView;
    public FilterFragment filterFragment;
    public ItemAdapter backgroundAdapter;
    public BlurMaskFragment blurMaskFragment;
    public List<Material> materials;
    public String imagePath;
    public WatermarkFragment watermarkFragment;
    public WaterMarkView waterMarkView;
    public BrushFragment brushFragment;
    public DecorConfig decorConfig;
    public BlurEraseFragment blurEraseFragment;
    public boolean isEdited;
    public LoadingDialog loadingDialog;
    public EraseFragment eraseFragment;
    public AdjustFragment adjustFragment;
    public float ratio;
    public int currentTab;
    public Bitmap stickerFrameBitmap;
    public int screenHeight;
    public Bitmap stickerMaskBitmap;
    public FrameParams frameParams;
    public SeekBar brushSizeSeekBar;
    public LinearLayout bannerLayout;
    public SeekBar brushHardnessSeekBar;
    public int editMode;
    public TextView seekBarValueText;
    public TextView sizeCountText;
    public GroupAdapter groupAdapter;
    public TextView hardnessCountText;
    public Bitmap sourceBitmap;
    public RecyclerView frameRecyclerView;
    public CircleSizePaint brushSizePaint;
    public Bitmap frameBitmap;
    public RecyclerView stickerRecyclerView;
    public ImageButton drawButton;
    public Bitmap backgroundBitmap;
    public FrameLayout stickerToolsContainer;
    public LinearLayout drawOptionsLayout;
    public String tag = "Editor";
    /**
     * These indices point into the tab icon arrays: 2 is the magic wand, 3 the like icon, 4
     * transparency and 5 blur. Reordering the arrays means changing these too.
     */
    public int alphaTabIndex = 4;
    public int blurTabIndex = 5;
    public int stickerTabIndex = 3;
    /**
     * Both refer to this activity itself, held under the host and Context types.
     */
    public c.m.a.c_2 hostActivity = this;
    public Context context = this;
    public int effectTabIndex = 2;
    public Matrix savedMatrix = new Matrix();
    public Matrix tempMatrix = new Matrix();
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * -1 means no background is selected. lastTabIndex, selectedFrameIndex and
     * selectedOverlayIndex use -1 the same way.
     */
    public int selectedBackgroundIndex = -1;
    public int textFragmentContainerId = luxury.art.blend.me.photo.maker.R.id.pip_text_view_fragment_container;
    public int lastTabIndex = -1;
    public boolean showWatermark = true;
    /**
     * Starts fully opaque. The foreground seek bar writes its progress here and straight into
     * Paint.setAlpha, which takes 0 to 255, so that bar's range must stay within it.
     */
    public int foregroundAlpha = 255;
    public AdjustFragment.AdjustListener adjustListener = new AdjustFragment.AdjustListener() {
        // Cancelling leaves the canvas as it was and does not record an edit.
        @Override
        public void onCancel() {
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this));
            transaction.a();
        }

        @Override
        public void onApply(int value1, int value2, int value3, int value4) {
            // The adjustment reaches the canvas before the fragment's bitmap reference is cleared
            // and the fragment is dismissed. Only this path, not onCancel, reports an edit through
            // onEditApplied.
            FrameEditorActivity.this.canvasView.applyAdjustment(value1, value2, value3, value4);
            FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Opacity and blur follow the bar while it is dragged. Motion blur and focal zoom are
            // applied only on release, in onStopTrackingTouch. With no sticker selected, every
            // sticker bar is ignored.
            if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBitmapAlpha(progress);
                }
            } else if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // The cast truncates the radius to a whole number.
                    int radius = (int) BlurUtils.progressToRadius(progress);
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBlurSticker(radius);
                }
            } else {
                Paint paint;
                if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.skb_pip_foreground) {
                    // Only the foreground value is kept in a field. The background alpha lives
                    // only in its paint.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    paint = FrameEditorActivity.this.canvasView.foregroundPaint;
                } else {
                    // Any other bar returns here, so it never touches either paint and never
                    // triggers a redraw.
                    if (bar.getId() != luxury.art.blend.me.photo.maker.R.id.skb_pip_background) {
                        return;
                    }
                    paint = FrameEditorActivity.this.canvasView.backgroundPaint;
                }
                paint.setAlpha(progress);
                // postInvalidate only schedules a redraw, so dragging does not draw synchronously,
                // and the call is allowed off the UI thread.
                FrameEditorActivity.this.canvasView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            // Releasing the pip blur bar takes no action in this listener.
            if (id != luxury.art.blend.me.photo.maker.R.id.pip_blur_seek_bar) {
                if (id != luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_motion_blur_distance
                        && id != luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                        // Both focal zoom positions are read together, so releasing either bar
                        // also resends the current position of the other.
                        FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this)
                                .setFocalZoom(FrameEditorActivity.getFocalZoomVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                FrameEditorActivity.getFocalZoomHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                    }
                } else if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // Distance is the raw progress as a float. Dividing by 1 only converts the
                    // type.
                    float distance = FrameEditorActivity.getMotionBlurDistanceSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                    // progress 0..100 mapped to 0..360 degrees
                    float angle = FrameEditorActivity.getMotionBlurAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
                    // For example, angle progress 25 gives 90 degrees, and distance progress 40
                    // gives a distance of 40.
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setMotionBlur(distance, angle);
                }
            }
        }
    };
    public List<String> imagePaths = new ArrayList<>();
    public boolean stickerSelected = false;
    public boolean isFrameLoaded = false;
    public boolean isStickerAdded = false;
    public boolean isWatermarkShown = false;
    public boolean isAlphaMode = false;
    public boolean isBlurMode = false;
    public boolean isFirstLaunch = true;
    public List<Material> frameMaterials = new ArrayList<>();
    public List<Material> backgroundMaterials = new ArrayList<>();
    public List<Material> stickerMaterials = new ArrayList<>();
    public List<Material> overlayMaterials = new ArrayList<>();
    public boolean isSaving = false;
    public int selectedFrameIndex = -1;
    public boolean isAdShown = false;
    public boolean isAdLoading = false;
    public ArrayList<View> stickerViews = new ArrayList<>();
    public int selectedOverlayIndex = -1;
    /**
     * Keeps the eraser undo and redo buttons enabled in step with the eraser's history. Each call
     * looks the button up by id, so both buttons must exist in the current layout.
     */
    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoUnavailable() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    public StickerView.StickerListener stickerListener = new StickerView.StickerListener() {
        @Override
        public void onStickerCopy(Bitmap bitmap, Matrix matrix) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            FrameEditorActivity.setAddedSticker(activity, new StickerView(activity, bitmap, null, activity.stickerFrameBitmap, activity.stickerMaskBitmap, "", ""));
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this)
                    .setTextAndStickerSelectedListner(StickerSelectionManager.listenerFor(FrameEditorActivity.this.stickerContainer));
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this)
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerListener(FrameEditorActivity.this));
            // place the copy beside the original
            matrix.postTranslate(100.0F, 0.0F);
            // postTranslate changes the matrix object passed in, shifting it 100 px along x, so
            // the copy starts offset from the original by that amount.
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this).setMatix(matrix);
            FrameEditorActivity activity1 = FrameEditorActivity.this;
            activity1.setupSticker(FrameEditorActivity.getAddedSticker(activity1));
            FrameEditorActivity activity2 = FrameEditorActivity.this;
            activity2.stickerContainer.addView(FrameEditorActivity.getAddedSticker(activity2));
        }

        @Override
        public void onStickerSelected(StickerView sticker) {
            FrameEditorActivity.setStickerSelected(FrameEditorActivity.this, true);
            // Edit mode 9 is set while a sticker is selected. A tool index of -1 means no main
            // tool is selected.
            FrameEditorActivity.this.setEditMode(9);
            FrameEditorActivity.setSelectedToolIndex(FrameEditorActivity.this, -1);
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getStickerToolsBar(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getMainToolsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getToolsBar(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getSubToolsBar(FrameEditorActivity.this).setVisibility(View.GONE);
            // Called after the visibility changes, so the sticker tools are drawn above their
            // siblings.
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getHeaderLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getBottomBar(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getBottomPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.callUpdateStickerControls(FrameEditorActivity.this);
        }

        @Override
        public void onStickerDeselected(StickerView sticker) {
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerToolsBar(FrameEditorActivity.this).setVisibility(View.GONE);
            // While the sticker tab is active, the selected flag and the sticker tools stay on, so
            // another sticker can be picked without leaving the tab.
            if (!FrameEditorActivity.isStickerTabActive(FrameEditorActivity.this)) {
                FrameEditorActivity.setStickerSelected(FrameEditorActivity.this, false);
                FrameEditorActivity.callShowStickerTools(FrameEditorActivity.this, false);
            }
            FrameEditorActivity.callRestoreMainControls(FrameEditorActivity.this);
        }
    };
    public BlurEraseFragment.ResultListener blurEraseListener = new BlurEraseFragment.ResultListener() {
        // Hands the result to the canvas, then clears the fragment's bitmap reference before
        // dismissing the fragment and recording the edit.
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean closed) {
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };
    /**
     * Same flow as blurEraseListener, but for the blur mask fragment. The mask fragment's bitmap
     * reference is not cleared here.
     */
    public BlurEraseFragment.ResultListener blurMaskListener = new BlurEraseFragment.ResultListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
            transaction.a();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean closed) {
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };
    /**
     * On a result, the erase fragment is dismissed, and so is the blur mask fragment if one
     * exists, so both panels close together. This path does not call onEditApplied.
     */
    public EraseFragment.EraseListener eraseListener = new EraseFragment.EraseListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FrameEditorActivity.getEraseFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getEraseFragment(FrameEditorActivity.this));
            transaction.a();
            // The blur mask fragment may never have been created, hence the null check before
            // building a second transaction.
            if (FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this) != null) {
                n_2 maskTransaction = FrameEditorActivity.this.o().a();
                maskTransaction.d(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
                maskTransaction.a();
            }
        }

        @Override
        public void onClose(boolean closed) {
            n_2 transaction = FrameEditorActivity.this.o().a();
            transaction.d(FrameEditorActivity.getEraseFragment(FrameEditorActivity.this));
            transaction.a();
        }
    };

    static {
        // Loaded once when the class is initialised, before any instance exists. If the native
        // library is missing, class initialisation fails with UnsatisfiedLinkError and the
        // activity cannot be created.
        System.loadLibrary("NativeImageProcessor");
        TAB_ICONS = new int[]{luxury.art.blend.me.photo.maker.R.drawable.ic_add_frame,
                luxury.art.blend.me.photo.maker.R.drawable.background,
                luxury.art.blend.me.photo.maker.R.drawable.magic_wand, luxury.art.blend.me.photo.maker.R.drawable.like,
                luxury.art.blend.me.photo.maker.R.drawable.transparency_white,
                luxury.art.blend.me.photo.maker.R.drawable.blur_white,
                luxury.art.blend.me.photo.maker.R.drawable.watermark,
                luxury.art.blend.me.photo.maker.R.drawable.eraser_nomal,
                luxury.art.blend.me.photo.maker.R.drawable.ic_overlay};
        TAB_ICONS_SELECTED = new int[]{luxury.art.blend.me.photo.maker.R.drawable.ic_add_frame_sel,
                luxury.art.blend.me.photo.maker.R.drawable.background_blue,
                luxury.art.blend.me.photo.maker.R.drawable.magic_wand_blue,
                luxury.art.blend.me.photo.maker.R.drawable.like_blue,
                luxury.art.blend.me.photo.maker.R.drawable.transparency,
                luxury.art.blend.me.photo.maker.R.drawable.blur_blue,
                luxury.art.blend.me.photo.maker.R.drawable.watermark_blue,
                luxury.art.blend.me.photo.maker.R.drawable.eraser_selected,
                luxury.art.blend.me.photo.maker.R.drawable.ic_overlay_blue};
    }

    /**
     * Static accessors let the anonymous listeners reach the activity's fields through an explicit
     * instance.
     */
    public static SeekBar getMotionBlurDistanceSeekBar(FrameEditorActivity activity) {
        return activity.motionBlurDistanceSeekBar;
    }

    public static LoadingDialog getLoadingDialog(FrameEditorActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns the activity's own list, not a copy, typed as a raw ArrayList.
     */
    public static ArrayList getStickerViews(FrameEditorActivity activity) {
        return activity.stickerViews;
    }

    public static void callRefreshViews(FrameEditorActivity activity) {
        activity.refreshViews();
    }

    public static HorizontalScrollView getToolsScrollView(FrameEditorActivity activity) {
        return activity.toolsScrollView;
    }

    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static TextView getSizeCountText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }

    public static CircleSizePaint getBrushSizePaint(FrameEditorActivity activity) {
        return activity.brushSizePaint;
    }

    public static TextView getHardnessCountText(FrameEditorActivity activity) {
        return activity.hardnessCountText;
    }

    public static SeekBar getMotionBlurAngleSeekBar(FrameEditorActivity activity) {
        return activity.motionBlurAngleSeekBar;
    }

    public static StickerFragment getStickerFragment(FrameEditorActivity activity) {
        return activity.stickerFragment;
    }

    public static FrameFragment getFrameFragment(FrameEditorActivity activity) {
        return activity.frameFragment;
    }

    public static FilterFragment getFilterFragment(FrameEditorActivity activity) {
        return activity.filterFragment;
    }

    public static WatermarkFragment getWatermarkFragment(FrameEditorActivity activity) {
        return activity.watermarkFragment;
    }

    public static BlurEraseFragment getBlurEraseFragment(FrameEditorActivity activity) {
        return activity.blurEraseFragment;
    }

    public static BlurMaskFragment getBlurMaskFragment(FrameEditorActivity activity) {
        return activity.blurMaskFragment;
    }

    public static DrawFragment getDrawFragment(FrameEditorActivity activity) {
        return activity.drawFragment;
    }

    public static EraseFragment getEraseFragment(FrameEditorActivity activity) {
        return activity.eraseFragment;
    }

    public static SeekBar getFocalZoomVerticalSeekBar(FrameEditorActivity activity) {
        return activity.focalZoomVerticalSeekBar;
    }

    public static SeekBar getFocalZoomHorizontalSeekBar(FrameEditorActivity activity) {
        return activity.focalZoomHorizontalSeekBar;
    }

    public static boolean isStickerSelected(FrameEditorActivity activity) {
        return activity.stickerSelected;
    }

    /**
     * Setters return the value they store, so a call can be used as an expression.
     */
    public static int setSelectedToolIndex(FrameEditorActivity activity, int selectedToolIndex) {
        activity.selectedToolIndex = selectedToolIndex;
        return selectedToolIndex;
    }

    public static AdjustFragment getAdjustFragment(FrameEditorActivity activity) {
        return activity.adjustFragment;
    }

    public static StickerView setSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.selectedSticker = sticker;
        return sticker;
    }

    public static FrameParams setFrameParams(FrameEditorActivity activity, FrameParams frameParams) {
        activity.frameParams = frameParams;
        return frameParams;
    }

    public static void callUpdateBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.updateBitmap(bitmap);
    }

    public static void callLoadBitmap(FrameEditorActivity activity, Bitmap bitmap, boolean flag) {
        activity.loadBitmap(bitmap, flag);
    }

    public static void callShowStickerTools(FrameEditorActivity activity, boolean show) {
        activity.showStickerTools(show);
    }

    public static int setForegroundAlpha(FrameEditorActivity activity, int foregroundAlpha) {
        activity.foregroundAlpha = foregroundAlpha;
        return foregroundAlpha;
    }

    public static StickerView setAddedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.addedSticker = sticker;
        return sticker;
    }

    public static void callOnEditApplied(FrameEditorActivity activity) {
        activity.onEditApplied();
    }

    public static boolean setStickerAdded(FrameEditorActivity activity, boolean isStickerAdded) {
        activity.isStickerAdded = isStickerAdded;
        return isStickerAdded;
    }

    public static int setSelectedFrameIndex(FrameEditorActivity activity, int selectedFrameIndex) {
        activity.selectedFrameIndex = selectedFrameIndex;
        return selectedFrameIndex;
    }

    public static FrameLayout getStickerToolsContainer(FrameEditorActivity activity) {
        return activity.stickerToolsContainer;
    }

    public static boolean setStickerSelected(FrameEditorActivity activity, boolean stickerSelected) {
        activity.stickerSelected = stickerSelected;
        return stickerSelected;
    }

    public static int setCurrentTab(FrameEditorActivity activity, int currentTab) {
        activity.currentTab = currentTab;
        return currentTab;
    }

    public static LinearLayout getStickerToolsBar(FrameEditorActivity activity) {
        return activity.stickerToolsBar;
    }

    public static RelativeLayout getMainToolsLayout(FrameEditorActivity activity) {
        return activity.mainToolsLayout;
    }

    public static LinearLayout getToolsBar(FrameEditorActivity activity) {
        return activity.toolsBar;
    }

    public static LinearLayout getSubToolsBar(FrameEditorActivity activity) {
        return activity.subToolsBar;
    }

    public static RelativeLayout getHeaderLayout(FrameEditorActivity activity) {
        return activity.headerLayout;
    }
}
