/*
 * Holds one tool menu entry's two drawable resource ids and its title, set at construction.
 */
package photo.editor.model;

/**
 * One entry of an editor's tool menu: its icon, the icon shown while it is selected, its title.
 */
public class ToolItem {

    public int iconRes;
    public int selectedIconRes;
    public String title;

    public ToolItem(int iconRes, int selectedIconRes, String title) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.title = title;
    }
}
