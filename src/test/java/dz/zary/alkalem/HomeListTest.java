/*
 * Robolectric tests of the home screen's two document lists, using helpers inherited from
 * DocumentsHelpers. Documents are made, saved or closed, then the home screen is shown and its
 * thumbnail list docHolder1 and row list docHolder2 are switched, reopened, selected and deleted
 * through clicks. Entries are looked up by name among the rows, each a ViewForList. Two tests
 * apply orientations to the HomeFrag obtained with field(a, "myHome") and check which container
 * then holds the thumbnails.
 */
package dz.zary.alkalem;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home lists (thumbnails and rows), reopening, selecting and deleting entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListTest extends DocumentsHelpers {
    ViewGroup rows() { return a.findViewById(R.id.docHolder2); }

    /**
     * Searches the row list even while the thumbnails are shown; returns null when no name
     * matches, which the delete checks rely on.
     */
    ViewForList entry(String name) {
        for (int i = 0; i < rows().getChildCount(); i++)
            if (((ViewForList) rows().getChildAt(i)).getName().equals(name)) return (ViewForList) rows().getChildAt(i);
        return null;
    }

    void home() {
        tap(a.findViewById(R.id.home_button));
        idle(500);
    }

    @Test
    public void listsShowTheDocumentsReopenSelectAndDelete() throws Exception {
        // The first document gets a stroke, is saved as "first" and has its tab closed, so the
        // lists mark it closed; the second document stays open.
        stroke(newDoc().getPages().get(0));
        saveAs("first");
        closeTab();
        NewFileFrag open = newDoc();
        home();
        ViewGroup thumbs = a.findViewById(R.id.docHolder1);
        a.findViewById(R.id.listButton1).performClick();
        assertTrue(thumbs.isShown());
        assertEquals(2, thumbs.getChildCount());
        a.findViewById(R.id.listButton2).performClick();
        assertTrue(rows().isShown());
        assertFalse(thumbs.isShown());
        assertEquals(2, rows().getChildCount());
        assertTrue(entry("first").isClosed());

        // Clicking an open document's row must return that very fragment instance.
        entry(open.getFragName()).performClick();
        idle(500);
        assertSame(open, PainterTools.currentFragment);

        home();
        NewFileFrag first = open(entry("first"));
        assertEquals("first", first.getFragName());
        // (100,75) must not be white, so the saved drawing comes back with the reopened document.
        assertNotEquals(Color.WHITE, first.getPages().get(0).getDocBitmap().getPixel(100, 75));

        home();
        a.findViewById(R.id.listButton1).performClick();
        View thumb = entry("first").getDrawableTextView();
        // A long click shows deleteDocs; a click then ticks the thumbnail, and the delete removes
        // it from both lists.
        thumb.performLongClick();
        idle(600);
        assertTrue(a.findViewById(R.id.deleteDocs).isShown());
        thumb.performClick();
        a.findViewById(R.id.deleteDocs).performClick();
        idle(300);
        assertNull(entry("first"));
        assertEquals(1, thumbs.getChildCount());
        // Deleting a document that was already closed leaves tabs() at two.
        assertEquals(2, tabs());
    }

    /** An entry ticked, then left unticked by leaving selection mode, is not deleted later. */
    @Test
    public void leavingSelectionModeForgetsTheTicks() throws Exception {
        NewFileFrag kept = newDoc();
        NewFileFrag dropped = newDoc();
        home();
        a.findViewById(R.id.listButton2).performClick();
        entry(kept.getFragName()).performLongClick();
        entry(kept.getFragName()).performClick();
        // outListListener leaves selection mode, which must drop the tick on kept before dropped
        // is ticked and deleted.
        a.findViewById(R.id.outListListener).performClick();
        idle(600);
        entry(dropped.getFragName()).performLongClick();
        entry(dropped.getFragName()).performClick();
        a.findViewById(R.id.deleteDocs).performClick();
        idle(300);
        assertNotNull(entry(kept.getFragName()));
        assertNull(entry(dropped.getFragName()));
    }

    /** Applies an orientation to the home screen, then shows the thumbnails: in which list do they sit? */
    ViewGroup thumbsParentAfter(boolean... landscape) throws Exception {
        for (boolean l : landscape) ((HomeFrag) field(a, "myHome")).checkOrientChange(l);
        a.findViewById(R.id.listButton1).performClick();
        return (ViewGroup) a.findViewById(R.id.docHolder1).getParent();
    }

    /** Portrait applied to a phone's home screen as it was built. */
    @Test
    public void portraitOnTheFreshHomeScreenOfAPhone() throws Exception {
        assertTrue(MainActivity.isPhone);
        assertSame(a.findViewById(R.id.docHolderContainer), thumbsParentAfter(false));
    }

    /** Portrait applied twice on a larger screen, with no landscape between. */
    @Test
    @Config(qualifiers = "w600dp-h1000dp-port")
    public void portraitTwiceOnALargerScreen() throws Exception {
        // The qualifier gives a 600 dp wide screen, which the app must not count as a phone.
        assertFalse(MainActivity.isPhone);
        assertSame(a.findViewById(R.id.docHolderContainer), thumbsParentAfter(true, false, false));
    }
}
