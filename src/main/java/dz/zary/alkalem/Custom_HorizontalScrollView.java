/*
 * Scrolls horizontally only while MainActivity.isSweep is set and refuses any event with more than
 * one pointer.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class Custom_HorizontalScrollView extends HorizontalScrollView {

    public Custom_HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        performClick();

        if (ev.getPointerCount() > 1)
            return false;
        // Each single-pointer touch lets the shared pager intercept touches again, cancelling any
        // earlier disallow request.
        MainActivity.m_viewpager.requestDisallowInterceptTouchEvent(false);
        if (MainActivity.isSweep)
            return     super.onTouchEvent(ev);
        return     false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1)
            return false;
        if (MainActivity.isSweep)
            return super.onInterceptTouchEvent(ev);
        return false;
    }
}
