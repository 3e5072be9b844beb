/*
 * Shows the text editor fragment and turns its texts into stickers on a FrameLayout. show puts
 * TextEditFragment in a container with a callback. submitTo's callback closes the editor and calls
 * addText. addText renders the text with layout and drawText into a bitmap, wraps it in a
 * StickerView tagged with its TextSticker, and wires copy and long-press edit. saveState and
 * restoreState pair each tagged sticker's text with its matrix in child order. The fragment's
 * callback isn't saved, so restoreState ends with attach to give a fragment the system restored a
 * callback again.
 */
package core.app.text.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.core.editor.sticker.StickerSelectionManager;
import app.editor.sticker.text.TextSticker;
import app.fragment.TextEditFragment;
import app.widget.StickerView;
import luxury.art.blend.me.photo.maker.R;

/**
 * The text tool of the editors: it shows TextEditFragment in a container of the screen, and lays
 * each submitted text on the sticker container as a sticker (a StickerView of the drawn text that
 * keeps its TextSticker as tag), which moves, turns, copies and deletes like the picture stickers;
 * a long press on it opens it again in the editor, and Done puts the edited text in its place.
 * Its texts survive a restart of the screen through saveState and restoreState.
 */
public class TextTool {
    /**
     * The tag is how find locates the editor. The two keys hold lists that match index by index.
     */
    public static final String TAG = "text_edit_fragment";
    public static final String KEY_TEXTS = "text_tool_texts";
    public static final String KEY_MATRICES = "text_tool_matrices";

    public void show(FragmentActivity activity, FrameLayout stickers, int containerId) {
        // An empty bundle carries no text_data, so the editor opens on a new text.
        show(activity, new Bundle(), submitTo(activity, stickers, containerId), containerId);
    }

    /**
     * Shows TextEditFragment with arguments: an empty text, or the "text_data" one to edit.
     */
    public static void show(FragmentActivity activity, Bundle arguments, TextEditFragment.TextCallback callback, int containerId) {
        TextEditFragment fragment = new TextEditFragment();
        fragment.setArguments(arguments);
        fragment.setCallback(callback);
        View container = activity.findViewById(containerId);
        container.setVisibility(View.VISIBLE);
        ((View) container.getParent()).bringToFront();
        // replace takes out whatever fragment the container held. commitAllowingStateLoss lets
        // this run even after the activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Hands the texts of a TextEditFragment that the screen brought back after a restart to stickers.
     */
    public void attach(FragmentActivity activity, FrameLayout stickers, int containerId) {
        TextEditFragment fragment = find(activity);
        if (fragment != null) {
            // Without this, a fragment restored by the system would have no callback and its Done
            // would add nothing.
            fragment.setCallback(submitTo(activity, stickers, containerId));
        }
    }

    public TextEditFragment.TextCallback submitTo(final FragmentActivity activity, final FrameLayout stickers, final int containerId) {
        return textData -> {
            closeEditPanel(activity);
            addText(activity, stickers, containerId, textData, null);
        };
    }

    public static TextEditFragment find(FragmentActivity activity) {
        return (TextEditFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /**
     * Back on the text editor: an open font or colour grid goes back to the keyboard; true when
     * there was one.
     */
    public boolean handleBackPressed(FragmentActivity activity) {
        TextEditFragment fragment = find(activity);
        // Returns false when there is no editor, when it is hidden, or when its font grid and both
        // colour containers are all hidden, so the caller handles back itself.
        if (fragment == null || !fragment.isVisible() || (fragment.fontGrid.getVisibility() != View.VISIBLE
                && fragment.colorContainer.getVisibility() != View.VISIBLE && fragment.bgColorContainer.getVisibility() != View.VISIBLE)) {
            return false;
        }
        fragment.showPanel(0);
        return true;
    }

    /**
     * Closes the text editor; true when it was open.
     */
    public static boolean closeEditPanel(FragmentActivity activity) {
        TextEditFragment fragment = find(activity);
        if (fragment == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return true;
    }

    /**
     * Lets go of the selected texts; true when there was one.
     */
    public static boolean deselectAll(FrameLayout stickers) {
        boolean deselected = false;
        for (int i = 0; i < stickers.getChildCount(); i++) {
            View child = stickers.getChildAt(i);
            // Only views tagged with a TextSticker are touched, so picture stickers keep their
            // selection.
            if (child.getTag() instanceof TextSticker && ((StickerView) child).selected) {
                ((StickerView) child).setViewSelected(false);
                deselected = true;
            }
        }
        return deselected;
    }

    /**
     * Lays the text on stickers at matrix, or at the text's own place when matrix is null.
     */
    public static StickerView addText(final FragmentActivity activity, final FrameLayout stickers, final int containerId, final TextSticker data, Matrix matrix) {
        if (data.getFontPath() != null) {
            // The typeface is loaded again from the stored path each time a view is built from the
            // data.
            data.setFont(data.getFontPath(), activity);
        }
        // Text wraps at the screen width.
        StickerView view = new StickerView(activity, render(data, activity.getResources().getDisplayMetrics().widthPixels), null,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_delete),
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_zoom), null, null);
        view.setTag(data);
        view.setTextAndStickerSelectedListener(StickerSelectionManager.createListener(stickers));
        view.setStickerViewEditModeListener(new StickerView.StickerListener() {
            @Override
            public void onCopy(Bitmap bitmap, Matrix place) {
                // A copy is placed 100 pixels to the right and shares the same TextSticker
                // instance as its tag.
                place.postTranslate(100, 0);
                addText(activity, stickers, containerId, data, place);
            }

            @Override
            public void onSelected(StickerView sticker) {
            }

            @Override
            public void onDeselected(StickerView sticker) {
            }
        });
        view.setOnLongClickListener(v -> {
            Bundle arguments = new Bundle();
            arguments.putSerializable("text_data", data);
            show(activity, arguments, textData -> {
                closeEditPanel(activity);
                stickers.removeView(view);
                // Done removes the old view and adds the edited text at the old view's current
                // matrix, so any moves and turns made by the user are kept.
                addText(activity, stickers, containerId, textData, view.getData().matrix);
            }, containerId);
            return true;
        });
        // Without a matrix, the sticker goes to the position stored in the text data.
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setTranslate(data.x, data.y);
        }
        view.setMatrix(matrix);
        // Added last, so it draws above the existing stickers.
        stickers.addView(view);
        return view;
    }

    /**
     * The text as a picture, its lines wrapped at width.
     */
    public static Bitmap render(TextSticker data, int width) {
        StaticLayout layout = layout(data, width);
        int padding = padding(data);
        // The bitmap is the layout plus padding on every side. Example: text size 40 gives padding
        // 10, so a 200x50 layout becomes a 220x70 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth() + 2 * padding, layout.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        drawText(new Canvas(bitmap), data, width);
        return bitmap;
    }

    /**
     * Draws the text on its background from the canvas's origin, its lines wrapped at width and
     * aligned as its paint says.
     */
    public static void drawText(Canvas canvas, TextSticker data, int width) {
        StaticLayout layout = layout(data, width);
        int padding = padding(data);
        Paint background = new Paint();
        background.setColor(data.getBackgroundColor());
        // The background fills the padding too; the text is then shifted in by the padding.
        canvas.drawRect(0, 0, layout.getWidth() + 2 * padding, layout.getHeight() + 2 * padding, background);
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }

    public static StaticLayout layout(TextSticker data, int width) {
        // The paint is copied so that resetting its alignment doesn't change the text's own paint.
        // The layout does the aligning, so the copy's alignment is set to LEFT.
        TextPaint paint = new TextPaint(data.paint);
        paint.setTextAlign(Paint.Align.LEFT);
        // Indexed by Paint.Align order: LEFT maps to NORMAL, CENTER to CENTER and RIGHT to
        // OPPOSITE.
        Layout.Alignment[] alignments = {Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE};
        // The line width is the narrower of the unwrapped text width and the space left inside the
        // padding. Short text gets a tight bitmap and long text wraps; for example, width 1080
        // with padding 10 caps lines at 1060. The minimum of 1 covers an empty text.
        int lineWidth = (int) Math.ceil(Math.min(width - 2 * padding(data), StaticLayout.getDesiredWidth(data.text, paint)));
        return StaticLayout.Builder.obtain(data.text, 0, data.text.length(), paint, Math.max(1, lineWidth))
                .setAlignment(alignments[data.paint.getTextAlign().ordinal()]).build();
    }

    public static int padding(TextSticker data) {
        // A quarter of the text size, truncated to whole pixels.
        return (int) (data.paint.getTextSize() / 4);
    }

    public void saveState(Bundle outState, FrameLayout stickers, Object extra) {
        ArrayList<TextSticker> texts = new ArrayList<>();
        ArrayList<float[]> matrices = new ArrayList<>();
        for (int i = 0; i < stickers.getChildCount(); i++) {
            View child = stickers.getChildAt(i);
            if (child.getTag() instanceof TextSticker) {
                // The text and its matrix go into the two lists at the same index, in the sticker
                // container's child order.
                texts.add((TextSticker) child.getTag());
                float[] values = new float[9];
                ((StickerView) child).getData().matrix.getValues(values);
                matrices.add(values);
            }
        }
        outState.putSerializable(KEY_TEXTS, texts);
        outState.putSerializable(KEY_MATRICES, matrices);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout stickers, int containerId, Object extra) {
        ArrayList<TextSticker> texts = (ArrayList<TextSticker>) savedState.getSerializable(KEY_TEXTS);
        ArrayList<float[]> matrices = (ArrayList<float[]>) savedState.getSerializable(KEY_MATRICES);
        // No saved texts means nothing to rebuild; the matrices list must then hold one entry per
        // text.
        for (int i = 0; texts != null && i < texts.size(); i++) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrices.get(i));
            addText(activity, stickers, containerId, texts.get(i), matrix);
        }
        // Runs after the stickers are rebuilt, so an editor restored by the system sends its
        // result to this container.
        attach(activity, stickers, containerId);
    }
}
