package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * Compile placeholder for app/fragment/EffectFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class EffectFragment extends Fragment {
    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    public void setProgress(int progress) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void onBackPressed() {
    }
}
