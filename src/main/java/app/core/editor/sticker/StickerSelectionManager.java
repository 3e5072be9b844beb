/*
 * Builds a select listener that deselects every StickerView and DecorateView in the container
 * except the one just selected.
 */
package app.core.editor.sticker;

import android.view.View;
import android.widget.FrameLayout;

import art.luxury.widgets.textsticker.DecorateView;
import app.widget.StickerView;

/**
 * Keeps one decoration selected in a sticker container.
 */
public class StickerSelectionManager {
    /**
     * A listener that lets go of every other sticker of the container when one is selected.
     */
    public static StickerView.OnSelectListener createListener(final FrameLayout container) {
        return sticker -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Walks direct children only and leaves the chosen sticker as it is. A
                // DecorateView needs an explicit invalidate, because setting its field alone
                // doesn't redraw it.
                if (child != sticker && child instanceof StickerView) {
                    ((StickerView) child).setViewSelected(false);
                } else if (child != sticker && child instanceof DecorateView) {
                    ((DecorateView) child).selected = false;
                    child.invalidate();
                }
            }
        };
    }
}
