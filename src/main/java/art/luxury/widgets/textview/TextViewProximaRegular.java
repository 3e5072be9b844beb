/*
 * A text view that adds nothing of its own; no typeface is set here.
 */
package art.luxury.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewProximaRegular extends AppCompatTextView {

    public TextViewProximaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
