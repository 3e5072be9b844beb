/*
 * Custom view that lets the user trace a closed outline over a bitmap, cuts out the enclosed
 * pixels, and then draws a trail of fading copies of the cut-out that follows the finger. Touches
 * first fill the points list. When the trace closes, either back near its start or on release
 * after enough points, applyCrop masks the source, records the bounds and the crop bitmap, and
 * notifies the OnCropDoneListener. After that, touches only move the end of the trail, and onDraw
 * switches from the dashed freehand stroke to the trail plus a straight-edged outline. reset
 * returns the view to tracing.
 */
package app.cropper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import app.editor.util.CropStyles;

import java.util.ArrayList;
import java.util.List;

public class EraserView extends View implements View.OnTouchListener {
    public Bitmap sourceBitmap;
    public Bitmap croppedBitmap;
    public Bitmap maskBitmap;
    public Paint strokePaint;

    public Path path;

    public List<Point> points;
    public Point firstPoint = null;
    public Point lastPoint = null;

    public Paint outlinePaint;

    public DashPathEffect dashEffect;

    /**
     * State flags: drawing means points are still being collected, cropReady switches onDraw to
     * the trail, finished omits the outline, and applied is what isApplied reports.
     */
    public boolean drawing = true;
    public boolean hasFirstPoint = false;
    public boolean cropReady = false;
    public boolean finished = false;
    public boolean applied = false;
    /**
     * Number of steps in the trail, and the divisor for every offset and opacity in onDraw, so it
     * must stay at least 1.
     */
    public int imageCount = 5;
    public int color = CropStyles.white;
    /**
     * Reused for every copy in a frame and reset before each one.
     */
    public Matrix matrix = new Matrix();
    public Paint ghostPaint = new Paint();
    public Rect cropRect;
    public Rect bounds;
    /**
     * Last touch after the crop, which is the end of the trail. Both stay 0 until the first touch
     * after cropping.
     */
    public float touchX;
    public float touchY;
    /**
     * Top-left corner of the crop bounds, where the fully opaque copy is drawn over the pixels it
     * came from.
     */
    public float originX;
    public float originY;
    public OnCropDoneListener listener;

    public interface OnCropDoneListener {
        void onCropDone();
    }


    public EraserView(Context context, Bitmap source, OnCropDoneListener listener) {
        super(context);
        this.sourceBitmap = source;
        dashEffect = CropStyles.createDashEffect();
        this.listener = listener;
        init();
    }

    /**
     * Both paints are dashed, 5 px wide, in the current colour. The outline paint also rounds its
     * joins and caps for the straight-edged closed shape.
     */
    public final void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(this.dashEffect);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(this.color);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setPathEffect(this.dashEffect);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(this.color);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);

        points = new ArrayList<>();

        hasFirstPoint = false;
        setOnTouchListener(this);
    }

    /**
     * croppedBitmap and bounds are kept, but cropReady is false, so onDraw ignores them. path is
     * set to null so the next applyCrop builds a fresh one.
     */
    public void reset() {
        points.clear();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(this.dashEffect);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(this.color);

        points = new ArrayList<>();

        hasFirstPoint = false;
        cropReady = false;
        finished = false;
        applied = false;
        path = null;
        drawing = true;

        invalidate();
    }

    /**
     * bounds is set only by applyCrop, so these getters belong after a crop.
     */
    public int getBoundLeft() {
        return bounds.left;
    }

    public int getBoundTop() {
        return bounds.top;
    }

    @Override
    public void onDraw(Canvas canvas) {

        Path path;
        Paint paint;

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
        }

        if(cropReady) {

            matrix.reset();
            matrix.setTranslate(originX, originY);
            canvas.drawBitmap(croppedBitmap, matrix, ghostPaint);

            float currentImagePos = 0;
            float deltaXFromCenter = 0;
            float deltaYFromCenter = 0;

            // Half the crop's width and height, because originX equals bounds.left. Subtracting
            // them below centres the last copy on the touch point.
            float dX = (cropRect.right - originX) / 2.0f;
            float dY = (cropRect.bottom - originY) / 2.0f;

            // faded copies stepping from the crop origin toward the touch point
            for(int t=imageCount; t>=0; t--) {

                ghostPaint.reset();
                matrix.reset();

                // Integer division happens before the float cast. With imageCount 5, t=2 gives 100
                // - 40 = 60, so alpha is 153. t=0 gives 255, and t=5 gives 0.
                float opacity = 255 * (((float) (100 - (100 * t / imageCount))) / 100.0f);

                // Alpha 0 is raised to 25, so the copy farthest from the origin stays faintly
                // visible.
                ghostPaint.setAlpha((int) opacity == 0 ? 25 : (int) opacity);
                deltaXFromCenter = (touchX - dX) - originX;
                deltaYFromCenter = (touchY - dY) - originY;
                currentImagePos = deltaXFromCenter / imageCount * t;
                // Example: origin (100,200), a crop of 80x60 and a touch at (300,400) give deltas
                // of 160 and 170. At t=5 of 5 the copy lands at (260,370), centred on the finger.
                // Looping down to t=0 draws the opaque origin copy last, on top.
                matrix.setTranslate((originX + currentImagePos), (originY + ((deltaYFromCenter / imageCount) * t)));
                canvas.drawBitmap(croppedBitmap, matrix, ghostPaint);

            }

            // Set by renderCroppedBitmap, so the exported frame carries no dashed outline.
            if(finished)
                return;
            path = this.path;
            paint = outlinePaint;
        } else {
            // Points are taken in pairs. With five points, p0 is the moveTo, then quadTo(p2,p3),
            // then lineTo(p4); p1 is never drawn.
            path = new Path();
            boolean first = true;

            for(int i =0;i<points.size();i+=2){
                Point point = points.get(i);
                if(first){
                    first = false;
                    path.moveTo(point.x, point.y);
                }
                else if(i<points.size()-1){
                    Point next = points.get(i+1);
                    path.quadTo(point.x, point.y, next.x, next.y);
                }else{
                    lastPoint = points.get(i);
                    path.lineTo(point.x, point.y);
                }
            }

            paint = strokePaint;

        }

        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touch coordinates are truncated to whole pixels.
        Point point = new Point();
        point.x = (int)event.getX();
        point.y = (int)event.getY();
        // After the crop, touches only move the end of the trail.
        if(cropReady){
            touchX = event.getX();
            touchY = event.getY();
            invalidate();
            return true;
        }
        if (drawing) {
            // Closing near the start appends firstPoint again so the polygon ends where it began.
            if (hasFirstPoint && isNear(firstPoint, point)) {
                points.add(firstPoint);
                drawing = false;
                applyCrop();
            } else {
                points.add(point);
            }

            // On the very first touch hasFirstPoint is still false, so the closing check above is
            // skipped and that touch becomes the start.
            if (!hasFirstPoint) {
                firstPoint = point;
                hasFirstPoint = true;
            }
        }
        invalidate();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastPoint = point;
            // on release, close the outline back to the first point
            if (drawing && points.size() > 12) {
                if(! isNear(firstPoint, lastPoint)) {
                    drawing = false;
                    points.add(firstPoint);
                    applyCrop();
                }
            }
        }
        return true;
    }

    /**
     * Both axis tests are strict, so each coordinate must be within 2 px. Source (100,100) is near
     * (102,98) but not near (103,100). The result is also false until 10 points exist.
     */
    public final boolean isNear(Point source, Point destination) {
        int x = destination.x;
        int y = destination.y;
        int tolerance = 3;
        int top = y - tolerance;
        int bottom = y + tolerance;
        int right = x + tolerance;
        int left = x - tolerance;
        if (left < source.x && source.x < right) {
            if (top < source.y && source.y < bottom) {
               return points.size() >= 10;
            }
        }
        return false;
    }

    public void applyCrop() {

        // The mask matches the view's size, not the bitmap's, and uses the source's pixel config.
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), this.sourceBitmap.getConfig());
        Canvas canvas = new Canvas(maskBitmap);

        // ghostShape is filled to form the mask, while path is kept as the outline that onDraw
        // strokes with outlinePaint.
        Path ghostShape = new Path();
        if (path == null) {
            path = new Path();
        }
        path.reset();

        for (int i = 0; i < points.size(); i++) {
            ghostShape.lineTo(points.get(i).x, points.get(i).y);
            if (i == 0) {
                path.moveTo(points.get(0).x, points.get(0).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }

        // The default fill style makes the shape opaque. SRC_IN then keeps source pixels only
        // where the mask already has alpha.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(ghostShape, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        // The region is clipped to the mask. Its bounding box is cut from the mask, so pixels
        // outside the outline stay transparent in croppedBitmap.
        Region region = new Region();
        region.setPath(ghostShape,
                new Region(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()));
        bounds = region.getBounds();
        Rect cropRect = bounds;

        originX = bounds.left;
        originY = bounds.top;

        this.cropRect = cropRect;
        croppedBitmap = Bitmap.createBitmap(maskBitmap, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height());
        cropReady = true;
        applied = true;
        invalidate();
        // The listener is notified only after all crop state is set, so the fragment's callbacks
        // see a finished crop.
        if(listener != null) {
            listener.onCropDone();
        }
    }

    /**
     * Redraws right away. Callers must keep count at least 1, as the fragment's seek listener
     * does.
     */
    public void setImageCount(int count) {
        imageCount = count;
        invalidate();
    }

    /**
     * draw runs onDraw synchronously into the new bitmap, at the source bitmap's size. finished
     * stays true until reset, so on-screen frames also lose the outline.
     */
    public Bitmap renderCroppedBitmap() {
        finished = true;
        invalidate();
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Swaps the image used for the trail. Origin and bounds stay as applyCrop left them.
     */
    public void setCroppedBitmap(Bitmap cropped) {
        croppedBitmap = cropped;
        invalidate();
    }

    public Path getPath() {
        return path;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    public List<Point> getPointsList() {
        return points;
    }

    /**
     * The cast holds because init and reset always assign an ArrayList. It returns the same list
     * as getPointsList.
     */
    public ArrayList<Point> getListPoint(){
        return (ArrayList<Point>) points;
    }
}
