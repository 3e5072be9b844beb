/*
 * Turns a paint's text alignment into a number using the enum's declaration order.
 */
package common.graphics.text.paint.style.helper;

import android.graphics.Paint;

/**
 * Reads a text paint's style.
 */
public class TextStyle {
    /**
     * 0 for left, 1 for centre, 2 for right.
     */
    public static int getAlignment(Paint paint) {
        return paint.getTextAlign().ordinal();
    }
}
