package dz.zary.alkalem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.io.File;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements  View.OnTouchListener, View.OnClickListener ,
        ViewPager.OnPageChangeListener{

    public static int CURVING_COUNTER;
    public static float density_dpi;
    public static Custom_listView fontlistView;
    public static boolean isSweep;
    public static CustomViewPager m_viewpager;
    public static int metricsH ;
    public static int metricsW ;
    public static float smalestwidth;
    public static WindowManager windowManager;
    public static boolean isPhone=false ;
    public static boolean isRTL=false ;
    public static int W_PAGE_SHOT=100;
    public static int H_PAGE_SHOT=130;
    public static boolean isLandscape=false;

    private View achirFrame,achirImgView,achir_bode,achir_colorInd,achir_millimetre,achir_parallel,achir_parallelbold,achir_twisted;
    private View adView_container,adjustpage,brush,button_save,button_sweepH,capture_pdfpage;
    private View closeFileArea,closeFileFrame,colorFrame,colorMenuSel,colorsRectListener,colorsRoundListener;
    private View editorsButton,exp_empty,frame_CustomDir,frame_DefaultDir,frame_UserExpDir,iconShapes,icon_mainMenu;
    private View imgRotate,imgTranslate,layAchir,layColor,layErasor,layFgeo,layMarker,layText,layoutPen;
    private View ltr_rtlPopupDrop,mainMenuFrame,main_DotsHome;
    private View[] backgroundList,dashesList,laysToolBarButtons;

    private CheckBox achirImageCheckBox,blackTail,curvingCheckBox,embossEffect,fgeoDashCheck,fgeoImgCheck,fgeofillChekBox;
    private boolean achirImgCheckOnly,adsRequested,borderWindShown,canAddPDFShot,defaultButtonRequest;
    private boolean hasConnection,hasExternalPDFUri,interstAdShown,interstAd_ShowOn;
    private int adClock,colorsRectListener_color,colorsRect_halfX,defaultTextSize,defaultpenSize,defaultpenSoftness,mainFgeoIcon;

    private EditText albumName;
    private FormFgeoIcon arc,circle,elipse,handShape,line,lineArrow,lineDArrow,losange;
    private FormFgeoIcon [] fgeoIconsList;

    private FrameLayout blackicon,blueicon,greenicon,borderwindow,button_pageTools;
    private FrameLayout dashView,dashbutton,dotteDashView,dotteView,longdashDotteView,longdashView;
    private FrameLayout fgeodrawFrame,framHolder,frameListner,landscapeOrient,layPointSelector,layRectSelector;
    private FrameLayout[] colorIconsList;

    private SeekBar bodeSeekBar,curvingSeekBar;
    private TextView boldButton,italicButton,deleteImgEl,deletePalette,fontText;
    private TextView imgTextH,imgTextSpace,imgTextW,main_title,markText;

    private Bitmap colorsRectListener_bitmap,colorsRoundListener_bitmap;
    private Canvas colorsRectListener_canvas;
    private Drawable colorsRectListener_drawble;
    private ConnectivityManager connectivityManager;
    private ElementImg defaultElementImg;
    private Dialog dialogCloseApp,dialogRemoveAll,dialogSaveExp,dialogSetting;
    private String documentRessourceDir,extFontSource,extImgFgeoSource,imageResourceDir;
    private CustomVerticalSeekBar erasorFrame;
    private LinearLayout extendDash,extendImg,fgeoWidthContainer,homeDots_lay,imgElementBody,layout_redoUndo;
    private Radio_selector externalDir,imageSource;
    private Intent intentSAF;
    private AdView  mAdView;

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final FirebaseDynamicLinks mFirebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
        mFirebaseDynamicLinks.getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                // Get deep link from result (may be null if no link is found)
                Uri deepLink = null;
                if (pendingDynamicLinkData != null) {
                    deepLink = pendingDynamicLinkData.getLink();
                }
                if (deepLink!=null){
                    Log.w("dynamic link request: ", deepLink.toString());
                }
            }
        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("dynamic link request: ", "getDynamicLink:onFailure",e);
                    }
                });

        hasExternalPDFUri=false;
        Uri uri = getIntent().getData();
        // The incoming intent is kept for later opening only when it carries a data URI with type
        // application/pdf. Any other view intent is ignored here.
        if (uri != null && "application/pdf".equals(getIntent().getType()) ){
            intentSAF = getIntent();
            hasExternalPDFUri=true;
        }

        //Init Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        mAdView = findViewById(R.id.adView);
        adView_container = findViewById(R.id.adView_container);
        findViewById(R.id.adView_close).setOnClickListener(this);
        adClock=0;

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adViewContainer_show();
            }
        });

        interstAdShown=false;
        interstAd_ShowOn=false;
        newFileTimes=0;threeCounter=0;

        // density_dpi is read before any px() or dp() conversion below.
        density_dpi = this.getResources().getDisplayMetrics().densityDpi;
        restorDir= getFilesDir().getPath()+"/"+ getString(R.string.restoreDirectoryName);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        metricsH = metrics.heightPixels ;
        metricsW = metrics.widthPixels ;
        // The smallest side is taken in pixels, so it is the same in either orientation.
        smalestwidth = Math.min(metricsH, metricsW);
        isLandscape = false;
        // A device counts as a phone when its smallest side is under 550 dp. That flag picks the
        // smaller popup and icon sizes used throughout onCreate.
        isPhone = dp(smalestwidth) < 550 ;

        isSweep=false;
        isRTL = getResources().getConfiguration().getLayoutDirection()== View.LAYOUT_DIRECTION_RTL ;
        PainterTools.reset();

        framHolder = findViewById(R.id.holder_Frame);
        frameListner = findViewById(R.id.frameListner);
        toolbarScrollView = findViewById(R.id.toolBarScrollView);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        toolbarShown = false;

        borderwindow = findViewById(R.id.borderwindow);
        borderWindShown = false;

        frameListner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RectF rate = new RectF(toolbarScrollView.getLeft(),
                            toolbarScrollView.getTop(),
                            toolbarScrollView.getRight(),
                            toolbarScrollView.getBottom());
                    RectF rectFwind = new RectF(borderwindow.getLeft(),
                            borderwindow.getTop(),
                            borderwindow.getRight(),
                            borderwindow.getBottom());
                    // A touch counts as outside only when it lands in neither the toolbar nor the
                    // open tool popup. Only then is an open toolbar closed.
                    boolean outOf_toolBarArea=!rate.contains(x, y)& !rectFwind.contains(x, y);
                    if (
                        toolbarShown
                        & outOf_toolBarArea
                    ){
                        outOf_frameListner();
                    }
                }
                // The event is always consumed, so touches on this overlay never reach the views
                // beneath it.
                return true;

            }
        });

        editorsButton = findViewById(R.id.editorButtons);
        toolButton = findViewById(R.id.toolButton);
        toolButton.setOnTouchListener(this);
        toolButtonIcon = findViewById(R.id.toolButtonIcon);

        penIcon = findViewById(R.id.penIcon) ;
        layoutPen = findViewById(R.id.layoutPen);
        layoutPen.setOnTouchListener(this);

        layColor = findViewById(R.id.layoutColor);
        findViewById(R.id.layoutAddImage).setOnTouchListener(this);
        iconShapes = findViewById(R.id.iconShapes);

        View homeButton = findViewById(R.id.home_button);
        layColor.setOnTouchListener(this);
        homeButton.setOnTouchListener(this);

        homeDots_lay = findViewById(R.id.m_layDots);
        progress_Text = (TextView) findViewById(R.id.progress_text);
        skipLoading = (TextView) findViewById(R.id.skipLoading);
        skipLoading.setOnClickListener(this);
        progress_loading = (FrameLayout) findViewById(R.id.progressFreezerFrame);
        progress_loading.setOnClickListener(this);

        m_viewpager= findViewById(R.id.myViewPager);
        m_viewpager.addOnPageChangeListener(this);
        m_PagerAdapter = new Browser_PagerAdapter(getSupportFragmentManager(),this);
        m_viewpager.setAdapter(m_PagerAdapter);
        if (isRTL){
            // In RTL layouts the whole pager is mirrored with a 180° Y rotation, so pages advance
            // from right to left.
            m_viewpager.setRotationY(180);
        }

        //add home fragment
        myHome = new HomeFrag();;
        m_PagerAdapter.m_addFragment(myHome,getString(R.string.myhomeName),false);
        PainterTools.currentFragment=myHome;

        /*============== PEN TOOLBAR================================================================*/
        penFrame = View.inflate(this,R.layout.popup_pens,null);
        int w = (int) px((isPhone ? 200 : 250));
         penFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));

         borderwindow.addView(penFrame);
         penFrame.setVisibility(View.GONE);

         penSeekbar = (SeekBar)penFrame.findViewById(R.id.penSeekbar);
         penwidth = (TextView) penFrame.findViewById(R.id.penwidth);
         defaultpenSize= penSeekbar.getProgress();
         PainterTools.strokeWidth=  px(defaultpenSize);
         // The label shows the width in dp, while PainterTools receives it in pixels.
         String txt = getString(R.string.drawingWidth,defaultpenSize);
         penwidth.setText(txt);

         stroke_view = (Stroke_view) penFrame.findViewById(R.id.strokeview);
         stroke_view.showDraw();

          penSeekbar.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.drawingWidth,progress);
                penwidth.setText(txt);
                PainterTools.strokeWidth= px(progress);
                stroke_view.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        embossEffect = (CheckBox)penFrame.findViewById(R.id.emboss);
        embossEffect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isonEmboosEffect) {
                PainterTools.embossEffect=isonEmboosEffect;
                // Emboss excludes both black tail and softness. Unchecking them fires their own
                // listeners, which update PainterTools.
                if (isonEmboosEffect){
                    blackTail.setChecked(false);
                    softnessCheckB.setChecked(false);
                }
                stroke_view.showDraw();
            }
        });

        blackTail = (CheckBox)penFrame.findViewById(R.id.blackTail);
        blackTail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isonblackTail) {
                PainterTools.blackTailEffect=isonblackTail;
                // Black tail and emboss are mutually exclusive. Black tail does not touch
                // softness.
                if (isonblackTail){
                    embossEffect.setChecked(false);
                }
                stroke_view.showDraw();
            }
        });

        softnessCheckB = (CheckBox)penFrame.findViewById(R.id.softChekBox);
        softSeekbar = (SeekBar)penFrame.findViewById(R.id.sofnessSeekbar);
        defaultpenSoftness= softSeekbar.getProgress();
        PainterTools.softness=true;
        // Softness is the seek bar progress divided by 5. For example, progress 10 gives 2.0, and
        // the same value is shown in the checkbox label.
        PainterTools.softnessValue= (float)defaultpenSoftness/5f;
        txt = getString(R.string.softnessText)+" "+(float)defaultpenSoftness/5f;
        softnessCheckB.setText(txt);
        softnessCheckB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isoSoft) {
                PainterTools.softness=isoSoft;
                // Re-enabling softness reloads the value from the current seek bar progress and
                // clears emboss. Disabling it only dims the bar, so the last softnessValue stays
                // stored.
                if (isoSoft){
                    softSeekbar.setAlpha(1f);
                    softSeekbar.setEnabled(true);
                    PainterTools.softnessValue= (float)softSeekbar.getProgress()/5f;
                    embossEffect.setChecked(false);
                } else {
                    softSeekbar.setAlpha(0.5f);
                    softSeekbar.setEnabled(false);
                }
                stroke_view.showDraw();
            }
        });

        softSeekbar.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.softnessText)+" "+(float)progress/5f;
                softnessCheckB.setText(txt);
                PainterTools.softnessValue= (float)progress/5f;
                stroke_view.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        //========================================================================
        View subPopucontainer_view = View.inflate(this,R.layout.sub_popup_pen,null);
        //init sub popup window for pen menu.
        w = (int) px(isPhone ? 190 : 230);
        subPopupPen = new PopupWindow(
                subPopucontainer_view, w,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        subPopupPen.setFocusable(true);
        // Better dismiss when click outside
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            subPopupPen.setOutsideTouchable(true);
            subPopupPen.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        openSubPopupPen= penFrame.findViewById(R.id.openSubPopupPen);
        openSubPopupPen.setOnTouchListener(this);

        penName = penFrame.findViewById(R.id.penName);
        penImage = penFrame.findViewById(R.id.penImage);

        simpleballPen = subPopucontainer_view.findViewById(R.id.simpleBallPen);
        simpleballPen.setOnClickListener(this);

        simpleRightPen = subPopucontainer_view.findViewById(R.id.simpleRightPen);
        simpleRightPen.setOnClickListener(this);

        simpleLeftPen = subPopucontainer_view.findViewById(R.id.simpleLeftPen);
        simpleLeftPen.setOnClickListener(this);

        brush = subPopucontainer_view.findViewById(R.id.brush);
        brush.setOnClickListener(this);

        pipeline = subPopucontainer_view.findViewById(R.id.pipeLine);
        pipeline.setOnClickListener(this);

        penList = new View[]{
                simpleballPen,simpleRightPen,simpleLeftPen,brush,pipeline
        };

        //palette
        LinearLayout view = penFrame.findViewById(R.id.p_addtoPalette);
        view.setOnTouchListener(this);

        //palette visibility
        paletVisChekBox = penFrame.findViewById(R.id.paletVisChekBox);

        //curving
        curvingCheckBox = penFrame.findViewById(R.id.curvingCheckBox);
        curvingSeekBar = penFrame.findViewById(R.id.curvingSeekBar);

        // The counter starts at 2 regardless of the seek bar's initial progress or the checkbox
        // state.
        CURVING_COUNTER=2;
        String curv =getString( R.string.curving,curvingSeekBar.getProgress());
        curvingCheckBox.setText(curv);
        curvingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ison) {
                if (ison){
                    curvingSeekBar.setAlpha(1f);
                    curvingSeekBar.setEnabled(true);
                    // Curving takes the seek bar value when enabled and 0 when disabled. While
                    // disabled, the seek bar listener can still overwrite CURVING_COUNTER when
                    // progress is changed programmatically.
                    CURVING_COUNTER =curvingSeekBar.getProgress();
                } else {
                    curvingSeekBar.setAlpha(0.5f);
                    curvingSeekBar.setEnabled(false);
                    CURVING_COUNTER=0;
                }
            }
        });
        curvingSeekBar.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CURVING_COUNTER=progress;
                String  curv = getString( R.string.curving,progress);
                curvingCheckBox.setText(curv);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /* ............... COLOR TOOLBAR...............................................................................*/
        paintMain = new Paint();
        paintMain.setStrokeCap(Paint.Cap.ROUND);
        paintMain.setStyle(Paint.Style.STROKE);
        paintMain.setAntiAlias(true);
        paintMain.setStrokeJoin(Paint.Join.ROUND);


        colorFrame = View.inflate(this,R.layout.popup_colors,null);
        w = (int) px((isPhone ? 200 : 250));
        colorFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));
        borderwindow.addView(colorFrame);
        colorFrame.setVisibility(View.GONE);

        requestedColor = PainterTools.strokeColor;
        roundPicker = colorFrame.findViewById(R.id.roundPicker);

        roundPickerColor = isRTL ? 0x0143ff : 0xff00c3 ;

        int fColorCirR=isPhone ?  10 : 15;
        roundPickerDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas p1) {
                resetPaint(paintMain);
                paintMain.setColor(roundPickerColor);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                // The circle is centred at r with radius r - 1, so the 1 px outline stays inside a
                // 2r square.
                p1.drawCircle(px(fColorCirR), px(fColorCirR), px(fColorCirR - 1), paintMain);
                paintMain.setColor(Color.BLACK);
                paintMain.setStyle(Paint.Style.STROKE);
                p1.drawCircle(px(fColorCirR), px(fColorCirR), px(fColorCirR - 1), paintMain);

            }
            @Override
            public void setAlpha(int p1) {
            }
            @Override
            public void setColorFilter(ColorFilter p1) {
            }
            @Override
            public int getOpacity() {
                return 0;
            }
        };
        roundPicker.setBackground(roundPickerDrawable);

        rectPicker = colorFrame.findViewById(R.id.rectPicker);

        int fcolorRectW=isPhone ? 30 : 40;
        int fcolorRectH=isPhone ? 18 : 26;
        rectPickerDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas p1) {
                resetPaint(paintMain);
                paintMain.setColor(rectPickerColor);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                // The 2–2.5 dp inset keeps the rounded outline inside the rect picker's bounds.
                p1.drawRoundRect(px(2.5f),px(2f),px(fcolorRectW-2.5f),px(fcolorRectH-2)
                        ,px(4),px(4), paintMain);
                paintMain.setColor(Color.BLACK);
                paintMain.setStyle(Paint.Style.STROKE);
                p1.drawRoundRect(px(2.5f),px(2f),px(fcolorRectW-2.5f),px(fcolorRectH-2)
                        ,px(4),px(4),paintMain);
            }
            @Override
            public void setAlpha(int p1) {
            }
            @Override
            public void setColorFilter(ColorFilter p1) {
            }
            @Override
            public int getOpacity() {
                return 0;
            }
        };

        rectPicker.setBackground( rectPickerDrawable);

        blackicon = colorFrame.findViewById(R.id.blackicon);
        blackicon.setOnClickListener(this);
        blueicon = colorFrame.findViewById(R.id.blueicon);
        blueicon.setOnClickListener(this);
        greenicon = colorFrame.findViewById(R.id.greenicon);
        greenicon.setOnClickListener(this);
        redicon = colorFrame.findViewById(R.id.redicon);
        redicon.setOnClickListener(this);
        whiteicon = colorFrame.findViewById(R.id.whiteicon);
        whiteicon.setOnClickListener(this);
        colorIconsList = new FrameLayout[]{
                blackicon,blueicon,greenicon,redicon,whiteicon
        };

        colorsRectListener = colorFrame.findViewById(R.id.colorsRectListener);

        rectPickerColor=  0xff000000 ;
        colorsRectListener_color= 0xff000000 ;

        notcolored=true;

        int cbw=isPhone ? 16 : 26;
        int cbh=isPhone ? 130 : 160;
        colorsRectListener_bitmap = Bitmap.createBitmap((int) px(cbw), (int) px(cbh), Bitmap.Config.ARGB_8888);
        colorsRectListener_canvas = new Canvas(colorsRectListener_bitmap);
        colorsRectListener_drawble = new Drawable() {

            @Override
            public void draw(Canvas p1) {

                resetPaint(paintMain);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                paintMain.setShader(getShader_iconColor(colorsRectListener_color,notcolored));
                p1.drawRoundRect(0, 0, px(cbw), px(cbh), px(4), px(4), paintMain);

            }

            @Override
            public void setAlpha(int p1) {
            }

            @Override
            public void setColorFilter(ColorFilter p1) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };

        colorsRectListener.setBackground(colorsRectListener_drawble);
        // Lay out and draw the strip into its bitmap once before any touch arrives. Without this,
        // the first getPixel would read a transparent, all-zero bitmap.
        colorsRectListener.layout(0, 0, (int) px(cbw), (int) px(cbh));
        colorsRectListener.draw(colorsRectListener_canvas);

        colorsRect_halfX=(int)px(cbw/2f);
        int colorsRect_halfY=(int)px(cbh/2f);

        colorsRectListener.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x=event.getX();
                y=event.getY();
                if (!(
                        (x<0|x>px(cbw))
                        |(y<0|y>px(cbh))
                        )){
                    if (
                            (event.getAction() == MotionEvent.ACTION_DOWN)
                                    | (event.getAction() == MotionEvent.ACTION_MOVE)
                    ){
                        try {
                            rectPicker.setY(
                                    y-(rectPicker.getHeight()/2f)+colorsRectListener.getY());

                            if (coloriconSelected){
                                deselectionIcons();
                            }
                            // getPixel throws IllegalArgumentException when y equals the bitmap
                            // height. The bounds test above lets y == px(cbh) through, so the
                            // catch below absorbs that one-pixel edge. The x coordinate is pinned
                            // to the strip's centre column, so only the vertical position chooses
                            // the colour.
                            int pixel= colorsRectListener_bitmap.getPixel(colorsRect_halfX, (int) y);
                            int redValue = Color.red(pixel);
                            int blueValue = Color.blue(pixel);
                            int greenValue = Color.green(pixel);
                            rectPickerColor = Color.rgb(redValue, greenValue, blueValue);
                            rectPickerDrawable.invalidateSelf();

                            colorAllocation(rectPickerColor);

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return true;
            }
        });

        colorsRoundListener = colorFrame.findViewById(R.id.colorsRoundListener);

        int csbw=isPhone ? 140 : 170;
        int csbh=isPhone ? 140 : 170;

        colorsRoundListener_bitmap = Bitmap.createBitmap((int) px(csbw), (int) px(csbh), Bitmap.Config.ARGB_8888);
        Canvas colorsRoundListener_canvas = new Canvas(colorsRoundListener_bitmap);
        // Same pre-render for the round picker. Its touch handler samples
        // colorsRoundListener_bitmap at the touch point, so the bitmap must already hold the drawn
        // wheel.
        colorsRoundListener.layout(0, 0, (int) px(csbw), (int) px(csbh));
        colorsRoundListener.draw(colorsRoundListener_canvas);

        colorsRoundListener.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                x =event.getX();
                y=event.getY();
                if (!(
                        (x<0|x>px(csbw))
                                |(y<0|y>px(csbh))
                )) {
                    if (
                            (event.getAction() == MotionEvent.ACTION_DOWN)
                                    | (event.getAction() == MotionEvent.ACTION_MOVE)
                    ) {
                        try {

                            roundPicker.setX(x - (roundPicker.getWidth() / 2f)+colorsRoundListener.getX());
                            roundPicker.setY(y - (roundPicker.getHeight() / 2f)+colorsRoundListener.getY());

                            if (coloriconSelected){
                                deselectionIcons();
                            }
                            // Sample at the raw touch point. The bounds check allows x or y equal
                            // to the bitmap size, which makes getPixel throw; the catch below
                            // handles that edge.
                            int pixel= colorsRoundListener_bitmap.getPixel((int)x, (int) y);
                            int redValue = Color.red(pixel);
                            int blueValue = Color.blue(pixel);
                            int greenValue = Color.green(pixel);
                            roundPickerColor = Color.rgb(redValue, greenValue, blueValue);
                            roundPickerDrawable.invalidateSelf();

                            colorsRectListener_color= roundPickerColor;
                            colorsRectListener_drawble.invalidateSelf();
                            // Redraw the strip into its backing bitmap right away. The sampling
                            // below reads colorsRectListener_bitmap, not the screen, so skipping
                            // this would return the previous hue's gradient.
                            colorsRectListener_drawble.draw(colorsRectListener_canvas);

                            // After a hue change, the rect picker jumps back to the strip's
                            // vertical centre. Its colour is then resampled from that centre
                            // pixel, so the chosen colour always matches the marker's position.
                            rectPicker.setY(
                                    colorsRect_halfY-(rectPicker.getHeight()/2f)+colorsRectListener.getY());

                            pixel= colorsRectListener_bitmap.getPixel(colorsRect_halfX, colorsRect_halfY);
                            redValue = Color.red(pixel);
                            blueValue = Color.blue(pixel);
                            greenValue = Color.green(pixel);
                            rectPickerColor = Color.rgb(redValue, greenValue, blueValue);
                            rectPickerDrawable.invalidateSelf();

                            colorAllocation(rectPickerColor);

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        });

        /*==================MARKER PEN================================            ====*/
        markerView = findViewById(R.id.markerView) ;
        PainterTools.markerColor= getColor(R.color.m_yellow);

        markerFrame = View.inflate(this,R.layout.popup_markerpen,null);
        w = (int) px((isPhone ? 200 : 250));
        markerFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));

        borderwindow.addView(markerFrame);
        markerFrame.setVisibility(View.GONE);

        myviewMarker = (EditMarker) markerFrame.findViewById(R.id.view_marker);
        markerFrame.findViewById(R.id.marker_green).setOnClickListener(this);
        markerFrame.findViewById(R.id.marker_grey).setOnClickListener(this);
        markerFrame.findViewById(R.id.marker_pink).setOnClickListener(this);
        markerFrame.findViewById(R.id.marker_yellow).setOnClickListener(this);
        markericon= (View)markerFrame.findViewById(R.id.markericon);
        markerFrame.findViewById(R.id.mark_iconcolor).setOnClickListener(this);

        textMarAlpha =  (TextView)markerFrame.findViewById(R.id.textalpha);
        textMarWidth =  (TextView)markerFrame.findViewById(R.id.textwidth);


        markerSeekbarA = (SeekBar)markerFrame.findViewById(R.id.seekBarAlpha);
        PainterTools.markerAlpha= markerSeekbarA.getProgress();
        txt= getString(R.string.markerTextAlpha , PainterTools.markerAlpha)+"%";
        textMarAlpha.setText(txt);
        markerSeekbarA.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.markerTextAlpha,progress)+"%";
                textMarAlpha.setText(txt);
                PainterTools.markerAlpha=progress;
                myviewMarker.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar seekBarWidth = (SeekBar)markerFrame.findViewById(R.id.seekBarWidth);
        int markerDefaultW = seekBarWidth.getProgress();
        PainterTools.markerWidth=px(markerDefaultW)
        ;
        txt=  getString(R.string.markerTextWidth , markerDefaultW);
        textMarWidth.setText(txt);
        myviewMarker.showDraw();
        seekBarWidth.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.markerTextWidth,progress);
                textMarWidth.setText(txt);
                PainterTools.markerWidth= px(progress);
                myviewMarker.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        CheckBox marOnTop = (CheckBox)markerFrame.findViewById(R.id.marOnTop);
        markText = (TextView) markerFrame.findViewById(R.id.markText);
        marOnTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isonTop) {
                PainterTools.marOnTopOf=isonTop;
                if (isonTop){
                    // Marker on top uses 50% alpha, otherwise 100%. setProgress fires the alpha
                    // listener, which updates PainterTools.markerAlpha and the preview.
                    markerSeekbarA.setProgress(50);
                    markText.setElevation(px(0));
                }
                else {
                    markerSeekbarA.setProgress(100);
                    markText.setElevation(1);
                }
                myviewMarker.showDraw();
            }
        });

        CheckBox marLinePath = (CheckBox)markerFrame.findViewById(R.id.marLinePath);
        marLinePath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ishorizontal) {
                PainterTools.marHorizontal=ishorizontal;
                myviewMarker.showDraw();
            }
        });

        layMarker = findViewById(R.id.layoutMarker);
        layMarker.setOnTouchListener(this);

        float markW=px(37), markH=px(57);
        if (isPhone){
            markW=px(30);
            markH=px(50);
        }
        markerPath = new Path();

        float finalMarkH = markH;
        float finalMarkW = markW;
        markerDraw = new Drawable() {
            @Override
            public void draw(Canvas p1) {
                resetPaint(paintMain);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                paintMain.setColor(PainterTools.markerColor);
                markerPath.reset();
                markerPath.moveTo(0, finalMarkH /4);
                markerPath.quadTo(0, finalMarkH /4, 0, (finalMarkH /4+ finalMarkH /8)/2);
                markerPath.quadTo(0, finalMarkH /8, (0+ finalMarkW /5)/2, (0+ finalMarkH /8)/2);
                markerPath.quadTo(0+ finalMarkW /5, 0, (0+ finalMarkW /5+ finalMarkW)/2, 0);
                markerPath.lineTo(0+ finalMarkW,0);
                markerPath.lineTo( finalMarkW, 0+ finalMarkH /2+ finalMarkH /7);
                markerPath.lineTo( 0, 0+ finalMarkH /2+ finalMarkH /7);
                markerPath.lineTo(0, finalMarkH /4);
                markerPath.moveTo( 0, finalMarkH *3/4);
                markerPath.lineTo( finalMarkW, finalMarkH *3/4);
                markerPath.lineTo( finalMarkW, finalMarkH);
                markerPath.lineTo( 0, finalMarkH);
                markerPath.lineTo( 0, finalMarkH *3/4);

                p1.drawPath(markerPath, paintMain);

            }

            @Override
            public void setAlpha(int p1) {
            }

            @Override
            public void setColorFilter(ColorFilter p1) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };

        float markW2=px(13.8f), markH2=px(23f);
        if (isPhone){
            markW2=px(11);
            markH2=px(18);
        }
        float offsetCenterX =px(4);
        float finalMarkH2 = markH2;
        float finalMarkW2 = markW2;

        markerDraw2 = new Drawable() {
            @Override
            public void draw(Canvas p1) {
                resetPaint(paintMain);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                paintMain.setColor(PainterTools.markerColor);
                markerPath.reset();
                markerPath.moveTo(offsetCenterX , finalMarkH2 /4);
                markerPath.quadTo(offsetCenterX , finalMarkH2 /4, (offsetCenterX + offsetCenterX )/2, (finalMarkH2 /4+ finalMarkH2 /8)/2);
                markerPath.quadTo(offsetCenterX , finalMarkH2 /8, (offsetCenterX + offsetCenterX + finalMarkW2 /5)/2, (0+ finalMarkH2 /8)/2);
                markerPath.quadTo(offsetCenterX + finalMarkW2 /5, 0, (offsetCenterX + offsetCenterX + finalMarkW2 /5+ finalMarkW2)/2, 0);
                markerPath.lineTo(offsetCenterX + finalMarkW2,0);
                markerPath.lineTo(offsetCenterX + finalMarkW2, 0+ finalMarkH2 /2+ finalMarkH2 /7);
                markerPath.lineTo(offsetCenterX , 0+ finalMarkH2 /2+ finalMarkH2 /7);
                markerPath.lineTo(offsetCenterX , finalMarkH2 /4);
                markerPath.moveTo(offsetCenterX , finalMarkH2 *3/4);
                markerPath.lineTo(offsetCenterX + finalMarkW2 , finalMarkH2 *3/4);
                markerPath.lineTo(offsetCenterX + finalMarkW2 , finalMarkH2);
                markerPath.lineTo(offsetCenterX , finalMarkH2);
                markerPath.lineTo(offsetCenterX , finalMarkH2 *3/4);

                p1.drawPath(markerPath, paintMain);

            }

            @Override
            public void setAlpha(int p1) {
            }

            @Override
            public void setColorFilter(ColorFilter p1) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }
        };

        /*==================SHAPES================================                ====*/
        shapesFrame = View.inflate(this,R.layout.popup_formegeo,null);
        w = (int) px((isPhone ? 200 : 250));
        shapesFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));

        borderwindow.addView(shapesFrame);
        shapesFrame.setVisibility(View.GONE);
        rectangle = (FormFgeoIcon) shapesFrame.findViewById(R.id.rectangle);
        rectangle.setOnClickListener(this);
        rectangle.defineArgFgeoIcon(PainterTools.TYPEGEO.rectangle, R.drawable.square);

        roundRect = (FormFgeoIcon) shapesFrame.findViewById(R.id.roundRect);
        roundRect.setOnClickListener(this);
        roundRect.defineArgFgeoIcon(PainterTools.TYPEGEO.roundRect, R.drawable.round_square);

        triangle = (FormFgeoIcon) shapesFrame.findViewById(R.id.triangle);
        triangle.setOnClickListener(this);
        triangle.defineArgFgeoIcon(PainterTools.TYPEGEO.triangle, R.drawable.triangle);

        losange = (FormFgeoIcon) shapesFrame.findViewById(R.id.losange);
        losange.setOnClickListener(this);
        losange.defineArgFgeoIcon(PainterTools.TYPEGEO.losange, R.drawable.losange);

        line = (FormFgeoIcon) shapesFrame.findViewById(R.id.line);
        line.setOnClickListener(this);
        line.defineArgFgeoIcon(PainterTools.TYPEGEO.line, R.drawable.line);

        lineArrow = (FormFgeoIcon) shapesFrame.findViewById(R.id.line_arrow);
        lineArrow.defineArgFgeoIcon(PainterTools.TYPEGEO.singleArrow, R.drawable.line_arraycap);
        lineArrow.setOnClickListener(this);

        lineDArrow = (FormFgeoIcon) shapesFrame.findViewById(R.id.line_doubleArr);
        lineDArrow.defineArgFgeoIcon(PainterTools.TYPEGEO.doubleArrow, R.drawable.double_arrow);
        lineDArrow.setOnClickListener(this);

        polygone = (FormFgeoIcon) shapesFrame.findViewById(R.id.polygone);
        polygone.setOnClickListener(this);
        polygone.defineArgFgeoIcon(PainterTools.TYPEGEO.polygone, R.drawable.polygone);

        circle = (FormFgeoIcon) shapesFrame.findViewById(R.id.circle);
        circle.setOnClickListener(this);
        circle.defineArgFgeoIcon(PainterTools.TYPEGEO.circle, R.drawable.circle);

        elipse = (FormFgeoIcon) shapesFrame.findViewById(R.id.elipse);
        elipse.setOnClickListener(this);
        elipse.defineArgFgeoIcon(PainterTools.TYPEGEO.elipse, R.drawable.elips);

        arc = (FormFgeoIcon) shapesFrame.findViewById(R.id.arc);
        arc.setOnClickListener(this);
        arc.defineArgFgeoIcon(PainterTools.TYPEGEO.arc, R.drawable.arc);


        handShape = (FormFgeoIcon) shapesFrame.findViewById(R.id.handShape);
        handShape.setOnClickListener(this);
        handShape.defineArgFgeoIcon(PainterTools.TYPEGEO.handshape, R.drawable.hand_shape);

        fgeoIconsList = new FormFgeoIcon[]{
                rectangle,roundRect,triangle,losange,line,lineArrow,lineDArrow,
                polygone,circle,elipse,arc,handShape
        };

        // Select the rectangle before reading its drawable resource. mainFgeoIcon is meant to hold
        // the icon of the shape that starts selected.
        selectFgeo(rectangle,false);

        mainFgeoIcon=rectangle.m_getDrawableResource();

        fgeodrawFrame = shapesFrame.findViewById(R.id.fgeodrawFrame);
        fgeoWidthContainer = shapesFrame.findViewById(R.id.fgeoWidthContainer);
        textFgeoWidth = (TextView) shapesFrame.findViewById(R.id.textwidthFgeo);
        SeekBar seekBarFgeoWidth = (SeekBar)shapesFrame.findViewById(R.id.seekBarFgeo);

        PainterTools.fgeoWidth=px(seekBarFgeoWidth.getProgress());
        txt=  getString(R.string.fgeo_width , seekBarFgeoWidth.getProgress());
        textFgeoWidth.setText(txt);
        myFgeoView = (FgeoView) shapesFrame.findViewById(R.id.fgeoView);
        myFgeoView.showDraw();
        seekBarFgeoWidth.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.fgeo_width,progress);
                textFgeoWidth.setText(txt);
                PainterTools.fgeoWidth= px(progress);
                myFgeoView.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        fgeofillChekBox = (CheckBox)shapesFrame.findViewById(R.id.fgeoFillChek);
        fgeofillChekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isFill) {
                // Filled shapes cannot also be dashed or image-traced. Clearing those checkboxes
                // runs their listeners and restores the arrow shapes.
                if (isFill){
                    PainterTools.fgeoStrokeStyle= Paint.Style.FILL;
                    fgeoDashCheck.setChecked(false);
                    fgeoImgCheck.setChecked(false);
                }
                else {
                    PainterTools.fgeoStrokeStyle= Paint.Style.STROKE;
                }
                myFgeoView.showDraw();
            }
        });

        layFgeo = findViewById(R.id.layoutFgeo);
        layFgeo.setOnTouchListener(this);

        PainterTools.colorArcFgeoPointer=getColor(R.color.pointersFgeo);


        fgeoDashCheck = (CheckBox) shapesFrame.findViewById(R.id.fgeoDash);
        fgeoImgCheck = (CheckBox) shapesFrame.findViewById(R.id.checkboxImg);
        extendDash = (LinearLayout) shapesFrame.findViewById(R.id.extendDash);
        extendDash.setVisibility(View.GONE);

        extendImg = (LinearLayout) shapesFrame.findViewById(R.id.extendImage);
        extendImg.setVisibility(View.GONE);

        PainterTools.useDash=false;
        fgeoDashCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean useDash) {
                if (useDash) {
                    PainterTools.useDash=true;
                    extendDash.setVisibility(View.VISIBLE);
                    fgeofillChekBox.setChecked(false);
                    fgeoImgCheck.setChecked(false);

                    // Dashes cannot be applied to arrow shapes. A selected arrow falls back to a
                    // plain line before both arrow icons are disabled.
                    if ((lineArrow.isSelectedForm()) | (lineDArrow.isSelectedForm())) {
                        selectFgeo(line,true);
                    }
                    lineArrow.disableForm();
                    lineDArrow.disableForm();
                }
                else {
                    PainterTools.useDash=false;
                    extendDash.setVisibility(View.GONE);
                    lineArrow.enableForm();
                    lineDArrow.enableForm();
                }
                myFgeoView.showDraw();
            }
        });


        fgeoImgCheck.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean useImg) {
                if (useImg){

                    PainterTools.useImg=true;
                    extendImg.setVisibility(View.VISIBLE);
                    fgeodrawFrame.setVisibility(View.GONE);
                    fgeoWidthContainer.setVisibility(View.GONE);
                    fgeofillChekBox.setChecked(false);
                    fgeoDashCheck.setChecked(false);

                    // Image tracing has the same arrow restriction as dashes. It also hides the
                    // stroke preview and width controls, which don't apply to images.
                    if ((lineArrow.isSelectedForm()) | (lineDArrow.isSelectedForm())) {
                        selectFgeo(line,true);
                    }
                    lineArrow.disableForm();
                    lineDArrow.disableForm();
                }
                else {
                    PainterTools.useImg=false;;
                    fgeodrawFrame.setVisibility(View.VISIBLE);
                    fgeoWidthContainer.setVisibility(View.VISIBLE);
                    extendImg.setVisibility(View.GONE);
                    lineArrow.enableForm();
                    lineDArrow.enableForm();
                }

            }
        });


        dashbutton =(FrameLayout) shapesFrame.findViewById(R.id.dashlist);
        dashbutton.setOnTouchListener(this);selectedDashView = shapesFrame.findViewById(R.id.selectedDash);

        View subpopup_fgeodash = View.inflate(this,R.layout.sub_popup_fgeo,null);
        w = (int) px((isPhone ? 180 : 230));
        popupSubFgeo = new PopupWindow(
                subpopup_fgeodash,w,
                (int) px((isPhone ? 150 : 250))
        );
        popupSubFgeo.setFocusable(true);

        dotteView = (FrameLayout)subpopup_fgeodash.findViewById(R.id.dotte);
        dotteView.setOnClickListener(this);

        dashView = (FrameLayout)subpopup_fgeodash.findViewById(R.id.dash);
        dashView.setOnClickListener(this);

        dotteDashView = (FrameLayout)subpopup_fgeodash.findViewById(R.id.dotte_dash);
        dotteDashView.setOnClickListener(this);

        longdashView = (FrameLayout)subpopup_fgeodash.findViewById(R.id.longdash);
        longdashView.setOnClickListener(this);

        longdashDotteView = (FrameLayout)subpopup_fgeodash.findViewById(R.id.longdash_dotte);
        longdashDotteView.setOnClickListener(this);

        dashesList = new View[]{
                dotteView,dashView,dotteDashView,longdashView,longdashDotteView
        };
        // dashView starts selected, so a dash pattern exists before the user opens the sub-menu.
        selectdash(dashView);


        SeekBar seekBarSpaceDash = (SeekBar)shapesFrame.findViewById(R.id.seekBarSpaceDash);
        textSpaceDash = (TextView) shapesFrame.findViewById(R.id.textspaceFgeo);
        PainterTools.spaceDash=px(seekBarSpaceDash.getProgress());
        txt=  getString(R.string.fgeo_spaceDash , seekBarSpaceDash.getProgress());
        textSpaceDash.setText(txt);

        seekBarSpaceDash.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.fgeo_spaceDash,progress);
                textSpaceDash.setText(txt);
                PainterTools.spaceDash=px(progress);
                myFgeoView.showDraw();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        selectedImg =  shapesFrame.findViewById(R.id.selectedImg);
        selectedImg.setOnTouchListener(this);
        selectedImgIcon =  shapesFrame.findViewById(R.id.selectedImgIcon);
        selectedImgText =  (TextView)shapesFrame.findViewById(R.id.selectedImgText);
        shapesFrame.findViewById(R.id.loadImg).setOnTouchListener(this);
        View subPopu = View.inflate(this,R.layout.sub_popup_fgeo2,null);
        popupSubFgeo2 = new PopupWindow(
                subPopu,
                (int) px((isPhone ? 150 : 200)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupSubFgeo2.setFocusable(true);


        imgElementBody = (LinearLayout) subPopu.findViewById(R.id.imgBody);

        defaultElementImg = new ElementImg(this);
        imgElementBody.addView(defaultElementImg);
        // A default image element is always present as the first entry, ahead of any images
        // reloaded from extImgFgeoSource. It is selected further down, once the size seek bars
        // have set PainterTools.
        elementImgArrayList.add(defaultElementImg);

        extImgFgeoSource=Objects.requireNonNull(getExternalFilesDir(null)).getPath() + "/" + getString(R.string.extImgFgeoSource);
        reloadAppImgFgeo(extImgFgeoSource);


        LinearLayout arrow = subPopu.findViewById(R.id.arrowToDelete) ;
        arrow.setOnTouchListener(this);
        deleteImgEl =  (TextView)subPopu.findViewById(R.id.deleteImgElement);
        deleteImgEl.setOnTouchListener(this);
        deleteImgEl.setVisibility(View.GONE);

        SeekBar seekBarSpaceImg = (SeekBar)shapesFrame.findViewById(R.id.seekBarSpaceImg);
        imgTextSpace =  (TextView)shapesFrame.findViewById(R.id.textImgSpace);
        txt=  getString(R.string.fgeo_spaceImg ,seekBarSpaceImg.getProgress());
        imgTextSpace.setText(txt);
        PainterTools.imgSpace=px(seekBarSpaceImg.getProgress());;
        seekBarSpaceImg.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.fgeo_spaceImg,progress);
                imgTextSpace.setText(txt);
                PainterTools.imgSpace=px(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        SeekBar seekBarImgW = (SeekBar)shapesFrame.findViewById(R.id.seekBarImgW);
        imgTextW =  (TextView)shapesFrame.findViewById(R.id.textImgW);
        txt=  getString(R.string.fgeo_widthImg ,seekBarImgW.getProgress());
        imgTextW.setText(txt);
        PainterTools.imgWidth=(int)px( seekBarImgW.getProgress());;
        seekBarImgW.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.fgeo_widthImg,progress);
                imgTextW.setText(txt);
                PainterTools.imgWidth=(int) px(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SeekBar seekBarImgH = (SeekBar)shapesFrame.findViewById(R.id.seekBarImgH);
        imgTextH =  (TextView)shapesFrame.findViewById(R.id.textImgH);
        txt=  getString(R.string.fgeo_HeightImg ,seekBarImgH.getProgress());
        imgTextH.setText(txt);
        PainterTools.imgheight=(int) px(seekBarImgH.getProgress());
        seekBarImgH.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.fgeo_HeightImg ,progress);
                imgTextH.setText(txt);
                PainterTools.imgheight=(int) px(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        defaultElementImg.select();

        imgTranslate= shapesFrame.findViewById(R.id.imgTranslate);
        View imgTrl = shapesFrame.findViewById(R.id.imgTranLay);
        imgTrl.setOnTouchListener(this);

        imgRotate= shapesFrame.findViewById(R.id.imgRotate);
        View imgRot = shapesFrame.findViewById(R.id.imgRotLay);
        imgRot.setOnTouchListener(this);

        /* ======================TEXT TOOLS  ========================================================== */
        layText = findViewById(R.id.layoutText);
        layText.setOnTouchListener(this);

        if (isRTL){
            findViewById(R.id.boutonEditText).setBackgroundResource(R.drawable.text_ae);
        }

        textFrame = View.inflate(this,R.layout.popup_text,null);
        w = (int) px((isPhone ? 200 : 250));
        textFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));

        borderwindow.addView(textFrame);
        textFrame.setVisibility(View.GONE);

        textview = textFrame.findViewById(R.id.textview);

        fontText = (TextView)textFrame.findViewById(R.id.fontText);
        textFrame.findViewById(R.id.fontLay).setOnClickListener(this);

        ltr_rtlPopupDrop = textFrame.findViewById(R.id.ltr_rtlPopupDrop);

        View subpopupFont = View.inflate(this,R.layout.popup_fontlist,null);
        w = (int) px((isPhone ? 190 : 230));
        popupFonts = new PopupWindow(
                subpopupFont,w,
                (int) px((isPhone ? 270 : 340))
        );
        popupFonts.setFocusable(true);

        fontlistView = subpopupFont.findViewById(R.id.viewList);

        // The default sans-serif entry is always first, and index 0 is read back below as the
        // initial font label. RTL locales list Arabic fonts before Serif and the Latin fonts.
        fontlistView.m_addView(new Custom_SpinnerTextView(this, getString(R.string.defaulttext), Typeface.SANS_SERIF));
        if (isRTL){
            addArabicFonts();
            fontlistView.m_addView(new Custom_SpinnerTextView( this, "Serif", Typeface.SERIF));
            addLatinFonts();
        } else {
            fontlistView.m_addView(new Custom_SpinnerTextView( this, "Serif", Typeface.SERIF));
            addLatinFonts();
            addArabicFonts();
        }

        PainterTools.textFont= Typeface.SANS_SERIF;
        fontText.setText(  ((Custom_SpinnerTextView) fontlistView.getViewList().get(0)) .getText());
        fontText.setTypeface(PainterTools.textFont);

        extFontSource= Objects.requireNonNull(getExternalFilesDir(null)).getPath() + "/" + getString(R.string.extfontSource);;
        // User fonts from the external files directory are appended after the built-in ones.
        reloadAppFonts(extFontSource);

        TextView defbutton=textFrame.findViewById(R.id.default_button);
        defbutton.setOnTouchListener(this);

        boldButton=textFrame.findViewById(R.id.bold_button);
        boldButton.setOnTouchListener(this);
        italicButton=textFrame.findViewById(R.id.italic_button);
        italicButton.setOnTouchListener(this);

        txtsize =  (TextView)textFrame.findViewById(R.id.textSize);
        txtSeekbar = (SeekBar)textFrame.findViewById(R.id.textSeekbar);
        defaultTextSize=txtSeekbar.getProgress();
        PainterTools.textSize=defaultTextSize;
        textview.setTextSize(defaultTextSize);
        txt= getString(R.string.textSize, defaultTextSize);
        txtsize.setText(txt);
        defaultButtonRequest=false;
        txtSeekbar.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String txt = getString(R.string.textSize,progress);
                txtsize.setText(txt);
                PainterTools.textSize=progress;
                textview.setTextSize(PainterTools.textSize);
                // textview's height is read straight after setTextSize, before a relayout, so it
                // may still reflect the previous size.
                PainterTools.textHeight=textview.getHeight();
                if (defaultButtonRequest){

                    defaultButtonRequest=false;
                }
                // A size change is pushed to the editor only when its current scroll editor has
                // text selected. textSizeEditor records which editor received it.
                if ((currentFragEditor!=null)&&(currentFragEditor.getCurrentScrollEditor()!=null)
                        &&(currentFragEditor.getCurrentScrollEditor().isHasTextSelected())){
                    currentFragEditor.getCurrentScrollEditor().modifyTextSize(PainterTools.textSize);
                    textSizeRequest=true;
                    textSizeEditor=currentFragEditor.getCurrentScrollEditor();
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        text_LTR=textFrame.findViewById(R.id.text_LTR);
        text_LTR.setOnTouchListener(this);
        text_RTL=textFrame.findViewById(R.id.text_RTL);
        text_RTL.setOnTouchListener(this);

        // Text direction follows the layout direction. In RTL the highlight frame moves from the
        // LTR button to the RTL button.
        PainterTools.textdir= PainterTools.TEXTDIR.leftToRight;
        if (isRTL){
            PainterTools.textdir= PainterTools.TEXTDIR.rightToLeft;
            text_LTR.setBackground(null);
            text_RTL.setBackgroundResource(R.drawable.cadre2);
        }

        textFrame.findViewById(R.id.addFont).setOnClickListener(this);
        View popupNewFnt = View.inflate(this,R.layout.popup_new_font,null);
        w = (int) px((isPhone ? 190 : 230));
        popupNewFont = new PopupWindow(
                popupNewFnt,
                w,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupNewFont.setFocusable(true);

        popupNewFnt.findViewById(R.id.loadFont).setOnClickListener(this);

        windowManager=getWindowManager();

        // zero-width popup used to measure the soft keyboard height
        popupKeyboardH = new PopupWindow(
                new View(this),
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        popupKeyboardH.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupKeyboardH.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupKeyboardH.getContentView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                   Point size = new Point();
                   getWindowManager().getDefaultDisplay().getSize(size);

                   Rect r = new Rect();
                   popupKeyboardH.getContentView().getWindowVisibleDisplayFrame(r);
                   // Keyboard height is the display height minus the bottom of the visible frame.
                   // For example, a 2000 px display with a visible bottom of 1300 gives 700. With
                   // no keyboard shown, the result is about 0.
                   PainterTools.keyboardH =size.y- r.bottom;

                   // Below 50 px the keyboard counts as closed. A text element being edited with
                   // touch enabled is then moved back to its resting position.
                   if ((PainterTools.keyboardH<50)&
                           (PainterTools.editedText!=null)){
                       if (PainterTools.editedText.isEnableTouch()){
                           PainterTools.editedText.resetPosition();
                       }
                   }

               }
           });

        if (isPhone){
            // Page thumbnail size in pixels is 81×110 dp on phones and 110×149 dp otherwise, the
            // same ratio rounded.
            W_PAGE_SHOT=(int) px(81);
            H_PAGE_SHOT=(int) px(110);
        }else {
            W_PAGE_SHOT=(int) px(110);
            H_PAGE_SHOT=(int) px(149);
        }

        button_sweepH=findViewById(R.id.sweeperH);
        View buttonSweep = findViewById( R.id.sweeper);
        buttonSweep.setOnClickListener(this);

        button_pageTools = findViewById(R.id.page_toolsbutton);
        button_pageTools.setOnTouchListener(this);
        button_pageTools.setVisibility(View.GONE);

        //PAGE TOOLS FRAME
        pageToolsFrame = View.inflate(this,R.layout.popup_pagetools,null);
        pageToolsFrame.setElevation( (int) px(12));
        framHolder.addView(pageToolsFrame);
        pageToolsFrame.setVisibility(View.GONE);

        pageToolsArea = pageToolsFrame.findViewById(R.id.pageToolsArea);
        pageToolsFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float y = event.getY();
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RectF rateAre = new RectF(pageToolsArea.getLeft(),
                            pageToolsArea.getTop(),
                            pageToolsArea.getRight(),
                            pageToolsArea.getBottom());

                    // A press outside the inner area closes the page tools overlay. Presses inside
                    // are consumed without further handling.
                    if (!rateAre.contains(x, y)) {
                        pageToolsFrame_dismiss();
                    }
                }
                return true;
            }
        });

        capture_pdfpage=pageToolsArea.findViewById(R.id.capture_pdfPage);
        capture_pdfpage.setOnTouchListener(this);
        view_addPDFfShot=pageToolsArea.findViewById(R.id.addPDFShot);
        view_addPDFfShot.setOnTouchListener(this);
        canAddPDFShot=false;

        LinearLayout align = pageToolsArea.findViewById(R.id.layAddPage);
        align.setOnTouchListener(this);
        align = pageToolsArea.findViewById(R.id.layRemovePage);
        align.setOnTouchListener(this);
        align = pageToolsArea.findViewById(R.id.layCleanPage);
        align.setOnTouchListener(this);

        toolsEditorView=pageToolsArea.findViewById(R.id.toolsEditorView);

        textPage=findViewById(R.id.pagenumber);
        textPage.setText( getString(R.string.pageNumberString,1,1));
        textPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                textPage.onTouchEvent(motionEvent);
                // The page field is cleared on touch so the user types a fresh number. The
                // keyboard is forced open because the field keeps its cursor hidden otherwise.
                textPage.setText("");
                if (!textPage.isCursorVisible()){
                    textPage.setCursorVisible(true);
                }

                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(textPage, InputMethodManager.SHOW_FORCED);

                return textPage.onTouchEvent(motionEvent);
            }
        });
        textPage.setCursorVisible(false);
        textPage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView overModePriceCount, int id, KeyEvent keyEvent) {

                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Only the fragment type that is showing gets the jump. If its fragment
                    // reference is null, the input is left as typed.
                    if (
                            (PainterTools.currentFragment.getMytype()== FragmentId.TYPE.editorFrag)
                                    & (currentFragEditor!=null)){
                        int pageNumber=0;
                        boolean hasRes=false;
                        try {
                            pageNumber=Integer.parseInt(textPage.getText().toString().trim());
                            hasRes = currentFragEditor.gotoPage(pageNumber);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // hasRes stays false for non-numeric input or a page that gotoPage
                        // rejects. In both cases the label is restored to "current of total".
                        if (!hasRes){
                            textPage.setText( getString(
                                    R.string.pageNumberString
                                    ,currentFragEditor.getCurrentPage()
                                    ,currentFragEditor.getNumberOfPage()));
                        }

                    } else if (
                            (PainterTools.currentFragment.getMytype()== FragmentId.TYPE.pdfFrag)
                                    & (currentFragPdf!=null)){
                        int pageNumber=0;
                        boolean hasRes=false;
                        try {
                            pageNumber=Integer.parseInt(textPage.getText().toString().trim());
                            hasRes = currentFragPdf.gotoPage(pageNumber);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (!hasRes){
                            textPage.setText( getString(
                                    R.string.pageNumberString
                                    ,currentFragPdf.getCurrentPage()
                                    ,currentFragPdf.getNumberOfPage()));
                        }
                    }

                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    if (inputManager!=null){
                        inputManager.hideSoftInputFromWindow(textPage.getWindowToken(), 0);
                    }
                    textPage.setCursorVisible(false);
                }

                return true;
            }
        });

        layout_redoUndo=findViewById(R.id.layout_undoredo);
        replaceUndoRedo=findViewById(R.id.replaceUndoRedo);
        layout_redoUndo.setVisibility(View.GONE);

        findViewById(R.id.undoView).setOnTouchListener(this);
        findViewById(R.id.redoView).setOnTouchListener(this);

        if (isRTL){
            findViewById(R.id.icon_viewUndo).setRotationY(180);
            findViewById(R.id.icon_viewRedo).setRotationY(0);
        }

        sweepParams=new FrameLayout.LayoutParams((int) px(50), ViewGroup.LayoutParams.MATCH_PARENT);
        sweepParams.gravity=Gravity.CENTER;

        main_title=findViewById(R.id.main_title);
        main_DotsHome=findViewById(R.id.main_DotsHome);
        takeHomeDotsSpace=findViewById(R.id.takeHomeDotsSpace);

        //close PDF frag
        align = pageToolsArea.findViewById(R.id.layClosePage);
        align.setOnTouchListener(this);

        closeFileFrame= View.inflate(this,R.layout.popup_deletefile,null);
        closeFileFrame.setElevation( (int) px(12));
        framHolder.addView(closeFileFrame);
        closeFileFrame.setVisibility(View.GONE);

        closeFileArea=closeFileFrame.findViewById(R.id.closeFileArea);
        closeFileFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float y = event.getY();
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RectF rateAre = new RectF(closeFileArea.getLeft(),
                            closeFileArea.getTop(),
                            closeFileArea.getRight(),
                            closeFileArea.getBottom());

                    // Same outside-press dismissal for the close-file confirmation.
                    if (!rateAre.contains(x, y)) {
                        closeFileFrame_dismiss();
                    }
                }
                return true;
            }
        });

        closeFileArea.findViewById(R.id.acceptButtonDelFrag).setOnTouchListener(this);
        closeFileArea.findViewById(R.id.ignoreButtonDelFrag).setOnTouchListener(this);
        adjustpage=findViewById(R.id.resetLayState);
        adjustpage.setOnTouchListener(this);
        adjustpage.setVisibility(View.GONE);

        //-------- RECT SELECTOR
        layRectSelector=findViewById(R.id.layoutRectSelector);
        layRectSelector.setOnTouchListener(this);
        //POINTER SELECTOR
        layPointSelector=findViewById(R.id.layoutPointSelector);
        layPointSelector.setOnTouchListener(this);

        //SELECTION MENUS
        selectMenu=findViewById(R.id.selectMenu);
        selectMenu.setOnTouchListener(this);

        View popupSelView = View.inflate(this,R.layout.selection_toolbare,null);
        int hSel = (int) px(330);
        if (isPhone){
            hSel = (int) px(300);
        }
        popupSelection = new PopupWindow(
                popupSelView, ViewGroup.LayoutParams.WRAP_CONTENT,
                hSel
        );
        popupSelection.setFocusable(true);

        popupSelection.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the selection popup clears the highlight on its menu button.
                selectMenu.setBackground(null);
            }
        });

        View selButton = popupSelView.findViewById(R.id.moveSelMenu);
        selButton.setOnTouchListener(this);

        colorMenuSel = popupSelView.findViewById(R.id.colorSelMenu);
        colorMenuSel.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.copySelMenu);
        selButton.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.cutSelMenu);
        selButton.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.pastSelMenu);
        selButton.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.viewModifText);
        selButton.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.viewTextWindow);
        selButton.setOnTouchListener(this);

        if (isRTL){
            popupSelView.findViewById(R.id.textWSelIcon).setBackgroundResource(R.drawable.text_ae);
        }

        textSelMenu = popupSelView.findViewById(R.id.textSelMenu);
        textSelMenu.setOnTouchListener(this);

        selButton = popupSelView.findViewById(R.id.garbageSelMenu);
        selButton.setOnTouchListener(this);

        //ERASOR
        layErasor = findViewById(R.id.layoutErasor);
        layErasor.setOnTouchListener(this);

        erasorFrame = new CustomVerticalSeekBar(getApplicationContext(),null);
        erasorFrame.setm_Progress(30,1,50);
        borderwindow.addView(erasorFrame);
        erasorFrame.setVisibility(View.GONE);

        //MAIN MENU
        findViewById(R.id.layMainMenu).setOnTouchListener(this);

        icon_mainMenu=findViewById(R.id.icon_mainMenu);
        icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_light);

        //POPUP MENU
        mainMenuFrame = View.inflate(this,R.layout.popup_main_menu,null);
        mainMenuFrame.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));

        mainMenuFrame.setElevation(px(30));
        mainMenuFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the full-screen menu overlay closes it. Menu items use touch
                // listeners instead.
                mainMenuFrame_dismiss();
            }
        });
        framHolder.addView(mainMenuFrame);
        mainMenuFrame.setVisibility(View.GONE);

        menu_mainLayout=mainMenuFrame.findViewById(R.id.menu_mainLayout);
        mainMenuFrame.findViewById(R.id.boutonNewFile).setOnTouchListener(this);
        align = mainMenuFrame.findViewById(R.id.settingID);
        align.setOnTouchListener(this);
        mainMenuFrame.findViewById(R.id.exitID).setOnTouchListener(this);
        saveAsLay=mainMenuFrame.findViewById(R.id.saveAsLay);
        saveAsLay.setOnTouchListener(this);
        textSaveAs=saveAsLay.findViewById(R.id.textSaveAs);

        saveAsList =mainMenuFrame.findViewById(R.id.saveAsList);
        View saveOpt=  saveAsList.findViewById(R.id.saveAs_app);
        saveOpt.setOnTouchListener(this);
        saveOpt=saveAsList.findViewById(R.id.saveAs_pdf);
        saveOpt.setOnTouchListener(this);
        saveOpt=saveAsList.findViewById(R.id.saveAs_image);
        saveOpt.setOnTouchListener(this);

        View popupSaveAlb = View.inflate(this,R.layout.album_name,null);
        popupSaveAlbum = new PopupWindow(
                popupSaveAlb,
                (int) px(270),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        popupSaveAlbum.setFocusable(true);

        albumName=popupSaveAlb.findViewById(R.id.albumEditName);

        Button b = popupSaveAlb.findViewById(R.id.saveAlbum);
        b.setOnTouchListener(this);
        b = popupSaveAlb.findViewById(R.id.ignoreAlbum);
        b.setOnTouchListener(this);

        albumName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String file= albumName.getText().toString();
                    if (file.isEmpty()){
                        // An empty album name is replaced by the fragment's name, and the popup
                        // stays open. Only a non-empty, trimmed name saves.
                        albumName.setText(saveFrag.getFragName());
                    } else {
                        albumName.setText(file.trim());
                        popupSaveAlbum.dismiss();
                        saveFileAs_image();
                    }
                }
                return true;
            }
        });

        align = mainMenuFrame.findViewById(R.id.openPdfFileID);
        align.setOnTouchListener(this);

        mainMenuFrame.findViewById(R.id.removeAll).setOnTouchListener(this);
        View removeFile_dialogue = View.inflate(this,R.layout.dialog_remove_files,null);
        dialogRemoveAll = new Dialog(this, R.style.custom_dialogThem);
        dialogRemoveAll.setContentView(removeFile_dialogue);
        Button u_remove = removeFile_dialogue.findViewById(R.id.remove_removeAll);
        u_remove.setOnTouchListener(this);
        u_remove = removeFile_dialogue.findViewById(R.id.ignore_removeAll);
        u_remove.setOnTouchListener(this);


        //achir frame
        achirFrame =View.inflate(this,R.layout.popup_background,null);
        w = (int) px((isPhone ? 150 : 200 ));
        achirFrame.setLayoutParams(new ViewGroup.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT));
        borderwindow.addView(achirFrame);
        achirFrame.setVisibility(View.GONE);

        layAchir = findViewById(R.id.layoutAchir);
        layAchir.setOnTouchListener(this);
        no_achir = achirFrame.findViewById(R.id.no_achir);
        no_achir.setOnClickListener(this);
        achir_parallel = achirFrame.findViewById(R.id.achir_parallel);
        achir_parallel.setOnClickListener(this);
        achir_parallelbold = achirFrame.findViewById(R.id.achir_boldparallel);
        achir_parallelbold.setOnClickListener(this);
        achir_twisted = achirFrame.findViewById(R.id.achir_twisted);
        achir_twisted.setOnClickListener(this);
        achir_bode = achirFrame.findViewById(R.id.achir_bode);
        achir_bode.setOnClickListener(this);

        progressBodeLay= achirFrame.findViewById(R.id.progressBodeLay);
        bodeSeekBar=(SeekBar)achirFrame.findViewById(R.id.bodeSeekBar);
        textBode=(TextView)achirFrame.findViewById(R.id.textBode);
        txt=  getString(R.string.bodeNum,bodeSeekBar.getProgress());
        textBode.setText(txt);
        bodeSeekBar.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String  txt = getString(R.string.bodeNum,progress);
                textBode.setText(txt);
                PainterTools.numBodeDiag=progress;
                if (currentFragEditor!=null){
                    currentFragEditor.updateBackground();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        achir_millimetre = achirFrame.findViewById(R.id.achir_millimetre);
        achir_millimetre.setOnClickListener(this);
        achirFrame.findViewById(R.id.colorBack).setOnClickListener(this);

        achir_colorInd = achirFrame.findViewById(R.id.achir_colorInd);
        achirFrame.findViewById(R.id.imageBack).setOnClickListener(this);

        achirImgView = achirFrame.findViewById(R.id.achirImgView);
        achirImageCheckBox = achirFrame.findViewById(R.id.achirImageChekBox);
        achirImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // achirImgCheckOnly marks a programmatic check change. That change updates only
                // the image alpha and is not pushed to the editor; the flag is consumed once.
                if (achirImgCheckOnly){
                    achirImgCheckOnly=false;
                }
                else if (currentFragEditor!=null){
                    currentFragEditor.setHasBackImage(b);
                }
                achirImgView.setAlpha(b ? 1f : 0.5f);
            }
        });

        backgroundList= new View[]{
                no_achir,achir_parallel,achir_parallelbold,
                achir_twisted,achir_bode,achir_millimetre
        };

        textBackW = (TextView)achirFrame.findViewById(R.id.textWidthBack);
        textBackSp = (TextView)achirFrame.findViewById(R.id.textSpBack);
        SeekBar widthLineSeek = (SeekBar)achirFrame.findViewById(R.id.lineWidthSeek);
        SeekBar spacingLinesSeek = (SeekBar)achirFrame.findViewById(R.id.spacingLinesSeek);

        int defWidth= widthLineSeek.getProgress();
        int defSpacing = spacingLinesSeek.getProgress();

        PainterTools.achirStrokeW=px(defWidth);
        PainterTools.achirSpacing=px(defSpacing);

        String backW= getString(R.string.backWidth,defWidth);
        textBackW.setText(backW);
        String backS= getString(R.string.backSpacing,defSpacing);
        textBackSp.setText(backS);

        widthLineSeek.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving line width or spacing clears any background preset that is selected,
                // since the values no longer match a preset.
                if (achirselected){
                    deselectAchirItems();
                }
                String txt = getString(R.string.backWidth,progress);
                textBackW.setText(txt);
                PainterTools.achirStrokeW=px(progress);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        spacingLinesSeek.setOnSeekBarChangeListener(new  SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (achirselected){
                    deselectAchirItems();
                }
                String txt = getString(R.string.backSpacing,progress);
                textBackSp.setText(txt);
                PainterTools.achirSpacing=px(progress);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mainMenuFrame.findViewById(R.id.proversion).setOnTouchListener(this);

        palette = View.inflate(this,R.layout.palette_source,null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );

        palette.setLayoutParams(params);

        palette.setElevation(px(12));
        framHolder.addView(palette);
        palette.setVisibility(View.GONE);

        palVisibleForPager= false;

        paletteArea = palette.findViewById(R.id.paletteArea);

        palette.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float y = event.getY();
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RectF rateAre = new RectF(paletteArea.getLeft(),
                            paletteArea.getTop(),
                            paletteArea.getRight(),
                            paletteArea.getBottom());
                    // Same outside-press dismissal for the palette overlay.
                    if (!rateAre.contains(x, y)) {
                        palette_dismiss();
                    }
                }
                return true;
            }
        });

        paletteLayout = findViewById(R.id.paletteLayout);
        paletteLayout.setOnTouchListener(this);

        palState_toLoadApp=false;

        paletVisChekBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean visible) {
                if (visible){
                    // palState_toLoadApp swallows one programmatic check during state restore, so
                    // the palette is not shown at that point. After a user check, the palette
                    // stays hidden while the page field is visible.
                    if (palState_toLoadApp){
                        palState_toLoadApp=false;
                    } else {
                        if (textPage.getVisibility() == View.VISIBLE){
                            paletteLayout.setVisibility(View.GONE);
                        } else {
                            paletteLayout.setVisibility(View.VISIBLE);
                        }
                        palVisibleForPager=true;
                    }

                } else {
                    paletteLayout.setVisibility(View.GONE);
                    palVisibleForPager=false;
                }
            }
        });

        View pal_dragView = paletteArea.findViewById(R.id.pal_drag);
        paletteScroll = paletteArea.findViewById(R.id.paletteScroll);

        paletteScrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) px(160)
        );
        paletteScroll.setLayoutParams(paletteScrollParams);

        min_paletteH=px(160);
        // The palette can grow to four fifths of the smaller screen side and shrink to 160 dp. For
        // example, a smallest width of 1080 px gives a maximum of 864 px.
        max_paletteH=(smalestwidth * 4/5);

        // dragging the handle resizes the palette between min and max height
        pal_dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                y=event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    y0=y;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    // Dragging upward gives a positive dy, which grows the palette. y0 is set only
                    // on ACTION_DOWN, so each move adds the distance measured from the press
                    // point.
                    dy=y0-y;
                    float hight = paletteScrollParams.height +dy;
                    if (hight>max_paletteH){
                        hight=max_paletteH;
                    } else if (hight<min_paletteH)   {
                        hight=min_paletteH;
                    }
                    // The clamped height is written into the shared params object and applied by
                    // requestLayout.
                    paletteScrollParams.height=(int) hight;
                    paletteScroll.requestLayout();
                }
                return true;
            }
        });

        View more = paletteArea.findViewById(R.id.pal_more);
        deletePalette= (TextView) paletteArea.findViewById(R.id.deletePalette);
        deletePalette.setOnTouchListener(this);
        deletePalette.setVisibility(View.GONE);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deletePalette.getVisibility()==View.VISIBLE){
                    deletePalette.setVisibility(View.GONE);
                } else {
                    deletePalette.setVisibility(View.VISIBLE);
                }
            }
        });

        pal_emptyView = paletteArea.findViewById(R.id.pal_emptyView);
        paletteBody=findViewById(R.id.paletteBody);


        button_save=mainMenuFrame.findViewById(R.id.boutonSave);
        button_save.setOnTouchListener(this);
        //popup window for save file
        View popupContentView_save = View.inflate(this,R.layout.save_explorer,null);

        dialogSaveExp = new Dialog(this, R.style.custom_dialogFullSize);
        dialogSaveExp.setContentView(popupContentView_save, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        exp_empty=popupContentView_save.findViewById(R.id.exp_empty);
        save_list = popupContentView_save.findViewById(R.id.save_list);

        View saveT = popupContentView_save.findViewById(R.id.save_save);
        saveT.setOnTouchListener(this);

        saveTool_exp = popupContentView_save.findViewById(R.id.saveTool_exp);
        sel_exp= popupContentView_save.findViewById(R.id.sel_exp);

        saveT = popupContentView_save.findViewById(R.id.del_exp);
        saveT.setOnTouchListener(this);
        saveT = popupContentView_save.findViewById(R.id.cancel_exp);
        saveT.setOnTouchListener(this);

        save_editor = popupContentView_save.findViewById(R.id.save_editor);
        save_editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String file=save_editor.getText().toString();
                    // An empty file name is refilled with the current fragment's name and selected
                    // for editing. A non-empty name hides the keyboard, closes the dialog and
                    // saves through checkName.
                    if (file.isEmpty()){
                        save_editor.setText(PainterTools.currentFragment.getFragName());
                        save_editor.selectAll();
                    } else {
                        save_editor.setText(file.trim());
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(save_editor.getWindowToken(), 0);

                        dialogSaveExp.dismiss();
                        saveAs(
                                currentFragEditor
                                ,checkName(save_editor.getText().toString())
                        );
                    }
                }
                // Returning false lets the editor's default IME action handling still run.
                return false;
            }
        });

        ScrollView exp_scrollView = popupContentView_save.findViewById(R.id.exp_scrollView);
        exp_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float y = event.getY();
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RectF rateAre = new RectF(save_list.getLeft(),
                            save_list.getTop(),
                            save_list.getRight(),
                            save_list.getBottom());

                    // A press outside the save list area leaves list long-click mode.
                    boolean t1= !rateAre.contains(x,y);
                    boolean t2=!rateAre.contains(x,y);

                    if (
                            t1
                            &(t2)
                    ) {
                        longClickExpList(false);
                    }
                }
                // Forward the event so the scroll view still scrolls.
                return exp_scrollView.onTouchEvent(event);
            }
        });
        mainMenuFrame.findViewById(R.id.boutonOpenFile).setOnTouchListener(this);

        saveOpenResDir = Objects.requireNonNull(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)).getPath();
        // This takes the parent of the public Documents directory, not Documents itself.
        documentRessourceDir=Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)).getParent();
        imageResourceDir=Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).getPath();

        laysToolBarButtons = new View[]{
                layoutPen,layRectSelector,layPointSelector,layErasor,layFgeo,layText,layColor,layMarker,layAchir
        };

        PainterTools.option= PainterTools.CONTROLE.pen;
        //popup window for exit application
        View popupContentView_closeApp = View.inflate(this,R.layout.dialog_closeapplication,null);
        dialogCloseApp = new Dialog(this, R.style.custom_dialogThem);
        dialogCloseApp.setContentView(popupContentView_closeApp);
        View exit = popupContentView_closeApp.findViewById(R.id.exit_closeAp);
        exit.setOnClickListener(this);
        exit = popupContentView_closeApp.findViewById(R.id.ignore_closeAp);
        exit.setOnClickListener(this);

        View popupContentView_setting = View.inflate(this,R.layout.dialogue_setting,null) ;
        dialogSetting = new Dialog(this,R.style.custom_dialogFullSize);
        dialogSetting.setContentView(popupContentView_setting,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        dialogSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissing the settings dialog counts as "ignore" unless the save button set
                // settingSaveClicked first. That flag is reset on each dismiss.
                if (settingSaveClicked){
                    settingSaveClicked=false;
                } else {
                    settingIgnore();
                }
            }
        });


        portraitOrient=popupContentView_setting.findViewById(R.id.portraitOrient);
        portraitOrient.setOnClickListener(this);
        landscapeOrient=popupContentView_setting.findViewById(R.id.landscapeOrient);
        landscapeOrient.setOnClickListener(this);

        Button savesetting = popupContentView_setting.findViewById(R.id.b_saveSetting);
        savesetting.setOnTouchListener(this);
        savesetting = popupContentView_setting.findViewById(R.id.b_ignoreSetting);
        savesetting.setOnTouchListener(this);


        /*STORAGE DIRECTORIES PREFERENCES*/
        frame_DefaultDir=popupContentView_setting.findViewById(R.id.frame_defaultDir);
        frame_DefaultDir.setOnClickListener(this);
        frame_UserExpDir=popupContentView_setting.findViewById(R.id.frame_userExperDir);
        frame_UserExpDir.setOnClickListener(this);
        frame_CustomDir=popupContentView_setting.findViewById(R.id.frame_CustomDir);
        textCustom_dir=popupContentView_setting.findViewById(R.id.textCustomDir);
        textCustomDir_scroll=popupContentView_setting.findViewById(R.id.textCustomDir_scroll);

        textCustomDir_scroll.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction()== MotionEvent.ACTION_DOWN){
                // Touching the custom directory text selects the custom option for whichever
                // directory group is currently active.
                if (
                        radio_externalDir.isChecked()
                ) {
                    externalDir.selectFirstCheck(DIR_TYPES.custom);
                } else if (
                        radio_imageSource.isChecked()
                ) {
                    imageSource.selectFirstCheck(DIR_TYPES.custom);
                }
            }
            return textCustomDir_scroll.onTouchEvent(event);
        });

        View chooseCustdir =popupContentView_setting.findViewById(R.id.view_customDir);
        chooseCustdir.setOnTouchListener(this);
        radio_externalDir=popupContentView_setting.findViewById(R.id.radio_externalDir);
        radio_externalDir.setOnClickListener(this);
        radio_imageSource=popupContentView_setting.findViewById(R.id.radio_imageDir);
        radio_imageSource.setOnClickListener(this);

        externalDir= new Radio_selector();
        imageSource=new Radio_selector();
        sett_directorisSegement=popupContentView_setting.findViewById(R.id.directorisSegement);

        setUPLauncher();

        ratingbutton = mainMenuFrame.findViewById(R.id.ratingButton);
        ratingbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainMenuFrame_dismiss();
                // The review dialog is launched only when connected; otherwise a no-connection
                // toast is shown.
                if (isconnected()){
                    launchReviewDialog();
                } else {
                    Toast.makeText(MainActivity.this,getString(R.string.noconnection),Toast.LENGTH_LONG).show();
                }
            }
        });

        // The rating button stays hidden once review.txt exists in the restore directory.
        File review = new File(restorDir,"review.txt");
        if(review.exists()){
            ratingbutton.setVisibility(View.GONE);
        }

        //dialog for rating
        View ratingContentView = View.inflate(this,R.layout.dialog_rating,null);
        rating_dialog = new Dialog(this, R.style.custom_dialogThem);
        rating_dialog.setContentView(ratingContentView,new ViewGroup.LayoutParams( (int) px(250),ViewGroup.LayoutParams.MATCH_PARENT));
        ratingContentView.findViewById(R.id.rating_go).setOnClickListener(this);
        ratingContentView.findViewById(R.id.rating_later).setOnClickListener(this);

        hasConnection=false;
        adsRequested=false;

        connectivityManager = (ConnectivityManager)
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // The network callback is registered only on API 29 and up. On older devices hasConnection
        // stays false, so neither the interstitial load nor the delayed banner load is triggered
        // from here.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            connectivityManager.registerDefaultNetworkCallback(new  ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    hasConnection=true;
                    loadInterstitialAd();

                    // adsRequested becomes true only after a load attempt succeeds without an
                    // exception. Until then, each new onAvailable can start another two-minute
                    // timer.
                    if (!adsRequested){
                        // The timer fires onFinish after 120 s. The tick interval is longer than
                        // the whole duration, and onTick does nothing anyway. The banner is
                        // requested only if a connection is still present when the timer ends.
                        new CountDownTimer(120000,130000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (hasConnection ){
                                    try {
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mAdView.loadAd(adRequest);
                                        // adClock counts banner load requests issued from this
                                        // timer.
                                        adsRequested=true;
                                        adClock++;
                                    } catch (IllegalStateException e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    hasConnection=false;
                }
            });
        }
readOrientationData();
 isResumed=false;


    }

}
