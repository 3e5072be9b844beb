/*
 * Drags pixels with the finger. Each move stores the finger's step since the last point, recentres
 * pointX/pointY and re-runs process on the current preview, so successive moves build on each
 * other. area() sizes the brush from strength(), and mapPoint samples back along the step with a
 * weight that falls off over the brush.
 */
package photo.editor.tools.body.shape;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;
import photo.editor.tools.body.BodyTool;

/**
 * Reshapes by hand: dragging pushes the pixels under a soft round brush along with the finger.
 * The slider sets the brush size.
 */
public class RefineTool extends BodyTool {

    /**
     * moveX/moveY hold the last step; radius is written by area().
     */
    public float lastX, lastY, moveX, moveY, radius;

    public RefineTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.refine);
    }

    @Override
    public void onTouchPoint(int action, float x, float y) {
        if (action == MotionEvent.ACTION_MOVE) {
            moveX = x - lastX;
            moveY = y - lastY;
            pointX = x;
            pointY = y;
            // Chaining on the preview accumulates pushes; the first move starts from
            // activity.bitmap.
            showPreview(process(preview != null ? preview : activity.bitmap));
        }
        // Recorded for every action, so the first move measures from the touch-down point.
        lastX = x;
        lastY = y;
    }

    @Override
    public Rect area() {
        // Radius is 5% of the shorter side plus 20% times strength().
        radius = Math.min(activity.bitmap.getWidth(), activity.bitmap.getHeight()) * (0.05f + 0.2f * strength());
        return new Rect((int) (pointX - radius), (int) (pointY - radius), (int) (pointX + radius) + 1, (int) (pointY + radius) + 1);
    }

    // A pixel under the brush takes the colour from where the finger came from, fully at the
    // brush's centre and fading to nothing at its edge.
    @Override
    public boolean mapPoint(float x, float y, float[] from) {
        float dx = x - pointX;
        float dy = y - pointY;
        float q = (dx * dx + dy * dy) / (radius * radius);
        if (q >= 1) {
            return false;
        }
        // At half the radius (q = 0.25) the weight is 0.5625, so that pixel samples 56% of the
        // finger's step back.
        float weight = (1 - q) * (1 - q);
        from[0] = x - moveX * weight;
        from[1] = y - moveY * weight;
        return true;
    }

    // The brush size counts for the next strokes; the strokes made stay.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
