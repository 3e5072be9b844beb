/*
 * Warps a band around pointX/pointY horizontally. area() sizes the band (80% of the photo's width,
 * 20% of its height) and sets a signed amount from strength() and direction. mapPoint moves only
 * x, so rows never mix, and it needs area() to have run first.
 */
package photo.editor.tools.body.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;
import photo.editor.tools.body.BodyTool;

/**
 * Pinches a horizontal band around the touched point narrower; the slider sets how much.
 */
public class WaistTool extends BodyTool {

    // 1 pulls the band's sides in, -1 (hips) pushes them out
    public float direction = 1;
    /**
     * Written by area(), read by mapPoint.
     */
    public float halfWidth, halfHeight, amount;

    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        // Waist's own title; subclasses pass theirs through the other constructor.
        this(bitmap, activity, imageView, R.string.waist);
    }

    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView, int titleRes) {
        super(bitmap, activity, imageView, titleRes);
    }

    @Override
    public Rect area() {
        halfWidth = activity.bitmap.getWidth() * 0.4f;
        halfHeight = activity.bitmap.getHeight() * 0.1f;
        // direction flips the sign, turning pinching into widening.
        amount = strength() * 0.6f * direction;
        return new Rect((int) (pointX - halfWidth), (int) (pointY - halfHeight), (int) (pointX + halfWidth) + 1, (int) (pointY + halfHeight) + 1);
    }

    // Each row takes its colours from farther out (narrower) or nearer in (wider), most in the
    // band's middle row and half way to its sides, none at its edges.
    @Override
    public boolean mapPoint(float x, float y, float[] from) {
        float t = (y - pointY) / halfHeight;
        float dx = x - pointX;
        float s = Math.abs(dx) / halfWidth;
        // Rows with t² ≥ 1 or columns with s ≥ 1 lie outside the band and are left alone.
        if (t * t >= 1 || s >= 1) {
            return false;
        }
        from[0] = pointX + dx * (1 + amount * (1 - t * t) * (1 - s));
        from[1] = y;
        return true;
    }
}
