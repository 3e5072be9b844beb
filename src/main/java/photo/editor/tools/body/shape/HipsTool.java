/*
 * Reuses WaistTool's band warp with direction −1, which makes the amount negative so rows sample
 * nearer the centre and widen.
 */
package photo.editor.tools.body.shape;

import android.graphics.Bitmap;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;

/**
 * Widens a horizontal band around the touched point; the slider sets how much.
 */
public class HipsTool extends WaistTool {

    public HipsTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.hips);
        // Set after the super constructor; area() reads direction each time it runs, so this is in
        // force for every stroke.
        direction = -1;
    }
}
