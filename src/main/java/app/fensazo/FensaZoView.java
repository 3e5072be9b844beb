/*
 * Keeps the photo, an upper picture and a mask the size of the photo, and composes them into
 * layer. render draws the upper picture (or, in any mode other than 1, the photo) and keeps it
 * only where the mask is opaque. onDraw puts layer over the other picture through matrix. Touches
 * either edit the mask with the brush from brush(), after snapshotting it onto undoStack, or, in
 * zoom state, change matrix. undoStateListener must be set before the first stroke or undo,
 * because both call it. After release, mask and layer are recycled and the view must not draw
 * again.
 */
package app.fensazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.brush.BrushOptionsController;
import lib.photo.editor.base.image.cache.BitmapCache;

/**
 * The brush canvas of the blur and colour splash screen: an upper picture (the blurred or grey
 * photo, or the given overlay) over a lower one (the photo). A stroke erases the upper picture or
 * restores it; in zoom state a drag moves and a pinch scales the view. Mode 2 swaps the two
 * pictures, keeping the brushed areas. Each stroke can be undone.
 */
public class FensaZoView extends View {
    public final Bitmap bitmap;
    /**
     * The generated upper picture. Only the blur-or-grey constructor and setBlurBitmap set it; the
     * other constructor leaves it null.
     */
    public Bitmap effect;
    public Bitmap upper;
    /**
     * Opaque where the upper picture shows; the brush makes it transparent where the picture is
     * erased. It is the photo's size, so touch points in photo pixels fall straight onto it.
     */
    public final Bitmap mask;
    public final Canvas maskCanvas;
    public Bitmap layer;
    /**
     * Only the value 1 is checked: 1 keeps the upper picture on top, and any other value swaps the
     * two pictures.
     */
    public int mode = 1;
    public boolean blurMode;
    public boolean restore;
    public boolean zoom;
    public int strokeWidth = 50;
    public int blurRadius = 50;
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    /**
     * One full copy of the mask per stroke, taken when the stroke starts and kept until it is
     * undone or release runs.
     */
    public final ArrayList<Bitmap> undoStack = new ArrayList<>();
    public BrushOptionsController undoStateListener;
    public float lastX;
    public float lastY;
    /**
     * The finger distance at the last two-pointer event; 0 means no pinch is in progress.
     */
    public float lastDistance;

    /**
     * blur true: the blurred photo over the photo; false: the grey photo over it (colour splash).
     */
    public FensaZoView(Context context, Bitmap bitmap, Boolean blur) {
        // The first blur uses radius 25; setBlurBitmap can redo it with another radius.
        this(context, bitmap, blur ? BitmapCache.blur(bitmap, 25) : grey(bitmap));
        blurMode = blur;
        effect = upper;
    }

    public FensaZoView(Context context, Bitmap bitmap, Bitmap upper) {
        super(context);
        this.bitmap = bitmap;
        this.upper = upper;
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The mask is fully opaque at the start, so the whole upper picture shows until something
        // is erased.
        mask.eraseColor(Color.BLACK);
        maskCanvas = new Canvas(mask);
        render();
    }

    public static Bitmap grey(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns every pixel grey and keeps its alpha.
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /**
     * The upper picture (scaled to the photo's size) with the brushed areas taken out.
     */
    public void render() {
        layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        // The null source rect stretches the whole picture over the layer, so an upper picture of
        // another size is scaled to the photo's size.
        canvas.drawBitmap(mode == 1 ? upper : bitmap, null, new Rect(0, 0, layer.getWidth(), layer.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        // DST_IN keeps each layer pixel scaled by the mask's alpha at that point, so transparent
        // parts of the mask cut holes in the layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // matrix maps photo pixels to the screen; onTouchEvent uses its inverse for the way back.
        canvas.concat(matrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mode == 1 ? bitmap : upper, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.drawBitmap(layer, 0, 0, paint);
    }

    public void setScale(float scale) {
        // Replaces the whole matrix, dropping any translation or pinch. setTranslate adds to it,
        // and setCanvasMatrix replaces it again and drops the scale.
        matrix.setScale(scale, scale);
        invalidate();
    }

    public void setTranslate(float x) {
        matrix.postTranslate(x, 0);
        invalidate();
    }

    /**
     * Lays the photo y pixels down.
     */
    public void setCanvasMatrix(float y) {
        matrix.setTranslate(0, y);
        invalidate();
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStrokeWidth(int width) {
        // A width of 0 or below becomes 1.
        strokeWidth = Math.max(1, width);
    }

    /**
     * The brush's softness setting: 0 gives the softest edge, 100 a hard one.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setStateZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /**
     * In blur mode, blurs the upper picture by radius again.
     */
    public void setBlurBitmap(int radius) {
        if (blurMode) {
            // Blurs the photo itself, not the current upper picture, so calling this again with a
            // new radius does not pile blur on blur.
            upper = effect = BitmapCache.blur(bitmap, radius);
            render();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        render();
    }

    public void setOnUndoStateListener(BrushOptionsController listener) {
        undoStateListener = listener;
    }

    public View.OnClickListener getOnUndoClick() {
        return view -> undo();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // Clearing first matters: the snapshot drawn alone would blend with the current mask
            // instead of replacing it.
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawBitmap(undoStack.remove(undoStack.size() - 1), 0, 0, null);
            render();
            // Tells the listener whether another undo is left.
            undoStateListener.setUndoEnabled(!undoStack.isEmpty());
        }
    }

    public Bitmap getMaskBitmap() {
        // Returns the cut layer, not the mask itself.
        return layer;
    }

    /**
     * The picture as shown: the lower picture with the brushed upper one over it.
     */
    public Bitmap getOriginalBitmap() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mode == 1 ? bitmap : upper, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(layer, 0, 0, null);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom) {
            return zoom(event);
        }
        float[] point = {event.getX(), event.getY()};
        // The inverse is worked out on every event, so it follows the latest zoom.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This snapshot serves both undo and the redraw below, where the whole stroke is drawn
            // fresh over it on every move.
            undoStack.add(mask.copy(Bitmap.Config.ARGB_8888, false));
            undoStateListener.setUndoEnabled(true);
            path.reset();
            path.moveTo(point[0], point[1]);
        }
        path.lineTo(point[0], point[1]);
        // Each event redraws the whole stroke on the mask as it was before the stroke.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, null);
        maskCanvas.drawPath(path, brush());
        render();
        return true;
    }

    /**
     * A round stroke whose edge is blurred the more the softer the brush: erasing takes the upper
     * picture out, restoring puts it back.
     */
    public Paint brush() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // Only alpha matters on the mask, so the colour is opaque black.
        paint.setColor(Color.BLACK);
        // Example: strokeWidth 50 with blurRadius 50 gives 50 × 25 × 1.8 / 200 = 11.25. blurRadius
        // 100 gives 0, a hard edge with no mask filter, and blurRadius 0 gives 22.5.
        float blur = strokeWidth * (50 - blurRadius / 2f) * 1.8f / 200f;
        if (blur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        // Erasing uses DST_OUT to remove mask alpha under the stroke; restoring draws opaque black
        // normally, which puts the alpha back.
        if (!restore) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        return paint;
    }

    public boolean zoom(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first two-pointer event only records the distance, so scaling always starts from
            // a real earlier value. Example: fingers that move from 200 to 300 pixels apart scale
            // the view by 1.5 about their midpoint.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                float scale = distance / lastDistance;
                matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastDistance = distance;
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            // Clearing lastDistance makes the next pinch start fresh. lastX and lastY are stored
            // on every one-pointer event, so a drag moves the view by the change since the
            // previous event.
            lastDistance = 0;
            lastX = event.getX();
            lastY = event.getY();
        }
        invalidate();
        return true;
    }

    public void release() {
        // The photo and the upper picture are not recycled here.
        mask.recycle();
        layer.recycle();
        undoStack.clear();
    }
}
