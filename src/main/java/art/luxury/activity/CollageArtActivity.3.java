package art.luxury.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import lib.collage.util.BitmapMatrixUtils;
import lib.collage.widget.sticker.EraserView;
import lib.collage.widget.sticker.Material;
import lib.collage.widget.sticker.PreviewHost;
import lib.collage.widget.sticker.StickerView;
import luxury.art.blend.me.photo.maker.R;

@SuppressLint("NewApi")
public class CollageArtActivity extends c.m.a.c_2 implements PreviewHost, View.OnClickListener {

    public FrameLayout collageContainer;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public Animation backwardInAnimation;
    public Animation exitAnimation;

    public Button[] toolButtons;
    public Button[] actionButtons;

    // ====================================================
    public EraserView editingView; // 當前正在編輯的貼圖 EraserView
    public StickerView selectedSticker; // 當前正在編輯的貼圖原圖
    public LinearLayout stickerEditOption;
    public RelativeLayout bottomBar;
    public int defaultCount = 11;
    public Context context = this;
    public boolean collagePending = false;
    public static boolean gridLocked = false;
    public ViewFlipper viewFlipper;
    public FrameLayout eraserContainer;
    public FrameLayout stickerContainer;
    public ViewGroup rootLayout;
    public Button gridLockButton;
    public LinearLayout bottomBar3;
    // ====================================================

    @Override
    public void onMaterialSelected(Material material, int i) {

    }

    /**
     * This deselects every StickerView in stickerContainer, then selects the given one.
     * stickerView must not be null, but it need not be a child of the container.
     */
    public void selectSticker(StickerView stickerView) {
        if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                View childAt = stickerContainer.getChildAt(i);
                if (childAt != null && (childAt instanceof StickerView)) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * This does nothing unless a sticker is being edited. When removeEditorUi is true, the edited
     * bitmap is copied back to the sticker and its transform is reset.
     */
    public final void hideStickerEditor(boolean removeEditorUi) {
        if (editingView == null) {
            return;
        }
        if (removeEditorUi) {
            selectedSticker.setStickerSource(editingView.getSourceBitmap());
            selectedSticker.updateTransform(0.0f, 0.0f, 0, 0, 0);
        }
        editingView.finishEditing();
        onStickerEditClosed();
        // The alpha is read from editingView here, so this must happen before the field is cleared
        // below.
        selectedSticker.setBitmapAlpha(editingView.getBitmapAlpha());
        eraserContainer.removeView(editingView);
        editingView = null;
        bottomBar.setVisibility(View.GONE);
        stickerEditOption.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the saved bitmap to the screen, then shrinks it to 40% around its own mapped centre so
     * it stays in place. For example, if the fit maps the centre to (540, 960), the sticker
     * shrinks around (540, 960).
     */
    public final void applyStickerMatrix(StickerView stickerView) {
        Matrix cropMatrix = BitmapMatrixUtils.getFitMatrix(stickerView.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        float[] mappedPoints = {stickerView.getSavedStickerBitmap().getWidth() / 2.0f, stickerView.getSavedStickerBitmap().getHeight() / 2.0f};
        cropMatrix.mapPoints(mappedPoints);
        cropMatrix.postScale(0.4f, 0.4f, mappedPoints[0], mappedPoints[1]);

        stickerView.setMatix(cropMatrix);
        selectSticker(stickerView);
    }

    /**
     * selectedIndex must be in 0..defaultCount-1. The fill below writes exactly 11 slots, so
     * defaultCount must stay 11.
     */
    public final void highlightTopButton(int selectedIndex) {
        // top button
        if (actionButtons == null) {
            actionButtons = new Button[defaultCount];
            actionButtons[0] = this.findViewById(R.id.button11);
            actionButtons[1] = this.findViewById(R.id.button21);
            actionButtons[2] = this.findViewById(R.id.button12);
            actionButtons[3] = this.findViewById(R.id.button32);
            actionButtons[4] = this.findViewById(R.id.button23);
            actionButtons[5] = this.findViewById(R.id.button43);
            actionButtons[6] = this.findViewById(R.id.button34);
            actionButtons[7] = this.findViewById(R.id.button45);
            actionButtons[8] = this.findViewById(R.id.button57);
            actionButtons[9] = this.findViewById(R.id.button169);
            actionButtons[10] = this.findViewById(R.id.button916);
        }

        // Every button is reset before the selected one is coloured, so only one stays
        // highlighted.
        for (int i = 0; i < defaultCount; i++) {
            actionButtons[i].setTextColor(ContextCompat.getColor(this, R.color.main_title_text));
        }
        actionButtons[selectedIndex].setTextColor(ContextCompat.getColor(this, R.color.red_main));
    }

    /**
     * Indices 0 to 8 show the ViewFlipper child of the same number, and 10 shows child 9. Any
     * other index only resets the menu to 0 and leaves the page unchanged. Going to a higher child
     * uses backwardInAnimation with slideOutAnimation, otherwise slideInAnimation with
     * exitAnimation.
     */
    public void showPage(int index) {
        if (viewFlipper == null) {
            return;
        }
        // Index 0 keeps this selection. Each later branch overwrites it with its own index, and
        // index 10 clears it with -1.
        updateMenuSelection(0);

        int currentIndex = viewFlipper.getDisplayedChild();
        // This also runs when the flipper stays on the same child, so onLeaveStickerPage must
        // tolerate repeated calls.
        if (currentIndex != 1) {
            onLeaveStickerPage();
        }

        if (index == 0) {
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
            if (currentIndex == 10) {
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
            if (currentIndex == 0) {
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

        // Index 10 takes its own if rather than joining the else-if chain. It maps to child 9, not
        // child 10.
        if (index == 10) {
            updateMenuSelection(-1);
            if (currentIndex == 10) {
                return;
            }
            viewFlipper.setInAnimation(this.backwardInAnimation);
            viewFlipper.setOutAnimation(this.slideOutAnimation);
            viewFlipper.setDisplayedChild(9);
        }
    }

    public int activeIndex = -1;

    /**
     * Index -1 clears the highlight, and 9 clears the previous highlight without setting a new
     * one. Values above 9 throw ArrayIndexOutOfBoundsException on toolButtons, and activeIndex
     * must also stay within iconsNormal.
     */
    public final void updateMenuSelection(int index) {
        // The buttons are looked up once, on first use, so the layout must already be set before
        // this runs.
        if (toolButtons == null) {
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
        // This is stored even for 9 and -1, so the next call does not try to restore a highlight
        // that was never set.
        activeIndex = index;
        // gridLocked is static, so every instance of this activity shares its state.
        gridLockButton.setCompoundDrawablesWithIntrinsicBounds(0, gridLocked ? R.drawable.ic_locked : R.drawable.ic_unlock, 0, 0);

        View.OnTouchListener listener;
        // Only index 8 routes touches on collageContainer to touchListener. Any other index
        // detaches it.
        if(index == 8){
            listener = touchListener;
            collageContainer.setOnTouchListener(listener);
            Log.e("pentouch","pentouch");
        }else{
            listener = null;
            collageContainer.setOnTouchListener(listener);
            Log.e("pentouch","null");
        }
    }

    /**
     * Codes 1 to 6 select maximum zoom, minimum zoom, left, right, top and bottom limits. Any
     * other code shows nothing.
     */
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
            // The default toast offsets are halved, which keeps the centred toast close to the
            // screen centre.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

}
