/*
 * Robolectric tests that drive the app by sending touches to its real views. open() starts
 * MainActivity, taps the home screen's new-file button and keeps the new NewFileFrag and its first
 * EditorView page. Each test then picks tools from the tool bar, draws with drag and checks pixels
 * of the page's document bitmap. All helpers share the fields a, doc and page, so open() must run
 * first in every test. Taps and drags end by idling the main looper, and the colour checks compare
 * channels against thresholds rather than exact values.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A new document, then pens, marker, eraser, colours, undo and redo on its page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    /**
     * Set by open() and used by every helper: the activity, its newly opened document and that
     * document's first page.
     */
    private MainActivity a;
    private NewFileFrag doc;
    private EditorView page;

    /**
     * Advances the paused main looper's clock by ms and runs every task due within that span, so
     * posted and delayed work is done before the next step.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A single-pointer event whose down time and event time are both now, with meta state 0;
     * dispatchTouchEvent routes it through the view's own listeners and children.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A press and release, as the app's onTouch handlers act on. */
    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        // 100 ms lets any work the handlers post run before the caller looks at the result.
        idle(100);
    }

    /**
     * Searches the activity's window only, so it finds fragment and tool bar views but not views
     * inside popup windows, which pen() reaches separately.
     */
    private View v(int id) {
        return a.findViewById(id);
    }

    /** Starts the app and opens a new document from the home screen. */
    private void open() {
        // setup() takes the activity through create, start, resume and visible, so its layout
        // exists; the 3 s idle lets delayed start-up work finish before the first tap.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        tap(v(R.id.Home_Newfile));
        idle(1000);
        // The new document is read from the static PainterTools.currentFragment rather than from a
        // fragment manager.
        doc = (NewFileFrag) PainterTools.currentFragment;
        page = doc.getPages().get(0);
    }

    /** Opens the tool bar and taps one of its tools. */
    private void tool(int id) {
        // tap is used rather than performClick because these buttons act on touch events; the bar
        // must be open before its tools can be tapped.
        tap(v(R.id.toolButton));
        tap(v(id));
    }

    /** A tap outside the tool bar closes it, as before drawing. */
    private void closeTools() {
        // Only a down is sent; the 600 ms idle lets the bar finish closing so the next drag
        // reaches the page.
        touch(v(R.id.frameListner), MotionEvent.ACTION_DOWN, 310, 400);
        idle(600);
    }

    /**
     * Opens the pen tool and its sub-popup, then clicks the pen with the given id in the newest
     * PopupWindow Robolectric recorded, since v() cannot see inside popups. The pen panel is still
     * open afterwards, so callers can set its seek bars before closeTools().
     */
    private void pen(int id) {
        tool(R.id.layoutPen);
        tap(v(R.id.openSubPopupPen));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id).performClick();
    }

    /**
     * xy holds x,y pairs and needs at least one. Sends a down at the first point, ten evenly
     * spaced moves along each segment to the next point, and an up at the last point. A single
     * pair gives just a down and an up, a tap. For drag(p, 40,100, 280,100) the moves fall at x
     * 64, 88, ... 280.
     */
    private static void drag(EditorView p, float... xy) {
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        int n = 0;
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10;
                float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10;
                // n runs on across segments, so event times keep rising 10 ms apart through the
                // whole gesture, all under one down time.
                p.dispatchTouchEvent(MotionEvent.obtain(t, t + ++n * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + ++n * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        idle(100);
    }

    /** One event of several fingers: ids[i] is the id of the finger at index i. */
    private static MotionEvent fingers(int action, int[] ids, float... xy) {
        // xy holds one x,y pair for each entry of ids, in index order.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Arguments after the coordinates are meta state 0, button state 0, precision 1 and 1,
        // device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the bitmap that getDocBitmap returns, not a rendering of the view, so coordinates are
     * in that bitmap's pixels.
     */
    private int px(int x, int y) {
        return page.getDocBitmap().getPixel(x, y);
    }

    /**
     * Every channel must exceed 245, which lets antialiased edges pass: 0xfff8f8f8 counts as
     * white, but 0xfff0ffff does not.
     */
    private static boolean white(int c) {
        return Color.red(c) > 245 && Color.green(c) > 245 && Color.blue(c) > 245;
    }

    /**
     * The three channels must sum below 200: black (sum 0) and 0xff800000 (sum 128) are dark,
     * while a light blend with white is not.
     */
    private static boolean dark(int c) {
        return Color.red(c) + Color.green(c) + Color.blue(c) < 200;
    }

    /**
     * Each channel must lie within 39 of expected, and alpha is ignored; the message shows both
     * colours in hex.
     */
    private static void near(int expected, int c) {
        assertTrue(Integer.toHexString(c) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(c) - Color.red(expected)) < 40
                        && Math.abs(Color.green(c) - Color.green(expected)) < 40
                        && Math.abs(Color.blue(c) - Color.blue(expected)) < 40);
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap of its laid-out size and counts the pixels
     * dark() accepts, so counts can be compared before and after a settings change. The view needs
     * a non-zero width and height, since createBitmap rejects zero.
     */
    private static int darkPixels(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) if (dark(b.getPixel(x, y))) n++;
        return n;
    }

    // ---------------------------------------------------------------- new document

    @Test
    public void newDocumentOpensABlankPageWithADotAndAHomeEntry() {
        open();
        String name = a.getString(R.string.name_of_newFile);
        assertEquals(name, doc.getFragName());
        Bitmap blank = page.getDocBitmap();
        // Samples a 50 px grid from (10,10) to (310,460), inside the 316x470 page; every sample
        // must be exactly opaque white.
        for (int x = 10; x < 316; x += 50)
            for (int y = 10; y < 470; y += 50) assertEquals(Color.WHITE, blank.getPixel(x, y));
        // One dot per open document, and the row list docHolder2 has the new document at index 0.
        assertEquals(1, ((ViewGroup) v(R.id.m_layDots)).getChildCount());
        ViewGroup list = (ViewGroup) v(R.id.docHolder2);
        assertEquals(name, ((ViewForList) list.getChildAt(0)).getName());

        // A second new file from the main menu gets the base name with " 1" appended, a second
        // dot, and goes to the head of the row list.
        tap(v(R.id.layMainMenu));
        tap(v(R.id.boutonNewFile));
        idle(1000);
        assertEquals(name + " 1", PainterTools.currentFragment.getFragName());
        assertEquals(2, ((ViewGroup) v(R.id.m_layDots)).getChildCount());
        assertEquals(name + " 1", ((ViewForList) list.getChildAt(0)).getName());
        assertEquals(2, list.getChildCount());
    }

    // ---------------------------------------------------------------- pens

    @Test
    public void eachPenDrawsAStrokeOfTheChosenWidth() {
        open();
        int[] pens = {R.id.simpleBallPen, R.id.simpleRightPen, R.id.simpleLeftPen, R.id.brush, R.id.pipeLine};
        View preview = v(R.id.strokeview);
        // Each pen draws on its own row, y = 40 + 80 i (40, 120, 200, 280 and 360), so no stroke
        // overlaps another.
        for (int i = 0; i < pens.length; i++) {
            pen(pens[i]);
            // thin is the preview's dark count before the width is raised to 12, and the preview
            // must count more after.
            int thin = darkPixels(preview);
            ((SeekBar) v(R.id.penSeekbar)).setProgress(12);
            assertTrue(darkPixels(preview) > thin);
            closeTools();
            int y = 40 + i * 80;
            drag(page, 40, y, 280, y);
            // At width 12 the line itself is dark, at least one side is still dark 3 px off it,
            // and 30 px below stays white.
            assertTrue("pen " + i, dark(px(160, y)));
            assertTrue("pen " + i, dark(px(160, y + 3)) || dark(px(160, y - 3)));
            assertTrue("pen " + i, white(px(160, y + 30)));
        }
    }

    @Test
    public void penOptionsActOnTheStroke() {
        open();
        // softness blurs the edge of the stroke: off, the pixels just past it stay white
        pen(R.id.simpleBallPen);
        ((SeekBar) v(R.id.penSeekbar)).setProgress(6);
        ((SeekBar) v(R.id.sofnessSeekbar)).setProgress(10);
        closeTools();
        // Width 6 and softness 10, with softness on: 5 px below the stroke at y 40 must hold some
        // colour.
        drag(page, 40, 40, 280, 40);
        assertFalse(white(px(160, 45)));
        tool(R.id.layoutPen);
        // softChekBox toggles softness off, so the next stroke, at y 80, leaves y 85 white.
        v(R.id.softChekBox).performClick();
        closeTools();
        drag(page, 40, 80, 280, 80);
        assertTrue(white(px(160, 85)));

        // black tail: a red stroke starts black
        tool(R.id.layoutColor);
        v(R.id.redicon).performClick();
        tool(R.id.layoutPen);
        v(R.id.blackTail).performClick();
        closeTools();
        drag(page, 40, 120, 280, 120);
        // x 68 is 28 px past the stroke's start at x 40, where the tail is still black.
        near(Color.BLACK, px(68, 120));
        tool(R.id.layoutPen);
        // A second click toggles the black tail off, so the stroke at y 160 is red at the same x.
        v(R.id.blackTail).performClick();
        closeTools();
        drag(page, 40, 160, 280, 160);
        near(a.getColor(R.color.m_red), px(68, 160));

        // emboss shades the stroke instead of filling it with the flat colour
        tool(R.id.layoutPen);
        v(R.id.emboss).performClick();
        closeTools();
        drag(page, 40, 200, 280, 200);
        // Compared with the plain red stroke at y 160, the embossed stroke at y 200 must not have
        // that exact colour at its centre.
        assertTrue(Integer.toHexString(px(160, 200)), px(160, 200) != px(160, 160));

        // curving skips touch points: with a high counter the stroke cuts the corner
        tool(R.id.layoutPen);
        // This click toggles emboss off again, so the curving strokes are drawn flat.
        v(R.id.emboss).performClick();
        ((SeekBar) v(R.id.curvingSeekBar)).setProgress(10);
        closeTools();
        // The drag turns at (140,250); with curving at 10, (139,251), just inside the corner, must
        // stay white.
        drag(page, 40, 250, 140, 250, 140, 350);
        assertTrue(white(px(139, 251)));
        tool(R.id.layoutPen);
        // curvingCheckBox toggles curving off, so the second L follows its corner at (280,250) and
        // (279,251) gets ink.
        v(R.id.curvingCheckBox).performClick();
        closeTools();
        drag(page, 180, 250, 280, 250, 280, 350);
        assertFalse(white(px(279, 251)));
    }

    @Test
    public void softnessSlidToItsLowestStillDraws() {
        open();
        pen(R.id.simpleBallPen);
        ((SeekBar) v(R.id.sofnessSeekbar)).setProgress(0);
        closeTools();
        drag(page, 40, 100, 280, 100);
        assertFalse(white(px(160, 100)));
    }

    @Test
    public void aShortTapMakesADot() {
        open();
        // A down and an up at the same point with no move between must leave ink at (100,100) but
        // none 10 px below.
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page, MotionEvent.ACTION_UP, 100, 100);
        idle(100);
        assertTrue(dark(px(100, 100)));
        assertTrue(white(px(100, 110)));
    }

    @Test
    public void aNewFingerAtALowerIndexTakesOverTheStroke() {
        open();
        int[] both = {0, 1};
        // second puts index 1 into the action's pointer-index bits; an action without it refers to
        // index 0.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, new int[]{0}, 40, 400));
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | second, both, 40, 400, 200, 420));
        // Without an index this lifts index 0, finger id 0, leaving finger 1 resting at (200,420).
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, both, 40, 400, 200, 420));
        // a third finger comes down and takes the free id 0, at index 0 before the resting one
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, both, 40, 200, 200, 420));
        // Finger 0 moves along y 200 from x 40 to 280 in 24 px steps while finger 1 stays still;
        // ink must appear on that line and not at the resting point.
        for (int i = 0; i <= 10; i++) {
            page.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, both, 40 + 24 * i, 200, 200, 420));
        }
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, both, 280, 200, 200, 420));
        page.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, new int[]{1}, 200, 420));
        idle(100);
        assertTrue(dark(px(160, 200)));
        assertTrue(white(px(200, 420)));
    }

    // ---------------------------------------------------------------- marker

    @Test
    public void markerDrawsATranslucentStrokeOfItsColour() {
        open();
        tool(R.id.layoutMarker);
        v(R.id.marker_green).performClick();
        ((SeekBar) v(R.id.seekBarAlpha)).setProgress(50);
        ((SeekBar) v(R.id.seekBarWidth)).setProgress(20);
        closeTools();
        drag(page, 40, 100, 280, 100);
        int c = px(160, 100);
        int g = a.getColor(R.color.m_green);
        assertFalse(white(c));
        // c != g rules out an opaque stroke of the flat colour.
        assertTrue(Integer.toHexString(c), c != g && Color.green(c) > Color.red(c));
        // The expected colour is a half blend of the marker colour with white. Masking with
        // 0xfefefe clears each channel's low bit so halving never carries into the next channel,
        // and 0x7f7f7f adds half of white. For 0x00ff00 this gives 0x007f00 + 0x7f7f7f = 0x7ffe7f.
        near((g & 0xfefefe) / 2 + 0x7f7f7f, c);
        // At width 20, 15 px below the stroke stays white.
        assertTrue(white(px(160, 115)));
    }

    @Test
    public void markerLiesUnderTheInkUnlessOnTopAndKeepsToALineWhenStraight() {
        open();
        // A vertical ink stroke at x 160 from y 40 to y 300 with the default pen.
        drag(page, 160, 40, 160, 300);
        tool(R.id.layoutMarker);
        closeTools();
        drag(page, 40, 100, 280, 160);
        // The first marker stroke is checked only against y 100: at x 100 it has colour, at
        // (160,100) the ink still reads black, and (250,155), near the drag's straight line, stays
        // white.
        near(Color.BLACK, px(160, 100));
        assertFalse(white(px(100, 100)));
        assertTrue(white(px(250, 155)));

        tool(R.id.layoutMarker);
        // Both options are toggled before the second marker stroke.
        v(R.id.marOnTop).performClick();
        v(R.id.marLinePath).performClick();
        closeTools();
        drag(page, 40, 200, 280, 260);
        // Now the marker colours (250,252), close to the drag's line, and where it crosses the ink
        // at (160,230) the pixel is no longer dark.
        assertFalse(dark(px(160, 230)));
        assertFalse(white(px(250, 252)));
    }

    // ---------------------------------------------------------------- eraser

    @Test
    public void eraserClearsAStrokeAlongItsDrag() {
        open();
        pen(R.id.simpleBallPen);
        ((SeekBar) v(R.id.penSeekbar)).setProgress(10);
        closeTools();
        drag(page, 40, 100, 280, 100);
        tool(R.id.layoutErasor);
        View bar = v(R.id.viewBar_Listner);
        // The bar is read after tool() has opened it, so its height is laid out; the down lands
        // 40% of the way down the bar.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 20 / 50f);
        closeTools();
        drag(page, 160, 40, 160, 200);
        // The erased band must reach exactly white at x 160 and x 168, while ink stays at x 190
        // and at x 60.
        assertEquals(Color.WHITE, px(160, 100));
        assertEquals(Color.WHITE, px(168, 100));
        assertTrue(dark(px(190, 100)));
        assertTrue(dark(px(60, 100)));
    }

    // ---------------------------------------------------------------- colours

    @Test
    public void presetColourIconColoursTheNextStroke() {
        open();
        tool(R.id.layoutPen);
        ((SeekBar) v(R.id.penSeekbar)).setProgress(8);
        // The colour panel is tapped while the tool bar is still open from tool(R.id.layoutPen).
        tap(v(R.id.layoutColor));
        v(R.id.redicon).performClick();
        closeTools();
        drag(page, 40, 100, 280, 100);
        near(a.getColor(R.color.m_red), px(160, 100));
    }

    @Test
    public void wheelPicksTheHueAndStripItsShadeForPenOrMarker() {
        open();
        tool(R.id.layoutPen);
        ((SeekBar) v(R.id.penSeekbar)).setProgress(8);
        tap(v(R.id.layoutColor));
        View wheel = v(R.id.colorsRoundListener);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 10, wheel.getHeight() / 2f);
        // strokeColor is read straight after the down, so touching the wheel must set it with no
        // further event.
        int hue = PainterTools.strokeColor;
        assertTrue(Integer.toHexString(hue), Color.red(hue) > 150 && Color.blue(hue) < 100 && Color.green(hue) < 100);
        View strip = v(R.id.colorsRectListener);
        // A down at a sixth of the strip's height must lower the red of the picked hue.
        touch(strip, MotionEvent.ACTION_DOWN, 8, strip.getHeight() / 6f);
        int shade = PainterTools.strokeColor;
        assertTrue(Color.red(shade) < Color.red(hue));
        closeTools();
        drag(page, 40, 100, 280, 100);
        near(shade, px(160, 100));

        // with the marker chosen, a picked colour goes to the marker and not to the pen
        tool(R.id.layoutMarker);
        // After mark_iconcolor, blueicon must set markerColor near m_blue and leave strokeColor at
        // the shade.
        v(R.id.mark_iconcolor).performClick();
        v(R.id.blueicon).performClick();
        assertEquals(shade, PainterTools.strokeColor);
        near(a.getColor(R.color.m_blue), PainterTools.markerColor);
    }

    // ---------------------------------------------------------------- undo and redo

    @Test
    public void undoTakesBackAndRedoBringsBackTheLastStroke() {
        open();
        // With no history, undo only shows the noUndo toast.
        tap(v(R.id.undoView));
        assertEquals(a.getString(R.string.noUndo), ShadowToast.getTextOfLatestToast());
        drag(page, 40, 100, 280, 100);
        drag(page, 40, 200, 280, 200);
        // One undo removes only the later stroke at y 200.
        tap(v(R.id.undoView));
        assertTrue(white(px(160, 200)));
        assertTrue(dark(px(160, 100)));
        tap(v(R.id.redoView));
        assertTrue(dark(px(160, 200)));
        // Only one step was undone, so a second redo finds nothing and shows noRedo.
        tap(v(R.id.redoView));
        assertEquals(a.getString(R.string.noRedo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoFollowsTheHistoryAcrossPagesAndANewStrokeEndsRedo() {
        open();
        drag(page, 40, 100, 280, 100);
        tap(v(R.id.page_toolsbutton));
        tap(v(R.id.layAddPage));
        touch((View) v(R.id.pageToolsArea).getParent(), MotionEvent.ACTION_DOWN, 2, 2);
        idle(500);
        EditorView second = doc.getPages().get(1);
        drag(second, 40, 100, 280, 100);
        assertTrue(dark(second.getDocBitmap().getPixel(160, 100)));

        // Undo follows time order across pages: the first clears the stroke on page 2, the second
        // removes the added page, and the third clears the stroke on page 1.
        tap(v(R.id.undoView));
        assertTrue(white(second.getDocBitmap().getPixel(160, 100)));
        assertTrue(dark(px(160, 100)));
        tap(v(R.id.undoView));
        assertEquals(1, doc.getPages().size());
        tap(v(R.id.undoView));
        assertTrue(white(px(160, 100)));

        // Redo brings back the stroke on page 1; the new stroke at y 200 then ends the redo
        // history, so the page is not added back.
        tap(v(R.id.redoView));
        assertTrue(dark(px(160, 100)));
        drag(page, 40, 200, 280, 200);
        // Clearing earlier toasts makes sure the noRedo text checked below comes from this redo.
        ShadowToast.reset();
        tap(v(R.id.redoView));
        assertEquals(1, doc.getPages().size());
        assertEquals(a.getString(R.string.noRedo), ShadowToast.getTextOfLatestToast());
    }
}
