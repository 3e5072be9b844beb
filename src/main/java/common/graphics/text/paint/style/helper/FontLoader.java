/*
 * Reads asset fonts and returns null instead of throwing when a font can't be loaded, so callers
 * must check for null.
 */
package common.graphics.text.paint.style.helper;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * Loads the fonts of the app's assets.
 */
public class FontLoader {
    /**
     * The typeface of the asset font at path, or null when it can't be read.
     */
    public static Typeface loadTypeface(Activity activity, String path) {
        try {
            return Typeface.createFromAsset(activity.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
