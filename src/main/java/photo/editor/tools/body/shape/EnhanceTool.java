/*
 * Bulges a circle around pointX/pointY outward. area() recomputes the radius (15% of the photo's
 * shorter side) and the amount from strength() each time it is called. mapPoint reads both, so
 * area() must run before mapPoint.
 */
package photo.editor.tools.body.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;
import photo.editor.tools.body.BodyTool;

/**
 * Enlarges a round area (e.g. the bust) around the touched point; the slider sets how much.
 */
public class EnhanceTool extends BodyTool {

    /**
     * Written by area(), read by mapPoint.
     */
    public float radius, amount;

    public EnhanceTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.enhance);
    }

    @Override
    public Rect area() {
        radius = Math.min(activity.bitmap.getWidth(), activity.bitmap.getHeight()) * 0.15f;
        // Half of strength().
        amount = strength() * 0.5f;
        return new Rect((int) (pointX - radius), (int) (pointY - radius), (int) (pointX + radius) + 1, (int) (pointY + radius) + 1);
    }

    // Inside the circle colours are taken from nearer the centre, most at the centre, none at the edge.
    @Override
    public boolean mapPoint(float x, float y, float[] from) {
        float dx = x - pointX;
        float dy = y - pointY;
        float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
        if (d >= 1) {
            return false;
        }
        // At the centre, scale is 1 − amount (0.5 → samples half as far out, a 2× magnification).
        // At d = 0.5 it is 1 − 0.5 × 0.25 = 0.875, and at the edge it is 1, so there is no seam.
        float scale = 1 - amount * (1 - d) * (1 - d);
        from[0] = pointX + dx * scale;
        from[1] = pointY + dy * scale;
        return true;
    }
}
