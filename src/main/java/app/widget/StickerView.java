/*
 * Draws one bitmap sticker on a DecorateView, which supplies item.matrix, the selected flag,
 * contentRect, hit and the touch handling this class falls back to. sourceBitmap holds the
 * sticker's picture and shownBitmap the version actually drawn. Every setter that changes an
 * effect or the source calls refreshMode, which renders shownBitmap again from sourceBitmap, so
 * effects never stack on an already processed picture. onTouchEvent checks the delete icon, then
 * the zoom handle, then the body, and reports selection changes through OnSelectListener and
 * StickerListener. A second constructor gives the echo tool a variant whose shown picture is a
 * trail of fading copies.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.sticker.StickerInfo;
import app.core.util.LoadingDialog;
import app.model.StickerHolder;
import art.luxury.widgets.textsticker.DecorateView;
import lib.canvas.model.decorate.DecorateItem;
import lib.photo.editor.base.image.cache.BitmapCache;

/**
 * A picture sticker on the collage. While selected it shows a frame with a delete button (top left)
 * and a zoom/rotate handle (bottom right); a drag moves it, a double tap copies it, a long press
 * tells its OnLongClickListener (a text's: edit it). Its picture is
 * shown with the chosen opacity, blur, motion blur and focal zoom.
 */
public class StickerView extends DecorateView implements StickerHolder {
    public interface StickerListener {
        void onCopy(Bitmap bitmap, Matrix matrix);

        void onSelected(StickerView sticker);

        void onDeselected(StickerView sticker);
    }

    /**
     * Told when a sticker becomes the selected one, so the others can let go.
     */
    public interface OnSelectListener {
        void onStickerSelected(StickerView sticker);
    }

    public Bitmap sourceBitmap;
    /**
     * This is the same object as sourceBitmap when no effect is set; otherwise it is a new bitmap
     * of the source's size, or larger for the echo variant.
     */
    public Bitmap shownBitmap;
    public Bitmap deleteIcon;
    public Bitmap zoomIcon;
    public int bitmapAlpha = 255;
    public int blur;
    public float motionBlurDistance;
    public float motionBlurAngle;
    public int focalZoomHorizontal;
    public int focalZoomVertical;
    public OnSelectListener selectListener;
    public StickerListener stickerListener;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * zooming is true only while a gesture that began on the zoom handle lasts. startDistance and
     * startAngle then hold the finger's distance and angle from the content centre at the previous
     * event, so each move applies only the change since then.
     */
    public boolean zooming;
    public float startDistance;
    public float startAngle;
    public final GestureDetector doubleTap;

    public StickerView(Context context, Bitmap bitmap, Object unused, Bitmap deleteIcon, Bitmap zoomIcon, String path, String filePath) {
        super(context);
        this.sourceBitmap = bitmap;
        this.shownBitmap = bitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The matrix is copied so the duplicate can move without moving this sticker; the
                // duplicate gets the unprocessed source, not shownBitmap.
                stickerListener.onCopy(sourceBitmap, new Matrix(item.matrix));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press goes to performLongClick, so the view's OnLongClickListener decides
                // what happens.
                performLongClick();
            }
        });
    }

    /**
     * The echo tool's view of a sticker: its picture with a trail of fading copies behind it.
     */
    public StickerView(Context context, Bitmap bitmap, LoadingDialog loading) {
        this(context, bitmap, null, null, null, null, null);
        // echoMode has no initializer and is still 0 at this point, so a new echo sticker starts
        // with its copies offset along x only.
        shownBitmap = echo(bitmap, echoMode);
    }

    public int echoMode;

    public void setSize(int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Centres the content in the new size: a 300x200 picture in a 500x400 view is translated
        // by 100, 100. The translate replaces any earlier rotation or scale.
        item.matrix.setTranslate((width - contentWidth()) / 2f, (height - contentHeight()) / 2f);
    }

    /**
     * The trail runs to the left, upwards, or both in turn.
     */
    public void changeMode() {
        // Cycles through 0, 1, 2, then 0 again: mode 0 offsets the copies along x only, mode 1
        // along y only, and mode 2 along both.
        echoMode = (echoMode + 1) % 3;
        shownBitmap = echo(sourceBitmap, echoMode);
        invalidate();
    }

    public int getMode() {
        return echoMode;
    }

    public Bitmap getBitmap() {
        return shownBitmap;
    }

    /**
     * Four copies, each an eighth of the picture further along and fainter, under the picture.
     */
    public static Bitmap echo(Bitmap source, int mode) {
        // For a 400x200 picture the step is 50, so mode 2 makes a 600x400 result with copies drawn
        // from 0,0 through 200,200.
        int step = Math.max(source.getWidth(), source.getHeight()) / 8;
        int dx = mode == 1 ? 0 : step;
        int dy = mode == 0 ? 0 : step;
        Bitmap result = Bitmap.createBitmap(source.getWidth() + 4 * dx, source.getHeight() + 4 * dy, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i <= 4; i++) {
            // Alpha rises 51, 102, 153, 204, 255, so the fully opaque copy lies farthest along and
            // is drawn last, on top.
            paint.setAlpha(255 * (i + 1) / 5);
            canvas.drawBitmap(source, i * dx, i * dy, paint);
        }
        return result;
    }

    public void setTextAndStickerSelectedListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setStickerViewEditModeListener(StickerListener listener) {
        stickerListener = listener;
    }

    /**
     * Off while another view (an eraser) edits the picture: touches then pass through.
     */
    public boolean touchEnabled = true;
    public final StickerInfo stickerInfo = new StickerInfo();

    /**
     * Shows the picture with the current effects.
     */
    public void initialize() {
        refreshMode();
    }

    public Bitmap getSavedStickerBitmap() {
        return shownBitmap;
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blur;
    }

    public void setSizeBlur(int blur) {
        setBlurSticker(blur);
    }

    public DecorateItem getStickerData() {
        return getData();
    }

    public void setBlurSticker(int blur) {
        this.blur = blur;
        refreshMode();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        refreshMode();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /**
     * This takes vertical first, while updateTransform takes horizontal before vertical.
     */
    public void setFocalZoom(int vertical, int horizontal) {
        focalZoomVertical = vertical;
        focalZoomHorizontal = horizontal;
        refreshMode();
    }

    /**
     * Sets all effects at once: motion blur distance and angle, blur, focal zoom.
     */
    public void updateTransform(float distance, float angle, int blur, int focalHorizontal, int focalVertical) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        this.blur = blur;
        focalZoomHorizontal = focalHorizontal;
        focalZoomVertical = focalVertical;
        refreshMode();
    }

    public void setStickerSource(Bitmap bitmap) {
        sourceBitmap = bitmap;
        refreshMode();
    }

    /**
     * Renders the picture again with the current effects.
     */
    public void refreshMode() {
        shownBitmap = render(sourceBitmap, blur, motionBlurDistance, motionBlurAngle, focalZoomHorizontal, focalZoomVertical);
        invalidate();
    }

    public static Bitmap render(Bitmap source, int blur, float distance, float angle, int focalHorizontal, int focalVertical) {
        // With every effect off, the source itself is returned rather than a copy.
        if (blur <= 0 && distance <= 0 && focalHorizontal <= 0 && focalVertical <= 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = source;
        if (blur > 0) {
            // Whatever size BitmapCache.blur returns, it is scaled back to w x h, so the later
            // stages and contentWidth keep the source's size.
            result = Bitmap.createScaledBitmap(BitmapCache.blur(source, blur), w, h, true);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (distance > 0) {
            Bitmap moved = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(moved);
            // distance is in fiftieths of the width on each side: distance 5 on a 200 px wide
            // picture gives length 20, so the copies span -20 to +20 along the angle.
            float length = distance * w / 50f;
            double radians = Math.toRadians(angle);
            int copies = 8;
            for (int i = 0; i < copies; i++) {
                // t steps evenly from -1 to 1 over 8 copies while alpha falls 255, 127, 85 and so
                // on. The copy at -length is therefore the strongest, and offsets past the w x h
                // canvas are clipped.
                float t = -1 + 2f * i / (copies - 1);
                paint.setAlpha(255 / (i + 1));
                canvas.drawBitmap(result, (float) (Math.cos(radians) * length * t), (float) (Math.sin(radians) * length * t), paint);
            }
            result = moved;
        }
        if (focalHorizontal > 0 || focalVertical > 0) {
            Bitmap zoomed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(zoomed);
            // The focal values are percentages of the size: 50 and 50 on a 400x300 picture put the
            // zoom centre at 200,150.
            float px = w * focalHorizontal / 100f;
            float py = h * focalVertical / 100f;
            int copies = 6;
            for (int i = 0; i < copies; i++) {
                Matrix matrix = new Matrix();
                // Six copies scaled from 1.00 up to 1.15 about that point, each fainter than the
                // last, give a radial smear clipped to the canvas.
                matrix.setScale(1 + 0.03f * i, 1 + 0.03f * i, px, py);
                paint.setAlpha(255 / (i + 1));
                canvas.drawBitmap(result, matrix, paint);
            }
            result = zoomed;
        }
        return result;
    }

    public void setViewSelected(boolean selected) {
        // Selecting always notifies both listeners, even if the sticker was already selected.
        // Deselecting notifies only StickerListener, and only when the sticker was selected.
        if (selected) {
            if (selectListener != null) {
                selectListener.onStickerSelected(this);
            }
            if (stickerListener != null) {
                stickerListener.onSelected(this);
            }
            this.selected = true;
        } else if (this.selected) {
            this.selected = false;
            if (stickerListener != null) {
                stickerListener.onDeselected(this);
            }
        }
        invalidate();
    }

    /**
     * Drops the selection frame without telling the listeners.
     */
    public void unselect() {
        selected = false;
        invalidate();
    }

    @Override
    public float contentWidth() {
        // Sizes come from shownBitmap, so the frame corners grow with the echo trail rather than
        // staying at the source's size.
        return shownBitmap.getWidth();
    }

    @Override
    public float contentHeight() {
        return shownBitmap.getHeight();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (shownBitmap != null && !shownBitmap.isRecycled()) {
            bitmapPaint.setAlpha(bitmapAlpha);
            canvas.drawBitmap(shownBitmap, 0, 0, bitmapPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The icons are drawn after super.onDraw so they sit above the content.
        super.onDraw(canvas);
        if (selected) {
            float[] corners = corners();
            if (deleteIcon != null) {
                // Each icon is centred on its corner: entries 0 and 1 are the top left, and
                // entries 4 and 5 the bottom right.
                canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, corners[4] - zoomIcon.getWidth() / 2f, corners[5] - zoomIcon.getHeight() / 2f, null);
            }
        }
    }

    /**
     * The content's corners on the view: top left, top right, bottom right, bottom left.
     */
    public float[] corners() {
        float[] corners = {0, 0, contentWidth(), 0, contentWidth(), contentHeight(), 0, contentHeight()};
        // mapPoints applies the whole matrix, so after a rotation or flip the corners, and the
        // icons drawn on them, follow the turned content.
        item.matrix.mapPoints(corners);
        return corners;
    }

    public boolean onIcon(Bitmap icon, float x, float y, float cx, float cy) {
        // The hit radius is half the icon's larger side plus 8 px, so a 48 px icon gives 32; with
        // no icon it is 24 px.
        float radius = icon == null ? 24 : Math.max(icon.getWidth(), icon.getHeight()) / 2f + 8;
        return Math.hypot(x - cx, y - cy) < radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // Returning false lets the touch reach the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float[] corners = corners();
        RectF content = contentRect();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a selected sticker's delete icon counts, and it is tested before the zoom
            // handle, so deleting wins where the two overlap.
            if (selected && onIcon(deleteIcon, x, y, corners[0], corners[1])) {
                // Deselecting before removal lets onDeselected run while the view still has a
                // parent.
                setViewSelected(false);
                ((ViewGroup) getParent()).removeView(this);
                return true;
            }
            zooming = selected && onIcon(zoomIcon, x, y, corners[4], corners[5]);
            if (zooming) {
                startDistance = (float) Math.hypot(x - content.centerX(), y - content.centerY());
                startAngle = (float) Math.toDegrees(Math.atan2(y - content.centerY(), x - content.centerX()));
                return true;
            }
            if (!hit(x, y)) {
                // Touches that hit places outside the content return false, so a sticker beneath
                // can take them.
                return false;
            }
            if (!selected) {
                setViewSelected(true);
            }
        }
        if (zooming) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float distance = (float) Math.hypot(x - content.centerX(), y - content.centerY());
                float angle = (float) Math.toDegrees(Math.atan2(y - content.centerY(), x - content.centerX()));
                // Scaling is skipped while startDistance is 0, which happens when the touch
                // started exactly on the centre; the ratio would otherwise divide by zero.
                if (startDistance > 0) {
                    // A finger moving from 100 to 120 px away from the centre scales the sticker
                    // by 1.2 about that centre.
                    item.matrix.postScale(distance / startDistance, distance / startDistance, content.centerX(), content.centerY());
                }
                item.matrix.postRotate(angle - startAngle, content.centerX(), content.centerY());
                // The new values become the reference, so the next move applies only its own
                // change.
                startDistance = distance;
                startAngle = angle;
                invalidate();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                zooming = false;
                if (touchUpListener != null) {
                    // A zoom reports its final item to touchUpListener when the finger lifts.
                    touchUpListener.onTouchUp(item);
                }
            }
            return true;
        }
        // The gesture detector sees every event the zoom handle did not take, before the base
        // class handles it.
        doubleTap.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * The frame editor's view of the sticker: the sticker itself; its colour index and the picture
     * a colour was laid on.
     */
    public final View contentView = this;
    /**
     * This stays null until setColorBitmap first runs, and from then on keeps the picture as it
     * was before any colour.
     */
    public Bitmap colorSourceBitmap;
    public int colorStickerIndex;

    public boolean isViewSelected() {
        return selected;
    }

    public void invalidateSticker() {
        invalidate();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /**
     * Shows bitmap, a colour laid on the sticker's picture; the first one keeps the picture it was
     * laid on, so "none" can bring it back.
     */
    public void setColorBitmap(Bitmap bitmap) {
        if (colorSourceBitmap == null) {
            // Only the first colour records the base picture, so a second colour is not laid over
            // the first one.
            colorSourceBitmap = sourceBitmap;
        }
        setBitmapSticker(bitmap);
    }

    /**
     * The picture each colour is laid on: the sticker's own, as it was before the first colour.
     */
    public Bitmap getColorSource() {
        return colorSourceBitmap != null ? colorSourceBitmap : sourceBitmap;
    }

    public void setBitmapSticker(Bitmap bitmap) {
        sourceBitmap = bitmap;
        refreshMode();
    }

    /**
     * Lays the sticker where it is first shown: its picture centred on its container.
     */
    public void finishPlacement() {
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0) {
            // The sticker is placed only once the parent has been laid out; before that the width
            // is 0 and the matrix is left as it was.
            item.matrix.setTranslate((parent.getWidth() - contentWidth()) / 2f, (parent.getHeight() - contentHeight()) / 2f);
        }
        invalidate();
    }

    /**
     * Told of the photo under the sticker and its matrix when the sticker is laid. The sticker
     * keeps its own picture: a colour's "none" brings that back, not the photo.
     */
    public void bindImage(Matrix matrix, Bitmap bitmap) {
    }

    public void rotate(float degrees) {
        RectF content = contentRect();
        // Rotates about the centre of contentRect, after any earlier transform.
        item.matrix.postRotate(degrees, content.centerX(), content.centerY());
        invalidate();
    }

    public void flip() {
        RectF content = contentRect();
        // Mirrors horizontally about the centre of contentRect, after any earlier transform.
        item.matrix.postScale(-1, 1, content.centerX(), content.centerY());
        invalidate();
    }
}
