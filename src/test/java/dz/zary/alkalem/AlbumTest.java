/*
 * Drives the menu's save-as-images path under Robolectric with native graphics and checks what
 * lands on disk. Each test starts the activity through PdfTest helpers, draws a stroke into a new
 * document and opens the album name popup with albumPopup. It then answers the folder picker
 * either with the tree URI from pictures() or with one for a folder that does not exist. The
 * written JPEGs are read back with BitmapFactory and their pixels compared, or the test waits on
 * the toast the save leaves.
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.PdfTest.answer;
import static dz.zary.alkalem.PdfTest.closePageTools;
import static dz.zary.alkalem.PdfTest.dark;
import static dz.zary.alkalem.PdfTest.newDocumentWithStroke;
import static dz.zary.alkalem.PdfTest.start;
import static dz.zary.alkalem.PdfTest.tap;
import static dz.zary.alkalem.PdfTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.PopupWindow;
import java.io.File;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.FolderDocumentsProvider;

/** A document's pages saved as JPEG images into a new folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {
    @Before
    public void setUp() {
        // Runs before each test so the provider behind FolderDocumentsProvider.AUTHORITY is in
        // place before any picker answer names it.
        PdfTest.registerDocumentsProvider();
    }

    /** Menu, save as, images: the album name popup. */
    static PopupWindow albumPopup(MainActivity a) {
        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.saveAsLay));
        tap(a.findViewById(R.id.saveAs_image));
        // Robolectric's application shadow keeps the popup shown last; the assert below fails the
        // caller at once if the three taps did not open it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    static Uri pictures() {
        // Creates the Pictures folder under external storage first, so the tree URI for
        // primary:Pictures names a folder that exists; the failure test builds the same kind of
        // URI for a folder it never creates.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        return DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "primary:Pictures");
    }

    @Test
    public void saveAsImagesWritesOneJpegPerPageIntoTheNamedFolder() throws Exception {
        MainActivity a = start(new Intent());
        newDocumentWithStroke(a);
        // Adding a page before saving gives two pages, which is why exactly two files, page 1.jpg
        // and page 2.jpg, are expected.
        tap(a.findViewById(R.id.page_toolsbutton));
        tap(a.findViewById(R.id.layAddPage));
        closePageTools(a);

        PopupWindow popup = albumPopup(a);
        EditText name = popup.getContentView().findViewById(R.id.albumEditName);
        assertEquals("Note", name.getText().toString());
        name.setText("Trip");
        // Saving the album name writes nothing yet: it starts the system folder picker, and
        // receiveResult then plays the user picking Pictures.
        tap(popup.getContentView().findViewById(R.id.saveAlbum));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer(pictures()));
        // Waits for the success toast before the folder is listed, so the listing sees the
        // finished album.
        until(() -> a.getString(R.string.saveIMGMessageTrue).equals(ShadowToast.getTextOfLatestToast()));

        File album = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        String[] files = album.list();
        // File.list gives no fixed order, so the names are sorted before the array compare.
        Arrays.sort(files);
        assertArrayEquals(new String[]{"page 1.jpg", "page 2.jpg"}, files);
        Bitmap first = BitmapFactory.decodeFile(new File(album, "page 1.jpg").getPath());
        Bitmap second = BitmapFactory.decodeFile(new File(album, "page 2.jpg").getPath());
        // On page 1 the stroke from newDocumentWithStroke is expected dark at (100, 75), while
        // (100, 200) stays near white in red and blue; page 2, added empty, is near white where
        // page 1 is dark. The 245 floor leaves room for JPEG loss.
        assertTrue(dark(first.getPixel(100, 75)));
        assertTrue(Color.red(first.getPixel(100, 200)) > 245 && Color.blue(first.getPixel(100, 200)) > 245);
        assertTrue(Color.red(second.getPixel(100, 75)) > 245 && Color.blue(second.getPixel(100, 75)) > 245);
    }

    @Test
    public void emptyOrSpaceLedAlbumNameIsMendedBeforeThePickerOpens() throws Exception {
        MainActivity a = start(new Intent());
        newDocumentWithStroke(a);
        PopupWindow popup = albumPopup(a);
        EditText name = popup.getContentView().findViewById(R.id.albumEditName);
        // An empty name is replaced by the default Note on the save tap, and the popup stays up.
        name.setText("");
        tap(popup.getContentView().findViewById(R.id.saveAlbum));
        assertEquals("Note", name.getText().toString());
        // A leading space is stripped on the tap in the same way; neither mended tap starts the
        // picker, and only a third tap on a name that needs no mending closes the popup and starts
        // the tree picker.
        name.setText(" Trip");
        tap(popup.getContentView().findViewById(R.id.saveAlbum));
        assertEquals("Trip", name.getText().toString());
        assertTrue(popup.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(popup.getContentView().findViewById(R.id.saveAlbum));
        assertFalse(popup.isShowing());
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void folderThatCannotHoldTheAlbumReportsFailure() throws Exception {
        MainActivity a = start(new Intent());
        newDocumentWithStroke(a);
        tap(albumPopup(a).getContentView().findViewById(R.id.saveAlbum));
        // A tree URI for primary:Gone, a folder never created under external storage, so the album
        // cannot be written there.
        Uri gone = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "primary:Gone");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, answer(gone));
        until(() -> a.getString(R.string.saveIMGMessageFalse).equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves nothing behind: no Gone folder appears.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Gone").exists());
    }
}
