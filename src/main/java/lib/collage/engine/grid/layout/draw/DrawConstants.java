package lib.collage.engine.grid.layout.draw;

/**
 * Drawing constants of the collage view.
 */
public class DrawConstants {
    /** Extra room left and right of the layer the cells are composed in, for photos reaching past the edge. */
    public static float margin = 100f;
}
