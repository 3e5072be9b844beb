/*
 * Runs a full-screen photo editor. It loads one photo, either from the intent's path or, when
 * fromFrame is -3, a cut image. The inner EditorCanvasView draws that photo either alone or
 * clipped by a mask bitmap with a frame bitmap on top, and stickers, texts and a watermark sit in
 * containers stacked above the canvas. Tool buttons reach myClickHandler, which either opens a
 * ViewFlipper panel through showPanel or adds a tool fragment. Each fragment gets sourceBitmap, or
 * originalBitmap when that copy is valid and bitmapMode is 0 or 2, and its listener hands the
 * result to canvasView.setFensaZoBitmap and removes the fragment. The activity and the canvas view
 * share sourceBitmap, originalBitmap, imageMatrix, selectedIndex and the mask and frame bitmaps,
 * and onCreate must load the photo before the canvas is built, because the canvas constructor
 * measures sourceBitmap.
 */
package art.luxury.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.customview.CircleSizePaint;
import art.luxury.widgets.textsticker.DecorateView;
import art.luxury.widgets.textview.TextViewMainFont;

import com.google.android.gms.ads.AdSize;
import app.sticker.adapter.ColorPickerAdapter;
import app.sticker.adapter.ItemAdapter;
import app.sticker.adapter.OverlayItemAdapter;
import app.fragment.StickerFragment;
import app.cropper.ui.CropFragment;
import app.fragment.EchoFragment;
import app.fragment.EffectFragment;
import app.fensazo.FensaZoFragment;
import app.fragment.FilterFragment;
import app.fragment.FilterFragment2;
import app.overlay.data.OverlayData;
import app.overlay.OverlayFragment;
import app.fragment.PipFragment;
import app.watermark.WatermarkAdapter;
import app.watermark.WatermarkProvider;
import app.core.editor.sticker.EraserView;
import app.core.editor.sticker.StickerSelectionManager;
import app.core.helper.DialogHelper;
import app.core.material.model.Material;
import app.core.util.AppUtils;
import app.core.util.ConnectionUtils;
import app.core.util.FileUtils;
import app.core.util.LoadingDialog;
import app.editor.analytics.Analytics;
import app.editor.save.SaveHelper;
import app.editor.sticker.text.TextSticker;
import app.editor.ui.FrameSticker;
import app.editor.ui.ImageSticker;
import app.editor.util.ColorPalette;
import app.helper.InterstitialHelper;
import app.material.model.PreviewHost;
import app.photo.util.ActivityUtils;
import app.util.BitmapMatrixUtils;
import app.util.ScreenUtils;
import app.widget.StickerView;
import common.photo.editor.support.action.ActivityHelper;
import core.app.adapter.GroupAdapter;
import core.app.adapter.OptionAdapter;
import core.app.feature.glitch.GlitchFragment;
import core.app.fragments.BackgroundFragment;
import core.app.fragments.BlurMaskFragment;
import core.app.fragments.FrameFragment;
import core.app.fragments.TextFragment;
import core.app.fragments.WatermarkFragment;
import core.app.text.tool.TextTool;
import core.app.tools.adjust.AdjustFragment;
import core.app.tools.blur.BlurEraseFragment;
import app.editor.tools.brush.BrushFragment;
import core.app.tools.draw.DrawFragment;
import core.app.tools.editor.StickerGroup;
import core.app.tools.erase.EraseFragment;
import core.app.util.AdConfig;
import editor.core.fragment.ShapeFragment;
import editor.core.sticker.view.StickerHelper;
import editor.core.sticker.view.StickerPanel;
import editor.core.tool.ToolManager;
import editor.core.util.UriUtils;
import app.editor.frame.data.FrameData;
import app.editor.tools.layer.LayerFragment;
import app.editor.tools.panel.PanelFragment;
import app.fragment.ShapeRenderer;
import app.sticker.fragment.PipBlurFragment;
import app.sticker.util.LicenseChecker;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import lib.filter.pack.model.Effect;
import lib.filter.pack.model.params.EffectParams;
import lib.canvas.model.decorate.DecorateItem;
import lib.image.editor.core.data.params.FilterParams;
import lib.photo.kit.core.view.image.picker.ImagePickerView;
import lib.photo.kit.core.task.BackgroundTask;
import mobile.kit.ads.sdk.banner.AdConfigHolder;
import mobile.kit.ads.sdk.banner.AdLoader;
import mobile.kit.ads.sdk.ui.popup.view.PopupController;
import photo.core.widget.layer.LayerView;
import photokit.core.gesture.rotate.RotationDetector;
import stickers.text.core.decor.view.config.DecorateConfig;
import stickers.text.core.decor.view.data.DecorateMatrix;
import stickers.text.core.decor.view.image.loader.BitmapLoader;
import lib.photo.editor.base.image.cache.BitmapCache;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that hosts the frame, overlay, sticker, watermark and blur tools over one source
 * image, and acts as the PreviewHost for sticker views.
 * It places a photo inside frame, overlay and sticker layers, handles the watermark, the blur and
 * effect fragments, and saving.
 * TargetApi only silences lint for API 13 calls. It adds no runtime version check.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements PreviewHost {

    /**
     * Every view added to stickerContainer after initContainers installs this listener is cast to
     * DecorateView, so only DecorateView children may be added there; anything else throws
     * ClassCastException. When the user lifts a finger from such a view, its item receives the
     * current photo transform, which ties the decoration to where the photo sits at that moment.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.TouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    // getTransformMatrix returns the shared baseMatrix object, rebuilt from
                    // imageMatrix on every call.
                    decorateItem.setMatrix(FrameEditorActivity.this.getTransformMatrix());
                }
            });
        }

        /**
         * Removing a decoration needs no bookkeeping here; the touch-up listener was set on the
         * child itself.
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    // Tab icons in their normal and selected state, in tab order
    public static final int[] TAB_ICONS;
    /**
     * Drawable ids for highlighted tabs, filled in the static block. selectTab uses one index into
     * TAB_ICONS, TAB_ICONS_SELECTED and toolButtons, so the three must keep the same nine-entry
     * order that initToolButtons sets.
     */
    public static final int[] TAB_ICONS_SELECTED;
    public FrameLayout previewContainer;
    public LinearLayout eraserOptionsLayout;
    public LinearLayout stickerToolsBar;
    public LinearLayout brushOptionsLayout;
    public Bitmap resultBitmap;
    public LinearLayout seekBarLayout;
    public ImageButton zoomCutButton;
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
    public LinearLayout opacityLayout;
    /**
     * Set by loadEditorImage from hasCutAssets; while true, addBitmapSticker deselects every
     * sticker after adding one.
     */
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
    public FrameLayout stickerContainer;
    /**
     * Frame bitmap drawn over the photo in frame mode; setPreviewBitmaps sets it together with
     * backgroundBitmap.
     */
    public Bitmap overlayBitmap;
    public FrameLayout fragmentContainer;
    public GPUImage imageFilter;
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
    public GPUImage blendFilter;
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
    public DecorateConfig decorConfig;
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
    public FilterParams frameParams;
    public SeekBar brushSizeSeekBar;
    public LinearLayout stickerEditOption;
    public SeekBar brushHardnessSeekBar;
    public int editMode;
    public TextView seekBarValueText;
    public TextView sizeCountText;
    public GroupAdapter groupAdapter;
    public TextView hardnessCountText;
    /**
     * The photo on the canvas. Tools replace it through setFensaZoBitmap, cropBitmap, applyBitmap
     * or setTransformedBitmap, and the rest of the activity expects it to be non-null once
     * onCreate has passed checkResourcesLoaded.
     */
    public Bitmap sourceBitmap;
    public RecyclerView frameRecyclerView;
    public CircleSizePaint brushSizePaint;
    public Bitmap frameBitmap;
    public RecyclerView stickerRecyclerView;
    public ImageButton drawButton;
    /**
     * Mask bitmap in frame mode: the photo shows only where it has alpha. loadStickerAsync also
     * uses this field briefly for the decoded item before clearing it.
     */
    public Bitmap backgroundBitmap;
    public FrameLayout stickerToolsContainer;
    public LinearLayout drawOptionsLayout;
    public String tag = "Editor";
    public int alphaTabIndex = 4;
    public int blurTabIndex = 5;
    public int stickerTabIndex = 3;
    public FragmentActivity hostActivity = this;
    public Context context = this;
    public int effectTabIndex = 2;
    public Matrix savedMatrix = new Matrix();
    /**
     * Maps the frame bitmap to the screen. fitImageToView replaces it with a scale by fitScale and
     * a shift to the canvas offset, and drawContent draws overlayBitmap with it.
     */
    public Matrix tempMatrix = new Matrix();
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * -1 means no background is selected. lastTabIndex, selectedOverlayResId and
     * selectedOverlayIndex use -1 the same way.
     */
    public int selectedBackgroundIndex = -1;
    public int textFragmentContainerId = luxury.art.blend.me.photo.maker.R.id.pip_text_view_fragment_container;
    public int lastTabIndex = -1;
    public boolean showWatermark = true;
    /**
     * Written by the foreground seek bar; drawContent uses the paint's alpha, not this copy.
     */
    public int foregroundAlpha = 255;
    /**
     * Closes the adjust fragment either way. Only onApply changes the picture, and it does so by
     * putting a colour matrix on the canvas's imagePaint rather than by producing a new bitmap.
     */
    public AdjustFragment.AdjustListener adjustListener = new AdjustFragment.AdjustListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(int brightness, int contrast, int saturation, int warmth) {
            // applyAdjustment sets a ColorMatrix filter on imagePaint, so it affects whatever
            // imagePaint draws: the photo when no frame is selected, the frame bitmap otherwise.
            FrameEditorActivity.this.canvasView.applyAdjustment(brightness, contrast, saturation, warmth);
            // The fragment's bitmap reference is cleared before the fragment is removed.
            FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getAdjustFragment(FrameEditorActivity.this));
            transaction.commit();
            // onEditApplied rebuilds the watermark view over the changed canvas.
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }
    };
    /**
     * One listener serves several seek bars and dispatches on the bar's id. The opacity, blur and
     * two pip alpha bars act while dragging; the motion blur and focal zoom bars act only when the
     * finger lifts.
     */
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // Progress goes to the sticker's alpha unchanged.
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBitmapAlpha(progress);
                }
            } else if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_blur) {
                if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // FileUtils.scaleProgress turns progress into the blur radius, truncated to
                    // int; showBlurTools uses FileUtils.blurToProgress for the way back.
                    int radius = (int) FileUtils.scaleProgress(progress);
                    FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this).setBlurSticker(radius);
                }
            } else {
                Paint paint;
                if (bar.getId() == luxury.art.blend.me.photo.maker.R.id.skb_pip_foreground) {
                    // The foreground bar sets bitmapPaint, which draws the photo inside the mask
                    // in drawContent; the value is also kept in foregroundAlpha.
                    FrameEditorActivity.setForegroundAlpha(FrameEditorActivity.this, progress);
                    paint = FrameEditorActivity.this.canvasView.bitmapPaint;
                } else {
                    // Bars not named in these progress branches, such as the motion blur and focal
                    // zoom bars, leave here and act in onStopTrackingTouch.
                    if (bar.getId() != luxury.art.blend.me.photo.maker.R.id.skb_pip_background) {
                        return;
                    }
                    // The background bar sets maskPaint, which draws the mask bitmap. Lowering it
                    // also fades the photo clipped to that mask, because SRC_IN keeps the photo
                    // only where the mask has alpha.
                    paint = FrameEditorActivity.this.canvasView.maskPaint;
                }
                // Both alphas are read when the canvas next draws, so only a redraw is needed.
                paint.setAlpha(progress);
                FrameEditorActivity.this.canvasView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        // The motion blur and focal zoom values are sent to the sticker once, when the finger
        // lifts; the pip blur bar is not acted on here.
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            int id = bar.getId();
            if (id != luxury.art.blend.me.photo.maker.R.id.pip_blur_seek_bar) {
                if (id != luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_motion_blur_distance
                        && id != luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_motion_blur_angle) {
                    if ((id == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_focal_zoom_vertical
                            || id == luxury.art.blend.me.photo.maker.R.id.seekbar_sticker_focal_zoom_horizontal)
                            && FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                        // Both focal zoom bars are read and sent together, so moving either one
                        // also resends the other's current value.
                        FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this)
                                .setFocalZoom(FrameEditorActivity.getFocalZoomVerticalSeekBar(FrameEditorActivity.this).getProgress(),
                                FrameEditorActivity.getFocalZoomHorizontalSeekBar(FrameEditorActivity.this).getProgress());
                    }
                } else if (FrameEditorActivity.getSelectedSticker(FrameEditorActivity.this) != null) {
                    // Distance is the raw progress, from 0 up to the bar's max, which is set to
                    // 100 when the motion blur panel opens.
                    float distance = FrameEditorActivity.getMotionBlurDistanceSeekBar(FrameEditorActivity.this).getProgress();
                    // progress 0..100 mapped to 0..360 degrees
                    float angle = FrameEditorActivity.getMotionBlurAngleSeekBar(FrameEditorActivity.this).getProgress() * 3.6F;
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
    public int selectedOverlayResId = -1;
    public boolean isAdShown = false;
    public boolean isAdLoading = false;
    /**
     * Views held outside stickerContainer while the picture is rendered, and put back by
     * addStickerViews; removeOverlayViews clears and refills it.
     */
    public ArrayList<View> stickerViews = new ArrayList<>();
    public int selectedOverlayIndex = -1;
    /**
     * EraserView reports its history state here; each callback enables or disables the matching
     * undo or redo button.
     */
    public EraserView.UndoRedoListener undoRedoListener = new EraserView.UndoRedoListener() {
        @Override
        public void onUndoDisabled() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo)
                    .setEnabled(false);
        }

        @Override
        public void onRedoEnabled() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoDisabled() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_redo)
                    .setEnabled(false);
        }

        @Override
        public void onUndoEnabled() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    /**
     * Handles copy, select and deselect events from the StickerViews this activity creates.
     */
    public StickerView.StickerListener stickerListener = new StickerView.StickerListener() {
        @Override
        public void onCopy(Bitmap bitmap, Matrix matrix) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            // The copy is a new StickerView over the same bitmap, built with stickerFrameBitmap
            // and stickerMaskBitmap as further arguments and empty strings for the last two.
            FrameEditorActivity.setAddedSticker(activity, new StickerView(activity, bitmap, null, activity.stickerFrameBitmap, activity.stickerMaskBitmap, "", ""));
            // The copy gets the same selection and edit listeners as stickers made in onItemClick,
            // so it can be selected, copied and edited in turn.
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this)
                    .setTextAndStickerSelectedListener(StickerSelectionManager.createListener(FrameEditorActivity.this.stickerContainer));
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this)
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerListener(FrameEditorActivity.this));
            // place the copy beside the original
            matrix.postTranslate(100.0F, 0.0F);
            // The matrix object passed in was shifted 100 pixels to the right and is now set on
            // the copy.
            FrameEditorActivity.getAddedSticker(FrameEditorActivity.this).setMatrix(matrix);
            // setupSticker records the copy as currentSticker. It is added to stickerContainer
            // last, so it is drawn above the earlier stickers.
            activity.setupSticker(FrameEditorActivity.getAddedSticker(activity));
            activity.stickerContainer.addView(FrameEditorActivity.getAddedSticker(activity));
        }

        @Override
        public void onSelected(StickerView sticker) {
            FrameEditorActivity.setStickerSelected(FrameEditorActivity.this, true);
            FrameEditorActivity.this.setEditMode(9);
            FrameEditorActivity.setSelectedToolIndex(FrameEditorActivity.this, -1);
            // The sticker is stored in the stickerView field, which every sticker tool below
            // reads.
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getStickerToolsBar(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getStickerEraserPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerAlphaPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerSkewPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getMotionBlurPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getBottomBar(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerBlurPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            // Moves the colour picker's highlight to the sticker's stored colour index.
            FrameEditorActivity.callUpdateStickerControls(FrameEditorActivity.this);
        }

        @Override
        public void onDeselected(StickerView sticker) {
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerToolsContainer(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerToolsBar(FrameEditorActivity.this).setVisibility(View.GONE);
            if (!FrameEditorActivity.isStickerTabActive(FrameEditorActivity.this)) {
                FrameEditorActivity.setStickerSelected(FrameEditorActivity.this, false);
                FrameEditorActivity.callShowStickerTools(FrameEditorActivity.this, false);
            }
            // animateToolPanel slides the bottom bar back up from below its own height.
            FrameEditorActivity.callRestoreMainControls(FrameEditorActivity.this);
        }
    };
    /**
     * Result of the blur-erase tool: the bitmap becomes the photo, then the fragment's bitmap is
     * cleared and the fragment removed; closing only removes it.
     */
    public BlurEraseFragment.ResultListener blurEraseListener = new BlurEraseFragment.ResultListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean closed) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurEraseFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };
    /**
     * Same flow as blurEraseListener but for the blur mask fragment, except that the fragment's
     * bitmap is not cleared before removal.
     */
    public BlurEraseFragment.ResultListener blurMaskListener = new BlurEraseFragment.ResultListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void onClose(boolean closed) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };
    /**
     * The erase tool's result replaces the photo and closes the erase fragment and, when one
     * exists, the blur mask fragment. Unlike the other listeners it does not call onEditApplied,
     * so the watermark is not rebuilt.
     */
    public EraseFragment.EraseListener eraseListener = new EraseFragment.EraseListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FrameEditorActivity.getEraseFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEraseFragment(FrameEditorActivity.this));
            transaction.commit();
            // The blur mask fragment is removed in its own transaction, guarded only by the null
            // test.
            if (FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this) != null) {
                FragmentTransaction maskTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                maskTransaction.remove(FrameEditorActivity.getBlurMaskFragment(FrameEditorActivity.this));
                maskTransaction.commit();
            }
        }

        @Override
        public void onClose(boolean closed) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEraseFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };

    static {
        // Loaded once when the class is initialised, before any instance exists: the native part
        // of the photo-filter library. Where it is missing (the host here, whose stand-in of that
        // library works in Java), the JVM throws UnsatisfiedLinkError, which would fail class
        // initialisation; the editor starts without it.
        try {
            System.loadLibrary("NativeImageProcessor");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.i("FrameEditorActivity", "no native image processor: " + e.getMessage());
        }
        // Nine normal-state icons, indexed like toolButtons: frame overlay, pip, layout, sticker,
        // blender, blur, watermark, cartoon and overlay buttons.
        TAB_ICONS = new int[]{luxury.art.blend.me.photo.maker.R.drawable.ic_add_frame,
                luxury.art.blend.me.photo.maker.R.drawable.background,
                luxury.art.blend.me.photo.maker.R.drawable.magic_wand, luxury.art.blend.me.photo.maker.R.drawable.like,
                luxury.art.blend.me.photo.maker.R.drawable.transparency_white,
                luxury.art.blend.me.photo.maker.R.drawable.blur_white,
                luxury.art.blend.me.photo.maker.R.drawable.watermark,
                luxury.art.blend.me.photo.maker.R.drawable.eraser_nomal,
                luxury.art.blend.me.photo.maker.R.drawable.ic_overlay};
        // Highlighted icons in the same order; selectTab indexes only below this array's length.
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
     * Each static helper from here on reads or writes one field of the given activity, or forwards
     * to one instance method, and each setter returns the value it stored. The anonymous listeners
     * and inner classes reach activity state through them.
     */
    public static SeekBar getMotionBlurDistanceSeekBar(FrameEditorActivity activity) {
        return activity.motionBlurDistanceSeekBar;
    }

    public static LoadingDialog getLoadingDialog(FrameEditorActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns the activity's own list, not a copy.
     */
    public static ArrayList<View> getStickerViews(FrameEditorActivity activity) {
        return activity.stickerViews;
    }

    public static void callRefreshViews(FrameEditorActivity activity) {
        activity.refreshStickers();
    }

    public static HorizontalScrollView getToolsScrollView(FrameEditorActivity activity) {
        return activity.toolsScrollView;
    }

    public static EraserView eraserViewOf(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static TextView getSizeCountText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }

    public static CircleSizePaint circleSizePaintOf(FrameEditorActivity activity) {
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

    /**
     * Returns focalVerticalSeekBar, the bar that initMotionBlurControls finds and wires, not the
     * focalZoomVerticalSeekBar field.
     */
    public static SeekBar getFocalZoomVerticalSeekBar(FrameEditorActivity activity) {
        return activity.focalVerticalSeekBar;
    }

    /**
     * Returns focalHorizontalSeekBar, which is set up in initMotionBlurControls.
     */
    public static SeekBar getFocalZoomHorizontalSeekBar(FrameEditorActivity activity) {
        return activity.focalHorizontalSeekBar;
    }

    public static boolean isStickerSelected(FrameEditorActivity activity) {
        return activity.stickerSelected;
    }

    public static int setSelectedToolIndex(FrameEditorActivity activity, int selectedToolIndex) {
        activity.selectedToolIndex = selectedToolIndex;
        return selectedToolIndex;
    }

    public static AdjustFragment getAdjustFragment(FrameEditorActivity activity) {
        return activity.adjustFragment;
    }

    /**
     * Writes the stickerView field, which getSelectedSticker(activity) and getStickerView read.
     * The selectedSticker field is a different field, and the instance method getSelectedSticker()
     * instead scans stickerContainer for a selected view.
     */
    public static StickerView setSelectedSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    public static FilterParams setFrameParams(FrameEditorActivity activity, FilterParams frameParams) {
        activity.frameParams = frameParams;
        return frameParams;
    }

    public static void callUpdateBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.updateBitmap(bitmap);
    }

    public static void callAddBitmapSticker(FrameEditorActivity activity, Bitmap bitmap, boolean flag) {
        activity.addBitmapSticker(bitmap, flag);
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

    public static int setSelectedOverlayResId(FrameEditorActivity activity, int selectedOverlayResId) {
        activity.selectedOverlayResId = selectedOverlayResId;
        return selectedOverlayResId;
    }

    /**
     * Returns stickerEditContainer, the frame found in initStickerEditViews.
     */
    public static FrameLayout getStickerToolsContainer(FrameEditorActivity activity) {
        return activity.stickerEditContainer;
    }

    public static boolean setStickerSelected(FrameEditorActivity activity, boolean stickerSelected) {
        activity.stickerSelected = stickerSelected;
        return stickerSelected;
    }

    public static int setCurrentTab(FrameEditorActivity activity, int currentTab) {
        activity.currentTab = currentTab;
        return currentTab;
    }

    /**
     * Returns stickerEditOption, the row of sticker edit buttons.
     */
    public static LinearLayout getStickerToolsBar(FrameEditorActivity activity) {
        return activity.stickerEditOption;
    }

    /**
     * A sticker newly selected closes the tool panels left open before it: the four below and
     * getStickerBlurPanel return the sticker edit panels.
     */
    public static RelativeLayout getStickerEraserPanel(FrameEditorActivity activity) {
        return activity.eraserPanel;
    }

    public static LinearLayout getStickerAlphaPanel(FrameEditorActivity activity) {
        return activity.alphaPanel;
    }

    public static LinearLayout getStickerSkewPanel(FrameEditorActivity activity) {
        return activity.bottomSubPanel;
    }

    public static RelativeLayout getMotionBlurPanel(FrameEditorActivity activity) {
        return activity.motionBlurLayout;
    }

    public static StickerView getSelectedSticker(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static StickerView getAddedSticker(FrameEditorActivity activity) {
        return activity.addedSticker;
    }

    public static HorizontalScrollView getBottomScroll(FrameEditorActivity activity) {
        return activity.bottomScroll;
    }

    /**
     * Returns the same bottomScroll view as getBottomScroll, typed as View.
     */
    public static View getBottomBar(FrameEditorActivity activity) {
        return activity.bottomScroll;
    }

    public static LinearLayout getStickerBlurPanel(FrameEditorActivity activity) {
        return activity.blurLayout;
    }

    public static FensaZoFragment getBlurFragment(FrameEditorActivity activity) {
        return activity.blurToolFragment;
    }

    public static PipFragment getPipFragment(FrameEditorActivity activity) {
        return activity.pipFragment;
    }

    public static OverlayFragment getOverlayFragment(FrameEditorActivity activity) {
        return activity.overlayFragment;
    }

    public static GlitchFragment getGlitchFragment(FrameEditorActivity activity) {
        return activity.glitchFragment;
    }

    public static ShapeRenderer getFrameImageFragment(FrameEditorActivity activity) {
        return activity.frameImageFragment;
    }

    public static GPUImage getColorBlendImage(FrameEditorActivity activity) {
        return activity.colorBlendImage;
    }

    /**
     * True while the sticker tab button is the current tool, as myClickHandler, selectStickerTool
     * and addStickerFromPath record it.
     */
    public static boolean isStickerTabActive(FrameEditorActivity activity) {
        return activity.currentTool == R.id.button_pip_sticker;
    }

    /**
     * Forwards to applyColorSticker, which syncs the colour picker with the selected sticker.
     */
    public static void callUpdateStickerControls(FrameEditorActivity activity) {
        activity.applyColorSticker();
    }

    /**
     * Forwards to animateToolPanel, which brings the bottom bar back into view.
     */
    public static void callRestoreMainControls(FrameEditorActivity activity) {
        activity.animateToolPanel();
    }

    /**
     * Writes currentSticker; the render tasks set it to null after rebuilding the sticker
     * container.
     */
    public static StickerView setActiveSticker(FrameEditorActivity activity, StickerView sticker) {
        activity.currentSticker = sticker;
        return sticker;
    }

    /**
     * The height the banner takes above the canvas: the canvas is centred in the rest.
     */
    public static float getVerticalOffset(FrameEditorActivity activity) {
        return activity.adHeight;
    }

    /**
     * The footer's height as measured after layout, which the canvas keeps free below it.
     */
    public static int getFooterHeight(FrameEditorActivity activity) {
        return activity.footerHeight;
    }

    /**
     * Called once, from the footer's first global layout, with the footer's measured height.
     */
    public static int setFooterHeight(FrameEditorActivity activity, int height) {
        activity.footerHeight = height;
        return height;
    }

    public static boolean isEditing(FrameEditorActivity activity) {
        return activity.stickerEditing;
    }

    /**
     * Reads isEditable, which initHairColorView sets to false once its thread has given
     * sourceBitmap to the colour blend image; the canvas gestures test it for the frame edit mode.
     */
    public static boolean isFrameEditable(FrameEditorActivity activity) {
        return activity.isEditable;
    }

    public static boolean setStickerEditing(FrameEditorActivity activity, boolean editing) {
        activity.stickerEditing = editing;
        return editing;
    }

    /**
     * Gives a fragment's result to the canvas without calling onEditApplied, so the watermark is
     * not rebuilt.
     */
    public static void applyBitmapFromFragment(FrameEditorActivity activity, Bitmap bitmap) {
        activity.canvasView.setFensaZoBitmap(bitmap);
    }

    /**
     * The photo turned or flipped: it takes the place of the source, and the canvas fits it again.
     */
    public static void setTransformedBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        activity.sourceBitmap = bitmap;
        // The effect copy is dropped, so drawContent shows the turned photo and not a copy of the
        // old one.
        activity.originalBitmap = null;
        activity.canvasView.imageWidth = bitmap.getWidth();
        activity.canvasView.imageHeight = bitmap.getHeight();
        // The canvas's imageWidth and imageHeight feed getCenterOfImage and the guides, so they
        // are set before the refit.
        activity.canvasView.fitImageToView();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Puts a bitmap on the canvas the way the fragment listeners do, without the watermark
     * refresh.
     */
    public void updateBitmap(Bitmap bitmap) {
        canvasView.setFensaZoBitmap(bitmap);
    }

    public void showStickerTools(boolean show) {
        stickerEditOption.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * After a tool changed the canvas's photo, the watermark is laid on it again.
     */
    public void onEditApplied() {
        refreshOverlayBitmap();
    }

    /**
     * Only records isChanged; onActivityResult sets it after a new photo is picked.
     */
    public void setBackgroundChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * Makes the sticker currentSticker without adding it anywhere; the caller adds it to
     * stickerContainer.
     */
    public void setupSticker(StickerView sticker) {
        currentSticker = sticker;
    }

    public int effectProgress;
    public int motionProgress;
    /**
     * Listener for the shared blur fragment. A chosen bitmap becomes the photo and the watermark
     * is rebuilt; a save request without a bitmap only closes the fragment.
     */
    public FensaZoFragment.FensaZoListener blurListener = new FensaZoFragment.FensaZoListener() {
        @Override
        public void onBitmapSelected(Bitmap bitmap) {
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void onSaveRequested(boolean fromSaveButton) {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlurFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };
    /**
     * Result of the crop tool: onConfirm crops the canvas photo to the given pixel rectangle, and
     * both paths then remove cropFragment.
     */
    public app.crop.CropFragment.CropCallback cropListener = new app.crop.CropFragment.CropCallback() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.this.cropFragment);
            transaction.commit();
        }

        @Override
        public void onConfirm(int left, int top, int right, int bottom) {
            // cropBitmap clamps right and bottom to the photo size and ignores an empty rectangle.
            FrameEditorActivity.this.canvasView.cropBitmap(left, top, right, bottom);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.this.cropFragment);
            transaction.commit();
        }
    };
    public FrameLayout mainFrameLayout;
    /**
     * Effect copy of the photo: a filter result, a blur or a stored copy. drawContent and the
     * tools use it instead of sourceBitmap while it is valid and bitmapMode is 0 or 2; setting it
     * to null falls back to the plain photo.
     */
    public Bitmap originalBitmap;
    public LinearLayout bottomSubPanel;
    public RelativeLayout maskPanel;
    public LinearLayout blurLayout;
    public RelativeLayout editorLayout;
    public LinearLayout blurToolsLayout;
    public ColorPickerAdapter colorAdapter;
    public Bundle intentExtras;
    /**
     * Maps the photo to screen coordinates. fitImageToView rebuilds it; drags, pinches, rotations
     * and restoreSavedMatrix change it, and decorations follow it through getTransformMatrix.
     */
    public Matrix imageMatrix;
    public SeekBar blurSeekBar;
    public LinearLayoutManager overlayLayoutManager;
    public FrameSticker frameSticker;
    /**
     * The selected sticker that the sticker tools act on; null when none is selected.
     */
    public StickerView stickerView;
    public RecyclerView watermarkRecyclerView;
    public View noneButtonView;
    public LinearLayout alphaPanel;
    public boolean hasOverlays;
    public RelativeLayout eraserPanel;
    public boolean hasFrames;
    public SeekBar alphaSeekBar;
    public FrameLayout pipContainer;
    public GPUImage thumbLoader;
    public boolean openOverlayFlag;
    public StickerView activeStickerView;
    public ImageSticker imageSticker;
    /**
     * The full filter fragment, set by showFullFilterFragment.
     */
    public FilterFragment2 effectFilterFragment;
    /**
     * Id of the tab button whose panel is open, or -1. myClickHandler compares it with the pressed
     * id to toggle that panel off.
     */
    public int currentTool;
    /**
     * The preview filter fragment, set by initFilterFragment and used to reapply effects and
     * overlays on a new photo.
     */
    public FilterFragment previewFilterFragment;
    public ShapeRenderer frameImageFragment;
    public HorizontalScrollView bottomScroll;
    public ItemAdapter overlayAdapter;
    public List<Material> watermarkList;
    public WaterMarkView watermarkView;
    public int fromFrameMode;
    /**
     * Set to -2 for a preselected frame; with -1 or -2, onItemClick adds file stickers without
     * selecting them.
     */
    public int activeTool;
    public String defaultTitle = "Editor";
    public int saveAndQuitCode = 4;
    public int defaultMargin = 5;
    public int saveAndShareCode = 3;
    public FragmentActivity activityRef = this;
    public Context appContext = this;
    /**
     * Decides whether originalBitmap is used. Every mode test accepts 0 or 2, and 2 is the
     * starting value.
     */
    public int bitmapMode = 2;
    /**
     * Reset to identity in each getTransformMatrix call before being concatenated.
     */
    public Matrix drawMatrix = new Matrix();
    /**
     * Maps the mask to the screen; fitImageToView scales it by fitScale and moves it to the canvas
     * offset.
     */
    public Matrix maskMatrix = new Matrix();
    public int touchMode = 0;
    /**
     * -1 is photo-only mode; otherwise the position of the selected frame. Any other value
     * switches drawContent, the export size and touch handling to frame mode.
     */
    public int selectedIndex = -1;
    public boolean onLandingPage = true;
    /**
     * Alpha given to a new canvas's bitmapPaint in applyBitmap, and to imagePaint after a crop.
     */
    public int alphaValue = 255;
    /**
     * True while stickers added in the confirm flow are waiting for done or cancel.
     */
    public boolean effectApplied = false;
    public boolean isShareMode = false;
    /**
     * True when adding stickers goes through a confirm step with done and cancel in the header;
     * the cut flow turns it off.
     */
    public boolean confirmBeforeSave = true;
    public int selectedEffectIndex = -1;
    public boolean stickerPending = false;
    public boolean forceDefault = false;

    public static LinearLayout getAlphaPanel(FrameEditorActivity activity) {
        return activity.alphaPanel;
    }

    public static RelativeLayout getEraserPanel(FrameEditorActivity activity) {
        return activity.eraserPanel;
    }

    public static void invokeRefreshLayout(FrameEditorActivity activity) {
        activity.stickerContainer.requestLayout();
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static boolean checkHasStickerChild(FrameEditorActivity activity) {
        return activity.hasStickerChild();
    }

    public static void invokeStateReset(FrameEditorActivity activity) {
        activity.onStateReset();
    }

    public static StickerView getActiveStickerView(FrameEditorActivity activity) {
        return activity.activeStickerView;
    }

    public static StickerView.StickerListener getStickerListener(FrameEditorActivity activity) {
        return activity.stickerListener;
    }

    public static GPUImage getThumbLoader(FrameEditorActivity activity) {
        return activity.thumbLoader;
    }

    public static boolean isConfirmBeforeSave(FrameEditorActivity activity) {
        return activity.confirmBeforeSave;
    }

    public static int getAlphaValue(FrameEditorActivity activity) {
        return activity.alphaValue;
    }

    public static FilterParams getFrameParams(FrameEditorActivity activity) {
        return activity.frameParams;
    }

    public static FilterFragment getPreviewFilterFragment(FrameEditorActivity activity) {
        return activity.previewFilterFragment;
    }

    public static int getSelectedEffectIndex(FrameEditorActivity activity) {
        return activity.selectedEffectIndex;
    }

    public static int getSelectedOverlayResId(FrameEditorActivity activity) {
        return activity.selectedOverlayResId;
    }

    public static WaterMarkView getWaterMarkView(FrameEditorActivity activity) {
        return activity.watermarkView;
    }

    public static int getCanvasHeight(FrameEditorActivity activity) {
        return activity.canvasHeight;
    }

    public static float getCanvasWidth(FrameEditorActivity activity) {
        return activity.canvasWidth;
    }

    /**
     * Asks before leaving. The confirm button hands a finish step to ActivityHelper.runAction.
     */
    public void showDiscardDialog() {
        DialogHelper.showConfirmDialog(this, null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true,
                (dialogInterface, i) -> ActivityHelper.runAction(this, () -> {
                    ActivityUtils.onActivityFinish(this);
                    finish();
                }
                ));
    }

    /**
     * Opens the shared blur fragment on the photo after hiding the tool panels. currentTool is
     * reset, so the next tab press opens its panel.
     */
    public final void showBlurEffect() {
        showPanel(9);
        Bitmap sourceBitmap = this.sourceBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            // With the default bitmapMode of 2 this picks originalBitmap whenever it is valid; the
            // same test recurs in every tool opener below.
            sourceBitmap = bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND ? this.originalBitmap : this.sourceBitmap;
        }
        showBlurFragment("blur", sourceBitmap, null);
        currentTool = -1;
    }

    /**
     * Undoes the sticker step of the confirm flow. Stickers are removed, the eraser tool closes
     * without flattening, so the header returns to save mode and the bottom bar comes back, and
     * the tool panels hide.
     */
    public final void resetEditor() {
        removeStickerViews();
        closeEraserTool(false);
        effectApplied = false;
        // The test leaves currentTool untouched when the empty panel is already shown.
        if (viewFlipper.getDisplayedChild() != 9) {
            showPanel(9);
            currentTool = -1;
        }
        // Only the sticker held in stickerView is deselected, and only while its edit row is on
        // screen.
        if (stickerEditOption.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    /**
     * Same bitmap choice as showBlurEffect, but the panels stay as they are and currentTool is
     * unchanged.
     */
    public final void showColorSplashEffect() {
        Bitmap sourceBitmap = this.sourceBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            sourceBitmap = bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND ? this.originalBitmap : this.sourceBitmap;
        }
        showBlurFragment("colorSplash", sourceBitmap, null);
    }

    /**
     * Looks up the sticker and watermark containers and raises them above the canvas. The
     * hierarchy listener only sees children added after this runs.
     */
    public final void initContainers() {
        this.stickerContainer = findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());
        // pipContainer holds the watermark view that updateWatermark rebuilds.
        this.pipContainer = findViewById(R.id.watermark_view_container);
        this.pipContainer.bringToFront();
    }

    /**
     * Applies the launch intent's choices once the views exist. These are a shop item (background,
     * frame or sticker), the fromFrame mode, one of the open* tool flags in a fixed priority, a
     * preselected overlay or frame, and the hide* flags. Several steps are posted to a Handler, so
     * they run after onCreate returns.
     */
    public final void handleIntentExtras() {
        // Set to 1 when a frame pack is opened from the shop, which skips the default tool selection
        int shopFrameOpened = 0;
        // When shop is true the intent must also carry typeItem, which is compared here without a
        // null check.
        if (this.intentExtras.getBoolean("shop", false)) {
            String typeItem = this.intentExtras.getString("typeItem");
            if (typeItem.equals("background")) {
                // A zero delay still defers the call to a later main-thread message, which runs
                // after onCreate has finished building the lists.
                new Handler().postDelayed(() -> {
                            selectFrameByName(intentExtras.getString("package"));
                            // selectOverlayAt picks from currentStickers, which selectFrameByName
                            // has just filled when a cut folder name matched.
                            selectOverlayAt(0);
                        },
                        0);
            } else if (typeItem.equals("frame")) {
                shopFrameOpened = 1;
                this.frameImageFragment = (ShapeRenderer) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                // A renderer found by tag is reused; otherwise showImageFragment adds one.
                if (this.frameImageFragment == null || !this.frameImageFragment.isAdded()) {
                    showImageFragment();
                }
                // The renderer is looked up again after 100 ms because the add above is committed
                // asynchronously and cannot be found by tag until that transaction has run.
                new Handler().postDelayed(() -> {
                            String packageName = intentExtras.getString("package");
                            frameImageFragment = (ShapeRenderer) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                            if (frameImageFragment != null && frameImageFragment.isAdded()) {
                                frameImageFragment.loadPackage(packageName);
                                frameImageFragment.selectItem(0);
                            }
                        },
                        100);
            } else if (typeItem.equals("sticker")) {
                // stickerPending stops the frame default below from opening the frame panel over
                // the sticker panel.
                this.stickerPending = true;
                new Handler().postDelayed(() -> addStickerFromPath(intentExtras.getString("package")),
                        50);
            }
        }
        // fromFrame -3 is the cut launch handled in loadEditorImage; after 100 ms it opens panel 1
        // with the pip button as the current tool.
        if (this.fromFrameMode == -3) {
            new Handler().postDelayed(() -> {
                showPanel(1);
                currentTool = R.id.button_pip;
            }, 100);
        }
        // forceDefault opens the sticker panel unless a shop frame was opened above.
        if (this.forceDefault && shopFrameOpened == 0) {
            selectStickerTool();
        }
        boolean openMotion = this.intentExtras.getBoolean("openMotion", false);
        boolean openPip = this.intentExtras.getBoolean("openPIP", false);
        boolean openGlitch = this.intentExtras.getBoolean("openGlitch", false);
        boolean openSplash = this.intentExtras.getBoolean("openSplash", false);
        boolean openBrush = this.intentExtras.getBoolean("openBrush", false);
        boolean openCrop = this.intentExtras.getBoolean("openCrop", false);
        boolean openBlur = this.intentExtras.getBoolean("openBlur", false);
        this.openOverlayFlag = this.intentExtras.getBoolean("openOverlay", false);
        String selectedStickerName = this.intentExtras.getString("selectedSticker", null);
        // Only the first true flag in this chain runs. With none set, frames, the overlay flag, a
        // selected sticker name and the frame type are tried in that order.
        if (openMotion) {
            resetToDefaultView();
        } else if (openPip) {
            findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
            // showPipFragment also hides the tool panels and clears currentTool.
            showPipFragment();
        } else if (openGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.VISIBLE);
            showGlitchFragment();
        } else if (openSplash) {
            findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
            showColorSplashEffect();
        } else if (openBrush) {
            findViewById(R.id.button_pip_brush).setVisibility(View.VISIBLE);
            setupBrushFragment();
        } else if (openCrop) {
            // Crop opens over the sticker panel, which selectStickerTool shows after saving the
            // photo matrix.
            setupCropFragment();
            selectStickerTool();
        } else if (openBlur) {
            showBlurEffect();
        } else if (this.hasFrames) {
            // With frames available and no pending shop sticker, the frame panel opens on the
            // first selectable item, because selectNextOverlay(0) selects position 1.
            if (!this.stickerPending) {
                showPanel(0);
                selectNextOverlay(0);
                showFrameOverlay();
            }
        } else if (this.openOverlayFlag) {
            showOverlayFragment();
        } else if (selectedStickerName != null && !selectedStickerName.equals("")) {
            // The reserved name _default_overlay selects an overlay from OverlayData by position;
            // any other name opens the sticker panel.
            if (selectedStickerName.equals("_default_overlay")) {
                if (this.backgroundAdapter != null) {
                    showPanel(8);
                    int overlayPosition = this.intentExtras.getInt("selectedStickerPos", -1);
                    // The position is checked against the static list, so -1 or an index past its
                    // end does nothing.
                    if (overlayPosition >= 0 && OverlayData.overlays != null && OverlayData.overlays.size() > overlayPosition) {
                        Material overlay = OverlayData.overlays.get(overlayPosition);
                        this.previewFilterFragment.setOverlayMode(true, overlay.resId);
                        this.previewFilterFragment.startRender();
                        this.backgroundAdapter.setSelectedPosition(overlayPosition);
                        // overlayLayoutManager was last set by setupOverlayList(), which onCreate
                        // runs after loadFrameOverlays, so this scrolls the overlay list.
                        if (this.overlayLayoutManager != null) {
                            this.overlayLayoutManager.scrollToPosition(overlayPosition);
                        }
                    }
                }
            } else {
                selectStickerTool();
            }
        } else {
            // selectedFrameType chooses the start panel. 0 selects the frame after
            // selectedFrameRes and opens the frame panel, 2 opens the frame panel, -2 hides the
            // panels, and any other value changes nothing.
            int frameType = this.intentExtras.getInt("selectedFrameType", -1);
            if (frameType == 0) {
                selectNextOverlay(this.intentExtras.getInt("selectedFrameRes", 0));
                showFrameOverlay();
                // Here frameType is 0, so the second test sets activeTool to -2.
                if (frameType == 1) {
                    this.activeTool = -1;
                } else if (frameType == 0) {
                    this.activeTool = -2;
                }
            } else if (frameType == 2) {
                showFrameOverlay();
            } else if (frameType == -2) {
                showPanel(9);
            }
        }
        // The hide* flags run after the open* chain, so a button made visible above can still be
        // hidden here.
        boolean hideEffect = this.intentExtras.getBoolean("hideEffect", false);
        boolean hideBlur = this.intentExtras.getBoolean("hideBlur", false);
        boolean hideGlitch = this.intentExtras.getBoolean("hideGlitch", false);
        if (hideEffect) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(View.GONE);
        }
        if (hideBlur) {
            findViewById(R.id.button_pip_blur).setVisibility(View.GONE);
        }
        if (hideGlitch) {
            findViewById(R.id.button_pip_glitch).setVisibility(View.GONE);
        }
        // In the confirm-before-save flow the sticker sub-panels get no margins.
        if (this.confirmBeforeSave) {
            setContainerMargins(0, 0, 0, 0);
        }
        // A scroll hint for the footer: after 500 ms it scrolls right by the width of its first
        // child, or its second when there are no overlays, and after 1500 ms it scrolls back to
        // the left edge.
        if (InterstitialHelper.shouldShowHint(this)) {
            final LinearLayout footerInner = findViewById(R.id.square_footer_inner_container);
            this.bottomScroll.postDelayed(() -> bottomScroll.scrollTo(footerInner.getChildAt(hasOverlays ? 0 : 1).getMeasuredWidth(),
                    0), 500);
            this.bottomScroll.postDelayed(() -> bottomScroll.fullScroll(View.FOCUS_LEFT),
                    1500);
        }
    }

    /**
     * Builds the overlay pattern list from the static OverlayData.overlays and returns early,
     * leaving backgroundAdapter null, when that list is null or empty. Tapping an item renders it
     * through previewFilterFragment; the first item clears the overlay.
     */
    public final void setupOverlayList() {
        this.hasOverlays = OverlayData.overlays != null && OverlayData.overlays.size() > 0;
        if (!this.hasOverlays) {
            return;
        }
        findViewById(R.id.button_overlay).setVisibility(View.VISIBLE);
        final LinearLayout transparencyControls = findViewById(R.id.ll_editor_overlay_transparent);
        this.backgroundAdapter = new ItemAdapter(OverlayData.overlays, this, R.layout.item_overlay_pattern);
        this.backgroundAdapter.setShowLock(false);
        this.backgroundAdapter.setShowBorder(false);
        this.backgroundAdapter.setSelectable(true);
        this.backgroundAdapter.setOnItemClickListener((material, i) -> {
            // Tapping the item that is already selected is ignored.
            if (backgroundAdapter.getSelectedPosition() != i) {
                int visibility;
                if (i != 0) {
                    // The resource id is kept so applyBitmap and cropBitmap can reapply the
                    // overlay to a new photo.
                    this.selectedOverlayResId = material.resId;
                    this.previewFilterFragment.setOverlayMode(true, material.resId);
                    this.previewFilterFragment.startRender();
                    visibility = View.VISIBLE;
                } else {
                    // The first item removes the overlay
                    originalBitmap = null;
                    // With originalBitmap cleared, drawContent falls back to sourceBitmap; the
                    // null test guards the redraw.
                    if (this.canvasView != null) {
                        this.canvasView.postInvalidate();
                    }
                    visibility = View.GONE;
                }
                // The transparency row shows only while an overlay is applied.
                transparencyControls.setVisibility(visibility);
                backgroundAdapter.setSelectedPosition(i);
            }
        });
        this.overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.overlayLayoutManager);
        recyclerView.setAdapter(this.backgroundAdapter);
        SeekBar seekBar = findViewById(R.id.skb_overlay_transparent);
        FileUtils.styleSeekBar(this, seekBar);
        // The overlay's alpha is sent only when the finger lifts, not while dragging.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getPreviewFilterFragment(FrameEditorActivity.this).setBeautyAlpha(progress);
            }
        });
    }

    /**
     * Opens the full filter fragment on the current photo with the effect parameters last applied,
     * which are kept in frameParams.
     */
    public void applyEditedBitmap() {
        this.effectFilterFragment.applyFilter(this.sourceBitmap,
                this.frameParams);
        showEffectFragment(true);
    }

    /**
     * Fills the watermark list and rebuilds the watermark view. Picking an item unhides the
     * watermark; the None button removes it and leaves the adapter with no selection.
     */
    public final void setupWatermarkList() {
        final WatermarkAdapter adapter = new WatermarkAdapter(this.watermarkList,
                FrameEditorActivity.this, R.layout.item_watermark);
        adapter.setShowLock(true);
        adapter.setShowTitle(false);
        adapter.setShowBorder(false);
        adapter.setSelectedPosition(0);
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener<Material>() {
            @Override
            public void onItemClick(Material
                                   material, int i) {
                adapter.setSelectedPosition(i);
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).setHidden(false);
            }
        });
        this.watermarkRecyclerView.setAdapter(adapter);
        this.watermarkRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // refreshOverlayBitmap rebuilds the watermark view, which needs canvasView and
        // pipContainer, so onCreate calls this only after initPanelAnimations and initContainers.
        refreshOverlayBitmap();
        this.noneButtonView.setOnClickListener(view -> {
            adapter.setSelectedPosition(-1);
            watermarkView.removeWatermark();
        });
    }

    /**
     * Shows the overlay tool in the blur fragment container, replacing whatever fragment is there.
     * A fragment found by tag keeps the bitmap and listener it was created with.
     */
    public final void showOverlayFragment() {
        findViewById(R.id.blur_fragment_container).bringToFront();
        this.overlayFragment = (OverlayFragment) getSupportFragmentManager().findFragmentByTag("overlayFragment");
        if (this.overlayFragment == null) {
            this.overlayFragment = new OverlayFragment();
            this.overlayFragment.setSourceBitmap(this.sourceBitmap);
            this.overlayFragment.setFromEditor(this.openOverlayFlag);
            this.overlayFragment.setListener(new FensaZoFragment.FensaZoListener() {
                @Override
                public void onBitmapSelected(Bitmap bitmap) {
                    // The result goes to the canvas without onEditApplied, so the watermark is not
                    // rebuilt here.
                    applyBitmapFromFragment(FrameEditorActivity.this, bitmap);
                    FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    transaction.remove(getOverlayFragment(FrameEditorActivity.this));
                    transaction.commit();
                }

                @Override
                public void onSaveRequested(boolean fromSaveButton) {
                    FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    transaction.remove(getOverlayFragment(FrameEditorActivity.this));
                    transaction.commit();
                }
            });
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.blur_fragment_container, this.overlayFragment, "overlayFragment");
        transaction.commit();
    }

    /**
     * The overlay screen's back when it was opened from the home entry: closes it as its listener does.
     */
    public void closeOverlay() {
        overlayFragment.editorListener.onSaveRequested(false);
    }

    /**
     * Switches the header to the sticker step of the confirm flow: the bottom panels slide away,
     * the save button shows a done icon and the title reads Sticker. Nothing happens when
     * confirmBeforeSave is false.
     */
    public final void showStickerHeader() {
        if (this.confirmBeforeSave) {
            hideBottomPanels();
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            // A watermark the user did not remove is restored over the canvas.
            updateWatermarkVisibility();
        }
    }

    /**
     * Removes only StickerView children. They are collected first, so removing them does not shift
     * the indices of the loop that finds them.
     */
    public final void removeStickerViews() {
        int childCount = this.stickerContainer.getChildCount();
        ArrayList<View> stickers = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                stickers.add(child);
            }
        }
        for (int index = 0; index < stickers.size(); index++) {
            this.stickerContainer.removeView(stickers.get(index));
        }
    }

    /**
     * Reverses showStickerHeader: save icon, default title and the watermark hidden. It is also
     * skipped when confirmBeforeSave is false.
     */
    public final void showSaveHeader() {
        if (this.confirmBeforeSave) {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(this.defaultTitle);
            hideWatermark();
        }
    }

    /**
     * Chooses the bitmap the watermark view is built over: the photo when no frame is selected,
     * otherwise the frame decoded from the overlay adapter's item at selectedIndex. With a frame
     * selected but no overlay adapter, the watermark is left as it is.
     */
    public final void refreshOverlayBitmap() {
        Bitmap bitmap = null;
        if (this.selectedIndex == -1) {
            bitmap = this.sourceBitmap;
        } else {
            if (this.overlayAdapter != null && this.selectedIndex >= 0) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        this.overlayAdapter.getItem(this.selectedIndex).resId);
            } else {
                return;
            }
        }
        updateWatermark(bitmap);
    }

    /**
     * Ends the screen when no photo was loaded; the toast is centred with half its default
     * offsets.
     */
    public final void checkResourcesLoaded() {
        if (this.sourceBitmap == null) {
            Toast toast = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        }
    }

    /**
     * Moves the LayerView children out of stickerContainer and keeps them in the shared
     * stickerViews list, which is cleared first.
     */
    public final void removeOverlayViews() {
        this.stickerViews.clear();
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View child = this.stickerContainer.getChildAt(i);
            if (child instanceof LayerView) {
                this.stickerViews.add(child);
            }
        }
        for (int index = 0; index < this.stickerViews.size(); index++) {
            View view = this.stickerViews.get(index);
            // Each view is removed by identity, found by scanning the current children again.
            for (int childIndex = 0; childIndex < this.stickerContainer.getChildCount(); childIndex++) {
                if (view == this.stickerContainer.getChildAt(childIndex)) {
                    this.stickerContainer.removeView(view);
                }
            }
        }
    }

    public final void onStateReset() {
    }

    public final void showFrameOverlay() {
        this.currentTool = R.id.button_frame_overlay;
        showPanel(0);
    }

    /**
     * True when the assets hold a non-empty cut folder; an IOException counts as none.
     */
    public final boolean hasCutAssets() {
        try {
            return getAssets().list("cut").length > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hides the tool panels and opens the motion cut fragment.
     */
    public final void resetToDefaultView() {
        showPanel(9);
        this.currentTool = -1;
        showMotionFragment();
    }
    public ColorPickerAdapter hairColorAdapter;
    public float cutoutSize;
    public boolean hasWatermark;
    public List<Material> overlays;
    /**
     * Banner height in pixels, or 0 when offline.
     */
    public float adHeight;
    public GlitchFragment glitchFragment;
    public PipFragment pipFragment;
    public int pipContainerId = R.id.pip_text_view_fragment_container;
    public ImageView backFrameButton;
    public FrameLayout bottomFrameContainer;
    /**
     * Starts true. initHairColorView clears it once the colour blend image has the photo; while it
     * is true and stickerEditing is set, the canvas gestures scale the photo freely.
     */
    public boolean isEditable = true;
    public SeekBar sizeSeekBar;
    public SeekBar eraserSizeSeekBar;
    public SeekBar hardnessSeekBar;
    public int canvasHeight = 0;
    public int canvasWidth = 0;
    /**
     * Folder names in the same order as the list built by loadCutoutItems.
     */
    public List<String> cutNames = new ArrayList<>();
    public ImageButton redrawCutButton;
    /**
     * True while the skew editor or the sticker eraser fragment is editing a sticker; together
     * with isEditable it puts the canvas in frame edit mode.
     */
    public boolean stickerEditing = false;
    public boolean eraserMode = false;
    public boolean blendMode = false;
    public boolean alphaMode = false;
    public boolean blurMode = false;
    public ImageSticker activeImageSticker;
    public LinearLayout blendToolsLayout;
    public SeekBar stickerBlurSeekBar;
    public SeekBar focalHorizontalSeekBar;
    public PopupController popupController;

    /**
     * Flattens the picture. On a worker thread renderBitmap draws the photo, frame and non-text
     * stickers into one bitmap, and onPostExecute makes that bitmap the new photo while putting
     * the text stickers back.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown before the render starts and dismissed in onPostExecute.
            getLoadingDialog(FrameEditorActivity.this).show();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            return canvasView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getLoadingDialog(FrameEditorActivity.this).dismiss();
            // The sticker container is emptied before pending items are applied, and only when the
            // saved list is non-empty.
            // Laid texts are not rendered, so they go back with that list.
            // A moved text keeps its place on screen: its place on the photo is stored anew below.
            List<DecorateItem> movedTexts = new ArrayList<>();
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                if (stickerContainer.getChildAt(i).getTag() instanceof TextSticker) {
                    // The texts are appended to stickerViews, which can still hold views from
                    // removeOverlayViews; every view in the list is added back below.
                    stickerViews.add(stickerContainer.getChildAt(i));
                    DecorateItem text = ((DecorateView) stickerContainer.getChildAt(i)).getData();
                    if (text.savedMatrix != null) {
                        movedTexts.add(text);
                        text.savedMatrix = null;
                    }
                }
            }
            stickerContainer.removeAllViews();
            if (!getStickerViews(FrameEditorActivity.this).isEmpty()) {
                addStickerViews();
            }
            setActiveSticker(FrameEditorActivity.this, null);
            // setFensaZoBitmap drops the effect copy and refits the canvas, so the rendered bitmap
            // is shown at the fitted scale.
            canvasView.setFensaZoBitmap(bitmap);
            // The rendered photo replaces the old one, so a later done or cancel restores its fit.
            canvasView.saveImageMatrix();
            for (DecorateItem text : movedTexts) {
                text.setMatrix(getTransformMatrix());
            }

        }
    }

    /**
     * Shows the sticker tab button when any sticker source exists: a stickers or stickerDefault
     * asset folder, or a downloaded folder under /s/ with a valid name and more than one file. An
     * IOException from the asset lists leaves the button unchanged.
     */
    public final void updateStickerButton() {
        try {
            String[] stickerFolders = getAssets().list("stickers");
            String[] defaultStickers = getAssets().list("stickerDefault");
            File[] customStickers = FileUtils.getDirectory(FrameEditorActivity.this, "/s/", "").listFiles();

            if (stickerFolders != null && stickerFolders.length > 0) {
                // Pre-packaged stickers exist, show the button
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (defaultStickers != null && defaultStickers.length > 0) {
                // Default stickers exist, show the button
                findViewById(R.id.button_pip_sticker).setVisibility(View.VISIBLE);
            } else if (customStickers != null && customStickers.length > 0) {
                // Check custom stickers folder
                boolean hasCustomStickers = false;
                for (File folder : customStickers) {
                    if (folder.isDirectory()
                            && FileUtils.isValidName(folder.getName())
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
            e.printStackTrace();
        }
    }

    /**
     * Saves the photo matrix so the sticker step's done or cancel can restore it, then opens panel
     * 3 with the sticker button as the current tool.
     */
    public final void selectStickerTool() {
        canvasView.saveImageMatrix();
        showPanel(3);
        currentTool = R.id.button_pip_sticker;

    }


    /**
     * Measures the screen, reserves room for the banner and loads it unless ad-free, and sets the
     * header title. canvasWidth and canvasHeight are the full display size.
     */
    public final void initViews() {
        loadingDialog = new LoadingDialog(this);

        // 140 dp in pixels, for example 280 at density 2; resetImageBounds subtracts it from the
        // canvas height.
        cutoutSize = 140.0f * this.getResources().getDisplayMetrics().density;

        WindowManager windowManager = getWindowManager();
        int displayHeight;
        // API 13 added Display.getSize; older systems use the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            canvasWidth = point.x;
            displayHeight = point.y;
        } else {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            canvasWidth = defaultDisplay.getWidth();
            displayHeight = defaultDisplay.getHeight();
        }
        canvasHeight = displayHeight;
        editorLayout = findViewById(R.id.layout_pip_main);

        if (ConnectionUtils.isConnected()) {
            // The smart banner height in pixels. fitImageToView subtracts it from the height the
            // photo may use and shifts the photo down by half of it.
            adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            adHeight = 0f;
            // Offline, the ad slot collapses to zero height.
            findViewById(R.id.fml_frame_sponsored).getLayoutParams().height = 0;
        }
        // Ad-free hides the slot entirely; otherwise the banner loads only when connected.
        if (AdConfig.isAdFree(appContext))
            ((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
        else if (ConnectionUtils.isConnected())
            AdLoader.loadBanner(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1, AdConfigHolder.getInstance().getConfig(this));

        defaultTitle = "Blend Me Editor";
        ((TextViewMainFont) findViewById(R.id.textView_header)).setText(defaultTitle);

    }

    /**
     * Opens the shape renderer over the photo. Its result becomes the photo and the watermark is
     * rebuilt; closing only removes it. A renderer found by tag gets the new callback and image
     * but is not added again.
     */
    public final void showImageFragment() {
        ShapeRenderer.Listener listener = new ShapeRenderer.Listener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                canvasView.setFensaZoBitmap(bitmap);
                FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.remove(getFrameImageFragment(FrameEditorActivity.this));
                beginTransaction.commit();
                callOnEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean active) {
                FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.remove(getFrameImageFragment(FrameEditorActivity.this));
                beginTransaction.commit();
            }
        };
        FrameLayout container = findViewById(R.id.frame_image_fragment_container);
        container.bringToFront();
        frameImageFragment = (ShapeRenderer) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        if (frameImageFragment == null) {
            frameImageFragment = new ShapeRenderer();
            // The same choice as the other tools: originalBitmap only when it is valid and
            // bitmapMode is 0 or 2.
            if (this.originalBitmap == null || this.originalBitmap.isRecycled() || !((this.bitmapMode == CONTENT_MODE_ORIGINAL) || (this.bitmapMode == CONTENT_MODE_BACKGROUND))) {
                this.frameImageFragment.setImage(this.sourceBitmap);
            } else {
                this.frameImageFragment.setImage(originalBitmap);
            }
            this.frameImageFragment.setCallback(listener);
            // The intent's extras are passed on as the fragment's arguments.
            this.frameImageFragment.setArguments(getIntent().getExtras());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.frame_image_fragment_container, this.frameImageFragment, "frameImageFragment");
            // commitAllowingStateLoss lets the add run even after the state has been saved, at the
            // cost of the add possibly not being restored.
            beginTransaction.commitAllowingStateLoss();
            return;
        }
        frameImageFragment.setCallback(listener);
        if (this.originalBitmap == null || this.originalBitmap.isRecycled() || !((this.bitmapMode == CONTENT_MODE_ORIGINAL) || (this.bitmapMode == CONTENT_MODE_BACKGROUND))) {
            frameImageFragment.setImage(this.sourceBitmap);
        } else {
            frameImageFragment.setImage(originalBitmap);
        }
    }

    /**
     * Nine tab buttons. Positions 0 to 8 are both the showPanel indices and the icon indices in
     * TAB_ICONS.
     */
    public final void initToolButtons() {
        toolButtons = new Button[9];
        toolButtons[0] = findViewById(R.id.button_frame_overlay);
        toolButtons[1] = findViewById(R.id.button_pip);
        toolButtons[2] = findViewById(R.id.button_pip_layout);
        toolButtons[3] = findViewById(R.id.button_pip_sticker);
        toolButtons[4] = findViewById(R.id.button_pip_blender);
        toolButtons[5] = findViewById(R.id.button_pip_blur);
        toolButtons[6] = findViewById(R.id.button_pip_watermark);
        toolButtons[7] = findViewById(R.id.button_pip_cartoon);
        toolButtons[8] = findViewById(R.id.button_overlay);
    }

    /**
     * Opens the glitch tool in the motion container, with the same create-or-reuse pattern and
     * bitmap choice as showImageFragment.
     */
    public final void showGlitchFragment() {
        app.cropper.ui.CropFragment.CropListener listener = new app.cropper.ui.CropFragment.CropListener() {

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                canvasView.setFensaZoBitmap(bitmap);
                FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.remove(getGlitchFragment(FrameEditorActivity.this));
                beginTransaction.commit();
                callOnEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean active) {
                FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.remove(getGlitchFragment(FrameEditorActivity.this));
                beginTransaction.commit();
            }
        };
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == CONTENT_MODE_ORIGINAL) || (bitmapMode == CONTENT_MODE_BACKGROUND))) {
                glitchFragment.setSourceBitmap(sourceBitmap);
            } else {
                glitchFragment.setSourceBitmap(originalBitmap);
            }
            glitchFragment.setListener(listener);
            glitchFragment.setArguments(getIntent().getExtras());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            beginTransaction.commitAllowingStateLoss();
            return;
        }
        glitchFragment.setListener(listener);
        if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == CONTENT_MODE_ORIGINAL) || (bitmapMode == CONTENT_MODE_BACKGROUND))) {
            glitchFragment.setSourceBitmap(sourceBitmap);
        } else {
            glitchFragment.setSourceBitmap(originalBitmap);
        }
    }

    /**
     * Leaves the blur sub-panel and brings back the edit option row.
     */
    public final void hideBlurTools() {
        blurMode = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        blurLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the tool panels, then opens the pip tool in the motion container; its result replaces
     * the photo and rebuilds the watermark.
     */
    public final void showPipFragment() {
        showPanel(9);
        currentTool = -1;
        app.cropper.ui.CropFragment.CropListener listener = new app.cropper.ui.CropFragment.CropListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                canvasView.setFensaZoBitmap(bitmap);
                FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                beginTransaction.remove(getPipFragment(FrameEditorActivity.this));
                beginTransaction.commit();
                callOnEditApplied(FrameEditorActivity.this);
            }

            @Override
            public void setActive(boolean active) {
                FragmentTransaction fragmentTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(getPipFragment(FrameEditorActivity.this));
                fragmentTransaction.commit();
            }
        };
        FrameLayout container = findViewById(R.id.motion_fragment_container);
        container.bringToFront();
        pipFragment = (PipFragment) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipFragment == null) {
            pipFragment = new PipFragment();
            if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == CONTENT_MODE_ORIGINAL) || (bitmapMode == CONTENT_MODE_BACKGROUND))) {
                pipFragment.setImage(sourceBitmap);
            } else {
                pipFragment.setImage(originalBitmap);

            }
            pipFragment.setCallback(listener);
            pipFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.motion_fragment_container, this.pipFragment, "pip_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        pipFragment.setCallback(listener);
        if (originalBitmap == null || originalBitmap.isRecycled() || !((bitmapMode == CONTENT_MODE_ORIGINAL) || (bitmapMode == CONTENT_MODE_BACKGROUND))) {
            pipFragment.setImage(sourceBitmap);
        } else {
            pipFragment.setImage(originalBitmap);
        }
    }

    public final void hideBlendTools() {
        blendMode = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        blendToolsLayout.setVisibility(View.GONE);

    }

    /**
     * Syncs the colour picker's selection with the selected sticker's stored colour index; does
     * nothing without a sticker or a picker.
     */
    public final void applyColorSticker() {
        if (stickerView != null && hairColorAdapter != null) {
            hairColorAdapter.setSelectedColor(stickerView.getColorStickerIndex());
        }
    }

    public final void hideAlphaTools() {
        alphaMode = false;
        stickerEditOption.setVisibility(View.VISIBLE);
        alphaPanel.setVisibility(View.GONE);
    }

    /**
     * Asks each StickerView child to redraw its sticker.
     */
    public final void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childView = stickerContainer.getChildAt(i);
            if (childView instanceof StickerView) {
                ((StickerView) childView).invalidateSticker();
            }
        }
    }

    /**
     * Swaps the edit row for the blur panel and sets the bar from the sticker's current blur;
     * needs a selected sticker.
     */
    public final void showBlurTools() {
        blurMode = true;
        stickerEditOption.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The blur value is converted to seek bar progress through FileUtils.blurToProgress.
        stickerBlurSeekBar.setProgress(FileUtils.blurToProgress(stickerView.getBlurSticker()));
    }

    /**
     * The first animation has zero duration, so the bar jumps below its own height and then slides
     * up over 200 ms; the flipper also returns to its resting position.
     */
    public final void animateToolPanel() {
        bottomScroll.animate().translationY(bottomScroll.getHeight()).setDuration(0).start();
        bottomScroll.animate().translationY(0).setDuration(200).start();
        viewFlipper.animate().translationY(0).setDuration(200).start();
        bottomScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the edit row for the hair colour panel.
     */
    public final void showBlendTools() {
        blendMode = true;
        stickerEditOption.setVisibility(View.GONE);
        blendToolsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * hasWatermark is set by updateWatermarkVisibility; before that runs, nothing is hidden.
     */
    public final void hideWatermark() {
        if (hasWatermark && watermarkView != null)
            watermarkView.setVisible(false);
    }

    /**
     * Opens the sticker eraser on the selected sticker. A new EraserView copies its alpha, is tied
     * to the photo matrix and the canvas, and is added to the bottom container; the saved size and
     * hardness are applied 50 ms later.
     */
    public final void showEraserTool() {
        this.eraserMode = true;
        this.eraserView = new EraserView(this, this.stickerView);
        this.eraserView.setBitmapAlpha(this.stickerView.getBitmapAlpha());
        this.eraserView.setUndoRedoStateChangeListener(this.undoRedoListener);
        this.eraserView.setPipMatrix(this.imageMatrix);
        this.eraserView.setPipView(this.canvasView);
        // Posted with a 50 ms delay on the eraser view; the size depends on the sticker's content
        // width.
        this.eraserView.postDelayed(() -> {
            this.eraserButton.setSelected(true);
            this.zoomCutButton.setSelected(false);
            this.redrawCutButton.setSelected(false);
            int sizeProgress = AppUtils.getInt(this, "sizeEraserSticker", 50);
            int hardnessProgress = AppUtils.getInt(this, "hardnessEraser", 50);
            this.eraserSizeSeekBar.setProgress(sizeProgress);
            this.hardnessSeekBar.setProgress(hardnessProgress);
            // Size example: progress 50 and a content width of 500 give interpolate(50, 0, 100) =
            // 50 pixels.
            this.eraserView.setSizeEraser((int) interpolate(sizeProgress, 0.0f, this.stickerView.contentView.getWidth() / 5));
            this.eraserView.setHardnessEraser(hardnessProgress);
        }, 50L);
        this.bottomFrameContainer.addView(this.eraserView);
        // The sticker container lies above the eraser: strokes on the sticker pass through to it.
        this.stickerView.touchEnabled = false;
        this.releaseStickers();
        this.eraserPanel.setVisibility(View.VISIBLE);
        this.eraserPanel.bringToFront();
        // INVISIBLE keeps the edit options' space in the layout, while the blend, alpha and blur panels
        // use GONE and give that space up.
        this.stickerEditOption.setVisibility(View.INVISIBLE);
        // Outside the confirm flow, a watermark that was not removed is restored.
        if (!this.confirmBeforeSave) {
            this.updateWatermarkVisibility();
        }
    }

    /**
     * Marks every StickerView child unselected; an empty or missing container returns at once.
     */
    public final void deselectAllStickers() {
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
     * Opens the skew editor on the selected sticker. An ImageSticker over its saved bitmap is
     * added to the bottom container, while the sticker itself gets alpha 0 and stops taking
     * touches until closeStickerSkew.
     */
    public final void showStickerEditor() {
        stickerEditing = true;
        activeImageSticker = new ImageSticker(this, stickerView, stickerView.getSavedStickerBitmap());
        stickerView.setBitmapAlpha(0);
        stickerView.touchEnabled = false;
        bottomFrameContainer.addView(activeImageSticker);
        bottomSubPanel.setVisibility(View.VISIBLE);
        stickerEditOption.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the edit row for the alpha panel and sets the bar to the sticker's current alpha.
     */
    public final void showAlphaTools() {
        alphaMode = true;
        stickerEditOption.setVisibility(View.GONE);
        alphaPanel.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    /**
     * Returns the first StickerView child that reports itself selected, or null. It scans the
     * views, unlike the static getSelectedSticker(activity), which reads a field.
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
     * Lists cut folders from the assets and downloaded folders from external bg as list items.
     * Index i of the result and index i of cutNames name the same folder, which selectFrameByName
     * and the folder tap rely on.
     */
    public final List<Material> loadCutoutItems() {
        backFrameButton.setVisibility(View.GONE);
        cutNames.clear();
        List<Material> items = new ArrayList<>();
        String[] bgFolders = null;
        try {
            String[] cutFolders = FileUtils.listAssets(this, "cut");
            if (cutFolders != null && cutFolders.length > 0) {
                for (int i = 0; i < cutFolders.length; i++) {
                    if (FileUtils.isValidName(cutFolders[i])) {
                        try {
                            String[] cutFiles = getAssets().list("cut/" + cutFolders[i]);
                            if (cutFiles != null) {
                                StringBuilder path = new StringBuilder().append("cut/");
                                // findCutAsset returns a matching image at the top of cut or the
                                // folder's first file, or null after an IOException.
                                String cutAsset = this.findCutAsset(cutFolders[i]);
                                Material cutItem = new Material(-1, path.append(cutAsset).toString());
                                cutItem.setCategory(3);
                                items.add(cutItem);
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
        // Any failure while listing cut leaves the asset part empty; the external bg folders are
        // still read.
        File file = new File(getExternalFilesDir(null), "bg");
        if ((bgFolders = file.list()) != null && bgFolders.length > 0) {
            for (int index = 0; index < bgFolders.length; index++) {
                // Only entries that list as directories are taken; the item path is the folder
                // path plus .dat.
                if (new File(file, bgFolders[index]).list() != null) {
                    StringBuilder bgPath = new StringBuilder().append(file.getAbsolutePath()).append("/").append(bgFolders[index]).append(".dat");
                    Material bgItem = new Material(-1, bgPath.toString());
                    bgItem.setCategory(0);
                    items.add(bgItem);
                    cutNames.add(bgFolders[index]);
                }
            }
        }
        return items;
    }
    /**
     * Shared result object of getTransformMatrix.
     */
    public Matrix baseMatrix = new Matrix();
    public int imageOrientation;
    public Bitmap colorLayerBitmap;
    public Bitmap deleteIconBitmap;
    public Bitmap zoomIconBitmap;
    public int originalCanvasHeight = 0;
    public int originalCanvasWidth = 0;

    /**
     * The most recently created sticker.
     */
    public StickerView currentSticker;
    public boolean frameOverlayHidden;
    public TextView frameTransparentText;
    public TextView headerText;
    /**
     * Items of the cut folder currently opened.
     */
    public List<Material> currentStickers = new ArrayList<>();
    public boolean isBlurHidden = false;
    public LinearLayout blendControlPanel;
    public View addBackgroundButton;
    public GPUImage colorBlendImage;
    public ToolManager toolManager;
    public FensaZoFragment blurToolFragment;
    public OverlayItemAdapter adapter;
    public RecyclerView overlayRecycler;

    /**
     * Decodes the first file of the first cut folder. It needs at least one folder holding one
     * file, and returns null after an IOException.
     */
    public final Bitmap loadDefaultCutBitmap() {
        String[] folders;
        try {
            folders = FileUtils.listAssets(this, "cut");
            String[] images = getAssets().list("cut/" + folders[0]);
            InputStream in = getAssets().open("cut/" + folders[0] + "/" + images[0]);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void loadEditorImage() {
        // isPipMode turns on the cut-image flow when the assets have a non-empty cut folder.
        isPipMode = hasCutAssets();

        // Kiểm tra xem ảnh có từ background hay không.
        boolean isBackground = intentExtras.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");

        // fromFrame -3 is the cut launch: the photo is a blank 500 by 500 bitmap for a shop
        // background, or the default cut image, and a saved cut is then added as a sticker. Any
        // other value loads the photo from imagePath.
        if (fromFrameMode == -3) {

            if (isPipMode) {

                Bitmap cutBitmap = isBackground
                        ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) // Nếu là background
                        : loadDefaultCutBitmap();

                // Thêm cutBitmap sau đó hiển thị nút ghép ảnh.
                storeBitmapCopies(cutBitmap);
                // confirmBeforeSave false skips the sticker confirm step, so save and cancel act
                // directly.
                confirmBeforeSave = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);

            }
            else {
                // Without cut assets sourceBitmap stays null here, so checkResourcesLoaded ends
                // the screen.
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            frameOverlayHidden = true;

            try {
                // Load overlay lên canvas.
                InputStream overlayStream = openFileInput("tmp191119");
                Bitmap overlayBitmap = BitmapFactory.decodeStream(overlayStream);
                overlayStream.close();
                // Thêm overlayBitmap vào canvas.
                Handler handler = new Handler();
                // Posted so the sticker is added after onCreate has finished; stickerContainer is
                // only found later in onCreate, by initContainers.
                handler.post(() -> {
                    addBitmapSticker(overlayBitmap, true);
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //region [Load Ảnh Lên Màn Hình]
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap canvasBitmap = BitmapFactory.decodeFile(imagePath, options);
                // Chỗ này xử lý tránh tình trạng ảnh ở kích thước quá nhỏ/to.
                if (canvasBitmap.getWidth() < 500) {
                    canvasBitmap = FileUtils.scaleUp(canvasBitmap);
                }
                // The two checks run in order, so an image scaled up past 1500 pixels wide is then
                // scaled down.
                if (canvasBitmap.getWidth() > 1500) {
                    canvasBitmap = FileUtils.scaleDown(canvasBitmap);
                }
                // Load Ảnh Lên Màn Hình
                sourceBitmap = FileUtils.applyOrientation(canvasBitmap, imagePath, imageOrientation);
            } catch (Exception e) {
                // Any failure, including a null from decodeFile, leaves sourceBitmap null, which
                // checkResourcesLoaded turns into closing the screen.
                e.printStackTrace();
            }
            //endregion

            findViewById(R.id.btn_sticker_echo).setVisibility(View.GONE);
        }
        checkResourcesLoaded();
    }

    /**
     * drawMatrix is reset to identity just before the concat, so the result always equals
     * imageMatrix. The returned object is the shared baseMatrix, so a caller that keeps it will
     * see it change on the next call.
     */
    public Matrix getTransformMatrix() {
        baseMatrix.reset();
        drawMatrix.reset();
        baseMatrix.set(imageMatrix);
        baseMatrix.postConcat(drawMatrix);
        return baseMatrix;
    }

    /**
     * Maps a 0 to 100 slider value linearly onto rangeStart..rangeEnd. For example 25 with the
     * range 10 to 30 gives 20 * 25 / 100 + 10 = 15; values outside 0 to 100 extrapolate past the
     * range.
     */
    public float interpolate(int sliderValue, float rangeStart, float rangeEnd) {
        float range = rangeEnd - rangeStart;
        float position = range * sliderValue;
        float normalizedValue = position / 100.0F;
        return normalizedValue + rangeStart;
    }

    /**
     * Đọc dữ liệu Exif để tìm hướng image.
     */
    public final int readImageRotation(Uri imageUri) {
        if (imageUri != null) {
            String imagePath = UriUtils.getPath(this, imageUri);
            try {
                return FileUtils.readOrientation(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Trả về hướng mặc định nếu uri ảnh không hợp lệ hoặc đọc lỗi
        return 0;
    }

    /**
     * Decodes the picked image with 1000 passed to BitmapLoader.loadFromFile and turns it by its
     * Exif orientation; a failed Exif read keeps orientation 0.
     */
    public final Bitmap loadBitmapFromIntent(Intent intent) {
        String imagePath = UriUtils.getPath(this, intent.getData());
        int imageOrientation = 0;

        try {
            imageOrientation = FileUtils.readOrientation(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        Bitmap sourceBitmap = BitmapLoader.loadFromFile(imagePath, 1000);
        return (FileUtils.applyOrientation(sourceBitmap, imagePath, imageOrientation));
    }

    /**
     * Returns an opaque black bitmap the size of the given one. Used as the mask, it lets the
     * photo show over the whole frame area, since the photo is drawn with SRC_IN.
     */
    public Bitmap createBlankBitmap(Bitmap bitmapToCopy) {
        Bitmap blankBitmap = Bitmap.createBitmap(bitmapToCopy.getWidth(), bitmapToCopy.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(Color.BLACK);
        return blankBitmap;
    }

    /**
     * Tints a sticker: the colour is blended over the source on the GPU with
     * GPUImageColorBlendFilter, and the result then passes through an Effect with parameter 50.
     * colorLayerBitmap is filled with the colour after it has been handed to the filter.
     */
    public Bitmap applyColorFilter(Bitmap sourceBitmap, int colorFilter) {
        //Tạo bitmap màu
        colorBlendImage.setImage(sourceBitmap);
        // colorLayerBitmap is replaced on every call.
        colorLayerBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas colorCanvas = new Canvas(colorLayerBitmap); // Vẽ lên canvas

        GPUImageTwoInputFilter filterRenderer = new GPUImageColorBlendFilter();
        filterRenderer.setBitmap(colorLayerBitmap);
        colorBlendImage.setFilter(filterRenderer);

        colorCanvas.drawColor(colorFilter);

        Bitmap renderedBitmap = colorBlendImage.getBitmapWithFilterApplied();
        Bitmap resultBitmap = renderedBitmap.copy(Bitmap.Config.ARGB_8888, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        Effect filter = new Effect();
        EffectParams subFilter = new EffectParams(50);
        filter.setParams(subFilter);
        resultBitmap = filter.apply(resultBitmap.copy(Bitmap.Config.ARGB_8888, true));

        return resultBitmap;
    }

    /**
     * Lists the files of one folder as list items. Type 3 reads assets cut/<name>; type 0 reads
     * external bg/<name> and skips names containing .io; any other type returns an empty list. The
     * back button shows unless the folder level was skipped at start.
     */
    public final List<Material> loadStickerList(String stickerName, int type) {
        if (!isBlurHidden) {
            backFrameButton.setVisibility(View.VISIBLE);
        }


        List<Material> stickers = new ArrayList<>();
        if (type == 3) {
            try {
                String[] cuts = getAssets().list("cut/" + stickerName);
                for (String cut : cuts) {
                    Material s = new Material(-1, "cut/" + stickerName + "/" + cut);
                    s.setType(3);
                    stickers.add(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            String pathName = getExternalFilesDir(null) + "/bg/" + stickerName;
            File folder = new File(pathName);
            String[] fileNames = folder.list();
            for (String stickerPath : fileNames) {
                if (!stickerPath.contains(".io")) {
                    Material s = new Material(-1, pathName + "/" + stickerPath);
                    s.setType(0);
                    stickers.add(s);
                }
            }
        }
        return stickers;
    }

    /**
     * Applies the same margins to the five sticker sub-panels.
     */
    public final void setContainerMargins(int left, int top, int right, int bottom) {
        setViewMargins(bottomSubPanel, left, top, right, bottom);
        setViewMargins(stickerEditOption, left, top, right, bottom);
        setViewMargins(alphaPanel, left, top, right, bottom);
        setViewMargins(blurLayout, left, top, right, bottom);
        setViewMargins(blendToolsLayout, left, top, right, bottom);
    }

    /**
     * Sets or clears the mask and frame. If either bitmap is null, both are dropped and
     * selectedIndex becomes -1, the photo-only mode; otherwise the old pair is recycled and
     * replaced and selectedIndex records the position. A negative position counts as 0.
     */
    public final void setPreviewBitmaps(int position, Bitmap overlayBitmap, Bitmap backgroundBitmap) {
        if (position < 0) {
            position = 0;
        }
        if (overlayBitmap == null || backgroundBitmap == null) {
            this.overlayBitmap = null;
            this.backgroundBitmap = null;
            selectedIndex = -1;
            if (canvasView != null) {
                canvasView.fitImageToView();
                canvasView.invalidate();
            }
        } else {
            selectedIndex = position;
            // The old bitmaps are recycled before replacement, so a caller must not pass the
            // bitmap this field already holds.
            if (this.overlayBitmap != null) {
                this.overlayBitmap.recycle();
            }
            this.overlayBitmap = overlayBitmap;
            if (this.backgroundBitmap != null) {
                this.backgroundBitmap.recycle();
            }
            this.backgroundBitmap = backgroundBitmap;

            if (canvasView != null) {
                canvasView.fitImageToView();
                canvasView.invalidate();
            }
            FileUtils.refresh(appContext);
        }
    }

    /**
     * Thêm Bitmap mới để cắt/dán.
     */
    public final void addBitmapSticker(Bitmap sourceBitmap, boolean finalize) {
        // Wraps the bitmap as a type 3 item, which onItemClick handles in its bitmap branch: a new
        // selected sticker sized by applyStickerMatrix.
        Material sticker = new Material();
        sticker.setBitmap(sourceBitmap);
        sticker.setType(3);
        onItemClick(sticker, 0);
        // finalize ends the placement of currentSticker. onItemClick has set it to the new
        // sticker, but after a null bitmap it is still the previous one.
        if (finalize) {
            currentSticker.finishPlacement();
            onStateReset();
        }
        // In the cut flow every sticker ends up deselected.
        if (isPipMode) {
            deselectAllStickers();
        }
    }

    /**
     * Re-applies the current base transform to each decoration that has a saved matrix. The
     * argument is only checked for null; what gets applied is the baseMatrix field, the object
     * getTransformMatrix returns. Every child must be a DecorateView.
     */
    public void updateDecorateMatrices(Matrix matrix)
    {
        if (matrix != null && stickerContainer != null)
        {
            if (stickerContainer.getChildCount() > 0)
            {
                int childCount = stickerContainer.getChildCount();
                for (int index = 0; index < childCount; index++)
                {
                    DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(index);
                    DecorateItem data = decorateView.getData();
                    DecorateMatrix originalMatrix = data.getSavedMatrix();
                    if (originalMatrix != null)
                    {
                        // The saved matrix is set first and then replaced by the combined one.
                        decorateView.setMatrix(originalMatrix);
                        // A copy of data.getBaseMatrix() with baseMatrix applied after it, so the base
                        // transform acts on top of the stored one.
                        DecorateMatrix newMatrix = new DecorateMatrix(data.getBaseMatrix());
                        newMatrix.postConcat(baseMatrix);
                        decorateView.setMatrix(newMatrix);
                        decorateView.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Second stage of view setup, run near the end of onCreate. It stacks the panels above the
     * canvas, measures the footer once, attaches the text and frame tools on restore, wires the
     * pip seek bars and starts a thread that builds the cut list.
     */
    public final void initViews(Bundle savedInstanceState)
    {
        FrameLayout stickerShopContainer = findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = stickerShopContainer.getLayoutParams();
        // The sticker shop container is sized to ScreenUtils.screenHeight and the full width.
        layoutParams.height = ScreenUtils.screenHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stickerShopContainer.setLayoutParams(layoutParams);

        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        bottomScroll = findViewById(R.id.pip_footer);
        ViewTreeObserver inspector = bottomScroll.getViewTreeObserver();
        inspector.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout()
            {
                // The listener removes itself on its first call, so the footer height is recorded
                // once; API 16 renamed the removal method.
                if (Build.VERSION.SDK_INT >= 16)
                    getBottomScroll(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getBottomScroll(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                // fitImageToView reads this height; until it is stored, footerHeight keeps its
                // initial 255.
                setFooterHeight(activity, getBottomScroll(activity).getHeight());
            }
        });
        bottomScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(pipContainerId).bringToFront();
        textTool = new TextTool();
        frameSticker = new FrameSticker();
        // After a restore, the text and frame tools are attached to the existing containers.
        if (savedInstanceState != null)
        {
            if (textTool != null)
                textTool.attach(activityRef, stickerContainer, pipContainerId);
            if (frameSticker != null)
                frameSticker.attach(activityRef, stickerContainer);
        }
        blendControlPanel = findViewById(R.id.ll_frame_transparent_photo);
        frameTransparentText = findViewById(R.id.txt_frame_transparent_frame);
        SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
        foregroundSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, foregroundSeekBar);
        SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
        backgroundSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, backgroundSeekBar);
        SeekBar pipBlurSeekBar = findViewById(R.id.pip_blur_seek_bar);
        pipBlurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, pipBlurSeekBar);
        // frameParams is first created here, after showFullFilterFragment has already run.
        frameParams = new FilterParams();
        // setupFrameButtons and loadCutoutItems run on this thread; setupFrameButtons also calls
        // loadCutoutItems itself.
        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                setupFrameButtons();
                loadCutoutItems();
            }
        });
        thread.start();
        // initHairColorView needs sourceBitmap, which loadEditorImage set earlier.
        initHairColorView();
        updateStickerButton();
    }

    /**
     * Margins apply only to views whose layout params carry margins; other views are left alone.
     */
    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public final void setFlipAnimations(Animation fadeInAnim, Animation fadeOutAnim) {
        viewFlipper.setInAnimation(fadeInAnim);
        viewFlipper.setOutAnimation(fadeOutAnim);
    }

    /**
     * Creates a sticker view from a list item by type: 0 decodes an asset path, 2 a file path, and
     * anything else uses the item's bitmap. Each new sticker gets the selection and edit
     * listeners, is added on top of stickerContainer and is sized by applyStickerMatrix; a failed
     * load shows a toast.
     */
    @Override
    public void onItemClick(Material sticker, int index)
    {
        // The delete and zoom icons are decoded once and shared by all stickers.
        if (deleteIconBitmap == null)
            deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        if (zoomIconBitmap == null)
        {
            zoomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        Bitmap stickerBitmap;
        StickerView stickerView;
        if (sticker.getType() == 0)
        {
            stickerBitmap = BitmapLoader.loadFromAsset(this, sticker.assetPath, -1);
            if (stickerBitmap == null)
            {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else
            {
                stickerView = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.tag, null);
                currentSticker = stickerView;
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerListener);
                selectSticker(currentSticker);
                stickerContainer.addView(currentSticker);
                // applyStickerMatrix runs after addView, binding the sticker to the photo and
                // sizing it.
                applyStickerMatrix(currentSticker);
            }
        }
        else if (sticker.getType() == 2)
        {
            stickerBitmap = BitmapLoader.loadFromFile(sticker.filePath, -1); // Load Ảnh
            if (stickerBitmap == null)
            {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else
            {
                stickerView = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.tag, sticker.filePath);
                currentSticker = stickerView;
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerListener);

                // With activeTool -1 or -2, file stickers are added without being selected.
                if (activeTool != -1 && activeTool != -2)
                {
                    selectSticker(currentSticker);
                }

                stickerContainer.addView(currentSticker);
                applyStickerMatrix(currentSticker);
            }

        }
        else
        {

            stickerBitmap = sticker.getBitmap();
            if (stickerBitmap == null)
            {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else
            {
                stickerView = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.tag, null);
                currentSticker = stickerView;
                currentSticker.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerListener);
                selectSticker(currentSticker);
                stickerContainer.addView(currentSticker);
                applyStickerMatrix(currentSticker);
            }
        }
        // These two steps run on every path, including a failed load.
        effectApplied = true;
        showStickerHeader();
    }

    /**
     * Bỏ chọn tất cả sticker khác rồi chọn sticker này.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View view = stickerContainer.getChildAt(i);
                if (view != null && view instanceof StickerView) {
                    ((StickerView) view).setViewSelected(false);
                }
            }
        }
        // The given sticker must not be null. It is selected after all children are cleared, even
        // when it is not yet in the container.
        stickerView.setViewSelected(true);
    }

    /**
     * Mở fragment blur, tạo mới nếu chưa có.
     */
    public void showBlurFragment(String tag, Bitmap canvasBitmap, Bitmap overlayBitmap) {
        // Whatever the tag argument, the fragment is stored and looked up under blur_fragment, in
        // the blur container raised above the others.
        FrameLayout fragmentContainer = findViewById(R.id.blur_fragment_container);
        fragmentContainer.bringToFront();
        blurToolFragment = (FensaZoFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (blurToolFragment == null) {
            blurToolFragment = FensaZoFragment.newInstance(tag);
            blurToolFragment.setListener(blurListener);

            // For eraser_sticker the fragment works on the selected sticker at the canvas offset,
            // and its result replaces the sticker's bitmap instead of the photo.
            if (tag.equalsIgnoreCase("eraser_sticker")) {
                blurToolFragment.setStickerView(stickerView);
                blurToolFragment.setOffset(canvasView.getOffsetX(), canvasView.getOffsetY());
                blurToolFragment.setListener(new FensaZoFragment.FensaZoListener()
                {
                    @Override
                    public void onBitmapSelected(Bitmap bitmap)
                    {
                        setStickerEditing(FrameEditorActivity.this, false);
                        getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(getBlurFragment(FrameEditorActivity.this));
                        transaction.commit();
                    }

                    @Override
                    public void onSaveRequested(boolean fromSaveButton)
                    {
                        getBlurFragment(FrameEditorActivity.this).setBitmap(null);
                        FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        transaction.remove(getBlurFragment(FrameEditorActivity.this));
                        transaction.commit();
                    }
                });
            }
            if (overlayBitmap != null)
                blurToolFragment.setOverlayBitmap(overlayBitmap);
            // A new fragment gets canvasBitmap as passed; a reused one picks its bitmap in the
            // branch below.
            blurToolFragment.setBitmap(canvasBitmap);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.blur_fragment_container, blurToolFragment, "blur_fragment");
            transaction.commitAllowingStateLoss();
        } else { // Nếu blurToolFragment đã được khởi tạo
            // A reused fragment keeps the tag it was created with and ignores overlayBitmap. Only
            // the listener and bitmap change, and an eraser listener is replaced by blurListener.
            blurToolFragment.setListener(blurListener);
            if (originalBitmap == null || originalBitmap.isRecycled())
            {
                blurToolFragment.setBitmap(sourceBitmap);
            }
            else if (bitmapMode == CONTENT_MODE_ORIGINAL || bitmapMode == CONTENT_MODE_BACKGROUND)
            {
                blurToolFragment.setBitmap(originalBitmap);
            }
            else
            {
                blurToolFragment.setBitmap(sourceBitmap);
            }
        }
        // fensaZoFragment is what onBackPressed checks for an open blur tool.
        fensaZoFragment = blurToolFragment;
    }

    /**
     * Fills the pattern list with folders when showMask is true, and with one folder's items
     * otherwise. Tapping a folder reloads the list with that folder's items; tapping an item loads
     * it as the new photo.
     */
    public final void setupPatternList(final List<Material> stickers, final boolean showMask) {
        int layoutId = showMask ? R.layout.item_frame_03 : R.layout.item_frame_02;
        adapter = new OverlayItemAdapter(stickers, activityRef, showMask, layoutId);
        if (showMask) {
            adapter.setCutNames(cutNames);
        }
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener<Material>()
        {
            @Override
            public void onItemClick(Material item, int position)
            {
                if (showMask)
                {
                    // cutNames and the list share indices, so the tapped position names the
                    // folder.
                    currentStickers = loadStickerList(cutNames.get(position), item.getType());
                    setupPatternList(currentStickers, false);
                }
                else
                {
                    loadStickerAsync(item, position);
                }
            }
        });
        adapter.setSelectionListener(new OverlayItemAdapter.SelectionListener()
        {
            @Override
            public void onSelectionChanged(int previousPosition, int currentPosition)
            {
                // findViewHolderForAdapterPosition returns null for rows not on screen, and those
                // rows are skipped.
                OverlayItemAdapter.ViewHolder holder = (OverlayItemAdapter.ViewHolder) overlayRecycler.findViewHolderForAdapterPosition(previousPosition);
                if (holder != null)
                {
                    holder.selectionIndicator.setVisibility(View.INVISIBLE);
                }
                holder = (OverlayItemAdapter.ViewHolder) overlayRecycler.findViewHolderForAdapterPosition(currentPosition);
                if (holder != null)
                {
                    holder.selectionIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        // Both branches hide the add-background button, once through the field and once by id.
        if (showMask) {
            addBackgroundButton.setVisibility(View.GONE);
        } else {
           findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        overlayRecycler = findViewById(R.id.recyclerView_pattern);
        overlayRecycler.setLayoutManager(layoutManager);
        overlayRecycler.setLayoutAnimation(animationController);
        overlayRecycler.setAdapter(adapter);
        overlayRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    public EchoFragment echoBlurFragment;
    public View addTextWatermarkView;
    public ImageView backFrameView;

    public PipBlurFragment pipBlurFragment;

    public RecyclerView frameOverlayRecycler;
    /**
     * The cut folder list from setupFrameButtons; its indices match cutNames.
     */
    public List<Material> frameItems = new ArrayList<>();
    public List<Material> currentOverlayItems = new ArrayList<>();
    /**
     * Frame folder names from loadFrameAssets, indexed like the folder list.
     */
    public String[] assetFrameNames;

    @Override
    public void onMaterialSelected(Material item, int category) {
    }

    /**
     * true hides the blender button and the photo transparency row; false shows that row with the
     * frame transparency label.
     */
    public final void setTransparentMode(boolean transparent) {
        if (transparent) {
            findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
            blendControlPanel.setVisibility(View.GONE);
            frameTransparentText.setText(getString(R.string.transparent_photo));
        } else {
            blendControlPanel.setVisibility(View.VISIBLE);
            frameTransparentText.setText(getString(R.string.transparent_frame));
        }
    }

    /**
     * Lists the frame folders in the assets, one item per folder showing its first file.
     * assetFrameNames keeps the folder names so a tap index maps back to a folder.
     */
    public final List<Material> loadFrameAssets() {
        backFrameView.setVisibility(View.GONE);
        List<Material> result = new ArrayList<>();
        try {
            assetFrameNames = FileUtils.listAssets(this, "frames");
            if (assetFrameNames != null && assetFrameNames.length > 0) {
                for (int i = 0; i < assetFrameNames.length; i++) {
                    try {
                        // An empty folder throws ArrayIndexOutOfBoundsException, which only the
                        // outer catch stops, so the list ends at that folder.
                        String strings[] = getAssets().list("frames/" + assetFrameNames[i]);
                        String name = "frames/" + assetFrameNames[i] + "/" + strings[0];
                        Material item = new Material(-1, name);
                        item.setType(3);
                        result.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Prefers an image file at the top of cut whose name contains the folder name; otherwise
     * returns the folder's first file as folder/file, and null when neither exists.
     */
    public final String findCutAsset(String cut) {
        try {
            String array[] = FileUtils.listAssets(this, "cut");
            for (int i = 0; i < array.length; i++) {
                if (FileUtils.isImageFile(array[i]) && array[i].contains(cut)) {
                    return array[i];
                }
            }

            String strings[] = getAssets().list("cut/" + cut);
            if (strings.length > 0) {
                String name = cut + "/" + strings[0];
                return name;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * i is the list position to select; resId is the drawable resource id to decode.
     */
    public final void applyOverlayResource(int i, int resId) {
        if (overlayAdapter != null) {
            overlayAdapter.setSelectedPosition(i);
        }
        // A failed decode passes null to applyBitmapAt, which clears the frame.
        applyBitmapAt(BitmapFactory.decodeResource(getResources(), resId), i);
    }

    /**
     * Makes the bitmap the new photo. It is stored in sourceBitmap and originalBitmap, the preview
     * filter reapplies the chosen effect and overlay, and a new canvas view replaces the old one,
     * refitting to the new size in its constructor.
     */
    public final void applyBitmap(Bitmap bitmap) {
        storeBitmapCopies(bitmap);
        if (previewFilterFragment != null) {
            previewFilterFragment.setSourceBitmap(sourceBitmap);

            // Effect params are pushed only when a light or texture is set. Without either it goes
            // straight to applyEffect.
            if (frameParams.overlayIndex != 0 || frameParams.textureIndex != 0) {
                previewFilterFragment.setEffectParams(frameParams);
            }
            previewFilterFragment.applyEffect(selectedEffectIndex, frameParams);

            // A resource id of 0 or -1 both skip the overlay and render steps.
            if (selectedOverlayResId > 0) {
                previewFilterFragment.setOverlayMode(previewFilterFragment.isOverlayOn(), selectedOverlayResId);
                previewFilterFragment.startRender();
            }
        }
        // The new canvas is inserted at index 0 so the other layers stay above it. Its paints are
        // new, so only alphaValue is carried over.
        editorLayout.removeView(canvasView);
        canvasView = new EditorCanvasView(activityRef);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasView.bitmapPaint.setAlpha(alphaValue);
        editorLayout.addView(canvasView, 0, params);
        refreshOverlayBitmap();
    }

    /**
     * Applies the frame at list position i. null clears mask and frame; otherwise the frame is
     * paired with a black mask of its size, so the photo fills the whole frame, and the watermark
     * is rebuilt over the frame bitmap.
     */
    public final void applyBitmapAt(Bitmap bitmap, int i) {
        if (bitmap == null) {
            setPreviewBitmaps(i, null, null);
            setTransparentMode(true);
            refreshOverlayBitmap();
        } else {
            Bitmap shapedBitmap = createBlankBitmap(bitmap);
            setPreviewBitmaps(i, bitmap, shapedBitmap);
            setTransparentMode(false);
            updateWatermark(bitmap);
        }
    }

    /**
     * Ties the new sticker to the photo, then places it at 40 percent of the size that fits the
     * screen, around the fitted centre. A sticker that would fit a 1080 pixel wide screen ends up
     * 432 pixels wide, centred where the fitted one would be.
     */
    public final void applyStickerMatrix(StickerView stickerView) {
        stickerView.bindImage(imageMatrix, sourceBitmap);
        Matrix result = BitmapMatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        float matrixValues[] = new float[]{stickerView.getSavedStickerBitmap().getWidth()
                / 2f, stickerView.getSavedStickerBitmap().getHeight() / 2f};
        result.mapPoints(matrixValues);
        // Shrink the sticker around its own centre
        result.postScale(0.4f, 0.4f, matrixValues[0], matrixValues[1]);
        stickerView.setMatrix(result);
    }

    /**
     * Builds the frame list. With fromFrameList a tap opens that folder, whose files replace the
     * list; otherwise a tap applies the frame. overlayLayoutManager is shared with
     * setupOverlayList(), and whichever runs later owns it.
     */
    public final void setupOverlayList(List<Material> items, boolean fromFrameList) {
        overlayAdapter = new ItemAdapter(items, this, R.layout.item_overlay_pattern);
        overlayAdapter.setSelectable(true);
        overlayAdapter.setShowTitle(false);
        overlayAdapter.setShowBorder(true);
        overlayAdapter.setShowLock(false);
        overlayAdapter.setOnItemClickListener((item, index) -> {
            if (fromFrameList) {
                currentOverlayItems = loadOverlayItems(assetFrameNames[index]);
                setupOverlayList(currentOverlayItems, false);
            } else {
                selectOverlay(item, index);
            }
        });

        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameOverlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
        frameOverlayRecycler.setLayoutAnimation(layoutAnimationController);
        frameOverlayRecycler.setLayoutManager(overlayLayoutManager);
        frameOverlayRecycler.setAdapter(overlayAdapter);
    }

    /**
     * The intent must carry extras; fromFrame defaults to 0 and hideFrame to false.
     * confirmBeforeSave starts true, and loadEditorImage clears it for the cut flow.
     */
    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrameMode = intentExtras.getInt("fromFrame", 0);
        imagePath = intentExtras.getString("selectedImagePath");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayHidden = intentExtras.getBoolean("hideFrame", false);
        confirmBeforeSave = true;
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public final Bitmap loadBitmapFromAssets(String name) {
        Bitmap bmp;
        AssetManager assetManager = appContext.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open(name);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
            return bmp;
        } catch (final IOException e) {
            bmp = null;
        }
        return bmp;
    }

    /**
     * Closes the sticker eraser. With applyChanges the erased bitmap replaces the sticker's;
     * either way the eraser's alpha goes back to the sticker, touches come back and the edit row
     * returns. Nothing happens when no eraser is open.
     */
    public final void closeStickerEraser(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setBitmapSticker(eraserView.getSourceBitmap());
            stickerView.updateTransform(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.finishEditing();
        refreshStickers();
        // The alpha is copied back because the eraser started from the sticker's alpha.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        bottomFrameContainer.removeView(eraserView);
        stickerView.touchEnabled = true;
        eraserView = null;
        eraserMode = false;
        // The eraser let go of the sticker's frame: the sticker is selected again, as its tools show.
        stickerView.setViewSelected(true);
        eraserPanel.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
        if (!confirmBeforeSave) {
            hideWatermark();
        }
    }

    /**
     * Unlike closeStickerEraser, this one always resets the sticker alpha to 255.
     */
    public final void closeStickerSkew(boolean applyChanges) {
        if (activeImageSticker == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setStickerSource(activeImageSticker.getSourceBitmap());
            // The slanted picture starts at its bounds' corner, so the sticker is moved by as much.
            RectF bounds = activeImageSticker.getSkewedBounds();
            stickerView.item.matrix.preTranslate(bounds.left, bounds.top);
            stickerView.item.baseMatrix.preTranslate(bounds.left, bounds.top);
            stickerView.updateTransform(0.0F, 0.0F, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        stickerView.touchEnabled = true;
        bottomFrameContainer.removeView(activeImageSticker);
        activeImageSticker = null;
        bottomSubPanel.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
        stickerEditing = false;
    }

    /**
     * Rebuilds the watermark view over the given bitmap at the canvas offset and scale, keeping
     * whether the user removed it. Tapping the watermark toggles the watermark panel unless the
     * text watermark editor is showing.
     */
    public final void updateWatermark(Bitmap bitmap) {
        boolean removed = false;
        if (watermarkView != null) {
            removed = watermarkView.isRemoved();
        }
        pipContainer.removeView(watermarkView);
        watermarkView = new WaterMarkView(activityRef, bitmap, canvasView.offsetX, canvasView.offsetY,
                EditorCanvasView.getScaleFactor(canvasView), removed, () -> {
            // Toggles the watermark tool panel unless the text watermark view is showing
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            if (watermarkToolPanel.getVisibility() == View.VISIBLE) {
                watermarkToolPanel.setVisibility(View.INVISIBLE);
                showPanel(9);
                currentTool = -1;
            } else {
                watermarkToolPanel.setVisibility(View.VISIBLE);
                showPanel(6);
                currentTool = R.id.button_pip_watermark;
            }
        });

        pipContainer.addView(watermarkView);
        watermarkView.invalidate();
    }

    /**
     * Explains the storage permission. The buttons continue or cancel the SaveHelper request, and
     * the dialog cannot be dismissed any other way.
     */
    public void showPermissionDialog(final SaveHelper.PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        request.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale).show();
    }

    /**
     * Lists every file of one frame folder as a list item and shows the back button to the folder
     * level.
     */
    public final List<Material> loadOverlayItems(String folderName) {
        backFrameView.setVisibility(View.VISIBLE);
        List<Material> result = new ArrayList<>();
        try {
            String strings[] = getAssets().list("frames/" + folderName);
            for (String fileName : strings) {
                Material item = new Material(-1, "frames/" + folderName + "/" + fileName);
                item.setType(3);
                result.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the chosen item off the main thread and applies it as the new photo on the main
     * thread; any mask or frame is then cleared, so the editor returns to photo-only mode. Type 3
     * reads an asset, type 0 a file, and any other type reuses whatever backgroundBitmap held.
     */
    public final void loadStickerAsync(Material item, int index) {
        adapter.setSelectedPosition(index);
        new Thread(() -> {
            // Type 3 is an asset path, type 0 a file on storage
            if (item.getType() == 3) {
                backgroundBitmap = loadBitmapFromAssets(item.getPath());
            } else if (item.getType() == 0) {
                backgroundBitmap = BitmapFactory.decodeFile(item.getPath());
            }
            Bitmap loaded = backgroundBitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                applyBitmap(loaded);
                // applyBitmap has already stored the bitmap in the photo fields, so clearing
                // backgroundBitmap here drops only the field.
                setPreviewBitmaps(index, null, null);
                setTransparentMode(true);
            });
        }).start();
    }

    /**
     * Returns the header to save mode and brings back the bottom bar; with apply, BitmapLoadTask
     * flattens the stickers into the photo.
     */
    public final void closeEraserTool(boolean apply) {
        showSaveHeader();
        if (apply) {
            new BitmapLoadTask().execute();
        }
        animateToolPanel();
    }

    /**
     * Selects the first cut folder whose name contains folderName and shows its items; no match
     * changes nothing. frameItems must still line up with cutNames.
     */
    public final void selectFrameByName(final String folderName) {
        int selectedIndex = -1;

        for (int i = 0; i < cutNames.size(); i++) {
            if (cutNames.get(i).contains(folderName)) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex != -1) {
            currentStickers = loadStickerList(cutNames.get(selectedIndex),
                    frameItems.get(selectedIndex).getType());
            setupPatternList(currentStickers, false);
        }
    }

    /**
     * Records whether a watermark exists that the user did not remove, and restores it if so.
     */
    public final void updateWatermarkVisibility() {
        if (watermarkView != null) {
            hasWatermark = !watermarkView.isRemoved();
            if (hasWatermark) {
                watermarkView.restore();
            }
        }
    }

    /**
     * requestId is sent as the request extra and also used as the request code that
     * onActivityResult matches.
     */
    public void openShop(int requestId) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestId);
        startActivityForResult(intent, requestId);
    }

    /**
     * Loads the sticker pack at filePath into the sticker fragment and scrolls its tabs there,
     * then opens the sticker panel and may show an interstitial.
     */
    public final void addStickerFromPath(String filePath) {
        if (stickerFragment != null && !FileUtils.isEmpty(filePath)) {
            int tabIndex = stickerFragment.loadStickerList(filePath);
            stickerFragment.refreshAdapters();
            stickerFragment.scrollTo(tabIndex);
        }
        showPanel(3);
        currentTool = R.id.button_pip_sticker;
        InterstitialHelper.show(this, "Frame-Sticker");
    }

    /**
     * Slides the bottom bar and the flipper down by the bar's height over 200 ms; they stay laid
     * out and are only translated.
     */
    public final void hideBottomPanels() {
        ViewPropertyAnimator hideAnimator = bottomScroll.animate().translationY(bottomScroll.getHeight()).setDuration(200L);
        hideAnimator.start();

        hideAnimator = viewFlipper.animate().translationY(bottomScroll.getHeight()).setDuration(200L);
        hideAnimator.start();
    }

    /**
     * Starts the save for any code, but shows an interstitial only for saveAndShareCode (3) or
     * saveAndQuitCode (4). SaveImageTask compares the same code with shareAction (3) and
     * saveAction (4).
     */
    public void onSaveAction(int requestCode) {
        new SaveImageTask().execute(new Object[]{requestCode});
        String clickTag;
        if (requestCode == saveAndShareCode) {
            clickTag = "Frame-SaveNormal";
        } else if (requestCode == saveAndQuitCode) {
            clickTag = "Frame-SaveQuit";
        } else {
            return;
        }
        InterstitialHelper.show(this, clickTag);
    }

    /**
     * Opens the save-and-share screen with the chosen path; a null path opens nothing.
     */
    public void openSaveAndShare(final String choose) {
        ActivityHelper.runAction(this, () -> {
            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
            if (choose != null) {
                Bundle extras = new Bundle();
                extras.putString("KEY_CHOOSE", choose);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
    }

    /**
     * Wires the add-background and back buttons and fills the cut list; with exactly one folder
     * the folder level is skipped and its items are listed directly.
     */
    public final void setupFrameButtons() {
        LicenseChecker.check();
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        // Request 2313 returns to onActivityResult, which reloads the cut list and selects the
        // downloaded folder.
        addBackgroundButton.setOnClickListener(view -> openShop(2313));
        backFrameButton = findViewById(R.id.back_frame);
        backFrameButton.setOnClickListener(view -> setupPatternList(loadCutoutItems(), true));
        List<Material> items;
        frameItems = loadCutoutItems();
        if (frameItems.size() == 1) {
            isBlurHidden = true;
            backFrameButton.setVisibility(View.GONE);
            currentStickers = loadStickerList(cutNames.get(0), frameItems.get(0).getType());
            items = currentStickers;
        } else {
            items = frameItems;
        }
        setupPatternList(items, frameItems.size() != 1);
    }

    /**
     * A position past the end falls back to 0; currentStickers must not be empty.
     */
    public final void selectOverlayAt(int position) {
        if (position >= currentStickers.size()) {
            position = 0;
        }
        loadStickerAsync(currentStickers.get(position), position);
    }

    /**
     * Decodes the frame from the item's asset path; a failed decode clears the frame.
     */
    public final void selectOverlay(Material item, int index) {
        overlayAdapter.setSelectedPosition(index);
        applyBitmapAt(loadBitmapFromAssets(item.getPath()), index);
    }

    /**
     * Moves to position + 1. The list scrolls only when the new position is past 4.
     */
    public final void selectNextOverlay(int position) {
        if (overlayAdapter != null) {
            // Example: position 0 selects item 1, and position 4 selects item 5 and scrolls to it.
            Material item = overlayAdapter.getItem(position + 1);
            overlayAdapter.setSelectedPosition(position + 1);
            applyOverlayResource(position + 1, item.resId);
            if (position + 1 > 4) {
                frameOverlayRecycler.getLayoutManager().scrollToPosition(position + 1);
            }
        }
    }

    public final boolean hasStickerChild() {
        boolean hasSticker = false;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                hasSticker = true;
                break;
            }
        }
        return hasSticker;
    }

    /**
     * Fills both photo fields from the one input; drawContent shows originalBitmap while it is
     * valid and bitmapMode is 0 or 2.
     */
    public final void storeBitmapCopies(final Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        originalBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Opens the echo tool on the selected sticker; its result replaces that sticker with a new one
     * made from the returned bitmap. Nothing opens without a selected sticker.
     */
    public final void showEchoBlurFragment() {
        final StickerView sticker = getSelectedSticker();

        if (sticker == null) {
            return;
        }

        echoBlurFragment = (EchoFragment) getSupportFragmentManager().findFragmentByTag("echoFragment");
        if (echoBlurFragment == null) {
            echoBlurFragment = new EchoFragment();
            echoBlurFragment.setSource(sourceBitmap, imageMatrix, sticker);
        }
        echoBlurFragment.setCallback(new FensaZoFragment.FensaZoListener() {

            @Override
            public void onBitmapSelected(Bitmap selectedImage) {
                // The old sticker is removed first; addBitmapSticker places and finalises the new
                // one.
                stickerContainer.removeView(sticker);
                addBitmapSticker(selectedImage, true);
                if (echoBlurFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(echoBlurFragment);
                    transaction.commit();
                }
            }

            @Override
            public void onSaveRequested(boolean saved) {
                if (echoBlurFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(echoBlurFragment);
                    transaction.commit();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.blur_fragment_container, echoBlurFragment, "echoFragment");
        transaction.commitAllowingStateLoss();
        findViewById(R.id.blur_fragment_container).bringToFront();
    }

    /**
     * true shows the filter fragment if it is hidden, false hides it if it is added; either way
     * its container is raised.
     */
    public void showEffectFragment(final boolean isTab) {
        if (isTab && effectFilterFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(effectFilterFragment);
            transaction.commitAllowingStateLoss();
        }
        if (!isTab && effectFilterFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(effectFilterFragment);
            transaction.commitAllowingStateLoss();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Unselects every StickerView through its unselect method.
     */
    public final void releaseStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                ((StickerView) stickerView).unselect();
            }
        }
    }

    /**
     * Opens a system chooser for any image. The chooser request code comes back to
     * onActivityResult, and a missing gallery app shows a toast.
     */
    public void pickImage(int chooser) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), chooser);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }
	public LinearLayout redrawLayout;
	public LinearLayout zoomLayout;
	public LinearLayout eraserModeButton;
	public ImageButton backButton;
	public FrameLayout stickerEditContainer;
	public List<Material> frameOverlays = new ArrayList<>();
	public EffectFragment effectManager;
	public FrameData frameData;
	public boolean stickerEditMode = false;

	public int selectedTabIndex = -1;

	/**
	 * Dispatches the editor's buttons. Each press first closes the sticker eraser without applying
	 * and deselects the sticker; a tab pressed while it is already current skips every branch and
	 * hides the panels instead.
	 */
	public void myClickHandler(View view) {
		closeStickerEraser(false);
		if (stickerView != null) {
			stickerView.setViewSelected(false);
		}
		int id = view.getId();

		// Only the tab branches set currentTool to their own id, so only they can fall through to
		// the toggle-off at the end.
		if (currentTool != id) {
			if (id == R.id.button_frame_overlay) {
				showPanel(0);
				currentTool = id;
				return;

			} else if (id == R.id.button_overlay) {
				// The overlay button opens panel 8.
				showPanel(8);
				currentTool = id;
				return;

			} else if (id == R.id.button_pip_sticker) {
				// Opening stickers clears the mask and frame, returning to photo-only mode, and
				// saves the photo matrix for the sticker step.
				setPreviewBitmaps(0, null, null);
				showPanel(3);
				currentTool = id;
				Analytics.logEvent(this, "Frame-Sticker");
				canvasView.saveImageMatrix();
				return;

			} else if (id == R.id.button_pip_text) {
				// Text hides the panels and opens the text tool over stickerContainer; currentTool
				// -1 means the next tab press opens its panel.
				showPanel(9);
				if (textTool != null) {
					textTool.show(activityRef, stickerContainer, pipContainerId);
				}
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Text");
				return;

			} else if (id == R.id.button_pip_adj) {
				// Adjust opens the full filter fragment through applyEditedBitmap.
				showPanel(9);
				applyEditedBitmap();
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Adjustment");
				return;

			} else if (id == R.id.button_pip) {
				// The pip button opens panel 1.
				showPanel(1);
				currentTool = id;
				Analytics.logEvent(this, "Frame-FrameBtn");
				return;

			} else if (id == R.id.button_save_pip_image) {
				// Outside the confirm flow there is no sticker step, so save goes straight to
				// saving.
				if (!confirmBeforeSave) {
					effectApplied = false;
				}

				// In the sticker step, done restores the photo matrix, removes the layer views and
				// flattens the stickers into the photo.
				if (effectApplied) {
					canvasView.restoreSavedMatrix();
					effectApplied = false;
					removeOverlayViews();
					closeEraserTool(true);
				} else {
					// SaveHelper.save is given saveAndShareCode as the request.
					SaveHelper.save(this, saveAndShareCode);
				}
				return;

			} else if (id == R.id.button_cancel_pip_image) {
				if (!confirmBeforeSave) {
					effectApplied = false;
				}
				// In the sticker step, cancel restores the photo matrix and removes the stickers;
				// otherwise it asks before discarding.
				if (effectApplied) {
					canvasView.restoreSavedMatrix();
					resetEditor();
				} else {
					showDiscardDialog();
				}
				return;

			} else if (id == R.id.button_pip_layout) {
				// The layout button opens panel 2.
				showPanel(2);
				currentTool = id;
				Analytics.logEvent(this, "Frame-Tool");
				return;

			} else if (id == R.id.button_straighten_rotate_left) {
				// setScaleMatrix type 3 turns the photo 90 degrees anticlockwise.
				canvasView.setScaleMatrix(3);
				return;

			} else if (id == R.id.button_straighten_rotate_right) {
				// Type 2 turns the photo 90 degrees clockwise.
				canvasView.setScaleMatrix(2);
				return;

			} else if (id == R.id.button_straighten_flip_horizontal) {
				// Type 5 scales the photo by -1 on the y axis.
				canvasView.setScaleMatrix(5);
				return;

			} else if (id == R.id.button_straighten_flip_vertical) {
				// Type 4 scales the photo by -1 on the x axis.
				canvasView.setScaleMatrix(4);
				return;

			} else if (id == R.id.button_pip_crop) {
				showPanel(9);
				setupCropFragment();
				currentTool = -1;
				Analytics.logEvent(this, "Frame-Crop");
				return;

			} else if (id == R.id.button_pip_blur) {
				// Blur opens the shared blur fragment and hides the panels.
				showBlurEffect();
				return;

			} else if (id == R.id.button_pip_brush) {
				setupBrushFragment();
				return;

			} else if (id == R.id.button_pip_blender) {
				// The blender button opens panel 4.
				showPanel(4);
				currentTool = id;
				return;

			} else if (id == R.id.btn_sticker_shop) {
				// REQ_ST returns to onActivityResult, which loads or selects the sticker pack.
				openShop(REQ_ST);
				return;

			} else if (id == R.id.button_pip_cut) {
				showPanel(9);
				currentTool = -1;
				// Request 9 returns to onActivityResult, which sends the picked image to the cut
				// screen.
				pickImage(9);
				return;

			} else if (id == R.id.button_pip_dispersion) {
				showPanel(9);
				currentTool = -1;
				return;

			} else if (id == R.id.button_pip_motion) {
				showMotionFragment();
				return;

			} else if (id == R.id.button_pip_watermark) {
				// The watermark button opens panel 6.
				showPanel(6);
				currentTool = id;
				return;

			} else if (id == R.id.button_pip_pip) {
				showPipFragment();
				return;

			} else if (id == R.id.button_pip_glitch) {
				showGlitchFragment();
				return;

			} else if (id == R.id.button_pip_color) {
				showColorSplashEffect();
				return;

			} else if (id == R.id.button_pip_blur_effect) {
				// The no-argument showEffectFragment opens the blur effects fragment, not the full
				// filter fragment.
				showEffectFragment();
				return;

			} else if (id == R.id.btn_sticker_echo) {
				showEchoBlurFragment();
				return;

			} else {
				// Any other button is handled by the filter fragment while it is attached
				if (effectFilterFragment != null && effectFilterFragment.isAdded()) {
					effectFilterFragment.myClickHandler(view);
				}
				return;
			}
		}
		// Reached only when the tab pressed is the current tool.
		showPanel(9);
		currentTool = -1;
	}

	/**
	 * Finds frame packs in the assets and in the downloaded /f/ folder; when any exist, the frame
	 * button shows and the blender button hides. hideFrame from the intent hides the frame button
	 * and skips the lookup.
	 */
	public final void loadFrameOverlays() {
		backFrameView = findViewById(R.id.back_frame1);
		Button frameButton = findViewById(R.id.button_frame_overlay);
		if (frameOverlayHidden) {
			frameButton.setVisibility(View.GONE);
			return;
		}
		frameOverlays = loadFrameAssets();
		File frameDir = FileUtils.getDirectory(this, "/f/", "");
		File[] frameFiles = frameDir != null ? frameDir.listFiles() : null;
		boolean hasExternalFrames = frameFiles != null && frameFiles.length > 0;
		hasFrames = frameOverlays.size() > 0 || hasExternalFrames;

		if (hasFrames) {
			frameButton.setVisibility(View.VISIBLE);
			findViewById(R.id.button_pip_blender).setVisibility(View.GONE);
			backFrameView.setOnClickListener(view -> setupOverlayList(loadFrameAssets(), true));
			// With a single asset folder the folder level is skipped and its frames are listed
			// directly.
			if (frameOverlays.size() == 1) {
				backFrameView.setVisibility(View.GONE);
				currentOverlayItems = loadOverlayItems(assetFrameNames[0]);
				setupOverlayList(currentOverlayItems, false);
			} else {
				setupOverlayList(frameOverlays, true);
			}
		}
	}

	/**
	 * Switches the bottom flipper to child index and highlights its tab; 9 is the empty panel and
	 * clears the highlight. The tab is refreshed even when its panel is already shown, and indices
	 * outside 0 to 9 do nothing.
	 */
	public void showPanel(int index) {
		if (viewFlipper == null) {
			return;
		}
		int currentDisplayedChild = viewFlipper.getDisplayedChild();
		if (index == 0) {
			selectTab(0);
			if (currentDisplayedChild == 0) {
				return;
			}
			// Panel 0 always slides in.
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(0);
			return;
		} else if (index == 1) {
			selectTab(1);
			if (currentDisplayedChild == 1) {
				return;
			}
			// Panel 1 fades in from panel 0 and slides in from any other.
			if (currentDisplayedChild == 0) {
				setFlipAnimations(fadeInAnimation, fadeOutAnimation);
				viewFlipper.setDisplayedChild(1);
				return;
			}
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(1);
			return;
		} else if (index == 2) {
			selectTab(2);
			if (currentDisplayedChild == 2) {
				return;
			}
			// Panels 2 to 7 slide in from the empty panel 9 and fade in from any other panel.
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(2);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(2);
			return;
		} else if (index == 3) {
			selectTab(3);
			if (currentDisplayedChild == 3) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(3);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(3);
			return;
		} else if (index == 4) {
			selectTab(4);
			if (currentDisplayedChild == 4) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(4);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(4);
			return;
		} else if (index == 5) {
			selectTab(5);
			if (currentDisplayedChild == 5) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(5);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(5);
			return;
		} else if (index == 6) {
			selectTab(6);
			if (currentDisplayedChild == 6) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(6);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(6);
			return;
		} else if (index == 7) {
			selectTab(7);
			if (currentDisplayedChild == 7) {
				return;
			}
			if (currentDisplayedChild == 9) {
				setFlipAnimations(slideInAnimation, slideOutAnimation);
				viewFlipper.setDisplayedChild(7);
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(7);
			return;
		} else if (index == 8) {
			selectTab(8);
			if (currentDisplayedChild == 8) {
				return;
			}
			// Panel 8 always slides in.
			setFlipAnimations(slideInAnimation, slideOutAnimation);
			viewFlipper.setDisplayedChild(8);
			return;
		} else if (index == 9) {
			// -1 clears the highlight without lighting a tab.
			selectTab(-1);
			if (currentDisplayedChild == 9) {
				return;
			}
			setFlipAnimations(fadeInAnimation, fadeOutAnimation);
			viewFlipper.setDisplayedChild(9);
			return;
		} else {
			return;
		}
	}

	/**
	 * Swaps the previous tab back to its normal icon and colour, then gives the new tab its
	 * selected icon and the accent colour.
	 */
	public final void selectTab(int tabIndex) {
		if (toolButtons == null) {
			// The buttons are looked up on first use.
			initToolButtons();
		}
		int prevIndex = selectedTabIndex;
		if (prevIndex >= 0) {
			Button prevButton = toolButtons[prevIndex];
			Drawable prevIcon = ContextCompat.getDrawable(this, TAB_ICONS[prevIndex]);
			prevButton.setCompoundDrawablesWithIntrinsicBounds(null, prevIcon, null, null);
			prevButton.setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
		}
		// The bound is checked against the icon table only, so toolButtons must have at least as
		// many entries as TAB_ICONS_SELECTED. A value of -1 just clears the old highlight and
		// records that no tab is selected.
		if (tabIndex >= 0 && tabIndex < TAB_ICONS_SELECTED.length) {
			Button newButton = toolButtons[tabIndex];
			Drawable newIcon = ContextCompat.getDrawable(this, TAB_ICONS_SELECTED[tabIndex]);
			newButton.setCompoundDrawablesWithIntrinsicBounds(null, newIcon, null, null);
			newButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		selectedTabIndex = tabIndex;
	}

	/**
	 * Finds the motion blur and focal zoom panels and bars and attaches the shared seek bar
	 * listener to all four bars.
	 */
	public final void initMotionBlurControls() {
		motionBlurLayout = findViewById(R.id.ll_sticker_edit_motion_blur);
		focalZoomLayout = findViewById(R.id.ll_sticker_edit_focal_zoom);
		motionBlurDistanceSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
		motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		motionBlurAngleSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
		motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		focalHorizontalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
		focalHorizontalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		focalVerticalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
		focalVerticalSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	/**
	 * Finds the sticker edit panels and controls, gives the eraser bars default positions of 25
	 * and 75, and wires the seek bars and eraser mode buttons.
	 */
	public final void initStickerEditViews() {
		stickerEditContainer = findViewById(R.id.fl_sticker_edit);
		bottomFrameContainer = findViewById(R.id.fl_eraser_sticker);
		stickerEditOption = findViewById(R.id.ll_sticker_edit_option);
		eraserPanel = findViewById(R.id.ll_sticker_edit_eraser);
		alphaPanel = findViewById(R.id.ll_sticker_edit_transparent);
		bottomSubPanel = findViewById(R.id.ll_sticker_skew);
		blurLayout = findViewById(R.id.ll_sticker_edit_blur);
		blendToolsLayout = findViewById(R.id.ll_sticker_hair_color);
		sizeCountText = findViewById(R.id.tvSizeCount);
		hardnessCountText = findViewById(R.id.tvHardnessCount);
		eraserSizeSeekBar = findViewById(R.id.seekbar_size_cut);
		hardnessSeekBar = findViewById(R.id.seekbar_hardness_cut);
		// showEraserTool replaces these positions with the saved values when the eraser opens.
		eraserSizeSeekBar.setProgress(25);
		hardnessSeekBar.setProgress(75);
		opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
		stickerBlurSeekBar = findViewById(R.id.seekbar_sticker_blur);
		brushSizePaint = findViewById(R.id.circleSize);
		brushSizePaint.setShow(false);
		backButton = findViewById(R.id.btnBackEraser);
		eraserModeButton = findViewById(R.id.layout_eraser);
		redrawLayout = findViewById(R.id.layout_redraw);
		zoomLayout = findViewById(R.id.layout_zoom);
		zoomCutButton = findViewById(R.id.btn_zoom_cut);
		eraserButton = findViewById(R.id.btn_eraser_cut);
		eraserButton.setSelected(true);
		redrawCutButton = findViewById(R.id.btn_redraw_cut);
		// onCreate calls initSeekBars again, which sets the same listeners a second time.
		initSeekBars();
		initEraserModeButtons();
		FileUtils.styleSeekBar(this, opacitySeekBar);
	}

	/**
	 * Creates the canvas and the flipper animations. The canvas constructor reads sourceBitmap, so
	 * a photo must be loaded first.
	 */
	public final void initPanelAnimations() {
		canvasView = new EditorCanvasView(this);
		// The canvas keeps its own size and is centred in editorLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		editorLayout.addView(canvasView, params);
		viewFlipper = findViewById(R.id.pip_view_flipper);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_start);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_top_bottom_for_exit);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_start);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_top_for_exit);
	}

	/**
	 * Sets up the sticker colour picker and two GPUImage helpers. While isEditable is true, a
	 * thread gives the photo to the colour blend image and then clears isEditable, which turns off
	 * the canvas's frame edit gestures.
	 */
	public final void initHairColorView() {
		colorBlendImage = new GPUImage(this);
		thumbLoader = new GPUImage(this);
		if (isEditable) {
			// The colour blend image takes sourceBitmap on its own thread, so it does not block
			// the UI thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (sourceBitmap != null) {
						FrameEditorActivity.getColorBlendImage(FrameEditorActivity.this).setImage(sourceBitmap);
						isEditable = false;
					}
				}
			};
			thread.start();
		}
		RecyclerView recyclerView = findViewById(R.id.rcv_frame_hair_color);
		hairColorAdapter = new ColorPickerAdapter(this, recyclerView, ColorPalette.colors);
		hairColorAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
			@Override
			public void onColorPicked(int color) {
				getStickerView(FrameEditorActivity.this).setColorBitmap(applyColorFilter(getStickerView(FrameEditorActivity.this).getColorSource(), color));
			}

			@Override
			public void onColorSelected(int index, int value) {
				getStickerView(FrameEditorActivity.this).setColorStickerIndex(index);
				// Indices are one-based here: index 1 maps to ColorPalette.colors[0], and index 0
				// would be out of range.
				int colorValue = ColorPalette.colors[index - 1];
				getStickerView(FrameEditorActivity.this).setColorBitmap(applyColorFilter(getStickerView(FrameEditorActivity.this).getColorSource(), colorValue));
			}
		});
		recyclerView.setClipToPadding(false);
		recyclerView.setClipChildren(false);
		// The colour swatches scroll sideways.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(hairColorAdapter);
	}

    private static final int CONTENT_MODE_ORIGINAL = 0;

    /**
     * bitmapMode starts at 2, equal to this constant, so every mode test in the editor picks
     * originalBitmap while it is valid.
     */
    private static final int CONTENT_MODE_BACKGROUND = 2;

    /**
     * Request code for the cut screen; its result is read back from the app's internal file.
     */
    private static final int ACTIVITY_REQUEST_ADJUST = 10;

    private static final int ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE = 1;

    /**
     * Request code for the sticker shop, matched in onActivityResult.
     */
    public static final int REQ_ST = 2311;

    public LinearLayout bottomPanel;

    public LinearLayoutManager watermarkLayoutManager;

    public RelativeLayout motionBlurLayout;

    public LinearLayout moreToolPanel;

    public RelativeLayout focalZoomLayout;

    public SeekBar focalVerticalSeekBar;

    public ImagePickerView imagePicker;

    public Bitmap tempBitmap;

    public FrameLayout watermarkContainer;

    public float displayScale;

    public EchoFragment echoFragment;

    public View addTextWaterMarkView;

    public PanelFragment panelFragment;

    public EffectFragment effectFragment;

    public BackgroundTask backgroundTask;

    public LayerFragment layerFragment;

    /**
     * The blur fragment last shown through showBlurFragment; onBackPressed asks it to close.
     */
    public FensaZoFragment fensaZoFragment;

    public app.crop.CropFragment cropFragment;

    /**
     * Stays 255 until the footer's first layout stores its measured height.
     */
    public int footerHeight = 255;

    public boolean isStickerEditing = false;

    public boolean isSkewMode = false;

    public boolean isHairColorMode = false;

    public boolean isTransparentMode = false;

    /**
     * While true, onBackPressed skips the flag-based closing block at its start.
     */
    public boolean applyEditOnBack = true;

    /**
     * Asks the media scanner to index one saved file: the constructor connects, the scan runs once
     * connected, and the connection closes when the scan completes.
     */
    public final class MediaScanClient
            implements MediaScannerConnection.MediaScannerConnectionClient {

        public String mimeType;

        public String filePath;

        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File outputFile, String outputMimeType) {
            filePath = outputFile.getAbsolutePath();
            mimeType = outputMimeType;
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

    /**
     * Finds the watermark panel and list and fills them; setupWatermarkList rebuilds the watermark
     * view, so the canvas and containers must already exist.
     */
    public final void initWatermarkPanel() {
        addTextWaterMarkView = findViewById(R.id.addTextWaterMarkView);
        watermarkLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        noneButtonView = findViewById(R.id.imvNone);
        watermarkToolPanel = findViewById(R.id.watermarkView);
        watermarkRecyclerView = findViewById(R.id.recyclerView_Watermark);
        watermarkRecyclerView.setLayoutManager(watermarkLayoutManager);
        watermarkList = WatermarkProvider.buildWatermarkList(activityRef);
        setupWatermarkList();
    }

    /**
     * Routes results from the shop, the image pickers and the cut screen by request code; every
     * acting branch requires RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sticker shop: a finished download reloads the sticker list and scrolls to it; otherwise
        // a chosen sticker name is selected.
        if (requestCode == REQ_ST && resultCode == RESULT_OK) {
            if (data != null) {
                String itemStickerName = data.getStringExtra("is_use_sticker");
                boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
                if (downloadCompleted) {
                    if (stickerFragment != null) {
                        int position = stickerFragment.loadStickerList(itemStickerName);
                        stickerFragment.refreshAdapters();
                        stickerFragment.scrollTo(position);
                    }
                } else {
                    if (!(itemStickerName == null || itemStickerName.equals(""))) {
                        if (stickerFragment != null) {
                            stickerFragment.selectSticker(itemStickerName);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // Image picked for a cut: data must be non-null. Its Exif rotation is read, and once
            // ImagePickerView has the file, the cut screen opens with request
            // ACTIVITY_REQUEST_ADJUST.
            final int orientation = readImageRotation(data.getData());
            final ImagePickerView picker = new ImagePickerView(this);
            picker.setCallback(new ImagePickerView.Callback() {
                @Override
                public void onImageReady() {
                    Intent intent = new Intent().setClassName(FrameEditorActivity.this.getApplicationContext(), "art.luxury.activity.CutActivity");
                    intent.putExtra("path", picker.path);
                    intent.putExtra("orientationImage", orientation);
                    intent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(intent, ACTIVITY_REQUEST_ADJUST);
                }

                @Override
                public void onLoadingStart() {
                    FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).show();
                }

                @Override
                public void onLoadingFinish() {
                    FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).dismiss();
                }
            });
            picker.handleResult(data, 9);
        } else if (requestCode == ACTIVITY_REQUEST_ADJUST && resultCode == RESULT_OK) {
            // The cut screen's result is read back from the same internal file that
            // loadEditorImage reads, and added as a finished sticker.
            try {
                InputStream inputStream = openFileInput("tmp191119");
                Bitmap cutBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                addBitmapSticker(cutBitmap, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE && resultCode == RESULT_OK) {
            if (imagePicker != null) {
                imagePicker.handleResult(data, ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE);
            }
        } else if (requestCode != ACTIVITY_REQUEST_PICK_IMAGE_RESPONSE
                || resultCode != RESULT_CANCELED) {
            // Reached for codes not matched above, except request 1 with RESULT_CANCELED. Request
            // 216 is a new photo from the picker: it replaces the current one, the frame selection
            // is cleared and the watermark is rebuilt over it.
            if (requestCode == 216 && resultCode == RESULT_OK) {
                Bitmap bitmap = loadBitmapFromIntent(data);
                applyBitmap(bitmap);
                if (currentSticker != null) {
                    currentSticker.invalidateSticker();
                }
                if (overlayAdapter != null)
                    overlayAdapter.setSelectedPosition(-1);
                if (canvasView != null) {
                    canvasView.fitImageToView();
                    canvasView.invalidate();
                }
                setBackgroundChanged(true);
                updateWatermark(bitmap);
            } else if (requestCode == 2312 && resultCode == RESULT_OK) {
                if (data != null) {
                    frameImageFragment = (ShapeRenderer) getSupportFragmentManager().findFragmentByTag("frameImageFragment");
                    if (frameImageFragment != null && frameImageFragment.isAdded()) {
                        boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
                        if (downloadCompleted) {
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
                    boolean downloadCompleted = data.getBooleanExtra("is_download_completed", false);
                    if (downloadCompleted) {
                        frameItems = loadCutoutItems();
                    }
                    String itemStickerName = data.getStringExtra("is_use_sticker");
                    if (!(itemStickerName == null || itemStickerName.equals(""))) {
                        selectFrameByName(itemStickerName);
                    }
                }
            } else if (requestCode == 8181 && resultCode == RESULT_OK) {
                if (overlayFragment != null) {
                    overlayFragment.updateBackground(loadBitmapFromIntent(data));
                }
            } else if (requestCode == 8228 && resultCode == RESULT_OK) {
                if (overlayFragment != null) {
                    overlayFragment.addSticker(loadBitmapFromIntent(data), null);
                }
            }
        }
    }

    /**
     * Closes the innermost open thing first: flag-based sticker modes, then the selected sticker's
     * tools, then any open tool fragment in a fixed order, then a panel, then the text and frame
     * tools. Only when nothing is open does it ask before leaving.
     */
    @Override
    public void onBackPressed() {
        // applyEditOnBack starts true, so this block runs only after it has been cleared.
        if (!applyEditOnBack) {
            isStickerEditing = false;
            if (isSkewMode) {
                if (activeImageSticker != null)
                    closeStickerSkew(false);
                return;
            }
            if (isEraserMode) {
                isEraserMode = false;
                if (eraserView != null)
                    closeStickerEraser(false);
                return;
            }
            if (isHairColorMode) {
                isHairColorMode = false;
                hideBlendTools();
                return;
            }
            if (isTransparentMode) {
                isTransparentMode = false;
                hideAlphaTools();
                return;
            }
            if (isBlurMode) {
                isBlurMode = false;
                hideBlurTools();
                return;
            }
        }

        // With a sticker selected, the first open sticker tool closes without applying; with none
        // open, every sticker is deselected.
        if (stickerView != null) {
            canvasView.clearEditMode();
            if (eraserMode) {
                closeStickerEraser(false);
            } else if (stickerEditing) {
                closeStickerSkew(false);
            } else if (blendMode) {
                hideBlendTools();
            } else if (alphaMode) {
                hideAlphaTools();
            } else if (blurMode) {
                hideBlurTools();
            } else {
                deselectAllStickers();
            }
        } else {
            if (frameSticker == null)
                frameSticker = new FrameSticker();
            if (textTool == null)
                textTool = new TextTool();
            // The fragment checks run in priority order, and only the first one that is added
            // handles the press.
            if (cropFragment != null && cropFragment.isAdded()) {
                cropFragment.cancelCrop();
            } else if (layerFragment != null && layerFragment.isAdded()) {
                layerFragment.onBackPressed();
            } else if (pipFragment != null && pipFragment.isAdded()) {
                pipFragment.onBackClick();
            } else if (panelFragment != null && panelFragment.isAdded()) {
                panelFragment.onBackPressed();
            } else if (frameImageFragment != null && frameImageFragment.isAdded()) {
                frameImageFragment.onBackPressed();
            } else if (fensaZoFragment != null && fensaZoFragment.isAdded()) {
                fensaZoFragment.notifySaveRequested();
            } else if (textTool != null && textTool.handleBackPressed(activityRef)) {
                // the text tool consumed the back press
            } else if (effectFragment != null && effectFragment.isAdded()) {
                effectFragment.finishEditing();
            } else if (brushFragment != null && brushFragment.isAdded()) {
                brushFragment.onBackPressed();
            } else if (echoBlurFragment != null && echoBlurFragment.isAdded()) {
                echoBlurFragment.cancelEdit();
            } else if (overlayFragment != null && overlayFragment.isAdded()) {
                overlayFragment.onBackClick();
            } else if (effectFilterFragment != null && effectFilterFragment.isVisible()) {
                // The filter fragment is hidden unless it can handle back itself.
                if (!effectFilterFragment.canHandleBack()) {
                    showEffectFragment(false);
                } else if (effectFilterFragment != null && effectFilterFragment.isVisible()) {
                    effectFilterFragment.closeEditor();
                }
            } else if (viewFlipper.getDisplayedChild() != 9) {
                showPanel(9);
                currentTool = -1;
            } else if (this.textTool != null && this.textTool.closeEditPanel(activityRef)) {
                return;
            } else if (frameSticker != null && frameSticker.handleBackPressed()) {
                return;
            } else if (textTool != null && stickerContainer != null && TextTool.deselectAll(stickerContainer)) {
                if (stickerEditOption.getVisibility() == View.VISIBLE)
                    stickerEditOption.setVisibility(View.GONE);
                return;
            } else {
                showDiscardDialog();
            }
        }
    }

    /**
     * Builds the screen in a fixed order: extras and lists first, then the photo, and only with a
     * photo loaded the canvas, filters, containers, watermark and the second view stage; the
     * intent's tool choices are applied last.
     */
    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so these come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        readIntentExtras();
        // The frame lists depend only on the intent's hideFrame flag and the folders, so they are
        // built before the photo loads.
        loadFrameOverlays();
        initStickerEditViews();
        initMotionBlurControls();
        initStickerShopFragment();
        initViews();
        initSeekBars();
        loadEditorImage();
        // A photo that could not be read has closed the screen; the views below need it.
        if (isFinishing()) {
            return;
        }
        initPanelAnimations();
        // initFilterFragment sets previewFilterFragment, which the overlay list built next uses.
        initFilterFragment();
        showFullFilterFragment();
        setupOverlayList();
        initContainers();
        // Needs canvasView and the watermark container from the two calls above.
        initWatermarkPanel();
        // bottomScroll is found in this call, so handleIntentExtras, which scrolls it, runs after
        // it.
        initViews(bundle);
        handleIntentExtras();
    }

    /**
     * Recycles the bitmaps this activity holds. originalBitmap is left alone; it can be the same
     * object as sourceBitmap after a crop.
     */
    @Override
    public void onDestroy() {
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
        // Handles the sticker edit buttons. They act on the selected sticker, or on the open
        // eraser or skew editor, so those must exist when their buttons are pressed.
        RelativeLayout layout;
        // Most buttons return from their case. Only the focal zoom and motion blur done buttons
        // fall through to hide their panel once the edit options are visible again.
        switch (view.getId()) {
            case R.id.apply_skew:
                closeStickerSkew(true);
                return;
            case R.id.btn_blur_sticker_done:
                hideBlurTools();
                return;
            case R.id.btn_eraser_redo:
                // undo and redo need an open eraser.
                eraserView.redo();
                return;
            case R.id.btn_eraser_sticker_done:
                closeStickerEraser(true);
                return;
            case R.id.btn_eraser_undo:
                eraserView.undo();
                return;
            case R.id.btn_focal_zoom_sticker_done:
                stickerEditOption.setVisibility(View.VISIBLE);
                layout = focalZoomLayout;
                break;
            case R.id.btn_frame_hair_color:
                showBlendTools();
                return;
            case R.id.btn_frame_hair_color_back:
                hideBlendTools();
                return;
            case R.id.btn_frame_hair_color_none:
                // Going back to the colour source removes the tint.
                stickerView.setColorBitmap(stickerView.colorSourceBitmap);
                return;
            case R.id.btn_motion_blur_sticker_done:
                stickerEditOption.setVisibility(View.VISIBLE);
                layout = motionBlurLayout;
                break;
            case R.id.btn_sticker_blur:
                showBlurTools();
                return;
            case R.id.btn_sticker_echo:
                showEchoBlurFragment();
                return;
            case R.id.btn_sticker_eraser:
                showEraserTool();
                return;
            case R.id.btn_sticker_focal_zoom:
                stickerEditOption.setVisibility(View.GONE);
                focalZoomLayout.setVisibility(View.VISIBLE);
                focalHorizontalSeekBar.setProgress(stickerView.getFocalZoomHorizontal());
                focalVerticalSeekBar.setProgress(stickerView.getFocalZoomVertical());
                return;
            case R.id.btn_sticker_motion_blur: {
                stickerEditOption.setVisibility(View.GONE);
                motionBlurLayout.setVisibility(View.VISIBLE);

                // The panel shows the sticker's stored distance and angle as progress; when
                // tracking stops, the angle progress is multiplied by 3.6 into degrees.
                int distance = (int) stickerView.getMotionBlurDistance();
                motionBlurDistanceSeekBar.setProgress(distance);
                motionBlurDistanceSeekBar.setMax(100);

                int angle = (int) stickerView.getMotionBlurAngle();
                motionBlurAngleSeekBar.setProgress(angle);
                motionBlurAngleSeekBar.setMax(100);
                return;
            }
            case R.id.btn_sticker_skew:
                showStickerEditor();
                return;
            case R.id.btn_sticker_transparent:
                showAlphaTools();
                return;
            case R.id.btn_transparent_sticker_done:
                hideAlphaTools();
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
        SaveHelper.onRequestPermissionsResult(
                this, requestCode, grantResults);
    }

    /**
     * Runs after onCreate on a restore. The containers and tools are found or created if missing,
     * then the text tool rebuilds its texts into stickerContainer.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * The text tool writes its state before super saves the view state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (textTool != null)
            textTool.saveState(outState, stickerContainer, null);
        super.onSaveInstanceState(outState);
    }

    /**
     * backgroundTask, when set, is stopped when the screen stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (backgroundTask != null)
            backgroundTask.stop(true);

    }

    /**
     * Re-adds the kept views in list order. Each must have no parent, so the callers empty the
     * container first.
     */
    public final void addStickerViews() {
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerContainer.addView(stickerViews.get(i));
        }
    }

    /**
     * Opens the brush tool in the motion container; its result replaces the photo and rebuilds the
     * watermark. The fragment is added each time this runs.
     */
    public final void setupBrushFragment() {
        FrameLayout container = findViewById(
                R.id.motion_fragment_container);
        container.bringToFront();
        brushFragment = (BrushFragment) getSupportFragmentManager().findFragmentByTag("brushFragment");
        if (brushFragment == null)
            brushFragment = BrushFragment.newInstance();
        brushFragment.setListener(
                new BrushFragment.Listener() {
                    @Override
                    public void onClose() {
                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(brushFragment);
                        fragmentTransaction.commit();
                    }

                    @Override
                    public void onApply(Bitmap bitmap) {
                        canvasView.setFensaZoBitmap(bitmap);
                        FragmentTransaction fragmentTransaction =
                                getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.remove(brushFragment);
                        fragmentTransaction.commit();
                        FrameEditorActivity.callOnEditApplied(FrameEditorActivity.this);
                    }
                });

        // The bitmap is chosen the same way as for the other tools, and is set twice.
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

        brushFragment.setArguments(
                getIntent().getExtras());

        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction
                .add(R.id.motion_fragment_container,
                        brushFragment, "brushFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the crop tool. A new fragment is created and added; a reused one only gets the
     * callback and bitmap again.
     */
    public void setupCropFragment() {
        FrameLayout container = findViewById(
                R.id.crop_fragment_container);
        container.bringToFront();
        cropFragment = (app.crop.CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new app.crop.CropFragment();

            cropFragment.setCallback(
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
            cropFragment.setArguments(
                    getIntent().getExtras());
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.crop_fragment_container,
                    cropFragment, "crop_fragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            cropFragment.setCallback(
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
    public RelativeLayout rlMenu;
    public Matrix matrixImageView;
    public Matrix touchMatrix;
        public Button[] mainBottomButton;
    public FrameLayout stickerEditLayer;
    public ImageSticker currentImageSticker;
    public GPUImage adMoblib;
    public FilterFragment2 fullFilterFragment;
    public ShapeFragment shapeFragment;
    public ItemAdapter backgroundItemAdapter;
    public ItemAdapter overlayItemAdapter;
    public CropFragment motionFragment;
    /**
     * The motion cut's apply puts its rendered image on the canvas; apply and cancel close it.
     */
    public CropFragment.CropListener motionListener = new CropFragment.CropListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            canvasView.setFensaZoBitmap(bitmap);
            setActive(false);
            callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void setActive(boolean active) {
            getSupportFragmentManager().beginTransaction().remove(motionFragment).commitAllowingStateLoss();
        }
    };
    public int selectedPosition;
    public RecyclerView frameOverlay;
    public FrameLayout layerRoot;
    /**
     * Action codes for SaveImageTask: 4 saves and closes, 5 shares to Instagram, 3 opens the share
     * screen.
     */
    public int saveAction = 4;
    public int shareInstagramAction = 5;
    public int shareAction = 3;
        public int stateIndex = 0;
    public boolean isChanged = false;

    /** Hands the blur effects' result to the canvas; both ways out close the fragment. */
    public app.cropper.ui.CropFragment.CropListener effectListener = new app.cropper.ui.CropFragment.CropListener() {
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            canvasView.setFensaZoBitmap(bitmap);
            setActive(false);
            callOnEditApplied(FrameEditorActivity.this);
        }

        @Override
        public void setActive(boolean active) {
            // This removal uses commit, which throws if the state has already been saved;
            // motionListener uses commitAllowingStateLoss instead.
            getSupportFragmentManager().beginTransaction().remove(effectFragment).commit();
        }
    };

    /**
     * Opens the blur effects fragment in the motion container, created once and reused by tag, on
     * originalBitmap or sourceBitmap chosen as for the other tools.
     */
    public final void showEffectFragment() {
        findViewById(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container).bringToFront();
        this.effectFragment = (EffectFragment) getSupportFragmentManager().findFragmentByTag("effect_fragment");
        EffectFragment fragment = this.effectFragment;
        if (fragment == null) {
            this.effectFragment = EffectFragment.newInstance();
            this.effectFragment.setListener(effectListener);
            Bitmap bitmap = originalBitmap;
            EffectFragment target;
            Bitmap targetBitmap;
            // modes 0 and 2 work on the edited bitmap, the others on the source
            if (bitmap != null && !bitmap.isRecycled()) {
                int mode = bitmapMode;
                if (mode == CONTENT_MODE_ORIGINAL || mode == CONTENT_MODE_BACKGROUND) {
                    target = this.effectFragment;
                    targetBitmap = originalBitmap;
                } else {
                    target = this.effectFragment;
                    targetBitmap = sourceBitmap;
                }
            } else {
                target = this.effectFragment;
                targetBitmap = sourceBitmap;
            }
            target.setSourceBitmap(targetBitmap);
            this.effectFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container, this.effectFragment, "effect_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        fragment.setListener(effectListener);
        Bitmap bitmap = originalBitmap;
        EffectFragment target;
        Bitmap targetBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int mode = bitmapMode;
            if (mode == CONTENT_MODE_ORIGINAL || mode == CONTENT_MODE_BACKGROUND) {
                target = this.effectFragment;
                targetBitmap = originalBitmap;
            } else {
                target = this.effectFragment;
                targetBitmap = sourceBitmap;
            }
        } else {
            target = this.effectFragment;
            targetBitmap = sourceBitmap;
        }
        target.setSourceBitmap(targetBitmap);
    }

    /**
     * Creates the preview filter fragment once, without adding it to the screen. Its preview and
     * source results both become originalBitmap, which drawContent shows while valid.
     */
    public final void initFilterFragment() {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance();
            filterFragment.setSourceBitmap(sourceBitmap);
            filterFragment.setPreviewEnabled(true);
            filterFragment.attachActivity(this);
            filterFragment.setResultListener(new FilterFragment.PreviewListener() {
                @Override
                public void onPreviewReady(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    activity.canvasView.postInvalidate();
                }

                @Override
                public void onSourceReady(Bitmap bitmap) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    activity.canvasView.postInvalidate();
                }
            });
            previewFilterFragment = filterFragment;
        }
    }

    /**
     * Adds the full filter fragment, hidden, to the effect container, or reapplies the photo and
     * frameParams to one found by tag, and wires its callback; showEffectFragment(true) shows it.
     */
    public void showFullFilterFragment() {
        if (fullFilterFragment == null) {
            fullFilterFragment = (FilterFragment2) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (fullFilterFragment == null) {
                fullFilterFragment = new FilterFragment2();
                fullFilterFragment.setArguments(getIntent().getExtras());
                fullFilterFragment.setOriginalBitmap(sourceBitmap);
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(luxury.art.blend.me.photo.maker.R.id.pip_effect_fragment_container, fullFilterFragment, "FULL_FRAGMENT");
                    transaction.commitAllowingStateLoss();
                } catch (Exception ignored) {}
            } else {
                fullFilterFragment.applyFilter(sourceBitmap, frameParams);
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(fullFilterFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception ignored) {}
            // effectFilterFragment is the name the rest of the editor uses for this fragment.
            effectFilterFragment = fullFilterFragment;
            fullFilterFragment.setCallback(new FilterFragment2.FilterCallback() {
                @Override
                public void onClose() {
                    FrameEditorActivity.this.showEffectFragment(false);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }

                @Override
                public void onIndexChanged(int index) {
                    // Kept so a crop or a new photo re-applies the applied effect.
                    FrameEditorActivity.this.selectedEffectIndex = index;
                    FrameEditorActivity.this.previewFilterFragment.applyEffect(index, FrameEditorActivity.this.frameParams);
                }

                // Applying keeps the filtered bitmap as originalBitmap, stops the preview, stores
                // a copy of the parameters in frameParams and hides the fragment.
                @Override
                public void onApply(Bitmap bitmap, FilterParams params) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.originalBitmap = bitmap;
                    if (FrameEditorActivity.getFilterFragment(activity) != null) {
                        FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setPreviewEnabled(false);
                    }
                    FrameEditorActivity.this.canvasView.applyFilter(params);
                    FrameEditorActivity.this.canvasView.postInvalidate();
                    FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                    transaction.hide(FrameEditorActivity.this.fullFilterFragment);
                    transaction.commitAllowingStateLoss();
                    FrameEditorActivity.this.canvasView.postInvalidate();
                }
            });
            runOnUiThread(() -> findViewById(luxury.art.blend.me.photo.maker.R.id.pip_effect_fragment_container)
                    .bringToFront());
        }
    }

    /**
     * Opens the motion cut fragment with the same create-or-reuse pattern and bitmap choice as
     * showEffectFragment.
     */
    public final void showMotionFragment() {
        findViewById(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container).bringToFront();
        this.motionFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
        CropFragment fragment = this.motionFragment;
        if (fragment == null) {
            this.motionFragment = CropFragment.newInstance();
            this.motionFragment.setListener(motionListener);
            Bitmap bitmap = originalBitmap;
            CropFragment target;
            Bitmap targetBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                int mode = bitmapMode;
                if (mode == CONTENT_MODE_ORIGINAL || mode == CONTENT_MODE_BACKGROUND) {
                    target = this.motionFragment;
                    targetBitmap = originalBitmap;
                } else {
                    target = this.motionFragment;
                    targetBitmap = sourceBitmap;
                }
            } else {
                target = this.motionFragment;
                targetBitmap = sourceBitmap;
            }
            target.setSourceBitmap(targetBitmap);
            this.motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(luxury.art.blend.me.photo.maker.R.id.motion_fragment_container, this.motionFragment, "motion_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        fragment.setListener(motionListener);
        Bitmap bitmap = originalBitmap;
        CropFragment target;
        Bitmap targetBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            int mode = bitmapMode;
            if (mode == CONTENT_MODE_ORIGINAL || mode == CONTENT_MODE_BACKGROUND) {
                target = this.motionFragment;
                targetBitmap = originalBitmap;
            } else {
                target = this.motionFragment;
                targetBitmap = sourceBitmap;
            }
        } else {
            target = this.motionFragment;
            targetBitmap = sourceBitmap;
        }
        target.setSourceBitmap(targetBitmap);
    }

    /**
     * Wires the eraser tool buttons. Back goes through onBackPressed; erase, redraw (mode 3) and
     * zoom set the eraser's mode and move the selection highlight.
     */
    public final void initEraserModeButtons() {
        backButton.setOnClickListener(view -> onBackPressed());
        eraserModeButton.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(EraserView.MODE_ERASE);
            }
            eraserButton.setSelected(true);
            redrawCutButton.setSelected(false);
            zoomCutButton.setSelected(false);
        });
        redrawLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            eraserButton.setSelected(false);
            zoomCutButton.setSelected(false);
            redrawCutButton.setSelected(true);
        });
        zoomLayout.setOnClickListener(view -> {
            eraserButton.setSelected(false);
            zoomCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(EraserView.MODE_ZOOM);
            }
        });
    }

    /**
     * Adds the sticker shop fragment once, reusing one found by tag after a restore.
     */
    public void initStickerShopFragment() {
        if (stickerFragment == null) {
            stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab");
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(luxury.art.blend.me.photo.maker.R.id.fml_sticker_shop_container, stickerFragment, "ShopFragmentTab");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * The eraser size and hardness bars act only while an eraser is open; each change is shown as
     * text, drawn as the preview circle and saved for the next eraser. The opacity and sticker
     * blur bars use the shared listener.
     */
    public final void initSeekBars() {
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    EraserView eraser = FrameEditorActivity.eraserViewOf(FrameEditorActivity.this);
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    // eraser size ranges up to a fifth of the container width
                    eraser.setSizeEraser((int) activity.interpolate(progress, 0.0F, FrameEditorActivity.getStickerView(activity).contentView.getWidth() / 5));
                    FrameEditorActivity.getSizeCountText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setSize(progress);
                    AppUtils.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    // The preview circle shows while a bar is dragged and hides on release.
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(false);
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getHardnessCountText(FrameEditorActivity.this).setText("" + progress);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setHardness(progress);
                    AppUtils.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (FrameEditorActivity.eraserViewOf(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setHardness(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this)
                            .setSize(FrameEditorActivity.eraserViewOf(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                FrameEditorActivity.circleSizePaintOf(FrameEditorActivity.this).setShow(false);
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        stickerBlurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Like BitmapLoadTask it makes a rendered bitmap the new photo, but it puts back only what
     * stickerViews already holds and does not collect the text stickers first.
     */
    public class BlurBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            return FrameEditorActivity.this.canvasView.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).dismiss();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!FrameEditorActivity.getStickerViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.this.addStickerViews();
            }
            FrameEditorActivity.setActiveSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            FrameEditorActivity.getLoadingDialog(FrameEditorActivity.this).show();
        }
    }

    /**
     * Saves the canvas to a file on a background task and then acts on the action code: close,
     * share to Instagram or open the share screen.
     */
    public class SaveImageTask extends BackgroundTask<Object, Object, Object> {
        public long startTime;
        public int action = 0;
        public String savedPath = null;

        public SaveImageTask() {}

        @Override
        public Object doInBackground(Object... params) {
            // params[0] must be an Integer action code.
            if (params != null) {
                action = (Integer) params[0];
            }
            // saveToFile returns null on a write failure, which onPostExecute reports with a
            // toast.
            savedPath = FrameEditorActivity.this.canvasView.saveToFile();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // keep the progress indicator visible for at least a second
            if (System.currentTimeMillis() - startTime < 1000L) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (!FrameEditorActivity.this.isFinishing()) {
                        try {
                            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save)
                                    .setVisibility(View.GONE);
                            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                                    .setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {}
                    }
                }, 1000L);
            } else {
                FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save)
                        .setVisibility(View.GONE);
                FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                        .setVisibility(View.VISIBLE);
            }
            FrameEditorActivity activity = FrameEditorActivity.this;
            // The progress views are restored before this check, so a failed save still brings the
            // save button back.
            if (savedPath == null) {
                Toast.makeText(activity.appContext, activity.getString(luxury.art.blend.me.photo.maker.R.string.error), Toast.LENGTH_LONG).show();
                return;
            }
            // saveAction (4) reports where the file went, starts a media scan and closes the
            // editor.
            if (action == activity.saveAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(activity.appContext,
                        String.format(activity.getString(luxury.art.blend.me.photo.maker.R.string.save_image_message),
                        activity.getString(luxury.art.blend.me.photo.maker.R.string.directory)), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                new MediaScanClient(activity.getApplicationContext(), new File(savedPath), null);
                activity.finish();
            } else if (action == activity.shareInstagramAction) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The flag grants the receiving app read access to the shared content URI; from
                    // API 24 a file path cannot be shared directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(activity, new File(savedPath), false));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            activity.getString(luxury.art.blend.me.photo.maker.R.string.hashtag_twitter)
                            + " ");
                    // Restricting the intent to the Instagram package makes startActivity throw
                    // when that app is missing, which the catch turns into a toast.
                    intent.setPackage("com.instagram.android");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(activity.appContext,
                            activity.getString(luxury.art.blend.me.photo.maker.R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    activity.openSaveAndShare(savedPath);
                }
            } else if (action == activity.shareAction) {
                activity.openSaveAndShare(savedPath);
            }
            new MediaScanClient(activity.getApplicationContext(), new File(savedPath), null);
        }

        @Override
        public void onPreExecute() {
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.pgb_frame_save).setVisibility(View.VISIBLE);
            FrameEditorActivity.this.findViewById(luxury.art.blend.me.photo.maker.R.id.button_save_pip_image)
                    .setVisibility(View.GONE);
            // The time is taken here to decide whether hiding the progress bar must wait.
            startTime = System.currentTimeMillis();
        }
    }
    public Bitmap effectBitmap;
    public StickerHelper stickerHelper;
    public StickerPanel stickerPanel;
    public int activeToolIndex;
    public Bitmap maskBitmap;
    public CircleSizePaint activeBrushPaint;
    public LinearLayout bottomLayout;

    /**
     * Draws the photo and handles gestures on it. With no frame selected it draws sourceBitmap or
     * its effect copy through imageMatrix; with one it draws the mask, the photo clipped to it and
     * the frame on top, and lets the user move, scale and rotate the photo inside the mask. It
     * also renders the same layers with the stickers into a bitmap for saving or flattening.
     */
    public class EditorCanvasView extends View {
        /**
         * Height left for the photo after the padding, banner, header and footer; set by
         * fitImageToView.
         */
        public float availableHeight;
        public float maxScale;
        public float lastTouchX;
        public float lastTouchY;
        public float contentLeft;
        public float contentTop;
        public float contentHeight;
        public float contentWidth;
        public float contentScale;
        /**
         * Export size in dp; saveToFile and renderBitmap convert it to pixels for the longer side
         * of the output.
         */
        public int exportSize = 1280;
        public RectF mappedBounds = new RectF();
        public RectF bounds = new RectF();
        public int activePointerId = -1;
        public Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public RectF layerBounds = new RectF();
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerBuffer = new float[2];
        public PointF centerPoint = new PointF();
        public Path mappedFirstGuide = new Path();
        public Path mappedSecondGuide = new Path();
        public boolean dragging = false;
        public RectF sourceBounds = new RectF();
        public float lastRotation = 0.0F;
        public float scaleLimit = 4.0F;
        public Paint guidePaint = new Paint();
        public int touchCount = 0;
        public int touchMode = 0;
        public float focusX = 0.0F;
        public float focusY = 0.0F;
        public Matrix savedMatrix = new Matrix();
        public Path firstGuidePath = new Path();
        public Path secondGuidePath = new Path();
        /**
         * Width the photo may fill, set to canvasWidth.
         */
        public float containerWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float imageWidth;
        public float imageHeight;
        public RotationDetector rotationDetector;

        /**
         * Passes double taps to the default handling and absorbs scrolls.
         */
        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // The drag itself moves the photo in onTouchEvent, from inside the mask only;
                // moving it here too would move it twice as far as the finger.
                return true;
            }
        }

        /**
         * Setup reads sourceBitmap, so a photo must be loaded before a canvas is created.
         */
        public EditorCanvasView(Context context) {
            super(context);
            // SRC_IN draws the photo only where the mask drawn before it in the same layer has
            // alpha.
            this.bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            this.containerWidth = FrameEditorActivity.this.canvasWidth;
            this.resetImageBounds();
            this.fitImageToView();
            this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
            this.gestureDetector = new GestureDetector(context, new GestureListener());
            this.imageWidth = FrameEditorActivity.this.sourceBitmap.getWidth();
            this.imageHeight = FrameEditorActivity.this.sourceBitmap.getHeight();
            this.rotationDetector = new RotationDetector(rotationListener);
            this.sourceBounds.set(0.0F, 0.0F, this.imageWidth, this.imageHeight);
            // Guide dashes are a fortieth of the canvas width, with 5 as the fallback for a zero
            // width; a 1080 pixel canvas gives 27 pixel dashes and a 4.5 pixel stroke.
            float dashLength = FrameEditorActivity.this.canvasWidth / 40.0F;
            float defaultLength = 5.0F;
            if (dashLength <= 0.0F) {
                dashLength = 5.0F;
            }

            float strokeWidth = dashLength / 6.0F;
            float guideStroke = !(strokeWidth <= 0.0F) ? strokeWidth : defaultLength;
            this.guidePaint.setStrokeWidth(guideStroke);
            this.guidePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F));
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.updateGuidePaths();
        }

        // Rotation of the matrix in whole degrees
        public float extractRotation(Matrix matrix) {
            // values[1] is MSKEW_X, which holds minus the sine, so a matrix turned by
            // postRotate(30) gives atan2(-0.5, 0.866) and reports -30; the constant converts
            // radians to degrees, and a uniform scale cancels out of the ratio.
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        /**
         * Maps the photo bounds to the screen and realigns the decorations with the moved photo.
         */
        public final void updateBounds() {
            this.mappedBounds.set(0.0F, 0.0F, FrameEditorActivity.this.sourceBitmap.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight());
            FrameEditorActivity.this.imageMatrix.mapRect(this.mappedBounds);
            this.bounds.set(0.0F, 0.0F, FrameEditorActivity.this.sourceBitmap.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight());
            FrameEditorActivity activity = FrameEditorActivity.this;
            activity.updateDecorateMatrices(activity.getTransformMatrix());
        }

        /**
         * Crops the photo to a rectangle in its own pixels. right and bottom are clamped to the
         * photo size: for an 800x600 photo, (100, 50, 900, 700) becomes a 700x550 crop from (100,
         * 50). An empty or negative width or height leaves the photo unchanged.
         */
        public void cropBitmap(int left, int top, int right, int bottom) {
            Bitmap currentBitmap = FrameEditorActivity.this.sourceBitmap;
            float width = this.imageWidth;
            if (right > width) {
                right = (int) width;
            }

            float height = this.imageHeight;
            if (bottom > height) {
                bottom = (int) height;
            }

            int cropWidth = right - left;
            if (cropWidth > 0) {
                int cropHeight = bottom - top;
                if (cropHeight > 0) {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    activity.sourceBitmap = Bitmap.createBitmap(currentBitmap, left, top, cropWidth, cropHeight);
                    // The crop becomes both the photo and its effect copy, then the effect and the
                    // overlay are reapplied through the preview filter.
                    activity.originalBitmap = activity.sourceBitmap;

                    if (FrameEditorActivity.getPreviewFilterFragment(activity) != null) {
                        FrameEditorActivity.getPreviewFilterFragment(activity).setSourceBitmap(activity.sourceBitmap);

                        if (FrameEditorActivity.getFrameParams(activity).overlayIndex != 0 || FrameEditorActivity.getFrameParams(activity).textureIndex != 0) {
                            FrameEditorActivity.getPreviewFilterFragment(activity).setEffectParams(FrameEditorActivity.getFrameParams(activity));
                        }

                        FrameEditorActivity.getPreviewFilterFragment(activity).applyEffect(FrameEditorActivity.getSelectedEffectIndex(activity), FrameEditorActivity.getFrameParams(activity));

                        // The overlay pattern is only reapplied, and the preview only re-rendered,
                        // when one is selected.
                        if (FrameEditorActivity.getSelectedOverlayResId(activity) > 0) {
                            FrameEditorActivity.getPreviewFilterFragment(activity).setOverlayMode(FrameEditorActivity.getPreviewFilterFragment(activity).isOverlayOn(), FrameEditorActivity.getSelectedOverlayResId(activity));
                            FrameEditorActivity.getPreviewFilterFragment(activity).startRender();
                        }
                    }

                    activity.canvasView.imagePaint.setAlpha(FrameEditorActivity.getAlphaValue(activity));
                    // The old photo is recycled unless createBitmap returned the same object.
                    if (currentBitmap != activity.sourceBitmap) {
                        currentBitmap.recycle();
                    }

                    this.imageHeight = activity.sourceBitmap.getHeight();
                    this.imageWidth = activity.sourceBitmap.getWidth();
                    this.sourceBounds.set(0.0F, 0.0F, this.imageWidth, this.imageHeight);
                    this.resetImageBounds();
                    this.updateGuidePaths();
                    // Refits the cropped photo and moves the watermark.
                    this.setScaleMatrix(0);
                }
            }
        }

        /**
         * Draws the current picture. With a frame selected (selectedIndex not -1), the mask and
         * the clipped photo go into their own layer, composited at restoreToCount, and the frame
         * is drawn over them; otherwise the photo is drawn alone with imagePaint.
         */
        public final void drawContent(Canvas canvas) {
            FrameEditorActivity activity = FrameEditorActivity.this;
            if (activity.selectedIndex != -1) {
                layerBounds.set(0.0F, 0.0F, activity.canvasWidth, activity.canvasHeight);
                Bitmap mask = activity.backgroundBitmap;
                if (mask != null && !mask.isRecycled()) {
                    // the photo is drawn clipped to the mask
                    int saveCount = canvas.saveLayer(layerBounds, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(activity.backgroundBitmap, activity.maskMatrix, maskPaint);
                    Bitmap source = activity.sourceBitmap;
                    if (source != null && !source.isRecycled()) {
                        Bitmap effect = activity.originalBitmap;
                        Bitmap photo;
                        if (effect != null && !effect.isRecycled()
                                && (activity.bitmapMode == CONTENT_MODE_ORIGINAL || activity.bitmapMode == CONTENT_MODE_BACKGROUND)) {
                            photo = activity.originalBitmap;
                        } else {
                            photo = activity.sourceBitmap;
                        }
                        canvas.drawBitmap(photo, activity.imageMatrix, bitmapPaint);
                    }
                    canvas.restoreToCount(saveCount);
                }

                Bitmap frame = activity.overlayBitmap;
                if (frame != null && !frame.isRecycled()) {
                    canvas.drawBitmap(activity.overlayBitmap, activity.tempMatrix, imagePaint);
                }
            } else {
                Bitmap source = activity.sourceBitmap;
                if (source != null && !source.isRecycled()) {
                    Bitmap effect = activity.originalBitmap;
                    Bitmap photo;
                    if (effect != null && !effect.isRecycled()
                            && (activity.bitmapMode == CONTENT_MODE_ORIGINAL || activity.bitmapMode == CONTENT_MODE_BACKGROUND)) {
                        photo = activity.originalBitmap;
                    } else {
                        photo = activity.sourceBitmap;
                    }
                    canvas.drawBitmap(photo, activity.imageMatrix, imagePaint);
                }
            }

            // The centre guides follow the photo, mapped from image coordinates by imageMatrix.
            if (dragging) {
                firstGuidePath.transform(activity.imageMatrix, mappedFirstGuide);
                secondGuidePath.transform(activity.imageMatrix, mappedSecondGuide);
                canvas.drawPath(mappedFirstGuide, guidePaint);
                canvas.drawPath(mappedSecondGuide, guidePaint);
            }
        }

        // Scales the matrix to cover the content area and centres it there
        public void fitMatrix(Matrix matrix, float width, float height) {
            matrix.reset();
            // Cover, not fit: the larger ratio fills both sides. A 500x500 bitmap in a 1000x800
            // content area scales by 2 and is shifted up by 100 pixels, so its top and bottom
            // overflow.
            float scale = Math.max(contentWidth / width, contentHeight / height);
            float dx = contentLeft + (contentWidth - width * scale) / 2.0F;
            float dy = contentTop + (contentHeight - height * scale) / 2.0F;
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }

        /**
         * Keeps a copy of the filter parameters in frameParams; nothing is redrawn here.
         */
        public void applyFilter(FilterParams params) {
            FrameEditorActivity.setFrameParams(FrameEditorActivity.this, new FilterParams(params));
        }

        /**
         * True when the bitmap scaled to containerWidth fits in availableHeight, so it is fitted
         * by width. With a width of 1080 and 1400 available, a 1000x1000 bitmap is 1080 tall and
         * fits by width; a 1000x2000 one would be 2160 tall and fits by height.
         */
        public boolean isTallerThanView(Bitmap bitmap) {
            float scale = this.containerWidth / bitmap.getWidth();
            return this.availableHeight >= bitmap.getHeight() * scale;
        }

        /**
         * The canvas's scale: how much the fitted photo is shrunk or grown on screen.
         */
        public static float getScaleFactor(EditorCanvasView view) {
            return view.fitScale;
        }

        public void clearEditMode() {
            touchMode = 0;
            dragging = false;
            invalidate();
        }

        /**
         * Brightness, contrast, saturation and warmth (each 0 neutral, -100..100) on the photo.
         */
        public void applyAdjustment(int brightness, int contrast, int saturation, int warmth) {
            android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
            // Saturation 0 keeps the colours; -100 gives grey.
            matrix.setSaturation(1 + saturation / 100f);
            float scale = 1 + contrast / 100f;
            // The 128 term keeps mid-grey fixed while contrast scales: 128 * scale + 128 * (1 -
            // scale) = 128. Brightness 10 with contrast 20 gives scale 1.2 and shift 25.5 - 25.6 =
            // -0.1.
            float shift = brightness * 2.55f + 128 * (1 - scale);
            // Warmth is added to red and taken from blue.
            matrix.postConcat(new android.graphics.ColorMatrix(new float[]{scale, 0, 0, 0, shift + warmth, 0, scale, 0, 0, shift, 0, 0, scale, 0, shift - warmth, 0, 0, 0, 1, 0}));
            imagePaint.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
            invalidate();
        }

        /**
         * Puts back the matrix saved when the sticker step began and realigns the decorations.
         */
        public void restoreSavedMatrix() {
            FrameEditorActivity.this.imageMatrix.set(savedMatrix);
            updateBounds();
            invalidate();
        }

        /**
         * Builds the turned or flipped photo with filtering; a quarter turn swaps width and
         * height, and setTransformedBitmap refits the canvas to the result.
         */
        public void transformBitmap(Matrix matrix) {
            Bitmap source = FrameEditorActivity.this.sourceBitmap;
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), FrameEditorActivity.this.sourceBitmap.getHeight(), matrix, true);
            FrameEditorActivity.setTransformedBitmap(FrameEditorActivity.this, bitmap);
        }

        /**
         * Renders the photo, frame, stickers and visible watermark text at export size and writes
         * it under the app's directory on external storage; returns the path, or null when writing
         * fails.
         */
        public final String saveToFile() {
            // At density 3, 1280 dp is 3840 pixels, the target for the output's longer side.
            int targetPixels = AppUtils.dpToPx(FrameEditorActivity.this.appContext, exportSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float exportScale;
            Bitmap result;
            Canvas canvas;
            Matrix saveMatrix;

            // Photo-only mode: the output covers the fitted photo. A 2000x1500 photo with a 1080
            // container and 1400 of height fits by width at 0.54, shows as 1080x810, and
            // exportScale 3840 / 1080 gives a 3840x2880 file.
            if (activity.selectedIndex == -1) {
                float originalWidth = activity.sourceBitmap.getWidth();
                float originalHeight = activity.sourceBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.sourceBitmap)) {
                    displayScale = containerWidth / activity.sourceBitmap.getWidth();
                    offsetX = (int) ((activity.canvasWidth - containerWidth2) / 2.0F);
                } else {
                    displayScale = availableHeight / activity.sourceBitmap.getHeight();
                    offsetX = activity.canvasWidth / 2.0F - activity.sourceBitmap.getWidth() * displayScale / 2.0F;
                }

                // The same vertical centring as fitImageToView, so screen positions map into the
                // output.
                offsetY = (activity.canvasHeight + FrameEditorActivity.getVerticalOffset(activity)) / 2.0F
                        - activity.sourceBitmap.getHeight() * displayScale / 2.0F;

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                // A zero final size falls back to the on-screen size.
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                saveMatrix = new Matrix();
            } else {
                // Frame mode: the output covers the frame; when it fits by width, the mask's
                // on-screen size gives the scale, otherwise fitScale does.
                offsetX = this.offsetX;
                offsetY = this.offsetY;
                float originalWidth = activity.overlayBitmap.getWidth();
                float originalHeight = activity.overlayBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.overlayBitmap)) {
                    displayScale = Math.min(maskRect.width() / originalWidth, maskRect.height() / originalHeight);
                } else {
                    displayScale = fitScale;
                }

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                saveMatrix = new Matrix();
            }

            saveMatrix.reset();
            // Screen coordinates minus the offset, times exportScale, land in the output, so the
            // picture is drawn as on screen but larger.
            saveMatrix.postTranslate(-offsetX, -offsetY);
            saveMatrix.postScale(exportScale, exportScale);
            canvas.setMatrix(saveMatrix);
            drawContent(canvas);
            canvas.save();
            for (int index = 0; index < activity.stickerContainer.getChildCount(); index++) {
                Matrix stickerMatrix = new Matrix();
                View child = activity.stickerContainer.getChildAt(index);

                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    DecorateItem stickerData = stickerView.getData();
                    // Stickers keep screen-space matrices, so each gets the same offset and scale
                    // applied on top of its own.
                    stickerMatrix.set(stickerData.matrix);
                    stickerMatrix.postTranslate(-offsetX, -offsetY);
                    stickerMatrix.postScale(exportScale, exportScale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, 0, 0, stickerView.bitmapPaint);
                    }
                }
            }
            // restore returns to the export matrix saved before the sticker loop, so the watermark
            // text is placed with the same mapping.
            canvas.restore();

            if (FrameEditorActivity.getWaterMarkView(activity) != null
                    && !FrameEditorActivity.getWaterMarkView(activity).isHidden()) {
                canvas.drawText(FrameEditorActivity.getWaterMarkView(activity).getWaterMarkText(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkPositionX(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkPositionY(),
                        FrameEditorActivity.getWaterMarkView(activity).getWaterMarkTextPaint());
            }

            // Any lowered photo or mask alpha needs transparency, so PNG is used; otherwise JPEG
            // at quality 90.
            boolean hasTransparency = activity.canvasView.imagePaint.getAlpha() < 255
                    || activity.canvasView.maskPaint.getAlpha() < 255;

            String fileName = Environment.getExternalStorageDirectory().toString()
                    + getString(R.string.directory)
                    + "/"
                    + String.valueOf(System.currentTimeMillis())
                    + (hasTransparency ? ".png" : ".jpg");

            File file = new File(fileName);
            // The directory is created if needed; the file is named by the current time in
            // milliseconds.
            file.getParentFile().mkdirs();

            try {
                FileOutputStream output = new FileOutputStream(fileName);
                if (hasTransparency) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, output);
                } else {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, output);
                }
                output.flush();
                output.close();
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
                fileName = null;
            } catch (IOException exception) {
                exception.printStackTrace();
                fileName = null;
            }
            // The output bitmap is recycled whether or not writing worked.
            result.recycle();
            return fileName;
        }

        /**
         * Same layout and scale as saveToFile, but text stickers are skipped, no watermark is
         * drawn and the bitmap is returned; BitmapLoadTask makes it the new photo, so the texts
         * stay separate.
         */
        public Bitmap renderBitmap() {
            int targetPixels = AppUtils.dpToPx(FrameEditorActivity.this.appContext, exportSize);
            FrameEditorActivity activity = FrameEditorActivity.this;
            float offsetX;
            float offsetY;
            float exportScale;
            Bitmap result;
            Canvas canvas;
            Matrix matrix;

            if (activity.selectedIndex == -1) {
                float originalWidth = activity.sourceBitmap.getWidth();
                float originalHeight = activity.sourceBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.sourceBitmap)) {
                    displayScale = containerWidth / activity.sourceBitmap.getWidth();
                    offsetX = (int) ((activity.canvasWidth - containerWidth2) / 2.0F);
                } else {
                    displayScale = availableHeight / activity.sourceBitmap.getHeight();
                    offsetX = activity.canvasWidth / 2.0F - activity.sourceBitmap.getWidth() * displayScale / 2.0F;
                }

                offsetY = (activity.canvasHeight + FrameEditorActivity.getVerticalOffset(activity)) / 2.0F
                        - activity.sourceBitmap.getHeight() * displayScale / 2.0F;

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            } else {
                offsetX = this.offsetX;
                offsetY = this.offsetY;
                float originalWidth = activity.overlayBitmap.getWidth();
                float originalHeight = activity.overlayBitmap.getHeight();
                float displayScale;

                if (isTallerThanView(activity.overlayBitmap)) {
                    displayScale = Math.min(maskRect.width() / originalWidth, maskRect.height() / originalHeight);
                } else {
                    displayScale = fitScale;
                }

                int scaledWidth = (int) (originalWidth * displayScale);
                int scaledHeight = (int) (originalHeight * displayScale);
                exportScale = (float) targetPixels / Math.max(scaledHeight, scaledWidth);
                int finalWidth = (int) (scaledWidth * exportScale);
                int finalHeight = (int) (scaledHeight * exportScale);
                result = Bitmap.createBitmap(finalWidth > 0 ? finalWidth : scaledWidth, finalHeight > 0 ? finalHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                matrix = new Matrix();
            }

            matrix.reset();
            matrix.postTranslate(-offsetX, -offsetY);
            matrix.postScale(exportScale, exportScale);
            canvas.setMatrix(matrix);
            drawContent(canvas);
            canvas.save();
            for (int index = 0; index < activity.stickerContainer.getChildCount(); index++) {
                Matrix stickerMatrix = new Matrix();
                View child = activity.stickerContainer.getChildAt(index);
                // Texts are left out so they remain editable views.
                if (child.getTag() instanceof TextSticker)
                    continue;
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    DecorateItem stickerData = stickerView.getData();
                    stickerMatrix.set(stickerData.matrix);
                    stickerMatrix.postTranslate(-offsetX, -offsetY);
                    stickerMatrix.postScale(exportScale, exportScale);
                    canvas.setMatrix(stickerMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        canvas.drawBitmap(stickerBitmap, 0, 0, stickerView.bitmapPaint);
                    }
                }
            }
            canvas.restore();
            return result;
        }
        /**
         * Sum of the quarter turns from the buttons; setScaleMatrix type 0 turns the selected
         * sticker back by it, and fitImageToView resets it to 0.
         */
        public int totalRotation = 0;
        public float defaultStrokeWidth = 4.0F;
        /**
         * Screen position of the fitted photo's or frame's top-left corner, set by fitImageToView.
         */
        public float offsetX;
        public float offsetY;
        public Paint borderPaint = new Paint();
        public int blurRadius = 0;
        public float multiTouchX = 0.0F;
        public float multiTouchY = 0.0F;
        public Path guidePathA = new Path();
        public Path guidePathB = new Path();
        public float containerHeight;
        public float imageTranslateY;
        public float imageTranslateX;
        public boolean touchOutsideMask = true;
        public float imageScale;
        /**
         * The mask's rectangle on screen, set in frame mode; drags must start inside it.
         */
        public RectF maskRect = new RectF();
        /**
         * Set to canvasWidth by resetImageBounds; since it equals containerWidth, the width-fitted
         * horizontal offset comes out 0.
         */
        public float containerWidth2;
        public float rotationDegrees = 0.0F;
        public float[] maskCenterBuffer = new float[2];
        public RectF imageBounds = new RectF();
        public RectF cropBounds = new RectF();
        public Path guideScreenA = new Path();
        public Path guideScreenB = new Path();
        public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Scale of the fitted frame, or of the photo when there is no frame; set by
         * fitImageToView.
         */
        public float fitScale;

        /**
         * Fits the source bitmap and the mask into the available area and rebuilds the matrices.
         */
        public void fitImageToView() {

            // Does nothing until a photo exists. Example: canvas height 2000, padding 40, banner
            // 150, header 120 and footer 255 leave availableHeight = 1435.
            if (sourceBitmap != null) {
                resetImageBounds();
                totalRotation = 0;
                containerWidth = canvasWidth;
                float maskWidth = (backgroundBitmap == null) ? sourceBitmap.getWidth() : backgroundBitmap.getWidth();
                float maskHeight = (backgroundBitmap == null) ? sourceBitmap.getHeight() : backgroundBitmap.getHeight();
                float sourceWidth = sourceBitmap.getWidth();
                float sourceHeight = sourceBitmap.getHeight();
                // maskScale makes the photo cover the mask: a 2000x1000 photo over a 1000x1000
                // mask keeps scale 1 and is shifted 500 pixels left before fitScale, so it is
                // centred with its sides cut off.
                float maskScale = Math.max(maskWidth / sourceWidth, maskHeight / sourceHeight);
                // A non-zero result from getFooterHeight is used directly as a height in pixels.
                // Zero falls back to the header_height dimension.
                float headerHeight = (FrameEditorActivity.getFooterHeight(FrameEditorActivity.this) == 0) ? getResources()
                        .getDimension(R.dimen.header_height) : FrameEditorActivity.getFooterHeight(FrameEditorActivity.this);
                availableHeight = canvasHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
                        - FrameEditorActivity.getVerticalOffset(FrameEditorActivity.this)
                        - getResources().getDimension(R.dimen.header_height) - headerHeight;
                int w = (overlayBitmap == null) ? sourceBitmap.getWidth() : overlayBitmap.getWidth();
                int h = (overlayBitmap == null) ? sourceBitmap.getHeight() : overlayBitmap.getHeight();
                // The frame decides the fit when there is one; otherwise the photo does.
                boolean isPortrait = (overlayBitmap == null) ? this.isTallerThanView(sourceBitmap) : this.isTallerThanView(overlayBitmap);
                if (isPortrait) {
                    fitScale = containerWidth / w;
                    this.offsetX = (int) ((canvasWidth - containerWidth2) / 2.0F);
                } else {
                    fitScale = this.availableHeight / h;
                    this.offsetX = (canvasWidth / 2.0F - w * fitScale / 2.0F);
                }
                this.offsetY = (((canvasHeight + FrameEditorActivity.getVerticalOffset(FrameEditorActivity.this)) / 2.0F) - h * fitScale / 2.0F);
                // Photo-only: imageMatrix fits the photo itself, centred horizontally and on a
                // point half the banner height below the screen middle.
                if (selectedIndex == -1) {
                    if (imageMatrix == null)
                        imageMatrix = new Matrix();
                    imageMatrix.reset();
                    isPortrait = isTallerThanView(sourceBitmap);
                    if (isPortrait) {
                        imageScale = containerWidth / sourceBitmap.getWidth();
                        imageTranslateX = (int) ((canvasWidth - containerWidth2) / 2.0F);
                    } else {
                        imageScale = availableHeight / sourceBitmap.getHeight();
                        imageTranslateX = (canvasWidth / 2.0F - sourceBitmap.getWidth() * imageScale / 2.0F);
                    }
                    this.imageTranslateY = (((canvasHeight + FrameEditorActivity.getVerticalOffset(FrameEditorActivity.this)) / 2.0F) - sourceBitmap.getHeight() * imageScale / 2.0F);
                    imageMatrix.postScale(imageScale, imageScale);
                    imageMatrix.postTranslate(imageTranslateX, imageTranslateY);
                } else {
                    if (imageMatrix == null)
                        imageMatrix = new Matrix();
                    // Frame mode: the photo is scaled to cover the mask, then by fitScale, then
                    // moved to the frame's offset plus the centring shift.
                    imageScale = fitScale;
                    imageMatrix.reset();
                    imageMatrix.postScale(maskScale, maskScale);
                }
                float dx = -(sourceWidth * maskScale - maskWidth) / 2.0F;
                float dy = -(sourceHeight * maskScale - maskHeight) / 2.0F;
                // The translate below is in screen pixels, so the shift is scaled as the mask is.
                dx *= fitScale;
                dy *= fitScale;
                maskMatrix = new Matrix();
                maskMatrix.reset();
                maskMatrix.postScale(fitScale, fitScale);
                maskMatrix.postTranslate(this.offsetX, this.offsetY);
                tempMatrix = new Matrix();
                tempMatrix.reset();
                tempMatrix.postScale(fitScale, fitScale);
                if (selectedIndex != -1) {
                    imageMatrix.postScale(fitScale, fitScale);
                }
                tempMatrix.postTranslate(this.offsetX, this.offsetY);
                if (selectedIndex != -1) {
                    imageMatrix.postTranslate(this.offsetX + dx, this.offsetY + dy);
                    // maskRect is recomputed only in frame mode and needs backgroundBitmap.
                    maskRect.set(0.0F, 0.0F, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
                    tempMatrix.mapRect(maskRect);
                }
                // Decorations follow the refitted photo.
                updateDecorateMatrices(getTransformMatrix());
            }
        }

        /**
         * Rebuilds the vertical and horizontal center guide lines.
         */
        public final void updateGuidePaths() {
            guidePathA.reset();
            guidePathB.reset();
            // The lines are in image coordinates and run a fifth past each edge; drawContent maps
            // them with imageMatrix.
            guidePathA.moveTo(imageWidth / 2.0F, -imageHeight / 5.0F);
            guidePathA.lineTo(imageWidth / 2.0F, 6.0F * imageHeight / 5.0F);
            guidePathB.moveTo(-imageWidth / 5.0F, imageHeight / 2.0F);
            guidePathB.lineTo(6.0F * imageWidth / 5.0F, imageHeight / 2.0F);
        }

        public void saveImageMatrix() {
            savedMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        /**
         * Maps the photo's centre to the screen. The same PointF is reused, so callers must read
         * it before the next call.
         */
        public PointF getCenterOfImage() {
            if (centerPoint == null)
                centerPoint = new PointF();
            if (centerBuffer == null)
                centerBuffer = new float[2];
            float halfHeight = imageHeight / 2.0F;
            centerBuffer[0] = imageWidth / 2.0F;
            centerBuffer[1] = halfHeight;
            imageMatrix.mapPoints(centerBuffer);
            centerPoint.set(centerBuffer[0], centerBuffer[1]);
            return centerPoint;
        }

        /**
         * The mask's centre on screen, in a reused array; needs backgroundBitmap.
         */
        public float[] getCenterOfMask() {
            maskCenterBuffer[0] = backgroundBitmap.getWidth() / 2.0f;
            maskCenterBuffer[1] = backgroundBitmap.getHeight() / 2.0f;
            tempMatrix.mapPoints(maskCenterBuffer);
            return maskCenterBuffer;
        }

        /**
         * Horizontal offset of the fitted image.
         *
         * @return x-coord
         */
        public float getOffsetX() {
            return this.offsetX;
        }

        /**
         * Vertical offset of the fitted image.
         *
         * @return y-coord
         */
        public float getOffsetY() {
            return this.offsetY;
        }

        /**
         * Recomputes the container size and the guide paths.
         */
        public void resetImageBounds() {
            // containerHeight is the canvas height minus cutoutSize.
            containerWidth2 = canvasWidth;
            containerHeight = canvasHeight - cutoutSize;
            updateGuidePaths();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, before any mode check.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);

            // In frame edit mode only the two-finger midpoint is recorded. rotationDetector, dragging
            // and the decoration update are skipped.
            if (FrameEditorActivity.isFrameEditable(FrameEditorActivity.this) && FrameEditorActivity.isEditing(FrameEditorActivity.this)) {
                if (event.getPointerCount() == 2) {
                    multiTouchX = (event.getX(0) + event.getX(1)) / 2.0F;
                    multiTouchY = (event.getY(0) + event.getY(1)) / 2.0F;
                }
                return true;
            }
            rotationDetector.onTouchEvent(event);
            int action = event.getAction();
            // In photo-only mode the event is not consumed, so after ACTION_DOWN this view gets no
            // more events of that gesture.
            if (selectedIndex == -1)
                return false;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    activePointerId = event.getPointerId(0);
                    // Dragging only starts from inside the mask
                    touchOutsideMask = (lastTouchX < maskRect.left || lastTouchX > maskRect.right || lastTouchY < maskRect.top || lastTouchY > maskRect.bottom);
                    break;


                case MotionEvent.ACTION_POINTER_UP:
                    rotationDegrees = 0.0F;
                    dragging = false;
                    // The index of the lifted pointer comes from the action's pointer index bits.
                    int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(pointerIndex) == activePointerId) {
                        // When the tracked finger lifts, the other of the first two pointers takes
                        // over, so the drag does not jump.
                        int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        lastTouchX = event.getX(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    dragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // A drag that began outside the mask does not move the photo.
                    if (touchOutsideMask) {
                        return false;
                    }
                    int index = event.findPointerIndex(activePointerId);
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // The photo moves by the finger's change since the last event.
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
                    updateBounds();
                    lastTouchX = x;
                    lastTouchY = y;

                    invalidate();
                    break;
            }
            // Decorations are realigned after every event this view handles.
            updateDecorateMatrices(getTransformMatrix());
            postInvalidate();
            return true;
        }

        /**
         * Blurs the photo into originalBitmap, which drawContent shows while valid. A negative
         * radius counts as 0, and asking for the current radius again does nothing.
         */
        public void setBlurBitmap(int radius) {
            if (radius < 0)
                radius = 0;
            if (blurRadius != radius) {
                originalBitmap = BitmapCache.blur(sourceBitmap, radius);
                blurRadius = radius;
                postInvalidate();
            }
        }

        public void setFensaZoBitmap(Bitmap bitmap) {
            // The old blurred copy is dropped, and blurRadius with it, so a later setBlurBitmap
            // with a radius above 0 builds the copy from the new bitmap.
            originalBitmap = null;
            blurRadius = 0;
            sourceBitmap = bitmap;
            // The filter fragment must already exist, which initFilterFragment ensures in
            // onCreate.
            FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setSourceBitmap(sourceBitmap);
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            // Type 0 refits the canvas to the new size and moves the watermark.
            setScaleMatrix(0);
        }

        /**
         * Unlike setFensaZoBitmap this keeps originalBitmap, so an existing effect copy is still
         * drawn while valid; the filter fragment is also refreshed.
         */
        public void setBrushesBitmap(Bitmap bitmap) {

            sourceBitmap = bitmap;
            FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setSourceBitmap(sourceBitmap);
            FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).refreshView();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {

            sourceBitmap = bitmap;
            FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setSourceBitmap(sourceBitmap);
            FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).refreshView();
            imageHeight = sourceBitmap.getHeight();
            imageWidth = sourceBitmap.getWidth();
            setScaleMatrix(0);
        }

        /**
         * @param type 0 fit, 1 fit to mask, 2 rotate right, 3 rotate left, 4 flip horizontally, 5 flip vertically
         */
        public void setScaleMatrix(int type) {
            // Refreshes centerBuffer from the current matrix; the result is not used below.
            getCenterOfImage();
            Matrix transform = new Matrix();
            if (type == 0) {
                // The selected sticker turns back by the sum of the button rotations, then
                // fitImageToView zeroes that sum.
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(-totalRotation);
                }
                fitImageToView();
                // The watermark view must exist by now.
                FrameEditorActivity.getWaterMarkView(FrameEditorActivity.this).updatePosition();
            } else if (type == 1) {
                // Type 1 needs a mask; fitMatrix makes it cover the content area.
                fitMatrix(imageMatrix, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            } else if (type == 3) {
                // transformBitmap refits through fitImageToView, which sets totalRotation back to
                // 0 after this change; the selected sticker turns the other way.
                totalRotation -= 90;
                transform.postRotate(-90f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(transform);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(90f);
                }
            } else if (type == 2) {
                totalRotation += 90;
                transform.postRotate(90f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(transform);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).rotate(-90f);
                }
            } else if (type == 4) {
                transform.postScale(-1f, 1f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(transform);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            } else if (type == 5) {
                transform.postScale(1f, -1f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                transformBitmap(transform);
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).flip();
                }
            }
            updateDecorateMatrices(getTransformMatrix());
            postInvalidate();
        }

        /**
         * Pinch scaling. In frame edit mode the photo scales about the view's pivot without a
         * limit; otherwise each step's factor is clamped to 0.1..5 and applied about the mask
         * centre, which needs a mask. The two non-edit branches do the same thing.
         */
        public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleGestureListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                float[] maskCenter;
                float max;
                if (FrameEditorActivity.isFrameEditable(FrameEditorActivity.this) && FrameEditorActivity.isEditing(FrameEditorActivity.this)) {
                    imageMatrix.postScale(scaleFactor, scaleFactor, getPivotX(),
                            getPivotY());
                } else if (detector.isInProgress()) {
                    maskCenter = getCenterOfMask();
                    // The clamp applies per event; a factor of 1.05 passes unchanged.
                    max = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    imageMatrix.postScale(max, max, maskCenter[0], maskCenter[1]);
                } else {
                    maskCenter = getCenterOfMask();
                    max = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
                    imageMatrix.postScale(max, max, maskCenter[0], maskCenter[1]);
                }
                updateBounds();
                invalidate();
                return true;
            }
        }
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float scaleX;
        public float scaleY;
        public float currentScale;
        public float minScale;
        public int maxBitmapSize = 1280;
        public RectF boundsRect = new RectF();
        public RectF imageRect = new RectF();
        public RectF drawRect = new RectF();
        public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] touchPoint = new float[2];
        public RectF clipRect = new RectF();
        public boolean needsSetup = true;
        public Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] mappedPoint = new float[2];
        public PointF midPoint = new PointF();
        public Path eraserPath = new Path();
        public Path drawPath = new Path();
        public boolean snapped = false;
        public RectF frameRect = new RectF();
        public float previousRotation = 0.0F;
        public float snapThreshold = 4.0F;
        /**
         * Two-finger rotation of the photo, snapping to right angles within snapThreshold, 4
         * degrees. previousRotation holds the detector's last angle, and each event turns
         * imageMatrix by previousRotation - angle.
         */
        public RotationDetector.Listener rotationListener = new RotationDetector.Listener() {
            @Override
            public void onRotate(RotationDetector detector) {
                float angle = detector.getAngle();
                float matrixAngle = EditorCanvasView.this.extractRotation(FrameEditorActivity.this.imageMatrix);
                // mark the rotation as snapped when it is close to a multiple of 90 degrees
                if (matrixAngle == 0.0F || matrixAngle == 90.0F || matrixAngle == 180.0F || matrixAngle == -180.0F || matrixAngle == -90.0F) {
                    float diff = Math.abs(EditorCanvasView.this.previousRotation - angle);
                    if (diff < EditorCanvasView.this.snapThreshold) {
                        EditorCanvasView.this.snapped = true;
                        return;
                    }
                }
                EditorCanvasView.this.snapped = false;
                float diff = Math.abs(matrixAngle - EditorCanvasView.this.previousRotation + angle);
                if (diff < EditorCanvasView.this.snapThreshold) {
                    EditorCanvasView.this.snapped = true;
                    angle = 0.0F - matrixAngle + EditorCanvasView.this.previousRotation;
                }
                float diff90 = Math.abs(90.0F - (matrixAngle - EditorCanvasView.this.previousRotation + angle));
                if (diff90 < EditorCanvasView.this.snapThreshold) {
                    EditorCanvasView.this.snapped = true;
                    angle = 90.0F - matrixAngle + EditorCanvasView.this.previousRotation;
                }
                float diff180 = Math.abs(180.0F - (matrixAngle - EditorCanvasView.this.previousRotation + angle));
                if (diff180 < EditorCanvasView.this.snapThreshold) {
                    EditorCanvasView.this.snapped = true;
                    angle = 180.0F - matrixAngle + EditorCanvasView.this.previousRotation;
                }
                float diffMinus180 = Math.abs(-180.0F - (matrixAngle - EditorCanvasView.this.previousRotation + angle));
                if (diffMinus180 < EditorCanvasView.this.snapThreshold) {
                    EditorCanvasView.this.snapped = true;
                    angle = -180.0F - matrixAngle + EditorCanvasView.this.previousRotation;
                }
                float diffMinus90 = Math.abs(-90.0F - (matrixAngle - EditorCanvasView.this.previousRotation + angle));
                if (diffMinus90 < EditorCanvasView.this.snapThreshold) {
                    EditorCanvasView.this.snapped = true;
                    angle = -90.0F - matrixAngle + EditorCanvasView.this.previousRotation;
                }
                PointF centerOfImage = EditorCanvasView.this.getCenterOfImage();
                FrameEditorActivity.this.imageMatrix.postRotate(EditorCanvasView.this.previousRotation - angle, centerOfImage.x, centerOfImage.y);
                EditorCanvasView.this.previousRotation = angle;
                EditorCanvasView.this.invalidate();
            }
        };
        public Paint linePaint = new Paint();
        public int viewWidth = 0;
        public int viewHeight = 0;
        public float translateX = 0.0F;
        public float translateY = 0.0F;
        public Matrix inverseMatrix = new Matrix();
        public Path clipPath = new Path();
        public Path maskPath = new Path();
        public float startDistance;
    }
}
