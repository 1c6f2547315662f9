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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Geometric shapes and shapes stroked with images. Helpers here serve TextTest and ImagesTest too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {

    // ---- helpers: the app driven as a user drives it ----

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds on the looper clock for the start's posted work and its restore.
        idle(3000);
        return a;
    }

    /** The tool bar, then one of its tools (its panel opens). */
    static void openTool(MainActivity a, int id) {
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(id));
        idle(500);
    }

    /** A tap beside the tool bar and the panel closes both, and the page is free to draw on. */
    static void closeTools(MainActivity a) {
        tap(a.findViewById(R.id.frameListner));
        idle(500);
    }

    /** The shapes panel, one of its shapes, then the panel closed to draw it. */
    static void pickShape(MainActivity a, int shape) {
        openTool(a, R.id.layoutFgeo);
        a.findViewById(shape).performClick();
        closeTools(a);
    }

    /** Home_Newfile, then the first page of the new document. */
    static EditorView newDoc(MainActivity a) {
        tap(a.findViewById(R.id.Home_Newfile));
        idle(2000);
        // currentFragment is static and points at the new document's fragment once the 2 s idle is
        // over.
        return ((NewFileFrag) PainterTools.currentFragment).getPages().get(0);
    }

    /** A finger down and up on an onTouch-driven button. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The UP comes 50 ms after the DOWN: a short press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
        frame(v);
    }

    /** The window draws a frame, as the screen would after a touch (Robolectric draws none itself). */
    static void frame(View v) {
        View root = v.getRootView();
        // A root that is not laid out has width 0, and Bitmap.createBitmap rejects a zero size, so
        // no frame is drawn.
        if (root.getWidth() > 0) draw(root);
    }

    /** A finger drag on the page from (x0,y0) to (x1,y1); equal ends make a tap. */
    static void drag(EditorView page, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // With equal ends no MOVE is sent, so the page sees a plain tap.
        if (x0 != x1 || y0 != y1) {
            for (int i = 0; i <= 10; i++) {
                // Eleven MOVE events, 10 ms apart, from the start point to the end point. The UP
                // comes at 200 ms.
                page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            }
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(300);
        frame(page);
    }

    /** Pixels in [l,r)x[t,b) that are not white. */
    static int inked(Bitmap bmp, int l, int t, int r, int b) {
        int n = 0;
        for (int x = l; x < r; x++)
            for (int y = t; y < b; y++)
                if (bmp.getPixel(x, y) != Color.WHITE) n++;
        return n;
    }

    /** Pixels in [l,r)x[t,b) of exactly this colour. */
    static int count(Bitmap bmp, int color, int l, int t, int r, int b) {
        int n = 0;
        for (int x = l; x < r; x++)
            for (int y = t; y < b; y++)
                if (bmp.getPixel(x, y) == color) n++;
        return n;
    }

    /** The host's picker answered by the user with this file. */
    static Intent answerPicker(Activity a, File file) {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(1000);
        return asked;
    }

    static File png(Activity a, String name, int color) throws IOException {
        File f = new File(a.getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // White underneath, so that parts the view leaves transparent count as white in inked()
        // and count().
        b.eraseColor(Color.WHITE);
        v.draw(new Canvas(b));
        return b;
    }

    // ---- geometric shapes ----

    @Test
    public void eachOfTheTwelveShapesIsDrawnByADrag() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        int[] icons = {R.id.rectangle, R.id.roundRect, R.id.triangle, R.id.losange, R.id.line, R.id.line_arrow,
                R.id.line_doubleArr, R.id.polygone, R.id.circle, R.id.elipse, R.id.arc, R.id.handShape};
        for (int i = 0; i < icons.length; i++) {
            openTool(a, R.id.layoutFgeo);
            assertTrue(a.findViewById(R.id.fgeoView).isShown());
            a.findViewById(icons[i]).performClick();
            closeTools(a);
            assertFalse(a.findViewById(R.id.fgeoView).isShown());
            // A grid of 3 columns, 105 px wide, and 4 rows, 117 px high. For i = 4: l = 105, t =
            // 117, centre (157, 175). The drags reach at most 40 px from the centre, so every
            // shape stays inside its own cell.
            int l = (i % 3) * 105, t = (i / 3) * 117, cx = l + 52, cy = t + 58;
            if (icons[i] == R.id.circle) {
                drag(page, cx, cy, cx + 25, cy + 25);          // centre, then radius
            } else {
                drag(page, cx - 35, cy - 35, cx + 35, cy + 35);
            }
            if (icons[i] == R.id.polygone || icons[i] == R.id.handShape) {
                drag(page, cx + 30, cy + 40, cx - 35, cy + 35); // one more vertex,
                drag(page, cx, cy, cx, cy);                     // a tap ends the outline
            }
            assertTrue("shape " + i, count(page.getDocBitmap(), Color.BLACK, l, t, l + 105, t + 117) > 60);
            // Index i holds only if each shape adds exactly one path.
            assertEquals(PainterTools.mtypefgeo, page.getMpaths().get(i).getmShapeType());
        }
        assertEquals(12, page.getMpaths().size());
    }

    @Test
    public void widthFillDashesAndHandlesShapeTheStroke() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutFgeo);
        View preview = a.findViewById(R.id.fgeoView);
        Bitmap plainPreview = draw(preview);

        // width 10 (mdpi: 10 px): the left edge of a rectangle is about 10 px thick
        ((SeekBar) a.findViewById(R.id.seekBarFgeo)).setProgress(10);
        closeTools(a);
        drag(page, 40, 40, 120, 120);
        Bitmap bmp = page.getDocBitmap();
        // A 20 px window on row 80 around the left edge at x = 40. About 10 of its pixels are
        // black, give or take 1.
        assertEquals(10, count(bmp, Color.BLACK, 30, 80, 50, 81), 1);
        // The inside of an unfilled rectangle stays white.
        assertEquals(Color.WHITE, bmp.getPixel(60, 100));
        // its bottom-right handle drags the corner from (120,120) to (200,200)
        drag(page, 120, 120, 200, 200);
        bmp = page.getDocBitmap();
        // Row 150 near x = 200 crosses the moved right edge.
        assertTrue(count(bmp, Color.BLACK, 195, 150, 205, 151) > 5);
        // The old right edge at x = 120 is gone.
        assertEquals(Color.WHITE, bmp.getPixel(120, 80));

        // fill: the next rectangle is solid; the preview fills its diamond
        openTool(a, R.id.layoutFgeo);
        a.findViewById(R.id.fgeoFillChek).performClick();
        assertTrue(inked(draw(preview), 0, 0, preview.getWidth(), preview.getHeight())
                > inked(plainPreview, 0, 0, preview.getWidth(), preview.getHeight()));
        closeTools(a);
        drag(page, 40, 260, 120, 330);
        // (55, 275) lies inside the rectangle from (40, 260) to (120, 330), so a fill makes it
        // black.
        assertEquals(Color.BLACK, page.getDocBitmap().getPixel(55, 275));

        // dashes (fill goes off): long dashes, then dots along lines, spaced by seekBarSpaceDash
        openTool(a, R.id.layoutFgeo);
        ((SeekBar) a.findViewById(R.id.seekBarFgeo)).setProgress(4);
        a.findViewById(R.id.fgeoDash).performClick();
        // Turning dashes on turns the fill off.
        assertFalse(((android.widget.CheckBox) a.findViewById(R.id.fgeoFillChek)).isChecked());
        a.findViewById(R.id.line).performClick();
        tap(a.findViewById(R.id.dashlist));
        popupView(R.id.longdash).performClick();
        ((SeekBar) a.findViewById(R.id.seekBarSpaceDash)).setProgress(30);
        closeTools(a);
        drag(page, 20, 400, 300, 400);
        openTool(a, R.id.layoutFgeo);
        tap(a.findViewById(R.id.dashlist));
        popupView(R.id.dotte).performClick();
        ((SeekBar) a.findViewById(R.id.seekBarSpaceDash)).setProgress(10);
        closeTools(a);
        drag(page, 20, 440, 300, 440);
        // on/off: long dashes 48 / 4 + 30, dots 4 / 4 + 10; round caps take 4 px from each gap
        // (the dotted line still shows its handles at 20, 160 and 300)
        Bitmap lines = page.getDocBitmap();
        // Both ranges start and end inside a pattern, so the runs cut short at the ends do not
        // become the longest. The dotted range, 40 to 140, keeps clear of the handles at 20 and
        // 160.
        int[] longDashes = runs(lines, 400, 30, 290), dots = runs(lines, 440, 40, 140);
        assertEquals(52, longDashes[0], 2);
        assertEquals(30, longDashes[1], 2);
        assertEquals(8, dots[0], 2);
        assertEquals(10, dots[1], 2);
    }

    /** {longest inked run, longest blank run} along row y from x0 to x1. */
    static int[] runs(Bitmap bmp, int y, int x0, int x1) {
        int ink = 0, gap = 0, run = 0;
        boolean last = false;
        for (int x = x0; x < x1; x++) {
            boolean on = bmp.getPixel(x, y) != Color.WHITE;
            // run counts pixels of the same state in a row. The first pixel counts as 1 whether it
            // is inked or blank.
            run = on == last ? run + 1 : 1;
            last = on;
            if (on) ink = Math.max(ink, run); else gap = Math.max(gap, run);
        }
        return new int[]{ink, gap};
    }

    @Test
    public void aSelectedShapeIsReshapedByItsHandlesAndTheEditUndone() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutFgeo);
        closeTools(a);
        drag(page, 40, 40, 120, 120);
        drag(page, 180, 300, 260, 380);                    // a second rectangle ends the first one's edit
        drag(page, 120, 120, 200, 200);                    // so its corner is no handle any more
        // The third drag, no longer on a handle, drew a new rectangle. The undo below removes it.
        assertEquals(3, page.getMpaths().size());
        tap(a.findViewById(R.id.undoView));

        openTool(a, R.id.layoutPointSelector);
        closeTools(a);
        // A tap on the left edge, x = 40, of the first rectangle.
        drag(page, 40, 80, 40, 80);                        // the first rectangle's left edge selects it
        drag(page, 120, 120, 160, 160);                    // its corner handle reshapes it
        Bitmap bmp = page.getDocBitmap();
        // Row 100 near x = 160 crosses the right edge after the reshape.
        assertTrue(count(bmp, Color.BLACK, 155, 100, 165, 101) > 3);
        tap(a.findViewById(R.id.undoView));
        bmp = page.getDocBitmap();
        assertEquals(0, count(bmp, Color.BLACK, 155, 100, 165, 101));
        // After the undo the right edge is back at x = 120.
        assertTrue(count(bmp, Color.BLACK, 115, 80, 125, 81) > 3);
    }

    @Test
    public void afterASelectedRectangleIsLeftAPlacedPictureMovesByItsHandle() throws IOException {
        MainActivity a = start();
        EditorView page = newDoc(a);
        pickShape(a, R.id.rectangle);
        drag(page, 40, 40, 120, 120);
        drag(page, 200, 400, 200, 400);                    // a tap ends its edit
        openTool(a, R.id.layoutRectSelector);
        closeTools(a);
        drag(page, 20, 20, 140, 140);
        drag(page, 120, 120, 150, 150);                    // its corner handle reshapes it
        drag(page, 250, 300, 250, 300);                    // a tap away leaves it
        openTool(a, R.id.layoutAddImage);
        answerPicker(a, png(a, "red.png", Color.RED));
        // The picture moves up 100 px; (200, 100) lies inside it only after the move.
        drag(page, 158, 235, 158, 135);                    // the picture's centre handle moves it up
        assertEquals(Color.RED, page.getDocBitmap().getPixel(200, 100));
    }

    @Test
    public void aSelectedPolygonOrCurveLetGoAsItWasAddsNoUndoStep() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        pickShape(a, R.id.polygone);
        drag(page, 40, 40, 120, 40);
        drag(page, 200, 200, 120, 120);                    // a third vertex,
        drag(page, 80, 80, 80, 80);                        // a tap ends the outline
        pickShape(a, R.id.handShape);
        drag(page, 40, 300, 280, 300);
        drag(page, 150, 200, 150, 200);
        // each shape selected, a vertex handle pressed off centre and let go on the vertex
        openTool(a, R.id.layoutRectSelector);
        closeTools(a);
        drag(page, 20, 20, 140, 140);
        // Pressed 5 px off the vertex at (120, 120) and let go on it, so the shape ends as it was.
        drag(page, 125, 125, 120, 120);
        openTool(a, R.id.layoutRectSelector);
        closeTools(a);
        drag(page, 20, 250, 300, 350);
        // The same for the curve's vertex at (280, 300).
        drag(page, 285, 305, 280, 300);
        // Two paths, one per shape: letting go of the handles added no entry.
        assertEquals(2, page.getMpaths().size());
    }

    @Test
    public void anUnfinishedPolygonDoesNotSwallowTheNextOne() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        pickShape(a, R.id.polygone);
        drag(page, 40, 40, 120, 40);                       // an open outline, left without the closing tap
        pickShape(a, R.id.circle);
        drag(page, 200, 100, 230, 100);
        pickShape(a, R.id.handShape);
        drag(page, 40, 300, 280, 300);
        assertEquals(3, page.getMpaths().size());
        // The curve's row, 300, carries over 200 black pixels between x = 60 and x = 260. It was
        // drawn as its own shape, not joined to the open polygon.
        assertTrue(count(page.getDocBitmap(), Color.BLACK, 60, 295, 260, 305) > 200);
    }

    @Test
    public void dashesAndImagesKeepArrowsOff() {
        MainActivity a = start();
        newDoc(a);
        openTool(a, R.id.layoutFgeo);
        FormFgeoIcon arrow = a.findViewById(R.id.line_arrow);
        arrow.performClick();
        a.findViewById(R.id.fgeoDash).performClick();
        // the selected arrow falls back to a line, and arrows can't be chosen while dashing
        assertEquals(PainterTools.TYPEGEO.line, PainterTools.mtypefgeo);
        arrow.performClick();
        assertEquals(PainterTools.TYPEGEO.line, PainterTools.mtypefgeo);
        // images replace dashes, still without arrows; unticking them gives the arrows back
        a.findViewById(R.id.checkboxImg).performClick();
        assertFalse(PainterTools.useDash);
        assertTrue(PainterTools.useImg);
        arrow.performClick();
        assertEquals(PainterTools.TYPEGEO.line, PainterTools.mtypefgeo);
        a.findViewById(R.id.checkboxImg).performClick();
        arrow.performClick();
        assertEquals(PainterTools.TYPEGEO.singleArrow, PainterTools.mtypefgeo);
    }

    // ---- shapes stroked with images ----

    /** Separate runs of this colour down column x. */
    static int bands(Bitmap bmp, int color, int x, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++)
            if (bmp.getPixel(x, y) == color && bmp.getPixel(x, y - 1) != color) n++;
        return n;
    }

    @Test
    public void anUndecodableShapeImageFailsAndTheNextStartStillComesUp() throws IOException {
        MainActivity a = start();
        newDoc(a);
        openTool(a, R.id.layoutFgeo);
        tap(a.findViewById(R.id.loadImg));
        File svg = new File(a.getCacheDir(), "logo.svg");
        Files.write(svg.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes());
        answerPicker(a, svg);
        // An SVG does not decode as a bitmap, so the import fails with actionFailed.
        assertEquals(a.getString(R.string.actionFailed), ShadowToast.getTextOfLatestToast());
        // A second activity in the same test. It starts without trouble and lists only the default
        // image; the failed file is not listed.
        MainActivity b = start();
        tap(b.findViewById(R.id.selectedImg));
        assertEquals(1, ((LinearLayout) popupView(R.id.imgBody)).getChildCount());
    }

    @Test
    public void shapesAreStrokedWithTheDefaultOrAnImportedImage() throws IOException {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutFgeo);
        a.findViewById(R.id.checkboxImg).performClick();
        a.findViewById(R.id.line).performClick();
        closeTools(a);
        drag(page, 20, 40, 300, 40);
        assertTrue(inked(page.getDocBitmap(), 20, 20, 300, 60) > 500);  // the default image (a star) along the line

        openTool(a, R.id.layoutFgeo);
        tap(a.findViewById(R.id.loadImg));
        File blue = png(a, "blue.png", Color.BLUE);
        Intent asked = answerPicker(a, blue);
        assertEquals("image/*", asked.getType());
        File dir = new File(a.getExternalFilesDir(null), a.getString(R.string.extImgFgeoSource));
        // The picked file is copied into the app's external files folder under its own name.
        assertTrue(new File(dir, "blue.png").isFile());
        assertEquals(a.getString(R.string.fgeo_imgAdded), ShadowToast.getTextOfLatestToast());
        assertEquals("blue.png", ((android.widget.TextView) a.findViewById(R.id.selectedImgText)).getText().toString());
        // width 60, height 10, no spacing: upright bars down a 250 px line, 4 fit
        ((SeekBar) a.findViewById(R.id.seekBarImgW)).setProgress(60);
        ((SeekBar) a.findViewById(R.id.seekBarImgH)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.seekBarSpaceImg)).setProgress(0);
        closeTools(a);
        drag(page, 100, 100, 100, 350);
        assertEquals(4, bands(page.getDocBitmap(), Color.BLUE, 120, 90, 360));
        openTool(a, R.id.layoutFgeo);
        ((SeekBar) a.findViewById(R.id.seekBarSpaceImg)).setProgress(60);
        closeTools(a);
        drag(page, 200, 100, 200, 350);
        assertEquals(2, bands(page.getDocBitmap(), Color.BLUE, 220, 90, 360));
        // rotate mode turns each bar along the line
        openTool(a, R.id.layoutFgeo);
        tap(a.findViewById(R.id.imgRotLay));
        closeTools(a);
        drag(page, 280, 100, 280, 350);
        Bitmap bmp = page.getDocBitmap();
        // Turned along the line, the bars leave column 300, 20 px to the side, clear of blue. On
        // the line's own column they still show.
        assertEquals(0, count(bmp, Color.BLUE, 300, 90, 301, 360));
        assertTrue(count(bmp, Color.BLUE, 280, 90, 281, 360) > 60);

        // after a restart the imported image is listed again, and it can be deleted with its file
        MainActivity b = start();
        tap(b.findViewById(R.id.selectedImg));
        LinearLayout body = (LinearLayout) popupView(R.id.imgBody);
        // The default image and the imported one.
        assertEquals(2, body.getChildCount());
        // The imported image is chosen first. The delete then removes that entry and its file.
        body.getChildAt(1).performClick();
        tap(b.findViewById(R.id.selectedImg));
        tap(popupView(R.id.arrowToDelete));
        tap(popupView(R.id.deleteImgElement));
        assertEquals(1, body.getChildCount());
        assertFalse(new File(dir, "blue.png").exists());
    }
}
