/*
 * Lists the shapes a brush tip can take; round is the only one.
 */
package app.brush;

/**
 * The tip of the brush.
 */
public enum BrushShape {
    ROUND
}
