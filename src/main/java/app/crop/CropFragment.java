/*
 * Shows a crop selection view over a bitmap, with eleven mode buttons and ok, apply and cancel
 * actions, and reports the result through a CropCallback. The caller supplies the bitmap and
 * callback through the setters; onResume then builds the CropSelectionView sized to the screen,
 * centres it in its container and wires every button to one shared click listener. A mode button's
 * position (0 to 10) becomes the selection mode and picks the highlighted button. Ok and apply
 * report the selection's four edges, and cancel reports a cancel, but only once cropReady has been
 * set in onResume.
 */
package app.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import lib.image.crop.ui.widget.selection.CropSelectionView;
import luxury.art.blend.me.photo.maker.R;

public class CropFragment extends Fragment {
    /**
     * Created in onResume and kept across pause and resume while it still sits in this view's
     * container.
     */
    public CropSelectionView cropView;
    /**
     * Index i holds the button for mode i, so mode numbers and highlight positions stay in step.
     */
    public Button[] buttons;
    public String cropKey;
    public boolean cropReady = false;
    public Bitmap bitmap;
    public CropCallback callback;
    public Context context;


    /**
     * Skips the cropReady check, so it reports a cancel even before the selection view exists;
     * only the callback must already be set.
     */
    public void cancelImmediately(){
        callback.onCancel();
    }

    public interface CropCallback {
        void onCancel();
        void onConfirm(int left, int top, int right, int bottom);
    }

    /**
     * One listener instance serves all the buttons and hands every click to myClickHandler.
     */
    public View.OnClickListener clickListener = new ButtonClickListener();

    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    /**
     * Maps button1..button11 to modes 0..10, so button5 gives mode 4, sets it on the view and
     * highlights buttons[4]. Ok and apply both confirm, cancel cancels, and any other id returns
     * with nothing changed.
     */
    public void myClickHandler(View v) {
        int mode = 0;
        if (v.getId() == R.id.button1) {
            mode = 0;
        }
        else if (v.getId() == R.id.button2) {
            mode = 1;
        }
        else if (v.getId() == R.id.button3) {
            mode = 2;
        }
        else if (v.getId() == R.id.button4) {
            mode = 3;
        }
        else if (v.getId() == R.id.button5) {
            mode = 4;
        }
        else if (v.getId() == R.id.button6) {
            mode = 5;
        }
        else if (v.getId() == R.id.button7) {
            mode = 6;
        }
        else if (v.getId() == R.id.button8) {
            mode = 7;
        }
        else if (v.getId() == R.id.button9) {
            mode = 8;
        }
        else if (v.getId() == R.id.button10) {
            mode = 9;
        }
        else if (v.getId() == R.id.button11) {
            mode = 10;
        }
        else if (v.getId() == R.id.button_ok || v.getId() == R.id.button_apply_action) {
            confirmCrop();
            return;
        }
        else if (v.getId() == R.id.button_cancel_action) {
            cancelCrop();
            return;
        }
        else {
            return;
        }

        // Relies on the buttons array that onResume fills, since highlightButton indexes it by
        // mode.
        cropView.setMode(mode);
        highlightButton(mode);
    }

    public final void cancelCrop() {
        // cropReady only becomes true in onResume after cropView exists, so neither callback fires
        // before the selection view is built.
        if (cropReady) {
            callback.onCancel();
        }
    }

    public final void confirmCrop() {
        if (cropReady) {
            // Edges go out in the order left, top, right, bottom, as CropSelectionView reports
            // them.
            callback.onConfirm(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_crop, container, false);

        final HorizontalScrollView scrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = (LinearLayout) view.findViewById(R.id.ll_fragment_crop_footer);

        // After 500 ms the strip scrolls right by the first footer child's measured width, then at
        // 1500 ms it returns to the left edge. The delay gives layout time to measure that child;
        // an unmeasured width of 0 would leave the first scroll with no movement.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(),0);

            }
        },500);

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);

            }
        },1500);




        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for onResume, which builds the CropSelectionView with it.
        context = getActivity();

    }

    /**
     * The bitmap is handed to CropSelectionView only when onResume builds it, so this must be
     * called before then; later calls leave an existing view unchanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resets every button to the title colour and then marks buttons[id], so exactly one is
     * highlighted; id must be 0 to 10 to index the array.
     */
    public void highlightButton(int id) {

        for(int i = 0; i < buttons.length; i++) {
            buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.main_title_text));
        }
        buttons[id].setTextColor(ContextCompat.getColor(getActivity(), R.color.red_main));

    }


    @Override
    public void onResume() {
        super.onResume();
        // A resume after a pause keeps the selection view built for this view, and its crop.
        if (cropView != null && cropView.getParent() == getView().findViewById(R.id.crop_view_container)) {
            return;
        }

        // The key goes to CropSelectionView as null.
        cropKey = null;
        cropReady = true;
        // The view gets the full display width and the display height minus 156 pixels, so a 1080
        // by 1920 screen gives 1080 by 1764.
        int w =  getResources().getDisplayMetrics().widthPixels;
        int h =  getResources().getDisplayMetrics().heightPixels-156;
        cropView = new CropSelectionView(context,cropKey,w,h,bitmap,1);

        RelativeLayout cropContainer = getView().findViewById(R.id.crop_view_container);

        // Wrap-content size plus both centring rules place the selection view in the middle of the
        // container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        cropContainer.addView(cropView, layoutParams);

        // The array order must match the mode numbers assigned in myClickHandler.
        buttons = new Button[11];
        buttons[0] = (Button) getView().findViewById(R.id.button1);
        buttons[1] = (Button) getView().findViewById(R.id.button2);

        buttons[2] = (Button) getView().findViewById(R.id.button3);
        buttons[3] = (Button) getView().findViewById(R.id.button4);
        buttons[4] = (Button) getView().findViewById(R.id.button5);
        buttons[5] = (Button) getView().findViewById(R.id.button6);
        buttons[6] = (Button) getView().findViewById(R.id.button7);

        buttons[7] = (Button) getView().findViewById(R.id.button8);
        buttons[8] = (Button) getView().findViewById(R.id.button9);
        buttons[9] = (Button) getView().findViewById(R.id.button10);
        buttons[10] = (Button) getView().findViewById(R.id.button11);

        // All eleven mode buttons share clickListener; the ok, apply and cancel wiring follows.
        for(Button button : buttons) {
            button.setOnClickListener(clickListener);
        }

        Button okButton = (Button) getView().findViewById(R.id.button_ok);
        okButton.setOnClickListener(clickListener);

        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // The view starts in mode 0 with the first button highlighted, so the two agree.
        highlightButton(0);
        cropView.setMode(0);
    }
}
