/*
 * Draws a line of text in the bottom right corner of a picture placed at (offsetX, offsetY) with
 * scale, and answers taps on that text. hidden controls both drawing and touches, while removed
 * remembers that the mark was taken away. As a result, restore brings back only a mark that was
 * not removed, and setHidden(false) clears removed while setVisible leaves it.
 */
package art.luxury.feature.watermark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import luxury.art.blend.me.photo.maker.R;

/**
 * The app's name written in the bottom right corner of the picture on the frame editor's canvas.
 * The picture is bitmap, drawn at (offsetX, offsetY) with the given scale. A tap on the words runs
 * onClick. Hidden, it is neither drawn nor saved; removed, it stays hidden until it is picked again.
 */
public class WaterMarkView extends View {
    public final Bitmap bitmap;
    public float offsetX;
    public float offsetY;
    public float scale;
    public boolean removed;
    public boolean hidden;
    public final Runnable onClick;
    public final String text;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public float positionX;
    public float positionY;

    public WaterMarkView(Activity activity, Bitmap bitmap, float offsetX, float offsetY, float scale, boolean removed, Runnable onClick) {
        super(activity);
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.removed = removed;
        // A mark created as removed starts hidden.
        this.hidden = removed;
        this.onClick = onClick;
        text = activity.getString(R.string.store_app_name);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        updatePosition();
    }

    /**
     * Places the words in the picture's bottom right corner, their height a twentieth of the
     * picture's shown height.
     */
    public void updatePosition() {
        // With no bitmap the picture counts as 0 by 0, so the words sit up and to the left of the
        // offset, at the 12-pixel minimum size.
        float width = bitmap == null ? 0 : bitmap.getWidth() * scale;
        float height = bitmap == null ? 0 : bitmap.getHeight() * scale;
        // For example, a 1000-pixel-tall picture at scale 0.8 is shown 800 tall, which gives size
        // 40 and margin 20. The baseline then sits 20 above the bottom, and the words end 20 from
        // the right edge.
        textPaint.setTextSize(Math.max(12, height / 20));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float margin = textPaint.getTextSize() / 2;
        positionX = offsetX + width - textBounds.width() - margin;
        // positionY is the text baseline, and onTouchEvent uses it as the bottom of the hit box.
        positionY = offsetY + height - margin;
        invalidate();
    }

    public String getWaterMarkText() {
        return text;
    }

    public float getWaterMarkPositionX() {
        return positionX;
    }

    public float getWaterMarkPositionY() {
        return positionY;
    }

    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Showing the mark through this method counts as picking it again, so removed is cleared.
        if (!hidden) {
            removed = false;
        }
        invalidate();
    }

    public void setVisible(boolean visible) {
        // Unlike setHidden, this leaves removed as it is, so a later restore hides a removed mark
        // again.
        hidden = !visible;
        invalidate();
    }

    public boolean isRemoved() {
        return removed;
    }

    public void removeWatermark() {
        removed = true;
        hidden = true;
        invalidate();
    }

    /**
     * Shows it again unless it was removed.
     */
    public void restore() {
        hidden = removed;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!hidden) {
            canvas.drawText(text, positionX, positionY, textPaint);
        }
    }

    /**
     * Only a touch on the shown words is taken; the others reach the canvas below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onText = !hidden && event.getX() >= positionX && event.getX() <= positionX + textBounds.width()
                && event.getY() >= positionY - textBounds.height() && event.getY() <= positionY;
        // Returning true on the down lets the up arrive. onClick runs only if the finger is still
        // over the words when it is lifted.
        if (onText && event.getActionMasked() == MotionEvent.ACTION_UP) {
            onClick.run();
        }
        return onText;
    }
}
