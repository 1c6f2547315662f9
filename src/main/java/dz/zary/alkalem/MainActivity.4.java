package dz.zary.alkalem;

import android.app.Dialog;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements
        View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private FrameLayout frameListner;
    private View pageToolsFrame, closeFileFrame, mainMenuFrame;
    private Dialog dialogCloseApp, dialogSaveExp, rating_dialog;
    public static int progress_value = 0;

    private TextView main_title;

    private View sel_exp, saveTool_exp, palette, paletteArea;

    private EditText save_editor;

    public static boolean isSaveExplorer = false;
    public static boolean isSweep;

    private View ratingbutton;
    private String restorDir, saveOpenResDir;

    private int threeCounter;

    private Browser_PagerAdapter m_PagerAdapter = null;
    private HomeFrag myHome = null;
    private ArrayList<ViewForList> listView = new ArrayList<>();

    private boolean interstAd_ShowOn;

    private ParcelFileDescriptor m_pfd;

    /**
     * Opens a document on a background thread and shows it in a new editor page. The page is added
     * to the pager before any data is read, so every failure path below has to remove it again
     * with removeFrag.
     */
    private void readJsonStream_openFile(Uri result) {
        startProgressBar();
        final String fileName = fileNameOfUri(result);
        final String encodpath = result.toString();
        // One-element arrays let the anonymous Runnables assign these values, since captured
        // locals must be effectively final.
        final NewFileFrag[] frags = {null};
        final boolean[] isLoaded = {false};
        // progress_value is a static field read elsewhere to drive the progress bar. It is written
        // from both this thread and the worker thread.
        progress_value = 4;
        frags[0] = NewFileFrag.newInstance(this);
        final NewFileFrag frageditor = frags[0];
        frags[0].setFragfileName(fileName);
        m_PagerAdapter.m_addFragment(frageditor, fileName, true);
        progress_value = 16;
        new Thread(new 
        Runnable() {
            @Override
            public void run() {
                try {
                    progress_value = 8;
                    // Mode "r" opens read-only. A null descriptor is caught by requireNonNull and
                    // ends up in the NullPointerException branch.
                    ParcelFileDescriptor pfd = getContentResolver().
                            openFileDescriptor(result,
                                    "r");
                    progress_value = 12;
                    FileInputStream in = new FileInputStream(Objects.requireNonNull(pfd).getFileDescriptor());
                    JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    progress_value = 20;
                    // readJson only parses the data on this worker thread. Anything that touches
                    // views waits for readJson_result on the UI thread.
                    isLoaded[0] = frageditor.readJson(reader);
                    // Streams are closed from innermost to outermost: the reader, then the input
                    // stream, then the descriptor.
                    reader.close();
                    in.close();
                    pfd.close();
                    progress_value = 96;


                    if (isLoaded[0]) {
                        runOnUiThread(new 
                        Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                frageditor.setEncodedPath(encodpath);
                                frageditor.readJson_result();
                                // The interval (1000) is longer than the total time (200), so
                                // onTick never runs and this simply delays the work by about 200
                                // ms.
                                new 
                                CountDownTimer(200, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        // The list entry and the saved bitmap are made only after
                                        // the delay, once readJson_result has filled the page.
                                        addtoListView(frageditor);
                                        frageditor.saveBitmap();
                                        progress_value = 100;
                                        showInterstitialAd();
                                    }
                                }.start();
                            }
                        });
                    } else {
                        runOnUiThread(new 
                        Runnable() {
                            @Override
                            public void run() {
                                removeFrag(frageditor);
                                stopProgessBare();
                                Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    runOnUiThread(new 
                    Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    runOnUiThread(new 
                    Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new 
                    Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.m_securityException), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(new 
                    Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    runOnUiThread(new 
                    Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new
                                          Runnable() {
                                              @Override
                                              public void run() {
                                                  removeFrag(frageditor);
                                                  stopProgessBare();
                                                  Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                                              }
                                          });
                }
            }
        }).start();
    }



    /**
     * Reads one pen object. Keys may come in any order. Unknown keys are skipped so the reader
     * stays in step with the stream.
     */
    private void readJsonElement(JsonReader reader) throws IOException {
        PainterTools.PENTYPE thetype = null;
        int thepencolor = 0;float thesoffnes = 0; int theThepenWidth = 0;
        boolean isWithEmboff = false, isWithBlackqueu = false, isWithSoffen = false;
        boolean isWithCurve = false;
        int curTool = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "pentype": {
                    String typename = reader.nextString();
                    // valueOf throws IllegalArgumentException for a name that is not a PENTYPE
                    // constant. That exception is not caught here and passes to the caller.
                    thetype = PainterTools.PENTYPE.valueOf(typename);
                    break;
                }
                case "color": {
                    thepencolor = (int) reader.nextLong();
                    break;
                }
                case "width": {
                    theThepenWidth = (int) reader.nextLong();
                    break;
                }
                case "soffness": {
                    thesoffnes = (float) reader.nextDouble();
                    break;
                }
                case "withembeff": {
                    isWithEmboff = reader.nextBoolean();
                    break;
                }
                case "withblackq": {
                    isWithBlackqueu = reader.nextBoolean();
                    break;
                }
                case "withsofft": {
                    isWithSoffen = reader.nextBoolean();
                    break;
                }
                case "curving": {
                    curTool = (int) reader.nextLong();
                    // A "curving" key marks the element as curved, even when its value is 0.
                    isWithCurve = true;
                    break;
                }
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        // Only a complete pen description is restored
        if (thetype == null || thepencolor == 0 || theThepenWidth == 0 || thesoffnes == 0) {
            return;
        }
        // Final copies are needed so the Runnable below can capture them.
        int finalCurTool = curTool;
        int finalThepencolor = thepencolor;
        int finalTheThepenWidth = theThepenWidth;
        boolean finalIsWithEmboff = isWithEmboff;
        boolean finalIsWithBlackqueu = isWithBlackqueu;
        boolean finalIsWithSoffen = isWithSoffen;
        float finalThesoffnes = thesoffnes;
        boolean finalIsWithCurve = isWithCurve;
        PainterTools.PENTYPE finalThetype = thetype;
        // reloadElement changes the UI, so it is posted to the main thread while parsing goes on
        // here.
        runOnUiThread(new 
        Runnable() {
            @Override
            public void run() {
             reloadElement(finalThetype, finalThepencolor, finalTheThepenWidth, finalIsWithEmboff, finalIsWithBlackqueu,
                                  finalIsWithSoffen,
                                  finalThesoffnes,
                                  finalIsWithCurve, finalCurTool);
            }
        });
    }

    /**
     * Writes the page as JSON and closes the stream and m_pfd. Callers must assign m_pfd to the
     * descriptor behind out before calling. Returns false on any IOException.
     */
    private boolean writeJsonStream_saveFile(FileOutputStream out, NewFileFrag Frag){
        Frag.saveBitmap();
        progress_value = 5;
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        // An empty indent writes compact JSON with no line breaks.
        writer.setIndent("");
        progress_value = 10;
        try {
            Frag.writeJson(writer);
            writer.close();
            out.close();
            m_pfd.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Back is handled in priority order: the topmost overlay is closed first, then the app returns
     * to the home page, and only on the home page is the rating or exit dialog offered.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After an interstitial the flag is cleared and the key gets the default handling.
            if (interstAd_ShowOn){
                interstAd_ShowOn = false;
                return super.onKeyDown(keyCode,keyEvent);
            }else
            if (mainMenuFrame.getVisibility() == View.VISIBLE){
                mainMenuFrame_dismiss();
                return true;
            }else
            if (frameListner.getVisibility() == View.VISIBLE){
                outOf_frameListner();
                return true;
            }else
             if (palette.getVisibility() == View.VISIBLE){
                palette_dismiss();
                return true;
            }else if (pageToolsFrame.getVisibility() == View.VISIBLE){
                pageToolsFrame_dismiss();
                return true;
            }else if (closeFileFrame.getVisibility() == View.VISIBLE){
                closeFileFrame_dismiss();
                return true;
            }else if(myHome.getOutListListener() != null && myHome.getOutListListener().getVisibility() == View.VISIBLE) {
                myHome.outListListener();
                return true;
            }else if (PainterTools.currentFragment.getMytype() != FragmentId.TYPE.homeFrag){
                m_gohome();
                return true;
            }else if (isconnected() && ratingbutton.getVisibility() == View.VISIBLE && threeCounter >2){
                rating_dialog.show();
                threeCounter = 0;
                return true;
            }else if(isconnected() && !dialogCloseApp.isShowing()){
                showInterstitialAd();
                dialogCloseApp.show();
                return true;
            } else if(!dialogCloseApp.isShowing()){
                dialogCloseApp.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode,keyEvent);
    }

    /**
     * Overwrites the page's current file in place, on a background thread.
     */
    private void saveFile(NewFileFrag Frag){
        startProgressBar();
        final Uri uri1 = Uri.parse(Frag.getEncodedPath());
        final boolean[] isOK = {false};
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress_value = 2;
                            ParcelFileDescriptor pfd = getContentResolver().
                                    openFileDescriptor(uri1, "w");
                            if (pfd == null){
                                runOnUiThread(new 
                                Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        Toast.makeText(MainActivity.this,getString(R.string.unExpectedError),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                FileOutputStream  fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                                progress_value = 4;
                                // writeJsonStream_saveFile closes m_pfd, so it must point to this
                                // descriptor first.
                                m_pfd = pfd;
                                isOK[0] = writeJsonStream_saveFile(fileOutputStream,Frag);
                                progress_value = 100;
                                runOnUiThread(new 
                                Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        if (isOK[0]) {
                                            Toast.makeText(MainActivity.this, getString(R.string.saveMessageTrue), Toast.LENGTH_SHORT).show();
                                            new 
                                            CountDownTimer(100,200) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    showInterstitialAd();
                                                }
                                            }.start();
                                        }else {
                                            Toast.makeText(MainActivity.this, getString(R.string.actionFailed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // The file can no longer be written: ask for a new location
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    launchSaveAs();
                                }
                            });
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.m_securityException),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.actionFailed),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
        }).start();

    }

    /**
     * Opens the save explorer with the current page's name preselected, so typing replaces it.
     */
    private void launchSaveAs(){
        loadExplorerList();
        save_editor.setText(PainterTools.currentFragment.getFragName());
        save_editor.requestFocus();
        save_editor.selectAll();
        dialogSaveExp_show(true);
    }

    /**
     * Saves under saveOpenResDir/name and makes that the page's file. The name and path are set on
     * the page before writing, so they stay even if the write fails.
     */
    private void saveAs(NewFileFrag Frag, final String name) {
        startProgressBar();
        progress_value = 2;
        final Uri uri1 = Uri.fromFile(new File(saveOpenResDir, name));
        final String encodedPath = uri1.toString();
        Frag.setFragfileName(name);
        Frag.setEncodedPath(encodedPath);
        final boolean[] isOK = {false};
        final NewFileFrag frag = Frag;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParcelFileDescriptor pfd = getContentResolver().
                                    openFileDescriptor(uri1, "w");
                            if (pfd == null){
                                runOnUiThread(new 
                                Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        Toast.makeText(MainActivity.this,getString(R.string.unExpectedError),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                FileOutputStream  fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                                progress_value = 4;
                                m_pfd = pfd;
                                isOK[0] = writeJsonStream_saveFile(fileOutputStream,frag);
                                progress_value = 100;
                                runOnUiThread(new 
                                Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        if (isOK[0]) {
                                            Toast.makeText(MainActivity.this, getString(R.string.saveAsMessageTrue)
                                                    +": "+name, Toast.LENGTH_SHORT).show();
                                            if (isSweep){
                                                main_title.setText(name);
                                            }
                                            // Every list entry for this page (matched with equals
                                            // on the fragment) gets the new name and path. This
                                            // keeps openFileRequest from reopening the file as a
                                            // duplicate.
                                            for (ViewForList viewForList: listView){
                                                if (viewForList.getFragmentId().equals(frag)){
                                                    viewForList.setTextView2(name);
                                                    viewForList.setEncodedPath(encodedPath);
                                                }
                                            }
                                            new 
                                            CountDownTimer(100,200) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    showInterstitialAd();
                                                }
                                            }.start();
                                        }else {
                                            Toast.makeText(MainActivity.this, getString(R.string.actionFailed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.actionFailed),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.m_securityException),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new 
                            Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.actionFailed),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
    }

    /**
     * Copies each open page's bitmap and current page into its list entry on the calling thread,
     * then writes glob.dat on a background thread.
     */
    private void saveAppData(){
        for (ViewForList viewpalist:listView){
            if (!viewpalist.isClosed()){
                if (viewpalist.getFragmentId().getSavedBitmap() != null)
                {
                    viewpalist.updateCapture(viewpalist.getFragmentId().getSavedBitmap());
                }
                viewpalist.setCurrentPage(viewpalist.getFragmentId().getCurrentPage());
            }
        }
        File file2 = new File(restorDir);
        if (!file2.exists()){
            // The result of mkdirs is not checked. A failure shows up when opening the file below.
            file2.mkdirs();
        }
        final File file = new File(file2,"glob.dat");
        new Thread(new 
        Runnable() {
            @Override
            public void run() {
                try {
                    // "exit" is recorded before writing. "end" is recorded on every path that
                    // returns normally or catches IOException or SecurityException.
                    creatBackState("exit");
                    ParcelFileDescriptor pfd = getContentResolver().
                            openFileDescriptor(Uri.fromFile(file),
                                    "w");
                    if (pfd != null){
                        FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                        writeJsonStream_SaveApp(out);
                        out.close();
                        pfd.close();
                    }
                    creatBackState("end");
                } catch (IOException e) {
                    e.printStackTrace();
                    creatBackState("end");
                } catch (SecurityException e){
                    e.printStackTrace();
                    creatBackState("end");
                }
            }
        }).start();
    }
    /**
     * Reads glob.dat on the calling thread. When the file is missing or cannot be opened, only the
     * progress bar is stopped.
     */
    private void loadAppData(){
        File f = new File(restorDir,"glob.dat");
        if (f.exists()){
            try {
                ParcelFileDescriptor pfd = getContentResolver().
                        openFileDescriptor(Uri.fromFile(f),
                                "r");
                if (pfd != null){
                    readJsonStream_ReloadApp(new FileInputStream(pfd.getFileDescriptor()));
                    // The descriptor is kept in m_pfd after reading, not closed here.
                    m_pfd = pfd;
                }else {
                    stopProgessBare();
                }
            } catch (IOException e) {
                stopProgessBare();
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
                stopProgessBare();
            }
        }else {
            stopProgessBare();
        }
    }

    /**
     * If a non-PDF entry already has this exact encoded path, it is reopened or selected instead
     * of being loaded a second time. Path strings must match exactly.
     */
    public void openFileRequest(Uri uri){
        for (ViewForList viewpa:listView){
            if (!viewpa.isPdf() && uri.toString().equals(viewpa.getEncodedPath())){
                if (viewpa.isClosed()){
                    openViewForList(viewpa);
                }else {
                    selectViewForlist(viewpa);
                }
                return;
            }
        }
        readJsonStream_openFile(uri);
    }

    /**
     * Shows the explorer dialog in save mode (true) or open mode (false). isSaveExplorer is set to
     * match, and the save toolbar is shown or hidden to fit.
     */
    private void dialogSaveExp_show(boolean showSaveTool){
        // Any selection mode left over from an earlier use is cleared first.
        if (sel_exp.getVisibility() == View.VISIBLE){
            longClickExpList(false);
        }
        if (showSaveTool){
            isSaveExplorer = true;
            if (saveTool_exp.getVisibility() ==View.GONE){
                saveTool_show();
            }
        }else {
            isSaveExplorer = false;
            if (saveTool_exp.getVisibility() ==View.VISIBLE){
                saveTool_dismiss();
            }
        }
        dialogSaveExp.show();
    }

    private void selExp_show(){
        sel_exp.setVisibility(View.VISIBLE);
        // The view is made visible before the fade-in so the animation can be seen.
        YoYo.with(Techniques.FadeInUp).duration(200).playOn(sel_exp);
    }
    private void selExp_dismiss(){
        YoYo.with(Techniques.FadeOutUp).duration(200).playOn(sel_exp);
        sel_exp.setVisibility(View.GONE);
    }
    private void saveTool_show(){
        saveTool_exp.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInUp).duration(200).playOn(saveTool_exp);
    }
    private void saveTool_dismiss(){
        YoYo.with(Techniques.FadeOutUp).duration(200).playOn(saveTool_exp);
        saveTool_exp.setVisibility(View.GONE);
    }

    /**
     * The fade is played on paletteArea while palette carries the visibility.
     */
    private void palette_show(){
        palette.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).playOn(paletteArea);
    }
    private void palette_dismiss(){
        YoYo.with(Techniques.FadeOut).duration(200).playOn(paletteArea);
        palette.setVisibility(View.GONE);
    }

    private void pageToolsFrame_show(){
        pageToolsFrame.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).playOn(pageToolsFrame);
    }

}
