package art.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import art.luxury.widgets.textsticker.DecorateView;

import lib.canvas.model.cell.CellTool;
import lib.canvas.model.decorate.DecorateItem;
import app.crop.CropFragment;
import lib.editor.collage.sticker.ModelManager;
import lib.editor.collage.sticker.PreviewHost;
import lib.editor.collage.sticker.StickerView;
import app.fragment.StickerFragment;
import lib.editor.helper.AdjustHelper;
import lib.editor.ui.text.ColorSelectView;
import lib.editor.util.AppContext;
import lib.editor.util.FileUtils;
import lib.editor.util.LoadingDialog;
import lib.editor.util.ThumbnailLoader;
import luxury.art.blend.me.photo.maker.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements PreviewHost, View.OnClickListener {

    /**
     * Static, so its value outlives a single activity instance.
     */
    public static boolean gridLocked = false;
    public LoadingDialog loadingDialog;
    public ModelManager modelManager;
    public FrameLayout stickerContainer;
    public ColorSelectView colorPickerHelper;
    public float currentScale;
    public ViewFlipper viewFlipper;
    public int selectedIndex;
    public CollageView collageView;
    public LinearLayout colorContainer;
    public StickerFragment adjustHelper;
    public int lastClickedId;
    public ViewGroup overlayGroup;
    public CropFragment canvasView;
    public Button deleteButton;
    public Button centerButton;
    public int baseHeight;
    public Button moveButton;
    public FrameLayout eraserContainer;
    public LinearLayout stickerEditOption;
    public RelativeLayout bottomBar;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public Button saveButton;
    public CellTool[] cellTools;
    public AdjustHelper bitmapHolder;
    public LinearLayout bottomBar3;
    public LinearLayout colorPanel2;
    public SeekBar blurSeekBar;
    public StickerView selectedSticker;
    public RelativeLayout motionBlurLayout;
    public View filterButton;
    public LinearLayout blurLayout;
    public RelativeLayout bottomLayout;
    public View selectImageWarning;
    public SeekBar borderSeekBar;
    public Animation slideInAnimation;
    public ArrayList<StrokeView> decorateViews = new ArrayList<>();
    public boolean dirty2 = false;
    public int defaultCount = 11;
    /**
     * activity, contextRef and context all refer to this instance.
     */
    public Activity activity = CollageArtActivity.this;
    public FragmentActivity contextRef = this;
    public boolean isEditing = false;
    /**
     * Default radius shared by the blur and cascade modes.
     */
    public int blurRadius = 14;
    public Context context = this;
    public DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();
    /**
     * The ratio starts at 1:1, which matches ratio button index 0.
     */
    public float aspectWidth = 1.0F;
    public float aspectHeight = 1.0F;
    public boolean filterWarningVisible = false;
    public boolean exportPending = false;
    public int containerId = R.id.collage_text_view_fragment_container;

    // Asks the media scanner to index a saved file.
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file, String str) {
            // filePath is set before connect() because the connected callback reads it.
            filePath = file.getAbsolutePath();
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan can only be issued after the connection is established, which is why it is
            // done in this callback and not in the constructor.
            connection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection stays open until the scan completes, then it is released.
            connection.disconnect();
        }
    }

    // Applies the current crop matrix to a decorate item once a touch on it ends.
    public class DecorateViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(DecorateItem decorateItem) {
                    Matrix cropMatrix = CollageArtActivity.this.getCropMatrix();
                    // With no crop matrix, the item keeps its current transform.
                    if (cropMatrix != null) {
                        decorateItem.applyMatrix(cropMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * Shared click handler for the collage screen. It deselects any sticker first, then dispatches
     * by view id.
     */
    public void myClickHandler(View view) {
        hideStickerEditor(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        int id = view.getId();
        // A second tap on the button that was last clicked opens menu 10 and skips the rest of
        // this chain. The context chain below is a separate if, so it still runs for every id.
        if (lastClickedId == id) {
            openMenu(10, id);
        } else if (id == R.id.button_collage_layout) {
            openMenu(0, id);
        } else if (id == R.id.button_collage_ratio) {
            openMenu(4, id);
        } else if (id == R.id.button_collage_blur) {
            // Blur and cascade share setLayoutMode with the same radius and differ only in the
            // flag. Only blur forces a redraw.
            collageView.setLayoutMode(blurRadius, false);
            openMenu(5, id);
            collageView.scheduleRedraw();
        } else if (id == R.id.button_collage_cascade) {
            collageView.setLayoutMode(blurRadius, true);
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
            // exportPending.
            if (collageView.pages.get(collageView.currentPage).cells.length == 2) {
                CollageView.alignPieceOf(collageView, 0, 1);
            } else {
                selectImageWarning.setVisibility(View.VISIBLE);
                exportPending = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            // The button is marked selected before the image is deleted.
            deleteButton.setSelected(true);
            deleteCurrentImage();
        } else if (id == R.id.button_collage_context_crop) {
            CollageView collage = collageView;
            if (collage != null && collage.selectedCell >= 0) {
                // Does nothing when no cell is selected, which is a negative index.
                selectSticker(collage.pages.get(0).cells[collageView.selectedCell].getSticker());
            }
        } else if (id == R.id.button_save_collage_image) {
            dirty2 = true;
            openMenu(10, id);
            new SaveImageTask(null).execute(new Object[]{Integer.valueOf(3)});
        } else if (id == R.id.button_cancel_collage_image) {
            showDiscardDialog();
        } else if (id == R.id.button11) {
            // Each ratio button stores width:height before swapPiecesOf runs. The
            // highlightTopButton index follows the button order, from 0 for 1:1 to 10 for 9:16.
            aspectWidth = 1.0F;
            aspectHeight = 1.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(0);
        } else if (id == R.id.button21) {
            aspectWidth = 2.0F;
            aspectHeight = 1.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(1);
        } else if (id == R.id.button12) {
            aspectWidth = 1.0F;
            aspectHeight = 2.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(2);
        } else if (id == R.id.button32) {
            aspectWidth = 3.0F;
            aspectHeight = 2.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(3);
        } else if (id == R.id.button23) {
            aspectWidth = 2.0F;
            aspectHeight = 3.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(4);
        } else if (id == R.id.button43) {
            aspectWidth = 4.0F;
            aspectHeight = 3.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(5);
        } else if (id == R.id.button34) {
            aspectWidth = 3.0F;
            aspectHeight = 4.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(6);
        } else if (id == R.id.button45) {
            aspectWidth = 4.0F;
            aspectHeight = 5.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(7);
        } else if (id == R.id.button57) {
            aspectWidth = 5.0F;
            aspectHeight = 7.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(8);
        } else if (id == R.id.button169) {
            aspectWidth = 16.0F;
            aspectHeight = 9.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(9);
        } else if (id == R.id.button916) {
            aspectWidth = 9.0F;
            aspectHeight = 16.0F;
            CollageView.swapPiecesOf(collageView, selectedIndex, baseHeight);
            highlightTopButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            selectImageWarning.setVisibility(View.INVISIBLE);
            exportPending = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            filterButton.setVisibility(View.INVISIBLE);
            filterWarningVisible = false;
        } else if (id == R.id.hide_color_container) {
            hideColorPanel();
        } else if (id == R.id.btn_sticker_shop) {
            if (!FileUtils.hasConnection(CollageArtActivity.this)) {
                Toast.makeText(CollageArtActivity.this, CollageArtActivity.this.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            } else if (AppContext.current == null || AppContext.current.getUser() == null) {
                Toast.makeText(CollageArtActivity.this, CollageArtActivity.this.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(CollageArtActivity.this, ShopActivity.class);
                intent.putExtra("is_frame_shop", false);
                intent.putExtra("request", 2311);
                startActivityForResult(intent, 2311);
            }
        } else if (id == R.id.button_mirror_text) {
            // The color picker is created on first use and reused on later clicks.
            if (colorPickerHelper == null) {
                colorPickerHelper = new ColorSelectView();
            }
            colorPickerHelper.setUp(contextRef, stickerContainer, containerId);
            resetCollage();
            updateMenuSelection(9);
        } else if (id == R.id.button_mirror_pen) {
            openMenu(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            openMenu(1, id);
        }
        if (id == R.id.button_collage_context_fit) {
            CollageView.lookupIndex(collageView, 0);
        } else if (id == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            CollageView.lookupIndex(collageView, 1);
        } else if (id == R.id.button_collage_context_rotate_left) {
            CollageView.lookupIndex(collageView, 3);
        } else if (id == R.id.button_collage_context_rotate_right) {
            CollageView.lookupIndex(collageView, 2);
        } else if (id == R.id.button_collage_context_flip_horizontal) {
            CollageView.lookupIndex(collageView, 4);
        } else if (id == R.id.button_collage_context_flip_vertical) {
            CollageView.lookupIndex(collageView, 5);
        } else if (id == R.id.button_collage_context_rotate_negative) {
            CollageView.lookupIndex(collageView, 6);
        } else if (id == R.id.button_collage_context_rotate_positive) {
            CollageView.lookupIndex(collageView, 7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            showZoomHint(CollageView.lookupIndex(collageView, 8));
        } else if (id == R.id.button_collage_context_zoom_out) {
            showZoomHint(CollageView.lookupIndex(collageView, 9));
        } else if (id == R.id.button_collage_move) {
            // Toggles the move panel and switches the icon to match its new state.
            boolean d = findViewById(R.id.layout_move).getVisibility() == View.VISIBLE;
            View layout_move = findViewById(R.id.layout_move);
            if (d) {
                layout_move.setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_unpress, 0, 0);
            } else {
                layout_move.setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_move_active, 0, 0);
            }
        } else if (id == R.id.button_collage_context_move_left) {
            showZoomHint(CollageView.lookupIndex(collageView, 10));
        } else if (id == R.id.button_collage_context_move_right) {
            showZoomHint(CollageView.lookupIndex(collageView, 11));
        } else if (id == R.id.button_collage_context_move_up) {
            showZoomHint(CollageView.lookupIndex(collageView, 12));
        } else if (id == R.id.button_collage_context_move_down) {
            showZoomHint(CollageView.lookupIndex(collageView, 13));
        } else if (id == R.id.button_collage_grid_lock) {
            // gridLocked is static, so the lock is shared by every instance of this screen.
            // Unlocking goes through a confirmation dialog, while locking toggles at once.
            if (gridLocked) {
                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);
                alert_dialog.setMessage(R.string.collage_lib_unlock_message);
                alert_dialog.setPositiveButton("Ok", confirmListener);
                alert_dialog.setNegativeButton("cancel", confirmListener);
                alert_dialog.show();
            } else {
                toggleFlipped();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            Intent intent2 = new Intent();
            intent2.setType("image/*");
            intent2.setAction("android.intent.action.GET_CONTENT");
            // The helper is prepared before the picker opens. Its result is handled in
            // onActivityResult under request 244.
            bitmapHolder.prepare();
            startActivityForResult(Intent.createChooser(intent2, "Select Picture"), 244);
        } else if (id == R.id.button_collage_screen_mode) {
            // The mode is cycled first, and the label then reflects the new mode. Mode 1 also
            // resets the ratio highlight to the first button.
            collageView.cycleLayoutState();
            // The screen mode button is looked up on first use and cached in this field.
            if (saveButton == null) {
                saveButton = (Button) findViewById(R.id.button_collage_screen_mode);
            }
            if (collageView.screenMode == 0) {
                saveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.instagram_sel, 0, 0);
                saveButton.setText(R.string.instagram);
            } else if (collageView.screenMode == 1) {
                saveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_origin_sel, 0, 0);
                saveButton.setText(R.string.hdr_fx_original);
                highlightTopButton(0);
            } else {
                saveButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_collage_square, 0, 0);
                saveButton.setText(R.string.square);
            }
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.red_main));
        }
        // Runs after every click, whichever branch handled it.
        ThumbnailLoader.clear();
        FileUtils.refresh(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 244 is the request code used when the pattern image picker is launched. -1 is
        // Activity.RESULT_OK, so a cancelled pick changes nothing.
        if (requestCode == 244 && resultCode == -1) {
            if (bitmapHolder == null) {
                initHelper();
            }
            if (bitmapHolder != null) {
                bitmapHolder.onResult(resultCode, data);
                View blurButton = findViewById(R.id.button_collage_blur);
                // Runs only when the blur button exists and is not yet visible. The seek bar is
                // seeded at four times the radius, so the default 14 gives progress 56. The button
                // is then shown.
                if (!(blurButton == null || blurButton.getVisibility() == 0)) {
                    blurSeekBar.setProgress(blurRadius * 4);
                    blurButton.setVisibility(View.VISIBLE);
                }
                showPage(5);
            }
        } else if (requestCode == 2311 && resultCode == -1 && data != null) {
            String selectedStickerPath = data.getStringExtra("is_use_sticker");
            // A finished download reloads the sticker list and scrolls to the index it returns.
            // Otherwise a non-empty path just selects that sticker.
            if (data.getBooleanExtra("is_download_completed", false)) {
                if (adjustHelper != null) {
                    int selectedIndex = adjustHelper.loadStickerList(selectedStickerPath);
                    adjustHelper.refreshAdapters();
                    adjustHelper.scrollTo(selectedIndex);
                }
            } else if (selectedStickerPath != null && !selectedStickerPath.equals("")) {
                if (adjustHelper != null) {
                    adjustHelper.selectSticker(selectedStickerPath);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the eraser container is shown, back only closes its innermost open panel and
        // always returns. It never falls through to the collage handling below.
        if (eraserContainer.isShown()) {
            if (!colorPanel2.isShown()) {
                if (bottomBar.isShown()) {
                    hideStickerEditor(false);
                } else if (stickerEditOption.isShown()) {
                    if (selectedSticker != null) {
                        selectedSticker.setViewSelected(false);
                    }
                } else if (motionBlurLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    motionBlurLayout.setVisibility(View.GONE);
                } else if (bottomLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                } else if (blurLayout.isShown()) {
                    stickerEditOption.setVisibility(View.VISIBLE);
                    blurLayout.setVisibility(View.GONE);
                } else {
                    return;
                }
                return;
            }
            stickerEditOption.setVisibility(View.VISIBLE);
            colorPanel2.setVisibility(View.GONE);
            return;
        }
        // Both helpers are created on demand so the checks below never see null.
        if (modelManager == null) {
            modelManager = new ModelManager();
        }
        if (colorPickerHelper == null) {
            colorPickerHelper = new ColorSelectView();
        }
        // Back is consumed while either of these overlays is showing, and nothing else is closed.
        if (colorPickerHelper.isOneBoxVisible(contextRef) || AdjustHelper.isAdjustShowing(this)) {
            return;
        }
        if (canvasView != null && canvasView.h0()) {
            canvasView.cancelImmediately();
        } else if (colorPickerHelper != null && colorPickerHelper.dismissIfShowing(contextRef)) {
            Log.e("onBackPressed", "onBackPressed");
        } else if (modelManager == null || !modelManager.handleBack()) {
            if (stickerContainer == null || !ColorSelectView.closeFrame(stickerContainer)) {
                if (colorContainer.getVisibility() == View.VISIBLE) {
                    hideColorPanel();
                } else if (exportPending) {
                    selectImageWarning.setVisibility(View.INVISIBLE);
                    exportPending = false;
                } else if (collageView == null || collageView.selectedCell < 0) {
                    if (filterWarningVisible) {
                        filterButton.setVisibility(View.INVISIBLE);
                        filterWarningVisible = false;
                    } else if (viewFlipper == null || viewFlipper.getDisplayedChild() == 9) {
                        if (overlayGroup == null || overlayGroup.getVisibility() != View.VISIBLE) {
                            // dirty2 is set when a save starts, so after a save back closes the
                            // screen without the discard prompt.
                            if (dirty2) {
                                activity.finish();
                                return;
                            }
                            showDiscardDialog();
                            return;
                        }
                        overlayGroup.setVisibility(View.INVISIBLE);
                    } else {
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
}
