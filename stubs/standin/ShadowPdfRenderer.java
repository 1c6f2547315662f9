/* Stand-in for android.graphics.pdf.PdfRenderer, which Robolectric lacks (no native pdfium): a
 * Robolectric shadow, registered in src/test/resources/robolectric.properties with its page,
 * ShadowPdfRendererPage. It reads the whole file behind the descriptor and hands it to Apache
 * PDFBox, which counts and renders the pages. It also holds the bitmap helpers the other PDF
 * stand-ins share. */
package standin;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer realRenderer;
    PDDocument document;
    private ParcelFileDescriptor input;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) throw new NullPointerException("File descriptor cannot be null!");
        document = load(input, null);
        this.input = input;
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (document == null) throw new IllegalStateException("Already closed");
        if (index < 0 || index >= getPageCount()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /** Closes the document and, quietly as the platform does, the descriptor. */
    @Implementation
    protected void close() {
        if (document == null) throw new IllegalStateException("Already closed");
        try {
            document.close();
            input.close();
        } catch (IOException ignored) {
        }
        document = null;
    }

    /** Reads the whole file behind the descriptor from its start, as the native renderer does. */
    static PDDocument load(ParcelFileDescriptor input, String password) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        return Loader.loadPDF(in.readAllBytes(), password == null ? "" : password);
    }

    /** The page's shown size in points: its crop box, turned by its rotation. */
    static float[] pageSize(PDPage page) {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new float[]{turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight()};
    }

    static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }

    static void copyInto(BufferedImage image, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }
}
