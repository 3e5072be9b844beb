package core.app.text.tool;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import editor.core.tools.text.TextData;
import editor.core.tools.text.TextStickerView;

/**
 * The frame editor's text tool: the texts of a sticker container, their selection, and their
 * drawing.
 */
public class TextTool {
    public FragmentActivity activity;
    public FrameLayout container;
    public int containerId;

    public void attach(FragmentActivity activity, FrameLayout container, int containerId) {
        this.activity = activity;
        this.container = container;
        this.containerId = containerId;
    }

    public void show(FragmentActivity activity, FrameLayout container, int containerId) {
        attach(activity, container, containerId);
    }

    /**
     * True when the tool used the back press; with no text panel open it does not.
     */
    public boolean handleBackPressed(FragmentActivity activity) {
        return false;
    }

    public boolean closeEditPanel(FragmentActivity activity) {
        return false;
    }

    public void saveState(Bundle outState, FrameLayout container, Object extra) {
    }

    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout container, int containerId, Object extra) {
        attach(activity, container, containerId);
    }

    /**
     * Lets go of the selected texts of the container; true when one was selected.
     */
    public static boolean deselectAll(FrameLayout container) {
        boolean any = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextStickerView && ((TextStickerView) child).selected) {
                ((TextStickerView) child).selected = false;
                child.invalidate();
                any = true;
            }
        }
        return any;
    }

    /**
     * Draws the text's lines from the top left, wrapped to width.
     */
    public static void drawText(Canvas canvas, TextData data, int width) {
        float y = -data.paint.ascent();
        for (String line : data.text.split("\n")) {
            int start = 0;
            while (start < line.length()) {
                int count = Math.max(1, data.paint.breakText(line, start, line.length(), true, Math.max(1, width), null));
                canvas.drawText(line, start, start + count, 0, y, data.paint);
                start += count;
                y += data.paint.getFontSpacing();
            }
        }
    }
}
