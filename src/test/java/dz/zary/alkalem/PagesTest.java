/*
 * Drives the page tools, the page counter and the closing of documents in a running MainActivity
 * under Robolectric with native graphics. newDocument builds the activity, stores it in the static
 * field act and opens a new document; every other helper looks up views through act, so it must
 * run first. Each helper sends synthetic touches and then calls idle, which advances the main
 * looper and draws the window so that animations and smooth scrolls progress. The tests check the
 * page count, the counter text, one pixel of a page bitmap and the entries of the home list.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pages (page tools, page counter, closing documents). Its static helpers serve BackgroundTest too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {
    /**
     * Shared by all static helpers and reassigned by each newDocument call; a helper used before
     * it is set throws a NullPointerException.
     */
    static MainActivity act;
    /**
     * Both are set afresh in start before every test.
     */
    private NewFileFrag doc;
    private EditText counter;

    /** Starts the app and taps Home_Newfile; returns the new document. */
    static NewFileFrag newDocument() {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances three seconds of looper time so that messages posted during startup, including
        // delayed ones, have run before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(R.id.Home_Newfile);
        // The cast throws ClassCastException if the tap did not leave a NewFileFrag as the current
        // fragment.
        return (NewFileFrag) PainterTools.currentFragment;
    }

    /** Idles in frames: Robolectric draws no window, so it is drawn here to let smooth scrolls run. */
    static void idle() {
        View root = act.getWindow().getDecorView();
        // Four rounds of 250 ms give one second of looper time per call; each round draws into a
        // fresh bitmap of the root's size, so the window must already have a non-zero size.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (5,5) in the view's own coordinates, 50 ms apart, which is short enough
        // to count as a click rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    static void tap(int id) { tap(act.findViewById(id)); }

    static void pageTool(int id) {
        tap(R.id.page_toolsbutton);
        tap(id);
    }

    /** Menu, save as, the app's format, the name offered. */
    static void saveAs() throws InterruptedException {
        tap(R.id.layMainMenu);
        tap(R.id.saveAsLay);
        tap(R.id.saveAs_app);
        View save = ShadowDialog.getLatestDialog().findViewById(R.id.save_save);
        tap(save); // an empty name is filled in first
        tap(save);
        waitForSave();
    }

    /** A save runs on a thread of its own and hides the loading frame when done. */
    static void waitForSave() throws InterruptedException {
        // Polls at most 100 times, each a 50 ms sleep plus one idle, so about five seconds of real
        // time; after that it returns without failing.
        for (int i = 0; i < 100 && act.findViewById(R.id.progressFreezerFrame).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private EditorView page(int i) { return doc.getPages().get(i); }

    /**
     * (100,75) lies on the line drawn by stroke: the fifth move is at (50+50, 50+25).
     */
    private int pixel(int i) { return page(i).getDocBitmap().getPixel(100, 75); }

    private void stroke(EditorView ev) {
        long t = SystemClock.uptimeMillis();
        ev.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Ten moves 10 ms apart, each 10 px right and 5 px down, end at (150,100), where the up
        // event also lands.
        for (int i = 1; i <= 10; i++)
            ev.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 10, 50 + i * 5, 0));
        ev.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 150, 100, 0));
        idle();
    }

    private void typePage(String n) {
        tap(counter);
        // Setting the text and then sending the Done action mimics typing a number and confirming
        // it on the keyboard.
        counter.setText(n);
        counter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private ViewForList[] homeList() {
        android.view.ViewGroup list = act.findViewById(R.id.docHolder2);
        ViewForList[] entries = new ViewForList[list.getChildCount()];
        // Each child of the list must be a ViewForList, or the cast throws.
        for (int i = 0; i < entries.length; i++) entries[i] = (ViewForList) list.getChildAt(i);
        return entries;
    }

    @Before
    public void start() {
        doc = newDocument();
        counter = act.findViewById(R.id.pagenumber);
    }

    @Test
    public void pageToolsAddCleanRemoveAndClose() {
        pageTool(R.id.layAddPage);
        assertEquals(2, doc.getPages().size());
        // "2/2" shows that the added page becomes the current page.
        assertEquals("2/2", counter.getText().toString());
        EditorView first = page(0), added = page(1);
        int blank = pixel(1);
        stroke(added);
        assertNotEquals(blank, pixel(1));
        pageTool(R.id.layCleanPage);
        assertEquals(blank, pixel(1));

        // Removes the current page, the added one, so the first page object stays at index 0.
        pageTool(R.id.layRemovePage);
        assertEquals(1, doc.getPages().size());
        assertSame(first, page(0));
        assertEquals("1/1", counter.getText().toString());
        // The tools overlay stays open after a removal, so the button is tapped directly; with one
        // page left the removal is refused with a toast.
        tap(R.id.layRemovePage);
        assertEquals(1, doc.getPages().size());
        assertEquals(act.getString(R.string.no_removePage), ShadowToast.getTextOfLatestToast());

        pageTool(R.id.layClosePage);
        tap(R.id.acceptButtonDelFrag);
        assertTrue(PainterTools.currentFragment instanceof HomeFrag);
        assertEquals(0, homeList().length); // never saved: dropped from the home list
    }

    @Test
    public void typedNumberAndScrollingMoveTheCounter() {
        pageTool(R.id.layAddPage);
        // The overlay is still open after the first add, so the second add is a direct tap.
        tap(R.id.layAddPage);
        assertEquals("3/3", counter.getText().toString());
        android.widget.ScrollView pages = doc.getView().findViewById(R.id.fragScrollView);
        typePage("1");
        assertEquals(0, pages.getScrollY());
        assertEquals("1/3", counter.getText().toString());
        // With three pages, 0 and 4 are out of range and leave both the scroll position and the
        // counter unchanged.
        for (String wrong : new String[]{"0", "4"}) {
            typePage(wrong);
            assertEquals(0, pages.getScrollY());
            assertEquals("1/3", counter.getText().toString());
        }
        pages.scrollTo(0, page(1).getTop()); // where a fling in navigation mode ends
        idle();
        assertEquals("2/3", counter.getText().toString());
    }

    @Test
    public void addCleanAndRemoveAreUndone() {
        pageTool(R.id.layAddPage);
        tap(R.id.undoView);
        assertEquals(1, doc.getPages().size());
        tap(R.id.redoView);
        assertEquals(2, doc.getPages().size());

        int blank = pixel(1);
        stroke(page(1));
        pageTool(R.id.layCleanPage);
        tap(R.id.undoView);
        // Undoing the clean brings the stroke back, so the pixel differs from the blank value
        // again.
        assertNotEquals(blank, pixel(1));

        EditorView removed = page(1);
        pageTool(R.id.layRemovePage);
        assertEquals(1, doc.getPages().size());
        tap(R.id.undoView);
        assertEquals(2, doc.getPages().size());
        // Undo restores the very same EditorView instance, not a copy.
        assertSame(removed, page(1));
    }

    @Test
    public void closingKeepsASavedDocumentAsClosed() throws Exception {
        // Saving first gives the document a file, which is why closing keeps it listed.
        saveAs();
        pageTool(R.id.layClosePage);
        // Ignore cancels the close and leaves the document current.
        tap(R.id.ignoreButtonDelFrag);
        assertSame(doc, PainterTools.currentFragment);

        pageTool(R.id.layClosePage);
        tap(R.id.acceptButtonDelFrag);
        assertTrue(PainterTools.currentFragment instanceof HomeFrag);
        ViewForList[] list = homeList();
        assertEquals(1, list.length);
        assertEquals(doc.getFragName(), list[0].getName());
        assertTrue(list[0].isClosed());
    }

    @Test
    public void removeAllClosesEveryDocument() throws Exception {
        saveAs();
        // A second, never saved document is opened on top of the saved one.
        tap(R.id.Home_Newfile);
        NewFileFrag unsaved = (NewFileFrag) PainterTools.currentFragment;
        tap(R.id.layMainMenu);
        tap(R.id.removeAll);
        // Ignore cancels remove-all, so the unsaved document stays current.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ignore_removeAll));
        assertSame(unsaved, PainterTools.currentFragment);

        tap(R.id.layMainMenu);
        tap(R.id.removeAll);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.remove_removeAll));
        assertTrue(PainterTools.currentFragment instanceof HomeFrag);
        // No document remains open, so the m_layDots container holds no children.
        assertEquals(0, ((android.view.ViewGroup) act.findViewById(R.id.m_layDots)).getChildCount());
        ViewForList[] list = homeList();
        // Only the saved document is listed, marked closed; the unsaved one is gone.
        assertEquals(1, list.length);
        assertEquals(doc.getFragName(), list[0].getName());
        assertTrue(list[0].isClosed());
    }
}
