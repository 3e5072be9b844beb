/*
 * Switches the icon and text colour of its children between a normal pair and a selected pair.
 * Each setter stores its value and reapplies at once, and setSelected reapplies after the state
 * changes, so the values can be set in any order.
 */
package art.luxury.widgets.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A menu entry: its icon and label (the first ImageView and TextView inside it) take the selected
 * icon and colour while it is selected.
 */
public class MenuConstrainLayout extends ConstraintLayout {
    public int drawableRes;
    public int drawableSelectRes;
    public int colorText;
    public int colorTextSelect;

    public MenuConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResDrawableImv(int res) {
        drawableRes = res;
        refresh();
    }

    public void setResDrawableSelect(int res) {
        drawableSelectRes = res;
        refresh();
    }

    public void setColorText(int color) {
        colorText = color;
        refresh();
    }

    public void setColorTextSelect(int color) {
        colorTextSelect = color;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that refresh reads the new state from isSelected.
        super.setSelected(selected);
        refresh();
    }

    public void refresh() {
        // Every direct ImageView and TextView child is updated, not only the first one, while
        // deeper descendants are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int res = isSelected() ? drawableSelectRes : drawableRes;
            // A value of 0 means not set, and the child then keeps whatever it already shows.
            if (child instanceof ImageView && res != 0) {
                ((ImageView) child).setImageResource(res);
            }
            int color = isSelected() ? colorTextSelect : colorText;
            if (child instanceof TextView && color != 0) {
                ((TextView) child).setTextColor(color);
            }
        }
    }
}
