/*
 * Pages only while MainActivity.isSweep is set and refuses any event with more than one pointer.
 * An IllegalArgumentException thrown from the base touch handling is logged, and the event is
 * reported as not handled instead of propagating.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps up to 50 pages on each side of the current one alive. Only this XML constructor
        // sets it; the single-argument constructor keeps the default limit.
        setOffscreenPageLimit(50);


    }
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        performClick();
        try {
            if (ev.getPointerCount() > 1)
                return false;
            if (MainActivity.isSweep)
                return super.onTouchEvent(ev);
            // Returning false when sweeping is off keeps the pager from moving between pages.
            return false;
        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getPointerCount() > 1)
                return false;
            if (MainActivity.isSweep)
                return super.onInterceptTouchEvent(ev);
            return false;
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
    }

}
