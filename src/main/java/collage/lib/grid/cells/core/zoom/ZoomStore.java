/*
 * A single static float kept between the collage view's screen modes; it starts at 0.
 */
package collage.lib.grid.cells.core.zoom;

/**
 * A value of the collage view kept across its screen modes (saved when the original-ratio mode is
 * entered, restored when it is left).
 */
public class ZoomStore {
    public static float scale = 0f;
}
