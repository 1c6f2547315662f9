package dz.zary.alkalem;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,
        ViewPager.OnPageChangeListener {
    public static boolean isPhone = false,isSweep;
    private FrameLayout greenicon,redicon,blueicon,blackicon,whiteicon,progress_loading,landscapeOrient,portraitOrient;
    private View brush,pipeline,simpleLeftPen,simpleRightPen,simpleballPen,paletteLayout,colorFrame,markerView,
            selectedDashView,ltr_rtlPopupDrop,toolButtonIcon,markericon,progressBodeLay,no_achir,achir_parallel,achir_parallelbold,
            achir_twisted,achir_millimetre,achir_bode,adjustpage,button_sweepH;
    private boolean borderWindShown,landscapeSelected=false;
    private FrameLayout.LayoutParams sweepParams;
    private TextView main_title,skipLoading,progress_Text;
    public static int progress_value=0;
    private SeekBar bodeSeekBar;
    private FrameLayout dotteView,dashView,longdashView,longdashDotteView,dotteDashView;
    private RadioButton radio_externalDir,radio_imageSource;
    private FormFgeoIcon rectangle,roundRect,triangle,line,lineArrow,lineDArrow,polygone, circle, elipse,arc,losange,handShape;
    private EditMarker myviewMarker;
    private Drawable markerDraw,markerDraw2;
    private Dialog rating_dialog,dialogCloseApp;
    private PopupWindow subPopupPen,popupKeyboardH,popupNewFont,popupFonts;
    private Radio_selector externalDir,imageSource;
    private HomeFrag myHome=null;
    private NewFileFrag currentFragEditor=null;
    private String restorDir;
    boolean isSkipLoading;
    int iteration;
    private boolean palVisibleForPager=false;
    private enum DIR_TYPES{m_default,userExperience,custom}

    /**
     * This sets the shared marker colour first, then reattaches the marker drawables so the icons
     * and preview redraw with it. The tool button's scale is reset to 1 before its new background
     * is set.
     */
    private void updateMarkerColors(int color){
        PainterTools.markerColor=color;
        markerDraw.invalidateSelf();
        markericon.setBackground(null);
        markericon.setBackground(markerDraw);
        markerView.setBackground(null);
        markerView.setBackground(markerDraw);
        markerDraw2.invalidateSelf();
        toolButtonIcon.setScaleX(1);
        toolButtonIcon.setScaleY(1);
        toolButtonIcon.setBackground(null);
        toolButtonIcon.setBackground(markerDraw2);
        myviewMarker.showDraw();
    }
    private void updateMarkerColors2(@ColorRes int color_id) {
        updateMarkerColors(getColor(color_id));
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // the arrow lines animate only when their form is enabled (see below)
        if(id!=R.id.line_arrow && id!=R.id.line_doubleArr) YoYo.with(Techniques.FadeIn).duration(200).playOn(v);

        if(id==R.id.sweeper){
            // Tapping the sweeper does nothing until the home list is available. While the list is
            // shown, the first tap only closes it and leaves the lock state alone.
            if(myHome.getOutListListener()==null)return;
            if(myHome.getOutListListener().getVisibility()==View.VISIBLE){
                myHome.outListListener();
                return;
            }
            if(!isSweep){
                button_sweepH.setBackgroundResource(R.drawable.ic_unlockscreen);
                // Phones use a 20px button with a 7px end margin, and larger screens 28px with
                // 12px; both branches set the same sizes so the button keeps its size when the
                // icon changes.
                if(isPhone){sweepParams.height=(int) px(20);
                    sweepParams.width=(int)px(20);
                    sweepParams.setMarginEnd((int)px(7));
                }else{sweepParams.height=(int) px(28);
                    sweepParams.width=(int)px(28);
                    sweepParams.setMarginEnd((int)px(12));
                }
                button_sweepH.setLayoutParams(sweepParams);
                isSweep=true;
                // This dereferences currentFragment before the null checks that follow, so a
                // current fragment must already be set when the sweep is turned on.
                if( PainterTools.currentFragment.getMytype()== FragmentId.TYPE.editorFrag ){
                    // The page adjustment control is offered only while an editor layout has been
                    // changed.
                    if(currentFragEditor.layModified()){
                        adjustpage.setVisibility(View.VISIBLE);}else adjustpage.setVisibility(View.GONE);
                }
                if(PainterTools.currentFragment !=null){
                    if( PainterTools.currentFragment.getMytype()!= FragmentId.TYPE.homeFrag){
                        main_title.setText( PainterTools.currentFragment.getFragName());
                        sweep_showTools(true);
                    }
                }
                // Sweep mode hides the palette. When sweep ends, the palette comes back only for
                // an editor and only if palVisibleForPager says it was showing for the pager.
                if(paletteLayout.getVisibility()==View.VISIBLE)paletteLayout.setVisibility(View.GONE);
            }else{
                button_sweepH.setBackgroundResource(R.drawable.ic_lockscreen);
                if(isPhone){sweepParams.height=(int) px(20);
                    sweepParams.width=(int)px(20);
                    sweepParams.setMarginEnd((int)px(7));
                }else{sweepParams.height=(int) px(28);
                    sweepParams.width=(int)px(28);
                    sweepParams.setMarginEnd((int)px(12));
                }
                button_sweepH.setLayoutParams(sweepParams);
                isSweep=false;
                if(PainterTools.currentFragment !=null){
                    if( PainterTools.currentFragment.getMytype()!= FragmentId.TYPE.homeFrag){
                        sweep_showTools(false);
                    }
                }
                if(PainterTools.currentFragment !=null){
                    if( PainterTools.currentFragment.getMytype()== FragmentId.TYPE.editorFrag){
                        if(palVisibleForPager)
                            paletteLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        else if(id==R.id.adView_close){
            adViewContainer_dismiss();
            showAds();
        }
        else if(id==R.id.simpleBallPen){
            selectPen(simpleballPen);
            subPopupPen.dismiss();
        }
        else if(id==R.id.simpleRightPen){
            selectPen(simpleRightPen);
            subPopupPen.dismiss();
        } else if(id==R.id.simpleLeftPen){
            selectPen(simpleLeftPen);
            subPopupPen.dismiss();
        }
        else if(id==R.id.brush){
            selectPen(brush);
            subPopupPen.dismiss();
        }
        else if(id==R.id.pipeLine){
            selectPen(pipeline);
            subPopupPen.dismiss();
        }
        else if(id==R.id.blackicon){
            selectColorIcon(blackicon);
        }
        else if(id==R.id.blueicon){
            selectColorIcon(blueicon);
        }
        else if(id==R.id.redicon){
            selectColorIcon(redicon);
        }
        else if(id==R.id.greenicon){
            selectColorIcon(greenicon);
        }
        else if(id==R.id.whiteicon){
            selectColorIcon(whiteicon);
        }
        else if(id==R.id.marker_green){
            updateMarkerColors2(R.color.m_green);
        }
        else if(id==R.id.marker_yellow) {
            updateMarkerColors2(R.color.m_yellow);
        }
        else if(id==R.id.marker_pink) {
            updateMarkerColors2(R.color.m_pink);
        }
        else if(id==R.id.marker_grey) {
            updateMarkerColors2(R.color.m_grey);
        }
        else if(id==R.id.mark_iconcolor){
            changeBorderWindow(colorFrame);
            // The colour window is opened only when it is not already shown; repeated taps just
            // change which frame it borders.
            if(!borderWindShown)showBorderWindow(borderWindShown);
        }
        else if(id==R.id.rectangle){
            selectFgeo(rectangle,true);
        }
        else if(id==R.id.roundRect){
            selectFgeo(roundRect,true);
        }
        else if(id==R.id.triangle){
            selectFgeo(triangle,true);
        }
        else if(id==R.id.line){
            selectFgeo(line,true);
        }
        else if(id==R.id.line_arrow){
            // The fade plays only when the form is enabled, so a disabled arrow form gives no tap
            // feedback; selection is still attempted either way.
            if(!lineArrow.isDisableForm())YoYo.with(Techniques.FadeIn).duration(200).playOn(v);
            selectFgeo(lineArrow,true);
        }
        else if(id==R.id.line_doubleArr){
            if(!lineDArrow.isDisableForm())YoYo.with(Techniques.FadeIn).duration(200).playOn(v);
            selectFgeo(lineDArrow,true);
        }
        else if(id==R.id.polygone){
            selectFgeo(polygone,true);
        }
        else if(id==R.id.circle){
            selectFgeo(circle,true);
        }
        else if(id==R.id.elipse){
            selectFgeo(elipse,true);
        }
        else if(id==R.id.arc){
            selectFgeo(arc,true);
        }
        else if(id==R.id.losange){
            selectFgeo(losange,true);
        }
        else if(id==R.id.handShape){
            selectFgeo(handShape,true);
        }
        else if(id==R.id.dotte){
            PainterTools.mdash=PainterTools.DASHTYPE.dotte;
            selectdash(dotteView);
            selectedDashView.setBackgroundResource(R.drawable.dotte);
        }
        else if(id==R.id.dash){
            PainterTools.mdash=PainterTools.DASHTYPE.dash;
            selectdash(dashView);
            selectedDashView.setBackgroundResource(R.drawable.dash);
        }
        else if(id==R.id.dotte_dash){
            PainterTools.mdash=PainterTools.DASHTYPE.dottedash;
            selectdash(dotteDashView);
            selectedDashView.setBackgroundResource(R.drawable.dotte_dash);
        }
        else if(id==R.id.longdash){
            PainterTools.mdash=PainterTools.DASHTYPE.longdash;
            selectdash(longdashView);
            selectedDashView.setBackgroundResource(R.drawable.longdash);
        }
        else if(id==R.id.longdash_dotte){
            PainterTools.mdash=PainterTools.DASHTYPE.longdashdotte;
            selectdash(longdashDotteView);
            selectedDashView.setBackgroundResource(R.drawable.longdash_dotte);
        }
        else if(id==R.id.addFont){
            // The font popups drop below the same anchor, offset 5px on phones and 10px elsewhere.
            popupNewFont.showAsDropDown(ltr_rtlPopupDrop,0, (int) px(isPhone? 5:10));
        }
        else if(id==R.id.loadFont){
            popupNewFont.dismiss();
            loadNewFont();
        }
        else if(id==R.id.no_achir){
            if(progressBodeLay.getVisibility()==View.VISIBLE) progressBodeLay.setVisibility(View.GONE);
            selectAchirItem(no_achir);
            PainterTools.achirType= PainterTools.ACHIRS.no_achir;
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.achir_parallel){
            if(progressBodeLay.getVisibility()==View.VISIBLE) progressBodeLay.setVisibility(View.GONE);
            selectAchirItem(achir_parallel);
            PainterTools.achirType= PainterTools.ACHIRS.parallel;
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.achir_boldparallel){
            if(progressBodeLay.getVisibility()==View.VISIBLE) progressBodeLay.setVisibility(View.GONE);
            selectAchirItem(achir_parallelbold);
            PainterTools.achirType= PainterTools.ACHIRS.paralletBold;
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.achir_twisted){
            if(progressBodeLay.getVisibility()==View.VISIBLE) progressBodeLay.setVisibility(View.GONE);
            selectAchirItem(achir_twisted);
            PainterTools.achirType= PainterTools.ACHIRS.twisted;
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.achir_millimetre){
            if(progressBodeLay.getVisibility()==View.VISIBLE) progressBodeLay.setVisibility(View.GONE);
            selectAchirItem(achir_millimetre);
            PainterTools.achirType= PainterTools.ACHIRS.millimetre;
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.achir_bode){
            // Only the bode grid shows its seek bar, and it reads the current diagram count from
            // it. Every other grid type hides the bar before the background is redrawn.
            if(progressBodeLay.getVisibility()==View.GONE) progressBodeLay.setVisibility(View.VISIBLE);
            selectAchirItem(achir_bode);
            PainterTools.achirType= PainterTools.ACHIRS.bode;
            PainterTools.numBodeDiag=bodeSeekBar.getProgress();
            currentFragEditor.updateBackground();
        }
        else if(id==R.id.colorBack){
            changeBorderWindow(colorFrame);
            if(!borderWindShown)showBorderWindow(borderWindShown);
        }
        else if(id==R.id.imageBack){
            importBackImage();
        }
        else if(id==R.id.fontLay){
            popupFonts.showAsDropDown(ltr_rtlPopupDrop,0, (int) px(isPhone? 5:10));
        }
        else if(id==R.id.exit_closeAp){
            // App data is saved before finish() so the state survives closing from this dialog.
            dialogCloseApp.dismiss();
            popupKeyboardH.dismiss();
            saveAppData();
            finish();
        }
        else if(id==R.id.ignore_closeAp){
            dialogCloseApp.dismiss();
        }
        else if(id==R.id.landscapeOrient){
            landscapeOrient.setBackgroundColor(getColor(R.color.m_greylite));
            portraitOrient.setBackground(null);
            landscapeSelected=true;
        }
        else if(id==R.id.portraitOrient){
            portraitOrient.setBackgroundColor(getColor(R.color.m_greylite));
            landscapeOrient.setBackground(null);
            landscapeSelected=false;
        }
        else if(id==R.id.radio_externalDir){
            // The two radios are kept exclusive by hand, and each switch resets that source to its
            // first directory type.
            radio_externalDir.setChecked(true);
            radio_imageSource.setChecked(false);
            externalDir.selectFirstTypeDir();
        }
        else if(id==R.id.radio_imageDir){
            radio_externalDir.setChecked(false);
            radio_imageSource.setChecked(true);
            imageSource.selectFirstTypeDir();
        }
        else if(id==R.id.frame_defaultDir){
            // Directory type choices go to whichever source radio is checked; with neither checked
            // the tap is ignored.
            if(radio_externalDir.isChecked()){
                externalDir.selectFirstCheck(DIR_TYPES.m_default);
            }
            else if(radio_imageSource.isChecked())imageSource.selectFirstCheck(DIR_TYPES.m_default);
        }
        else if(id==R.id.frame_userExperDir){
            if(radio_externalDir.isChecked()){
                externalDir.selectFirstCheck(DIR_TYPES.userExperience);
            }
            else if(radio_imageSource.isChecked())imageSource.selectFirstCheck(DIR_TYPES.userExperience);
        }
        else if(id==R.id.rating_go){
            rating_dialog.dismiss();
            launchReviewDialog();
        }
        else if(id==R.id.rating_later){
            rating_dialog.dismiss();
            // Choosing "later" on the rating prompt goes straight on to the close-app dialog.
            dialogCloseApp.show();
        }
        else if(id==R.id.progressFreezerFrame){
            // While the skip control is visible, a tap only draws attention to it. Otherwise the
            // progress text is shown for 2 seconds and refreshed every 200 ms, so it tracks the
            // progress_value that the polling loop keeps raising.
            if(skipLoading.getVisibility()==View.VISIBLE){
                YoYo.with(Techniques.FadeInLeft).duration(200).playOn(skipLoading);
            }
            else {
                progress_loading.setBackgroundColor(getColor(R.color.m_greyTransp));
                progress_Text.setVisibility(View.VISIBLE);
                // Progress is shown as a value out of 100, though the polling loop can push
                // progress_value past 100.
                String text=getString(R.string.progress_value,progress_value,100);
                progress_Text.setText(text);
                new CountDownTimer(2000,200){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        String text=getString(R.string.progress_value,progress_value,100);
                        progress_Text.setText(text);
                    }

                    @Override
                    public void onFinish() {
                        progress_loading.setBackground(null);
                        progress_Text.setVisibility(View.GONE);    }
                }.start();
            }
        }
        else if(id==R.id.skipLoading){
            isSkipLoading=true;
        }
    }

    private void saveOrientationData(Boolean isLandscape){
        // The restore folder is created on demand because the file cannot be opened for writing
        // without its parent; a failed mkdirs is not checked and shows up later as an IOException.
        File dir = new File(restorDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File studentDataFile = new File(restorDir, "screen1.txt");
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Mode "w" opens the file for writing, so the new value replaces what was stored
            // before. A failure to open or write is only printed, and the saved choice stays as it
            // was.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(studentDataFile), "w");
            if(parcelFileDescriptor!=null) {
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                fileOutputStream.write(isLandscape.toString().getBytes());
                fileOutputStream.close();
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    private void readOrientationData(){
        File studentDataFile = new File(restorDir, "screen1.txt");
        if(!studentDataFile.exists())return;
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(studentDataFile), "r");
            if(parcelFileDescriptor!=null) {
                FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                DataInputStream dis = new DataInputStream(fileInputStream);
                // Only the first line is read; saveOrientationData writes a single word with no
                // newline, so that whole word is the line.
                String line = new BufferedReader(new InputStreamReader(dis)).readLine();
                dis.close();
                parcelFileDescriptor.close();
                // Only the exact text "false" switches to landscape; this matches Boolean.toString
                // as written by saveOrientationData, so any other content, or an empty file, keeps
                // the current orientation.
                if("false".equals(line)){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscapeSelected=true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    private void createReviewStateFile(){
        File dir = new File(restorDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File studentDataFile = new File(restorDir, "review.txt");
        // The file is created empty and never written here; only whether it exists carries
        // meaning.
        if(!studentDataFile.exists()){
            try {
                studentDataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void creatBackState(String line){
        File dir = new File(restorDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File studentDataFile = new File(restorDir, "back_state.txt");
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Same write path as the orientation file: the whole content of back_state.txt is
            // replaced by the given line.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(studentDataFile), "w");
            if(parcelFileDescriptor!=null) {
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                fileOutputStream.write(line.getBytes());
                fileOutputStream.close();
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    private String readBackState(){
        // A one-element array holds the result so the default "start" survives when the open fails
        // and the catch blocks run.
        String[] line={"start"};
        File studentDataFile = new File(restorDir, "back_state.txt");
        if(!studentDataFile.exists())return line[0];
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(studentDataFile), "r");
            if(parcelFileDescriptor!=null) {
                FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                DataInputStream dis = new DataInputStream(fileInputStream);
                // readLine returns null for an empty file, and that null is returned to the
                // caller.
                line[0] = new BufferedReader(new InputStreamReader(dis)).readLine();
                dis.close();
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }
        return line[0];
    }

    private void loadAppData_AfterCheck(){
        String state=readBackState();
        // Any back_state.txt line containing "start" or "end" lets loading go ahead, as does the
        // skip flag; readBackState returns "start" when the file is missing, so a first run never
        // waits. If the file exists but is empty, readLine returns null and contains() throws
        // here.
        if(state.contains("start") || state.contains("end") || isSkipLoading){
            // The skip flag is cleared before loading so that a later check waits for a real state
            // again instead of skipping at once.
            isSkipLoading=false;
            if(skipLoading.getVisibility()==View.VISIBLE){
                skipLoading_dismiss();
            }
            loadAppData();
        }
        else  {
            // still waiting: poll again every second, offering to skip after a few tries
            if (iteration > 4) {
                if (skipLoading.getVisibility() == View.GONE) {
                    skipLoading_show();
                }
            }
            // Each retry adds 2 to progress_value and 1 to iteration, so after the fifth poll
            // (iteration 5) the skip control appears and the reported progress has risen by 10.
            // Polling stops only when the state matches or the user taps skip.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iteration++;
                    progress_value+=2;
                    loadAppData_AfterCheck();
                }
            }, 1000);
        }
    }

    private void suitReadScreenOrient(){
        // This applies the stored landscape choice to the orientation buttons and layouts;
        // portrait is the default and needs nothing.
        if(!landscapeSelected)return;
        landscapeOrient.setBackgroundColor(getColor(R.color.m_greylite));
        portraitOrient.setBackground(null);
        setChangeOnLayouts(true);
    }
}
