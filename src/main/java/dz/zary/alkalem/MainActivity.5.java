package dz.zary.alkalem;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    private Browser_PagerAdapter m_PagerAdapter = null;
    private View closeFileFrame;


    private LinearLayout save_list;
    private int fileCounter;
    public static boolean overwrite = false;
    public static boolean isRTL = false;
    private View saveTool_exp,exp_empty,main_DotsHome,takeHomeDotsSpace,adView_container;
    private EditText save_editor, textPage, albumName;
    private NewFileFrag saveFrag,currentFragEditor = null;
    private TextView main_title;
    private int m_requestCode;
    private View  saveAsList, textSaveAs,pageToolsFrame;
    private Intent intentSAF;
    private Dialog dialogSaveExp;
    private ArrayList<ViewForList> listView = new ArrayList<>();
    public static boolean isSaveExplorer=false;
    private Radio_selector externalDir,imageSource;

    private enum DEFAULTFILE{saveOpenDir,imageDir,documentDir}
    private String saveOpenResDir;
    private ActivityResultLauncher<Intent> launcher;



    public static int progress_value = 0;
    private TextView skipLoading;
    private Paint paintMain;

    //this block is to make page tools dismiss and hide and it also clears the selected pages of an editor
    private void pageToolsFrame_dismiss(){
        if (PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag) {
            currentFragEditor.deselectPages();
        }
        YoYo.with(Techniques.FadeOut).duration(200).playOn(pageToolsFrame);
        pageToolsFrame.setVisibility(View.GONE);
    }



    private void closeFileFrame_show(){
        closeFileFrame.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).playOn(closeFileFrame);
    }
    private void closeFileFrame_dismiss(){
        YoYo.with(Techniques.FadeOut).duration(200).playOn(closeFileFrame);
        closeFileFrame.setVisibility(View.GONE);

    }

    private void skipLoading_show(){
        skipLoading.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(200).playOn(skipLoading);
    }

    private void skipLoading_dismiss(){
        YoYo.with(Techniques.FadeOutUp).duration(200).playOn(skipLoading);
        skipLoading.setVisibility(View.GONE);
    }

    private void adViewContainer_show(){
        adView_container.setVisibility(View.VISIBLE);
        if (isRTL) {
            YoYo.with(Techniques.FadeInLeft).duration(400).playOn(adView_container);
        } else {
            YoYo.with(Techniques.FadeInRight).duration(400).playOn(adView_container);
        }
    }
    private void adViewContainer_dismiss(){
        if (isRTL){
            YoYo.with(Techniques.FadeOutLeft).duration(400).playOn(adView_container);
        }else {
            YoYo.with(Techniques.FadeOutRight).duration(400).playOn(adView_container);
        }
        // With a 1000 ms interval and a 400 ms total, onTick never matters and only onFinish runs.
        // The view is hidden after the 400 ms fade-out has played, unlike the other dismiss
        // methods, which hide the view at once.
        new CountDownTimer(400,1000){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                adView_container.setVisibility(View.GONE);
            }
        }.start();
    }

    private void sweep_showTools(boolean show){
        // The checks on main_title's visibility make repeated calls with the same flag do nothing,
        // so animations are not replayed.
        if (show && main_title.getVisibility()== View.GONE){
            //add text on top
            main_title.setVisibility(View.VISIBLE);
            if (isRTL) {
                YoYo.with(Techniques.FadeInLeft).duration(400).playOn(main_title);
            }else {
                YoYo.with(Techniques.FadeInRight).duration(400).playOn(main_title);
            }
            //addDot
            main_DotsHome.setVisibility(View.VISIBLE);
            // takeHomeDotsSpace stands in for the dots while they are hidden, and the two views
            // are always switched together.
            takeHomeDotsSpace.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeInUp).duration(400).playOn(main_DotsHome);

            textPage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeInUp).duration(400).playOn(textPage);

        }else if (!show && main_title.getVisibility()== View.VISIBLE){
            //remove text on top
            main_title.setVisibility(View.GONE);
            if (isRTL) {
                YoYo.with(Techniques.FadeOutLeft).duration(200).playOn(main_title);
            }else {
                YoYo.with(Techniques.FadeOutRight).duration(200).playOn(main_title);
            }
            //removeDot
            main_DotsHome.setVisibility(View.GONE);
            takeHomeDotsSpace.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeOutUp).duration(200).playOn(main_DotsHome);


            textPage.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeOutUp).duration(200).playOn(textPage);


        }

    }

    ///////////////////////////////////////////////////////save list
    public void loadExplorerList(){
        save_list.removeAllViews();
        File folder = new File(saveOpenResDir);
        // listFiles returns null when the path is not a readable directory, so the null check
        // below also covers that case.
        File[] listOfFiles = folder.listFiles();
        if (folder.exists()) {
            if (listOfFiles != null) {
                if (listOfFiles.length == 0) {
                    if (exp_empty.getVisibility() == View.GONE) {
                        exp_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (exp_empty.getVisibility() == View.VISIBLE) {
                        exp_empty.setVisibility(View.GONE);
                    }
                    Calendar _calendar = Calendar.getInstance();
                    for (File listOfFile : listOfFiles) {
                        _calendar.setTimeInMillis(listOfFile.lastModified());
                        String _date;
                        if (isRTL) {
                            // In RTL the minute is passed before the hour, so the same detail_file
                            // format reads correctly in that layout.
                            _date = getString(R.string.detail_file, _calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), _calendar.get(Calendar.MINUTE), _calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.DAY_OF_MONTH), _calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), _calendar.get(Calendar.YEAR));
                        } else {
                            _date = getString(R.string.detail_file, _calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), _calendar.get(Calendar.HOUR_OF_DAY), _calendar.get(Calendar.MINUTE), _calendar.get(Calendar.DAY_OF_MONTH), _calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), _calendar.get(Calendar.YEAR));

                        }
                        Explorer_fileView fileView = new Explorer_fileView(MainActivity.this, listOfFile.getName(), Uri.fromFile(listOfFile).toString(), listOfFile.length(), _date);
                        // Each view is inserted at index 0, so the on-screen order is the reverse
                        // of the order listFiles returned.
                        save_list.addView(fileView, 0);
                    }
                }
            }
        }
    }

    public void longClickExpList(boolean isLongClick){
        // The method can be called before the save list exists, in which case there is nothing to
        // toggle.
        if (save_list==null){
            return;
        }
        if (isLongClick){
            // The save tools are hidden while selecting, and brought back when selection ends,
            // only when the explorer is in save mode.
            if (isSaveExplorer && saveTool_exp.getVisibility()==View.VISIBLE){
                saveTool_dismiss();
            }
            selExp_show();
            for (int i =0;i<save_list.getChildCount();i++){
                ((Explorer_fileView)save_list.getChildAt(i)).setCheckBoxVisible(true);
            }
        }else {
            selExp_dismiss();
            if (isSaveExplorer && saveTool_exp.getVisibility()==View.GONE) {
                saveTool_show();
            }
            for (int i =0;i<save_list.getChildCount();i++){
                ((Explorer_fileView)save_list.getChildAt(i)).setCheckBoxVisible(false);
            }
        }
    }
    private void deleteExpList(){
        for (int i =0;i<save_list.getChildCount();i++){
            Explorer_fileView fileView = ((Explorer_fileView)save_list.getChildAt(i));
            if (fileView.m_isChecked()) {
                // The file is looked up by name inside saveOpenResDir. If the delete fails, the
                // view stays in place and a message shows the folder.
                boolean deleted = new File(saveOpenResDir, fileView.getName()).getAbsoluteFile().delete();
                if (deleted) {
                    deletFromListView(fileView.getPathUri());
                    save_list.removeView(fileView);
                    // Removing a child shifts the later ones down by one, so the index steps back
                    // to avoid skipping the next view.
                    i--;
                } else {
                    Toast.makeText(this, getString(R.string.deletFilefailed)+"\n"+ saveOpenResDir, Toast.LENGTH_LONG).show();
                }
            }
        }
        // The empty placeholder is shown only when every file was removed.
        if (save_list.getChildCount() == 0) {
            if (exp_empty.getVisibility() == View.GONE) {
                exp_empty.setVisibility(View.VISIBLE);
            }
        }
    }
    private void deletFromListView(String encodedPath){
        for (ViewForList view : listView){
            // PDF entries are skipped, so only files from the save list are matched here.
            if (view.isPdf())continue;
            if (view.getEncodedPath().equals(encodedPath)){
                // A tab is removed only if it is still open, and the list entry is dropped in
                // either case.
                if (!view.isClosed()) {
                    removeFrag(view.getFragmentId());
                }
                removeFromeList2(view);
                // Stops after the first match; the list has just been changed, so the for-each
                // loop must not go on.
                break;
            }
        }

    }

    public void saveAsList_dismiss(){
        YoYo.with(Techniques.FadeOutRight).duration(50).playOn(saveAsList);
        saveAsList.setVisibility(View.GONE);
        textSaveAs.setVisibility(View.VISIBLE);
    }
    public void saveAsList_show(){
        saveAsList.setVisibility(View.VISIBLE);
        textSaveAs.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeInRight).duration(200).playOn(saveAsList);
    }

    public void saveEditorName(String fileName){
        save_editor.setText(fileName);
        // Places the cursor after the name so the user can keep typing.
        save_editor.setSelection(save_editor.length());
    }

    public String checkName(String fileName){
        // overwrite lasts for a single call and is cleared here, so the next save goes back to
        // unique naming.
        if (overwrite) {
            overwrite = false;
            return fileName;
        }
        String s = fileName;
        int num =2;
        // After a rename, i is set to -1 so the scan starts over and every entry is checked
        // against the new name. Every suffix is built from the base name, not from the previous
        // try. For example, with "a" and "a(2)" already in the list, "a" becomes "a(3)".
        for (int i =0;i<save_list.getChildCount();i++){
            String zth=((Explorer_fileView)save_list.getChildAt(i)).getName();
            if(zth.equals(s)){
                s=fileName+"("+num+")";
                num++;
                i=-1;
            }
        }
        return s;
    }

    public void showPopupOpenFile() {
        // The list is reloaded on every open so it matches what is currently in saveOpenResDir.
        loadExplorerList();
        dialogSaveExp_show(false);
    }

    public void dismissPopupOpenFile(){
        dialogSaveExp.dismiss();
    }

    private void saveFileAs_pdf(NewFileFrag frag) {
        saveFrag=frag;
        intentSAF=new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("application/pdf");
        intentSAF.putExtra(Intent.EXTRA_TITLE,frag.getFragName());
        if (externalDir.isDefaultDir){
            // Below API 29 the picker starts in the app's default documents folder. From API 29 a
            // stored Uri is used only if it is a document Uri, otherwise the picker opens where it
            // chooses.
            if (Build.VERSION.SDK_INT<29) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.documentDir));
            }
            else if (externalDir.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.pickedUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.pickedUri);
        }else if (externalDir.isUserExpDir){
            if (externalDir.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.pickedUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.pickedUri);
        }else if (externalDir.isCustomDir){
            if (externalDir.customUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.customUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.customUri);
        }
        try {
            // The request code is set before launch so the shared launcher's result can be
            // matched: 18 for saving a PDF, 13 for opening one, and 19 for choosing an image
            // folder.
            m_requestCode=18;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException e) {
            // If no app can handle the picker, the request is dropped after the stack trace is
            // logged.
            e.printStackTrace();
        }
    }

    private void savePDFRequest(NewFileFrag frag, Uri providedUri) {
        startProgressBar();
        progress_value = 5;
        resetPaint(paintMain);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread so rendering and writing every page does not block the
                // UI; anything touching views is posted back with runOnUiThread.
                PdfDocument pdfDocument = new PdfDocument();
                for (EditorView edFrag : frag.getPages()) {
                    // Progress grows by 5 per page but is held at 90, so the bar only reaches 100
                    // once the file is written. For example, 30 pages would pass 90 after page 17
                    // and then stay at 90.
                    progress_value+=5;
                    if (progress_value>90){
                        progress_value = 90;
                    }
                    // Each page takes the size of its own editor, so one document can hold pages
                    // of different sizes.
                    PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(edFrag.getEd_width(), edFrag.getEd_height(), 1).create());
                    page.getCanvas().drawBitmap(edFrag.getDocBitmap(), 0f, 0f, paintMain);
                    pdfDocument.finishPage(page);
                }

                try {
                    // Opened in "w" mode on the Uri the picker returned; a null descriptor is
                    // reported as an unexpected error rather than a save failure.
                    ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(providedUri, "w");
                    if (parcelFileDescriptor!=null){
                        pdfDocument.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
                        // The document and the descriptor are closed only on the success path,
                        // before the result is shown on the UI thread.
                        pdfDocument.close();
                        parcelFileDescriptor.close();
                        progress_value=100;
                        runOnUiThread(()->{
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.savePDFMessageTrue), Toast.LENGTH_LONG).show();
                            // After a successful save the new file is opened at once in a viewer
                            // tab, starting from page 0.
                            openPDFfileFrag(providedUri, 0);
                        });
                    }else {
                        runOnUiThread(()->{
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        });

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.savePDFMessageFalse), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.m_securityException), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }


    public void openPdfFileRequest() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("application/pdf");
        if (externalDir.isDefaultDir){
            // The same choice of starting folder as for saving, so opening and saving begin in the
            // same place.
            if (Build.VERSION.SDK_INT<29)
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,openDefaultfile(DEFAULTFILE.documentDir));
            else if (externalDir.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.pickedUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.pickedUri);
        }else if (externalDir.isUserExpDir){
            if (externalDir.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.pickedUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.pickedUri);
        }else if (externalDir.isCustomDir){
            if (externalDir.customUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,externalDir.customUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,externalDir.customUri);
        }
        try {
            m_requestCode=13;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openPDFfileFrag(Uri uri, int pageInThumb) {
        startProgressBar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                progress_value=5;
                try {
                    // Opening and closing the descriptor right away checks that the Uri can be
                    // read before a fragment is built. A missing file then raises
                    // FileNotFoundException and shows notValidUri.
                    getContentResolver().openFileDescriptor(uri, "r").close();
                    progress_value=10;
                    PDFViewerFragment frag = PDFViewerFragment.newInstance(uri,MainActivity.this);
                    // Zero means no page was requested, so the fragment keeps its own starting
                    // page.
                    if (pageInThumb !=0){
                        frag.setPageData(pageInThumb);
                    }
                    String fileName = fileNameOfUri(uri);
                    frag.setFragfileName(fileName);
                    frag.setEncodedPath(uri.toString());
                    progress_value=15;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adding the tab must happen on the UI thread, which is why it is
                            // posted from the worker.
                            m_PagerAdapter.m_addFragment(frag,fileName,true);
                            waitToLoadPdf(frag);
                            progress_value=100;
                            stopProgessBare();
                        }
                    });



                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.notValidUri), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.m_securityException), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // polls every 200 ms until the pdf is loaded or 20 tries have passed
    private void waitToLoadPdf(PDFViewerFragment pdfFrag){
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // fileCounter is a field shared by every pending wait, and it is reset to 0 once a
                // wait ends. At 200 ms per try and 20 tries, the fragment is listed after about 4
                // seconds even if it has not finished loading.
                fileCounter++;
                if (!pdfFrag.isLoaded() && fileCounter!=20){
                    waitToLoadPdf(pdfFrag);
                }else {
                    addtoListView(pdfFrag);
                    fileCounter=0;
                    showInterstitialAd();
                }
            }
        },200);
    }




    /////////////////////////////////////////image
    private void takeNameOfAlbum(NewFileFrag frag){
        saveFrag=frag;
        // Pre-fills the album name with the file name and selects all of it, so typing replaces
        // the whole name.
        albumName.setText(frag.getFragName());
        albumName.requestFocus();
        albumName.selectAll();
    }

    private void saveFileAs_image() {
        // Images are saved into a folder the user picks, so the tree picker is used instead of a
        // single-document picker.
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (imageSource.isDefaultDir){
            if (Build.VERSION.SDK_INT<29)
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,openDefaultfile(DEFAULTFILE.imageDir));
            else if (imageSource.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,imageSource.pickedUri)){
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,imageSource.pickedUri);
            }
        }else if (imageSource.isUserExpDir){
            if (imageSource.pickedUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,imageSource.pickedUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,imageSource.pickedUri);
        }else if (imageSource.isCustomDir){
            if (imageSource.customUri!=null && DocumentsContract.isDocumentUri(MainActivity.this,imageSource.customUri))
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI,imageSource.customUri);
        }
        try {
            m_requestCode=19;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
