/*
 * Stretches a band vertically while keeping the photo's height. process splits the source into
 * top, band and bottom strips. It scales the band by 1 + strength()/2 and shrinks the other two
 * strips by one shared factor so the total height stays h. All three are drawn with filtering into
 * a new bitmap of the source's size.
 */
package photo.editor.tools.body.stretch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import art.luxury.activity.SlimBodyActivity;
import art.luxury.widgets.imageview.ScaleImage;
import luxury.art.blend.me.photo.maker.R;
import photo.editor.tools.body.BodyTool;

/**
 * Makes the body taller: a horizontal band around the touched point (e.g. the legs) is stretched
 * up and down, and the rest of the photo is squeezed to keep its size. The slider sets how much.
 */
public class HeightTool extends BodyTool {

    public HeightTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.height);
    }

    @Override
    public Bitmap process(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int half = (int) (h * 0.15f);
        // The band is 30% of h, clamped so it lies wholly inside the photo even when the touch is
        // near an edge.
        int top = Math.max(0, Math.min(h - 2 * half, (int) pointY - half));
        int bottom = top + 2 * half;
        float stretched = (bottom - top) * (1 + strength() * 0.5f);
        // For h = 1000 and strength 1, the 300 px band becomes 450 px, and the other 700 px shrink
        // by 550/700 ≈ 0.786; a top of 300 then starts the band at ≈ 236.
        float squeeze = (h - stretched) / (h - (bottom - top));
        float newTop = top * squeeze;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, new Rect(0, 0, w, top), new RectF(0, 0, w, newTop), paint);
        canvas.drawBitmap(source, new Rect(0, top, w, bottom), new RectF(0, newTop, w, newTop + stretched), paint);
        // The last strip ends at h, so rounding never leaves a gap at the bottom.
        canvas.drawBitmap(source, new Rect(0, bottom, w, h), new RectF(0, newTop + stretched, w, h), paint);
        return result;
    }
}
