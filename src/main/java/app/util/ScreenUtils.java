/*
 * Derives pixel sizes for panels and grids from the system display metrics. The width and height
 * fields are read once when the class loads, while the methods read the metrics on every call.
 */
package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the editors' panels.
 */
public class ScreenUtils {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The side of one colour swatch cell of the pen's colour grid.
     */
    public static int getItemSize() {
        // Converts 44 dp to pixels, floored at 1, so a grid cell always has a positive size.
        return Math.max(1, (int) (44 * density()));
    }

    /**
     * The height of a sticker panel: a third of the screen.
     */
    public static int getHeight() {
        return screenHeight / 3;
    }

    public static int getHeaderHeight() {
        return (int) (48 * density());
    }

    /**
     * The side of one cell of a five-column sticker grid.
     */
    public static int getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Using the shorter side gives the same cell in both orientations; on a 1080x2340 screen
        // it is 216 px.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 5;
    }
}
