/* Stand-in for the served PDF viewer's renderer com.shockwave.pdfium.PdfiumCore, whose native
 * pdfium cannot load on the JVM: a Robolectric shadow, registered in
 * src/test/resources/robolectric.properties, for the members the viewer's PDFView calls. The
 * document behind the descriptor is read and handed to Apache PDFBox, which counts, measures and
 * renders the pages and reads their links. */
package standin;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {
    private static final Object LOCK = new Object();
    @RealObject private PdfiumCore realCore;
    private final Map<PdfDocument, PDDocument> documents = new HashMap<>();

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = ReflectionHelpers.callConstructor(PdfDocument.class);
        ReflectionHelpers.setField(document, "parcelFileDescriptor", fd);
        synchronized (LOCK) {
            try {
                documents.put(document, ShadowPdfRenderer.load(fd, password));
            } catch (InvalidPasswordException e) {
                throw new PdfPasswordException(e.getMessage());
            }
        }
        return document;
    }

    @Implementation
    protected int getPageCount(PdfDocument doc) {
        synchronized (LOCK) {
            return documents.get(doc).getNumberOfPages();
        }
    }

    @Implementation
    protected long openPage(PdfDocument doc, int pageIndex) {
        synchronized (LOCK) {
            documents.get(doc).getPage(pageIndex);
            Map<Integer, Long> pages = ReflectionHelpers.getField(doc, "mNativePagesPtr");
            pages.put(pageIndex, pageIndex + 1L);
            return pageIndex + 1L;
        }
    }

    /** The page's size in pixels at the screen's density, as pdfium gives it. */
    @Implementation
    protected Size getPageSize(PdfDocument doc, int index) {
        int dpi = ReflectionHelpers.getField(realCore, "mCurrentDpi");
        synchronized (LOCK) {
            float[] size = ShadowPdfRenderer.pageSize(documents.get(doc).getPage(index));
            return new Size((int) (size[0] * dpi / 72), (int) (size[1] * dpi / 72));
        }
    }

    /** Draws the page at (startX, startY) in drawSizeX x drawSizeY pixels on a white ground. */
    @Implementation
    protected void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                    int drawSizeX, int drawSizeY, boolean renderAnnot) {
        BufferedImage image = ShadowPdfRenderer.toImage(bitmap);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(startX, startY, drawSizeX, drawSizeY);
        g.setBackground(java.awt.Color.WHITE);
        g.translate(startX, startY);
        synchronized (LOCK) {
            PDDocument document = documents.get(doc);
            float[] size = ShadowPdfRenderer.pageSize(document.getPage(pageIndex));
            PDFRenderer renderer = new PDFRenderer(document);
            if (!renderAnnot) renderer.setAnnotationsFilter(annotation -> false);
            try {
                renderer.renderPageToGraphics(pageIndex, g, drawSizeX / size[0], drawSizeY / size[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        g.dispose();
        ShadowPdfRenderer.copyInto(image, bitmap);
    }

    @Implementation
    protected void closeDocument(PdfDocument doc) {
        synchronized (LOCK) {
            PDDocument document = documents.remove(doc);
            Map<Integer, Long> pages = ReflectionHelpers.getField(doc, "mNativePagesPtr");
            pages.clear();
            try {
                if (document != null) document.close();
                ParcelFileDescriptor fd = ReflectionHelpers.getField(doc, "parcelFileDescriptor");
                if (fd != null) fd.close();
            } catch (IOException ignored) {
            }
            ReflectionHelpers.setField(doc, "parcelFileDescriptor", null);
        }
    }

    /** The page's links (bounds in page space), each with its target page or its address. */
    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        synchronized (LOCK) {
            Map<Integer, Long> pages = ReflectionHelpers.getField(doc, "mNativePagesPtr");
            if (!pages.containsKey(pageIndex)) return links;
            PDDocument document = documents.get(doc);
            try {
                for (PDAnnotation annotation : document.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) continue;
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDAction action = link.getAction();
                    PDDestination dest = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    if (dest instanceof PDNamedDestination)
                        dest = document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                    Integer page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : null;
                    String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                    if (link.getRectangle() != null && ((page != null && page >= 0) || uri != null)) {
                        links.add(new PdfDocument.Link(new RectF(link.getRectangle().getLowerLeftX(), link.getRectangle().getUpperRightY(),
                                link.getRectangle().getUpperRightX(), link.getRectangle().getLowerLeftY()), page, uri));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return links;
    }

    /** Maps a rectangle in page space (y up) to whole device pixels where the page is drawn
     *  unturned (PDFView passes rotate 0). */
    @Implementation
    protected RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                    int rotate, RectF coords) {
        synchronized (LOCK) {
            PDPage page = documents.get(doc).getPage(pageIndex);
            float[] size = ShadowPdfRenderer.pageSize(page);
            float sx = sizeX / size[0], sy = sizeY / size[1];
            float left = page.getCropBox().getLowerLeftX(), top = page.getCropBox().getUpperRightY();
            return new RectF(Math.round(startX + (coords.left - left) * sx), Math.round(startY + (top - coords.top) * sy),
                    Math.round(startX + (coords.right - left) * sx), Math.round(startY + (top - coords.bottom) * sy));
        }
    }
}
