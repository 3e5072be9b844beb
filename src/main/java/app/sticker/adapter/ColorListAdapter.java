/*
 * BaseAdapter for a grid of plain coloured views, one per int in colors. Each view is full width
 * and 40dp tall.
 */
package app.sticker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.editor.sticker.text.TextSticker;

/**
 * A grid of colour swatches; each item is its colour (an Integer).
 */
public class ColorListAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * ARGB colour values; item position equals array index.
     */
    public int[] colors;

    public ColorListAdapter(Activity activity, int[] colors) {
        this.activity = activity;
        this.colors = colors;
    }

    /**
     * The text colours: color first, then the sticker palette.
     */
    public ColorListAdapter(Activity activity, int color) {
        // The array is one longer than the palette. For example, a palette of 10 gives 11
        // swatches: the given colour at index 0 and palette entries 0 to 9 at indexes 1 to 10.
        this(activity, new int[TextSticker.COLORS.length + 1]);
        colors[0] = color;
        System.arraycopy(TextSticker.COLORS, 0, colors, 1, TextSticker.COLORS.length);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        // The int is boxed, so callers cast the item to Integer.
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView != null ? convertView : new View(activity);
        // Reapplied on every call, including recycled views. The height converts 40dp to pixels
        // with the screen density.
        swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * activity.getResources().getDisplayMetrics().density)));
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
