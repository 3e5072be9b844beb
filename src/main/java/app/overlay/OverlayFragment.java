/*
 * Lets the user lay picture layers over a background image, set each layer's opacity and blur,
 * erase parts of a layer, and flatten everything into one bitmap. bindViews wires every control,
 * lists the bundled images under the "overlay" asset folder, and decodes the first one through
 * setBackgroundBitmap. That call turns the current sourceBitmap into a movable sticker and puts
 * the new image on an OverlayCanvasView behind it. selectedSticker is the shared state: sticker
 * callbacks and focusSticker set it, while the seek bars and the adjust and eraser menus act on
 * it. setSourceBitmap has to run before bindViews when overlay assets exist, and setListener
 * before save or back.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import art.luxury.activity.FrameEditorActivity;
import art.luxury.widgets.constraint.MenuConstrainLayout;
import art.luxury.widgets.customview.CircleSizePaint;

import app.base.ui.BaseFragment;
import app.fensazo.FensaZoFragment;
import app.sticker.adapter.ItemAdapter;
import app.sticker.adapter.OverlayItemAdapter;
import app.core.editor.sticker.EraserView;
import app.core.material.model.Material;
import app.widget.StickerView;
import app.util.BitmapMatrixUtils;
import luxury.art.blend.me.photo.maker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OverlayFragment extends BaseFragment {

    public ImageButton backButton;
    public ImageButton saveButton;
    /**
     * Background image drawn by canvasView and copied at full size by saveResult;
     * setBackgroundBitmap copies the old value into a sticker before replacing it.
     */
    public Bitmap sourceBitmap;
    /**
     * Created by setBackgroundBitmap; updateBackground reuses it, and saveResult reads its matrix
     * to map sticker positions back into bitmap pixels.
     */
    public OverlayCanvasView canvasView;
    public LinearLayout rootLayout;
    public LinearLayout adjustPanel;
    public RelativeLayout stickerContainer;
    public MenuConstrainLayout backgroundMenu;
    public MenuConstrainLayout photoMenu;
    public MenuConstrainLayout adjustMenu;
    public SeekBar opacitySeekBar;
    public SeekBar blurSeekBar;
    /**
     * Filled by loadOverlayAssets before setupBackgroundList hands the same list to the adapter.
     */
    public List<Material> overlayItems = new ArrayList<>();
    public RecyclerView backgroundList;
    public OverlayItemAdapter overlayAdapter;
    /**
     * Pixel size of the display, used with a 106dp deduction to fit the background.
     */
    public int screenWidth;
    public int screenHeight;
    public RelativeLayout backgroundPanel;
    /**
     * Delete and zoom icons are decoded on the first addSticker and then shared by every later
     * sticker.
     */
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    /**
     * Built in bindViews and attached to each sticker; hasStickerListener tests it before eraser
     * mode changes.
     */
    public StickerView.StickerListener stickerListener;
    /**
     * The sticker that the opacity and blur bars, the adjust panel and the eraser act on; null
     * when nothing is selected.
     */
    public StickerView selectedSticker;
    /**
     * Created fresh on each showEraser and removed from the container again by finishEraser.
     */
    public EraserView eraserView;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public ImageButton eraserBackButton;
    public ImageButton eraserDoneButton;
    public MenuConstrainLayout eraserMenu;
    public RelativeLayout eraserPanel;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public CircleSizePaint circleSizeView;
    public LinearLayout eraserLayout;
    public LinearLayout redrawLayout;
    public LinearLayout zoomLayout;
    public ImageButton eraserCutButton;
    public ImageButton redrawCutButton;
    public ImageButton zoomCutButton;
    public FensaZoFragment.FensaZoListener editorListener;
    /**
     * Set through setFromEditor; onBackClick checks it to decide whether the host activity closes
     * the overlay.
     */
    public boolean launchedFromEditor;

    @Override
    public int getLayoutId() {
        return R.layout.overlay_fragment;
    }

    @Override
    public void bindViews(View rootView) {
        // The eraser views are bound and the asset list is filled first, because
        // setupBackgroundList at the end reads both the list and the container views.
        bindEraserViews(rootView);
        loadOverlayAssets();
        backgroundPanel = rootView.findViewById(R.id.llExtendsBackground);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        rootLayout = rootView.findViewById(R.id.layout);
        adjustPanel = rootView.findViewById(R.id.llExtendsAdjust);
        stickerContainer = rootView.findViewById(R.id.llStickerContainer);
        backgroundMenu = rootView.findViewById(R.id.llBackground);
        photoMenu = rootView.findViewById(R.id.llPhoto);
        adjustMenu = rootView.findViewById(R.id.llAdjust);
        eraserMenu = rootView.findViewById(R.id.llEraser);
        backgroundMenu.setResDrawableImv(R.drawable.ic_background_overlay);
        backgroundMenu.setResDrawableSelect(R.drawable.ic_background_select_overlay);
        backgroundMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        backgroundMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        backgroundMenu.setSelected(true);
        adjustMenu.setResDrawableImv(R.drawable.ic_adjust_overlay);
        adjustMenu.setResDrawableSelect(R.drawable.ic_adjust_select_overlay);
        adjustMenu.setColorText(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        adjustMenu.setColorTextSelect(ContextCompat.getColor(getActivity(), R.color.red_main));
        opacitySeekBar = rootView.findViewById(R.id.sbOpacity);
        blurSeekBar = rootView.findViewById(R.id.sbBlur);
        eraserPanel = rootView.findViewById(R.id.ll_sticker_edit_eraser);
        eraserSizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);
        circleSizeView = rootView.findViewById(R.id.circleSize);
        // The circle preview stays hidden unless one of the two eraser bars is being dragged.
        circleSizeView.setShow(false);
        backgroundList = rootView.findViewById(R.id.reBackground);
        backButton.setOnClickListener(view -> onBackClick());
        saveButton.setOnClickListener(view -> saveResult());
        eraserSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser) {
                        // The eraserView is only created in showEraser, which also makes this
                        // panel visible and pushes the eraser's values into these bars.
                        circleSizeView.setSize(size);
                        eraserView.setSizeEraser(size);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // The preview is seeded from the eraser's current size and hardness, so
                        // the circle matches the brush before the thumb moves.
                        circleSizeView.setShow(true);
                        circleSizeView.setSize(eraserView.getSizeEraser());
                        circleSizeView.setHardness(eraserView.getHardness());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        circleSizeView.setShow(false);
                    }
                });
        eraserHardnessSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int hardness, boolean fromUser) {
                        circleSizeView.setHardness(hardness);
                        eraserView.setHardnessEraser(hardness);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        circleSizeView.setShow(true);
                        circleSizeView.setSize(eraserView.getSizeEraser());
                        circleSizeView.setHardness(eraserView.getHardness());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        circleSizeView.setShow(false);
                    }
                });
        // The starting value is set before the listener is attached, so it reaches no sticker; 39
        // maps through interpolate to alpha 99.
        opacitySeekBar.setProgress(39);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    // Progress 0..100 becomes alpha 0..255, for example 100 gives 255 and 50 gives
                    // 127.5, truncated to 127.
                    selectedSticker.setBitmapAlpha((int) OverlayFragment.this.interpolate(progress,
                            0.0f, 255.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // As with opacity, setting 50 here does not fire the listener; addSticker gives new
        // stickers the same blur of 50.
        blurSeekBar.setProgress(50);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setSizeBlur(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        backgroundMenu.setOnClickListener(view -> toggleBackgroundPanel());
        // The request code is passed unchanged to the host's pickImage; onActivityResult here only
        // forwards to super.
        photoMenu.setOnClickListener(view -> requestPhoto(8228));
        // Adjust needs a selected sticker; otherwise a toast is shown. On success the background
        // menu is deselected before the adjust panel flips.
        adjustMenu.setOnClickListener(v -> {
            if (selectedSticker == null) {
                Toast.makeText(context, getString(R.string.choose_sticker_confirm),
                        Toast.LENGTH_SHORT).show();
            } else {
                backgroundMenu.setSelected(false);
                toggleAdjustPanel();
            }
        });
        eraserMenu.setOnClickListener(v -> {
            if (selectedSticker == null) {
                Toast.makeText(context, getString(R.string.choose_sticker_confirm),
                        Toast.LENGTH_SHORT).show();
            } else {
                showEraser();
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // onCopy adds the duplicate as a new sticker, onSelected records the touched sticker, and
        // onDeselected clears the selection only if that sticker is the current one.
        stickerListener = new StickerView.StickerListener() {
            @Override
            public void onCopy(Bitmap sticker, Matrix matrix) {
                addSticker(sticker, matrix);
            }

            @Override
            public void onSelected(StickerView sticker) {
                selectedSticker = sticker;
            }

            @Override
            public void onDeselected(StickerView sticker) {
                onStickerRemoved(sticker);
            }
        };
        // Kept last, since the first background load needs rootLayout, stickerContainer,
        // stickerListener and the screen size, all set above.
        setupBackgroundList();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupViews() {

    }

    /**
     * A tap on a list item replaces only the background pixels through updateBackground. The
     * initial load uses setBackgroundBitmap instead, which also creates the canvas view.
     */
    public final void setupBackgroundList() {
        overlayAdapter =
                new OverlayItemAdapter(overlayItems, getActivity(), false, R.layout.item_frame_02);
        overlayAdapter.setOnItemClickListener(new ItemAdapter.ItemClickListener<Material>() {
            @Override
            public void onItemClick(Material item, int position) {
                overlayAdapter.setSelectedPosition(position);
                // try-with-resources closes the asset stream. BitmapFactory.decodeStream returns
                // null for undecodable data, and onDraw then draws nothing.
                try (InputStream in = getActivity().getAssets().open(item.getPath())) {
                    updateBackground(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        backgroundList.setLayoutManager(
                new LinearLayoutManager(
                        getActivity(),
                        LinearLayoutManager.HORIZONTAL,
                        false));
        backgroundList.setAdapter(overlayAdapter);
        // Nothing is loaded when the asset folder is empty; setBackgroundBitmap also returns early
        // if decoding yields null.
        if (overlayItems != null && overlayItems.size() > 0) {
            try (InputStream in = getActivity().getAssets().open(overlayItems.get(0).getPath())) {
                setBackgroundBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True once bindViews has built the sticker listener; the eraser mode buttons check it before
     * calling setMode.
     */
    public final boolean hasStickerListener() {
        return stickerListener != null;
    }

    /**
     * Needs a non-null selectedSticker, which both menu handlers check. The sticker stops taking
     * touches and is drawn at alpha 0, so only the EraserView on top of it shows. finishEraser
     * restores both.
     */
    public final void showEraser() {
        selectedSticker.touchEnabled = false;
        eraserView = new EraserView(
                getActivity(),
                selectedSticker);
        eraserView.setBitmapAlpha(selectedSticker.getBitmapAlpha());
        // The undo and redo buttons are enabled and disabled by the eraser's own history
        // callbacks.
        eraserView.setUndoRedoStateChangeListener(
                new EraserView.UndoRedoListener() {
                    @Override
                    public void onUndoDisabled() {
                        undoButton.setEnabled(false);
                    }

                    @Override
                    public void onRedoEnabled() {
                        redoButton.setEnabled(true);
                    }

                    @Override
                    public void onRedoDisabled() {
                        redoButton.setEnabled(false);
                    }

                    @Override
                    public void onUndoEnabled() {
                        undoButton.setEnabled(true);
                    }
                });
        hideEditPanels();
        selectedSticker.setBitmapAlpha(0);
        stickerContainer.addView(eraserView);
        // Setting progress fires onProgressChanged, which writes the same values back into the
        // eraser and the circle preview.
        eraserSizeSeekBar.setProgress(eraserView.getSizeEraser());
        eraserHardnessSeekBar.setProgress(eraserView.getHardness());
        eraserPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE, while the toggles use INVISIBLE; the toggles only test for VISIBLE, so either
     * hidden state flips back to shown.
     */
    public final void hideEditPanels() {
        adjustPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
    }

    /**
     * If listing fails the array stays empty and no items are added. Each file name becomes a
     * Material with id -1, and "a.png" gets the path "overlay/a.png".
     */
    public final void loadOverlayAssets() {
        String[] overlayAssets = new String[0];
        try {
            overlayAssets = getActivity().getAssets().list("overlay");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < overlayAssets.length; i++) {
            Material overlayItem = new Material(-1,
                    "overlay/" + overlayAssets[i]);
            overlayItem.setType(3);
            overlayItems.add(overlayItem);
        }
    }

    /**
     * An open eraser is cancelled first and nothing else happens. Otherwise a FrameEditorActivity
     * host closes the overlay when launchedFromEditor is set. In every other case the listener, if
     * present, gets onSaveRequested(false).
     */
    public void onBackClick() {
        if (eraserPanel.getVisibility() == View.VISIBLE) {
            finishEraser(false);
            return;
        }
        if (launchedFromEditor) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FrameEditorActivity) {
                ((FrameEditorActivity) activity).closeOverlay();
                return;
            }
            if (editorListener == null) {
                return;
            }
        }
        if (editorListener == null) {
            return;
        }
        editorListener.onSaveRequested(false);
    }

    /**
     * Clears all three eraser mode buttons, so the caller can select exactly one.
     */
    public final void clearCutSelection() {
        eraserCutButton.setSelected(false);
        redrawCutButton.setSelected(false);
        zoomCutButton.setSelected(false);
    }

    /**
     * Builds an output the size and config of the background and draws the background at the
     * origin. Each StickerView child is then drawn with its screen matrix turned into bitmap
     * coordinates by undoing the canvas translation and scale. Example: canvas scale 0.5 and
     * translation (0, 200) move a screen point (100, 300) to (200, 200). Only indices 0, 4, 2 and
     * 5 are read, so rotation or skew on the canvas matrix is not undone.
     */
    public final void saveResult() {
        Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas drawCanvas = new Canvas(finalBitmap);
        drawCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        float[] matrixValues = new float[9];
        canvasView.getMatrixValues(matrixValues);
        float translateX = matrixValues[2];
        float translateY = matrixValues[5];
        float scaleX = matrixValues[0];
        float scaleY = matrixValues[4];
        for (int i = 0; i < stickerContainer.getChildCount();
             i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                Matrix stickerMatrix = sticker.getStickerData().matrix;
                stickerMatrix.postTranslate(-translateX, -translateY);
                stickerMatrix.postScale(1.0f / scaleX, 1.0f / scaleY);
                // setMatrix replaces the previous sticker's transform instead of adding to it, so
                // each sticker is placed on its own.
                drawCanvas.setMatrix(stickerMatrix);
                Paint stickerPaint = new Paint();
                stickerPaint.setAlpha(sticker.getBitmapAlpha());
                drawCanvas.drawBitmap(sticker.getSavedStickerBitmap(), 0.0f, 0.0f,
                        stickerPaint);
            }
        }
        // Called without a null check, so setListener must have been called before a save.
        editorListener.onBitmapSelected(finalBitmap);
    }

    /**
     * Always hides the adjust panel and deselects its menu, then flips the background panel; the
     * background menu's selected state follows the result.
     */
    public final void toggleBackgroundPanel() {
        boolean selected = false;
        adjustMenu.setSelected(false);
        adjustPanel.setVisibility(View.INVISIBLE);
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.INVISIBLE);
        } else {
            backgroundPanel.setVisibility(View.VISIBLE);
            selected = true;
        }
        backgroundMenu.setSelected(selected);
    }

    /**
     * Hides the background panel, then flips the adjust panel with its menu state; deselecting the
     * background menu is left to the caller.
     */
    public final void toggleAdjustPanel() {
        backgroundPanel.setVisibility(View.INVISIBLE);
        if (adjustPanel.getVisibility() == View.VISIBLE) {
            adjustPanel.setVisibility(View.INVISIBLE);
            adjustMenu.setSelected(false);
            return;
        }
        adjustPanel.setVisibility(View.VISIBLE);
        adjustMenu.setSelected(true);
    }

    // Maps a 0-100 progress onto the range [start, end].
    public float interpolate(int progress, float start, float end) {
        // Linear map: progress 39 with range 0..255 gives 255 × 39 / 100 = 99.45. Values outside
        // 0..100 extrapolate, so 150 gives 382.5.
        return (end - start) * progress / 100.0f + start;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Keeps a copy of the current source bitmap as a sticker, then shows the new background.
    public final void setBackgroundBitmap(Bitmap bitmap) {
        // A failed decode leaves the background, canvas and stickers unchanged.
        if (bitmap == null) {
            return;
        }
        // Bitmap.createBitmap(src) needs sourceBitmap to be non-null here. The previous image
        // becomes a sticker before the field is overwritten.
        addSticker(Bitmap.createBitmap(sourceBitmap), null);
        sourceBitmap = bitmap;
        // Each call adds another canvas view to rootLayout, while updateBackground refits the
        // existing one.
        canvasView = new OverlayCanvasView(getContext(), bitmap);
        // Fits into the screen width and the height minus 106dp. At density 3, 106dp is 318px, so
        // a 2400px screen leaves 2082px.
        canvasView.setCanvasMatrix(BitmapMatrixUtils.createFitMatrix(bitmap, screenWidth, (int)
                (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        106.0f, getResources().getDisplayMetrics()))));
        rootLayout.addView(canvasView);
    }

    /**
     * A null matrix is a new layer; a non-null matrix comes from onCopy and is shifted 100px right
     * so the copy sits beside the original.
     */
    public void addSticker(Bitmap bitmap, Matrix matrix) {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }
        StickerView stickerView = new StickerView(getContext(), bitmap, null, deleteIcon,
                zoomIcon, "", null);
        stickerView.setStickerViewEditModeListener(stickerListener);
        stickerView.touchEnabled = true;
        stickerView.initialize();
        if (matrix != null) {
            // postTranslate changes the caller's Matrix object in place; it is re-applied after
            // focusSticker below.
            matrix.postTranslate(100.0f, 0.0f);
            stickerView.setMatrix(matrix);
        }
        stickerView.setSizeBlur(50);
        stickerContainer.addView(stickerView);
        // selectSticker clears every other sticker's highlight, then focusSticker sizes the new
        // one, sets alpha 100 and makes it selectedSticker.
        selectSticker(stickerView);
        focusSticker(stickerView);
        // A duplicate keeps the offset matrix it was given, not the centred one.
        if (matrix != null) stickerView.setMatrix(matrix);
    }

    public void setListener(FensaZoFragment.FensaZoListener listener) {
        editorListener = listener;
    }

    /**
     * Only the view highlight changes; selectedSticker is not updated here. selectedView must be
     * non-null.
     */
    public void selectSticker(StickerView selectedView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View child = stickerContainer.getChildAt(i);
                if (!(child == null || !(child instanceof StickerView))) {
                    StickerView stickerView = (StickerView) child;
                    stickerView.setViewSelected(false);
                }
            }
        }
        selectedView.setViewSelected(true);
    }

    /**
     * Needs canvasView already created by setBackgroundBitmap; the same view gets the new pixels
     * and a new fit matrix.
     */
    public void updateBackground(Bitmap bitmap) {
        sourceBitmap = bitmap;
        canvasView.setSrcBitmap(sourceBitmap);
        canvasView.setCanvasMatrix(BitmapMatrixUtils.createFitMatrix(sourceBitmap, screenWidth, (int)
                (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        106.0f, getResources().getDisplayMetrics()))));
    }

    /**
     * Fits the sticker bitmap to the full screen, finds where its centre lands, then scales by 0.4
     * around that point. The sticker ends at 40% of the fitted size with its centre fixed.
     */
    public final void focusSticker(StickerView stickerView) {
        Matrix bitmapMatrix = BitmapMatrixUtils.createFitMatrix(stickerView.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        float[] matrixPoint = new float[]{((float) stickerView.getSavedStickerBitmap()
                .getWidth()) / 2.0f, ((float) stickerView.getSavedStickerBitmap().getHeight()) /
                2.0f};
        bitmapMatrix.mapPoints(matrixPoint);
        bitmapMatrix.postScale(0.4f, 0.4f, matrixPoint[0], matrixPoint[1]);
        stickerView.setMatrix(bitmapMatrix);
        // Alpha 100 of 255; the opacity bar's starting value 39 maps to 99, so the bar starts
        // close to this value.
        stickerView.setBitmapAlpha(100);
        stickerView.setViewSelected(true);
        selectedSticker = stickerView;
    }

    /**
     * Must run before bindViews whenever overlay assets exist, because the first background load
     * copies this bitmap into a sticker.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Only the currently selected sticker clears the selection; the adjust panel closes with it,
     * since its bars act on selectedSticker.
     */
    public void onStickerRemoved(StickerView sticker) {
        if (selectedSticker != null && selectedSticker.equals(sticker)) {
            selectedSticker = null;
            if (adjustPanel.getVisibility() == View.VISIBLE) {
                adjustPanel.setVisibility(View.INVISIBLE);
                adjustMenu.setSelected(false);
            }
        }
    }

    /**
     * The host is expected to be a FrameEditorActivity; getActivity() returns null when detached,
     * and then nothing is requested.
     */
    public final void requestPhoto(int requestCode) {
        FrameEditorActivity activity = (FrameEditorActivity) getActivity();
        if (activity != null) {
            activity.pickImage(requestCode);
        }
    }

    /**
     * The erase, redraw and zoom layouts work as a single-choice group: each clears all three and
     * selects its own. Erase starts selected.
     */
    public final void bindEraserViews(View rootView) {
        undoButton = rootView.findViewById(R.id.btn_eraser_undo);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo);
        eraserBackButton = rootView.findViewById(R.id.btnBackEraser);
        eraserDoneButton = rootView.findViewById(R.id.btn_eraser_sticker_done);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        eraserCutButton = rootView.findViewById(R.id.btn_eraser_cut);
        eraserCutButton.setSelected(true);
        redrawCutButton = rootView.findViewById(R.id.btn_redraw_cut);
        zoomCutButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserLayout.setOnClickListener(view -> {
            clearCutSelection();
            eraserCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(EraserView.MODE_ERASE);
            }
        });
        redrawLayout.setOnClickListener(view -> {
            clearCutSelection();
            redrawCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(3);
            }
        });
        zoomLayout.setOnClickListener(view -> {
            clearCutSelection();
            zoomCutButton.setSelected(true);
            if (hasStickerListener()) {
                eraserView.setMode(EraserView.MODE_ZOOM);
            }
        });
        // Undo and redo go straight to the current eraserView; the listener from showEraser keeps
        // the buttons' enabled state in step.
        undoButton.setOnClickListener(view -> eraserView.undo());
        redoButton.setOnClickListener(view -> eraserView.redo());
        eraserBackButton.setOnClickListener(view -> finishEraser(false));
        eraserDoneButton.setOnClickListener(view -> finishEraser(true));
    }

    /**
     * A no-op before any eraser was opened. With applyChanges the sticker takes the eraser's
     * bitmap; either way touch and alpha are restored and the eraser view is removed. The edited
     * bitmap is read before finishEditing runs.
     */
    public final void finishEraser(boolean applyChanges) {
        if (eraserView == null) {
            return;
        }
        if (applyChanges) {
            selectedSticker.setBitmapSticker(eraserView.getSourceBitmap());
        }
        selectedSticker.touchEnabled = true;
        eraserView.finishEditing();
        // Restores the alpha that showEraser copied into the eraser before setting the sticker to
        // 0.
        selectedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        eraserPanel.setVisibility(View.INVISIBLE);
        stickerContainer.removeView(eraserView);
    }

    /**
     * Read only by onBackClick.
     */
    public void setFromEditor(boolean fromEditor) {
        this.launchedFromEditor = fromEditor;
    }

    /**
     * Inner view that draws the background through a matrix; saveResult reads that matrix back
     * through getMatrixValues.
     */
    public class OverlayCanvasView extends View {
        public Bitmap bitmap;
        public Matrix matrix;

        public OverlayCanvasView(Context context, Bitmap bitmap) {
            super(context);
            // Identity until setCanvasMatrix, so a bitmap shown before fitting is drawn at its
            // pixel size from the top-left corner.
            matrix = new Matrix();
            this.bitmap = bitmap;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
        }

        public void setCanvasMatrix(Matrix matrix) {
            // The Matrix object passed in is kept, not copied; postInvalidate schedules a redraw
            // and may be called from any thread.
            this.matrix = matrix;
            postInvalidate();
        }

        public void setSrcBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            postInvalidate();
        }

        public void getMatrixValues(float[] values) {
            // Matrix.getValues fills the first nine entries, so the array must hold at least nine
            // floats.
            matrix.getValues(values);
        }
    }
}
