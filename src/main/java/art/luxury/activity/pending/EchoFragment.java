package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import app.fensazo.FensaZoFragment;

import android.graphics.Matrix;

import app.widget.StickerView;

/**
 * Compile placeholder for app/fragment/EchoFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class EchoFragment extends Fragment {
    public void setSource(Bitmap bitmap, Matrix matrix, StickerView sticker) {
    }

    public void setCallback(FensaZoFragment.FensaZoListener listener) {
    }

    public void onBackPressed() {
    }
}
