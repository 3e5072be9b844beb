/*
 * Pairs the index of a template cell with the index of a shape.
 */
package collage.kit.frame.design.data.layout;

/**
 * Names a cell of a layout template that is drawn in a shape of its own instead of its polygon.
 */
public class CellMapping {
    public int cellIndex;
    public int shapeIndex;
}
