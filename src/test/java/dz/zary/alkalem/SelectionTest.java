/*
 * Drives the editor through Robolectric as a user would, sending touches to views and moving the
 * main looper forward by hand, to check rectangle and point selection and the selection toolbar's
 * move, recolour, copy, cut, paste and delete. Before each test, start() empties the static copy
 * list, launches MainActivity, opens a new document and draws one stroke from (50,50) to
 * (150,100). The pixel checks read that page's document bitmap. The helpers build on each other:
 * touch sends one event, tap and drag add idle time and a drawn frame, tool picks a tool and
 * closes its panel, and menu opens the selection popup and taps one item.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Select (rectangle, point), then move, recolour, copy, cut, paste and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {
    /**
     * The activity under test; start() sets it, and every helper that looks up a view reads it.
     */
    private MainActivity a;
    /**
     * The first page of the document opened last; newDocument replaces it, so pixel checks after a
     * document switch read the new document.
     */
    private EditorView page;
    /**
     * Sized from the decor view on the first idle call, then reused for every later window draw.
     */
    private Bitmap frame;

    /**
     * Robolectric runs no display frames, but the page hit-tests and moves its selection in
     * onDraw: each step therefore draws the window, as a device frame would.
     */
    private void idle(int ms) {
        // Runs the main-thread work and delayed callbacks that fall due within ms, so handlers
        // posted by a touch have run before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        View root = a.getWindow().getDecorView();
        if (frame == null) frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
    }

    private void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant, so each event is a fresh single-pointer
        // event with meta state 0.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Gives delayed work posted by the tap 600 ms to run, then draws one frame.
        idle(600);
    }

    private void tap(int id) {
        // Buttons are hit at (5,5), just inside their top-left corner, which is enough for views
        // that act on DOWN and UP in onTouch.
        tap(a.findViewById(id), 5, 5);
    }

    /** A drag on the page in short steps, one frame each. */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(page, MotionEvent.ACTION_DOWN, x0, y0);
        // Eleven MOVE events, with i from 0 to 10, walk the line in tenths; from (30,30) to
        // (200,150) each step adds 17 px in x and 12 px in y. The 16 ms frame after each step lets
        // onDraw see every position.
        for (int i = 0; i <= 10; i++) {
            touch(page, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            idle(16);
        }
        touch(page, MotionEvent.ACTION_UP, x1, y1);
        // The 300 ms after the UP lets the last frame land before the caller reads any pixels.
        idle(300);
    }

    private void tool(int id) {
        tap(R.id.toolButton);
        tap(id);
        // A single DOWN on frameListner at (100,300) closes the tool bar and its panel, so later
        // touches reach the page.
        touch(a.findViewById(R.id.frameListner), MotionEvent.ACTION_DOWN, 100, 300);
        idle(600);
    }

    /** Opens the selection toolbar and taps one of its items. */
    private void menu(int id) {
        tap(R.id.selectMenu);
        // The selection toolbar shows as a popup window, so the item is looked up in the latest
        // popup Robolectric recorded and tapped at (5,5).
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id), 5, 5);
    }

    /** From the home screen, a new document. */
    private void newDocument() {
        tap(R.id.Home_Newfile);
        idle(1000);
        // The fragment on screen is read through the static PainterTools.currentFragment; index 0
        // is the document's first page.
        page = ((NewFileFrag) PainterTools.currentFragment).getPages().get(0);
    }

    private int px(int x, int y) {
        // Reads the document bitmap where drawn strokes land, not the window frame.
        return page.getDocBitmap().getPixel(x, y);
    }

    private EditText text(String s) {
        tool(R.id.layoutText);
        tap(page, 60, 200);
        // Takes the new EditText as the page's last child, so this assumes the tap appended it
        // after any earlier children.
        EditText t = (EditText) page.getChildAt(page.getChildCount() - 1);
        t.setText(s);
        // A tap away at (250,420), clear of both the stroke and the text, ends the text edit.
        tap(page, 250, 420);
        return t;
    }

    /** The pen's default near-black, as drawn. */
    private static boolean isInk(int c) {
        // Each channel only has to be under 60, so pure black and the dark greys along an
        // anti-aliased edge both count as ink.
        return Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    private static boolean isRed(int c) {
        // Red above 200 with green and blue under 100, so a slightly blended red still matches.
        return Color.red(c) > 200 && Color.green(c) < 100 && Color.blue(c) < 100;
    }

    @Before
    public void start() {
        // copyList is static and outlives each activity, so it is emptied first; otherwise a copy
        // left by an earlier test would give pastSelMenu something to paste.
        MainActivity.copyList.clear();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds for the startup work to settle before Home_Newfile is tapped.
        idle(3000);
        newDocument();
        // The stroke every test works on; its midpoint (100,75) is the pixel most checks probe.
        drag(50, 50, 150, 100);
    }

    @Test
    public void rectangleSelectionMovesTheStroke() {
        tool(R.id.layoutRectSelector);
        // The rectangle from (30,30) to (200,150) encloses the whole stroke.
        drag(30, 30, 200, 150);
        menu(R.id.moveSelMenu);
        // Grabbing at (100,75) and dropping at (160,125) shifts the selection by (60,50), so the
        // stroke's midpoint moves to (160,125).
        drag(100, 75, 160, 125);
        // A tap at (300,450), outside the selection, ends the move before any pixels are read.
        tap(page, 300, 450);

        assertTrue(isInk(px(160, 125)));
        assertEquals(Color.WHITE, px(100, 75));
        // One undo reverses the whole move: ink comes back at the old midpoint and the new one
        // turns white.
        tap(R.id.undoView);
        assertTrue(isInk(px(100, 75)));
        assertEquals(Color.WHITE, px(160, 125));
    }

    @Test
    public void theMoveHandleLyingOnASelectedShapesHandleGoesOnMoving() {
        tool(R.id.layoutFgeo);
        // The shape spans (40,150) to (120,190): it is 80 px wide, with its centre at (80,170).
        drag(40, 150, 120, 190);
        tap(page, 250, 420);
        tool(R.id.layoutRectSelector);
        // This rectangle takes only the shape, because the stroke from start() lies above y 130.
        drag(20, 130, 140, 210);
        menu(R.id.moveSelMenu);
        drag(80, 170, 80, 230);             // the move handle ends on the rectangle's centre handle
        // The second drag starts on the handle where the first one stopped and must still move the
        // selection: two 60 px moves take the shape's top from 150 to 270, and its 80 px width
        // stays.
        drag(80, 230, 80, 290);
        // Index 1, because index 0 holds the stroke drawn in start().
        CustomPath shape = page.getMpaths().get(1);
        assertEquals(270f, shape.getYt(), 0.5f);
        assertEquals(80f, shape.getXr() - shape.getXl(), 0.5f);
    }

    @Test
    public void aRectangleDragRightAfterAPointSelectionSelects() {
        tool(R.id.layoutPointSelector);
        // A point tap on empty page at (250,400) selects nothing, and the rectangle drag straight
        // after it must still select.
        tap(page, 250, 400);
        tool(R.id.layoutRectSelector);
        drag(30, 30, 200, 150);
        // The delete proves the drag selected something, because the stroke's midpoint turns
        // white.
        menu(R.id.garbageSelMenu);
        assertEquals(Color.WHITE, px(100, 75));
    }

    @Test
    public void pointSelectionRecoloursOneItemUndoablyAndCopiesItToAnotherDocument() {
        EditText t = text("Hello");
        tool(R.id.layoutPointSelector);
        // The text view is hit 10 px inside its top-left corner.
        tap(page, t.getX() + 10, t.getY() + 10);
        menu(R.id.colorSelMenu);
        a.findViewById(R.id.redicon).performClick();
        // After red is picked, a DOWN on frameListner closes the colour panel.
        touch(a.findViewById(R.id.frameListner), MotionEvent.ACTION_DOWN, 100, 300);
        idle(600);
        assertTrue(isRed(t.getCurrentTextColor()));
        // The stroke at (100,75) keeps its ink, because only the selected text is recoloured.
        assertTrue(isInk(px(100, 75)));
        tap(R.id.undoView);
        assertEquals(Color.BLACK, t.getCurrentTextColor());
        // The text is selected again after the undo, so the copy is made from the restored colour.
        tap(page, t.getX() + 10, t.getY() + 10);
        menu(R.id.copySelMenu);
        tap(R.id.home_button);
        // The copy is held in the static copyList, so it survives the trip home and into a second
        // document.
        newDocument();
        menu(R.id.pastSelMenu);
        // The paste adds the text as the new page's only child view.
        assertEquals(1, page.getChildCount());
        // Undoing the recolour restored the colour the copy is made from too.
        assertEquals(Color.BLACK, ((EditText) page.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void shapeTextAndPictureAreCutPastedIntoAnotherDocumentAndDeleted() throws Exception {
        // A shape, a text and a 40×40 green picture are placed, giving four entries in getMpaths()
        // together with the stroke.
        tool(R.id.layoutFgeo);
        drag(40, 150, 120, 190);
        tap(page, 250, 420);
        text("Hello");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Bitmap pic = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.GREEN);
        try (FileOutputStream o = new FileOutputStream(f)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        tap(R.id.toolButton);
        tap(R.id.layoutAddImage);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // A tap at (300,20) ends the picture placement; its green then reads at (158,300).
        tap(page, 300, 20);
        assertEquals(Color.GREEN, px(158, 300));
        assertEquals(4, page.getMpaths().size());

        tool(R.id.layoutRectSelector);
        // A selection from (5,5) to (310,460) covers everything on the page, including the text
        // view.
        drag(5, 5, 310, 460);
        menu(R.id.cutSelMenu);
        // Cut clears the pixels and removes the text's child view at the same time.
        assertEquals(Color.WHITE, px(158, 300));
        assertEquals(Color.WHITE, px(40, 170));
        assertEquals(0, page.getChildCount());
        tap(R.id.home_button);
        newDocument();
        menu(R.id.pastSelMenu);
        // The pasted items are committed by a tap away before they are checked.
        tap(page, 300, 450);
        assertEquals(Color.GREEN, px(158, 300));
        assertTrue(isInk(px(100, 75)));
        assertEquals(1, page.getChildCount());

        // The rectangle selector is still the tool in the second document, so this drag selects
        // everything again.
        drag(5, 5, 310, 460);
        menu(R.id.garbageSelMenu);
        assertEquals(Color.WHITE, px(158, 300));
        assertEquals(Color.WHITE, px(100, 75));
        assertEquals(0, page.getChildCount());
        // One undo brings back all the deleted items at once, both pixels and the text view.
        tap(R.id.undoView);
        assertEquals(Color.GREEN, px(158, 300));
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void withNothingSelectedOrCopiedTheMenuSaysSo() {
        tool(R.id.layoutRectSelector);
        // Every action that needs a selection shows the no_selection toast; the toast is reset
        // before each, so a stale one cannot pass.
        for (int id : new int[]{R.id.moveSelMenu, R.id.colorSelMenu, R.id.copySelMenu,
                R.id.cutSelMenu, R.id.garbageSelMenu}) {
            ShadowToast.reset();
            menu(id);
            assertEquals(a.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        }
        menu(R.id.pastSelMenu);
        // Pasting with an empty copyList shows its own message.
        assertEquals(a.getString(R.string.empty_past_list), ShadowToast.getTextOfLatestToast());
        assertTrue(isInk(px(100, 75)));
        // Nothing was changed: the stroke is still drawn and is still the only path.
        assertEquals(1, page.getMpaths().size());
    }
}
