/*
 * Robolectric tests of navigation mode, toggled by the sweeper view. With it off, drags on a page
 * draw and the scroll view stays still; with it on, drags swipe between documents in the
 * ViewPager, scroll pages and pinch-zoom the page layout, and a drag on a page leaves it white.
 * launch, tap, idle, bg and newDocument come from SettingsTest; the local drag sends one straight
 * gesture and pinch builds two-finger events. Results are read from the static
 * PainterTools.currentFragment and from view state: current item, scroll offset, scale, visibility
 * and background.
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.SettingsTest.bg;
import static dz.zary.alkalem.SettingsTest.idle;
import static dz.zary.alkalem.SettingsTest.launch;
import static dz.zary.alkalem.SettingsTest.newDocument;
import static dz.zary.alkalem.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Navigation mode (sweeper), swiping documents, scrolling and zooming pages, home_button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
    /**
     * Opaque white as an ARGB int, so it compares equal to getPixel results.
     */
    static final int WHITE = 0xffffffff;

    /**
     * A down at the start, ten equal moves 10 ms apart ending on the end point, and an up at 110
     * ms, all under one down time.
     */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(1);
    }

    /** A two-finger event, the fingers at (x - d, y - d) and (x + d, y + d). */
    static MotionEvent pinch(long t, int action, float x, float y, float d) {
        // Both fingers lie on the diagonal through (x,y), d from it along each axis, so they are
        // 2d times the square root of 2 apart; a rising d spreads them.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x - d; pc[0].y = y - d; pc[1].x = x + d; pc[1].y = y + d;
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static NewFileFrag current() {
        return (NewFileFrag) PainterTools.currentFragment;
    }

    /** Draws a stroke across the first page of the current document and gives the page pixel under it. */
    static int strokePixel() {
        // The drag runs from (50,50) to (150,100), whose midpoint (100,75) is the pixel returned;
        // it stays white when the page did not draw.
        EditorView page = current().getPages().get(0);
        drag(page, 50, 50, 150, 100);
        return page.getDocBitmap().getPixel(100, 75);
    }

    @Test
    public void navigationModeSwipesDocumentsAndKeepsThePagesFromDrawing() {
        MainActivity a = launch().get();
        newDocument(a);
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.boutonNewFile));
        idle(1);
        ViewPager pager = a.findViewById(R.id.myViewPager);
        TextView title = a.findViewById(R.id.main_title);
        // The newest document, "Note 1", is item 1, the first, "Note", is item 2, and home is item
        // 0.
        assertEquals(1, pager.getCurrentItem());

        a.findViewById(R.id.sweeper).performClick();
        assertEquals(R.drawable.ic_unlockscreen, bg(a.findViewById(R.id.sweeperH)));
        assertTrue(title.isShown());
        assertEquals("Note 1", title.getText().toString());
        assertTrue(a.findViewById(R.id.main_DotsHome).isShown());
        assertTrue(a.findViewById(R.id.pagenumber).isShown());
        assertEquals(WHITE, strokePixel());

        // A 200 px drag from right to left must move the pager on to item 2.
        drag(pager, 250, 200, 50, 200);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Note", title.getText().toString());
        assertEquals("1/1", ((TextView) a.findViewById(R.id.pagenumber)).getText().toString());
        ViewGroup dots = a.findViewById(R.id.m_layDots);
        // The active dot is at index 1 while item 2 is shown.
        assertEquals(R.drawable.dot_noactivetab, bg(dots.getChildAt(0)));
        assertEquals(R.drawable.dot_activetab, bg(dots.getChildAt(1)));

        tap(a.findViewById(R.id.home_button));
        assertEquals(0, pager.getCurrentItem());
        assertFalse(title.isShown());

        // A second click turns navigation mode off and brings the lock icon back.
        a.findViewById(R.id.sweeper).performClick();
        assertEquals(R.drawable.ic_lockscreen, bg(a.findViewById(R.id.sweeperH)));
    }

    @Test
    public void pagesScrollAndZoomOnlyInNavigationMode() {
        MainActivity a = launch().get();
        newDocument(a);
        View scroll = current().getView().findViewById(R.id.fragScrollView);
        View lay = current().getView().findViewById(R.id.fragLayout);
        // Outside navigation mode the drag draws rather than scrolls.
        drag(scroll, 150, 300, 150, 50);
        assertEquals(0, scroll.getScrollY());
        assertNotEquals(WHITE, strokePixel());

        a.findViewById(R.id.sweeper).performClick();
        drag(scroll, 150, 300, 150, 50);
        assertTrue(scroll.getScrollY() > 0);

        long t = SystemClock.uptimeMillis();
        // One finger down, a second finger down at index 1, five moves spreading them from d 25 to
        // 75, then both up; this must enlarge the layout.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 125, 125, 25));
        for (int i = 1; i <= 5; i++) scroll.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 125, 125, 25 + 10 * i));
        scroll.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 125, 125, 75));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(lay.getScaleX() > 1);
        View reset = a.findViewById(R.id.resetLayState);
        assertTrue(reset.isShown());
        // resetLayState shows once zoomed, and a tap must return the scale to exactly 1 and hide
        // it again.
        tap(reset);
        assertEquals(1f, lay.getScaleX(), 0f);
        assertFalse(reset.isShown());
    }
}
