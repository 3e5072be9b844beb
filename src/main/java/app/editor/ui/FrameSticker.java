/*
 * Keeps the container handed to attach. On a back press it clears the selection of the first
 * selected StickerView inside that container and tells the caller whether back was used up.
 */
package app.editor.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.widget.StickerView;

/**
 * The frame editor's picture stickers in their container: back lets go of a selected one first.
 */
public class FrameSticker {
    public FrameLayout container;

    public void attach(FragmentActivity activity, FrameLayout container) {
        this.container = container;
    }

    /**
     * True when a sticker was selected and is let go of.
     */
    public boolean handleBackPressed() {
        // Before attach there is nothing to deselect, so back passes on.
        if (container == null) {
            return false;
        }
        // Children are checked in order, and only the first selected sticker is released.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView && ((StickerView) child).selected) {
                ((StickerView) child).setViewSelected(false);
                return true;
            }
        }
        return false;
    }
}
