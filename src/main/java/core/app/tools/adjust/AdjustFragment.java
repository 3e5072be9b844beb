/*
 * Holds the bitmap the adjust tool works on, set by the caller, and declares the listener that
 * hears either onCancel or onApply with four values.
 */
package core.app.tools.adjust;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * The adjust tool of the frame editor: works on the bitmap it is given and hands back four
 * adjustment values, or cancels.
 */
public class AdjustFragment extends Fragment {
    public interface AdjustListener {
        void onCancel();

        void onApply(int value1, int value2, int value3, int value4);
    }

    public Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
