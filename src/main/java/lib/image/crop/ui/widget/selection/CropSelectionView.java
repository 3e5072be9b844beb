/*
 * Fits a bitmap into the given box, keeping its aspect, and lets the user move or resize a crop
 * rectangle over it by touch. All rectangles are in view pixels, with the picture filling the
 * whole view from (0, 0); scale turns them back into bitmap pixels in the Pos getters. On down,
 * onTouchEvent picks a corner or the inside. Each move then runs either resize or a clamped
 * offset, and any other action ends the gesture.
 */
package lib.image.crop.ui.widget.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture fitted into width x height with a crop rectangle over it. A drag inside the rectangle
 * moves it, a drag at a corner resizes it; the mode fixes its ratio (0 free, then 1:1, 2:1, 1:2,
 * 3:2, 2:3, 4:3, 3:4, 4:5, 16:9, 9:16). The edges are reported in picture pixels.
 */
public class CropSelectionView extends View {
    /**
     * Indexed by mode as {width, height}; a zero width means free.
     */
    public static final float[][] RATIOS = {{0, 0}, {1, 1}, {2, 1}, {1, 2}, {3, 2}, {2, 3}, {4, 3}, {3, 4}, {4, 5}, {16, 9}, {9, 16}};
    public static final float TOUCH_RADIUS = 48f;

    public Bitmap bitmap;
    public float scale;
    public int viewWidth;
    public int viewHeight;
    public int mode;
    public final RectF crop = new RectF();
    public final RectF image = new RectF();
    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 when no corner is held.
     */
    public int corner = -1;
    public boolean moving;
    public float lastX;
    public float lastY;
    public final Paint shade = new Paint();
    public final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropSelectionView(Context context, String key, int width, int height, Bitmap bitmap, int minSize) {
        super(context);
        this.bitmap = bitmap;
        // The smaller ratio keeps the whole picture inside the box. For example, a 2000x1000
        // bitmap in a 1000x1000 box gives scale 0.5 and a 1000x500 view.
        scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // At least one pixel, so a very thin picture still gets a size.
        viewWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        viewHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        image.set(0, 0, viewWidth, viewHeight);
        crop.set(image);
        shade.setColor(0x99000000);
        frame.setStyle(Paint.Style.STROKE);
        frame.setColor(Color.WHITE);
        frame.setStrokeWidth(3);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always exactly the fitted picture's size, whatever the parent offers.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Sets the ratio and puts the largest rectangle of it in the middle of the picture.
     */
    public void setMode(int mode) {
        this.mode = mode;
        float[] ratio = RATIOS[mode];
        if (ratio[0] == 0) {
            crop.set(image);
        } else {
            float w = image.width();
            // The full width is tried first. For example, in a 1000x500 view mode 1 (1:1) gives h
            // 1000, which is too tall, so h becomes 500 and w 500, and the crop spans x 250 to
            // 750.
            float h = w * ratio[1] / ratio[0];
            if (h > image.height()) {
                h = image.height();
                w = h * ratio[0] / ratio[1];
            }
            crop.set((image.width() - w) / 2, (image.height() - h) / 2, (image.width() + w) / 2, (image.height() + h) / 2);
        }
        invalidate();
    }

    public int getLeftPos() {
        return Math.round(crop.left / scale);
    }

    public int getTopPos() {
        return Math.round(crop.top / scale);
    }

    public int getRightPos() {
        // Capped at the bitmap width because rounding view pixels back can overshoot by one.
        return Math.min(bitmap.getWidth(), Math.round(crop.right / scale));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(crop.bottom / scale));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        Path outside = new Path();
        // Even-odd filling of the two rectangles shades only the part of the picture outside the
        // crop.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(crop, Path.Direction.CW);
        canvas.drawPath(outside, shade);
        canvas.drawRect(crop, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                corner = -1;
                // All four corners are tested and the last one within reach wins, which decides
                // the grab when the crop is small enough for corners to overlap.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[i][0], y - corners[i][1]) < TOUCH_RADIUS) {
                        corner = i;
                    }
                }
                // A corner grab takes precedence over moving. A down outside the crop and away
                // from the corners starts neither, so later moves only redraw.
                moving = corner < 0 && crop.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (corner >= 0) {
                    resize(x, y);
                } else if (moving) {
                    // The step is clamped so the crop stops at the picture's edge; for example,
                    // with crop.left at 10, a drag of -30 moves it by only -10.
                    float dx = Math.max(image.left - crop.left, Math.min(image.right - crop.right, x - lastX));
                    float dy = Math.max(image.top - crop.top, Math.min(image.bottom - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                }
                invalidate();
                break;
            default:
                corner = -1;
                moving = false;
                break;
        }
        // Saved on every event, down included, so the first move measures from the touch-down
        // point.
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the held corner to (x, y), the opposite corner staying, within the picture and at least
     * TOUCH_RADIUS on each side; a fixed ratio takes the width and sets the height from it.
     */
    public void resize(float x, float y) {
        // The anchor is the corner opposite the held one.
        float anchorX = corner == 0 || corner == 3 ? crop.right : crop.left;
        float anchorY = corner == 0 || corner == 1 ? crop.bottom : crop.top;
        x = Math.max(image.left, Math.min(image.right, x));
        y = Math.max(image.top, Math.min(image.bottom, y));
        // With a fixed ratio only the width keeps this floor; the height derived from it can be
        // smaller.
        float w = Math.max(TOUCH_RADIUS, Math.abs(x - anchorX));
        float h = Math.max(TOUCH_RADIUS, Math.abs(y - anchorY));
        float[] ratio = RATIOS[mode];
        if (ratio[0] != 0) {
            h = w * ratio[1] / ratio[0];
        }
        // The rectangle grows from the anchor toward the finger's side, so dragging past the
        // anchor flips it over.
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        RectF next = new RectF(left, top, left + w, top + h);
        // A result that would leave the picture is dropped and the crop stays as it was. For
        // example, in 1:1 a width of 300 from an anchor 100 above the bottom edge would give a
        // height that crosses it.
        if (image.contains(next)) {
            crop.set(next);
        }
    }
}
