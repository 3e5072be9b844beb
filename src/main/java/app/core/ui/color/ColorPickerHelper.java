package app.core.ui.color;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.editor.adapter.ColorAdapter;
import app.editor.model.ColorItem;
import app.widget.StickerView;
import art.luxury.widgets.textsticker.DecorateView;
import luxury.art.blend.me.photo.maker.R;

/**
 * The text tool: a text box with a colour list, shown in a frame of the screen; "done" lays the
 * text over the collage as a DecorateView in the sticker container. It also keeps the texts
 * across a restart of the screen.
 */
public class ColorPickerHelper {
    public static final String KEY_TEXTS = "collage_texts";
    public static final String KEY_COLORS = "collage_text_colors";
    public static final String KEY_MATRICES = "collage_text_matrices";

    public LinearLayout box;
    public EditText input;
    public int color = Color.WHITE;

    /**
     * Shows the text box in the frame containerId; its text goes to stickers.
     */
    public void setUp(final FragmentActivity activity, final FrameLayout stickers, int containerId) {
        ViewGroup frame = activity.findViewById(containerId);
        if (box == null) {
            box = new LinearLayout(activity);
            box.setId(R.id.collage_text_box);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(0xCC000000);
            input = new EditText(activity);
            input.setId(R.id.collage_text_input);
            input.setHint(R.string.collage_text_hint);
            input.setTextColor(Color.WHITE);
            box.addView(input);
            final ArrayList<ColorItem> colors = new ArrayList<>();
            for (String code : activity.getResources().getStringArray(R.array.list_colors_pen)) {
                colors.add(new ColorItem(code, false));
            }
            RecyclerView colorList = new RecyclerView(activity);
            colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            colorList.setAdapter(new ColorAdapter(colors, activity, position -> {
                color = Color.parseColor(colors.get(position).getColorCode());
                input.setTextColor(color);
            }));
            box.addView(colorList);
            LinearLayout buttons = new LinearLayout(activity);
            Button cancel = new Button(activity);
            cancel.setId(R.id.collage_text_cancel);
            cancel.setText(android.R.string.cancel);
            cancel.setOnClickListener(v -> dismissIfShowing(activity));
            Button done = new Button(activity);
            done.setId(R.id.collage_text_done);
            done.setText(R.string.collage_text_done);
            done.setOnClickListener(v -> {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    addText(activity, stickers, text, color, null);
                }
                dismissIfShowing(activity);
            });
            buttons.addView(cancel);
            buttons.addView(done);
            box.addView(buttons);
        }
        if (box.getParent() == null) {
            frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        input.setText("");
        frame.setVisibility(View.VISIBLE);
        frame.bringToFront();
        box.setVisibility(View.VISIBLE);
        input.requestFocus();
    }

    /**
     * Adds a text decoration, centred unless a matrix is given.
     */
    public static DecorateView addText(FragmentActivity activity, FrameLayout stickers, String text, int color, Matrix matrix) {
        DecorateView view = new DecorateView(activity, text, color);
        if (matrix == null) {
            matrix = new Matrix();
            matrix.setTranslate((stickers.getWidth() - view.contentWidth()) / 2, (stickers.getHeight() - view.contentHeight()) / 2);
        }
        view.setMatrix(matrix);
        stickers.addView(view);
        return view;
    }

    public boolean isOneBoxVisible(FragmentActivity activity) {
        return box != null && box.getParent() != null && box.isShown();
    }

    public boolean dismissIfShowing(FragmentActivity activity) {
        if (box == null || box.getParent() == null) {
            return false;
        }
        ((ViewGroup) box.getParent()).removeView(box);
        return true;
    }

    /**
     * Lets go of a selected text; true when there was one.
     */
    public static boolean closeFrame(FrameLayout stickers) {
        boolean closed = false;
        for (int i = 0; i < stickers.getChildCount(); i++) {
            View child = stickers.getChildAt(i);
            if (child instanceof DecorateView && !(child instanceof StickerView) && ((DecorateView) child).selected) {
                ((DecorateView) child).selected = false;
                child.invalidate();
                closed = true;
            }
        }
        return closed;
    }

    public void saveState(Bundle outState, FrameLayout stickers, Object extra) {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        ArrayList<float[]> matrices = new ArrayList<>();
        for (int i = 0; i < stickers.getChildCount(); i++) {
            View child = stickers.getChildAt(i);
            if (child instanceof DecorateView && !(child instanceof StickerView)) {
                DecorateView view = (DecorateView) child;
                texts.add(view.getText());
                colors.add(view.textPaint.getColor());
                float[] values = new float[9];
                view.getData().matrix.getValues(values);
                matrices.add(values);
            }
        }
        outState.putStringArrayList(KEY_TEXTS, texts);
        outState.putIntegerArrayList(KEY_COLORS, colors);
        outState.putSerializable(KEY_MATRICES, matrices);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout stickers, int containerId, Object extra) {
        if (savedState.getStringArrayList(KEY_TEXTS) == null) {
            return;
        }
        ArrayList<String> texts = savedState.getStringArrayList(KEY_TEXTS);
        ArrayList<Integer> colors = savedState.getIntegerArrayList(KEY_COLORS);
        ArrayList<float[]> matrices = (ArrayList<float[]>) savedState.getSerializable(KEY_MATRICES);
        for (int i = 0; i < texts.size(); i++) {
            Matrix matrix = new Matrix();
            matrix.setValues(matrices.get(i));
            addText(activity, stickers, texts.get(i), colors.get(i), matrix);
        }
    }
}
