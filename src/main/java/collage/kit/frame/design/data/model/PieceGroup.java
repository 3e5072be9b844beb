/*
 * Groups the pieces built from one layout template with that template's shape code and main-cell
 * index; all fields are public and set by the code that builds the group.
 */
package collage.kit.frame.design.data.model;

/**
 * One layout of the collage: a piece per photo, built from one layout template.
 */
public class PieceGroup {
    public Piece[] pieces;
    public int shape;
    public int mainIndex = -1;

    public PieceGroup(Piece[] pieces) {
        this.pieces = pieces;
    }

    public void setMainIndex(int mainIndex) {
        this.mainIndex = mainIndex;
    }

    /**
     * The template's main (big) cell, or -1 when all cells are alike.
     */
    public int getMainIndex() {
        return mainIndex;
    }
}
