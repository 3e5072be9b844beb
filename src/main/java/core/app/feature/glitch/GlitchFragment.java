package core.app.feature.glitch;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.cropper.ui.CropFragment;

/**
 * The glitch tool of the frame editor: works on the source bitmap it is given and hands its result
 * to the listener.
 */
public class GlitchFragment extends Fragment {
    public Bitmap sourceBitmap;
    public CropFragment.CropListener listener;

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setListener(CropFragment.CropListener listener) {
        this.listener = listener;
    }
}
