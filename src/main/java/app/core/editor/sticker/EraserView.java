/*
 * Keeps an editable ARGB copy of the sticker's bitmap and draws it through viewMatrix, which is
 * first set to fit the view. Touches are mapped back into picture pixels and drawn onto that copy
 * with a round brush, so brush sizes are in picture pixels at any zoom. Before each stroke the
 * copy is snapshotted onto undoStack. Undo and redo swap whole bitmaps between the stacks and the
 * current one, and the listener hears the new button states. The original bitmap is never drawn
 * on; the restore brush paints from it.
 */
package app.core.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.widget.StickerView;

/**
 * Erases parts of a sticker's picture: shows a copy fitted to the view; a finger stroke erases it
 * (mode 2), brings the original back (mode 3) or, in mode 4, drags and pinches the view. Each stroke
 * can be undone and redone.
 */
public class EraserView extends View {
    public interface UndoRedoListener {
        void onUndoDisabled();

        void onRedoEnabled();

        void onRedoDisabled();

        void onUndoEnabled();
    }

    public static final int MODE_ERASE = 2;
    public static final int MODE_ZOOM = 4;

    /**
     * Serves only as the source for restoring; every stroke goes to edited.
     */
    public final Bitmap original;
    public Bitmap edited;
    public Canvas editCanvas;
    public int mode = MODE_ERASE;
    public int sizeEraser = 50;
    public int hardness = 50;
    public int bitmapAlpha = 255;
    public UndoRedoListener listener;
    /**
     * Whole-bitmap snapshots, with the most recent last; each one is a full copy of the picture.
     */
    public final ArrayList<Bitmap> undoStack = new ArrayList<>();
    public final ArrayList<Bitmap> redoStack = new ArrayList<>();
    public final Matrix viewMatrix = new Matrix();
    /**
     * Set once the fit has been applied, so later size changes keep the user's zoom and pan.
     */
    public boolean fitted;
    public final Path stroke = new Path();
    /**
     * The previous touch point: in picture pixels while drawing, in view pixels while zooming.
     */
    public float lastX;
    public float lastY;
    /**
     * The finger spacing at the last two-finger event. A value of 0 means no pinch has happened
     * since the last first touch.
     */
    public float lastDistance;
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EraserView(Context context, StickerView sticker) {
        super(context);
        original = sticker.sourceBitmap;
        edited = original.copy(Bitmap.Config.ARGB_8888, true);
        // A photo decoded from a JPEG has no alpha, and erased pixels must show as transparent.
        edited.setHasAlpha(true);
        editCanvas = new Canvas(edited);
    }

    public void setUndoRedoStateChangeListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSizeEraser(int size) {
        // Clamped to at least 1, so the brush always covers at least one picture pixel.
        sizeEraser = Math.max(1, size);
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return hardness;
    }

    /**
     * The frame editor's photo matrix and canvas, which the eraser is laid over.
     */
    public Matrix pipMatrix;
    public View pipView;

    public void setPipMatrix(Matrix matrix) {
        pipMatrix = matrix;
    }

    public void setPipView(View view) {
        pipView = view;
    }

    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        invalidate();
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public Bitmap getSourceBitmap() {
        return edited;
    }

    /**
     * Drops the undo history once the edited picture has been taken.
     */
    public void finishEditing() {
        // The current edited bitmap stays and only the snapshots are dropped; the listener is not
        // told.
        undoStack.clear();
        redoStack.clear();
    }

    public void undo() {
        if (!undoStack.isEmpty()) {
            // The current bitmap moves to redo and the last snapshot becomes current, so no copy
            // is made here. The listener hears the states even when the stack was empty.
            redoStack.add(edited);
            setEdited(undoStack.remove(undoStack.size() - 1));
        }
        notifyListener();
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            undoStack.add(edited);
            setEdited(redoStack.remove(redoStack.size() - 1));
        }
        notifyListener();
    }

    /**
     * A new Canvas is needed because a Canvas draws into one fixed bitmap.
     */
    public void setEdited(Bitmap bitmap) {
        edited = bitmap;
        editCanvas = new Canvas(edited);
        invalidate();
    }

    /**
     * listener has no null check, so it must be set before the first stroke ends or before undo or
     * redo is called.
     */
    public void notifyListener() {
        if (undoStack.isEmpty()) {
            listener.onUndoDisabled();
        } else {
            listener.onUndoEnabled();
        }
        if (redoStack.isEmpty()) {
            listener.onRedoDisabled();
        } else {
            listener.onRedoEnabled();
        }
    }

    public void fit() {
        if (!fitted && getWidth() > 0 && getHeight() > 0) {
            // For a 1000×800 view and a 2000×1000 picture, the scale is min(0.5, 0.8) = 0.5. The
            // picture then shows at 1000×500 and is moved down (800 − 500) / 2 = 150 to centre it.
            float scale = Math.min(getWidth() / (float) edited.getWidth(), getHeight() / (float) edited.getHeight());
            viewMatrix.setScale(scale, scale);
            viewMatrix.postTranslate((getWidth() - edited.getWidth() * scale) / 2, (getHeight() - edited.getHeight() * scale) / 2);
            fitted = true;
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Alpha only dims what is shown; the edited pixels are unchanged.
        bitmapPaint.setAlpha(bitmapAlpha);
        canvas.drawBitmap(edited, viewMatrix, bitmapPaint);
    }

    /**
     * The brush for the current mode, sizeEraser picture pixels wide: erasing clears, redrawing
     * paints the original back. A hardness under 100 softens the brush edge.
     */
    public Paint brush() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float width = sizeEraser;
        paint.setStrokeWidth(width);
        // The blur radius grows as hardness falls: a width of 50 at hardness 50 gives 50 × 50 /
        // 200 = 12.5. The 0.5 floor keeps the radius above zero for tiny widths or hardness near
        // 100.
        if (hardness < 100) {
            paint.setMaskFilter(new BlurMaskFilter(Math.max(0.5f, width * (100 - hardness) / 200f), BlurMaskFilter.Blur.NORMAL));
        }
        // DST_OUT clears the pixels under the stroke. Any other mode paints from a shader of the
        // original, which lines up because edited is a same-size copy drawn in the same picture
        // coordinates.
        if (mode == MODE_ERASE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            return zoom(event);
        }
        // Inverting viewMatrix turns the touch into a picture pixel, so the stroke lands on the
        // right spot at any zoom.
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The snapshot is taken before the first dab, and the redo history is dropped
                // because a new stroke branches away from it.
                undoStack.add(edited.copy(Bitmap.Config.ARGB_8888, true));
                redoStack.clear();
                stroke.reset();
                stroke.moveTo(point[0], point[1]);
                // A 0.1 pixel segment, so a tap without movement still leaves a round dot.
                stroke.lineTo(point[0] + 0.1f, point[1]);
                editCanvas.drawPath(stroke, brush());
                break;
            case MotionEvent.ACTION_MOVE:
                // Each event draws only the segment since the last point; the path is reset so
                // earlier segments are not drawn again.
                stroke.reset();
                stroke.moveTo(lastX, lastY);
                stroke.lineTo(point[0], point[1]);
                editCanvas.drawPath(stroke, brush());
                break;
            case MotionEvent.ACTION_UP:
                // Button states change only when the finger lifts, after the snapshot taken on the
                // down event.
                notifyListener();
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }

    public boolean zoom(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float distance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
            // Scales by the change in spacing about the midpoint, so fingers going from 200 to 300
            // px apart zoom by 1.5. The first two-finger event only records the spacing.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                viewMatrix.postScale(distance / lastDistance, distance / lastDistance,
                        (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastDistance = distance;
        } else {
            // Panning happens only while lastDistance is 0, that is, between a first touch and any
            // pinch. Once two fingers have been down, one-finger moves don't pan until the next
            // first touch.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance == 0) {
                viewMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastDistance = 0;
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        invalidate();
        return true;
    }
}
