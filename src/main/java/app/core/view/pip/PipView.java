/*
 * Composes a picture-in-picture image from four bitmaps: the background covers the whole
 * container, the foreground covers the window box, and the container is drawn on top so its
 * see-through window shows the foreground. The same compose step paints both the on-screen view,
 * through matrix, and the exported bitmap, at the container's pixel size. The blur radius and the
 * window are set from outside and read on every draw, and each setter invalidates so the view
 * redraws.
 */
package app.core.view.pip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.core.util.FileUtils;
import lib.photo.editor.base.image.cache.BitmapCache;

/**
 * A picture-in-picture frame: the background photo (blurred on request) fills the container's
 * area, the foreground photo fills the container's window (the box the mark shows white), and the
 * container is drawn over both. The matrix places the container's area in the view.
 */
public class PipView extends View {
    public interface TouchListener {
        void onTouched();
    }

    public Bitmap foreground;
    public Bitmap background;
    public Bitmap container;
    public Bitmap mark;
    /**
     * Maps container coordinates to view coordinates; only onDraw applies it.
     */
    public Matrix matrix = new Matrix();
    public RectF window;
    /**
     * 0 draws the background without blur.
     */
    public int blurRadius;
    public BitmapCache blurCache = new BitmapCache();
    public TouchListener touchListener;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PipView(Context context, Bitmap foreground, Bitmap background, Bitmap container, Bitmap mark) {
        super(context);
        this.foreground = foreground;
        this.background = background;
        this.container = container;
        this.mark = mark;
    }

    public void setMatrix(Matrix matrix) {
        // The values are copied, so later changes to the caller's matrix don't reach the view.
        this.matrix.set(matrix);
        invalidate();
    }

    public Bitmap getForegroundBitmap() {
        return foreground;
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public void setForeground(Bitmap bitmap) {
        foreground = bitmap;
        invalidate();
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    /**
     * The one photo of both layers.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        foreground = bitmap;
        background = bitmap;
        invalidate();
    }

    /**
     * Blur of the background from the blur bar's progress (0..100).
     */
    public void setBlur(int progress) {
        // Progress 10 gives 2.5, which rounds to 3; progress 0 turns the blur off.
        blurRadius = Math.round(FileUtils.scaleProgress(progress));
        invalidate();
    }

    /**
     * The window as minX, minY, maxX, maxY of the mark's white pixels.
     */
    public void setCoorOfRectCover(float[] box) {
        // The max corner is an inclusive pixel, hence the +1: {10, 20, 109, 219} gives a 100x200
        // box.
        window = new RectF(box[0], box[1], box[2] + 1, box[3] + 1);
        invalidate();
    }

    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void release() {
        blurCache.clear();
    }

    /**
     * The frame at the container's size.
     */
    public Bitmap getBitmap() {
        // Drawn without matrix, so the result is in the container's own pixels.
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        compose(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the matrix from reaching later drawing on the same canvas.
        canvas.save();
        canvas.concat(matrix);
        compose(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down event notifies, and touchListener must be set before the first touch;
            // returning true claims the whole gesture for this view.
            touchListener.onTouched();
        }
        return true;
    }

    public void compose(Canvas canvas) {
        // The background fills the full container rect; until setCoorOfRectCover runs, window is
        // null and the foreground is skipped.
        Bitmap back = blurRadius > 0 ? blurCache.blurred(background, blurRadius) : background;
        drawCovering(canvas, back, new RectF(0, 0, container.getWidth(), container.getHeight()));
        if (window != null) {
            drawCovering(canvas, foreground, window);
        }
        // The container is drawn last, so its opaque parts cover both photos.
        canvas.drawBitmap(container, 0, 0, paint);
    }

    /**
     * Draws the bitmap scaled to cover the area, centred, cut to it.
     */
    public void drawCovering(Canvas canvas, Bitmap bitmap, RectF area) {
        // The larger ratio leaves no gap: a 400x400 bitmap in a 100x200 area gets scale 0.5, is
        // drawn at 200x200 and shifted 50 px left of the area, and the clip trims 50 px on each
        // side.
        float scale = Math.max(area.width() / bitmap.getWidth(), area.height() / bitmap.getHeight());
        Matrix place = new Matrix();
        place.setScale(scale, scale);
        place.postTranslate(area.centerX() - bitmap.getWidth() * scale / 2, area.centerY() - bitmap.getHeight() * scale / 2);
        canvas.save();
        canvas.clipRect(area);
        canvas.drawBitmap(bitmap, place, paint);
        canvas.restore();
    }
}
