/*
 * Walks a view tree depth first and sets the FontManager's typeface on every TextView it finds,
 * which reaches tab titles nested inside the TabLayout's child groups.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import photo.editor.ui.font.FontManager;

/**
 * The app's look on tab bars.
 */
public class TabLayoutUtils {

    /**
     * The app's font on every tab title.
     */
    public static void applyStyle(TabLayout tabLayout, Context context) {
        applyFont(tabLayout, FontManager.getInstance(context));
    }

    /**
     * Only views present at the time of the call are visited, so tabs added afterwards keep their
     * old font.
     */
    static void applyFont(View view, FontManager fonts) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(fonts.typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyFont(((ViewGroup) view).getChildAt(i), fonts);
            }
        }
    }
}
