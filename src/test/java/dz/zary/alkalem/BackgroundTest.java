/*
 * Checks the page-background panel: rulings, a page colour and a picked picture, as they appear in
 * the pages' document bitmaps and in the saved JSON. Before each test, openBackgroundPanel makes a
 * new document through PagesTest helpers and opens the background panel. Pixels are read from each
 * page's getDocBitmap through px and lines. pickBackImage plays the image picker answering with a
 * one-colour PNG from the cache folder, and savedFile reads back the file the document was last
 * saved to.
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.PagesTest.act;
import static dz.zary.alkalem.PagesTest.idle;
import static dz.zary.alkalem.PagesTest.newDocument;
import static dz.zary.alkalem.PagesTest.pageTool;
import static dz.zary.alkalem.PagesTest.saveAs;
import static dz.zary.alkalem.PagesTest.tap;
import static dz.zary.alkalem.PagesTest.waitForSave;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Page background (ruling, colour, picture) from the toolbar's layoutAchir panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
    /**
     * The document made in openBackgroundPanel; every pixel helper and savedFile read from it.
     */
    private NewFileFrag doc;

    /**
     * idle lets the main looper run what the click queued before any pixel is read.
     */
    private void click(int id) { act.findViewById(id).performClick(); idle(); }

    private int px(int page, int x, int y) { return doc.getPages().get(page).getDocBitmap().getPixel(x, y); }

    /** Lines met by the first 100 pixels of page 1's row 4 (vertical lines) or column 4 (horizontal ones). */
    private int lines(boolean vertical) {
        Bitmap b = doc.getPages().get(0).getDocBitmap();
        int n = 0;
        // Row 4 crosses vertical lines and column 4 crosses horizontal ones; each non-white pixel
        // among the first 100 adds one, so a line several pixels wide adds its width, not one.
        for (int i = 0; i < 100; i++) if ((vertical ? b.getPixel(i, 4) : b.getPixel(4, i)) != Color.WHITE) n++;
        return n;
    }

    /** imageBack, then the picker answered with a PNG of one colour. */
    private void pickBackImage(int color) throws Exception {
        click(R.id.imageBack);
        // Taking the for-result intent off the shadow's queue lets receiveResult match it as the
        // request being answered.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File f = new File(act.getCacheDir(), "back.png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // PNG is lossless, so the decoded picture keeps the exact colour that px later compares
        // with assertEquals.
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    private void addPage() {
        pageTool(R.id.layAddPage);
        tap((View) act.findViewById(R.id.pageToolsArea).getParent()); // a press outside closes the page tools
    }

    private int panelColour() {
        // The colour indicator's background holds the chosen page colour; tests compare page
        // pixels and the saved frag_backcolor against it rather than against a fixed value.
        return ((ColorDrawable) act.findViewById(R.id.achir_colorInd).getBackground()).getColor();
    }

    private JSONObject savedFile() throws Exception {
        // The document's encoded path is parsed as a URI and its path part opened as a local file.
        File f = new File(Uri.parse(doc.getEncodedPath()).getPath());
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    @Before
    public void openBackgroundPanel() {
        doc = newDocument();
        tap(R.id.toolButton);
        tap(R.id.layoutAchir);
        // A visible ruling button shows the panel opened before any test clicks in it.
        assertTrue(act.findViewById(R.id.achir_parallel).isShown());
    }

    @Test
    public void rulingColourAndPictureShowOnEveryPage() throws Exception {
        ((SeekBar) act.findViewById(R.id.lineWidthSeek)).setProgress(3);
        ((SeekBar) act.findViewById(R.id.spacingLinesSeek)).setProgress(20);
        // With width 3 and spacing 20, y=10 lies between lines, while y=19 and y=20 both fall
        // inside the line near y=20.
        click(R.id.achir_parallel);
        // The page added after the ruling is chosen must show it too, so each check loops over
        // both pages.
        addPage();
        for (int p = 0; p < 2; p++) {
            assertEquals(Color.GRAY, px(p, 50, 20)); // lines 3 px wide every 20 px
            assertEquals(Color.GRAY, px(p, 50, 19));
            assertEquals(Color.WHITE, px(p, 50, 10));
        }

        click(R.id.colorBack);
        assertTrue(act.findViewById(R.id.redicon).isShown());
        click(R.id.redicon);
        // The shade the red icon gives is read back from the panel rather than assumed; it only
        // has to differ from white.
        int colour = panelColour();
        assertNotEquals(Color.WHITE, colour);
        for (int p = 0; p < 2; p++) assertEquals(colour, px(p, 50, 10));

        // The picture must cover the page colour at the gap pixel but leave the ruling at y=20
        // visible.
        pickBackImage(Color.BLUE);
        assertTrue(((CheckBox) act.findViewById(R.id.achirImageChekBox)).isChecked());
        for (int p = 0; p < 2; p++) {
            assertEquals(Color.BLUE, px(p, 50, 10));
            assertEquals(Color.GRAY, px(p, 50, 20)); // the ruling stays on top
        }
    }

    @Test
    public void eachRulingDrawsItsOwnPattern() {
        click(R.id.achir_parallel);
        // achir_parallel draws horizontal lines only: nothing along row 4, more than 20 crossings
        // down column 4.
        assertEquals(0, lines(true));
        assertTrue(lines(false) > 20);
        click(R.id.achir_boldparallel); // every fourth line twice as wide
        assertEquals(0, lines(true));
        assertTrue(Color.red(px(0, 50, 8)) < Color.red(px(0, 50, 16)));
        click(R.id.achir_twisted);
        assertTrue(lines(true) > 20 && lines(false) > 20);
        click(R.id.achir_millimetre); // every tenth line twice as wide
        assertTrue(lines(true) > 20 && lines(false) > 20);
        assertTrue(Color.red(px(0, 80, 4)) < Color.red(px(0, 40, 4)));
        // The bode slider stays hidden for every ruling clicked so far and shows only once
        // achir_bode is picked.
        assertFalse(act.findViewById(R.id.bodeSeekBar).isShown());

        click(R.id.achir_bode);
        assertTrue(act.findViewById(R.id.bodeSeekBar).isShown());
        // The vertical line count at the slider's starting setting; progress 5 must give more
        // lines across the same 100 pixels.
        int decades3 = lines(true);
        ((SeekBar) act.findViewById(R.id.bodeSeekBar)).setProgress(5);
        idle();
        assertTrue(lines(true) > decades3);
        click(R.id.no_achir);
        // no_achir removes every line and hides the bode slider again.
        assertEquals(0, lines(true) + lines(false));
        assertFalse(act.findViewById(R.id.bodeSeekBar).isShown());
    }

    @Test
    public void pictureBoxNeedsAPictureAndHidesIt() throws Exception {
        CheckBox box = act.findViewById(R.id.achirImageChekBox);
        // Ticking the picture box with no picture picked only toasts noSelectedImage and leaves
        // the page white.
        box.performClick();
        assertEquals(act.getString(R.string.noSelectedImage), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.WHITE, px(0, 50, 10));

        click(R.id.imageBack);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        // A cancelled pick, with no data, changes nothing on the page.
        shadowOf(act).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Color.WHITE, px(0, 50, 10));

        pickBackImage(Color.BLUE);
        assertEquals(Color.BLUE, px(0, 50, 10));
        // With a picture set, the box toggles the picture without losing it: unticked the page
        // shows white, ticked again it shows blue.
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(Color.WHITE, px(0, 50, 10));
        box.performClick();
        assertEquals(Color.BLUE, px(0, 50, 10));
    }

    @Test
    public void backgroundIsWrittenWithTheDocument() throws Exception {
        click(R.id.achir_bode);
        click(R.id.colorBack);
        click(R.id.redicon);
        pickBackImage(Color.BLUE);
        saveAs();
        JSONObject json = savedFile();
        // achir_bode is saved as frag_achirtype 5, and frag_backcolor matches the panel's colour
        // indicator.
        assertEquals(5, json.getInt("frag_achirtype"));
        assertEquals(panelColour(), json.getInt("frag_backcolor"));
        assertTrue(json.has("fragbackbitmap"));

        // Reopens the panel, unticks the picture, then saves with plain Save, which rewrites the
        // same file savedFile reads.
        tap(R.id.layoutAchir);
        ((CheckBox) act.findViewById(R.id.achirImageChekBox)).performClick();
        tap(R.id.layMainMenu);
        tap(R.id.boutonSave);
        waitForSave();
        assertFalse(savedFile().has("fragbackbitmap")); // a hidden picture is left out
    }

    /** A picked file that is no picture leaves the picture before it shown and saved. */
    @Test
    public void undecodablePictureKeepsThePictureBefore() throws Exception {
        pickBackImage(Color.BLUE);
        File bad = new File(act.getCacheDir(), "bad.png");
        Files.write(bad.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        click(R.id.imageBack);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        // The unreadable file comes in as a successful pick, yet the blue picture must still show
        // and still be saved.
        idle();
        assertEquals(Color.BLUE, px(0, 50, 10));
        saveAs();
        assertTrue(savedFile().has("fragbackbitmap"));
    }
}
