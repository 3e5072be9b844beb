package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * Compile placeholder for app/cropper/ui/CropFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class CropFragment extends Fragment {
    public interface CropListener {
        void onBitmapReady(Bitmap bitmap);

        void setActive(boolean active);
    }

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    public void setProgress(int progress) {
    }

    public void setBitmap(Bitmap bitmap) {
    }
}
