/* Stand-in for android.graphics.pdf.PdfRenderer.Page (see ShadowPdfRenderer): a Robolectric
 * shadow, registered in src/test/resources/robolectric.properties. Apache PDFBox renders the page,
 * as the platform does: on top of the bitmap's content, stretched to the clip (or the whole bitmap)
 * unless a transform is given. */
package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private ShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        this.renderer = Shadow.extract(renderer);
        this.index = index;
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) ShadowPdfRenderer.pageSize(renderer.document.getPage(index))[0];
    }

    @Implementation
    protected int getHeight() {
        return (int) ShadowPdfRenderer.pageSize(renderer.document.getPage(index))[1];
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        if (destination.getConfig() != Bitmap.Config.ARGB_8888) throw new IllegalArgumentException("Unsupported pixel format");
        Rect clip = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
        AffineTransform at = AffineTransform.getTranslateInstance(clip.left, clip.top);
        if (transform == null) {
            float[] size = ShadowPdfRenderer.pageSize(renderer.document.getPage(index));
            at.scale(clip.width() / size[0], clip.height() / size[1]);
        } else {
            float[] v = new float[9];
            transform.getValues(v);
            at = new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]);
        }
        BufferedImage layer = new BufferedImage(destination.getWidth(), destination.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        g.setBackground(new Color(0, true));
        g.clipRect(clip.left, clip.top, clip.width(), clip.height());
        g.transform(at);
        try {
            new PDFRenderer(renderer.document).renderPageToGraphics(index, g, 1, 1,
                    renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        g.dispose();
        BufferedImage result = ShadowPdfRenderer.toImage(destination);
        Graphics2D over = result.createGraphics();
        over.drawImage(layer, 0, 0, null);
        over.dispose();
        ShadowPdfRenderer.copyInto(result, destination);
    }

    @Implementation
    protected void close() {
        renderer = null;
    }
}
