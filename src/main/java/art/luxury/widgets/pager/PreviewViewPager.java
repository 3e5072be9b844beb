/*
 * A ViewPager that adds nothing of its own, with only the two-argument constructor used when
 * inflating from layout.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the shop's material previews.
 */
public class PreviewViewPager extends ViewPager {
    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
