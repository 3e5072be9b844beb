package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stands in for the QuadFlask colour picker's view (com.flask.colorpicker, not served): a grid of
 * density hues by four shades; a tap picks one and frames it.
 */
public class ColorPickerView extends View {
    /**
     * Only FLOWER is defined here, while the library's WHEEL_TYPE also has CIRCLE.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    public static final int SHADES = 4;

    public int density = 8;
    public int selectedColor;
    public OnColorSelectedListener listener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(4);
        frame.setColor(Color.BLACK);
    }

    public int colorAt(int column, int row) {
        return Color.HSVToColor(new float[]{360f * column / density, 1f, 1f - row / (float) (SHADES + 1)});
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * SHADES / density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) density;
        for (int column = 0; column < density; column++) {
            for (int row = 0; row < SHADES; row++) {
                paint.setColor(colorAt(column, row));
                canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, paint);
                if (paint.getColor() == selectedColor) {
                    canvas.drawRect(column * cell, row * cell, (column + 1) * cell, (row + 1) * cell, frame);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float cell = getWidth() / (float) density;
            int column = Math.min(density - 1, (int) (event.getX() / cell));
            int row = Math.min(SHADES - 1, (int) (event.getY() / cell));
            selectedColor = colorAt(Math.max(0, column), Math.max(0, row));
            // A tap with no listener set throws here, unlike the library, which notifies each
            // listener added to it and none when none were added.
            listener.onColorSelected(selectedColor);
            invalidate();
        }
        return true;
    }
}
