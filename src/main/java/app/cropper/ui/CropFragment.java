/*
 * Hosts the lasso crop screen. onCreateView scales the supplied bitmap against the window height
 * minus two header heights, centres an EraserView over it with margins, and wires the buttons and
 * seek bar. When the traced outline closes, EraserView calls onCropDone, which shows the refine
 * button and the copy-count footer. The refine button writes the cut-out to a private file and
 * starts CutActivity, and onActivityResult reads that same file back into the view. Apply and
 * cancel report to the CropListener, which must be set through setListener, just as the bitmap is
 * set through setSourceBitmap.
 */
package app.cropper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import art.luxury.activity.CutActivity;

import app.cropper.util.BitmapUtils;

import luxury.art.blend.me.photo.maker.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropFragment extends Fragment implements View.OnClickListener, EraserView.OnCropDoneListener {

    public Bitmap sourceBitmap;
    public ImageButton applyButton;
    public CropListener listener;
    public EraserView eraserView;
    public View rootView;
    public LinearLayout canvasContainer, footer;
    public LinearLayout.LayoutParams layoutParams;
    public AppCompatSeekBar seekBar;
    public TextView countLabel;
    public FragmentActivity activity;

    /**
     * Maps seek bar progress to the number of trailing copies. Progress 0 and 1 both become 1, so
     * imageCount, which onDraw divides by, never reaches zero from here. Progress 7 shows "7" and
     * draws eight copies, for t = 7 down to 0.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(progress <= 1) {
                countLabel.setText(String.valueOf(1));
                eraserView.setImageCount(1);
            } else {
                countLabel.setText(String.valueOf(progress));
                eraserView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The Bundle stays empty, because the bitmap and the listener arrive through setters, not
     * through arguments.
     */
    public static CropFragment newInstance() {
        CropFragment fragment = new CropFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks the host to close this screen, the same signal cancel sends.
     */
    public void deactivate() {
        if(listener != null) {
            listener.setActive(false);
        }
    }

    public void setSourceBitmap(Bitmap source) {
        sourceBitmap = source;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // References are dropped on detach, and onClick checks eraserView and listener for null
        // before using them.
        listener = null;
        eraserView = null;
        rootView = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        canvasContainer = rootView.findViewById(R.id.linear);

        FrameLayout header = rootView.findViewById(R.id.apply_header);
        LinearLayout supportFooter = rootView.findViewById(R.id.supportFooter);

        footer = rootView.findViewById(R.id.footer);
        seekBar = rootView.findViewById(R.id.seekBar);
        countLabel = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(seekListener);

        applyButton.setOnClickListener(this);
        // activity must already be set by onCreate, and sourceBitmap must have come through
        // setSourceBitmap, before this view is built.
        Toast.makeText(activity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

        int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();

        int headerHeight = (int) getResources().getDimension(R.dimen.header_height);

        h -= 2 * headerHeight;

        // The field is replaced by the scaled copy, and its real size then drives the margins.
        // Example: with a 1080x1920 window and a 150 px header, the area is 1080x1620; a 1080x810
        // result gives a top margin of 150 + 405 = 555.
        sourceBitmap = BitmapUtils.scaleToFit(sourceBitmap, w, h);
        final int areaWidth = w;
        final int areaHeight = h;
        w = sourceBitmap.getWidth();
        h = sourceBitmap.getHeight();

        // Leftover space is split evenly by integer division, so an odd leftover of 101 px gives
        // 50 on each side.
        final int marginTop = (areaHeight - h) / 2;
        final int marginBottom = (areaHeight - h) / 2;
        final int marginLeft = (areaWidth - w) / 2;
        final int marginRight = (areaWidth - w) / 2;

        // This fragment is passed in as the OnCropDoneListener, so the view reaches onCropDone
        // directly.
        eraserView = new EraserView(getContext(), sourceBitmap, this);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(marginLeft, headerHeight + marginTop, marginRight, headerHeight + marginBottom);
        canvasContainer.addView(eraserView, layoutParams);

        // The header is drawn above the canvas container. The footer holding the seek bar stays
        // hidden until onCropDone.
        header.bringToFront();
        footer.setVisibility(View.INVISIBLE);
        // Five matches EraserView's default imageCount. eraserView already exists at this point,
        // so if the listener fires, it has a view to update.
        seekBar.setProgress(5);
        countLabel.setText("5");
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the one used in startActivityForResult. The returned intent
        // only has to be non-null, because the image itself is read from the private file.
        if(requestCode == 2312 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                if(eraserView != null) {
                    try {
                        // Same private file name that the refine branch of onClick writes before
                        // launching CutActivity.
                        FileInputStream is = activity.openFileInput("tmp191119");
                        Bitmap cropped = BitmapFactory.decodeStream(is);
                        is.close();
                        eraserView.setCroppedBitmap(cropped);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }



    @Override
    public void onCropDone() {
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.button_cancel_action) {
            if(listener != null) {
                listener.setActive(false);
            }
        } else if (view.getId() == R.id.button_apply_action) {
            if(eraserView == null)
                return;
            // applied becomes true only in applyCrop. Without a crop, apply behaves like cancel.
            if(eraserView.isApplied()) {

                // Renders the trail without the dashed outline, at the source bitmap's size.
                Bitmap croppedBitmap = eraserView.renderCroppedBitmap();
                if(listener != null) {
                    listener.onBitmapReady(croppedBitmap);
                }
            } else {
                if(listener != null) {
                    listener.setActive(false);
                }
            }
        } else if(view.getId() == R.id.btnEraser) {
            if(eraserView != null) {
                Bitmap cropBitmap;
                List<Point> paths;
                cropBitmap = eraserView.getCroppedBitmap();
                paths = eraserView.getPointsList();

                // The cast holds because EraserView keeps its points in an ArrayList. "crop_path"
                // and "points" carry that same list object.
                ArrayList<Point> pointList = (ArrayList<Point>) paths;

                try {
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    FileOutputStream os = activity.openFileOutput("tmp191119",
                            Context.MODE_PRIVATE);
                    cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                } catch (Exception e) {
                }


                Intent eraserIntent = new Intent(activity, CutActivity.class);
                eraserIntent.putParcelableArrayListExtra("crop_path", pointList);
                eraserIntent.putExtra("from", 999);
                eraserIntent.putParcelableArrayListExtra("points", eraserView.getListPoint());
                // The bounds give where the cut-out's top-left corner sits within the view.
                eraserIntent.putExtra("boundLeft", eraserView.getBoundLeft());
                eraserIntent.putExtra("boundTop", eraserView.getBoundTop());

                // The request code is checked in onActivityResult, which then reloads the edited
                // cut-out from the file.
                startActivityForResult(eraserIntent, 2312);
            }
        } else if(view.getId() == R.id.btnReset) {
            if(eraserView != null) {
                // reset leaves the view tracing a new outline, with no trail drawn.
                eraserView.reset();
                // The footer and the refine button hide again until the next crop completes.
                rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.btnEraser).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * onBitmapReady receives the final composite. setActive(false) is sent by cancel, by
     * deactivate, and by apply when no crop exists.
     */
    public interface CropListener {
        void onBitmapReady(Bitmap bitmap);
        void setActive(boolean active);
    }
}
