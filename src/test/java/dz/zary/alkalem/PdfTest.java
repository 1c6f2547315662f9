/*
 * Tests saving a document as PDF, the PDF viewer and page shots, each in a fresh MainActivity.
 * setUp registers FolderDocumentsProvider, so DocumentsContract URIs under its authority with a
 * "primary:" document id reach files in the external storage folder. System pickers never open: a
 * test reads the started Intent and answers it through receiveResult with a URI built by answer.
 * PDFs are written and inspected with PDFBox on the JVM side. Because the app loads and saves on
 * worker threads, until alternates looper time with real sleeps before asserting.
 */
package dz.zary.alkalem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import standin.FolderDocumentsProvider;

/** Save as PDF, the PDF viewer, page shots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest {
    /**
     * Page n of a sample PDF is filled with COLOURS[n % 3], so a three-page sample is red, green
     * and blue, which the tests look for on pages 1 to 3.
     */
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

    // ---- helpers, shared with AlbumTest ----

    @Before
    public void setUp() {
        registerDocumentsProvider();
    }

    /** Registers the stand-in documents provider over the external storage folder. */
    static void registerDocumentsProvider() {
        // Describes the provider as a manifest entry would: exported, granting URI permissions and
        // guarded by MANAGE_DOCUMENTS.
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.name = FolderDocumentsProvider.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // Creates and attaches the provider instance with this info.
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering it with the package manager lets the content resolver find its authority.
        shadowOf(pm).addOrUpdateProvider(info);
        // The PROVIDER_INTERFACE filter marks it as a documents provider, as the system expects of
        // one.
        shadowOf(pm).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    static MainActivity start(Intent intent) {
        // setup() takes the activity to resumed; three seconds of looper time then let the startup
        // work run.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(3000);
        return a;
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the app's worker threads and timers run until the condition holds (at most ~40 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 200 ms looper time plus 200 ms real sleep, so about 40 s, then one
        // final check that fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(200);
            Thread.sleep(200);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Same touch pair as a click, followed by half a second of looper time.
        idle(500);
    }

    /** Closes the page tools overlay by a press outside its area, as the user does. */
    static void closePageTools(MainActivity a) {
        View area = a.findViewById(R.id.pageToolsArea), frame = (View) area.getParent();
        // Picks a frame corner outside the area: if the area starts more than 2 px from the left,
        // x is 1, otherwise the right edge; y likewise. An area at left 0 gives x = frame width −
        // 1.
        float x = area.getLeft() > 2 ? 1 : frame.getWidth() - 1, y = area.getTop() > 2 ? 1 : frame.getHeight() - 1;
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; the test expects that press alone to hide the overlay.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(500);
        assertEquals(View.GONE, frame.getVisibility());
    }

    /** A new document with a stroke from (50,50) to (150,100) on its first page. */
    static NewFileFrag newDocumentWithStroke(MainActivity a) {
        tap(a.findViewById(R.id.Home_Newfile));
        idle(2000);
        NewFileFrag doc = (NewFileFrag) PainterTools.currentFragment;
        EditorView page = doc.getPages().get(0);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int i = 1; i <= 10; i++)
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50 + i * 10, 50 + i * 5, 0));
        // The same ten-step stroke as in PagesTest, so (100,75) lies on it and (100,200) does not.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 150, 100, 0));
        idle(1000);
        return doc;
    }

    static Intent answer(Uri uri) {
        // Read, write and persistable grants, so the app can use the URI and keep its permission
        // as with a real picker.
        return new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    static Uri documentUri(String path) {
        // The document id is "primary:" plus a path under the folder; an empty path addresses the
        // folder itself.
        return DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, "primary:" + path);
    }

    static boolean dark(int pixel) {
        // Opaque and under 80 in each channel, which is how a pen stroke pixel is recognised.
        return Color.alpha(pixel) > 200 && Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    /** A PDF in the external storage folder with 200x300 pt pages, page n filled with COLOURS[n]. */
    static Uri samplePdf(String name, int pages) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            for (int n = 0; n < pages; n++) {
                PDPage page = new PDPage(new PDRectangle(200, 300));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    // java.awt.Color(int) takes only the low 24 bits as RGB, so the alpha byte is
                    // masked off.
                    content.setNonStrokingColor(new java.awt.Color(COLOURS[n % 3] & 0xffffff));
                    // The rectangle covers the whole 200x300 pt page.
                    content.addRect(0, 0, 200, 300);
                    content.fill();
                }
            }
            // Written straight to the file; the returned URI addresses the same name through the
            // provider.
            pdf.save(new File(Environment.getExternalStorageDirectory(), name));
        }
        return documentUri(name);
    }

    static PDFViewerFragment openFromPicker(MainActivity a, Uri pdf) throws Exception {
        tap(a.findViewById(R.id.Home_pdfFile));
        // The Home_pdfFile tap must have started an ACTION_OPEN_DOCUMENT for PDFs; that Intent is
        // then answered as the picker would.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer(pdf));
        until(() -> PainterTools.currentFragment instanceof PDFViewerFragment
                && ((PDFViewerFragment) PainterTools.currentFragment).isLoaded());
        return (PDFViewerFragment) PainterTools.currentFragment;
    }

    /** Types a page number in the counter and confirms it, as on the keyboard. */
    static TextView typePage(MainActivity a, String typed) {
        TextView counter = a.findViewById(R.id.pagenumber);
        tap(counter);
        counter.setText(typed);
        counter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(500);
        return counter;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first with the root before its children, so matches come in tree order.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    static Bitmap draw(View v) {
        // createBitmap throws if the view has zero width or height, so it must be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** How many of every other pixel (in both directions) are within 40 per channel of the colour. */
    static int count(Bitmap b, int colour) {
        int n = 0;
        // Steps by 2 on both axes, so a 100x100 bitmap gives 2500 samples; a pixel counts if each
        // channel differs by under 40 and alpha is above 200.
        for (int y = 0; y < b.getHeight(); y += 2)
            for (int x = 0; x < b.getWidth(); x += 2) {
                int p = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) < 40 && Math.abs(Color.green(p) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(p) - Color.blue(colour)) < 40 && Color.alpha(p) > 200) n++;
            }
        return n;
    }

    // ---- save as PDF ----

    @Test
    public void saveAsPdfWritesOnePagePerDocumentPageAndOpensIt() throws Exception {
        MainActivity a = start(new Intent());
        NewFileFrag doc = newDocumentWithStroke(a);
        tap(a.findViewById(R.id.page_toolsbutton));
        tap(a.findViewById(R.id.layAddPage));
        // Page tools are closed as a user would before opening the main menu.
        closePageTools(a);
        assertEquals(2, doc.getPages().size());

        tap(a.findViewById(R.id.layMainMenu));
        tap(a.findViewById(R.id.saveAsLay));
        tap(a.findViewById(R.id.saveAs_pdf));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        // the system picker creates the document under the title offered, then answers with it
        Uri created = DocumentsContract.createDocument(a.getContentResolver(), documentUri(""), pick.getType(),
                pick.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer(created));
        until(() -> PainterTools.currentFragment instanceof PDFViewerFragment
                && ((PDFViewerFragment) PainterTools.currentFragment).isLoaded());

        assertEquals(a.getString(R.string.savePDFMessageTrue), ShadowToast.getTextOfLatestToast());
        // The file is expected as Note.pdf, so the title offered for a new document must be Note.
        File file = new File(Environment.getExternalStorageDirectory(), "Note.pdf");
        try (PDDocument pdf = Loader.loadPDF(file)) {
            assertEquals(2, pdf.getNumberOfPages());
            BufferedImage first = new PDFRenderer(pdf).renderImage(0);
            // renderImage at its default scale gives one pixel per point, so the rendered width
            // equals the page's editor width.
            assertEquals(doc.getPages().get(0).getEd_width(), first.getWidth());
            // (100,75) lies on the stroke and must be dark; (100,200) is off it and stays white.
            assertTrue(dark(first.getRGB(100, 75)));
            assertEquals(Color.WHITE, first.getRGB(100, 200));
            assertEquals(Color.WHITE, new PDFRenderer(pdf).renderImage(1).getRGB(100, 75));
        }
        // After the save the written PDF opens in the viewer at its first page.
        assertEquals(2, PainterTools.currentFragment.getNumberOfPage());
        assertEquals("1/2", ((TextView) a.findViewById(R.id.pagenumber)).getText().toString());
    }

    // ---- the PDF viewer ----

    @Test
    public void pdfFromPickerOpensCountsGoesToTypedPageAndIsListedWithThumbnail() throws Exception {
        MainActivity a = start(new Intent());
        PDFViewerFragment viewer = openFromPicker(a, samplePdf("three.pdf", 3));
        assertEquals(3, viewer.getNumberOfPage());
        assertEquals("1/3", ((TextView) a.findViewById(R.id.pagenumber)).getText().toString());

        TextView counter = typePage(a, "3");
        // Page changes run asynchronously, so the test waits for page 3 before reading the
        // counter.
        until(() -> viewer.getCurrentPage() == 3);
        assertEquals("3/3", counter.getText().toString());
        // the viewer shows page 3 (blue)
        View pdfView = viewer.getView().findViewById(R.id.pdfView);
        // Over 100 blue samples show that page 3 is drawn.
        until(() -> count(draw(pdfView), Color.BLUE) > 100);
        // Writes a picture of the whole window to target/pdf-viewer.png.
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("target/pdf-viewer.png")) { draw(a.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, o); }

        // the home list holds the PDF with a thumbnail of its first page (red)
        List<ViewForList> entries = views(a.getWindow().getDecorView(), ViewForList.class);
        assertEquals(1, entries.size());
        assertTrue(entries.get(0).isPdf());
        // Red in the thumbnail shows it was made from page 1.
        assertTrue(count(entries.get(0).getBitmap(), Color.RED) > 100);
    }

    @Test
    public void pageNumberOutsideThePdfRestoresTheCounter() throws Exception {
        MainActivity a = start(new Intent());
        PDFViewerFragment viewer = openFromPicker(a, samplePdf("three.pdf", 3));
        for (String typed : new String[]{"4", "0", "x"})
            assertEquals(typed, "1/3", typePage(a, typed).getText().toString());
        assertEquals(1, viewer.getCurrentPage());
    }

    @Test
    public void closedPdfEntryReopensAtItsSavedPage() throws Exception {
        MainActivity a = start(new Intent());
        PDFViewerFragment viewer = openFromPicker(a, samplePdf("three.pdf", 3));
        typePage(a, "2");
        until(() -> viewer.getCurrentPage() == 2);
        tap(a.findViewById(R.id.page_toolsbutton));
        tap(a.findViewById(R.id.layClosePage));
        // Accepting the close leaves the viewer and keeps the PDF's entry, marked closed.
        tap(a.findViewById(R.id.acceptButtonDelFrag));
        idle(1000);
        assertFalse(PainterTools.currentFragment instanceof PDFViewerFragment);

        ViewForList entry = views(a.getWindow().getDecorView(), ViewForList.class).get(0);
        assertTrue(entry.isClosed());
        // Clicking the closed entry reopens the PDF at page 2, where it was closed.
        entry.performClick();
        until(() -> PainterTools.currentFragment instanceof PDFViewerFragment
                && ((PDFViewerFragment) PainterTools.currentFragment).getCurrentPage() == 2);
        assertEquals("2/3", ((TextView) a.findViewById(R.id.pagenumber)).getText().toString());
    }

    @Test
    public void pdfPickedAgainSelectsItsOpenTabInsteadOfOpeningASecond() throws Exception {
        MainActivity a = start(new Intent());
        Uri pdf = samplePdf("three.pdf", 3);
        PDFViewerFragment viewer = openFromPicker(a, pdf);
        // Opening a document switches away from the viewer before the same PDF is picked again.
        tap(a.findViewById(R.id.Home_Newfile));
        idle(2000);
        openFromPicker(a, pdf);
        // The same viewer instance is selected again and only one PDF entry exists.
        assertSame(viewer, PainterTools.currentFragment);
        assertEquals(1, views(a.getWindow().getDecorView(), ViewForList.class).stream().filter(ViewForList::isPdf).count());
    }

    @Test
    public void pickedPdfThatIsGoneShowsNotValid() throws Exception {
        MainActivity a = start(new Intent());
        Uri pdf = samplePdf("gone.pdf", 1);
        // The file is deleted after its URI is built, so the answered pick points at nothing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "gone.pdf").delete());
        tap(a.findViewById(R.id.Home_pdfFile));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, answer(pdf));
        // Waits for the notValidUri toast, and no viewer opens.
        until(() -> a.getString(R.string.notValidUri).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PainterTools.currentFragment instanceof PDFViewerFragment);
    }

    /** A PDF handed in by the start Intent opens also when there is no saved session. */
    @Test
    public void pdfFromStartIntentOpensOnFirstStart() throws Exception {
        Uri pdf = samplePdf("given.pdf", 2);
        MainActivity a = start(new Intent(Intent.ACTION_VIEW).setDataAndType(pdf, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        // No glob.dat in the restore folder confirms there is no saved session.
        assertFalse(new File(a.getFilesDir(), a.getString(R.string.restoreDirectoryName) + "/glob.dat").exists());
        until(() -> PainterTools.currentFragment instanceof PDFViewerFragment
                && ((PDFViewerFragment) PainterTools.currentFragment).isLoaded());
        assertEquals(2, PainterTools.currentFragment.getNumberOfPage());
        assertEquals("given.pdf", PainterTools.currentFragment.getFragName());
    }

    /** A viewer read back from the JSON it wrote opens at the page it was at. */
    @Test
    public void viewerReadFromItsJsonOpensAtItsPage() throws Exception {
        MainActivity a = start(new Intent());
        PDFViewerFragment viewer = openFromPicker(a, samplePdf("three.pdf", 3));
        typePage(a, "2");
        until(() -> viewer.getCurrentPage() == 2);
        StringWriter json = new StringWriter();
        // The viewer's state, now at page 2, is written to a JSON string.
        try (JsonWriter w = new JsonWriter(json)) { viewer.writeJson(w); }
        PDFViewerFragment again = new PDFViewerFragment();
        // The new viewer gets the activity before it reads the JSON.
        again.setActivity(a);
        again.readJson(new JsonReader(new StringReader(json.toString())));
        ((Browser_PagerAdapter) ((ViewPager) a.findViewById(R.id.myViewPager)).getAdapter()).m_addFragment(again, "again", true);
        until(again::isLoaded);
        idle(1000);
        assertEquals(2, again.getCurrentPage());
    }

    // ---- page shots ----

    @Test
    public void pageShotOfAPdfPageBecomesANewPageOfTheDocument() throws Exception {
        MainActivity a = start(new Intent());
        NewFileFrag doc = newDocumentWithStroke(a);
        PDFViewerFragment viewer = openFromPicker(a, samplePdf("three.pdf", 3));
        typePage(a, "2");
        until(() -> viewer.getCurrentPage() == 2);
        tap(a.findViewById(R.id.page_toolsbutton));
        // Capturing the viewer's current page, page 2, answers with the pageShotMessage toast.
        tap(a.findViewById(R.id.capture_pdfPage));
        assertEquals(a.getString(R.string.pageShotMessage), ShadowToast.getTextOfLatestToast());

        CustomViewPager pager = a.findViewById(R.id.myViewPager);
        // Pager item 2 is asserted below to be the document.
        pager.setCurrentItem(2);
        idle(1000);
        assertSame(doc, PainterTools.currentFragment);
        tap(a.findViewById(R.id.page_toolsbutton));
        // Adds the captured page as a new page of the document.
        tap(a.findViewById(R.id.addPDFShot));
        idle(1000);
        closePageTools(a);
        assertEquals(2, doc.getPages().size());
        // the new page shows PDF page 2 (green); the first page is unchanged
        assertTrue(count(doc.getPages().get(1).getDocBitmap(), Color.GREEN) > 1000);
        assertEquals(0, count(doc.getPages().get(0).getDocBitmap(), Color.GREEN));
    }

    @Test
    public void addPdfShotDoesNothingBeforeAPageIsCaptured() throws Exception {
        MainActivity a = start(new Intent());
        NewFileFrag doc = newDocumentWithStroke(a);
        tap(a.findViewById(R.id.page_toolsbutton));
        // Nothing has been captured yet, so the document keeps its single page.
        tap(a.findViewById(R.id.addPDFShot));
        idle(1000);
        assertEquals(1, doc.getPages().size());
    }
}
