/*
 * Holds one draggable inner edge: its direction, its coordinate across, the cell corners lying on
 * it and a handle centre. update puts the centre midway along the span of those points, and
 * contains tests a touch against that centre.
 */
package lib.collage.engine.grid.layout.piece;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * An inner edge of a grid layout that the user drags to resize the cells on both sides: the
 * corner points of those cells that lie on it, and the handle drawn at its middle.
 */
public class Layer {
    public boolean vertical;
    public float position;
    public boolean locked;
    public final PointF center = new PointF();
    /** Slope of the edge on screen: infinite for a vertical edge, 0 for a horizontal one. */
    public float slope;
    public final List<PointF> points = new ArrayList<>();

    public Layer(boolean vertical, float position) {
        this.vertical = vertical;
        this.position = position;
        this.slope = vertical ? Float.POSITIVE_INFINITY : 0f;
    }

    public boolean contains(float x, float y, float radius) {
        // Strictly inside the circle, so a touch exactly radius away misses.
        return Math.hypot(x - center.x, y - center.y) < radius;
    }

    public void update() {
        float min = Float.MAX_VALUE;
        // The negative of MAX_VALUE, because Float.MIN_VALUE is the smallest positive float, not
        // the lowest value.
        float max = -Float.MAX_VALUE;
        for (PointF point : points) {
            float along = vertical ? point.y : point.x;
            min = Math.min(min, along);
            max = Math.max(max, along);
        }
        // With no points, min and max stay at the extremes, so the centre's position along the
        // edge comes out as 0.
        if (vertical) {
            center.set(position, (min + max) / 2);
        } else {
            center.set((min + max) / 2, position);
        }
    }
}
