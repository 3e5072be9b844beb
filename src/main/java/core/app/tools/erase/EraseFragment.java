/*
 * Holds the bitmap the eraser works on, set by the caller, and declares the listener that receives
 * the finished bitmap or a close flag.
 */
package core.app.tools.erase;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The eraser tool of the frame editor: works on the bitmap it is given and hands a result back.
 */
public class EraseFragment extends Fragment {
    public interface EraseListener {
        void onBitmapReady(Bitmap bitmap);

        void onClose(boolean closed);
    }

    public Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
