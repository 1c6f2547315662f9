/*
 * Shows a PDF from a content URI in a PDFView, tracks the one-based current page and page count
 * from the view's page-change callback, and renders page bitmaps separately through PdfRenderer
 * for screenshots and thumbnails. The activity and URI must be supplied through newInstance or the
 * setters before onCreateView runs. readJson can instead rebuild the URI from the JSON that
 * writeJson produces. A page held in pageData is jumped to shortly after loading completes, and
 * the activity's page label is refreshed only while this fragment is PainterTools.currentFragment.
 */
package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.util.AndroidRuntimeException;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PDFViewerFragment extends FragmentId {

    private PDFView pdfView;
    private MainActivity activity;
    private PDFView.Configurator pdfConfig;
    /**
     * Set true only when takeShotForCurrentPage rendered a real page, so callers check
     * takeShotState() afterwards to tell a rendered page from the blank fallback.
     */
    private boolean takeShotState;
    private Uri mUri;
    /**
     * Both stay 0 until the first page-change callback, and currentPage is one-based.
     */
    private int numberOfPage=0;
    private int currentPage=0;
    private int pageData=0;//page to load from metatdata paused data
    private boolean isLoaded=false;
    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public void setPageData(int pageData) {
        this.pageData = pageData;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }


    public static PDFViewerFragment newInstance(Uri uri,
                                                MainActivity activity) {
        PDFViewerFragment pdfViewerFragment = new PDFViewerFragment();
        pdfViewerFragment.setActivity(activity);
        pdfViewerFragment.setUri(uri);
        return pdfViewerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_pdfviewer, container, false);
        // Mirrors the whole view horizontally when the activity is in right-to-left mode.
        if (MainActivity.isRTL){
            root.setRotationY(180.f);
        }
        pdfView=root.findViewById(R.id.pdfView);
        // Steps of the shared progress value while the document loads: 20 before building, 50 once
        // configured, and 90 on load complete.
        MainActivity.progress_value = 20;
        pdfConfig = pdfView.fromUri(mUri);
        MainActivity.progress_value = 50;
        pdfConfig.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {currentPage = page + 1;
                numberOfPage=pageCount;
                // Only the visible fragment writes the shared page label, so a fragment in the
                // background does not overwrite it.
                if (PainterTools.currentFragment != null && PainterTools.currentFragment.equals(PDFViewerFragment.this)) {
                    activity.getTextPage().setText(getString(R.string.pageNumberString, currentPage, numberOfPage));
                }
            }
        }).spacing(MainActivity.PAGEMARGINV).load();
        // Cleared here so isLoaded() reports false until the delayed step below has run.
        isLoaded=false;
        pdfConfig.onLoad(new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbp) {
                MainActivity.progress_value = 90;
                // Waits about 100 ms before marking the document loaded and jumping; the tick
                // interval is longer than the whole span, and onTick is empty.
                new CountDownTimer(100, 1000) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        isLoaded=true;
                        // pageData is zero-based, as jumpTo takes it: the home list passes its
                        // saved page less one, and readJson turns the one-based pagedata likewise.
                        // 0 means the first page, where the view already is.
                        if (pageData!=0 && nbp>=pageData){
                            pdfView.jumpTo(pageData);
                        }

                    }
                }.start();

            }
        });

        setMytype(TYPE.pdfFrag);

        return root;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean takeShotState() {
        return takeShotState;
    }

    public Bitmap takeShotForCurrentPage() {
        // Reset first so a failure anywhere below leaves the state false.
        takeShotState = false;
        int width = pdfView.getWidth();
        // Fallback is a blank bitmap the size of the view, returned when the file cannot be
        // opened.
        Bitmap bitmap = Bitmap.createBitmap(
                pdfView.getWidth(),
                pdfView.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        // The descriptor is closed on every path, also when the renderer fails part way.
        try (ParcelFileDescriptor pdfFile = activity.getContentResolver().openFileDescriptor(mUri, "r")) {
            if (pdfFile != null) {
                PdfRenderer pdfRenderer = new PdfRenderer(pdfFile);
                // Uses the view's zero-based page index, not the one-based currentPage field.
                PdfRenderer.Page page=pdfRenderer.openPage(pdfView.getCurrentPage());
                // Keeps the page's aspect ratio at the view width: for a 1080-pixel view and a 612
                // by 792 page, 1080*792/612 gives 1397 after integer division, and multiplying
                // first keeps the fraction.
                bitmap = Bitmap.createBitmap(
                        width,
                        width * page.getHeight() / page.getWidth(),
                        Bitmap.Config.ARGB_8888
                );
                page.render(bitmap, null,null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                page.close();
                pdfRenderer.close();
                takeShotState = true;
            }
        }catch (SecurityException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public boolean gotoPage(int numPage) {
        // numPage is one-based, so 3 on a 10-page document jumps to zero-based 2. Only 0 and
        // values above numberOfPage are rejected, and before the first page change numberOfPage is
        // 0, so every positive request fails.
        if (numPage != 0 && numPage <= numberOfPage) {
            pdfView.jumpTo(numPage - 1);
            return true;
        }
        return false;
    }

    @Override
    public int getNumberOfPage() {
        return numberOfPage;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public Bitmap firstPageBitmap() {
        // The size is fixed by the activity constants whatever the page shape; with no clip or
        // transform, the whole first page is scaled to fill it.
        Bitmap bitmap = Bitmap.createBitmap(
                MainActivity.W_PAGE_SHOT,
                MainActivity.H_PAGE_SHOT,
                Bitmap.Config.ARGB_8888
        );
        // Any failure, including running out of memory, leaves a blank bitmap of that size instead
        // of throwing.
        // The descriptor is closed on every path, also when the renderer fails part way.
        try (ParcelFileDescriptor pdfFile = activity.getContentResolver().openFileDescriptor(mUri, "r")) {
            if (pdfFile != null) {
                PdfRenderer pdfRenderer = new PdfRenderer(pdfFile);
                PdfRenderer.Page page=pdfRenderer.openPage(0);
               page.render(bitmap, null,null,PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
               page.close();
                pdfRenderer.close();
            }
        }catch (SecurityException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * pagedata holds the one-based current page; readJson restores it into the zero-based pageData.
     */
    public void writeJson(JsonWriter writer)throws IOException {
        writer.beginObject();
        writer.name("filename").value(getFragName());
        writer.name("encodedpath").value(getEncodedPath());
        writer.name("pagedata").value(currentPage);
        writer.endObject();
    }

    public boolean readJson(JsonReader reader)throws IOException{
        // Stays false when no document file can be built for the URI.
        boolean fileExists=false;
        reader.beginObject();
        // Unknown names are skipped, and missing ones leave the current values as they were.
        while (reader.hasNext()){
            switch (reader.nextName()){
                case "filename":
                    setFragfileName(reader.nextString());
                    break;
                case "encodedpath":
                    setEncodedPath(reader.nextString());
                    break;
                case "pagedata":
                    // The stored long is cast to int, so values beyond int range wrap. It is
                    // one-based, and pageData zero-based.
                    pageData=(int) reader.nextLong() - 1;
                    break;
                 default:reader.skipValue();
            }
        }
        reader.endObject();
        // Rebuilt from the saved encoded path so onCreateView later opens the same document;
        // activity must already be set, because DocumentFile uses it as the context.
        mUri=Uri.parse(getEncodedPath());
        DocumentFile documentFile = DocumentFile.fromSingleUri(activity, mUri);
        if (documentFile != null) {
            fileExists = documentFile.exists();
        }
        return fileExists;
    }

}
