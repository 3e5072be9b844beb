package lib.canvas.model.cell;

/**
 * The tool state of one collage cell; the collage keeps one slot per photo, in the photos' order,
 * and moves it along when cells are swapped or reordered.
 */
public class CellTool {
}
