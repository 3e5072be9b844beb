/*
 * A colour code plus a selected flag, which the colour adapter sets so only one item is marked.
 */
package app.editor.model;

/**
 * A colour of a colour list, as "#RRGGBB".
 */
public class ColorItem {
    public String colorCode;
    public boolean selected;

    public ColorItem(String colorCode, boolean selected) {
        this.colorCode = colorCode;
        this.selected = selected;
    }

    public String getColorCode() {
        return colorCode;
    }
}
