/*
 * Tests saving a drawn document as JSON in the app's Documents folder, opening it again and
 * managing files in the explorer dialog, plus two PDF hand-ins from outside. Each test inherits
 * DocumentsHelpers, whose @Before start builds MainActivity into field a and lets it settle. The
 * helpers play the user's steps as taps, drags and picker answers, and until waits where work
 * finishes off the main looper. Round trips compare bitmaps drawn before saving with those after
 * opening, and JSON checks count marker strings in the written file.
 */
package dz.zary.alkalem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Save, save as and open; the explorer list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest extends DocumentsHelpers {
    @Test
    public void saveAsWritesJsonAndOpenShowsTheSameStrokes() throws Exception {
        EditorView ev = newDoc().getPages().get(0);
        stroke(ev);
        // copy takes a snapshot, so later drawing on the same bitmap cannot change what the
        // reopened page is compared with.
        Bitmap drawn = ev.getDocBitmap().copy(Bitmap.Config.ARGB_8888, false);

        assertEquals(a.getString(R.string.saveAsMessageTrue) + ": note1", saveAs("note1"));
        String json = new String(Files.readAllBytes(new File(docs(), "note1").toPath()));
        // The file must begin with the version and the given name and hold exactly one indicator 0
        // marker after one stroke.
        assertTrue(json.startsWith("{\"version\":1.5,\"filename\":\"note1\""));
        assertEquals(1, count(json, "\"indicator\":0"));

        // Closing the tab and opening through the home screen's import button makes the document
        // come back from disk rather than from the open tab.
        closeTab();
        tap(a.findViewById(R.id.Home_Importfile));
        NewFileFrag g = open(row(ShadowDialog.getLatestDialog().findViewById(R.id.save_list), "note1"));
        assertEquals("note1", g.getFragName());
        assertTrue(drawn.sameAs(g.getPages().get(0).getDocBitmap()));
    }

    @Test
    public void saveFallsBackToSaveAsThenRewritesTheSameFile() throws Exception {
        EditorView ev = newDoc().getPages().get(0);
        tap(a.findViewById(R.id.layMainMenu));
        // Save on a document never saved opens the save-as dialog, with its explorer button shown.
        tap(a.findViewById(R.id.boutonSave));
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.saveTool_exp).isShown());
        ((EditText) d.findViewById(R.id.save_editor)).setText("draft");
        tap(d.findViewById(R.id.save_save));
        File file = new File(docs(), "draft");
        // The write may finish after the tap returns, so the test waits for the file.
        until(file::exists);

        stroke(ev);
        // Reset so the wait below sees only this save's toast.
        ShadowToast.reset();
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.boutonSave));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.saveMessageTrue), ShadowToast.getTextOfLatestToast());
        // Still one stroke marker, now holding the stroke drawn after the first save: plain Save
        // rewrote draft in place.
        assertEquals(1, count(new String(Files.readAllBytes(file.toPath())), "\"indicator\":0"));
    }

    @Test
    public void aFileThatIsNoDocumentDoesNotOpen() throws Exception {
        Files.write(new File(docs(), "notes.txt").toPath(), "shopping list".getBytes());
        tap(a.findViewById(R.id.Home_Importfile));
        // The text file is the only entry, so it is the first row; it fails with openFileFailed
        // and the tab count stays 1.
        ShadowDialog.getLatestDialog().<ViewGroup>findViewById(R.id.save_list).getChildAt(0).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.openFileFailed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, tabs());
    }

    @Test
    public void aPdfHandedInFromOutsidePrimaryStorageOpens() throws Exception {
        // samplePdf writes a one-page PDF to external storage; it is copied into the cache folder
        // so the file URI lies outside primary storage.
        PdfTest.samplePdf("card.pdf", 1);
        File card = new File(a.getCacheDir(), "card.pdf");
        Files.copy(new File(Environment.getExternalStorageDirectory(), "card.pdf").toPath(), card.toPath());
        // A fresh activity built with a VIEW intent replaces a; the wait ends once the PDF viewer
        // reports it is loaded.
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(card), "application/pdf")).setup().get();
        until(() -> PainterTools.currentFragment instanceof PDFViewerFragment
                && ((PDFViewerFragment) PainterTools.currentFragment).isLoaded());
    }

    @Test
    public void theStorageRootHandedInAsAPdfIsRefused() throws Exception {
        PdfTest.registerDocumentsProvider();
        // The URI handed in names the storage root, which the start must refuse with the
        // notValidUri toast.
        a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(PdfTest.documentUri(""), "application/pdf")).setup().get();
        until(() -> a.getString(R.string.notValidUri).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void explorerLongPressTicksAndDeletesFiles() throws Exception {
        newDoc();
        saveAs("gone");
        newDoc();
        saveAs("stays");
        ViewGroup list = explorer();
        Explorer_fileView gone = row(list, "gone");
        TextView info = gone.findViewById(R.id.info_explist);
        // Row info: a word, hh:mm, a day number, a month word, a four-digit year, then the size in
        // KB with two decimals after a dot or comma, whichever the locale uses.
        assertTrue(info.getText().toString(), info.getText().toString().matches("\\S+ \\d\\d:\\d\\d, \\d+ \\S+ \\d{4} - \\d+[.,]\\d\\d KB"));

        // A long press enters select mode, showing sel_exp and this row's tick box; the click
        // after it ticks the row.
        gone.performLongClick();
        idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.sel_exp).isShown());
        assertTrue(gone.findViewById(R.id.check_explist).isShown());
        gone.performClick();
        idle(300);
        tap(d.findViewById(R.id.del_exp));
        idle(300);
        // Only the ticked file is deleted, and its row leaves the list.
        assertFalse(new File(docs(), "gone").exists());
        assertTrue(new File(docs(), "stays").exists());
        assertNull(row(list, "gone"));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.docHolder2)).getChildCount());
        assertEquals(2, tabs());

        // Cancel leaves select mode and hides the tick boxes on the remaining rows.
        tap(d.findViewById(R.id.cancel_exp));
        idle(300);
        assertFalse(d.findViewById(R.id.sel_exp).isShown());
        assertFalse(row(list, "stays").findViewById(R.id.check_explist).isShown());
    }

    @Test
    public void saveAsNumbersAClashingNameUnlessItsRowIsPicked() throws Exception {
        newDoc();
        saveAs("a");
        newDoc();
        // Each further clash with the same name counts up: a(2), then a(3).
        assertEquals(a.getString(R.string.saveAsMessageTrue) + ": a(2)", saveAs("a"));
        newDoc();
        assertEquals(a.getString(R.string.saveAsMessageTrue) + ": a(3)", saveAs("a"));

        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.saveAsLay));
        tap(a.findViewById(R.id.saveAs_app));
        Dialog d = ShadowDialog.getLatestDialog();
        // Picking an existing row fills the name field with that name, and saving then overwrites
        // a(2) instead of numbering a new file.
        row(d.findViewById(R.id.save_list), "a(2)").performClick();
        idle(300);
        assertEquals("a(2)", ((EditText) d.findViewById(R.id.save_editor)).getText().toString());
        ShadowToast.reset();
        tap(d.findViewById(R.id.save_save));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.saveAsMessageTrue) + ": a(2)", ShadowToast.getTextOfLatestToast());
        String[] names = docs().list();
        Arrays.sort(names);
        // Still exactly three files, so the save onto a(2) made no new name.
        assertArrayEquals(new String[]{"a", "a(2)", "a(3)"}, names);
    }

    @Test
    public void aFileThatCannotBeDeletedStaysListed() throws Exception {
        File dir = new File(docs(), "folder");
        // A folder with a file inside, which the delete below fails to remove.
        assertTrue(new File(dir, "inside").mkdirs());
        ViewGroup list = explorer();
        Explorer_fileView r = row(list, "folder");
        r.performLongClick();
        r.performClick();
        idle(300);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.del_exp));
        // The failure toast gives the Documents folder's path on its second line.
        assertEquals(a.getString(R.string.deletFilefailed) + "\n" + docs().getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(dir.exists());
        // assertSame: the very same row view remains in the list, not a rebuilt one.
        assertSame(r, row(list, "folder"));
    }

    /** Strokes, a shape, a text, a picture, two pages, a ruling, a page colour and a background image. */
    @Test
    public void everyKindOfItemComesBackFromTheJson() throws Exception {
        NewFileFrag f = newDoc();
        EditorView ev = f.getPages().get(0);
        stroke(ev);
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutFgeo));
        a.findViewById(R.id.rectangle).performClick();
        drag(ev, 60, 200, 200, 300);
        tap(a.findViewById(R.id.layoutText));
        long t = SystemClock.uptimeMillis();
        // A tap with the text tool places a text box at (40, 350); each Custom_TextEdit child then
        // gets the text Hello.
        ev.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 350, 0));
        ev.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 350, 0));
        idle(500);
        for (int i = 0; i < ev.getChildCount(); i++)
            if (ev.getChildAt(i) instanceof Custom_TextEdit) ((Custom_TextEdit) ev.getChildAt(i)).setText("Hello");
        tap(a.findViewById(R.id.layoutAddImage));
        // The pickers are answered with solid PNGs, blue for the placed picture and yellow further
        // on for the background.
        pick(png("pic.png", Color.BLUE));
        tap(a.findViewById(R.id.toolButton));
        tap(a.findViewById(R.id.layoutAchir));
        a.findViewById(R.id.achir_parallel).performClick();
        a.findViewById(R.id.colorBack).performClick();
        idle(300);
        a.findViewById(R.id.greenicon).performClick();
        tap(a.findViewById(R.id.layoutAchir));
        a.findViewById(R.id.imageBack).performClick();
        pick(png("back.png", Color.YELLOW));
        tap(a.findViewById(R.id.page_toolsbutton));
        tap(a.findViewById(R.id.layAddPage));
        // A press outside the page tools closes them, as BackgroundTest's addPage does.
        tap((View) a.findViewById(R.id.pageToolsArea).getParent());
        tap(a.findViewById(R.id.layoutPen));
        stroke(f.getPages().get(1));
        saveAs("full");
        String json = new String(Files.readAllBytes(new File(docs(), "full").toPath()));
        // Each marker must appear in the JSON: the shape, the texts list, indicator 40, the
        // background bitmap and the ruling type that achir_parallel sets.
        for (String key : new String[]{"\"shapeindice\":1", "\"textslist\"", "\"indicator\":40", "\"fragbackbitmap\"", "\"frag_achirtype\":1"})
            assertTrue(key, json.contains(key));
        // render draws the whole page view with its children, so the text and picture views count
        // in the compare, not only the document bitmap.
        Bitmap[] before = {render(f.getPages().get(0)), render(f.getPages().get(1))};

        // Opening a copy under another name makes the second document come only from what the file
        // holds.
        Files.copy(new File(docs(), "full").toPath(), new File(docs(), "copy").toPath());
        NewFileFrag g = open(row(explorer(), "copy"));
        assertEquals(2, g.getPages().size());
        for (int i = 0; i < 2; i++) assertTrue("page " + i, before[i].sameAs(render(g.getPages().get(i))));
    }
}

/** What the document tests of this area share: the started activity and the user's steps. */
class DocumentsHelpers {
    /**
     * The activity under test, built fresh before each test; some tests replace it with one
     * started from their own intent.
     */
    MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the start's queued work run before the first tap.
        idle(3000);
    }

    /**
     * Advances the main looper's clock by ms, running whatever falls due, with no real waiting.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (5, 5) in the view's own coordinates, 50 ms apart, short enough to read
        // as a tap rather than a long press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Lets worker threads and the main looper run until c holds. */
    static void until(BooleanSupplier c) throws InterruptedException {
        // Up to 500 rounds of 20 ms real sleep plus 100 ms of looper time, about 10 s real and 50
        // s looper; the final assert fails the test if c still does not hold.
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) { Thread.sleep(20); idle(100); }
        assertTrue(c.getAsBoolean());
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 10 ms apart, each a further tenth of the way; stroke's drag from (50, 50) to
        // (150, 100) passes (60, 55), (70, 60) and so on up to (150, 100).
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(500);
    }

    static void stroke(EditorView ev) { drag(ev, 50, 50, 150, 100); }

    static Bitmap render(View v) {
        // Sized from the laid-out view; a zero width or height would make createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A private field, only to reach views that live in the app's popup windows. */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, and
        // setAccessible lets a private field be read.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    Uri png(String name, int color) throws Exception {
        // A 40 by 30 solid-colour picture, written losslessly to the cache folder and returned as
        // a file URI for pick.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return Uri.fromFile(f);
    }

    /** Answers the picker the app just started, as the user picking uri. */
    void pick(Uri uri) {
        // Takes the latest for-result start off the queue; if no picker was started this is null
        // and the next line throws.
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(uri));
        idle(1000);
    }

    NewFileFrag newDoc() {
        tap(a.findViewById(R.id.Home_Newfile));
        idle(2000);
        // The new document is read from PainterTools.currentFragment once idle has let it open.
        return (NewFileFrag) PainterTools.currentFragment;
    }

    /**
     * The app's Documents folder on external storage, where save-as writes and the explorer lists.
     */
    File docs() { return a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS); }

    /** Menu → Save as → app document → name → save; returns the toast. */
    String saveAs(String name) throws Exception {
        // Reset first so the wait below cannot return an older toast.
        ShadowToast.reset();
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.saveAsLay));
        tap(a.findViewById(R.id.saveAs_app));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.save_editor)).setText(name);
        tap(d.findViewById(R.id.save_save));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    ViewGroup explorer() {
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.boutonOpenFile));
        return ShadowDialog.getLatestDialog().findViewById(R.id.save_list);
    }

    /**
     * Searches the rows by shown name and returns null when none matches, which tests assert after
     * a delete.
     */
    static Explorer_fileView row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Explorer_fileView v = (Explorer_fileView) list.getChildAt(i);
            if (v.getName().equals(name)) return v;
        }
        return null;
    }

    /** Clicks a row of the explorer and waits for the document it opens. */
    NewFileFrag open(View row) throws Exception {
        // Remembers the current fragment so the wait can tell a newly opened document from the one
        // already showing, and it also waits for the loading overlay to go.
        FragmentId before = PainterTools.currentFragment;
        row.performClick();
        until(() -> PainterTools.currentFragment != before && PainterTools.currentFragment instanceof NewFileFrag
                && a.findViewById(R.id.progressFreezerFrame).getVisibility() == View.GONE);
        idle(500);
        return (NewFileFrag) PainterTools.currentFragment;
    }

    void closeTab() {
        tap(a.findViewById(R.id.page_toolsbutton));
        tap(a.findViewById(R.id.layClosePage));
        // Confirms the close in the prompt that follows the page tools' close button.
        tap(a.findViewById(R.id.acceptButtonDelFrag));
        idle(500);
    }

    int tabs() { return ((ViewPager) a.findViewById(R.id.myViewPager)).getAdapter().getCount(); }

    /**
     * Splitting on the quoted literal with limit -1 keeps trailing empty parts, so the piece count
     * less one is the number of non-overlapping matches; count("abab", "b") splits into "a", "a",
     * "" and returns 2.
     */
    static int count(String s, String part) { return s.split(java.util.regex.Pattern.quote(part), -1).length - 1; }
}
