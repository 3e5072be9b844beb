/*
 * Ignores touches while scrollingEnabled is false, and offers a scroll listener that reports this
 * class.
 */
package art.luxury.widgets.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView whose scrolling can be turned off (while the shop loads more rows).
 */
public class NestedScrollViewClickFixed extends NestedScrollView {
    public boolean scrollingEnabled = true;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling is off, super is never called, so the view neither intercepts nor handles
        // touches. Children still get theirs while the view itself stays put.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        // The cast picks NestedScrollView's own method. Both listener types take five arguments,
        // so without the cast the lambda would not resolve to that overload.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, x, y, oldX, oldY) -> listener.onScrollChanged(this, x, y, oldX, oldY));
    }

    public interface ScrollListener {
        void onScrollChanged(NestedScrollViewClickFixed view, int x, int y, int oldX, int oldY);
    }
}
