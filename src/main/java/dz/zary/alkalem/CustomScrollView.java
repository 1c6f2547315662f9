/*
 * Scrolls only while MainActivity.isSweep is set and refuses any event with more than one pointer,
 * leaving those touches unconsumed. Every scroll change is forwarded to the NewFileFrag given by
 * setFrag before the base class handles it. setFrag must therefore run before the first scroll,
 * since onScrollChanged uses the field without a null check.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView  {
    private NewFileFrag frag;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        performClick();
        // Multi-touch gestures are not handled by the scroll view
        if (ev.getPointerCount() > 1)
            return false;
        if (MainActivity.isSweep)
            return super.onTouchEvent(ev);
        // Returning false leaves the touch unconsumed while sweeping is off, so the content does
        // not move.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1)
            return false;
        if (MainActivity.isSweep)
            return super.onInterceptTouchEvent(ev);
        // Not intercepting lets child views keep the gesture when sweeping is off or several
        // fingers are down.
        return false;
    }

    public void setFrag(NewFileFrag frag) {
        this.frag = frag;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        frag.onPagesScrolled(l, t, oldL, oldT);
        super.onScrollChanged(l, t, oldL, oldT);
    }
}
