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
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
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

import art.luxury.feature.watermark.WaterMarkView;
import art.luxury.widgets.textsticker.DecorateView;

import c.m.a.c_2;
import c.m.a.n_2;
import app.sticker.adapter.ColorPickerAdapter;
import app.sticker.adapter.ItemAdapter;
import app.sticker.adapter.OverlayItemAdapter;
import app.sticker.ads.InterstitialHelper;
import app.fensazo.FensaZoFragment;
import app.sticker.feature.view.EraserView;
import app.sticker.feature.view.FrameSticker;
import app.sticker.feature.view.ImageSticker;
import app.sticker.feature.view.Material;
import app.sticker.feature.view.PreviewHost;
import app.sticker.feature.view.StickerView;
import app.fragment.EchoFragment;
import app.fragment.EffectFragment;
import app.fragment.FilterFragment;
import app.sticker.fragment.PipBlurFragment;
import app.fragment.StickerFragment;
import app.sticker.text.tool.TextTool;
import app.sticker.util.BitmapMatrixUtils;
import app.sticker.util.FileUtils;
import app.sticker.util.LicenseChecker;
import com.photoeditor.lib.core.model.frame.FrameParams;
import com.photoeditor.lib.core.util.ActionRunner;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that places a photo inside frame, overlay and sticker layers. It also handles the
 * watermark, the blur and effect fragments, and saving. It serves as its own PreviewHost.
 */
@TargetApi(13)
public class FrameEditorActivity extends c_2 implements PreviewHost {

    public c_2 activityRef = this;
    public Context appContext = this;
    public int pipContainerId = R.id.pip_text_view_fragment_container;

    public FrameParams frameParams;
    /**
     * Alpha from 0 to 255, applied to the canvas paint each time the canvas is rebuilt.
     */
    public int alphaValue = 255;

    public Bundle intentExtras;
    public int fromFrameMode;
    public int imageOrientation;

    public Bitmap originalBitmap;

    public Matrix imageMatrix;

    public String imagePath;
    public List<String> cutNames = new ArrayList<>();

    public EchoFragment echoBlurFragment;
    public boolean effectApplied = false;
    public boolean stickerEditing = false;
    public boolean frameOverlayHidden;
    public boolean blendMode = false;

    public WaterMarkView watermarkView;
    public boolean confirmBeforeSave = true;

    public View addBackgroundButton;
    public View watermarkToolPanel;
    public View addTextWatermarkView;

    public ImageView backFrameButton;
    public ImageView backFrameView;

    public LinearLayoutManager overlayLayoutManager;

    public StickerFragment stickerFragment;

    public Bitmap backgroundBitmap;

    public FilterFragment blurFragment2;
    public EffectFragment blurFragment;

    public PipBlurFragment pipBlurFragment;
    public TextTool pipFragment;
    public int currentTool;
    public RelativeLayout blendPanel;
    public SeekBar sizeSeekBar;
    public SeekBar blurSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar focalHorizontalSeekBar;

    public Bitmap sourceBitmap;
    public EditorCanvasView canvasView;
    public RelativeLayout editorLayout;
    public FrameLayout stickerContainer;

    public FrameSticker frameSticker;

    public LinearLayout bottomSubPanel;
    public LinearLayout bannerLayout;
    public HorizontalScrollView bottomScroll;
    public FrameLayout bottomFrameContainer;
    public ViewFlipper viewFlipper;

    public RecyclerView frameOverlayRecycler;
    public RecyclerView overlayRecycler;
    public List<Material> watermarkList;
    public List<Material> frameItems = new ArrayList<>();

    public List<Material> currentStickers = new ArrayList<>();
    public List<Material> currentOverlayItems = new ArrayList<>();
    public String[] assetFrameNames;

    public ItemAdapter overlayAdapter;
    public ItemAdapter backgroundAdapter;

    public OverlayItemAdapter adapter;
    public ColorPickerAdapter backgroundPickerAdapter;

    public FrameLayout pipContainer;

    public EraserView eraserView;
    public ImageSticker activeImageSticker;
    public boolean hasWatermark;
    public StickerView stickerView;
    /**
     * -1 means nothing is selected.
     */
    public int selectedStickerIndex = -1;
    public int selectedFrameIndex = -1;
    public LinearLayout blendControlPanel;
    public TextView frameTransparentText;

    /**
     * Every child added to the watched container is cast to DecorateView, so only DecorateViews
     * may be added there. On touch-up, each item takes the transform matrix current at that
     * moment, not the one from when it was added.
     */
    public class DecorateChildListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, final View child) {
            final DecorateView view = ((DecorateView) child);
            view.setOnDecorateViewTouchUp(item -> item.applyTransform(getTransformMatrix()));
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    /**
     * These two values also serve as save request codes in onSaveAction: 3 is a normal save and 4
     * is save-and-quit.
     */
    public int defaultPadding = 4;
    public int defaultColumns = 3;

    @Override
    public void onStickerClick(Material item, int category) {
    }

    /**
     * Only the transparent branch touches the blender button. The other branch leaves that
     * button's visibility as it was.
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
     * Each subfolder under "frames" contributes one item, built from the first file in its
     * listing. A subfolder with no files makes strings[0] throw, which the inner IOException catch
     * does not handle. The outer catch then ends the loop, so the list returned holds only the
     * folders read before it.
     */
    public final List<Material> loadFrameAssets() {
        backFrameView.setVisibility(View.GONE);
        List<Material> result = new ArrayList<>();
        try {
            assetFrameNames = getAssets().list("frames");
            if (assetFrameNames != null && assetFrameNames.length > 0) {
                for (int i = 0; i < assetFrameNames.length; i++) {
                    try {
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
     * Returns a path relative to the "cut" folder, or null when nothing matches. The first pass
     * takes the first top-level image whose name contains cut as a substring. Only when no such
     * image exists does it fall back to the first file inside the "cut/<cut>" subfolder.
     */
    public final String findCutAsset(String cut) {
        try {
            String array[] = getAssets().list("cut");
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
     * i is the list position to select; j is the drawable resource id to decode.
     */
    public final void applyOverlayResource(int i, int j) {
        if (overlayAdapter != null) {
            overlayAdapter.setSelectedPosition(i);
        }
        applyBitmapAt(BitmapFactory.decodeResource(getResources(), j), i);
    }

    public final void applyBitmap(Bitmap bitmap) {
        storeBitmapCopies(bitmap);
        FilterFragment f = blurFragment2;

        if (f != null) {
            f.setSourceBitmap(sourceBitmap);
            FrameParams p = frameParams;

            // Effect params are pushed only when the frame is shifted. An unshifted frame goes
            // straight to applyEffect.
            if (p.shiftX != 0 || p.shiftY != 0) {
                blurFragment2.setEffectParams(frameParams);
            }
            blurFragment2.applyEffect(selectedStickerIndex, frameParams);

            // An index of 0 or -1 both skip the overlay and render steps.
            if (selectedFrameIndex > 0) {
                FilterFragment filter = blurFragment2;
                filter.setOverlayMode(filter.isOverlayEnabled(), selectedFrameIndex);
                blurFragment2.startRender();
            }
        }
        // The canvas is rebuilt for each new bitmap. Index 0 keeps it underneath every other child
        // of editorLayout, and the alpha is set before it is attached.
        editorLayout.removeView(canvasView);
        canvasView = new EditorCanvasView(activityRef);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        canvasView.bitmapPaint.setAlpha(alphaValue);
        editorLayout.addView(canvasView, 0, params);
        refreshOverlayBitmap();
    }

    /**
     * A null bitmap clears both preview slots at position i and switches to transparent mode.
     * Otherwise the preview and the watermark are rebuilt from the new bitmap.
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

    public final void applyStickerMatrix(StickerView stickerView) {
        stickerView.bindImage(imageMatrix, sourceBitmap);
        Matrix result = BitmapMatrixUtils.createFitMatrix(stickerView.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The bitmap centre is first mapped into screen space, so the scale below pivots on the
        // displayed centre. For example, a sticker fitted to 1000 px wide ends up 400 px wide and
        // stays centred on the same point.
        float matrixValues[] = new float[]{stickerView.getSavedStickerBitmap().getWidth()
                / 2f, stickerView.getSavedStickerBitmap().getHeight() / 2f};
        result.mapPoints(matrixValues);
        // Shrink the sticker around its own centre
        result.postScale(0.4f, 0.4f, matrixValues[0], matrixValues[1]);
        stickerView.setMatix(result);
    }

    public final void setupOverlayList(List<Material> items, boolean fromFrameList) {
        LinearLayout patternContainer = ((LinearLayout) findViewById(R.id.pattern_container));
        overlayAdapter = new ItemAdapter(items, this, R.layout.item_overlay_pattern);
        overlayAdapter.setSelectionEnabled(true);
        overlayAdapter.setLabelVisible(false);
        overlayAdapter.setBorderVisible(true);
        overlayAdapter.setLockVisible(false);
        // In frame-list mode, index must line up with assetFrameNames. Clicking drills into that
        // folder and rebuilds this list in non-frame mode, so the next click selects an overlay.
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
        frameOverlayRecycler = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
        overlayRecycler.setLayoutAnimation(layoutAnimationController);
        frameOverlayRecycler.setLayoutManager(overlayLayoutManager);
        frameOverlayRecycler.setAdapter(overlayAdapter);
    }

    /**
     * confirmBeforeSave is reset to true on every call, whatever the extras hold.
     */
    public final void readIntentExtras() {
        intentExtras = getIntent().getExtras();
        fromFrameMode = intentExtras.getInt("fromFrame", 0);
        imagePath = intentExtras.getString("selectedImagePath");
        intentExtras.getInt("MAX_SIZE");
        imageOrientation = intentExtras.getInt("orientationImage");
        frameOverlayHidden = intentExtras.getBoolean("hideFrame", false);
        confirmBeforeSave = true;
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public final Bitmap loadBitmapFromAssets(String name) {
        Bitmap bmp;
        AssetManager mngr = appContext.getAssets();
        InputStream in = null;
        try {
            in = mngr.open(name);
            bmp = BitmapFactory.decodeStream(in);
            return bmp;
        } catch (final IOException e) {
            bmp = null;
        }
        return bmp;
    }

    /**
     * Does nothing when no eraser is open. The sticker takes the eraser's alpha even when changes
     * are discarded. The watermark is hidden only when confirmBeforeSave is false.
     */
    public final void removeActiveSticker(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            stickerView.setBitmapSticker(eraserView.getSourceBitmap());
            stickerView.updateTransform(0.0F, 0.0F, 0, 0, 0);
        }
        eraserView.finishEditing();
        refreshStickers();
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        bottomFrameContainer.removeView(eraserView);
        eraserView = null;
        blendPanel.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.VISIBLE);
        if (!confirmBeforeSave) {
            hideWatermark();
        }
    }

    /**
     * Unlike removeActiveSticker, this one always resets the sticker alpha to 255.
     */
    public final void removeActiveImageSticker(boolean b) {
        if (activeImageSticker == null) {
            return;
        }
        if (b) {
            stickerView.setStickerSource(activeImageSticker.getSourceBitmap());
            stickerView.updateTransform(0.0F, 0.0F, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        bottomFrameContainer.removeView(activeImageSticker);
        activeImageSticker = null;
        bottomSubPanel.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.VISIBLE);
        stickerEditing = false;
    }

    /**
     * The removed state of the old watermark carries over to the new one. The new view is placed
     * from canvasView's offset and scale, so canvasView must already be current.
     */
    public final void updateWatermark(Bitmap bm) {
        boolean visible = false;
        if (watermarkView != null) {
            visible = watermarkView.isRemoved();
        }
        pipContainer.removeView(watermarkView);
        watermarkView = null;
        watermarkView = new WaterMarkView(activityRef, bm, canvasView.offsetX, canvasView.offsetY,
                EditorCanvasView.getScaleFactor(canvasView), visible, () -> {
            // Toggles the watermark tool panel unless the text watermark view is showing
            if (addTextWatermarkView != null && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            // The panel visibility and currentTool are flipped together, so they stay in step.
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
     * The dialog cannot be cancelled, so it closes only through one of the two buttons, and each
     * of those calls the callback.
     */
    public void showPermissionDialog(final l.a.b_2 runnable) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        runnable.a();
                    }
                })
                .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        runnable.cancel();
                    }
                })
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_write_storage_rationale).show();
    }

    /**
     * Each instance connects once, scans filePath once it is connected, and disconnects after that
     * single scan completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public MediaScannerConnection scanner;
        public String filePath;
        public String mimeType;

        public MediaScanClient(final Context ctx, final File file, final String mimeType) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(ctx, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            scanner.disconnect();
        }
    }

    /**
     * Lists every file in the folder, in listing order, and shows the back-to-frames button.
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
     * The selection is shown right away, and the decode runs off the main thread. A type other
     * than 3 or 0 leaves backgroundBitmap as it was before, and that value is what gets applied.
     * The apply step is posted to the main looper because it touches views.
     */
    public final void loadStickerAsync(Material item, int index) {
        backgroundPickerAdapter.setSelectedPosition(index);
        new Thread(() -> {
            // Type 3 is an asset path, type 0 a file on storage
            if (item.getType() == 3) {
                backgroundBitmap = loadBitmapFromAssets(item.getPath());
            } else if (item.getType() == 0) {
                backgroundBitmap = BitmapFactory.decodeFile(item.getPath());
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                applyBitmap(backgroundBitmap);
                setPreviewBitmaps(index, null, null);
                setTransparentMode(true);
            });
        }).start();
    }

    /**
     * The reset always happens first. The canvas is re-rendered only when apply is true.
     */
    public final void closeEraserTool(boolean apply) {
        resetFensaZo();
        if (apply) {
            new BitmapLoadTask().execute();
        }
        showMainToolbar();
    }

    /**
     * Takes the first name that contains folderName. cutNames and frameItems are indexed in
     * parallel, so they must keep the same order.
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

    public final void updateWatermarkVisibility() {
        if (watermarkView != null) {
            hasWatermark = !watermarkView.isRemoved();
            if (hasWatermark) {
                watermarkView.restore();
            }
        }
    }

    public void openShop(int requestId) {
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("request", requestId);
        startActivityForResult(intent, requestId);
    }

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
     * Both views move down by bottomScroll's height, so they slide out together over 200 ms.
     */
    public final void hideBottomPanels() {
        ViewPropertyAnimator hideAnimator = bottomScroll.animate().translationY(bottomScroll.getHeight()).setDuration(200L);
        hideAnimator.start();

        hideAnimator = viewFlipper.animate().translationY(bottomScroll.getHeight()).setDuration(200L);
        hideAnimator.start();
    }

    /**
     * Saving starts for every code. Only codes 3 and 4 also show an interstitial.
     */
    public void onSaveAction(int requestCode) {
        new SaveImageTask(null).execute(new Object[]{requestCode});
        String clickTag;
        if (requestCode == defaultColumns) {
            clickTag = "Frame-SaveNormal";
        } else if (requestCode == defaultPadding) {
            clickTag = "Frame-SaveQuit";
        } else {
            return;
        }
        InterstitialHelper.show(this, clickTag);
    }

    /**
     * The activity starts only when choose is non-null.
     */
    public void openSaveAndShare(final String choose) {
        ActionRunner.run(this, () -> {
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
     * With exactly one frame item, the top-level list and its back button are skipped, and that
     * item's stickers are shown directly.
     */
    public final void setupFrameButtons() {
        LicenseChecker.check();
        addBackgroundButton = findViewById(R.id.btnAddBackground);
        addBackgroundButton.setOnClickListener(v -> openShop(2313));
        backFrameButton = ((ImageView) findViewById(R.id.back_frame));
        backFrameButton.setOnClickListener(v -> setupPatternList(loadCutoutItems(), true));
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

    public boolean isBlurHidden = false;

    /**
     * An out-of-range index falls back to 0. This expects currentStickers to be non-empty.
     */
    public final void selectOverlayAt(int j) {
        if (j >= currentStickers.size()) {
            j = 0;
        }
        loadStickerAsync(currentStickers.get(j), j);
    }

    public final void selectOverlay(Material item, int index) {
        overlayAdapter.setSelectedPosition(index);
        applyBitmapAt(loadBitmapFromAssets(item.getPath()), index);
    }

    /**
     * Moves to position j + 1. The list scrolls only when the new position is past 4.
     */
    public final void selectNextOverlay(int j) {
        if (overlayAdapter != null) {
            Material item = overlayAdapter.getItem(j + 1);
            overlayAdapter.setSelectedPosition(j + 1);
            applyOverlayResource(j + 1, item.resId);
            if (j + 1 > 4) {
                frameOverlayRecycler.getLayoutManager().h(j + 1);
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
     * Both fields are set from the same input bitmap.
     */
    public final void storeBitmapCopies(final Bitmap bitmap) {
        sourceBitmap = Bitmap.createBitmap(bitmap);
        originalBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * Needs a selected sticker. A fragment found by tag is reused without calling setSource again;
     * only a fresh instance gets the current source.
     */
    public final void showEchoBlurFragment() {
        final StickerView v = getSelectedSticker();

        if (v == null) {
            return;
        }

        echoBlurFragment = (EchoFragment) o().a("echoFragment");
        if (echoBlurFragment == null) {
            echoBlurFragment = new EchoFragment();
            echoBlurFragment.setSource(sourceBitmap, imageMatrix, v);
        }
        echoBlurFragment.setCallback(new FensaZoFragment.FensaZoListener() {

            @Override
            public void onBitmapSelected(Bitmap selectedImage) {
                // The selected sticker view is replaced by a new sticker built from the returned
                // bitmap.
                stickerContainer.removeView(v);
                addBitmapSticker(FrameEditorActivity.this, selectedImage, true);
                if (echoBlurFragment.h0()) {
                    n_2 transaction = o().a();
                    transaction.d(echoBlurFragment);
                    transaction.a();
                }
            }

            @Override
            public void onSaveRequested(boolean saved) {
                if (echoBlurFragment.h0()) {
                    n_2 transaction = o().a();
                    transaction.d(echoBlurFragment);
                    transaction.a();
                }
            }
        });
        n_2 transaction = o().a();
        transaction.a(R.id.blur_fragment_container, echoBlurFragment, "echoFragment");
        transaction.b();
        // The container is brought to the front so the fragment draws above the editor views.
        findViewById(R.id.blur_fragment_container).bringToFront();
    }

    public void showEffectFragment(final boolean isTab) {
        if (isTab && blurFragment.Z()) {
            n_2 transaction = o().a();
            transaction.e(blurFragment);
            transaction.b();
        }
        if (!isTab && blurFragment.h0()) {
            n_2 transaction = o().a();
            transaction.c(blurFragment);
            transaction.b();
        }
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    /**
     * Only StickerView children are cleared. Other children are skipped.
     */
    public final void releaseStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View stickerView = stickerContainer.getChildAt(i);
            if (stickerView instanceof StickerView) {
                ((StickerView) stickerView).clearSelection();
            }
        }
    }

    /**
     * chooser doubles as the request code for the result. When no app can pick images, a toast is
     * shown.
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

    /**
     * Rendering runs in the background. The view changes in onPostExecute run on the main thread.
     */
    public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingDialog(FrameEditorActivity.this).show();
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            Bitmap resultBitmap = canvasView.renderBitmap();
            return resultBitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            getLoadingDialog(FrameEditorActivity.this).dismiss();
            // The container is emptied before the pending items are rendered, so those items
            // become its only children.
            stickerContainer.removeAllViews();
            if (!getPendingItems(FrameEditorActivity.this).isEmpty()) {
                renderPendingItems(FrameEditorActivity.this);
            }
            setActiveSticker(FrameEditorActivity.this, null);
            canvasView.setFensaZoBitmap(result);
        }
    }
}
