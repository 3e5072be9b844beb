/*
 * Adds a fixed gap after every list item, the last one included, by setting only one side of each
 * item's offsets.
 */
package app.core.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space after each item of a list: to its right (orientation 1, a row) or below it (a column).
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public int space;
    public int orientation;

    public SpacingDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 1 gives the vertical gap; space is used in pixels as given.
        if (orientation == 1) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
