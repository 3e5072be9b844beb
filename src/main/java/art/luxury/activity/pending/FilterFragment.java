package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import android.app.Activity;

import lib.image.editor.kit.model.frame.FrameParams;

/**
 * Compile placeholder for app/fragment/FilterFragment.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class FilterFragment extends Fragment {
    public interface PreviewListener {
        void onPreview(Bitmap bitmap);

        void onApply(Bitmap bitmap);
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public void setOverlayMode(boolean on, int resId) {
    }

    public boolean isOverlayEnabled() {
        return false;
    }

    public void startRender() {
    }

    public void setBeautyAlpha(int alpha) {
    }

    public void setSourceBitmap(Bitmap bitmap) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setEffectParams(FrameParams params) {
    }

    public void applyEffect(int index, FrameParams params) {
    }

    public void setEmbedded(boolean embedded) {
    }

    public void setHost(Activity activity) {
    }

    public void setPreviewListener(PreviewListener listener) {
    }

    public boolean hasOpenPanel() {
        return false;
    }

    public void refresh() {
    }

    public void refreshPreview() {
    }

    public int getSelectedAdjustment() {
        return 0;
    }

    public void applyLevel(int adjustment, int level) {
    }

    public void onBackPressed() {
    }
}
