/*
 * Holds one collage cell and its photo, and keeps their geometry in step. updateBounds turns the
 * cell polygon, offset and spacing into bounds (view coordinates) and a path. fill and the zoom,
 * rotate and move commands then build the photo matrix around those bounds, so bounds must be
 * current before the matrix is fitted. draw clips the photo to the path in an offscreen layer and
 * strokes an optional border. Touch input goes through scaleAround and translate, which do nothing
 * while locked. applyAction applies its own limits and ignores the lock except when choosing the
 * minimum zoom.
 */
package collage.kit.frame.design.data.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import collage.kit.frame.design.data.layout.LayoutTemplates;
import collagekit.frame.layout.model.draw.style.CollageStyle;

/**
 * One cell of a collage layout and the photo shown in it. The cell is a polygon in collage
 * coordinates (points), placed on the view at offsetX/offsetY and inset by the spacing; the photo
 * is drawn through matrix (photo pixels to view coordinates) and clipped to the cell.
 * While locked the photo keeps its place against touch moves and can't be zoomed out below
 * covering its cell.
 */
public class Piece {
    /**
     * Factor applied per zoom command. MAX_ZOOM is counted in multiples of the cover scale, not as
     * an absolute scale.
     */
    public static final float ZOOM_STEP = 1.25f;
    public static final float MAX_ZOOM = 5f;
    public static final float ROTATE_STEP = 10f;
    /**
     * Distance in view pixels within which a touch hits the corner handles.
     */
    public static final float HANDLE_RADIUS = 40f;

    public PointF[] points;
    public Bitmap bitmap;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public boolean locked;
    public float space;
    /**
     * Degrees collected from rotate; fill resets it to 0 together with the matrix.
     */
    public float rotation;
    /**
     * Maps bitmap pixels to view coordinates; draw, imageRect, fillCorners and getScale all read
     * it.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Bounding box of points in collage coordinates, without offset or spacing.
     */
    public final RectF cellRect = new RectF();
    /**
     * The drawn cell in view coordinates: cellRect inset by the spacing and moved by the offset,
     * never smaller than 1x1.
     */
    public final RectF bounds = new RectF();
    public final Path path = new Path();
    public NinePatchDrawable borderDrawable;
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Piece(PointF[] points, Bitmap bitmap, int[] adjacentCells, int offsetX, int offsetY, boolean free, int index,
                 boolean bordered, Bitmap maskBitmap, Bitmap frameBitmap, int strokeWidth, boolean freeform, int shapeIndex,
                 int width, int height, boolean locked) {
        // Passes style 1 to the full constructor.
        this(points, bitmap, adjacentCells, offsetX, offsetY, free, index, bordered, maskBitmap, frameBitmap, strokeWidth,
                1, freeform, width, height, locked);
    }

    public Piece(PointF[] points, Bitmap bitmap, int[] adjacentCells, int offsetX, int offsetY, boolean free, int index,
                 boolean bordered, Bitmap maskBitmap, Bitmap frameBitmap, int strokeWidth, int style, boolean freeform,
                 int width, int height, boolean locked) {
        this.bitmap = bitmap;
        maskPaint.setStyle(Paint.Style.FILL);
        // With SRC_IN the bitmap keeps only the pixels that fall where the mask path was painted
        // in the same layer.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // relayout must run first: it computes bounds, which fill(true) reads to fit the photo.
        relayout(points, adjacentCells, offsetX, offsetY, free, index, width, height, locked);
        fill(true);
    }

    /**
     * Moves the cell to new corner points (and collage size); the photo keeps its matrix.
     */
    public void relayout(PointF[] points, int[] adjacentCells, int offsetX, int offsetY, boolean free, int index,
                         int width, int height, boolean locked) {
        // The matrix is left alone, so after a relayout the photo may no longer cover the cell
        // until fill or setBounds(.., true) is called.
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.locked = locked;
        updateBounds();
    }

    /**
     * Recomputes rect from the points (which the layout handles may have moved) and refits the
     * cell; with keepCovered the photo is fitted to cover the new cell.
     */
    public void setBounds(RectF rect, boolean keepCovered) {
        // rect is an output argument: its value is replaced by the bounding box of the points.
        rect.set(LayoutTemplates.bounds(points));
        updateBounds();
        if (keepCovered) {
            fill(true);
        }
    }

    public void setSpace(float space) {
        this.space = space;
        updateBounds();
    }

    /**
     * Outer edges are inset by the whole spacing, edges shared with another cell by half of it,
     * so every gap is as wide as the margin.
     */
    public void updateBounds() {
        cellRect.set(LayoutTemplates.bounds(points));
        // Edges within half a unit of the collage edge are treated as outer edges. Example: space
        // 10 and width 900, with cells 0..450 and 450..900. The first cell is inset 10 on the left
        // and 5 on the right, the second 5 on the left and 10 on the right, so the gap between
        // them is also 10.
        float left = cellRect.left <= 0.5f ? space : space / 2;
        float top = cellRect.top <= 0.5f ? space : space / 2;
        float right = cellRect.right >= width - 0.5f ? space : space / 2;
        float bottom = cellRect.bottom >= height - 0.5f ? space : space / 2;
        bounds.set(cellRect.left + left + offsetX, cellRect.top + top + offsetY,
                cellRect.right - right + offsetX, cellRect.bottom - bottom + offsetY);
        // A spacing wider than the cell would leave a zero or negative size; clamping keeps
        // coverScale and fitScale positive.
        if (bounds.width() < 1) {
            bounds.right = bounds.left + 1;
        }
        if (bounds.height() < 1) {
            bounds.bottom = bounds.top + 1;
        }
        path.reset();
        // The path is a plain rectangle. Any corner effect set on the paints rounds it when it is
        // drawn.
        path.addRect(bounds, Path.Direction.CW);
    }

    public float measure() {
        // Shorter side of the cell before spacing.
        return Math.min(cellRect.width(), cellRect.height());
    }

    public void setCornerEffect(CornerPathEffect effect) {
        maskPaint.setPathEffect(effect);
        borderPaint.setPathEffect(effect);
    }

    public void setBorderDrawable(NinePatchDrawable drawable) {
        borderDrawable = drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void replaceBitmap(Bitmap bitmap, boolean keepMatrix, boolean locked) {
        this.bitmap = bitmap;
        this.locked = locked;
        if (!keepMatrix) {
            fill(true);
        }
    }

    public void reset(boolean locked) {
        this.locked = locked;
        fill(true);
    }

    public void recycle() {
        // The guard lets recycle run more than once, and on a piece without a bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Fits the photo to the cell, centred: covering it, or whole inside it.
     */
    public void fill(boolean cover) {
        if (bitmap == null) {
            return;
        }
        // Example: bounds 400x300 and a bitmap 800x400. Cover gives max(0.5, 0.75) = 0.75, a
        // 600x300 image overhanging 100 on each side. Fit gives min(0.5, 0.75) = 0.5, a 400x200
        // image with 50 empty above and below.
        float scale = cover ? coverScale() : fitScale();
        // The reset discards earlier flips, zooms and turns, which is why rotation also goes back
        // to 0.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2, bounds.centerY() - bitmap.getHeight() * scale / 2);
        rotation = 0;
    }

    public float coverScale() {
        return Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }

    public float fitScale() {
        return Math.min(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }

    /**
     * A cell command: 0 fit, 1 fill and centre, 2/3 turn right/left, 4/5 flip horizontally/
     * vertically, 6/7 rotate by -/+ROTATE_STEP, 8/9 zoom in/out, 10-13 move left/right/up/down.
     * Returns 0, or the limit that stopped it: 1 maximum zoom, 2 minimum zoom, 3 left, 4 right,
     * 5 top, 6 bottom.
     */
    public int applyAction(int action, boolean locked) {
        // The lock is updated before the bitmap check, so it changes even when there is nothing to
        // move.
        this.locked = locked;
        if (bitmap == null) {
            return 0;
        }
        // Flips, zooms and turns pivot on the cell centre, not the photo centre.
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        switch (action) {
            case 0:
                // Fit command: a locked piece is made to cover the cell, an unlocked one to fit
                // whole inside it.
                fill(locked);
                break;
            case 1:
                fill(true);
                break;
            case 2:
                rotate(90);
                break;
            case 3:
                rotate(-90);
                break;
            case 4:
                matrix.postScale(-1, 1, cx, cy);
                break;
            case 5:
                matrix.postScale(1, -1, cx, cy);
                break;
            case 6:
                rotate(-ROTATE_STEP);
                break;
            case 7:
                rotate(ROTATE_STEP);
                break;
            case 8:
                // The step is refused outright rather than clamped. Example: cover scale 0.75
                // gives a maximum of 3.75, so from scale 3.2 a step to 4.0 returns 1 and leaves
                // the photo unchanged.
                if (getScale() * ZOOM_STEP > coverScale() * MAX_ZOOM) {
                    return 1;
                }
                matrix.postScale(ZOOM_STEP, ZOOM_STEP, cx, cy);
                break;
            case 9:
                // Floor is the cover scale when locked and half the fit scale otherwise. The small
                // tolerance lets a step that lands on the floor pass despite float rounding, e.g.
                // 0.9375 / 1.25 = 0.75 with cover 0.75.
                if (getScale() / ZOOM_STEP < (locked ? coverScale() : fitScale() / 2) - 0.0001f) {
                    return 2;
                }
                matrix.postScale(1 / ZOOM_STEP, 1 / ZOOM_STEP, cx, cy);
                break;
            case 10:
                // Each move command moves the photo by a tenth of the cell's width or height.
                return move(-bounds.width() / 10, 0, 3);
            case 11:
                return move(bounds.width() / 10, 0, 4);
            case 12:
                return move(0, -bounds.height() / 10, 5);
            case 13:
                return move(0, bounds.height() / 10, 6);
            default:
                break;
        }
        return 0;
    }

    /**
     * Moves the photo unless that would uncover the cell on the far side while the near edge is
     * already past the cell's; then returns limit and leaves it.
     */
    public int move(float dx, float dy, int limit) {
        RectF image = imageRect();
        image.offset(dx, dy);
        boolean allowed;
        // Checks dx before dy, so a call with both zero is tested as a downward move. Example:
        // bounds 0..400 and image -100..500 with dx -40. Moves to -140..460 and -180..420 pass,
        // but -220..380 leaves the right side of the cell uncovered while the left edge is
        // outside, so 3 is returned.
        if (dx < 0) {
            allowed = image.right >= bounds.right - 0.5f || image.left >= bounds.left - 0.5f;
        } else if (dx > 0) {
            allowed = image.left <= bounds.left + 0.5f || image.right <= bounds.right + 0.5f;
        } else if (dy < 0) {
            allowed = image.bottom >= bounds.bottom - 0.5f || image.top >= bounds.top - 0.5f;
        } else {
            allowed = image.top <= bounds.top + 0.5f || image.bottom <= bounds.bottom + 0.5f;
        }
        if (!allowed) {
            return limit;
        }
        matrix.postTranslate(dx, dy);
        return 0;
    }

    public RectF imageRect() {
        // Bounding box of the mapped bitmap; after a turn it is larger than the photo itself. A
        // new rectangle is made on each call.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public void draw(Canvas canvas, int width, int height, int layer, boolean selected, boolean editMode, boolean single) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (borderDrawable != null) {
            // The nine-patch is drawn 8 pixels beyond the cell on every side, under the photo.
            borderDrawable.setBounds((int) bounds.left - 8, (int) bounds.top - 8, (int) bounds.right + 8, (int) bounds.bottom + 8);
            borderDrawable.draw(canvas);
        }
        // The offscreen layer is sized to the cell. The mask fills it, the bitmap lands only on
        // the mask, and restoring composites the clipped result onto the canvas.
        int save = canvas.saveLayer(bounds, null);
        canvas.drawPath(path, maskPaint);
        canvas.drawBitmap(bitmap, matrix, imagePaint);
        canvas.restoreToCount(save);
        // The width is one static value, so every piece strokes the same border.
        if (CollageStyle.borderWidth > 0) {
            borderPaint.setStrokeWidth(CollageStyle.borderWidth);
            canvas.drawPath(path, borderPaint);
        }
    }

    public void drawInEditMode(Canvas canvas, int width, int height, boolean selected, boolean snapped) {
        draw(canvas, width, height, 0, selected, true, false);
        if (selected) {
            // A copy, so the outline's width and colour don't change borderPaint. Snapped and
            // unsnapped selections get different colours.
            Paint outline = new Paint(borderPaint);
            outline.setStrokeWidth(3);
            outline.setColor(snapped ? 0xFF00C853 : 0xFFFA326B);
            canvas.drawRect(bounds, outline);
        }
    }

    public boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }

    public float[] getCenter() {
        return new float[]{bounds.centerX(), bounds.centerY()};
    }

    public boolean isOnRotateHandle(float x, float y) {
        // The rotate handle is the bottom-right corner of the cell, the button the top-left one.
        return Math.hypot(x - bounds.right, y - bounds.bottom) < HANDLE_RADIUS;
    }

    public boolean isOnButton(float x, float y) {
        return Math.hypot(x - bounds.left, y - bounds.top) < HANDLE_RADIUS;
    }

    /**
     * The photo's corners on the view, x and y in turn, into out[0..7].
     */
    public void fillCorners(float[] out) {
        // Bitmap corners clockwise from top-left, so out must hold at least 8 floats.
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        System.arraycopy(corners, 0, out, 0, 8);
    }

    /**
     * Turns the photo clockwise on screen; rotation counts the photo's angle the other way round,
     * as the collage's snapping to right angles reads it.
     */
    public void rotate(float degrees) {
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        // Example: rotate(90) followed by rotate(-10) leaves rotation at -80.
        rotation -= degrees;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Length of the mapped x axis, so it gives the zoom regardless of turns and flips.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void scale(float sx, float sy) {
        scaleAround(sx, sy, bounds.centerX(), bounds.centerY());
    }

    public void scaleAround(float sx, float sy, float px, float py) {
        // Pinch zooms are ignored while locked; applyAction zooms are not.
        if (!locked) {
            matrix.postScale(sx, sy, px, py);
        }
    }

    /**
     * A touch drag of the photo; with keepInside a move that would take it off the cell is undone.
     */
    public void translate(float dx, float dy, boolean keepInside) {
        if (locked) {
            return;
        }
        matrix.postTranslate(dx, dy);
        // A drag that leaves the photo sharing no area with the cell is reversed by the same
        // amount.
        if (keepInside && !RectF.intersects(imageRect(), bounds)) {
            matrix.postTranslate(-dx, -dy);
        }
    }
}
