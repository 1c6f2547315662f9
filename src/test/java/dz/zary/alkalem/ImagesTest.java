/*
 * Robolectric tests of pictures on a page, using static helpers from ShapesTest to start the app,
 * open a document and a tool, answer the file picker with a file and drag on the page. Placement
 * and each handle are checked through pixels of the page's document bitmap and through the first
 * CustomPath in getMpaths(). A file that is no picture must leave the page empty. A CustomPath
 * must keep both its original and its current bitmap through writeJson and readJson, also after a
 * second round trip.
 */
package dz.zary.alkalem;

import static dz.zary.alkalem.ShapesTest.answerPicker;
import static dz.zary.alkalem.ShapesTest.drag;
import static dz.zary.alkalem.ShapesTest.newDoc;
import static dz.zary.alkalem.ShapesTest.openTool;
import static dz.zary.alkalem.ShapesTest.png;
import static dz.zary.alkalem.ShapesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A picture placed on a page, then moved, resized and rotated by its handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {

    @Test
    public void aPickedPictureIsPlacedAndItsHandlesMoveResizeAndRotateIt() throws Exception {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutAddImage);
        assertEquals("image/*", answerPicker(a, png(a, "red.png", Color.RED)).getType());
        assertEquals(a.getString(R.string.imageLoaded), ShadowToast.getTextOfLatestToast());
        // 40x30 shown 150 px wide in the middle of the 316x470 page: (83,179)-(233,291)
        Bitmap bmp = page.getDocBitmap();
        // (100,200) lies inside the placed box and (100,150) above it.
        assertEquals(Color.RED, bmp.getPixel(100, 200));
        assertEquals(Color.WHITE, bmp.getPixel(100, 150));

        drag(page, 158, 235, 158, 135);                     // the centre handle moves it up 100
        bmp = page.getDocBitmap();
        // Moved up 100, the box spans about y 79 to 191, so (100,100) is red and (100,230) white.
        assertEquals(Color.RED, bmp.getPixel(100, 100));
        assertEquals(Color.WHITE, bmp.getPixel(100, 230));

        // (233,191) is the bottom-right corner after the move; dragging it by (50,50) must reach
        // (270,230).
        drag(page, 233, 191, 283, 241);                     // the bottom-right corner grows it
        bmp = page.getDocBitmap();
        assertEquals(Color.RED, bmp.getPixel(270, 230));
        assertEquals(Color.RED, bmp.getPixel(100, 100));    // the top-left corner stays

        // the rotate handle, right of the box, turned a quarter round the centre
        CustomPath image = page.getMpaths().get(0);
        // The handle's rect is read from the path, so the drag starts on it whatever the box has
        // become.
        RectF rotate = image.getMshapeRects().get(5);
        float cx = (image.getXl() + image.getXr()) / 2, cy = (image.getYt() + image.getYb()) / 2;
        float halfW = (image.getXr() - image.getXl()) / 2, halfH = (image.getYb() - image.getYt()) / 2;
        drag(page, rotate.centerX(), rotate.centerY(), cx, cy + 150);
        bmp = page.getDocBitmap();
        // After a quarter turn the half-height becomes the old half-width, so (cx+15, cy-halfW+6)
        // lies just inside the new top edge and is red, while the old top-left corner is white.
        assertEquals(Color.WHITE, bmp.getPixel((int) (cx - halfW + 6), (int) (cy - halfH + 6)));
        assertEquals(Color.RED, bmp.getPixel((int) cx + 15, (int) (cy - halfW + 6)));
    }

    @Test
    public void aFileThatIsNoPictureIsNotPlaced() throws Exception {
        MainActivity a = start();
        EditorView page = newDoc(a);
        File text = new File(a.getCacheDir(), "notes.png");
        // The file has a .png name but text bytes, so it cannot be decoded as a picture.
        Files.write(text.toPath(), "no picture".getBytes());
        openTool(a, R.id.layoutAddImage);
        answerPicker(a, text);
        assertEquals(a.getString(R.string.imageNotLoaded), ShadowToast.getTextOfLatestToast());
        assertTrue(page.getMpaths().isEmpty());
        assertEquals(Color.WHITE, page.getDocBitmap().getPixel(158, 235));
    }

    @Test
    public void afterASelectedPictureIsLeftTheNextPictureMovesByItsHandle() throws Exception {
        MainActivity a = start();
        EditorView page = newDoc(a);
        openTool(a, R.id.layoutAddImage);
        answerPicker(a, png(a, "red.png", Color.RED));
        // A drag whose start and end are the same point acts as a tap.
        drag(page, 300, 20, 300, 20);                       // a tap away leaves it
        openTool(a, R.id.layoutRectSelector);
        drag(page, 60, 150, 260, 320);                      // selects it
        // Moved down 100, the first picture spans about y 279 to 391, clear of (158,235).
        drag(page, 158, 235, 158, 335);                     // its centre handle takes it down 100
        drag(page, 300, 20, 300, 20);                       // a tap away leaves it
        openTool(a, R.id.layoutAddImage);
        answerPicker(a, png(a, "blue.png", Color.BLUE));
        // The new picture is placed in the page middle again, and the drag at its centre must move
        // it rather than the first picture.
        drag(page, 158, 235, 158, 135);                     // the new one's centre handle moves it up
        assertEquals(Color.BLUE, page.getDocBitmap().getPixel(100, 100));
    }

    /**
     * Writes the path as JSON to a string and reads it into a new CustomPath(0), so the result
     * holds only what the JSON carries.
     */
    private static CustomPath saveAndRead(CustomPath path) throws Exception {
        StringWriter out = new StringWriter();
        path.writeJson(new JsonWriter(out));
        CustomPath read = new CustomPath(0);
        read.readJson(new JsonReader(new StringReader(out.toString())));
        return read;
    }

    @Test
    public void aPathSavesEachOfItsImagesAsTheyAreNow() throws Exception {
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), blue = red.copy(red.getConfig(), true);
        red.eraseColor(Color.RED);
        blue.eraseColor(Color.BLUE);
        // red is set as the origin bitmap and blue as the current one; both must survive two round
        // trips, and a setBitmap on a read path must be what its next save writes.
        CustomPath path = new CustomPath(40);
        path.setOriginBitmap(red);
        path.setImgPath(true);
        path.setBitmap(blue);
        CustomPath loaded = saveAndRead(path);
        CustomPath again = saveAndRead(loaded);
        assertEquals(Color.RED, again.getOriginBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, again.getBitmap().getPixel(0, 0));
        loaded.setBitmap(red);
        assertEquals(Color.RED, saveAndRead(loaded).getBitmap().getPixel(0, 0));
    }
}
