/*
 * A text view that takes the typeface held by FontManager's shared instance when it is created
 * from layout.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import photo.editor.ui.font.FontManager;

public class TextViewMainFont extends AppCompatTextView {

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontManager.getInstance(context).typeface);
    }
}
