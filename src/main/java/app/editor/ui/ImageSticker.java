/*
 * Draws a sticker's bitmap through the sticker's own matrix plus an extra skew, which touches set
 * and resetSkew clears. getSourceBitmap bakes the current skew into a new bitmap sized by
 * getSkewedBounds. The skew turns about the picture's centre, so the centre stays in place.
 */
package app.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.widget.StickerView;

/**
 * A copy of a sticker's picture laid over it while it is skewed: a drag slants it, sideways by
 * the horizontal distance and up or down by the vertical one; reset puts it back as it was.
 */
public class ImageSticker extends View {
    public final StickerView sticker;
    public final Bitmap source;
    public final Matrix skew = new Matrix();
    public float downX;
    public float downY;

    public ImageSticker(Context context, StickerView sticker, Bitmap bitmap) {
        super(context);
        this.sticker = sticker;
        this.source = bitmap;
    }

    /**
     * The picture as it is slanted now, on a bitmap just large enough to hold it.
     */
    public Bitmap getSourceBitmap() {
        if (skew.isIdentity()) {
            // With no skew the same bitmap object comes back, not a copy.
            return source;
        }
        RectF bounds = getSkewedBounds();
        Bitmap result = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the bounds' left and top brings the parts of the skewed picture that lie at
        // negative coordinates into the new bitmap.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.drawBitmap(source, skew, null);
        return result;
    }

    /**
     * The slanted picture's bounds in the picture's own pixels; its left and top may be negative.
     */
    public RectF getSkewedBounds() {
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        skew.mapRect(bounds);
        return bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Each move sets the skew afresh from the down point rather than adding to it.
            // Example: a 100-pixel drag to the right on a 400-pixel-wide picture gives a
            // horizontal skew factor of 0.25.
            skew.setSkew((event.getX() - downX) / source.getWidth(), (event.getY() - downY) / source.getHeight(),
                    source.getWidth() / 2f, source.getHeight() / 2f);
            invalidate();
        }
        return true;
    }

    public void resetSkew() {
        skew.reset();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The skew is applied inside the sticker's matrix, so it acts on the picture's own pixels
        // before the sticker's placement.
        canvas.concat(sticker.item.matrix);
        canvas.concat(skew);
        canvas.drawBitmap(source, 0, 0, null);
    }
}
