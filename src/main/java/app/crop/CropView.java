/*
 * Lets the user lasso part of a bitmap and cut it out. The image is drawn through the shared
 * CutActivity.transformMatrix, and inverseMatrix maps touches back into bitmap coordinates. In
 * translate mode, drags pan that matrix and pinches zoom it. Otherwise the finger traces a path,
 * and on lift, after enough movement, applyCrop masks the untouched source with the path and hands
 * the result to CutActivity through onCutBitmap and onCutPath. In blur mode touches are ignored,
 * and only applyBrushSize runs applyCrop, which then reports through onBlurBitmap. Every draw
 * repaints the plain copy from the source, draws the current bitmap and outlines any path being
 * traced.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import art.luxury.activity.CutActivity;

import app.editor.util.CropStyles;
import app.core.util.FileUtils;

public class CropView extends View implements View.OnTouchListener {
    /**
     * Starts as a copy of the source and is replaced by the mask result after each cut.
     */
    public Bitmap bitmap;
    /**
     * Every cut masks this original, never the previous cut, so cuts do not stack.
     */
    public Bitmap sourceBitmap;
    public Bitmap maskBitmap;

    public float scaleFactor;
    public boolean dragging;
    public Context context;
    public Path path;
    public Region clipRegion;
    public Paint paint;
    public Canvas maskCanvas;
    public Canvas bitmapCanvas;
    public Region pathBounds;
    public ScaleGestureDetector scaleDetector;

    /**
     * When true, the next ACTION_DOWN opens the path with moveTo; ACTION_UP and ACTION_CANCEL set
     * it back.
     */
    public boolean pendingMoveTo = true;
    public boolean blurEnabled = false;

    /**
     * Screen-to-bitmap inverse of the shared transform, refreshed in onDraw and after each pinch.
     */
    public Matrix inverseMatrix = new Matrix();
    public float[] center = {0f,0f};
    public PointF lastTouch = new PointF();
    public boolean translateMode = false;
    public float[] matrixValues = new float[9];

    public float downX = 0;
    public float downY = 0;
    /**
     * Set once the finger gets more than 20 screen pixels from its down point during a stroke.
     */
    public boolean hasMoved = false;




    public CropView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        this.sourceBitmap = bitmap;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.pathBounds = new Region();
        this.setOnTouchListener(this);

        initBitmaps();

        path = new Path();

        // Inverting here lets touches that arrive before the first draw map correctly.
        CutActivity.transformMatrix.invert(inverseMatrix);
    }

    /**
     * Euclidean distance, so (3,4) to (0,0) gives 5.0. Coincident points give 0.1 instead of 0.
     */
    public final double distance(float x1, float y1, float x2, float y2){

        float dx = x1 - x2;
        float dy = y1 - y2;
        double a = Math.sqrt(dx * dx + dy * dy);
        if(a == 0){
            a = 0.1;
        }

        return a;
    }

    public void recycleBitmaps() {
        FileUtils.recycleBitmap(maskBitmap);
        FileUtils.recycleBitmap(bitmap);
    }

    /**
     * Rebuilds the mask from the current path, then strokes that path onto it. With alpha 0 and
     * DST_IN, the stroke removes mask pixels along the path, and the blur spreads this over a soft
     * band. Sizes under 20 use width 22 with blur radius 10; otherwise the width is size and the
     * radius is size / 2, so 41 gives width 41 and radius 20.
     */
    public void applyBrushSize(int size) {
        applyCrop();

        this.paint = new Paint();
        this.paint.setAlpha(0);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(size < 20 ? 22 : size);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if ( size < 20 ) {
            this.paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.paint.setMaskFilter(new BlurMaskFilter(size / 2, BlurMaskFilter.Blur.NORMAL));
        }
        this.maskCanvas.drawPath(path, this.paint);
        invalidate();
    }

    /**
     * Midpoint of the path's bounds clipped to the bitmap, using integer division, so left 10 and
     * right 25 give 17; without a path it returns the bitmap's centre.
     */
    public float getCenterX() {
        if (this.path != null) {
            this.clipRegion = new Region(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.pathBounds.setPath(path, clipRegion);

            Rect bounds = pathBounds.getBounds();
            return (bounds.right + bounds.left)/ 2;
        }
        return bitmap.getWidth() / 2;
    }
    public float getCenterY() {
        if (this.path != null) {
            this.clipRegion = new Region(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.pathBounds.setPath(path, clipRegion);
            Rect bounds = pathBounds.getBounds();
            return (bounds.bottom + bounds.top)/ 2;
        }
        return bitmap.getHeight() / 2;
    }
    public float getScale() {
        CutActivity.transformMatrix.getValues(this.matrixValues);
        // scale from the x-scale and y-skew components, so rotation does not distort it
        final float scaleX = this.matrixValues[Matrix.MSCALE_X];
        final float skewY = this.matrixValues[Matrix.MSKEW_Y];
        // With a scale of 2 rotated by 90 degrees, scaleX is 0 and skewY is 2, giving 2.
        double scale = Math.sqrt(scaleX*scaleX + skewY*skewY);
        return (float) scale;
    }
    public Path getPath() {
        return path;
    }

    /**
     * Rebuilt on every draw and stored in the shared paint field, so it replaces any brush paint
     * left by applyBrushSize.
     */
    public final void initOutlinePaint() {

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(CropStyles.outlinePathEffect());
        paint.setStrokeWidth(5);
        paint.setColor(CropStyles.outlineColor);
    }

    /**
     * Makes a blank bitmap with the source's size and config and copies the source into it.
     * bitmapCanvas keeps drawing into this copy for resetBitmap.
     */
    public final void initBitmaps() {
        bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }



    /**
     * Builds a fresh transparent bitmap, fills the path with the default paint, then draws the
     * source with SRC_IN. The source survives only where the path was filled, so the result is the
     * photo inside the lasso and transparent outside. Both branches build the same mask and differ
     * only in which CutActivity method receives it.
     */
    public final void applyCrop() {

        if ( blurEnabled ) {

            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            maskCanvas = new Canvas(maskBitmap);
            final Paint maskPaint = new Paint();
            maskCanvas.drawPath(path, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);

            bitmap = maskBitmap;

            ((CutActivity)context).onBlurBitmap(maskBitmap);

        } else {

            maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            maskCanvas = new Canvas(maskBitmap);
            final Paint maskPaint = new Paint();
            maskCanvas.drawPath(path, maskPaint);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskCanvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);

            ((CutActivity)context).onCutBitmap(maskBitmap);
            ((CutActivity)context).onCutPath(path);


            bitmap = maskBitmap;

            invalidate();
        }

    }

    /**
     * bitmapCanvas always targets the copy made in initBitmaps, not whatever bitmap points to
     * later, so a cut result is not touched here.
     */
    public final void resetBitmap() {
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmapCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Redrawn from the source each frame, so the working copy holds the plain photo.
        resetBitmap();

        // Pans in onTouch change the matrix without updating the inverse, so refreshing it here
        // keeps touch mapping in step.
        canvas.setMatrix(CutActivity.transformMatrix);
        CutActivity.transformMatrix.invert(inverseMatrix);

        canvas.drawBitmap(bitmap, 0, 0, null);

        // Draw outline
        if (path != null) {
            initOutlinePaint();

            // Drawn in bitmap coordinates; the canvas matrix then moves it together with the
            // image, over the photo or the last cut, whichever is shown.
            canvas.drawPath(path, paint);
        }
    }

    //region SCALE RELATED CODE
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // While a pinch runs, dragging stops one-finger panning in onTouch until ACTION_UP
            // clears it.
            dragging = true;

            scaleFactor = detector.getScaleFactor();

            // The pivot is the path's centre, or the bitmap's centre, mapped to screen coordinates
            // so the zoom stays around it.
            center[0] = getCenterX();
            center[1] = getCenterY();
            CutActivity.transformMatrix.mapPoints(center,center);

            scaleFactor = detector.getScaleFactor();
            // Below a scale of 0.2, zoom-out is dropped while zoom-in still works; for example,
            // scale 0.15 with factor 0.9 becomes factor 1.0.
            if(getScale()<.2f && scaleFactor<1){
                scaleFactor = 1.0f;
            }
            CutActivity.transformMatrix.postScale(scaleFactor,scaleFactor,center[0],center[1]);
            CutActivity.transformMatrix.invert(inverseMatrix);

            invalidate();
            return true;
        }
    }
    //endregion

    //region MOVE RELATED CODE
    @Override
    public boolean onTouch(View v, MotionEvent event) {



        Log.i("jdoe","onTouch: "+event.getX() +" | "+ event.getY());

        // In blur mode touches do nothing but are still consumed.
        if( !blurEnabled ){
            final float x = event.getX();
            final float y = event.getY();
            int action = 0;

            if (translateMode) {
                // The detector sees every event in translate mode so it can track pinches.
                scaleDetector.onTouchEvent(event);
                action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            // Pans by the screen delta since the last point, so a move from
                            // (100,200) to (110,195) translates by (10,-5).
                            CutActivity.transformMatrix.postTranslate(x - lastTouch.x, y - lastTouch.y);
                            lastTouch.set(x, y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        dragging = false;
                        break;
                }

            } else {
                // touch point mapped into bitmap coordinates
                float[] point = {event.getX(),event.getY()};
                inverseMatrix.mapPoints(point);
                action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();

                        // Each press starts a fresh path, so strokes never join one another.
                        path = new Path();
                        hasMoved = false;

                        if (pendingMoveTo) {
                            path.moveTo(point[0], point[1]);
                            pendingMoveTo = false;
                        } else {
                            path.lineTo(point[0], point[1]);
                        }

                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        path.lineTo(point[0], point[1]);
                        // Measured in screen pixels from the press point, so zoom does not change
                        // the threshold; taps and small wiggles never cut.
                        if(distance(event.getX(),event.getY(),downX,downY) > 20){
                            hasMoved = true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        path.lineTo(point[0], point[1]);
                        pendingMoveTo = true;

                        if (hasMoved) {
                            applyCrop();
                        }

                        // Clearing the path hides the outline, and the centre getters fall back to
                        // the bitmap's centre.
                        path = null;
                    }
                    break;
                    // Cancel resets pendingMoveTo and then falls into default, so it also returns
                    // false and skips the redraw.
                    case MotionEvent.ACTION_CANCEL:
                        pendingMoveTo = true;
                    default:
                        return false;
                }
            }

            invalidate();
        }
        return true;
    }
    //endregion

    //region SETTERS
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setPath(Path path) {
        this.path = path;
    }
    /**
     * Multiplies onto the current matrix rather than setting an absolute scale, so calling it
     * twice with 0.5 gives a quarter. The inverse is refreshed at the next draw.
     */
    public void setScaleFit(float scale) {
        center[0] = getCenterX();
        center[1] = getCenterY();
        CutActivity.transformMatrix.mapPoints(center,center);
        CutActivity.transformMatrix.postScale(scale,scale,center[0],center[1]);
        invalidate();
    }


    /**
     * Changes only what later cuts and resetBitmap draw from; the bitmap shown stays until the
     * next cut or setBitmap.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;

        invalidate();
    }

    /**
     * While true, onTouch ignores input and applyCrop reports through onBlurBitmap.
     */
    public void setStateBlur(boolean blurState) {
        this.blurEnabled = blurState;
    }

    public void setTranslate(boolean state) {
        translateMode = state;
        invalidate();
    }
    //endregion
}
