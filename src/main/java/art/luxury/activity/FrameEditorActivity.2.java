package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;
import art.luxury.widgets.textview.TextViewMainFont;

import c.m.a.n_2;
import lib.image.editor.kit.helper.ActionGate;
import lib.image.editor.kit.model.decor.DecorItem;
import lib.image.editor.kit.model.frame.FrameParams;
import luxury.art.blend.me.photo.maker.R;
import app.sticker.adapter.ColorPickerAdapter;
import app.sticker.adapter.ItemAdapter;
import app.overlay.data.OverlayData;
import app.fensazo.FensaZoFragment;
import app.overlay.OverlayFragment;
import photo.core.feature.sticker.EraserView;
import photo.core.feature.sticker.FrameSticker;
import photo.core.feature.sticker.ImageSticker;
import photo.core.feature.sticker.Material;
import photo.core.feature.sticker.PreviewHost;
import photo.core.feature.sticker.StickerView;
import app.watermark.WatermarkAdapter;
import app.fragment.FilterFragment;
import app.fragment.FilterFragment2;
import app.fragment.ShapeRenderer;
import photo.core.ui.DialogUtils;
import photo.core.ui.InterstitialHelper;
import photo.core.util.ActivityUtils;
import photo.core.util.FileUtils;
import photo.core.widget.layer.LayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that hosts the frame, overlay, sticker, watermark and blur tools over one source
 * image, and acts as the PreviewHost for sticker views.
 */
@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {
    public FrameLayout mainFrameLayout;
    public LinearLayout bannerLayout;
    public Bitmap originalBitmap;
    public LinearLayout bottomSubPanel;
    public RelativeLayout maskPanel;
    public LinearLayout blurLayout;
    public RelativeLayout editorLayout;
    public LinearLayout blurToolsLayout;
    public Matrix baseMatrix;
    public ColorPickerAdapter colorAdapter;
    public Bundle intentExtras;
    public Matrix imageMatrix;
    public SeekBar blurSeekBar;
    public LinearLayoutManager overlayLayoutManager;
    public Matrix tempMatrix;
    public FrameSticker frameSticker;
    public StickerView stickerView;
    public RecyclerView watermarkRecyclerView;
    public RelativeLayout eraserLayout;
    public View noneButtonView;
    public LinearLayout alphaPanel;
    public boolean hasOverlays;
    public CanvasView canvasView;
    public RelativeLayout blendPanel;
    public SeekBar opacitySeekBar;
    public boolean hasFrames;
    public SeekBar motionBlurDistanceSeekBar;
    public Animation slideOutAnimation;
    public EraserView eraserView;
    public SeekBar alphaSeekBar;
    public FrameLayout stickerContainer;
    public FrameLayout pipContainer;
    public i.a.a.a.a.a_2 thumbLoader;
    public OverlayFragment overlayFragment;
    public boolean openOverlayFlag;
    public ViewFlipper viewFlipper;
    public StickerView activeStickerView;
    public ImageSticker imageSticker;
    public FilterFragment2 blurFragment;
    public int currentTool;
    public FilterFragment blurFragment2;
    public ShapeRenderer frameImageFragment;
    public ItemAdapter backgroundAdapter;
    public HorizontalScrollView bottomScroll;
    public ItemAdapter overlayAdapter;
    public List<Material> watermarkList;
    public WaterMarkView watermarkView;
    public float canvasWidth;
    public int canvasHeight;
    public int fromFrameMode;
    public FrameParams frameParams;
    public int activeTool;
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
    public Matrix drawMatrix = new Matrix();
    public Matrix maskMatrix = new Matrix();
    public int touchMode = 0;
    public int selectedIndex = -1;
    public boolean onLandingPage = true;
    public int alphaValue = 255;
    public boolean effectApplied = false;
    public boolean isShareMode = false;
    public boolean confirmBeforeSave = true;
    public int selectedStickerIndex = -1;
    public boolean stickerPending = false;
    public boolean forceDefault = false;
    public ArrayList<View> stickerViews = new ArrayList<>();
    public int selectedFrameIndex = -1;

    /**
     * Every child added to the sticker container is cast to DecorateView, so adding any other view
     * type there throws ClassCastException.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View view, View view2) {
        }

        @Override
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.OnDecorateViewTouchUp() {
                @Override
                public void onTouchUp(DecorItem delete_ViewObject) {
                    // On each touch-up the item takes the activity's current transform matrix, so
                    // it stays aligned with the canvas after a drag.
                    delete_ViewObject.applyMatrix(getTransformMatrix());
                }
            });
        }
    }

    /**
     * Static accessors over instance fields, used by the anonymous listeners and tasks in this
     * class, such as the seek bar and watermark listeners below.
     */
    public static LinearLayout getAlphaPanel(FrameEditorActivity activity) {
        return activity.alphaPanel;
    }

    public static RelativeLayout getBlendPanel(FrameEditorActivity activity) {
        return activity.blendPanel;
    }

    public static void invokeRefreshLayout(FrameEditorActivity activity) {
        activity.refreshLayout();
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

    public static i.a.a.a.a.a_2 getThumbLoader(FrameEditorActivity activity) {
        return activity.thumbLoader;
    }

    public static boolean isConfirmBeforeSave(FrameEditorActivity activity) {
        return activity.confirmBeforeSave;
    }

    public static int getAlphaValue(FrameEditorActivity activity) {
        return activity.alphaValue;
    }

    public static FrameParams getFrameParams(FrameEditorActivity activity) {
        return activity.frameParams;
    }

    public static FilterFragment getBlurFragment2(FrameEditorActivity activity) {
        return activity.blurFragment2;
    }

    public static int getSelectedStickerIndex(FrameEditorActivity activity) {
        return activity.selectedStickerIndex;
    }

    public static int getSelectedFrameIndex(FrameEditorActivity activity) {
        return activity.selectedFrameIndex;
    }

    public static WaterMarkView getWatermarkView(FrameEditorActivity activity) {
        return activity.watermarkView;
    }

    public static int getCanvasHeight(FrameEditorActivity activity) {
        return activity.canvasHeight;
    }

    public static float getCanvasWidth(FrameEditorActivity activity) {
        return activity.canvasWidth;
    }

    /**
     * Finishing goes through ActionGate, and ActivityUtils.onActivityFinish runs before finish().
     */
    public void showDiscardDialog() {
        DialogUtils.showConfirmDialog(this, null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true,
                (dialogInterface, i) -> ActionGate.execute(this, () -> {
                    ActivityUtils.onActivityFinish(this);
                    finish();
                }
                ));
    }

    /**
     * Uses originalBitmap only when it exists, is not recycled and bitmapMode is 0 or 2; otherwise
     * it uses sourceBitmap. With the default bitmapMode of 2, any live original wins.
     */
    public final void showBlurEffect() {
        showPanel(9);
        Bitmap sourceBitmap = this.sourceBitmap;
        // The recycled check keeps a recycled bitmap from reaching the fragment, where drawing it
        // would throw.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            int i = this.bitmapMode;
            sourceBitmap = i == 0 || i == 2 ? this.originalBitmap : this.sourceBitmap;
        }
        showBlurFragment("blur", sourceBitmap, null);
        currentTool = -1;
    }

    /**
     * The panel only switches when child 9 is not already shown, so currentTool is left alone if
     * that panel is already on screen.
     */
    public final void resetEditor() {
        removeStickerViews();
        onBlurToggle(false);
        effectApplied = false;
        if (viewFlipper.getDisplayedChild() != 9) {
            showPanel(9);
            currentTool = -1;
        }
        if (bannerLayout.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    /**
     * Same source choice as showBlurEffect, but it does not change the panel or currentTool.
     */
    public final void showColorSplashEffect() {
        Bitmap sourceBitmap = this.sourceBitmap;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            int i = this.bitmapMode;
            sourceBitmap = i == 0 || i == 2 ? this.originalBitmap : this.sourceBitmap;
        }
        showBlurFragment("colorSplash", sourceBitmap, null);
    }

    /**
     * The hierarchy listener must be set before any decorate view is added; views added earlier
     * never get the touch-up hook.
     */
    public final void initContainers() {
        this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        this.stickerContainer.setOnHierarchyChangeListener(new DecorateChildListener());
        this.pipContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
        this.pipContainer.bringToFront();
    }

    /**
     * Opens the tool requested by the launch extras. The order is significant: the shop entry runs
     * first, then the open* flags, then the hide* flags, so a tool can be opened while its button
     * is hidden.
     */
    public final void handleIntentExtras() {
        // Set to 1 when a frame pack is opened from the shop, which skips the default tool selection
        int i = 0;
        // Needs "typeItem" whenever "shop" is true, because it is compared with equals().
        if (this.intentExtras.getBoolean("shop", false)) {
            String string = this.intentExtras.getString("typeItem");
            if (string.equals("background")) {
                // Even with a zero delay, the runnable waits for the current message to finish, so
                // it runs after this setup completes.
                new Handler().postDelayed(() -> {
                            selectFrameByName(intentExtras.getString("package"));
                            selectOverlayAt(0);
                        },
                        0);
            } else if (string.equals("frame")) {
                // Marks the shop frame case so the forceDefault sticker selection below is
                // skipped.
                i = 1;
                this.frameImageFragment = (ShapeRenderer) o().a("frameImageFragment");
                if (this.frameImageFragment == null || !this.frameImageFragment.h0()) {
                    showImageFragment();
                }
                // The fragment is looked up again when the task runs and is skipped if it is
                // absent, so nothing is loaded if it never got added.
                new Handler().postDelayed(() -> {
                            String packageName = intentExtras.getString("package");
                            frameImageFragment = (ShapeRenderer) o().a("frameImageFragment");
                            if (frameImageFragment != null && frameImageFragment.h0()) {
                                frameImageFragment.loadPackage(packageName);
                                frameImageFragment.selectItem(0);
                            }
                        },
                        100);
            } else if (string.equals("sticker")) {
                // Keeps the hasFrames branch below from opening the frame panel over the sticker
                // that is about to be added.
                this.stickerPending = true;
                new Handler().postDelayed(() -> addStickerFromPath(intentExtras.getString("package")),
                        50);
            }
        }
        if (this.fromFrameMode == -3) {
            new Handler().postDelayed(() -> {
                showPanel(1);
                currentTool = R.id.button_pip;
            }, 100);
        }
        // Runs only when no shop frame was opened.
        if (this.forceDefault && i == 0) {
            selectStickerTool();
        }
        boolean openMotion = this.intentExtras.getBoolean("openMotion", false);
        boolean z2 = this.intentExtras.getBoolean("openPIP", false);
        boolean z3 = this.intentExtras.getBoolean("openGlitch", false);
        boolean z4 = this.intentExtras.getBoolean("openSplash", false);
        boolean z5 = this.intentExtras.getBoolean("openBrush", false);
        boolean z6 = this.intentExtras.getBoolean("openCrop", false);
        boolean z7 = this.intentExtras.getBoolean("openBlur", false);
        this.openOverlayFlag = this.intentExtras.getBoolean("openOverlay", false);
        String string2 = this.intentExtras.getString("selectedSticker", null);
        // Only the first true flag in this chain takes effect, in the order motion, PIP, glitch,
        // splash, brush, crop, blur, then frames, overlay and selected sticker.
        if (openMotion) {
            resetToDefaultView();
        } else if (z2) {
            findViewById(R.id.button_pip_pip).setVisibility(0);
            showPipFragment();
        } else if (z3) {
            findViewById(R.id.button_pip_glitch).setVisibility(0);
            showGlitchFragment();
        } else if (z4) {
            findViewById(R.id.button_pip_color).setVisibility(0);
            showColorSplashEffect();
        } else if (z5) {
            findViewById(R.id.button_pip_brush).setVisibility(0);
            setupBrushFragment();
        } else if (z6) {
            setupCropFragment();
            selectStickerTool();
        } else if (z7) {
            showBlurEffect();
        } else if (this.hasFrames) {
            if (!this.stickerPending) {
                showPanel(0);
                selectNextOverlay(0);
                showFrameOverlay();
            }
        } else if (this.openOverlayFlag) {
            showOverlayFragment();
        } else if (string2 != null && !string2.equals("")) {
            if (string2.equals("_default_overlay")) {
                if (this.backgroundAdapter != null) {
                    showPanel(8);
                    int intExtra = this.intentExtras.getInt("selectedStickerPos", -1);
                    if (intExtra >= 0 && OverlayData.overlays != null && OverlayData.overlays.size() > intExtra) {
                        Material blur_material = OverlayData.overlays.get(intExtra);
                        this.blurFragment2.setOverlayMode(true, blur_material.resId);
                        this.blurFragment2.startRender();
                        this.backgroundAdapter.setSelectedPosition(intExtra);
                        LinearLayoutManager linearLayoutManager = this.overlayLayoutManager;
                        if (linearLayoutManager != null) {
                            linearLayoutManager.h(intExtra);
                        }
                    }
                }
            } else {
                selectStickerTool();
            }
        } else {
            int intExtra2 = this.intentExtras.getInt("selectedFrameType", -1);
            this.intentExtras.getString("selectedPackFrame", null);
            // Frame type 0 opens the frame overlay at "selectedFrameRes" (default 0) and sets
            // activeTool to -2.
            if (intExtra2 == 0) {
                selectNextOverlay(this.intentExtras.getInt("selectedFrameRes", 0));
                showFrameOverlay();
                if (intExtra2 == 1) {
                    this.activeTool = -1;
                } else if (intExtra2 == 0) {
                    this.activeTool = -2;
                }
            } else if (intExtra2 == 2) {
                showFrameOverlay();
            } else if (intExtra2 == -2) {
                showPanel(9);
            }
        }
        boolean booleanExtra = this.intentExtras.getBoolean("hideEffect", false);
        boolean booleanExtra2 = this.intentExtras.getBoolean("hideBlur", false);
        boolean booleanExtra3 = this.intentExtras.getBoolean("hideGlitch", false);
        if (booleanExtra) {
            findViewById(R.id.button_pip_blur_effect).setVisibility(8);
        }
        if (booleanExtra2) {
            findViewById(R.id.button_pip_blur).setVisibility(8);
        }
        if (booleanExtra3) {
            findViewById(R.id.button_pip_glitch).setVisibility(8);
        }
        if (this.confirmBeforeSave) {
            setContainerMargins(0, 0, 0, 0);
        }
        // Scrolls the footer by the measured width of its first child (or the second when
        // hasOverlays is false) after 500 ms, once layout has measured it. It then returns to the
        // left edge at 1500 ms. For example, a 200 px child scrolls to 200 and then back to 0.
        if (InterstitialHelper.shouldShow(this)) {
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.square_footer_inner_container);
            this.bottomScroll.postDelayed(() -> bottomScroll.scrollTo(linearLayout.getChildAt(hasOverlays ? 0 : 1).getMeasuredWidth(),
                    0), 500);
            this.bottomScroll.postDelayed(() -> bottomScroll.fullScroll(17),
                    1500);
        }
    }

    /**
     * When there are no overlays it returns early: the overlay button stays hidden, and
     * backgroundAdapter and overlayLayoutManager stay null. That is why later code checks both for
     * null.
     */
    public final void setupOverlayList() {
        this.hasOverlays = OverlayData.overlays != null && OverlayData.overlays.size() > 0;
        if (!this.hasOverlays) {
            return;
        }
        ((Button) findViewById(R.id.button_overlay)).setVisibility(0);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_editor_overlay_transparent);
        this.backgroundAdapter = new ItemAdapter(OverlayData.overlays, this, R.layout.item_overlay_pattern);
        this.backgroundAdapter.setShowLock(false);
        this.backgroundAdapter.setShowBorder(false);
        this.backgroundAdapter.setSelectable(true);
        this.backgroundAdapter.setOnItemClickListener((material, i) -> {
            // A click on the already selected position is ignored.
            if (backgroundAdapter.getSelectedPosition() != i) {
                int i2;
                // Any position other than 0 renders that overlay and shows the transparency
                // controls. Position 0 clears originalBitmap, so showBlurEffect then falls back to
                // sourceBitmap.
                if (i != 0) {
                    this.selectedFrameIndex = material.resId;
                    this.blurFragment2.setOverlayMode(true, material.resId);
                    this.blurFragment2.startRender();
                    i2 = 0;
                } else {
                    // The first item removes the overlay
                    originalBitmap = null;
                    if (this.canvasView != null) {
                        this.canvasView.postInvalidate();
                    }
                    i2 = 8;
                }
                linearLayout.setVisibility(i2);
                backgroundAdapter.setSelectedPosition(i);
            }
        });
        // Horizontal list that is not reversed.
        this.overlayLayoutManager = new LinearLayoutManager(this, 0, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_overlay_list);
        recyclerView.setLayoutManager(this.overlayLayoutManager);
        recyclerView.setAdapter(this.backgroundAdapter);
        SeekBar seekBar = (SeekBar) findViewById(R.id.skb_overlay_transparent);
        FileUtils.styleSeekBar(this, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Alpha is applied only when the drag ends, not on every progress change, so rendering
            // runs once per drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                FrameEditorActivity.getBlurFragment2(FrameEditorActivity.this).setBeautyAlpha(progress);
            }
        });
    }

    public void applyEditedBitmap() {
        this.blurFragment.applyFilter(this.sourceBitmap,
                this.frameParams);
        showEffectFragment(true);
    }

    /**
     * Starts with position 0 selected. Picking an item un-hides the watermark, and the none button
     * sets the selection to -1 and removes it.
     */
    public final void setupWatermarkList() {
        final WatermarkAdapter adapter = new WatermarkAdapter(this.watermarkList,
                FrameEditorActivity.this, R.layout.item_watermark);
        adapter.setShowLock(true);
        adapter.setShowTitle(false);
        adapter.setShowBorder(false);
        adapter.setSelectedPosition(0);
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Material
                                   material, int i) {
                adapter.setSelectedPosition(i);
                FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).setHidden(false);
            }
        });
        this.watermarkRecyclerView.setAdapter(adapter);
        this.watermarkRecyclerView.setItemAnimator(new c.t.c.c_2());
        refreshOverlayBitmap();
        this.noneButtonView.setOnClickListener(view -> {
            adapter.setSelectedPosition(-1);
            watermarkView.removeWatermark();
        });
    }

    /**
     * The fragment is reused when one is already registered under its tag. In that case the source
     * bitmap, flag and listener are set only on first creation, and an existing instance keeps its
     * earlier ones.
     */
    public final void showOverlayFragment() {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        this.overlayFragment = (OverlayFragment) o().a("overlayFragment");
        if (this.overlayFragment == null) {
            this.overlayFragment = new OverlayFragment();
            this.overlayFragment.setSourceBitmap(this.sourceBitmap);
            this.overlayFragment.setFromEditor(this.openOverlayFlag);
            this.overlayFragment.setListener(new FensaZoFragment.FensaZoListener() {
                @Override
                public void onBitmapSelected(Bitmap bitmap) {
                    // Applies the chosen bitmap before the fragment is removed; a save request
                    // only removes it.
                    applyBitmapFromFragment(FrameEditorActivity.this, bitmap);
                    n_2 transaction = FrameEditorActivity.this.o().a();
                    transaction.d(getOverlayFragment(FrameEditorActivity.this));
                    transaction.a();
                }

                @Override
                public void onSaveRequested(boolean z) {
                    n_2 transaction = FrameEditorActivity.this.o().a();
                    transaction.d(getOverlayFragment(FrameEditorActivity.this));
                    transaction.a();
                }
            });
        }
        n_2 transaction = o().a();
        transaction.b(R.id.blur_fragment_container, this.overlayFragment, "overlayFragment");
        transaction.a();
    }

    public final void showStickerHeader() {
        if (this.confirmBeforeSave) {
            hideBottomPanels();
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText("Sticker");
            updateWatermarkVisibility();
        }
    }

    /**
     * Matching children are collected first and removed afterwards, because removing inside the
     * index loop would shift later children down and skip some.
     */
    public final void removeStickerViews() {
        int childCount = this.stickerContainer.getChildCount();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < childCount; i++) {
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                arrayList.add(childAt);
            }
        }
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            this.stickerContainer.removeView((View) arrayList.get(i2));
        }
    }

    public final void showSaveHeader() {
        if (this.confirmBeforeSave) {
            ((ImageButton) findViewById(R.id.button_save_pip_image)).setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_save));
            ((TextViewMainFont) findViewById(R.id.textView_header)).setText(this.defaultTitle);
            hideWatermark();
        }
    }

    /**
     * Index -1 uses sourceBitmap. Any other non-negative index decodes that adapter item's
     * resource on every call. Other negative indices, or a missing adapter, return without
     * updating the watermark.
     */
    public final void refreshOverlayBitmap() {
        Bitmap bitmap = null;
        int i = this.selectedIndex;
        if (i == -1) {
            bitmap = this.sourceBitmap;
        } else {
            ItemAdapter adapter = this.overlayAdapter;
            if (adapter != null && i >= 0) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        adapter.getItem(i).resId);
            } else {
                return;
            }
        }
        updateWatermark(bitmap);
    }

    /**
     * A null source shows a long, centred toast and closes the screen. finish() does not stop the
     * caller, so any code after this call still runs.
     */
    public final void checkResourcesLoaded() {
        if (this.sourceBitmap == null) {
            Toast createToast = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), 1);
            createToast.setGravity(17, createToast.getXOffset() / 2, createToast.getYOffset() / 2);
            createToast.show();
            finish();
        }
    }

    /**
     * stickerViews is reused as a scratch list and cleared first. After this method it still holds
     * the removed layer views, and BitmapLoadTask checks that list later.
     */
    public final void removeOverlayViews() {
        this.stickerViews.clear();
        for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
            View childAt = this.stickerContainer.getChildAt(i);
            if (childAt instanceof LayerView) {
                this.stickerViews.add(childAt);
            }
        }
        for (int i2 = 0; i2 < this.stickerViews.size(); i2++) {
            View view = this.stickerViews.get(i2);
            for (int i3 = 0; i3 < this.stickerContainer.getChildCount(); i3++) {
                // Views are compared by identity, so only the exact collected instance is removed.
                if (view == this.stickerContainer.getChildAt(i3)) {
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
     * True only when the "cut" asset folder has at least one entry. An IOException counts as
     * false.
     */
    public final boolean hasCutAssets() {
        boolean found = false;
        try {
            return getAssets().list("cut").length > 0 ? true : found;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }

    public final void resetToDefaultView() {
        showPanel(9);
        this.currentTool = -1;
        showMotionFragment();
    }

    /**
     * Renders the canvas on a background thread behind the loading dialog. Afterwards, on the main
     * thread, it clears every sticker container child and the current sticker, then gives the
     * result to the canvas as the blur-eraser bitmap.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(Void... voidArr) {
            return FrameEditorActivity.this.canvasView.renderBitmap();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingDialog(FrameEditorActivity.this).show();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            getLoadingDialog(FrameEditorActivity.this).dismiss();
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            if (!getStickerViews(FrameEditorActivity.this).isEmpty()) {
                clearStickerViews(FrameEditorActivity.this);
            }
            setCurrentSticker(FrameEditorActivity.this, null);
            FrameEditorActivity.this.canvasView.setFensaZoBitmap(bitmap);
        }
    }
}
