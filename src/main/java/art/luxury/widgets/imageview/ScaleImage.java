/*
 * Adds a redraw call and maps view points to bitmap pixels through the inverse of the image
 * matrix.
 */
package art.luxury.widgets.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the photo scaled to fit the view, and maps touches back to the photo's pixels.
 */
public class ScaleImage extends AppCompatImageView {

    public ScaleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws after the pixels of the shown bitmap changed in place. */
    public void refresh() {
        invalidate();
    }

    /** The pixel of the shown bitmap under the point (x, y) of this view. */
    public float[] toBitmapPoint(float x, float y) {
        // Padding comes off first because the image matrix applies inside the padded area. For
        // example, with no padding, scale 0.5 and offset (0, 100), the view point (50, 150) maps
        // to (100, 100).
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }
}
