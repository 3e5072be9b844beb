/*
 * An EditText that adds nothing of its own; it has only the two-argument constructor that layout
 * inflation calls.
 */
package art.luxury.widgets.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field where a text sticker's words are typed.
 */
public class TextStickerEditText extends EditText {
    public TextStickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
