/*
 * Builds, once when the class loads, a table of layout icon resources for 1 to 15 photos, mapping
 * each shape code that LayoutTemplates.shapesFor returns to a drawable.
 */
package lib.photo.editor.base.image.layout;

import collage.kit.frame.design.data.layout.LayoutTemplates;
import luxury.art.blend.me.photo.maker.R;

/**
 * The layout icons per photo count: grids[count - 1] holds one icon per template that
 * LayoutTemplates.create makes for that count, in the same order.
 */
public class CollageLayouts {
    public static final int MAX_PHOTOS = 15;
    public static final int[][] grids = new int[MAX_PHOTOS][];

    static {
        for (int count = 1; count <= MAX_PHOTOS; count++) {
            int[] shapes = LayoutTemplates.shapesFor(count);
            // Indexed by count - 1, so grids[0] is for one photo.
            grids[count - 1] = new int[shapes.length];
            for (int i = 0; i < shapes.length; i++) {
                grids[count - 1][i] = icon(shapes[i]);
            }
        }
    }

    public static int icon(int shape) {
        switch (shape) {
            case LayoutTemplates.COLUMNS:
                return R.drawable.collage_layout_columns;
            case LayoutTemplates.ROWS:
                return R.drawable.collage_layout_rows;
            case LayoutTemplates.BIG:
                return R.drawable.collage_layout_big;
            case LayoutTemplates.GRID:
                return R.drawable.collage_layout_grid;
            // Any shape code without its own icon falls back to the full layout icon.
            default:
                return R.drawable.collage_layout_full;
        }
    }
}
