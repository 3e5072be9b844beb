/*
 * Each setter stores its value and redraws, and onDraw builds the gradient afresh from the current
 * size and hardness every time.
 */
package art.luxury.widgets.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A preview of the eraser brush, shown while its size or hardness slider is dragged: a circle of
 * the brush size whose edge is the softer the lower the hardness.
 */
public class CircleSizePaint extends View {
    public boolean show;
    public int size = 50;
    public int hardness = 50;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.WHITE);
        outline.setStrokeWidth(2);
    }

    public void setShow(boolean show) {
        this.show = show;
        // INVISIBLE keeps the view's space in the layout while it is hidden.
        setVisibility(show ? VISIBLE : INVISIBLE);
        invalidate();
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        // size is a percent of half the shorter side, capped at 100 and never drawn below 2
        // pixels. On a 300 by 200 view, size 50 gives 100 * 0.5 = 50.
        float radius = Math.max(2, Math.min(getWidth(), getHeight()) / 2f * Math.min(100, size) / 100f);
        // The clamp keeps the solid stop strictly inside the gradient. Hardness 50 keeps full
        // white out to half the radius, then fades to transparent at the edge.
        float hard = Math.max(0.01f, Math.min(0.99f, hardness / 100f));
        paint.setShader(new RadialGradient(getWidth() / 2f, getHeight() / 2f, radius,
                new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT}, new float[]{0, hard, 1}, Shader.TileMode.CLAMP));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, outline);
    }
}
