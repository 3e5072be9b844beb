/*
 * Holds the bitmap the blur eraser works on, set by the caller, and declares the listener that
 * receives the finished bitmap or a close flag.
 */
package core.app.tools.blur;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The blur eraser tool of the frame editor: works on the bitmap it is given and hands a result back.
 */
public class BlurEraseFragment extends Fragment {
    public interface ResultListener {
        void onBitmapReady(Bitmap bitmap);

        void onClose(boolean closed);
    }

    public Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
