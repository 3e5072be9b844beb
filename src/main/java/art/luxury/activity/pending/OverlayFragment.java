package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import android.graphics.Matrix;

/**
 * Compile placeholder for app/overlay/OverlayFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class OverlayFragment extends Fragment {
    public void setSourceBitmap(Bitmap bitmap) {
    }

    public void setFromEditor(boolean fromEditor) {
    }

    public void setListener(FensaZoFragment.FensaZoListener listener) {
    }

    public void setBackgroundImage(Bitmap bitmap) {
    }

    public void addImage(Bitmap bitmap, Matrix matrix) {
    }

    public void onBackPressed() {
    }
}
