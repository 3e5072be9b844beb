package collagekit.frame.layout.model.draw.style;

/**
 * Drawing style shared by every collage cell.
 */
public class CollageStyle {
    /** Width in pixels of the border stroked around each cell; 0 draws none. */
    public static float borderWidth = 0f;
}
