package art.luxury.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import art.luxury.widgets.textsticker.DecorateView;

import c.m.a.n_2;
import app.sticker.adapter.ItemAdapter;
import app.sticker.adapter.OverlayItemAdapter;
import app.fensazo.FensaZoFragment;
import editor.core.feature.sticker.FrameSticker;
import editor.core.feature.sticker.Material;
import editor.core.feature.sticker.PreviewHost;
import editor.core.feature.sticker.StickerView;
import editor.core.text.fragment.TextTool;
import editor.core.tool.ToolManager;
import editor.core.util.FileUtils;
import editor.core.util.ScreenUtils;
import editor.core.util.UriUtils;

import i.a.a.a.a.q;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import luxury.art.blend.me.photo.maker.R;

@TargetApi(13)
public class FrameEditorActivity extends c.m.a.c_2 implements PreviewHost {
    public EditorCanvasView canvasView;
    public c.m.a.c_2 activityRef = this;
    public int bitmapMode = 2;
    public Context appContext = this;
    public Bundle intentExtras;
    public float cutoutSize;
    public ImageView backFrameButton;
    public LinearLayout bottomSubPanel;
    public LinearLayout bannerLayout;
    public Bitmap originalBitmap;
    public Matrix baseMatrix = new Matrix();
    public Matrix drawMatrix = new Matrix();
    public Matrix imageMatrix;
    public Matrix tempMatrix;
    public Matrix savedMatrix;
    public int imageOrientation;
    public Bitmap bitmapT;
    public Bitmap sourceBitmap;
    public Bitmap deleteIconBitmap;
    public Bitmap zoomIconBitmap;
    public int originalCanvasHeight = 0;
    public int originalCanvasWidth = 0;

    public StickerView currentSticker;
    public StickerView stickerView;
    public int selectedIndex = -1;
    public int pipContainerId = R.id.pip_text_view_fragment_container;
    public ViewFlipper viewFlipper;
    public FrameLayout stickerContainer;
    public HorizontalScrollView bottomScroll;
    public int selectedTabIndex;
    public List<String> cutNames = new ArrayList<>();
    public boolean effectApplied = false;
    public boolean frameOverlayHidden;
    public TextView frameTransparentText;
    public TextView headerText;
    public int activeTool;
    public boolean blendMode = false;
    public boolean confirmBeforeSave = true;
    public List<Material> currentStickers = new ArrayList<>();
    public String imagePath;
    public LinearLayout blurLayout;
    public boolean isBlurHidden = false;
    public LinearLayout alphaPanel;
    public LinearLayout blendControlPanel;
    public int selectedStickerIndex = -1;
    public Bitmap overlayBitmap;
    public Bitmap backgroundBitmap;
    public LinearLayout blendToolsLayout;
    public RelativeLayout editorLayout;
    public int fromFrameMode = -1;
    public boolean isPipMode;
    public f.c.a.d.d.e.d_2 frameParams;
    public f.c.a.d.d.e.f.a_2 imageLoader;
    public View addBackgroundButton;
    public FrameSticker frameStickers;
    public TextTool pipFragment;
    public i.a.a.a.a.a_2 adManager;
    public ToolManager toolManager;
    public FensaZoFragment blurFragment3;
    public OverlayItemAdapter adapter;
    public RecyclerView overlayRecycler;

    public final Bitmap loadDefaultCutBitmap() {
        String[] folders;
        try {
            // Requires at least one folder under cut and one file inside it. Only an IOException
            // turns into a null return.
            folders = getAssets().list("cut");
            String[] images = getAssets().list("cut/" + folders[0]);
            return BitmapFactory.decodeStream(getAssets().open("cut/" + folders[0] + "/" + images[0]));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void loadEditorImage() {
        isPipMode = hasCutAssets();

        // Kiểm tra xem ảnh có từ background hay không.
        boolean isBackground = intentExtras.getBoolean("shop", false) && intentExtras.getString("typeItem").equals("background");

        if (selectedTabIndex == -3) {

            if (isPipMode) {

                // A shop background item starts from an empty 500 by 500 ARGB bitmap instead of
                // the first asset cut image. typeItem is read only when shop is true, and it must
                // then be present.
                Bitmap cutBitmap = isBackground
                        ? Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888) // Nếu là background
                        : loadDefaultCutBitmap();

                // Thêm cutBitmap sau đó hiển thị nút ghép ảnh.
                storeBitmapCopies(cutBitmap);
                confirmBeforeSave = false;
                findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
                findViewById(R.id.button_pip_cut).setVisibility(View.VISIBLE);

            }
            else {
                findViewById(R.id.button_pip).setVisibility(View.GONE);
            }
            frameOverlayHidden = true;

            try {
                // Load overlay lên canvas.
                Bitmap overlayBitmap = BitmapFactory.decodeStream(openFileInput("tmp191119"));
                // Thêm overlayBitmap vào canvas.
                Handler handler = new Handler();
                // The overlay is added on a later pass of this thread's message loop, so
                // checkResourcesLoaded below runs before it exists. new Handler() binds to the
                // calling thread's looper, so this method must run on a thread that has one.
                handler.post(() -> {
                    addBitmapSticker(overlayBitmap, true);
                });
            } catch (FileNotFoundException e) {
                // If the overlay file is missing, no overlay is added, but the pip buttons and
                // frameOverlayHidden have already been set.
                e.printStackTrace();
            }
        } else {
            //region [Load Ảnh Lên Màn Hình]
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A mutable bitmap lets later steps draw onto the decoded image.
                options.inMutable = true;
                // A missing or unreadable file makes decodeFile return null. The exception from
                // getWidth is caught below, and sourceBitmap keeps its previous value.
                Bitmap canvasBitmap = BitmapFactory.decodeFile(imagePath, options);
                // Chỗ này xử lý tránh tình trạng ảnh ở kích thước quá nhỏ/to.
                if (canvasBitmap.getWidth() < 500) {
                    // Widths under 500 are scaled up and widths over 1500 scaled down. The second
                    // check sees the bitmap already returned by the first.
                    canvasBitmap = FileUtils.scaleUp(canvasBitmap);
                }
                if (canvasBitmap.getWidth() > 1500) {
                    canvasBitmap = FileUtils.scaleDown(canvasBitmap);
                }
                // Load Ảnh Lên Màn Hình
                sourceBitmap = FileUtils.applyOrientation(canvasBitmap, imagePath, imageOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //endregion

            findViewById(R.id.btn_sticker_echo).setVisibility(View.GONE);
        }
        // Runs on both branches, after the image or the pip setup.
        checkResourcesLoaded();
    }

    public Matrix getTransformMatrix() {
        baseMatrix.reset();
        drawMatrix.reset();
        baseMatrix.set(imageMatrix);
        // drawMatrix was just reset, so this concatenation multiplies by identity and baseMatrix
        // ends up equal to imageMatrix. The returned object is the shared baseMatrix field that
        // updateDecorateMatrices also reads, so callers must not mutate it expecting a private
        // copy.
        baseMatrix.postConcat(drawMatrix);
        return baseMatrix;
    }

    public float interpolate(int sliderValue, float rangeStart, float rangeEnd) {
        float range = rangeEnd - rangeStart;
        // Multiplying before dividing by 100 keeps the fraction: slider 50 over 0..10 gives 10 *
        // 50 / 100 = 5. Slider 0 gives rangeStart, 100 gives rangeEnd, and values outside 0..100
        // go past the range.
        float position = range * sliderValue;
        float normalizedValue = position / 100.0F;
        return normalizedValue + rangeStart;
    }

    /**
     * Đọc dữ liệu Exif để tìm hướng image.
     */
    public final int readImageRotation(Uri imageUri) {
        // A null uri or a failed read gives rotation 0.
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

    public final Bitmap loadBitmapFromIntent(Intent intent) {
        String imagePath = UriUtils.getPath(this, intent.getData());
        int imageOrientation = 0;

        try {
            // If the orientation cannot be read, it stays 0 and the image is still loaded.
            imageOrientation = FileUtils.readOrientation(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }


        Bitmap sourceBitmap = f.c.a.d.d.e.f.b_2.c(imagePath, 1000);
        return (FileUtils.applyOrientation(sourceBitmap, imagePath, imageOrientation));
    }

    public Bitmap createBlankBitmap(Bitmap bitmapToCopy) {
        // Only the size of bitmapToCopy is used. Its pixels are not copied, and the result is
        // opaque black.
        Bitmap blankBitmap = Bitmap.createBitmap(bitmapToCopy.getWidth(), bitmapToCopy.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blankBitmap);
        canvas.drawColor(0xFF000000);
        return blankBitmap;
    }

    public Bitmap applyColorFilter(Bitmap sourceBitmap, int colorFilter) {
        //Tạo bitmap màu
        adManager.b(sourceBitmap);
        // bitmapT is replaced on every call.
        bitmapT = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas colorCanvas = new Canvas(bitmapT); // Vẽ lên canvas

        q filterRenderer = new i.a.a.a.a.f_2();
        filterRenderer.a(bitmapT);
        adManager.a(filterRenderer);

        colorCanvas.drawColor(colorFilter);

        Bitmap renderedBitmap = adManager.b();
        Bitmap resultBitmap = renderedBitmap.copy(Bitmap.Config.ARGB_8888, true)
                .copy(Bitmap.Config.ARGB_8888, true);

        f.k.a.e.a_2 filter = new f.k.a.e.a_2();
        f.k.a.e.d.a_2 subFilter = new f.k.a.e.d.a_2(50);
        filter.a(subFilter);
        resultBitmap = filter.a(resultBitmap.copy(Bitmap.Config.ARGB_8888, true));

        return resultBitmap;
    }

    public final List<Material> loadStickerList(String stickerName, int type) {
        // The back button is shown unless the blur panel is hidden.
        if (!isBlurHidden) {
            backFrameButton.setVisibility(View.VISIBLE);
        }


        List<Material> stickers = new ArrayList<>();
        // Type 3 lists the asset folder cut/<name>. Type 0 lists bg/<name> in the app's files
        // directory. Any other type returns an empty list.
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
            String pathName = "/data/data/luxury.art.blend.me.photo.maker/files/bg/" + stickerName;
            File folder = new File(pathName);
            // File.list returns null when the folder does not exist, so that folder must exist
            // before type 0 is requested.
            String[] filesQuanlity = folder.list();
            for (String stickerPath : filesQuanlity) {
                // Entries whose name contains ".io" are skipped.
                if (!stickerPath.contains(".io")) {
                    Material s = new Material(-1, "/data/data/luxury.art.blend.me.photo.maker/files/bg/" + stickerName + "/" + stickerPath);
                    s.setType(0);
                    stickers.add(s);
                }
            }
        }
        return stickers;
    }

    public final void setContainerMargins(int left, int top, int right, int bottom) {
        // All five panels get the same margins. A panel whose params have no margins is left
        // unchanged.
        setViewMargins(bottomSubPanel, left, top, right, bottom);
        setViewMargins(bannerLayout, left, top, right, bottom);
        setViewMargins(alphaPanel, left, top, right, bottom);
        setViewMargins(blurLayout, left, top, right, bottom);
        setViewMargins(blendToolsLayout, left, top, right, bottom);
    }

    public final void setPreviewBitmaps(int position, Bitmap overlayBitmap, Bitmap backgroundBitmap) {
        // A negative position becomes 0.
        if (position < 0) {
            position = 0;
        }
        // If either bitmap is null, both are cleared and selectedIndex is -1.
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
            // The held bitmaps are recycled before being replaced, so callers must pass new
            // instances. Passing the one already held would store a recycled bitmap.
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
            FileUtils.onPreviewUpdated(appContext);
        }
    }

    /**
     * Thêm Bitmap mới để cắt/dán.
     */
    public final void addBitmapSticker(Bitmap sourceBitmap, boolean finalize) {
        Material sticker = new Material();
        sticker.setBitmap(sourceBitmap);
        // Type 3 takes the path in addMaterialSticker that uses the Material's own bitmap.
        sticker.setType(3);
        addMaterialSticker(sticker, 0);
        if (finalize) {
            // currentSticker changes only when the bitmap was non-null. Otherwise this finishes
            // the previous sticker.
            currentSticker.finishPlacement();
            onStateReset();
        }
        // In pip mode the new sticker is left unselected.
        if (isPipMode) {
            deselectAllStickers();
        }
    }

    public void updateDecorateMatrices(Matrix matrix)
    {
        // matrix only gates the update. The concatenation uses the baseMatrix field.
        if (matrix != null && stickerContainer != null)
        {
            if (stickerContainer.getChildCount() > 0)
            {
                int childCount = stickerContainer.getChildCount();
                for (int index = 0; index < childCount; index++)
                {
                    // Every child is cast to DecorateView, so the container must hold only
                    // DecorateView children when this runs.
                    DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(index);
                    f.c.a.d.d.h.a_2 data = decorateView.getData();
                    f.c.a.d.d.h.c_2 originalMatrix = data.b();
                    if (originalMatrix != null)
                    {
                        decorateView.setMatrix(originalMatrix);
                        // A copy of data.a() with baseMatrix applied after it, so the base
                        // transform acts on top of the stored one.
                        f.c.a.d.d.h.c_2 newMatrix = new f.c.a.d.d.h.c_2(data.a());
                        newMatrix.postConcat(baseMatrix);
                        decorateView.setMatrix(newMatrix);
                        decorateView.postInvalidate();
                    }
                }
            }
        }
    }

    public final void initViews(Bundle savedInstanceState)
    {
        FrameLayout stickerShopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
        ViewGroup.LayoutParams layoutParams = stickerShopContainer.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stickerShopContainer.setLayoutParams(layoutParams);

        // Each bringToFront moves a view to the top of its parent, so the later calls below draw
        // above the earlier ones.
        viewFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        bottomScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
        ViewTreeObserver inspector = bottomScroll.getViewTreeObserver();
        inspector.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout()
            {
                // Removing the listener first makes it fire once. Releases before API 16 only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16)
                    getBottomScroll(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    getBottomScroll(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                // The footer height is known only after layout, so it is read here.
                setFooterHeight(activity, getBottomScroll(activity).getHeight());
            }
        });
        bottomScroll.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(pipContainerId).bringToFront();
        pipFragment = new TextTool();
        frameStickers = new FrameSticker();
        // Both objects were just created, so the null checks always pass. Attaching happens only
        // when saved state is restored.
        if (savedInstanceState != null)
        {
            if (pipFragment != null)
                pipFragment.attach(activityRef, stickerContainer, pipContainerId);
            if (frameStickers != null)
                frameStickers.attach(activityRef, stickerContainer);
        }
        blendControlPanel = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
        frameTransparentText = (TextView) findViewById(R.id.txt_frame_transparent_frame);
        SeekBar opacitySeekBar = (SeekBar) findViewById(R.id.skb_pip_foreground);
        // All three seek bars share one listener, which must tell them apart by the SeekBar it
        // receives.
        opacitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, opacitySeekBar);
        SeekBar blurSeekBar = (SeekBar) findViewById(R.id.skb_pip_background);
        blurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, blurSeekBar);
        SeekBar pipBlurSeekBar = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
        pipBlurSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        FileUtils.styleSeekBar(this, pipBlurSeekBar);
        TextView pipBlurTextView = (TextView) findViewById(R.id.pip_blur_text_view);
        frameParams = new f.c.a.d.d.e.d_2();
        // These loads run off the main thread, so initHairColorView and updateStickerButton below
        // may run before they finish.
        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                loadPatternFragment();
                loadFrameItems();
            }
        });
        thread.start();
        initHairColorView();
        updateStickerButton();
    }

    public final void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views without MarginLayoutParams are skipped without error.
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

    @Override
    public void addMaterialSticker(Material sticker, int index)
    {
        // The control icons are decoded once and reused for every sticker.
        if (deleteIconBitmap == null)
            deleteIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        if (zoomIconBitmap == null)
        {
            zoomIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        Bitmap stickerBitmap;
        StickerView stickerView;
        // Type 0 loads from assetPath. Type 2 loads from filePath and passes that path to the
        // view. Any other type uses the bitmap already on the Material.
        if (sticker.getType() == 0)
        {
            stickerBitmap = f.c.a.d.d.e.f.b_2.a(this, sticker.assetPath, -1);
            // On failure only a toast is shown, and currentSticker keeps its previous value.
            if (stickerBitmap == null)
            {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else
            {
                stickerView = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.tag, null);
                currentSticker = stickerView;
                currentSticker.setTextAndStickerSelectedListner(FrameSticker.getSelectionListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(currentSticker);
                stickerContainer.addView(currentSticker);
                onStickerAdded(currentSticker);
            }
        }
        else if (sticker.getType() == 2)
        {
            stickerBitmap = f.c.a.d.d.e.f.b_2.c(sticker.filePath, -1); // Load Ảnh
            if (stickerBitmap == null)
            {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else
            {
                stickerView = new StickerView(this, stickerBitmap, null, deleteIconBitmap, zoomIconBitmap, sticker.tag, sticker.filePath);
                currentSticker = stickerView;
                currentSticker.setTextAndStickerSelectedListner(FrameSticker.getSelectionListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);

                // Type 2 stickers are not selected while activeTool is -1 or -2.
                if (activeTool != -1 && activeTool != -2)
                {
                    selectSticker(currentSticker);
                }

                stickerContainer.addView(currentSticker);
                onStickerAdded(currentSticker);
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
                currentSticker.setTextAndStickerSelectedListner(FrameSticker.getSelectionListener(stickerContainer));
                currentSticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectSticker(currentSticker);
                stickerContainer.addView(currentSticker);
                onStickerAdded(currentSticker);
            }
        }
        // Runs even when loading failed.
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
                // Children that are not StickerView are left as they are.
                if (view != null && view instanceof StickerView) {
                    ((StickerView) view).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * Mở fragment blur, tạo mới nếu chưa có.
     */
    public void showBlurFragment(String tag, Bitmap canvasBitmap, Bitmap segmentArg1) {
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.blur_fragment_container);
        fragmentContainer.bringToFront();
        // Looked up by the tag "blur_fragment", so at most one instance is added here.
        blurFragment3 = (FensaZoFragment) o().a("blur_fragment");
        if (blurFragment3 == null) {
            blurFragment3 = FensaZoFragment.newInstance(tag);
            blurFragment3.setListener(blurListener);

            if (tag.equalsIgnoreCase("eraser_sticker")) {
                blurFragment3.setStickerView(stickerView);
                blurFragment3.setOffset(canvasView.getOffsetX(), canvasView.getOffsetY());
                // For eraser_sticker this replaces blurListener set just above. The result is
                // written back to stickerView.
                blurFragment3.setListener(new FensaZoFragment.FensaZoListener()
                {
                    @Override
                    public void onBitmapSelected(Bitmap bitmap)
                    {
                        setStickerEditing(FrameEditorActivity.this, false);
                        getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        // The fragment's bitmap is cleared before the fragment is removed.
                        getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        n_2 transaction = FrameEditorActivity.this.o().a();
                        transaction.d(getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }

                    @Override
                    public void onSaveRequested(boolean fromSaveButton)
                    {
                        getBlurFragment(FrameEditorActivity.this).setBitmap((Bitmap) null);
                        n_2 transaction = FrameEditorActivity.this.o().a();
                        transaction.d(getBlurFragment(FrameEditorActivity.this));
                        transaction.a();
                    }
                });
            }
            if (segmentArg1 != null)
                blurFragment3.setOverlayBitmap(segmentArg1);
            blurFragment3.setBitmap(canvasBitmap);
            n_2 transaction = o().a();
            transaction.a(R.id.blur_fragment_container, blurFragment3, "blur_fragment");
            transaction.b();
        } else { // Nếu blurFragment3 đã được khởi tạo
            // A reused fragment keeps the tag it was created with and ignores segmentArg1. Only
            // the listener and bitmap change, and an eraser listener is replaced by blurListener.
            blurFragment3.setListener(blurListener);
            Bitmap bitmap = originalBitmap;
            // originalBitmap is used only when present, not recycled, and bitmapMode is 0 or 2.
            // Otherwise sourceBitmap is used.
            if (bitmap == null || bitmap.isRecycled())
            {
                blurFragment3.setBitmap(sourceBitmap);
            }
            else if (bitmapMode == 0 || bitmapMode == 2)
            {
                blurFragment3.setBitmap(originalBitmap);
            }
            else
            {
                blurFragment3.setBitmap(sourceBitmap);
            }
        }
    }

    /**
     * With showMask true the list shows folders. Clicking one rebuilds the same list with that
     * folder's items and showMask false.
     */
    public final void setupPatternList(final List<Material> stickers, final boolean showMask) {
        LinearLayout patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
        int layoutId = showMask ? R.layout.item_frame_03 : R.layout.item_frame_02;
        adapter = new OverlayItemAdapter(stickers, activityRef, showMask, layoutId);
        if (showMask) {
            adapter.setCutNames(cutNames);
        }
        adapter.setOnItemClickListener(new ItemAdapter.ItemClickListener()
        {
            @Override
            public void onItemSelected(Material item, int position)
            {
                if (showMask)
                {
                    // cutNames is indexed by adapter position, so it must follow the same order as
                    // the folder list.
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
                OverlayItemAdapter.ViewHolder holder = (OverlayItemAdapter.ViewHolder) overlayRecycler.c(previousPosition);
                // Holders can be null, so only those returned are updated.
                if (holder != null)
                {
                    holder.selectionIndicator.setVisibility(View.INVISIBLE);
                }
                holder = (OverlayItemAdapter.ViewHolder) overlayRecycler.c(currentPosition);
                if (holder != null)
                {
                    holder.selectionIndicator.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.j(0);
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        if (showMask) {
            addBackgroundButton.setVisibility(View.GONE);
        } else {
           findViewById(R.id.btnAddBackground).setVisibility(View.GONE);
        }
        // The same recycler is reused, and its adapter is replaced on each call.
        overlayRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        overlayRecycler.setLayoutManager(layoutManager);
        overlayRecycler.setLayoutAnimation(animationController);
        overlayRecycler.setAdapter(adapter);
        overlayRecycler.setItemAnimator(new c.t.c.c_2());
    }

}
