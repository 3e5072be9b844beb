/*
 * Finds a grid's inner edges from the cells' corner points and lets the selected one be dragged.
 * build gathers the distinct rounded x and y coordinates strictly inside the frame, makes a Layer
 * for each, and collects every corner within a pixel of it. The Layer keeps the same PointF
 * objects as the cells, so moving it moves their corners. selectedLayer picks the edge that
 * moveSelected acts on, and update recomputes the handle centres after corners change.
 */
package lib.collage.engine.grid.layout.piece;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The draggable inner edges of one collage layout. It holds the cells' own corner points (shared
 * with the pieces), so moving an edge reshapes the cells on both sides of it.
 */
public class LayerGroup {
    public ArrayList<ArrayList<PointF>> cells;
    public int width;
    public int height;
    /** Half the smallest cell measure: no cell is dragged narrower than this. */
    public float halfSize;
    public boolean showHandles;
    public ArrayList<Layer> layers = new ArrayList<>();
    public int selectedLayer = -1;

    public LayerGroup(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, int shape) {
        this.cells = cells;
        this.width = width;
        this.height = height;
    }

    /**
     * One edge per inner x (vertical) and inner y (horizontal) line that cell corners lie on.
     */
    public void build() {
        // Clearing first lets build run again after the cells change without duplicating edges.
        layers.clear();
        TreeSet<Integer> xs = new TreeSet<>();
        TreeSet<Integer> ys = new TreeSet<>();
        for (ArrayList<PointF> cell : cells) {
            for (PointF point : cell) {
                if (point.x > 0.5f && point.x < width - 0.5f) {
                    // Rounding merges corners that differ by float error. For example, 199.6 and
                    // 200.3 both become 200, and the TreeSet keeps each value once, in ascending
                    // order.
                    xs.add(Math.round(point.x));
                }
                if (point.y > 0.5f && point.y < height - 0.5f) {
                    ys.add(Math.round(point.y));
                }
            }
        }
        // Vertical edges come first in layers, then horizontal ones, each ascending; selectedLayer
        // indexes into this order.
        for (int x : xs) {
            layers.add(collect(new Layer(true, x)));
        }
        for (int y : ys) {
            layers.add(collect(new Layer(false, y)));
        }
        showHandles = !layers.isEmpty();
    }

    public Layer collect(Layer layer) {
        for (ArrayList<PointF> cell : cells) {
            for (PointF point : cell) {
                // The one-pixel tolerance matches the rounding in build, so a corner at 200.3
                // joins the edge at 200.
                if (Math.abs((layer.vertical ? point.x : point.y) - layer.position) < 1f) {
                    layer.points.add(point);
                }
            }
        }
        layer.update();
        return layer;
    }

    public void update() {
        for (Layer layer : layers) {
            layer.update();
        }
    }

    /**
     * Moves the selected edge across itself by dx (vertical edge) or dy (horizontal edge), keeping
     * halfSize to the next parallel line on each side.
     */
    public void moveSelected(float dx, float dy) {
        // -1 means nothing is selected; an index left over from a rebuild that has fewer edges is
        // ignored as well.
        if (selectedLayer < 0 || selectedLayer >= layers.size()) {
            return;
        }
        Layer layer = layers.get(selectedLayer);
        float low = 0;
        float high = layer.vertical ? width : height;
        // low and high become the nearest corner lines more than a pixel away on either side,
        // starting from the frame's 0 and its width or height.
        for (ArrayList<PointF> cell : cells) {
            for (PointF point : cell) {
                float value = layer.vertical ? point.x : point.y;
                if (value < layer.position - 1f) {
                    low = Math.max(low, value);
                } else if (value > layer.position + 1f) {
                    high = Math.min(high, value);
                }
            }
        }
        float target = layer.position + (layer.vertical ? dx : dy);
        // Example: low 0, high 400, halfSize 50, an edge at 200 dragged by 300 gives target 500,
        // clamped to 350.
        target = Math.max(low + halfSize, Math.min(high - halfSize, target));
        // When the gap is narrower than twice halfSize, no position fits both sides, so the edge
        // stays put.
        if (low + halfSize > high - halfSize) {
            return;
        }
        // The handle centre is not recomputed here; update does that.
        for (PointF point : layer.points) {
            if (layer.vertical) {
                point.x = target;
            } else {
                point.y = target;
            }
        }
        layer.position = target;
    }
}
