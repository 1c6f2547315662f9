/*
 * Manages a scrollable document of EditorView pages stacked in a ScaledLinearLay inside a
 * CustomScrollView, and applies fragment-wide page settings (background spacing and width, achir
 * type, numBodDiag, background colour and image) to every page. addPage, removePage, undoAddPage
 * and undoRemovePage keep the pages list, the layout children and the pageNumber counter in step.
 * Undo and redo work per page: each change pushes the changed page onto undoViewList, and undo or
 * redo passes the call to the last page listed and moves it to the other list. writeJson and
 * readJson save and load the whole document as one JSON object, and readJson_result must follow a
 * successful readJson to put the loaded pages on screen.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class NewFileFrag extends FragmentId
{
    /**
     * Activity used for resources, toasts, the page counter text and the content resolver; set by
     * newInstance, and may be null if the fragment is built another way.
     */
    protected MainActivity myActivity;
    protected ScaledLinearLay mlayout; //the main linear layout
    private CustomScrollView mScrollView;
    /**
     * Pages in display order: index i is shown as page i+1 and, outside of loading, is child i of
     * mlayout.
     */
    protected ArrayList<EditorView> pages = new ArrayList<>();
    /**
     * Count of pages, kept by hand alongside pages.size(): incremented on each page added,
     * decremented on each page removed, and reset to zero by readJson.
     */
    protected int  pageNumber = 0;
    /**
     * Pages in the order they were changed; one page may appear many times, and undo always takes
     * the last entry.
     */
    private ArrayList<EditorView> undoViewList = new ArrayList<>();
    private int fragBackColor = Color.WHITE;
    private int pageWidth = 0;
    private int pageHeight = 0;
    /**
     * Integer code of the achir type stored in the file and given to each page, 0 to 5 as mapped
     * in updateBackground().
     */
    private int fragAchirType = 0;
    private int numBodDiag = 2;
    private float frag_backSp = 0;
    private float frag_backW = 0;
    private DisplayMetrics metrics;
    private EditorView currentScrollEditor;
    private ArrayList<EditorView> redoViewList = new ArrayList<>();
    private Bitmap fragBackBitmap;
    /**
     * One-based number of the page currently scrolled to, shown as the first value of the page
     * counter text.
     */
    private int page = 1;
    /**
     * Scroll offset read from the file, applied by readJson_result once the loaded pages are laid
     * out; zero means no restore.
     */
    private int scrollY_json = 0;
    /**
     * Image that writeJson saves: either the decoded original or its page-size copy, whichever has
     * fewer pixels.
     */
    private Bitmap jsonBitmap;
    private  boolean isJPG = false; //to check if the last fragBackBitmap creatd is jpeg
    private String lastStringImg = ""; //the last base64 string of the background image
    /**
     * Set when a new background image is picked, so writeBitmap encodes the image again rather
     * than reusing lastStringImg.
     */
    private boolean bitmapUpdated = false;
    /**
     * Whether pages show fragBackBitmap or only fragBackColor; a bitmap may be held while this is
     * false.
     */
    private boolean hasBackImage = false;

    public ArrayList<EditorView> getPages() {
        return pages;
    }

    public int getFragBackColor() {
        return fragBackColor;
    }

    public ArrayList<EditorView> getRedoViewList() {
        return redoViewList;
    }

    public EditorView getCurrentScrollEditor() {
        return currentScrollEditor;
    }

    public CustomScrollView getScrollView(){
        return mScrollView;
    }

    //============================================== Constructors ================================
    public NewFileFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * @return              an initialised fragment
     */
    public static NewFileFrag newInstance(MainActivity myActivity)
    {
        NewFileFrag fragment = new NewFileFrag();
        // The loop in initialisePaint only covers pages that exist, and a fresh fragment has none
        // yet.
        fragment.initialisePaint();
        fragment.setMyActivity(myActivity);
        return fragment;
    }

    protected void  setMyActivity(MainActivity myActivity){
        this.myActivity = myActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marks this fragment as an editor for code that checks mytype.
        mytype = FragmentId.TYPE.editorFrag;

        // Inflate the layout for this fragment
        // inflater is the current instance, container is the parent ViewGroup
        View view = inflater.inflate(R.layout.fragment_new_file, container, false);
        //The main layout
        if (MainActivity.isRTL) {
            // Mirrors the whole view horizontally for right-to-left layouts.
            view.setRotationY(180);
        }
        mScrollView = view.findViewById(R.id.fragScrollView);
        // Gives the scroll view a back reference so it can call onPagesScrolled on this fragment.
        mScrollView.setFrag(this);

        mlayout = view.findViewById(R.id.fragLayout);
        mlayout.initialiseLay();

        // Resets the global achir type so the first page is created with no achir.
        PainterTools.achirType = PainterTools.ACHIRS.no_achir;
        createPage();
        // Page size is taken from the first page here and used later to scale background images,
        // so it must be read after createPage has added a page.
        pageWidth = pages.get(0).getEd_width();
        pageHeight = pages.get(0).getEd_height();

        return view;
    }

    /**
     * Updates the current page and the page counter from the scroll position
     *
     * @param scrollX
     * @param scrollY
     * @param oldScrollX
     * @param oldScrollY
     */
    public void onPagesScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        for (EditorView editorView : pages){
            // middle is not used; height is half the page height, so the test below accepts a
            // scroll offset within half a page of the page top.
            int middle = (editorView.getBottom() + editorView.getTop())/2;
            int height = (editorView.getBottom() - editorView.getTop())/2;
            // Example: a page with top 1000 and bottom 2000 gives height 500, so scrollY from 500
            // to 1500 makes it current; if no page matches, page and currentScrollEditor stay as
            // they were.
            if ((scrollY >= editorView.getTop() - height) && (scrollY <= editorView.getTop() + height)){
                page = pages.indexOf(editorView) + 1;
                currentScrollEditor = editorView;

                // The counter text is shared by the activity, so only the fragment currently shown
                // may update it.
                if ((PainterTools.currentFragment != null)  && PainterTools.currentFragment.equals(this)){
                    myActivity.getTextPage().setText(myActivity.getString(R.string.pageNumberString, page, pageNumber));
                }

                break;
            }
        }
    }

    public boolean layModified(){
        return mlayout.isModified();
    }

    public void adjustlay(){
        mlayout.adjustToOrigine();
    }

    // creates a new page sized to the display
    private EditorView editorView() {
        Context context = getContext();
        // Falls back to the activity when the fragment is not yet attached and getContext returns
        // null.
        if (context == null) context = myActivity;
        EditorView editorView = new EditorView(context, null);
        // Without an activity the static screen metrics are used, with width and height swapped in
        // landscape so the first argument is always the current horizontal size.
        if (myActivity == null){
            //the screen may be in portrait or in landscape mode
            if (MainActivity.isLandscape) {
                editorView.frag_initialise(MainActivity.metricsH,
                        MainActivity.metricsW, this);
            }else{
                editorView.frag_initialise(MainActivity.metricsW,
                        MainActivity.metricsH, this);
            }

        } else {
            metrics = new DisplayMetrics();
            myActivity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            editorView.frag_initialise(metrics, this);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gap between stacked pages, given in dp and converted to pixels.
        params.bottomMargin = (int) this.dpToPx(MainActivity.PAGEMARGINV);
        params.gravity = Gravity.CENTER_HORIZONTAL; //to center horizontally
        editorView.setLayoutParams(params);
        return editorView;
    }

    private float dpToPx(float dp) {
        // Scales by the ratio of the screen density to the 160 dpi baseline; for example 10 dp at
        // 320 dpi gives 20 px.
        return dp * (MainActivity.density_dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Adds a page at the end without touching the undo lists; used only for the first page built
     * in onCreateView.
     */
    private void createPage() {
        EditorView editorView = editorView();
        pages.add(editorView);
        mlayout.addView(editorView);
        currentScrollEditor = editorView;
        editorView.setBackSp(frag_backSp);
        editorView.setBackW(frag_backW);
        editorView.setNumBodeDiag(numBodDiag);
        editorView.setEd_achirType(fragAchirType);
        editorView.updateBackground(fragBackColor, fragBackBitmap);
        pageNumber++;
    }
    
    public void addPage(final EditorView editorView0){

        // Inserts right after the given page; if that page is not in the list indexOf gives -1 and
        // the new page goes first.
        int indice = pages.indexOf(editorView0)+1;
        EditorView editorView = editorView();
        pages.add(indice, editorView);
        currentScrollEditor = editorView;
        PainterTools.selectedPage = editorView;
        mlayout.addView(editorView, indice);
        // The total time is shorter than the tick interval, so this only delays the scroll by 100
        // ms, giving the layout time to place the new page so that getTop returns its real
        // position.
        new CountDownTimer(100, 1000){
            @Override
            public void onTick(long l) {}
            @Override
            public void onFinish() {
                mScrollView.smoothScrollTo(0, editorView.getTop());
            }
        }.start();
        
        selectPage(editorView);
        editorView.setBackSp(frag_backSp);
        editorView.setBackW(frag_backW);
        editorView.setNumBodeDiag(numBodDiag);
        editorView.setEd_achirType(fragAchirType);
        editorView.updateBackground(fragBackColor, fragBackBitmap);
        pageNumber++;

        // A new action makes any redo history invalid.
        redoViewList.clear();
        undoViewList.add(editorView);
        // The insert position is stored on a CustomPath added to the new page's own path list, and
        // the page is pushed for undo like any other change.
        CustomPath cp = new CustomPath(10);
        cp.setIndicePage(indice);
        editorView.getMpaths().add(cp);
    }

    public void addPDFShot(EditorView editorView, Bitmap bitmap){
        addPage(editorView);
        // addPage has just made the new page currentScrollEditor, so the shot lands on the
        // inserted page.
        currentScrollEditor.takeThisPageShot(bitmap);
    }

    @Override
    public Bitmap firstPageBitmap() {
        try {
            // Returns null when there is no page rather than throwing.
            return (pages.get(0).getCapturedBitmap());
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts a page back at its old index without recording undo; the current fragment background
     * settings are applied again because they may have changed while the page was out.
     */
    public void undoAddPage(EditorView editorView, int indice) {
        editorView.deselectPage();
        pages.add(indice, editorView);
        mlayout.addView(editorView, indice);
        currentScrollEditor = editorView;
        new CountDownTimer(100, 1000){
            @Override
            public void onTick(long l) {}
            @Override
            public void onFinish() {
                mScrollView.smoothScrollTo(0, editorView.getTop());
            }
        }.start();
        editorView.setBackSp(frag_backSp);
        editorView.setBackW(frag_backW);
        editorView.setNumBodeDiag(numBodDiag);
        editorView.setEd_achirType(fragAchirType);
        editorView.updateBackground(fragBackColor, fragBackBitmap);
        pageNumber++;
    }

    public void removePage(EditorView editorView) {
        int indice;
        // An empty list is ignored silently, while a single page is kept and the user is warned,
        // so the document never drops to zero pages here.
        if (pages.size() == 0) return;
        if  (pages.size() == 1) {
            Toast.makeText(myActivity, myActivity.getString(R.string.no_removePage)
                    , Toast.LENGTH_LONG).show();
            return;
        }

        indice = pages.indexOf(editorView);

        redoViewList.clear();
        undoViewList.add(editorView);
        // As in addPage, the page's index is kept on a CustomPath in the removed page's own paths
        // before it leaves the list.
        CustomPath cp = new CustomPath(20);
        cp.setIndicePage(indice);
        editorView.getMpaths().add(cp);

        editorView.deselectPage();
        pages.remove(editorView);
        mlayout.removeView(editorView);
        pageNumber--;

        //select the next page
        if (indice < pages.size()){
            selectPage(pages.get(indice));
            page = indice + 1;
            currentScrollEditor = pages.get(indice);
            PainterTools.selectedPage = currentScrollEditor;
        } else {
            selectPage(pages.get(indice - 1));
            page = indice;
            currentScrollEditor = pages.get(indice - 1);
            PainterTools.selectedPage = currentScrollEditor;
        }

        myActivity.getTextPage().setText(myActivity.getString(R.string.pageNumberString, page, pageNumber));

        // With one page left, that page is the first page and is marked changed.
        if (pages.size() == 1) is1stPageChanged  = true;
    }

    /**
     * Takes a page out again without recording undo and scrolls to the neighbour that now holds
     * its index, or the page before it when it was last.
     */
    public void undoRemovePage(EditorView editorView) {
        try {
            int indice = pages.indexOf(editorView);
            editorView.deselectPage();
            mlayout.removeView(editorView);
            pages.remove(editorView);
            pageNumber--;
            final EditorView scrolledEdit;
            if (indice < pages.size()) {
                scrolledEdit = pages.get(indice);
            } else {
                scrolledEdit = pages.get(indice - 1);
            }
            new CountDownTimer(100, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    mScrollView.smoothScrollTo(0, scrolledEdit.getTop());
                }
            }.start();
            currentScrollEditor = scrolledEdit;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Select the designated page, deselect other pages
     */
    public void selectPage(EditorView editorView){

        //select the page
        for (EditorView editorView1 : pages){
            editorView1.deselectPage();
        }
        // Others are deselected first so only the given page ends up selected; deselection then
        // asks the others to drop any selection inside them.
        editorView.selectPage();
        deselection(editorView);
    }

    /**
     * deselect all the pages
     */
    public void deselectPages(){
        for (EditorView editorView : pages){
            editorView.deselectPage();
        }
    }

    /**
     * Takes a one-based page number; zero, negatives and numbers above the page count return false
     * and nothing moves.
     */
    public boolean gotoPage(final int page){
        if (page < 0) return false;
        if ((page > pages.size()) || (page == 0)) return false;

        final EditorView editorView = pages.get(page - 1);
        currentScrollEditor = editorView;
        new CountDownTimer(100, 1000){
            @Override
            public void onTick(long l) {}
            @Override
            public void onFinish() {
                mScrollView.smoothScrollTo(0, editorView.getTop());
            }
        }.start();

        return true;
    }


    @Override
    public int getNumberOfPage() {
        // Returns the hand-kept counter, not pages.size().
        return pageNumber;
    }

    @Override
    public int getCurrentPage(){
        return page;
    }

    //---deselect others----------------------------------------------------------------------------
    public void deselection(EditorView editorView) {
        for (EditorView editorView1 : pages) {
            if (editorView1 != editorView)
                editorView1.pageChangeDeselectionRequest();
        }
    }
    //----------------------------------------------------------------------------------------------

    /**
     * add the page to the undo list after a change on it
     */
    public void addViewUndo(EditorView editorView){
        undoViewList.add(editorView);
        // Flags the first page whenever it changes, here and in undo, redo and the background
        // setters.
        if (pages.get(0) == editorView){
            is1stPageChanged = true;
        }
    }

    // ------ can undo -------------------------------------

    public void undo(){
        if (!undoViewList.isEmpty()){
            // While the text edit timer runs the request is dropped with no message, and both
            // lists stay as they are.
            if (!Custom_TextEdit.textTimerCalled){
                int lastIndex = undoViewList.size() - 1;
                // Scrolls to the page first so the user sees the change being undone.
                mScrollView.smoothScrollTo(0, undoViewList.get(lastIndex).getTop());
                if (pages.get(0) == undoViewList.get(lastIndex)){
                    is1stPageChanged = true;
                }
                undoViewList.get(lastIndex).undo();
                // The page moves to the redo list only after its own undo has run; redo below
                // mirrors this.
                redoViewList.add(undoViewList.remove(lastIndex));
            }
        } else {
            // With nothing to take back, the user is told so, as for redo below.
            Toast.makeText(myActivity, myActivity.getString(R.string.noUndo), Toast.LENGTH_LONG).show();
        }
    }

    // ------ can redo -------------------------------------

    public void redo() {
        if (!redoViewList.isEmpty()) {
            if (!Custom_TextEdit.textTimerCalled) {
                int lastIndex = redoViewList.size() - 1;
                mScrollView.smoothScrollTo(0, redoViewList.get(lastIndex).getTop());
                if (pages.get(0) == redoViewList.get(lastIndex)){
                    is1stPageChanged = true;
                }
                redoViewList.get(lastIndex).redo();
                undoViewList.add(redoViewList.remove(lastIndex));
            }
        } else {
            Toast.makeText(myActivity, myActivity.getString(R.string.noRedo), Toast.LENGTH_LONG).show();
        }
    }

    public void initialisePaint(){
        for (EditorView editorView : pages){
            editorView.initialisePaint();
        }
    }

    /*============================================Json=====================================================================*/

    public void writeJson(JsonWriter writer) throws IOException {
        // The progress values set here and in the helpers drive a shared progress indicator,
        // rising from 10 to 95 over the save.
        MainActivity.progress_value = 10;
        writer.beginObject();
        writer.name("version").value(1.5);
        writer.name("filename").value(getFragName());
        writer.name("pathname").value(getEncodedPath());
        writer.name("frag_backsp").value(frag_backSp);
        writer.name("frag_backw").value(frag_backW);
        writer.name("numBode").value(numBodDiag);
        writer.name("frag_achirtype").value(fragAchirType);
        writer.name("frag_backcolor").value(fragBackColor);
        MainActivity.progress_value = 15;
        // The image is written only when one was loaded and is in use; a held but hidden image is
        // left out of the file.
        if (jsonBitmap != null){
            if (hasBackImage){
                writer.name("fragbackbitmap");
                writeBitmap(writer, jsonBitmap);
                MainActivity.progress_value = 20;
            }
        }
        writer.name("pages");
        writePagesArray(writer, pages);
        // The current scroll offset is saved so readJson_result can return to the same place.
        writer.name("mscrollY").value(mScrollView.getScrollY());

        //end the fragment object
        writer.endObject();
        MainActivity.progress_value = 95;
    }

    /**
     * Must run after readJson returned true: it adds each loaded page to the layout and rebuilds
     * pageNumber from zero.
     */
    public void readJson_result(){
        for (EditorView editorView : pages){
            reloadPage(editorView);
        }
        //remove the empty view
        mlayout.removeViewAt(0); //the empty mview should be inserted in the layout
        PainterTools.selectedPage = pages.get(0);
        currentScrollEditor = PainterTools.selectedPage;
        if (scrollY_json !=0) {
            // Scrolling waits 100 ms so the loaded pages have been laid out and the offset can be
            // reached.
            new CountDownTimer(100, 1000){
                @Override
                public void onTick(long l) {}
                @Override
                public void onFinish() {
                    mScrollView.scrollTo(0, scrollY_json);
                }
            }.start();
            PainterTools.selectedPage = currentScrollEditor;
        }
    }

    public boolean readJson(JsonReader reader){
        MainActivity.progress_value = 24;
        boolean isException = false;
        // The old pages stay in mlayout; only the list and counter are reset, and readJson_result
        // deals with the layout.
        pages.clear();
        pageNumber = 0;
        MainActivity.progress_value = 28;
        try {
            Bitmap bitmap;
            scrollY_json = 0;
            float version = 0;
            boolean addBackColor = false;
            reader.beginObject();
            String name;
            // Keys may come in any order and unknown ones are skipped, so fix-ups that depend on
            // several keys are left until the loop ends.
            while (reader.hasNext()) {
                name = reader.nextName();
                switch (name) {
                    case "version": version = (float) reader.nextDouble();
                        break;
                    case "filename": setFragfileName(reader.nextString());
                        MainActivity.progress_value = 32;
                        break;
                    case "pathname": setEncodedPath(reader.nextString());
                        MainActivity.progress_value = 36;
                        break;
                    case "frag_backsp": frag_backSp = (float) reader.nextDouble();
                        MainActivity.progress_value = 40;
                        break;
                    case "frag_backw": frag_backW = (float) reader.nextDouble();
                        MainActivity.progress_value = 44;
                        break;
                    case "numBode":
                        numBodDiag = (int) reader.nextLong();
                        MainActivity.progress_value = 46;
                        break;
                    case "frag_achirtype":
                        fragAchirType = (int) reader.nextLong();
                        MainActivity.progress_value = 48;
                        break;
                    case "frag_addbackcolor": addBackColor = reader.nextBoolean();
                        MainActivity.progress_value = 52;
                        break;
                    case "frag_backcolor": fragBackColor = (int) reader.nextLong();
                        MainActivity.progress_value = 56;
                        break;
                    case "fragbackbitmap":
                        bitmap = readBitmap(reader);
                        jsonBitmap = bitmap;
                        if (bitmap != null) {
                            // Scaled to the page size read in onCreateView; a zero size makes
                            // createScaledBitmap throw IllegalArgumentException, which the catch
                            // below turns into a false result.
                            fragBackBitmap = Bitmap.createScaledBitmap(bitmap, pageWidth, pageHeight, true);
                        }
                        MainActivity.progress_value = 80;
                        break;
                    case "pages":
                        // Replaces the list with newly built pages; these are not yet in the
                        // layout.
                        pages = readPages(reader);
                        MainActivity.progress_value = 84;
                        break;
                    case "mscrollY": scrollY_json = (int) reader.nextLong();
                        MainActivity.progress_value = 92;
                        break;
                    default: reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            //after reading all data
            if (version < 1.5f){
                if (addBackColor){
                    fragBackBitmap = null;
                    lastStringImg = "";
                    hasBackImage = false;
                }
            }
            MainActivity.progress_value = 94;

        } catch (NullPointerException e) {
            isException = true;
            e.printStackTrace();
        } catch (IOException e) {
            isException = true;
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e){
            isException = true;
            e.printStackTrace();
        } catch (IllegalStateException | IllegalArgumentException e){ // wrong type, bad number or bad Base64
            isException = true;
            e.printStackTrace();
        }
        // True only when no caught exception occurred; the fields set before a failure keep their
        // new values.
        return !isException;
    }

    /**
     * Utilisé pour la lecture du fichier Json
     */
    private void reloadPage(EditorView editorView){
        mlayout.addView(editorView);
        editorView.setBackSp(frag_backSp);
        editorView.setBackW(frag_backW);
        editorView.setNumBodeDiag(numBodDiag);
        editorView.setEd_achirType(fragAchirType);
        // A colour of 0 is fully transparent, so it is replaced by white before being applied.
        if (fragBackColor == 0) fragBackColor = Color.WHITE;
        editorView.updateBackground(fragBackColor, fragBackBitmap);
        pageNumber++;
    }

    private void writePagesArray(JsonWriter writer, ArrayList<EditorView> editorViewArrayList) throws IOException {
        writer.beginArray();
        //inc the progress by 5 for each page, at most 90
        for (EditorView editorView : editorViewArrayList){
            // Adds 5 per page; the cap to 90 is applied only after all pages are written, so the
            // value can pass 90 while writing.
            MainActivity.progress_value += 5;
            editorView.writeJson(writer);
        }

        writer.endArray();
        if (MainActivity.progress_value > 90) {
            MainActivity.progress_value = 90;
        }
    }

    private ArrayList<EditorView> readPages(JsonReader reader) throws IOException {

        ArrayList<EditorView> mEditorViewArrayList = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()){
            // Adds 1 per page and wraps back to 20 once past 80, so long documents keep the bar
            // moving; for example from 56, the 25th page brings it to 81 and it drops to 20.
            MainActivity.progress_value += 1;
            if (MainActivity.progress_value > 80) MainActivity.progress_value = 20;
            // Each page is built with the activity as context and reads its own JSON object.
            EditorView editorView = new EditorView(myActivity, null);
            editorView.readJson(reader, this);
            mEditorViewArrayList.add(editorView);
        }
        reader.endArray();
        return mEditorViewArrayList;
    }

    private void writeBitmap(JsonWriter writer, Bitmap img) throws IOException {
        // The last Base64 string is reused unless none exists or a new image was picked, so saving
        // again skips re-encoding; either way a value follows the name already written.
        if (lastStringImg.equals("") || bitmapUpdated) {
            //get the img size
            int imgSize = img.getAllocationByteCount();

            //free memory size
            int freeMemory = (int) Runtime.getRuntime().freeMemory();

            Bitmap.CompressFormat format;
            if (isJPG) format = Bitmap.CompressFormat.JPEG;
            else format = Bitmap.CompressFormat.PNG;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            //check free memory
            if (imgSize < freeMemory) {
                img.compress(format, 100, stream);
            } else {
                img.compress(format, 50, stream);
            }

            String stringImg = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            writer.value(stringImg);
        } else if (!lastStringImg.equals("")){
            writer.value(lastStringImg);
        }
    }

    private Bitmap readBitmap(JsonReader reader) throws IOException {

        byte[] img;
        String stringImg;
        Bitmap returnedBitmap = null;

        stringImg = reader.nextString();
        img = Base64.decode(stringImg, Base64.DEFAULT);
        // The string is kept and the image marked present even if decoding fails and null is
        // returned; Base64.decode throws IllegalArgumentException on bad input.
        lastStringImg = stringImg;
        hasBackImage  = true;
        returnedBitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

        return returnedBitmap;
    }

    public void updateBackground(){

        // Copies the global tool settings into the fragment, then to every page.
        frag_backSp = PainterTools.achirSpacing;
        frag_backW = PainterTools.achirStrokeW;
        numBodDiag = PainterTools.numBodeDiag;

        //save the achir type corresponding
        if (PainterTools.achirType == PainterTools.ACHIRS.no_achir) {
            fragAchirType = 0;
        } else if (PainterTools.achirType == PainterTools.ACHIRS.parallel) {
            fragAchirType = 1;
        } else if (PainterTools.achirType == PainterTools.ACHIRS.paralletBold) {
            fragAchirType = 2;
        } else if (PainterTools.achirType == PainterTools.ACHIRS.twisted) {
            fragAchirType = 3;
        } else if (PainterTools.achirType == PainterTools.ACHIRS.millimetre) {
            fragAchirType = 4;
        } else if (PainterTools.achirType == PainterTools.ACHIRS.bode) {
            fragAchirType = 5;
        }

        for (EditorView editorView : pages){
            editorView.setBackSp(frag_backSp);
            editorView.setBackW(frag_backW);
            editorView.setNumBodeDiag(numBodDiag);
            editorView.setEd_achirType(fragAchirType);
            editorView.updateBackground();
        }

        is1stPageChanged = true;
    }

    public void updateBackColor(int color){
        fragBackColor = color;
        // The image is drawn only when it is in use; otherwise pages get the colour alone.
        if (hasBackImage) {
            for (EditorView editorView : pages) {
                editorView.updateBackground(fragBackColor, fragBackBitmap);
            }
        } else {
            for (EditorView editorView : pages) {
                editorView.updateBackground(fragBackColor, null);
            }
        }

        is1stPageChanged = true;
    }

    public boolean updateBackImg(Uri uri, String extension){
        // Returns false when no image could be taken; the previous image and flags are kept.
        Bitmap bitmap = takeImageFrom(uri, extension);
        boolean result = true;
        if (bitmap != null) {
            fragBackBitmap = bitmap;
            for (EditorView editorView : pages){
                editorView.updateBackground(fragBackColor, fragBackBitmap);
            }
            hasBackImage = true;
            is1stPageChanged = true;
            // Forces the next save to encode this image instead of reusing the stored string.
            bitmapUpdated = true;
        } else result = false;
        return result;
    }

    public boolean hasBackImage() {
        return hasBackImage;
    }

    public void setHasBackImage(boolean hasBackImage) {
        // Turning the image on needs a loaded bitmap, else the user is warned; turning it off with
        // no bitmap does nothing.
        if (hasBackImage && (fragBackBitmap == null)) {
            Toast.makeText(myActivity, myActivity.getString(R.string.noSelectedImage), Toast.LENGTH_SHORT).show();
        }else {
            if (fragBackBitmap != null){
                this.hasBackImage = hasBackImage;
                if (hasBackImage) {
                    for (EditorView editorView : pages){
                    editorView.updateBackground(fragBackColor, fragBackBitmap);
                    }

                } else {
                    for (EditorView editorView : pages) {
                        editorView.updateBackground(fragBackColor, null);
                    }
                }
                is1stPageChanged = true;
            }
        }
    }

    private Bitmap takeImageFrom(Uri uri, String extension){
        Bitmap returnedBitmap = null;

        // Any extension outside this list is treated as JPEG for saving, the listed ones as PNG;
        // the flag is set even if loading fails below.
        if (!extension.equalsIgnoreCase("png") && !extension.equalsIgnoreCase("gif") &&
                !extension.equalsIgnoreCase("bmp") && !extension.equalsIgnoreCase("tif") &&
                !extension.equalsIgnoreCase("tiff") && !extension.equalsIgnoreCase("gp2")){
            //we will save as jpg by default, the other format will be saved as PNG
            isJPG = true;
        } else {
            isJPG = false;
        }

        try
        {
            ParcelFileDescriptor parcelFileDescriptor = myActivity.getContentResolver().openFileDescriptor(uri, "r");

            if (parcelFileDescriptor != null)
            {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap decoded = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                // The decoder has read the whole image, so the descriptor can be closed before
                // scaling.
                parcelFileDescriptor.close();
                // A file the decoder cannot read gives null: no image, and the stored one is kept.
                if (decoded == null) return null;
                jsonBitmap = decoded;
                // The displayed image is stretched to the exact page size, so its aspect ratio can
                // change.
                returnedBitmap = Bitmap.createScaledBitmap(jsonBitmap, pageWidth, pageHeight, true);
                int imageSize = jsonBitmap.getHeight() * jsonBitmap.getWidth();
                int imageSize2 = returnedBitmap.getHeight() * returnedBitmap.getWidth();
                // The saved image keeps the smaller pixel count: a 4000 by 3000 photo on a 1080 by
                // 1920 page has 12,000,000 pixels against 2,073,600, so the scaled copy is saved;
                // a 200 by 200 image keeps its original.
                if (imageSize2 < imageSize) {
                    jsonBitmap = returnedBitmap;
                }
            }
            else
            {
                Toast.makeText(myActivity, myActivity.getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(myActivity, myActivity.getString(R.string.imageNotLoaded), Toast.LENGTH_SHORT).show();
        }

        catch (SecurityException e){
            e.printStackTrace();
            Toast.makeText(myActivity, myActivity.getString(R.string.imageNotLoaded), Toast.LENGTH_SHORT).show();
        }
        return returnedBitmap;
    }
}
