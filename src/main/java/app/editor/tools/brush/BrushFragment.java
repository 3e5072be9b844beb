package app.editor.tools.brush;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The brush tool of the frame editor: paints on the bitmap it is given; apply hands the result to
 * the listener, close leaves.
 */
public class BrushFragment extends Fragment {
    public interface Listener {
        void onClose();

        void onApply(Bitmap bitmap);
    }

    public Bitmap bitmap;
    public Listener listener;

    public static BrushFragment newInstance() {
        return new BrushFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void onBackPressed() {
        listener.onClose();
    }
}
