/*
 * Exercises text boxes and imported fonts by driving MainActivity through taps, drags and key
 * events, with the shared helpers imported from ShapesTest. Text panel settings are read back from
 * static PainterTools fields, and the next box placed on the page is expected to carry them. Boxes
 * are found again by scanning the page's children, because the tests never receive one directly.
 * The font list lives in static MainActivity.fontlistView, so counts taken before an import are
 * compared after it and after a second start().
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.ShapesTest.answerPicker;
import static dz.zary.alkalem.ShapesTest.closeTools;
import static dz.zary.alkalem.ShapesTest.drag;
import static dz.zary.alkalem.ShapesTest.inked;
import static dz.zary.alkalem.ShapesTest.newDoc;
import static dz.zary.alkalem.ShapesTest.openTool;
import static dz.zary.alkalem.ShapesTest.popupView;
import static dz.zary.alkalem.ShapesTest.start;
import static dz.zary.alkalem.ShapesTest.tap;
import static dz.zary.alkalem.ShapesTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Layout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Text boxes and imported fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * Each character becomes the down and up key events a virtual keyboard would send, dispatched
     * straight to the view; the 300 ms idle afterward lets posted work finish before the caller
     * checks anything.
     */
    static void type(View v, String text) {
        for (KeyEvent k : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            v.dispatchKeyEvent(k);
        }
        idle(300);
    }

    /** The text box last put on the page. */
    static Custom_TextEdit lastBox(EditorView page) {
        // Every child is scanned so the last Custom_TextEdit in child order wins; with no text box
        // on the page the result stays null.
        Custom_TextEdit box = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof Custom_TextEdit) box = (Custom_TextEdit) page.getChildAt(i);
        }
        return box;
    }

    @Test
    public void aTapAndTypingMakeAnUndoableTextBox() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutText);
        assertTrue(a.findViewById(R.id.textSeekbar).isShown());
        closeTools(a);
        // Start and end points are the same, so the drag acts as a tap that places a new box at
        // (40,300).
        drag(page, 40, 300, 40, 300);
        Custom_TextEdit box = lastBox(page);
        type(box, "Hello world");
        assertEquals("Hello world", box.getText().toString());
        // More than 100 inked pixels are expected in the area 40..160 by 290..350, so the typed
        // text must reach the document bitmap, not just the view.
        assertTrue(inked(page.getDocBitmap(), 40, 290, 160, 350) > 100);
        // Undo steps back one key event, so "Hello world" loses only its "d", and redo puts it
        // back.
        tap(a.findViewById(R.id.undoView));
        assertEquals("Hello worl", box.getText().toString());
        tap(a.findViewById(R.id.redoView));
        assertEquals("Hello world", box.getText().toString());
    }

    @Test
    public void fontStyleSizeAndDirectionMakeTheNextBox() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutText);
        a.findViewById(R.id.fontLay).performClick();
        // The third entry of the font popup (index 2) is picked, and its label must then show in
        // fontText.
        Custom_SpinnerTextView font = (Custom_SpinnerTextView) ((ViewGroup) popupView(R.id.viewList)).getChildAt(2);
        font.performClick();
        assertEquals(font.getText(), ((TextView) a.findViewById(R.id.fontText)).getText());
        // bold and italic each toggle their own bit of the style
        tap(a.findViewById(R.id.bold_button));
        assertEquals(Typeface.BOLD, PainterTools.textStyle);
        tap(a.findViewById(R.id.italic_button));
        assertEquals(Typeface.BOLD_ITALIC, PainterTools.textStyle);
        ((SeekBar) a.findViewById(R.id.textSeekbar)).setProgress(40);
        tap(a.findViewById(R.id.text_RTL));
        closeTools(a);
        drag(page, 250, 100, 250, 100);
        Custom_TextEdit box = lastBox(page);
        // assertSame requires the very Typeface object of the chosen entry, not merely an equal
        // one.
        assertSame(font.getTextFont(), box.getTxtTypeface());
        assertEquals(Typeface.BOLD_ITALIC, box.getTxtStyleEnum());
        assertEquals(40f, box.getTxtSize(), 0f);
        assertTrue(box.isTextRtl());
        type(box, "Note two.");
        assertEquals(Layout.DIR_RIGHT_TO_LEFT, box.getLayout().getParagraphDirection(0));

        openTool(a, R.id.layoutText);
        tap(a.findViewById(R.id.bold_button));
        // Bold is already on, so another tap clears that bit: BOLD_ITALIC (3) without BOLD (1)
        // leaves ITALIC (2).
        assertEquals(Typeface.ITALIC, PainterTools.textStyle);
        tap(a.findViewById(R.id.bold_button));
        // Bold is set once more, then default resets style to NORMAL, font to SANS_SERIF and size
        // to 20.
        tap(a.findViewById(R.id.default_button));
        assertEquals(Typeface.NORMAL, PainterTools.textStyle);
        assertSame(Typeface.SANS_SERIF, PainterTools.textFont);
        assertEquals(20f, PainterTools.textSize, 0f);
        // After the reset, italic starts from NORMAL (0), so one tap gives ITALIC alone.
        tap(a.findViewById(R.id.italic_button));
        assertEquals(Typeface.ITALIC, PainterTools.textStyle);
    }

    @Test
    public void anExistingTextIsEditedFromTheSelectionMenu() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutText);
        closeTools(a);
        drag(page, 40, 300, 40, 300);
        Custom_TextEdit box = lastBox(page);
        type(box, "Hello world");

        drag(page, 200, 100, 200, 100);                     // a tap beside it ends the typing

        openTool(a, R.id.layoutPointSelector);
        closeTools(a);
        // This point lies 20 px right and 10 px below the spot where the box was placed, so it
        // selects that box.
        drag(page, 60, 310, 60, 310);
        tap(a.findViewById(R.id.selectMenu));
        tap(popupView(R.id.viewTextWindow));
        assertTrue(a.findViewById(R.id.textSeekbar).isShown());
        tap(a.findViewById(R.id.bold_button));
        assertEquals(Typeface.BOLD, box.getTxtStyleEnum());
        ((SeekBar) a.findViewById(R.id.textSeekbar)).setProgress(30);
        closeTools(a);                                      // closing the panel keeps the new size
        assertEquals(30f, box.getTxtSize(), 0f);

        tap(a.findViewById(R.id.selectMenu));
        // viewModifText puts the box back into typing, so the "!" lands after the old text.
        tap(popupView(R.id.viewModifText));
        type(box, "!");
        assertEquals("Hello world!", box.getText().toString());
    }

    @Test
    public void aRightToLeftBoxMovedWithTheSelectionEndsWhereTheDragEnds() {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutText);
        tap(a.findViewById(R.id.text_RTL));
        closeTools(a);
        drag(page, 250, 100, 250, 100);
        Custom_TextEdit box = lastBox(page);
        type(box, "Hello there");
        drag(page, 200, 400, 200, 400);                     // a tap beside it ends the typing
        // The right edge is recorded before the move, so the check below does not depend on the
        // box's width.
        float right = box.getX() + box.getWidth();
        openTool(a, R.id.layoutRectSelector);
        closeTools(a);
        // The rectangle from (5,60) to (315,160) encloses the point (250,100) where the box was
        // placed.
        drag(page, 5, 60, 315, 160);
        tap(a.findViewById(R.id.selectMenu));
        tap(popupView(R.id.moveSelMenu));
        // The drag from (150,110) to (100,210) moves the selection by -50 in x, so the right edge
        // must end 50 px further left, within half a pixel.
        drag(page, 150, 110, 100, 210);
        assertEquals(right - 50, box.getX() + box.getWidth(), 0.5f);
    }

    // ---- imported fonts ----

    @Test
    public void anImportedFontIsListedUsedAndBackAfterARestart() throws Exception {
        MainActivity a = start();
        newDoc(a);
        // The count taken before the import keeps the test independent of how many fonts are built
        // in.
        int fonts = MainActivity.fontlistView.getViewList().size();
        openTool(a, R.id.layoutText);
        a.findViewById(R.id.addFont).performClick();
        popupView(R.id.loadFont).performClick();
        File ttf = new File(a.getCacheDir(), "MyCourier.ttf");
        Files.copy(new File("src/main/res/font/courier.ttf").toPath(), ttf.toPath());
        assertEquals("*/*", answerPicker(a, ttf).getType());
        assertEquals(a.getString(R.string.fontAdded), ShadowToast.getTextOfLatestToast());
        assertEquals(fonts + 1, MainActivity.fontlistView.getViewList().size());
        // The new font is appended at index fonts, right after the ones counted before, and
        // becomes the current PainterTools font.
        Custom_SpinnerTextView added = (Custom_SpinnerTextView) MainActivity.fontlistView.getViewList().get(fonts);
        assertSame(added.getTextFont(), PainterTools.textFont);
        assertEquals("MyCourier.ttf", ((TextView) a.findViewById(R.id.fontText)).getText().toString());
        // The import must leave a copy in the external files folder under the subfolder named by
        // extfontSource.
        assertTrue(new File(a.getExternalFilesDir(null), a.getString(R.string.extfontSource) + "/MyCourier.ttf").isFile());

        // another extension is refused
        File other = new File(a.getCacheDir(), "readme.txt");
        Files.write(other.toPath(), "no font".getBytes());
        a.findViewById(R.id.addFont).performClick();
        popupView(R.id.loadFont).performClick();
        answerPicker(a, other);
        assertEquals(a.getString(R.string.unKonwnFontExtension), ShadowToast.getTextOfLatestToast());
        // A refused file adds no entry, so the count stays at fonts + 1.
        assertEquals(fonts + 1, MainActivity.fontlistView.getViewList().size());

        // A second start() builds a new activity; the list must still hold fonts + 1 entries, with
        // the imported name at the same index.
        start();
        assertEquals(fonts + 1, MainActivity.fontlistView.getViewList().size());
        assertEquals("MyCourier.ttf", ((Custom_SpinnerTextView) MainActivity.fontlistView.getViewList().get(fonts)).getFontName());
    }
}
