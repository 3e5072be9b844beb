package art.luxury.activity.pending;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import android.view.View;

import lib.image.editor.kit.model.frame.FrameParams;

/**
 * Compile placeholder for app/fragment/FilterFragment2.java, which is still excluded from the build: only the members
 * FrameEditorActivity calls, doing nothing. When that class joins the build, FrameEditorActivity
 * imports it again and this file goes.
 */
public class FilterFragment2 extends Fragment {
    public interface FilterListener {
        void onClosed();

        void onFilterSelected(int index);

        void onFilterApplied(Bitmap bitmap, FrameParams params);
    }

    public void applyFilter(Bitmap bitmap, FrameParams params) {
    }

    public void update(Bitmap bitmap, FrameParams params) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setFilterListener(FilterListener listener) {
    }

    public void myClickHandler(View view) {
    }
}
