/*
 * Builds the collage layouts offered for a photo count as lists of cell rectangles, each stored as
 * four corner points in collage coordinates. create asks shapesFor which shape constants apply to
 * the count, makes one Template per shape and lets fill add the cells, calling grid for the grid
 * part. Cells are added in order, so a cell's list position is the photo slot it holds. bounds
 * turns any cell's corner points back into a rectangle, and getAdjacentCells works on those
 * rectangles.
 */
package collage.kit.frame.design.data.layout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid layouts offered for a number of photos, each cell a polygon in collage coordinates
 * (0..width, 0..height). The templates come in the order of CollageLayouts.grids, whose icons the
 * layout list shows.
 */
public class LayoutTemplates {
    /**
     * Shape codes that fill switches on; any code not listed there falls to the default single
     * full cell.
     */
    public static final int FULL = 0;
    public static final int COLUMNS = 1;
    public static final int ROWS = 2;
    public static final int BIG = 3;
    public static final int GRID = 4;

    public List<Template> templates = new ArrayList<>();

    public static class Template {
        public List<PointF[]> cellPoints = new ArrayList<>();
        public List<CellMapping> mappings = new ArrayList<>();
        public int shape;
        /**
         * Only the BIG shape sets this, to 0, its large cell; otherwise it stays -1.
         */
        public int mainIndex = -1;
        public boolean freeform;

        public boolean isFreeform() {
            return freeform;
        }

        public int getMainIndex() {
            return mainIndex;
        }

        /**
         * The cells that share an edge with the given one.
         */
        public int[] getAdjacentCells(int cellIndex) {
            // Works on bounding boxes and allows edges one unit apart to count as shared. The
            // overlap test on the other axis is strict, so cells that touch only at a corner don't
            // count. Example: COLUMNS of 3 over width 900 gives cell 1 as 300..600, so cells 0
            // (right edge 300) and 2 (left edge 600) are its neighbours.
            RectF cell = bounds(cellPoints.get(cellIndex));
            List<Integer> adjacent = new ArrayList<>();
            for (int i = 0; i < cellPoints.size(); i++) {
                RectF other = bounds(cellPoints.get(i));
                boolean sideBySide = (Math.abs(cell.right - other.left) < 1 || Math.abs(other.right - cell.left) < 1)
                        && cell.top < other.bottom && other.top < cell.bottom;
                boolean stacked = (Math.abs(cell.bottom - other.top) < 1 || Math.abs(other.bottom - cell.top) < 1)
                        && cell.left < other.right && other.left < cell.right;
                if (i != cellIndex && (sideBySide || stacked)) {
                    adjacent.add(i);
                }
            }
            int[] result = new int[adjacent.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = adjacent.get(i);
            }
            return result;
        }

        public void addCell(float left, float top, float right, float bottom) {
            // Corners go clockwise from top-left: top-left, top-right, bottom-right, bottom-left.
            cellPoints.add(new PointF[]{new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)});
        }
    }

    public static RectF bounds(PointF[] points) {
        // Starts as the empty rectangle at the first point and grows over all points, so the array
        // must hold at least one point.
        RectF rect = new RectF(points[0].x, points[0].y, points[0].x, points[0].y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    /**
     * One photo gets the whole collage; two get columns, rows and a big left cell; more get a grid,
     * columns, rows and a big top cell.
     */
    public static LayoutTemplates create(Context context, int count, int width, int height, boolean freeform) {
        LayoutTemplates layouts = new LayoutTemplates();
        // A count of 0 or less still gets the single FULL cell.
        int[] shapes = shapesFor(count);
        for (int shape : shapes) {
            Template template = new Template();
            template.shape = shape;
            template.freeform = freeform;
            fill(template, count, width, height);
            layouts.templates.add(template);
        }
        return layouts;
    }

    public static int[] shapesFor(int count) {
        if (count <= 1) {
            return new int[]{FULL};
        }
        if (count == 2) {
            return new int[]{COLUMNS, ROWS, BIG};
        }
        return new int[]{GRID, COLUMNS, ROWS, BIG};
    }

    public static void fill(Template template, int count, float w, float h) {
        switch (template.shape) {
            case COLUMNS:
                for (int i = 0; i < count; i++) {
                    template.addCell(w * i / count, 0, w * (i + 1) / count, h);
                }
                break;
            case ROWS:
                for (int i = 0; i < count; i++) {
                    template.addCell(0, h * i / count, w, h * (i + 1) / count);
                }
                break;
            case BIG:
                template.mainIndex = 0;
                // With two photos the main cell takes the left two thirds: at width 900 it spans
                // 0..600 and the second cell spans 600..900.
                if (count == 2) {
                    template.addCell(0, 0, w * 2 / 3, h);
                    template.addCell(w * 2 / 3, 0, w, h);
                } else {
                    // For three or more photos the main cell takes the top three fifths and the
                    // rest share a grid below it. Example: 4 photos at 900x1000 give a 900x600 top
                    // cell, then grid(3) below it: two 450-wide cells, then one full-width cell.
                    float top = h * 3 / 5;
                    template.addCell(0, 0, w, top);
                    grid(template, count - 1, 0, top, w, h);
                }
                break;
            case GRID:
                grid(template, count, 0, 0, w, h);
                break;
            default:
                template.addCell(0, 0, w, h);
                break;
        }
    }

    /**
     * count cells in rows of ceil(sqrt(count)) columns; a shorter last row is stretched across.
     */
    public static void grid(Template template, int count, float left, float top, float right, float bottom) {
        // Example for 5 cells: columns = ceil(2.24) = 3 and rows = ceil(5/3) = 2, so the first row
        // holds 3 cells and the last row holds 2 cells, each half the width.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) columns);
        float rowHeight = (bottom - top) / rows;
        int placed = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = Math.min(columns, count - placed);
            float cellWidth = (right - left) / inRow;
            for (int column = 0; column < inRow; column++) {
                // The last cell of each row and every cell of the last row end exactly on right
                // and bottom, so float rounding leaves no gap at the far edges.
                template.addCell(left + cellWidth * column, top + rowHeight * row,
                        column == inRow - 1 ? right : left + cellWidth * (column + 1),
                        row == rows - 1 ? bottom : top + rowHeight * (row + 1));
            }
            placed += inRow;
        }
    }
}
