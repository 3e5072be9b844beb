package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.cropper.ui.CropFragment;

/**
 * Compile placeholder for app/fragment/PipFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class PipFragment extends Fragment {
    public void setImage(Bitmap bitmap) {
    }

    public void setCallback(CropFragment.CropListener listener) {
    }

    public void onBackPressed() {
    }
}
