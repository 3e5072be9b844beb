/*
 * ArrayAdapter of font file names that shows each name in its own typeface. All typefaces are
 * loaded from assets/font_text up front, in the constructor.
 */
package app.sticker.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import common.graphics.text.paint.style.helper.FontLoader;

/**
 * The fonts of assets/font_text, each name shown in its own typeface.
 */
public class FontListAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to the names array, so index i of both describes the same font.
     */
    public List<Typeface> typefaces = new ArrayList<>();

    public FontListAdapter(Activity activity, int layoutRes, String[] names) {
        super(activity, layoutRes, names);
        for (String name : names) {
            // For example, the name "a.ttf" is loaded from the asset path "font_text/a.ttf".
            typefaces.add(FontLoader.loadTypeface(activity, "font_text/" + name));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter requires layoutRes to have a TextView root here, because no text view id is
        // given.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(typefaces.get(position));
        return view;
    }
}
