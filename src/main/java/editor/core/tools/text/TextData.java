package editor.core.tools.text;

import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A text laid on the frame editor's canvas: its words, paint and placement.
 */
public class TextData {
    public String text = "";
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Matrix matrix;

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * True while the text has not been moved, so it sits where it was first laid.
     */
    public boolean hasDefaultMatrix() {
        return matrix == null;
    }
}
