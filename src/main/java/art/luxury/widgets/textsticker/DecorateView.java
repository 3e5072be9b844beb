/*
 * A full-size view that draws its content through the matrix of its DecorateItem and moves that
 * matrix as the finger drags. Subclasses supply the content's size and drawing. hit and
 * contentRect map between content and view coordinates through that matrix, and onTouchEvent
 * claims a gesture only when it starts on the content.
 */
package art.luxury.widgets.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import lib.canvas.model.decorate.DecorateItem;
import stickers.text.core.decor.view.config.DecorateConfig;

/**
 * A decoration laid over the picture (StickerView: a picture or a text). It fills its container
 * and draws its content through getData().matrix; a drag on the content moves it, and the
 * TouchUpListener hears when the finger is lifted. Touches beside the content pass through.
 */
public abstract class DecorateView extends View {
    public interface TouchUpListener {
        void onTouchUp(DecorateItem item);
    }

    /**
     * Its matrix maps content coordinates, from (0, 0) to (contentWidth, contentHeight), to this
     * view's coordinates.
     */
    public final DecorateItem item = new DecorateItem();
    public TouchUpListener touchUpListener;
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean selected;
    public boolean dragging;
    public float lastX;
    public float lastY;

    public DecorateView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
    }

    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public DecorateItem getData() {
        return item;
    }

    public void setMatrix(Matrix matrix) {
        item.matrix.set(matrix);
        invalidate();
    }

    public abstract float contentWidth();

    public abstract float contentHeight();

    public abstract void drawContent(Canvas canvas);

    /**
     * Whether the point of the view lies on the content.
     */
    public boolean hit(float x, float y) {
        Matrix inverse = new Matrix();
        item.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // The point is taken back into content coordinates, so rotated or scaled content is tested
        // by its true shape rather than its bounding box.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= contentWidth() && point[1] <= contentHeight();
    }

    public RectF contentRect() {
        RectF rect = new RectF(0, 0, contentWidth(), contentHeight());
        item.matrix.mapRect(rect);
        return rect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(item.matrix);
        drawContent(canvas);
        canvas.restore();
        if (selected) {
            framePaint.setStrokeWidth(Math.max(1, DecorateConfig.strokeScale / 3));
            // The frame is drawn after restore, in view coordinates. It is therefore the
            // axis-aligned box around the mapped content, and its stroke width is not scaled by
            // the matrix.
            canvas.drawRect(contentRect(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hit(event.getX(), event.getY())) {
                    // Refusing the down means this view gets none of the gesture, which goes to
                    // the views beneath instead.
                    return false;
                }
                dragging = true;
                selected = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // postTranslate moves in view coordinates, so the content follows the finger
                    // by the same pixels whatever its scale or rotation.
                    item.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears only the end of a drag that began on the content.
                if (dragging && touchUpListener != null) {
                    touchUpListener.onTouchUp(item);
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
