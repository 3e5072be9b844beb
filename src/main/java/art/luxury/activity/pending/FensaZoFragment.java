package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.widget.StickerView;

/**
 * Compile placeholder for app/fensazo/FensaZoFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * and EchoFragment (for FensaZoListener) import it again and this file goes.
 */
public class FensaZoFragment extends Fragment {
    public interface FensaZoListener {
        void onBitmapSelected(Bitmap bitmap);

        void onSaveRequested(boolean fromSaveButton);
    }

    public static FensaZoFragment newInstance(String mode) {
        return new FensaZoFragment();
    }

    public void setListener(FensaZoListener listener) {
    }

    public void setStickerView(StickerView stickerView) {
    }

    public void setOffset(float x, float y) {
    }

    public void setOverlayBitmap(Bitmap bitmap) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void onBackPressed() {
    }
}
