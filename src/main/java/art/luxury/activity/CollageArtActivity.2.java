package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import com.flask.colorpicker.ColorPickerView;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.PatternAdapter;
import app.crop.CropFragment;
import app.editor.collage.sticker.EraserView;
import app.editor.collage.sticker.StickerItem;
import app.editor.collage.sticker.StickerPickListener;
import app.editor.collage.sticker.StickerSelectionHandler;
import app.editor.collage.sticker.StickerView;
import app.editor.model.ColorItem;
import app.editor.pattern.PatternPanel;
import app.editor.util.AppUtils;
import app.editor.util.LoadingDialog;
import app.editor.util.ScreenUtils;
import java.util.ArrayList;
import luxury.art.blend.me.photo.maker.R;
import stickers.text.core.decor.view.config.DecorateConfig;
import stickers.text.core.decor.view.data.DecorateData;
import stickers.text.core.decor.view.data.DecorateMatrix;
import stickers.text.core.decor.view.image.loader.BitmapLoader;

@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements StickerPickListener, View.OnClickListener {

    public static int PICK_PHOTOS_TO_EDIT_REQUEST_CODE = 123;
    public static boolean gridLocked = false;
    public LoadingDialog helper;
    public int lastClickedId;
    public int currentPage;
    public CollageView collageView;
    public ViewGroup rootGroup;
    public CropFragment canvasView;
    public LinearLayout topBar;
    public Button gridLockButton;
    public boolean stickerActive;
    public FrameLayout stickerContainer;
    /**
     * Strokes currently shown, counted from the start of decorateViews. eraserRedoCount is how
     * many removed strokes can still be restored.
     */
    public int eraserUndoCount;
    public int eraserRedoCount = 0;
    public PatternPanel bitmapHolder;
    public PatternAdapter adapter;
    public int penColor;
    public ColorAdapter textSticker;
    public String[] optionNames;
    public ImageButton backEraserButton;
    public ArrayList<ColorItem> filterItems;
    public boolean busy = false;
    public LinearLayout eraserLayout;
    public ImageButton eraserCutButton;
    public int blurRadius = 14;
    public ImageButton redrawCutButton;
    public ImageButton blurModeButton;
    public LinearLayout colorPanel;
    public Animation slideOutAnimation;
    public RecyclerView colorRecycler;
    public Context context = this;
    public boolean dirty = false;
    public RecyclerView penRecycler;
    public int borderWidth;
    public LinearLayout colorContainer;
    public View overlayView;
    public TextView titleText2;
    public RecyclerView mRecyclerView;
    public ImageView previewImage;
    public SeekBar sizeSeekBar;
    public FrameLayout collageContainer;

    public int activeIndex2 = -1;

    public ArrayList<StrokeView> decorateViews = new ArrayList<StrokeView>();
    public LinearLayout bottomBar3;
    public boolean dirty2 = false;
    public Paint paint = new Paint();
    public Activity activity = this;
    public c.m.a.c_2 contextRef = this;
    public boolean swapMode = false;

    public float alphaFactor = 1.0F;

    public SeekBar opacitySeekBar;
    public SeekBar borderSeekBar;
    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public SeekBar zoomSeekBar;
    public EraserView editingView;
    public Bitmap[] bitmaps;

    public final void initLaunchSource() {
        // The default of -1 never equals the request code, so the layout button stays visible
        // unless the caller passes the code.
        activeIndex2 = this.getIntent().getIntExtra("wherefrom", -1);
        if (activeIndex2 == PICK_PHOTOS_TO_EDIT_REQUEST_CODE) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }
    public final void clearStickerFocus() {
        int n = this.stickerContainer.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = this.stickerContainer.getChildAt(i);
            // Only StickerView children are affected, and other children in the container are
            // skipped.
            if (view instanceof StickerView) {
                ((StickerView) view).unselect();
            }
        }
    }
    public final void showPatternContainer() {
        // Looked up lazily on first use and kept afterwards.
        if (colorContainer == null) {
            colorContainer = (LinearLayout) this.findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.VISIBLE);
    }
    public final void setupColorPicker() {
        this.overlayView = this.findViewById(R.id.view_transparent);
        this.findViewById(R.id.btn_ok_pent);
        this.titleText2 = (TextView) this.findViewById(R.id.tv_pecent_transparent_pen);
        this.previewImage = (ImageView) this.findViewById(R.id.img_point_pent);
        sizeSeekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setProgress(100);
        titleText2.setText(String.valueOf(100));

        optionNames = getResources().getStringArray(R.array.list_colors_pen);
        filterItems = new ArrayList<>();
        // Needs at least one colour entry, because entry 0 sets the initial preview colour.
        for (int i = 0; i < optionNames.length; i++) {
            filterItems.add(i, new ColorItem(optionNames[i], false));
        }
        previewImage.setColorFilter(Color.parseColor(filterItems.get(0).getColorCode()));
        // Column count is the screen width divided by item size, using integer division. For
        // example, 1080 / 120 gives 9 columns.
        int span = ScreenUtils.screenWidth / ScreenUtils.getItemSize();
        this.penRecycler = (RecyclerView) this.findViewById(R.id.list_color);
        this.textSticker = new ColorAdapter(filterItems, this, (position) -> {
            // Negative positions are ignored and keep the current pen colour.
            if (position >= 0) {
                penColor = Color.parseColor(filterItems.get(position).getColorCode());
                paint.setColor(penColor);
                previewImage.setColorFilter(penColor);
                stickerContainer.requestLayout();
            }
        });
        this.textSticker.setOnCustomColorListener(() -> {
            showColorPicker();
        });
        LinearLayoutManager layoutManager = new GridLayoutManager(this, span);
        // 1 is vertical, so the colour grid fills row by row.
        layoutManager.setOrientation(1);
        this.penRecycler.setLayoutManager(layoutManager);
        this.penRecycler.setAdapter(textSticker);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 maps to preview alpha 0..1, so 50 gives 0.5.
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
    public final void setupToolListeners() {

        this.backEraserButton.setOnClickListener(v -> {
            onBackPressed();
        });

        // Each tool sets one eraser mode (2, 3 or 4) and selects only its own button. The buttons
        // update even when there is no eraser view.
        this.eraserLayout.setOnClickListener(v -> {
            if (editingView != null) {
                editingView.setMode(2);
            }
            eraserCutButton.setSelected(true);
            redrawCutButton.setSelected(false);
            blurModeButton.setSelected(false);
        });

        this.bottomBar3.setOnClickListener(v -> {
            if (editingView != null) {
                editingView.setMode(3);
            }
            eraserCutButton.setSelected(false);
            blurModeButton.setSelected(false);
            redrawCutButton.setSelected(true);
        });

        this.colorPanel.setOnClickListener((v) -> {
            eraserCutButton.setSelected(false);
            blurModeButton.setSelected(true);
            redrawCutButton.setSelected(false);
            if (editingView != null) {
                editingView.setMode(4);
            }
        });
    }

    public final void setupEraserSeekBars() {
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size and hardness change only while an eraser view exists. Each change is stored
                // under its key so it lasts beyond this screen.
                if (getEraserView(CollageArtActivity.this) != null) {
                    // The upper bound is a fifth of the host image width, using integer division.
                    // A 1000 px wide image gives 0..200, so progress 50 sets an eraser size of
                    // 100.
                    getEraserView(CollageArtActivity.this).setSizeEraser((int) mapProgress(progress, 0, getHost(CollageArtActivity.this).image.getWidth() / 5));
                    getEraserSizeText(CollageArtActivity.this).setText(progress + "");
                    getCircleSizePaint(CollageArtActivity.this).setSize(progress);
                    AppUtils.saveInt(CollageArtActivity.this, "sizeEraserSticker", progress);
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
                // The preview circle is always hidden on release, even if no eraser view was there
                // to show it.
                getCircleSizePaint(CollageArtActivity.this).setShow(false);
            }

        });
        this.borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getEraserView(CollageArtActivity.this) != null) {
                    getEraserView(CollageArtActivity.this).setHardnessEraser(progress);
                    getEraserHardnessText(CollageArtActivity.this).setText(progress + "");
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
    public void setupPatternPanel() {

        // The colour list and its horizontal layout are created once. The pattern container is
        // looked up again on every call.
        if (colorRecycler == null) {
            this.colorRecycler = (RecyclerView) this.findViewById(R.id.recyclerView_color);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this.context);
            // 0 is horizontal.
            layoutManager.setOrientation(0);
            this.colorRecycler.setLayoutManager(layoutManager);
        }
        topBar = (LinearLayout) this.findViewById(R.id.pattern_container);
        this.bitmapHolder = new PatternPanel(this, new CollageStickerListener(), topBar, colorContainer, colorRecycler,
                getResources().getColor(R.color.main_bottom_menu_background), currentPage);
        this.bitmapHolder.load(this, getResources().getColor(R.color.main_bottom_menu_background), currentPage);

    }
    // Redo: puts the next removed stroke back on the canvas.
    public final void addPendingSticker() {
        // Nothing to redo means nothing changes. Otherwise one redo step is used up even when no
        // stroke is left at eraserUndoCount to put back.
        if (eraserRedoCount > 0) {
            // Clamped so a negative count never becomes a list index.
            if (eraserUndoCount < 0) {
                eraserUndoCount = 0;
            }
            // decorateViews holds the strokes in order, and the first eraserUndoCount of them are
            // on the canvas, so this index is the next one to restore.
            if (eraserUndoCount < decorateViews.size()) {
                StrokeView decorateView = decorateViews.get(eraserUndoCount);
                collageContainer.addView(decorateView);
                collageContainer.invalidate();
                eraserUndoCount++;
            }
            eraserRedoCount--;
        }
    }
    public void updateLockButton() {
        if (gridLocked) {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_locked_sel, 0, 0);
            // The fit button is hidden while the grid is locked and shown again when unlocked.
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }
    public final void hideCollageMenus() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        gridLockButton.setVisibility(View.GONE);
    }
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
        // Layout, zoom bar and page are left alone while busy.
        if (!this.busy) {
            int progress;
            // The zoom starts at 45 without an active sticker and at 0 with one. The seek bar is
            // set to match only if it exists.
            if (!this.stickerActive) {
                progress = 45;
            } else {
                progress = 0;
            }
            CollageView collage = this.collageView;
            CollageView.applyMatrixTo(collage, 0, collage.layoutVariant, progress, false);
            SeekBar seekBar = this.zoomSeekBar;
            if (seekBar != null) {
                seekBar.setProgress(progress);
            }
        }

        this.collageView.setLayoutMode(this.blurRadius, false);
        // A dirty state always shows page 0. A clean state shows page 3 unless busy, and busy with
        // a clean state keeps the current page.
        if (this.dirty) {
            this.showPage(0);
        } else if (!this.busy) {
            this.showPage(3);
        }

        // alphaFactor is the divisor below. A zero or negative value is reset to 1, which gives a
        // strokeScale of 9.
        if (this.alphaFactor <= 0.0F) {
            this.alphaFactor = 1.0F;
        }

        // This is a static setting shared by all decorations. An alphaFactor of 1 gives 9, and 0.5
        // gives 18.
        DecorateConfig.strokeScale = 9.0F / this.alphaFactor;
    }
    public final void refreshStickerModes() {
        int n = this.stickerContainer.getChildCount();

        for (int i = 0; i < n; i++) {
            View view = this.stickerContainer.getChildAt(i);
            if (view instanceof StickerView) {
                ((StickerView) view).refreshMode();
            }
        }

    }

    public void showColorPicker() {
        f.b.a.j.b_2 colorPickerDialogBuilder = f.b.a.j.b_2.a(this);
        colorPickerDialogBuilder.a("Choose color");
        colorPickerDialogBuilder.b(-1);
        colorPickerDialogBuilder.a(ColorPickerView.WHEEL_TYPE.FLOWER);
        colorPickerDialogBuilder.a(12);
        colorPickerDialogBuilder.a(selectedColor -> {
        });
        // OK applies the colour the same way as a list pick. Live changes and Cancel leave the pen
        // colour unchanged.
        colorPickerDialogBuilder.a("OK", (dialog, selectedColor, allColors) -> {
            penColor = selectedColor;
            paint.setColor(selectedColor);
            previewImage.setColorFilter(selectedColor);
            stickerContainer.requestLayout();
        });
        colorPickerDialogBuilder.a("Cancel", (dialog, which) -> {
        });
        colorPickerDialogBuilder.b().show();
    }
    // Undo: takes the last shown stroke off the canvas.
    public final void removeLastSticker() {
        // Clamped first so the index taken below stays inside decorateViews after the list
        // shrinks.
        if (eraserUndoCount > decorateViews.size()) {
            eraserUndoCount = decorateViews.size();
        }
        // At zero nothing is shown, so undo does nothing and the redo count stays as it is.
        if (eraserUndoCount > 0) {
            --eraserUndoCount;
            collageContainer.removeView(decorateViews.get(eraserUndoCount));
            collageContainer.invalidate();
            ++eraserRedoCount;
        }
    }
    /**
     * Linear map of a 0..100 progress onto minIn..maxoUT. For example, progress 50 with 0..200
     * gives 100, and progress 0 always gives minIn. Progress outside 0..100 is not clamped.
     */
    public float mapProgress(int progress, float minIn, float maxoUT) {
        return (maxoUT - minIn) * progress / 100.0f + minIn;
    }
    public int countPhotos(Bundle bundle) {
        long[] photoIds = bundle.getLongArray("photo_id_list");
        // A bundle without the id list counts as one photo, not zero.
        return photoIds == null ? 1 : photoIds.length;
    }
    public void selectPage(int i, int sec) {
        // Page 10 clears the last clicked id to -1. Any other page records sec.
        lastClickedId = i == 10 ? -1 : sec;
        showPage(i);
    }
    public void showCropFragment(final Bitmap bitmap) {

        ((FrameLayout) this.findViewById(R.id.crop_fragment_container)).bringToFront();

        // An existing fragment with this tag is reused and only gets the new callback and bitmap.
        // This keeps a second crop fragment from being added on top of it.
        canvasView = (CropFragment) this.o().a("crop_fragment");
        if (canvasView == null) {
            canvasView = new CropFragment();
            canvasView.setCropCallback(stickerListener);
            canvasView.setBitmap(bitmap);
            canvasView.m(getIntent().getExtras());
            c.m.a.n_2 transaction = this.o().a();
            transaction.a(R.id.crop_fragment_container, canvasView, "crop_fragment");
            transaction.b();
        } else {
            canvasView.setCropCallback(stickerListener);
            canvasView.setBitmap(bitmap);
        }

    }

    /**
     * Each DecorateView that has a saved matrix is rebuilt as its base matrix followed by the
     * given one. Because the base is used, repeated calls with the same matrix do not stack up.
     * Views without a saved matrix are left unchanged.
     */
    public void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int totalCount = stickerContainer.getChildCount();
            for (int i = 0; i < totalCount; i++) {
                // Children other than DecorateView are skipped.
                if (stickerContainer.getChildAt(i) instanceof DecorateView) {
                    DecorateView textStickerView = (DecorateView) stickerContainer.getChildAt(i);
                    DecorateData stickerData = textStickerView.getData();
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

    @Override
    public void onStickerPicked(StickerItem item, int position) {
        // The delete and zoom handle bitmaps are decoded once and shared by every sticker added
        // afterwards.
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete);
        }
        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom);
        }
        // Type 0 loads from assets and type 2 from a file. Any other type adds nothing.
        switch (item.getType()) {
            case 0: {
                Bitmap mBitmap = BitmapLoader.loadFromAsset(this, item.assetPath, -1);
                // When the bitmap fails to load, a toast is shown and no view is added.
                if (mBitmap == null) {
                    Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                StickerView tview = new StickerView(activity, mBitmap, null, backgroundBitmap, overlayBitmap, item.assetPath, null);
                tview.setTextAndStickerSelectedListner(StickerSelectionHandler.create(stickerContainer));
                tview.setStickerViewEditModeListener(stickerEventListener);
                stickerContainer.addView(tview);
                applyStickerMatrix(tview);
                break;
            }

            case 2: {

                Bitmap textBitmap = BitmapLoader.loadFromFile(item.filePath, -1);
                if (textBitmap == null) {
                    Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                    return;
                }
                StickerView stickerView = new StickerView(activity, textBitmap, null, backgroundBitmap, overlayBitmap, item.localPath, item.filePath);
                stickerView.setTextAndStickerSelectedListner(StickerSelectionHandler.create(stickerContainer));
                stickerView.setStickerViewEditModeListener(stickerEventListener);
                stickerContainer.addView(stickerView);
                applyStickerMatrix(stickerView);
                break;

            }
        }
    }

    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateData data) {

                    Matrix cropMatrix = getCropMatrix();
                    // The crop matrix is applied on touch-up only when one exists.
                    if (cropMatrix != null) {
                        data.applyCropMatrix(cropMatrix);
                    }
                }
            });
        }
        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    public class ResetClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CollageView.setLayout(CollageArtActivity.this.collageView, CollageArtActivity.this.collageView.layoutId, CollageArtActivity.this.selectedIndex, CollageArtActivity.this.selectedIndex);
            CollageArtActivity.getResetButton(CollageArtActivity.this).setSelected(false);
        }
    }
}
