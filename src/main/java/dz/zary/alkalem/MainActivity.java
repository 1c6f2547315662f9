package dz.zary.alkalem;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.util.ArrayList;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import java.io.File;
import java.util.Objects;
import android.content.ActivityNotFoundException;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.JsonReader;
import android.util.JsonWriter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import android.graphics.pdf.PdfDocument;
import android.provider.DocumentsContract;
import java.util.Calendar;
import java.util.Locale;
import androidx.documentfile.provider.DocumentFile;
import java.util.Iterator;
import android.content.pm.ActivityInfo;
import androidx.annotation.ColorRes;
import java.io.BufferedReader;
import java.io.DataInputStream;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import android.content.Context;
import android.graphics.PixelFormat;
import androidx.annotation.Nullable;


/**
 * One instance of this activity receives touch, click and ViewPager page-change callbacks, so each
 * handler must tell its sources apart by the view or page it is given.
 */
public class MainActivity extends AppCompatActivity	implements View.OnTouchListener,View.OnClickListener,ViewPager.OnPageChangeListener {
    /**
     * Static fields live for the whole process rather than one activity instance. Their values
     * survive activity recreation and are shared with any other code that reads MainActivity
     * directly.
     */
    public static int CURVING_COUNTER;
	public static float density_dpi;
	public static Custom_listView fontlistView;
	public static boolean isSweep;
	public static CustomViewPager m_viewpager;
	public static int metricsH,metricsW;
    public static float smalestwidth;
	public static WindowManager windowManager;
	/**
	 * Static, so copied elements survive recreation of the activity. Items are stored as Object,
	 * so readers must check the type before casting.
	 */
	public static ArrayList<Object> copyList=new ArrayList<>();//--copy element list--
    public static boolean isPhone=false;
    public static int progress_value=0;
    public static boolean isRTL=false;
	/**
	 * Mutable statics with defaults. Any code may reassign them, and the new value then holds for
	 * every later reader in the process.
	 */
	public static int PAGEMARGINV = 5;
	public static int W_PAGE_SHOT = 100;
	public static int H_PAGE_SHOT = 130;
	/**
	 * These flags start false on each process start but are not reset when a new activity instance
	 * is created.
	 */
	public static boolean isSaveExplorer=false;
	public static boolean overwrite =false;
	public static boolean isLandscape=false;
	/**
	 * Instance state from here on is lost when the activity is recreated, unlike the statics
	 * above.
	 */
	private View achirFrame;
	private CheckBox achirImageCheckBox;
	private boolean achirImgCheckOnly;
	private View achirImgView;
	private View achir_bode,achir_colorInd,achir_millimetre,achir_parallel,achir_parallelbold,achir_twisted;
	private int adClock;
	private View adView_container;
	private View adjustpage;
	private boolean adsRequested;
	private EditText albumName;
	private FormFgeoIcon arc;
	private View[] backgroundList;
	private CheckBox blackTail;
	private FrameLayout blackicon,blueicon;
	private SeekBar bodeSeekBar;
	private TextView boldButton;
	private boolean borderWindShown;
	private FrameLayout borderwindow;
	private View brush;
    private FrameLayout button_pageTools;
	private View button_save;
	private View button_sweepH;
	private boolean canAddPDFShot;
	private View capture_pdfpage;
	private FormFgeoIcon circle;
	private View closeFileArea,closeFileFrame;
	private View colorFrame;
	private FrameLayout[] colorIconsList;
	private View colorMenuSel;
	private View colorsRectListener;
	private Bitmap colorsRectListener_bitmap;
	private Canvas colorsRectListener_canvas;
	private int colorsRectListener_color;
	private Drawable colorsRectListener_drawble;
	private int colorsRect_halfX;
	private View colorsRoundListener;
	private Bitmap colorsRoundListener_bitmap;
	private ConnectivityManager connectivityManager;
    private CheckBox curvingCheckBox;
    private SeekBar curvingSeekBar;
	private FrameLayout dashView,dashbutton;
	private View[] dashesList;
    private boolean defaultButtonRequest;
    private ElementImg defaultElementImg;
	private int defaultTextSize;
	private int defaultpenSize,defaultpenSoftness;
	private TextView deleteImgEl;
    private TextView deletePalette;
    private Dialog dialogCloseApp,dialogRemoveAll,dialogSaveExp,dialogSetting;
    private String documentRessourceDir;
	private FrameLayout dotteDashView,dotteView;
	private View editorsButton;
	private FormFgeoIcon elipse;
	private CheckBox embossEffect;
    private CustomVerticalSeekBar erasorFrame;
	private View exp_empty;
	private String extFontSource;
    private String extImgFgeoSource;
	private LinearLayout extendDash,extendImg;
	private Radio_selector externalDir;
	private Uri externalPDFUri;
	private CheckBox fgeoDashCheck;
	private FormFgeoIcon[] fgeoIconsList;
	private CheckBox fgeoImgCheck;
	private LinearLayout fgeoWidthContainer;
	private FrameLayout fgeodrawFrame;
	private CheckBox fgeofillChekBox;
	private TextView fontText;
	private FrameLayout framHolder;
	private FrameLayout frameListner;
    private View frame_CustomDir, frame_DefaultDir, frame_UserExpDir;
    private FrameLayout greenicon;
	private FormFgeoIcon handShape;
	private boolean hasConnection;
	private boolean hasExternalPDFUri;
    private LinearLayout homeDots_lay;
    private View iconShapes;
    private View icon_mainMenu;
	private String imageResourceDir;
	private Radio_selector imageSource;
    private LinearLayout imgElementBody;
	private View imgRotate;
	private TextView imgTextH,imgTextSpace,imgTextW;
	private View imgTranslate;
	private Intent intentSAF;
	private boolean interstAdShown;
	private boolean interstAd_ShowOn;
	private TextView italicButton;
	private FrameLayout landscapeOrient;
	private ActivityResultLauncher<Intent> launcher;
	private View layAchir, layColor, layErasor, layFgeo, layMarker;
	private FrameLayout layPointSelector,layRectSelector;
	private View layText;
	private View layoutPen;
    private LinearLayout layout_redoUndo;
	private View[] laysToolBarButtons;
	private FormFgeoIcon line,lineArrow,lineDArrow;
	private FrameLayout longdashDotteView,longdashView;
	private FormFgeoIcon losange;
    private View ltr_rtlPopupDrop;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Kept as a field so the descriptor stays reachable for as long as the activity holds it.
	 */
	private ParcelFileDescriptor m_pfd;
	private int m_requestCode;
	private int mainFgeoIcon;
	private View mainMenuFrame;
	private View main_DotsHome;
	private TextView main_title;
	private TextView markText;
	private Drawable markerDraw,markerDraw2;
	private View markerFrame;
	private Path markerPath;
	private SeekBar markerSeekbarA;
	private View markerView;
	private View markericon;
    private float max_paletteH;
    private LinearLayout menu_mainLayout;
    private float min_paletteH;
    private FgeoView myFgeoView;
	private EditMarker myviewMarker;
	private View no_achir;
	private View openSubPopupPen;
    private Element p_elementColorRef;
    private View pageToolsArea,pageToolsFrame;
    private Paint paintMain;
    private boolean palState_toLoadApp;
    private View pal_emptyView;
	private CheckBox paletVisChekBox;
	private View palette;
	private View paletteArea;
	private LinearLayout paletteBody;
	private View paletteLayout;
    private ScrollView paletteScroll;
    private LinearLayout.LayoutParams paletteScrollParams;
    private Bitmap pdfPageShot;
	private View penFrame;
	private View penIcon;
    private View penImage;
	private View[] penList;
	private TextView penName;
	private SeekBar penSeekbar;
	private TextView penwidth;
	private View pipeline;
	private FormFgeoIcon polygone;
	private PopupWindow popupFonts,popupKeyboardH,popupNewFont,popupSaveAlbum,popupSelection,popupSubFgeo,popupSubFgeo2;
	private FrameLayout portraitOrient;
    private View progressBodeLay;
	private TextView progress_Text;
	private FrameLayout progress_loading;
    private RadioButton radio_externalDir,radio_imageSource;
    private Dialog rating_dialog;
	private View ratingbutton;
	private View rectPicker;
	private int rectPickerColor;
	private Drawable rectPickerDrawable;
	private FormFgeoIcon rectangle;
    private FrameLayout redicon;
	private View replaceUndoRedo;
	private int requestedColor;
	private String restorDir;
	private View roundPicker;
	private int roundPickerColor;
	private Drawable roundPickerDrawable;
	private FormFgeoIcon roundRect;
	private View saveAsLay,saveAsList;
	private NewFileFrag saveFrag;
	private String saveOpenResDir;
	private View saveTool_exp;
    private EditText save_editor;
    private LinearLayout save_list;
    private View sel_exp;
	private View selectMenu;
	private View selectedDashView;
	private View selectedImg;
	private View selectedImgIcon;
    private TextView selectedImgText;
    private LinearLayout sett_directorisSegement;
	private View shapesFrame;
	private View simpleLeftPen,simpleRightPen,simpleballPen;
	private TextView skipLoading;
	private SeekBar softSeekbar;
    private CheckBox softnessCheckB;
	private Stroke_view stroke_view;
    private PopupWindow subPopupPen;
	private FrameLayout.LayoutParams sweepParams;
    private View takeHomeDotsSpace;
    private TextView textBackSp, textBackW, textBode;
	private HorizontalScrollView textCustomDir_scroll;
	private TextView textCustom_dir;
	private TextView textFgeoWidth;
	private View textFrame;
	private TextView textMarAlpha,textMarWidth;
	private EditText textPage;
    private View textSaveAs;
    private View textSelMenu;
	private EditorView textSizeEditor;
	private TextView textSpaceDash;
    private View text_LTR, text_RTL;
    private TextView textview;
    private View toolButton,toolButtonIcon;
	private ScrollView toolbarScrollView;
	private boolean toolbarShown;
    private LinearLayout toolbar_layout;
	private LinearLayout toolsEditorView;
	private FormFgeoIcon triangle;
	private SeekBar txtSeekbar;
	private TextView txtsize;
    private View view_addPDFfShot;
    private FrameLayout whiteicon;
	/**
	 * Each of these starts null, so code must check before use until the fragment or adapter is
	 * assigned.
	 */
	private Browser_PagerAdapter m_PagerAdapter = null;
    private HomeFrag myHome = null;
    private NewFileFrag currentFragEditor =null;
	private PDFViewerFragment currentFragPdf=null;
    /**
     * Created empty on construction so callers can add to it without a null check.
     */
    private ArrayList<View> dots=new ArrayList<>();
    private boolean notcolored=false;
	private boolean coloriconSelected=true;
	private boolean palVisibleForPager=false;
	private boolean textSizeRequest=false;
	private boolean achirselected=false;
	private boolean txtisBold=false,txtisItalic=false;
	private boolean iscolorChangeRequest=false;
    private ArrayList<ViewForList> listView=new ArrayList<>();
	/**
	 * Package-private rather than private, so other classes in dz.zary.alkalem can read and change
	 * them directly.
	 */
	int pagerCurrentIndex=0,pagerSmoothIndex=0;
	private boolean landscapeSelected=false;
	private boolean settingSaveClicked=false;
	/**
	 * Touch coordinates start at zero before any touch event has been seen.
	 */
	private float y0=0,x=0,y=0,dy=0;
    private ArrayList<Element> elementArrayList=new ArrayList<>();
    private boolean p_ColorIsRequested=false;
    /**
     * The fixed values 3 and 2, declared final so they cannot change at run time.
     */
    private final int DEFAULT_CURVING2=3,DEFAULT_CURVING1=2;
    private ArrayList<ElementImg> elementImgArrayList=new ArrayList<>();
    /**
     * A fixed value of 550, final for every instance.
     */
    private final int TAB_WIDTH=550;
	//intent results indication request
	private final int LOAD_FONT=10;
	/**
	 * Request codes 10 and 13 to 20 are all different, so an activity result can be matched to the
	 * request that started it. A new code must not reuse one of these values.
	 */
	private final int OPEN_PDF_FILE=13;
	private final int IMPORT_IMAGE=14;
	private final int IMPORT_BACKIMAGE=15;
	private final int IMG_ELEMENT_FGEO=16;
	private final int CUSTOM_DIR=17;
	private final int SAVE_AS_PDF=18;
	private final int SAVE_AS_IMG=19;
	private final int EXTERNAL_REQUEST=20;
	private boolean isAchir=false,isMarker=false,isResumed=false;
	/**
	 * Counters start at zero for each new activity instance.
	 */
	private int newFileTimes=0,threeCounter=0;
	int iteration=0;
    boolean isSkipLoading=false;// to skip loading of pages

	/*-----------------------------constructor-------------------------------------------*/
    public MainActivity(){
    }
	/**
	 * Returns the field as it stands, which is null until the view has been assigned.
	 */
	public EditText getTextPage(){
		return textPage;
	}
	public View getColorMenuSel(){
		return colorMenuSel;
	}
	public View getAdjustpage(){
		return adjustpage;
	}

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
        isPhone = dp(smalestwidth) < TAB_WIDTH ;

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
                    RectF toolbarRect = new RectF(toolbarScrollView.getLeft(),
                            toolbarScrollView.getTop(),
                            toolbarScrollView.getRight(),
                            toolbarScrollView.getBottom());
                    RectF rectFwind = new RectF(borderwindow.getLeft(),
                            borderwindow.getTop(),
                            borderwindow.getRight(),
                            borderwindow.getBottom());
                    // A touch counts as outside only when it lands in neither the toolbar nor the
                    // open tool popup. Only then is an open toolbar closed.
                    boolean outOf_toolBarArea=!toolbarRect.contains(x, y)& !rectFwind.contains(x, y);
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
        myHome = new HomeFrag();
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
            public void draw(@NonNull Canvas canvas) {
                resetPaint(paintMain);
                paintMain.setColor(roundPickerColor);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                // The circle is centred at r with radius r - 1, so the 1 px outline stays inside a
                // 2r square.
                canvas.drawCircle(px(fColorCirR), px(fColorCirR), px(fColorCirR - 1), paintMain);
                paintMain.setColor(Color.BLACK);
                paintMain.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(px(fColorCirR), px(fColorCirR), px(fColorCirR - 1), paintMain);

            }
            @Override
            public void setAlpha(int alpha) {
            }
            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };
        roundPicker.setBackground(roundPickerDrawable);

        rectPicker = colorFrame.findViewById(R.id.rectPicker);

        int fcolorRectW=isPhone ? 30 : 40;
        int fcolorRectH=isPhone ? 18 : 26;
        rectPickerDrawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                resetPaint(paintMain);
                paintMain.setColor(rectPickerColor);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                // The 2–2.5 dp inset keeps the rounded outline inside the rect picker's bounds.
                canvas.drawRoundRect(px(2.5f),px(2f),px(fcolorRectW-2.5f),px(fcolorRectH-2)
                        ,px(4),px(4), paintMain);
                paintMain.setColor(Color.BLACK);
                paintMain.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(px(2.5f),px(2f),px(fcolorRectW-2.5f),px(fcolorRectH-2)
                        ,px(4),px(4),paintMain);
            }
            @Override
            public void setAlpha(int alpha) {
            }
            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }
            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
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

        rectPickerColor=  Color.BLACK ;
        colorsRectListener_color= Color.BLACK ;

        notcolored=true;

        int cbw=isPhone ? 16 : 26;
        int cbh=isPhone ? 130 : 160;
        colorsRectListener_bitmap = Bitmap.createBitmap((int) px(cbw), (int) px(cbh), Bitmap.Config.ARGB_8888);
        colorsRectListener_canvas = new Canvas(colorsRectListener_bitmap);
        colorsRectListener_drawble = new Drawable() {

            @Override
            public void draw(Canvas canvas) {

                resetPaint(paintMain);
                paintMain.setStrokeWidth(1);
                paintMain.setStyle(Paint.Style.FILL);
                paintMain.setShader(getShader_iconColor(colorsRectListener_color,notcolored));
                canvas.drawRoundRect(0, 0, px(cbw), px(cbh), px(4), px(4), paintMain);

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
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
        markericon= markerFrame.findViewById(R.id.markericon);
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
        PainterTools.markerWidth=px(markerDefaultW);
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
            public void draw(Canvas canvas) {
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

                canvas.drawPath(markerPath, paintMain);

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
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
            public void draw(Canvas canvas) {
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

                canvas.drawPath(markerPath, paintMain);

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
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

        mainFgeoIcon=rectangle.getDrawableResource();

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
                    PainterTools.useImg=false;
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
        PainterTools.imgSpace=px(seekBarSpaceImg.getProgress());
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
        PainterTools.imgWidth=(int)px( seekBarImgW.getProgress());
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

        extFontSource= Objects.requireNonNull(getExternalFilesDir(null)).getPath() + "/" + getString(R.string.extfontSource);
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
                    RectF areaRect = new RectF(pageToolsArea.getLeft(),
                            pageToolsArea.getTop(),
                            pageToolsArea.getRight(),
                            pageToolsArea.getBottom());

                    // A press outside the inner area closes the page tools overlay. Presses inside
                    // are consumed without further handling.
                    if (!areaRect.contains(x, y)) {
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

        LinearLayout menuItem = pageToolsArea.findViewById(R.id.layAddPage);
        menuItem.setOnTouchListener(this);
        menuItem = pageToolsArea.findViewById(R.id.layRemovePage);
        menuItem.setOnTouchListener(this);
        menuItem = pageToolsArea.findViewById(R.id.layCleanPage);
        menuItem.setOnTouchListener(this);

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
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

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
        menuItem = pageToolsArea.findViewById(R.id.layClosePage);
        menuItem.setOnTouchListener(this);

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
                    RectF areaRect = new RectF(closeFileArea.getLeft(),
                            closeFileArea.getTop(),
                            closeFileArea.getRight(),
                            closeFileArea.getBottom());

                    // Same outside-press dismissal for the close-file confirmation.
                    if (!areaRect.contains(x, y)) {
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
        erasorFrame.setProgress(30,1,50);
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
        menuItem = mainMenuFrame.findViewById(R.id.settingID);
        menuItem.setOnTouchListener(this);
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
                    String name= albumName.getText().toString();
                    if (name.isEmpty()){
                        // An empty album name is replaced by the fragment's name, and the popup
                        // stays open. Only a non-empty, trimmed name saves.
                        albumName.setText(saveFrag.getFragName());
                    } else {
                        albumName.setText(name.trim());
                        popupSaveAlbum.dismiss();
                        saveFileAs_image();
                    }
                }
                return true;
            }
        });

        menuItem = mainMenuFrame.findViewById(R.id.openPdfFileID);
        menuItem.setOnTouchListener(this);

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
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // achirImgCheckOnly marks a programmatic check change. That change updates only
                // the image alpha and is not pushed to the editor; the flag is consumed once.
                if (achirImgCheckOnly){
                    achirImgCheckOnly=false;
                }
                else if (currentFragEditor!=null){
                    currentFragEditor.setHasBackImage(isChecked);
                }
                achirImgView.setAlpha(isChecked ? 1f : 0.5f);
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
                    RectF areaRect = new RectF(paletteArea.getLeft(),
                            paletteArea.getTop(),
                            paletteArea.getRight(),
                            paletteArea.getBottom());
                    // Same outside-press dismissal for the palette overlay.
                    if (!areaRect.contains(x, y)) {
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
                    float height = paletteScrollParams.height +dy;
                    if (height>max_paletteH){
                        height=max_paletteH;
                    } else if (height<min_paletteH)   {
                        height=min_paletteH;
                    }
                    // The clamped height is written into the shared params object and applied by
                    // requestLayout.
                    paletteScrollParams.height=(int) height;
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
                    String name=save_editor.getText().toString();
                    // An empty file name is refilled with the current fragment's name and selected
                    // for editing. A non-empty name hides the keyboard, closes the dialog and
                    // saves through checkName.
                    if (name.isEmpty()){
                        save_editor.setText(PainterTools.currentFragment.getFragName());
                        save_editor.selectAll();
                    } else {
                        save_editor.setText(name.trim());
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
                    RectF areaRect = new RectF(save_list.getLeft(),
                            save_list.getTop(),
                            save_list.getRight(),
                            save_list.getBottom());

                    // A press outside the save list area leaves list long-click mode.
                    if (!areaRect.contains(x, y)) {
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

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The network callback is registered only on API 29 and up. On older devices hasConnection
        // stays false, so neither the interstitial load nor the delayed banner load is triggered
        // from here. The callback runs on the main thread, where the ad loads must be called and
        // where the banner timer below then finishes.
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
            }, new Handler(android.os.Looper.getMainLooper()));
        }
readOrientationData();
 isResumed=false;


    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
        	super.onRestoreInstanceState(savedInstanceState);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, but the startup sequence below must run
        // only once per activity instance; later resumes stop here.
        if(isResumed)return;
        checkFinishing();
        isResumed = true;
    }
    /**
     * Polls every 20 ms on the main thread until myHome reports it is resumed, then starts
     * loading. It keeps re-posting with no limit, so myHome must be non-null and must eventually
     * resume, or the loop never ends.
     */
    private void checkFinishing(){
	    Handler next_Handler = new Handler();
	    next_Handler.postDelayed(new Runnable(){
	        @Override
	        public void run() {
	            if(myHome.isResumed()){
	            	afterBuildingRequest();
	            }else{
	                checkFinishing();
	            }
	        }
	    }, 20);	
    }   
    /**
     * Order matters: the progress overlay is made visible before the background load starts,
     * because the load hides it again from its UI callback when it finishes or fails.
     */
    private void afterBuildingRequest(){
    	suitReadScreenOrient();
        startProgressBar();
        loadAppData_AfterCheck();
        popupKeyboardH.showAsDropDown(framHolder, 0, 0, 0);
        // Below Android Q connectivity is polled through NetworkInfo; on Q and later isconnected()
        // relies on hasConnection, and this delayed ad request is not scheduled.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            requestAds_lowQVersion();
        }
    }

    private void requestAds_lowQVersion(){
        // The tick interval (130 s) is longer than the total (120 s), so no tick ever fires and
        // this acts as a single 2-minute delay before onFinish.
        new CountDownTimer(120000, 130000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                if ( isconnected() ) {
                    loadInterstitialAd();
                    try{
                        AdRequest adrequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adrequest);
                        adClock++;
                    }catch (java.lang.IllegalStateException e){
                        e.printStackTrace();
                    }
                }else{
                    // While offline it re-arms itself every 2 minutes and keeps doing so until a
                    // connection is seen.
                    requestAds_lowQVersion();
                }
            }
        }.start();
    }
	
	private void showAds(){
		adClock++;
		// The delay grows with each call: the first call waits 1 minute, the second 2 minutes, and
		// so on, because adClock is incremented first. adClock is also raised by the banner load
		// in requestAds_lowQVersion.
		new CountDownTimer(adClock*60000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
               adViewContainer_show();
            }
        }.start();
	}
	
	private void loadInterstitialAd(){
		// Loads at most one interstitial at a time and none after one has been shown;
		// mInterstitialAd stays null until onAdLoaded runs.
		if( isconnected() && !interstAdShown && mInterstitialAd == null){
			AdRequest interstAdrequest = new AdRequest.Builder().build();
            try{
                InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",interstAdrequest,
					new InterstitialAdLoadCallback() {

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
            }catch (java.lang.IllegalStateException e){
                e.printStackTrace();
            }
		}
	}

    /**
     * The flag is cleared first so that an early return leaves no stale "showing" state; the
     * content callback sets it again once the ad is actually on screen.
     */
    private void showInterstitialAd(){
		interstAd_ShowOn=false;
		if(interstAdShown || !isconnected() || mInterstitialAd == null)
		    return;
		mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstAd_ShowOn=false;
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstAd_ShowOn=true;
                        // The reference is dropped once the ad is displayed, because an
                        // interstitial object is shown only once.
                        mInterstitialAd = null;
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {}
                });
			mInterstitialAd.show(this);
			// Set as soon as show() is called, whether or not display succeeds, so at most one
			// interstitial is ever shown per activity instance.
			interstAdShown =true;
		
	}
		
	private void newFile_showAds(){
		newFileTimes++;
		// The first call only counts; an interstitial is attempted from the second call on.
		if( newFileTimes > 1) showInterstitialAd();
	}
    
    private boolean isconnected(){
        boolean isConnected;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            NetworkInfo active_networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = active_networkInfo != null
                    && active_networkInfo.isConnectedOrConnecting();
        }else{
            isConnected =hasConnection;
        }
        return isConnected;
    }
    
    private void launchReviewDialog(){
		createReviewStateFile();
		ratingbutton.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dz.zary.alkalem"));
        intent.setPackage("com.android.vending");
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.actionReviewFailed), Toast.LENGTH_LONG).show();
		}	
		
	}
    
    private void goToProVersion(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=dz.zary.alkalempro"));
        intent.setPackage("com.android.vending");
        try {
        	startActivity(intent);
        } catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.reviewProFailed), Toast.LENGTH_LONG).show();
		}	
	}
    
    /**
     * Every readable file in the folder is offered as a font. Files for which addExternalFont
     * returns null are skipped. A missing or unreadable folder (listFiles returns null) adds
     * nothing.
     */
    private void reloadAppFonts(String fonts_folderP){
        File dir = new File(fonts_folderP);
    	File[] children = dir.listFiles();
		if( !dir.exists() || children == null )
			return;
		Uri uri;
		String fileName;
        Custom_SpinnerTextView custom_view;
		for ( File child : children) {
            fileName = child.getName();
            uri = Uri.fromFile(child);
            Typeface tf = addExternalFont(uri, fileName);
            if(tf != null){
                custom_view = new Custom_SpinnerTextView(this,fileName,tf);
                fontlistView.m_addView(custom_view);
            }
		}
		
	}
    
    private void reloadAppImgFgeo(String folderP){
    	File dir = new File(folderP);
    	File[] childrenImgFile = dir.listFiles();
		if (!dir.exists() || childrenImgFile == null )
			return;
		Uri uriOf;
		String ImgTitle;
        for (File child : childrenImgFile) {
			ImgTitle = child.getName();
			uriOf = Uri.fromFile(child);
			loadFgeoImg(uriOf, ImgTitle);
		}
	}
   
    /**
     * The key "fiveCounter" holds threeCounter. The reader uses the same key, so both sides must
     * be renamed together or the saved value is lost.
     */
    private void writeJsonStream_SaveApp(FileOutputStream outputStream) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
        writer.setIndent("");
        writer.beginObject();
        
        writer.name("version").value(1.5);
        
        writer.name("fiveCounter").value(threeCounter);

        writer.name("ext_isdefault").value(externalDir.isDefaultDir);
        writer.name("ext_isuser").value(externalDir.isUserExpDir);
        writer.name("ext_iscustom").value(externalDir.isCustomDir);

        
        // URI keys are written only when set. The reader leaves the field unchanged when a key is
        // absent.
        if(externalDir.pickedUri != null)writer.name("ext_pick").value(externalDir.pickedUri.toString());
        if(externalDir.customUri != null)writer.name("ext_cust").value(externalDir.customUri.toString());

        writer.name("image_isdefault").value(imageSource.isDefaultDir);
        writer.name("image_isuser").value(imageSource.isUserExpDir);
        writer.name("image_iscustom").value(imageSource.isCustomDir);
        if(imageSource.pickedUri != null)writer.name("image_pick").value(imageSource.pickedUri.toString());
        if(imageSource.customUri != null)writer.name("image_cust").value(imageSource.customUri.toString());
        
        writer.name("ext_ischecked").value(radio_externalDir.isChecked());
        writer.name("image_ischecked").value(radio_imageSource.isChecked());
        
        writer.name("has_palette").value(palVisibleForPager);
        
        // An empty palette or list writes no key at all. On reload the corresponding section is
        // skipped, so appList stays null.
        if ( !elementArrayList.isEmpty() ) {
            writer.name("palette");
            writePaletteElements(writer);
        }

        if ( !listView.isEmpty() ) {
            writer.name("listview");
            writeListView(writer);
        }
        
        writer.endObject();
        writer.close();
	}
	
	/**
	 * Only the first 20 entries (index 0 to 19) are saved with allowToSavePDF true; later entries
	 * are written with it false. Each entry adds 5 to the shared progress, capped at 90 after the
	 * loop. For example, 30 entries add 150 before the cap.
	 */
	private void writeListView(JsonWriter writer1) throws IOException {
        boolean allowToSavePDF = true;
        writer1.beginArray();
		int  index_cListV=0;
        for (ViewForList viewForList : listView) {
			progress_value+=5;
			 if( index_cListV < 20){
				 allowToSavePDF = true;
				}else{
					allowToSavePDF = false;
				}
		viewForList.writeJson(writer1,allowToSavePDF);
			index_cListV++;	
		}
        if( progress_value > 90) progress_value=90;
        writer1.endArray();
	}
	
	private ArrayList<ViewForList> readListView(JsonReader reader) throws IOException {
        ArrayList<ViewForList> appList = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            ViewForList viewForList = new ViewForList(this,myHome,"");
            viewForList.readJson(reader);
            // PDF entries whose document cannot be opened any more are dropped silently, whether
            // the cause is a missing file, a revoked permission or a malformed URI. Other entries
            // are always kept.
            if ( viewForList.isPdf() ){
                // keep a PDF entry only if its document can still be opened
                Uri uripdf = Uri.parse(viewForList.getEncodedPath());
                try {
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uripdf, "r");
                    // The descriptor is opened only as a probe and is closed at once.
                    pfd.close();
                    appList.add(viewForList);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else{
                appList.add(viewForList);
            }

        }
        reader.endArray();
        return appList;
	}

	/**
	 * Parsing runs off the main thread. All widget changes are posted to the UI thread, while
	 * progress_value is written from both threads. On an IOException or IllegalStateException the
	 * overlay is still hidden, and the back state is created either way.
	 */
	private void readJsonStream_ReloadApp(FileInputStream inputStrem){
    	progress_value=2;
        new Thread(new Runnable() {
            public void run() {
                // m_pfd backs inputStrem; the try closes it on every path, also when parsing fails.
                try (ParcelFileDescriptor pfd = m_pfd) {
					progress_value=4;
                    JsonReader reader = new JsonReader(new InputStreamReader(inputStrem, StandardCharsets.UTF_8));

                    float version = 0;
                     boolean ext_checked,image_checked;
                    ext_checked = image_checked = false;

                    reader.beginObject();
					progress_value=14;
                     // appList stays null when the file has no "listview" key. The UI step checks
                     // for that before adding pages.
                     ArrayList<ViewForList> appList = null;
                    String name;
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        switch (name) {
                            case "version":
                                // The version gates list restoration below: a file without a
                                // "version" key keeps 0, and none of its list entries are
                                // restored.
                                version = (float) reader.nextDouble();
                                break;
								
							case "fiveCounter":
                                threeCounter = (int) reader.nextLong();
                                break;	

                            case "ext_isdefault":
                                // Each read sets both the current flag and its "firstSelect" copy,
                                // so selectFirstTypeDir can restore the saved choice later.
                                externalDir.isDefaultDir = externalDir.firstSelectDefDir = reader.nextBoolean();
								progress_value=36;
                                break;
                                
                            case "ext_isuser":
                                externalDir.isUserExpDir = externalDir.firstSelectUExpDir = reader.nextBoolean();
								progress_value=40;
                                break;
                                
                            case "ext_iscustom":
                                externalDir.isCustomDir = externalDir.firstSelectCuDir = reader.nextBoolean();
								 progress_value=44;
                                break;
                                
                            case "ext_pick":
                                externalDir.pickedUri = Uri.parse(reader.nextString());
								 progress_value=48;
                                break;   
								
							 case "ext_cust":
                                externalDir.customUri = Uri.parse(reader.nextString());
                                // getLastPathSegment may return null for a URI without a path.
                                // That null is stored as the display text.
                                externalDir.customTextUri = externalDir.customUri.getLastPathSegment();
								 progress_value=52;
                                break;  

                            case "image_isdefault":
                                imageSource.isDefaultDir = imageSource.firstSelectDefDir = reader.nextBoolean();
								progress_value=56;
                                break;
                                
                            case "image_isuser":
                                imageSource.isUserExpDir = imageSource.firstSelectUExpDir = reader.nextBoolean();
								progress_value=60;
                                break;
                                
                            case "image_iscustom":
                                imageSource.isCustomDir = imageSource.firstSelectCuDir = reader.nextBoolean();
								progress_value=64;
                                break;
                                
                            case "image_pick":
                                imageSource.pickedUri =Uri.parse(reader.nextString());
								progress_value=68;
                                break;
								
							 case "image_cust":
                                imageSource.customUri = Uri.parse(reader.nextString());
                                imageSource.customTextUri = imageSource.customUri.getLastPathSegment();
								progress_value=72;
                                break;

                            case "ext_ischecked":
                                ext_checked = reader.nextBoolean();
								progress_value=80;
                                break;
                                
                            case "image_ischecked":
                                image_checked = reader.nextBoolean();
								progress_value=84;
                                break;
                                
                            case "has_palette":
                                palVisibleForPager = reader.nextBoolean();
                                break;    
                                
                            case "palette":
                                readPaletteElements(reader);
								progress_value=88;
                                break;

                            case "listview":
                                appList = readListView(reader);
								progress_value =92;
                                break;
                                
                            default:
                                // Unknown keys are skipped so files from other formats still load.
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                    inputStrem.close();
                    final boolean finalRadio_external = ext_checked;
                    final boolean finalRadio_image = image_checked;
                    final float finalVersion = version;
                    final ArrayList<ViewForList> finalAppList = appList;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The external radio takes priority: if both were saved as checked,
                            // only the external one is restored.
                            if (finalRadio_external) {
                                    radio_externalDir.setChecked(true);
                                    radio_imageSource.setChecked(false);
                                    externalDir.selectFirstTypeDir();
                            } else if (finalRadio_image) {
                                radio_externalDir.setChecked(false);
                                radio_imageSource.setChecked(true);
                                imageSource.selectFirstTypeDir();
                            }
							progress_value=96;
                            if( palVisibleForPager ){
                                // Set before the checkbox is changed, so the checkbox listener can
                                // tell a restore apart from a user action.
                                palState_toLoadApp = true;
                                paletVisChekBox.setChecked(true);
                            }
                            if (finalVersion > 0 ) {
                                if (finalAppList != null) {
                                    for (ViewForList viewForList : finalAppList) {
                                        listView.add(viewForList);
                                        // Every entry goes to page 2 and to listView, but only
                                        // entries with a drawable text view also go to page 1.
                                        if (viewForList.getDrawableTextView() != null) {
                                            myHome.addPage1(viewForList);
                                        }
                                        myHome.addPage2(viewForList);
                                    }
                                }
                            }

                            if( !listView.isEmpty() ) myHome.select_listButton1();
							progress_value=100;
							openIntentPdf();
                            stopProgessBare();
							
                            // Incremented once per successful load. Its value is saved under
                            // "fiveCounter".
                            threeCounter ++;
                        }
                    });
                    creatBackState("start");
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            stopProgessBare();
                        }
                    });
                    creatBackState("start");
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
							stopProgessBare();}});
                    creatBackState("start");
                }
			}
        }).start();	
	}
   	
    // A PDF passed in by intent is matched against the restored entries. A
    // match that is closed is reopened, an open match is selected, and
    // otherwise the PDF is opened as a new document. It runs after the restore
    // of glob.dat, or, on a first start without one, from loadAppData.
    private void openIntentPdf(){
        if( hasExternalPDFUri ){
            externalPDFUri = intentSAF.getData();
              boolean aFoundUriPdf = false;
            for ( ViewForList listTemp : listView){
                if(listTemp.isPdf()){
                    aFoundUriPdf = pdfUrisEquality(Uri.parse(listTemp.getEncodedPath()),externalPDFUri);
                    if( aFoundUriPdf ){
                        if( listTemp.isClosed() ){
                             openViewForList(listTemp);
                             break;
                        }
                        selectViewForlist(listTemp);
                        break;
                    }
                }
            }
            if( !aFoundUriPdf ){
                boolean allow_readdPDF = true;
                try{
                     externalPDFUri = realUriFrom(intentSAF.getData());
                    // The persistable grant requested is masked to the read
                    // flag of the incoming intent. If that grant is refused,
                    // the raw intent URI is used instead of the resolved one.
                    getContentResolver().takePersistableUriPermission(externalPDFUri, intentSAF.getFlags()&Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }catch (SecurityException e){
                    allow_readdPDF = false;
                    e.printStackTrace();
                }
                if( !allow_readdPDF ) externalPDFUri = intentSAF.getData();
                 openPDFfileFrag(externalPDFUri,0);
            }

            // Cleared so that a later reload does not handle the same intent
            // again.
            hasExternalPDFUri = false;
        }
    }

	private void startProgressBar(){
		progress_loading.setVisibility(View.VISIBLE);
	}
	private void stopProgessBare(){
		progress_loading.setVisibility(View.GONE);
	}
    
    private void writePaletteElements(JsonWriter writerP) throws IOException {
        writerP.beginArray();
        for (Element El : elementArrayList) {
            writeJsonElement(writerP, El);
        }
        writerP.endArray();
    }
	
	 private void readPaletteElements(JsonReader readerP) throws IOException {
        readerP.beginArray();
        while (readerP.hasNext()) {
            readJsonElement(readerP);
        }
        readerP.endArray();
    }
	
	private void writeJsonElement(JsonWriter writerOut,Element element) throws IOException {
        writerOut.beginObject();
        writerOut.name("pentype").value(element.pentype.toString());
        writerOut.name("color").value(element.el_color);
        writerOut.name("width").value(element.width);
        writerOut.name("withembeff").value(element.withEmbossEf);
        writerOut.name("withblackq").value(element.withblackqueue);
        writerOut.name("withsofft").value(element.withSoftness);
        writerOut.name("soffness").value(element.softnessValue);
        // The curve is written only when curveCheck is set. A file without the "curving" key
        // therefore means no curve was saved.
        if( element.curveCheck)writerOut.name("curving").value(element.el_curve);
        writerOut.endObject();
    }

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
        new Thread(new Runnable() {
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
                    // Streams are closed from innermost to outermost: the reader, then the input
                    // stream, then the descriptor, which the try closes also when reading throws.
                    try (pfd) {
                        // readJson only parses the data on this worker thread. Anything that
                        // touches views waits for readJson_result on the UI thread.
                        isLoaded[0] = frageditor.readJson(reader);
                        reader.close();
                        in.close();
                    }
                    progress_value = 96;


                    if (isLoaded[0]) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                frageditor.setEncodedPath(encodpath);
                                frageditor.readJson_result();
                                // The interval (1000) is longer than the total time (200), so
                                // onTick never runs and this simply delays the work by about 200
                                // ms.
                                new CountDownTimer(200, 1000) {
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
                        runOnUiThread(new Runnable() {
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.m_securityException), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeFrag(frageditor);
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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
        int thepencolor = 0;float thesoffnes = 0; int thepenWidth = 0;
        boolean isWithEmboff = false, isWithBlackqueu = false, isWithSoffen = false;
        boolean isWithCurve = false;
        int curving = 0;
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
                    thepenWidth = (int) reader.nextLong();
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
                    curving = (int) reader.nextLong();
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
        if (thetype == null || thepencolor == 0 || thepenWidth == 0 || thesoffnes == 0) {
            return;
        }
        // Final copies are needed so the Runnable below can capture them.
        int finalCurving = curving;
        int finalThepencolor = thepencolor;
        int finalThepenWidth = thepenWidth;
        boolean finalIsWithEmboff = isWithEmboff;
        boolean finalIsWithBlackqueu = isWithBlackqueu;
        boolean finalIsWithSoffen = isWithSoffen;
        float finalThesoffnes = thesoffnes;
        boolean finalIsWithCurve = isWithCurve;
        PainterTools.PENTYPE finalThetype = thetype;
        // reloadElement changes the UI, so it is posted to the main thread while parsing goes on
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
             reloadElement(finalThetype, finalThepencolor, finalThepenWidth, finalIsWithEmboff, finalIsWithBlackqueu,
                                  finalIsWithSoffen,
                                  finalThesoffnes,
                                  finalIsWithCurve, finalCurving);
            }
        });
    }

    /**
     * Writes the page as JSON and closes the stream and pfd, the descriptor behind out; pfd is
     * closed also when the write fails. Returns false on any IOException.
     */
    private boolean writeJsonStream_saveFile(FileOutputStream out, ParcelFileDescriptor pfd, NewFileFrag frag){
        frag.saveBitmap();
        progress_value = 5;
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        // An empty indent writes compact JSON with no line breaks.
        writer.setIndent("");
        progress_value = 10;
        try (pfd) {
            frag.writeJson(writer);
            writer.close();
            out.close();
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
                myHome.leaveSelectionMode();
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
    private void saveFile(NewFileFrag frag){
        startProgressBar();
        final Uri uri1 = Uri.parse(frag.getEncodedPath());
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
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        Toast.makeText(MainActivity.this,getString(R.string.unExpectedError),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                FileOutputStream  fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                                progress_value = 4;
                                isOK[0] = writeJsonStream_saveFile(fileOutputStream,pfd,frag);
                                progress_value = 100;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        if (isOK[0]) {
                                            Toast.makeText(MainActivity.this, getString(R.string.saveMessageTrue), Toast.LENGTH_SHORT).show();
                                            new CountDownTimer(100,200) {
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    launchSaveAs();
                                }
                            });
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.m_securityException),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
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
    private void saveAs(NewFileFrag frag, final String name) {
        startProgressBar();
        progress_value = 2;
        final Uri uri1 = Uri.fromFile(new File(saveOpenResDir, name));
        final String encodedPath = uri1.toString();
        frag.setFragfileName(name);
        frag.setEncodedPath(encodedPath);
        final boolean[] isOK = {false};
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ParcelFileDescriptor pfd = getContentResolver().
                                    openFileDescriptor(uri1, "w");
                            if (pfd == null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopProgessBare();
                                        Toast.makeText(MainActivity.this,getString(R.string.unExpectedError),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                FileOutputStream  fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                                progress_value = 4;
                                isOK[0] = writeJsonStream_saveFile(fileOutputStream,pfd,frag);
                                progress_value = 100;
                                runOnUiThread(new Runnable() {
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
                                                    viewForList.setName(name);
                                                    viewForList.setEncodedPath(encodedPath);
                                                }
                                            }
                                            new CountDownTimer(100,200) {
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.actionFailed),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopProgessBare();
                                    Toast.makeText(MainActivity.this,getString(R.string.m_securityException),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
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
        new Thread(new Runnable() {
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
                        // The try closes pfd also when the write fails.
                        try (pfd) {
                            FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                            writeJsonStream_SaveApp(out);
                            out.close();
                        }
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
     * Reads glob.dat on the calling thread. When the file is missing (a first start), a PDF handed
     * in by the start intent is opened; when it cannot be opened, only the progress bar is stopped.
     */
    private void loadAppData(){
        File f = new File(restorDir,"glob.dat");
        if (f.exists()){
            try {
                ParcelFileDescriptor pfd = getContentResolver().
                        openFileDescriptor(Uri.fromFile(f),
                                "r");
                if (pfd != null){
                    // The reader thread closes m_pfd after reading, so it must point to this
                    // descriptor first.
                    m_pfd = pfd;
                    readJsonStream_ReloadApp(new FileInputStream(pfd.getFileDescriptor()));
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
            openIntentPdf();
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

    private enum DEFAULTFILE{saveOpenDir,imageDir,documentDir}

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
                dropFromList(view);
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
            String childName=((Explorer_fileView)save_list.getChildAt(i)).getName();
            if(childName.equals(s)){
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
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
            m_requestCode=SAVE_AS_PDF;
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
                        // The descriptor is closed by this try, before the result is shown on the
                        // UI thread, and the document by the finally below, on every path.
                        try (parcelFileDescriptor) {
                            pdfDocument.writeTo(new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
                        }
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
                } finally {
                    pdfDocument.close();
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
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
            m_requestCode=OPEN_PDF_FILE;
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
                            waitToLoadPdf(frag, 1);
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
    private void waitToLoadPdf(PDFViewerFragment pdfFrag, int fileCounter){
        Handler handler =new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // fileCounter is this wait's own try number, so waits for two PDFs do not advance
                // each other. At 200 ms per try and 20 tries, the fragment is listed after about 4
                // seconds even if it has not finished loading.
                if (!pdfFrag.isLoaded() && fileCounter!=20){
                    waitToLoadPdf(pdfFrag, fileCounter + 1);
                }else {
                    addtoListView(pdfFrag);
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
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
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
            m_requestCode=SAVE_AS_IMG;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each page of the fragment as its own JPEG into the chosen directory on a worker
     * thread; progress_value is a static field read elsewhere, and every exit path ends by calling
     * stopProgessBare on the UI thread.
     */
    private void saveAsImageRequest(final NewFileFrag frag, final DocumentFile documFileDirectory) {
        startProgressBar();
        progress_value = 5;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (documFileDirectory != null && documFileDirectory.exists()) {
                        progress_value = 10;
                        int i = 1;
                        for (final EditorView view : frag.getPages()) {
                            // Progress moves 5 per page from 10 and is held at 90, so after 16
                            // pages it stays at 90 until the loop ends and 100 is set.
                            progress_value += 5;
                            if (progress_value > 90) progress_value = 90;
                            // Pages are named with the localized "page" string and a 1-based
                            // counter, so the first page is "<page> 1".
                            DocumentFile jpegFile = documFileDirectory.createFile("image/jpeg", MainActivity.this.getString(R.string.page) + " " + i);
                            Uri uri = jpegFile.getUri();
                            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "w");
                            // requireNonNull turns a null descriptor into a NullPointerException,
                            // which the last catch reports as an unexpected error, not as a failed
                            // save.
                            FileOutputStream fos = new FileOutputStream(Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor());
                            // The try closes the descriptor also when compressing or writing
                            // the page throws.
                            try (parcelFileDescriptor) {
                                Bitmap doc = view.getDocBitmap();
                                long free = Runtime.getRuntime().freeMemory();
                                // JPEG quality drops from 100 to 50 when the page bitmap is as
                                // large as the heap's currently free memory; freeMemory is cast to
                                // int, so a free amount above Integer.MAX_VALUE wraps and changes
                                // the comparison.
                                if (doc.getAllocationByteCount() < (int) free)
                                    doc.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                else
                                    doc.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                                fos.close();
                            }
                            i++;
                        }
                        progress_value = 100;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageTrue), Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (final SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    private void deselectButtons() {
        for (View view : laysToolBarButtons) {
            view.setBackground(null);
        }
    }

    /**
     * Highlights the chosen toolbar button and updates the marker, background and selection-menu
     * state from it; the order matters because the layColor branch reads isMarker before it may be
     * reset.
     */
    private void selectToolLayout(View view) {
        // Redrawing markerDraw and resetting the background first makes the marker icon show the
        // current marker color.
        if (view == layMarker) {
            markerDraw.invalidateSelf();
            markerView.setBackground(null);
            markerView.setBackground(markerDraw);
            isMarker = true;
        } else if (view != layColor || !isMarker) {
            markerView.setBackgroundResource(R.drawable.ic_marker);
            isMarker = false;
        }
        isAchir = view == layAchir;

        for (View view1 : laysToolBarButtons) {
            if (view1 != view) {
                view1.setBackground(null);
                //reset nonStatic view parts.
                if (view1 == layFgeo) iconShapes.setBackgroundResource(R.drawable.ic_geo);
            }
        }
        view.setBackgroundResource(R.drawable.selector_toolbare);
        // control Selection menu visibility
        if (view == layRectSelector || view == layPointSelector) {
            selectMenu.setVisibility(View.VISIBLE);
            if (view == layRectSelector)
                PainterTools.option_returnState = PainterTools.CONTROLE.selectionRect;
            else
                PainterTools.option_returnState = PainterTools.CONTROLE.selectionPoint;
        } else if (selectMenu.getVisibility() == View.VISIBLE && (view != layColor && view != layAchir)) {
            selectMenu.setVisibility(View.GONE);
            PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
        }
        // Any palette element left selected is cleared whenever a toolbar tool is chosen.
        for (Element element : elementArrayList) {
            if (element.isSelected) element.deselect();
        }

    }

    private void selectAchirItem(View view) {
        achirselected = true;
        for (View view1 : backgroundList)
            if (view1 == view) view1.setBackgroundResource(R.drawable.selector_toolbare);
            else view1.setBackground(null);
    }

    private void deselectAchirItems() {
        achirselected = false;
        for (View view : backgroundList) view.setBackground(null);
    }

    /**
     * Sends a picked color to one target, in priority order: a palette element being recolored,
     * the page background, the marker, a pending color change on the current editor, and otherwise
     * the pen and text color.
     */
    private void colorAllocation(int color) {
        if (p_ColorIsRequested) {
            p_elementColorRef.changeColor(color);
            // The shared stroke color follows the element only while that element is the selected
            // one, so the preview stays in step with it.
            if (p_elementColorRef.isSelected) {
                PainterTools.strokeColor = color;
                stroke_view.showDraw();
            }

        } else {
            if (isAchir) {
                currentFragEditor.updateBackColor(color);
                achir_colorInd.setBackgroundColor(color);
            } else if (isMarker) {
                updateMarkerColors(color);
            } else if (iscolorChangeRequest) {
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                // With no editor scrolled into view the request is dropped and requestedColor
                // keeps its old value.
                if (currentScrollEditor != null) {
                    currentScrollEditor.colorChangeRequest(color);
                    requestedColor = color;
                }
            } else {
                PainterTools.strokeColor = color;
                PainterTools.textColor = color;
                textview.setTextColor(PainterTools.textColor);
                stroke_view.showDraw();
                myFgeoView.showDraw();
            }
        }
    }

    /**
     * Resets the pen panel to the preset of the pen tapped; pens are matched by view id, and
     * emboss and tail are always cleared first.
     */
    private void selectPen(View view) {
        for (View view1 : penList) view1.setBackground(null);
        view.setBackgroundColor(getColor(R.color.selection_bac5));
        embossEffect.setChecked(false);
        blackTail.setChecked(false);
        if (view.getId() == simpleballPen.getId()) {
            penImage.setBackgroundResource(R.drawable.ballpoint);
            penName.setText(R.string.simpleBallPoint);
            // The progress is written only when it differs, so the seekbar change listener does
            // not run for an unchanged value.
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.ballpoint;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(DEFAULT_CURVING1);

        } else if (view.getId() == simpleRightPen.getId()) {
            penImage.setBackgroundResource(R.drawable.plume2_png);
            penName.setText(R.string.simpleRightPen);
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.rightpen;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(DEFAULT_CURVING2);
        } else if (view.getId() == simpleLeftPen.getId()) {
            penImage.setBackgroundResource(R.drawable.leftpen);
            penName.setText(R.string.simpleLeftPen);
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.leftpen;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(DEFAULT_CURVING2);
        } else if (view.getId() == brush.getId()) {
            penImage.setBackgroundResource(R.drawable.brush);
            penName.setText(R.string.brush);
            // On tablets brush and pipeline start at size 4 instead of defaultpenSize.
            if (isPhone) penSeekbar.setProgress(defaultpenSize);
            else penSeekbar.setProgress(4);
            softnessCheckB.setChecked(false);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.brush;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(DEFAULT_CURVING2);
        } else if (view.getId() == pipeline.getId()) {
            penImage.setBackgroundResource(R.drawable.tubebrush);
            penName.setText(R.string.pipeline);
            if (isPhone) penSeekbar.setProgress(defaultpenSize);
            else penSeekbar.setProgress(4);
            softnessCheckB.setChecked(false);
            // The pipeline pen has no emboss option, so the box is dimmed and disabled; every
            // other pen turns it back on.
            embossEffect.setAlpha(.5f);
            embossEffect.setEnabled(false);
            PainterTools.mtype = PainterTools.PENTYPE.pipeline;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(DEFAULT_CURVING2);
        }
        // The pen image background set above is copied to the panel icon and the toolbar button so
        // all three match.
        penIcon.setBackground(penImage.getBackground());
        toolButtonIcon.setBackground(penImage.getBackground());
        stroke_view.showDraw();
    }

    /**
     * New palette entries go to the front of both the list and the layout, keeping list index
     * equal to child index.
     */
    private void pen_addToPalette(PainterTools.PENTYPE mytype, int color, int size, boolean emboss, boolean tail, boolean dejag, float curving, boolean isMarker, int softness) {
        if (pal_emptyView.getVisibility() == View.VISIBLE)
            pal_emptyView.setVisibility(View.GONE);

        Element elem = new Element(this, mytype, color, size, emboss, tail, dejag, curving, isMarker, softness);
        elementArrayList.add(0, elem);
        paletteBody.addView(elem, 0);
    }

    /**
     * Unlike pen_addToPalette, reloaded entries are appended, so restored entries keep their saved
     * order.
     */
    private void reloadElement(PainterTools.PENTYPE mytype, int color, int size, boolean emboss, boolean tail, boolean dejag, float curving, boolean isMarker, int softness) {
        if (pal_emptyView.getVisibility() == View.VISIBLE)
            pal_emptyView.setVisibility(View.GONE);

        Element elem = new Element(this, mytype, color, size, emboss, tail, dejag, curving, isMarker, softness);
        elementArrayList.add(elem);
        paletteBody.addView(elem);
    }

    /**
     * Removes the first selected palette element and selects the one that takes its index, or the
     * previous one if it was last; with no selection nothing changes.
     */
    private void palette_delete() {
        boolean canselect = false;
        int index = 0;
        for (Element f : elementArrayList) {
            if (f.isSelected) {
                index = elementArrayList.indexOf(f);
                paletteBody.removeView(f);
                elementArrayList.remove(f);
                canselect = true;
                // The break is needed: removing from elementArrayList while iterating would
                // otherwise throw ConcurrentModificationException.
                break;
            }
        }
        if (canselect) {
            // An empty palette shows the empty placeholder again.
            if (elementArrayList.isEmpty()) pal_emptyView.setVisibility(View.VISIBLE);
            else {
                if (index <= elementArrayList.size() - 1)
                    elementArrayList.get(index).select();
                else elementArrayList.get(index - 1).select();
            }
        }
    }

    public void selectFontList(Custom_SpinnerTextView me) {
        fontlistView.selectView(me);
        fontText.setText(me.getText());
        PainterTools.textFont = me.getTextFont();
        fontText.setTypeface(PainterTools.textFont);
        textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
        // textHeight is read after the typeface change, but the TextView may not be laid out again
        // yet, so the value can still be from the previous font.
        PainterTools.textHeight = textview.getHeight();
        // The font is applied to selected text only on an editor fragment that has text selected;
        // otherwise only the defaults change.
        if (PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag && currentFragEditor.getCurrentScrollEditor() != null && currentFragEditor.getCurrentScrollEditor().isHasTextSelected())
            currentFragEditor.getCurrentScrollEditor().modifFont(PainterTools.textFont);
        popupFonts.dismiss();
    }

    private void addArabicFonts() {
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "المراعي", getResources().getFont(R.font.almarai)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "أميري", getResources().getFont(R.font.amiri)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "الرقعة", getResources().getFont(R.font.arefruqaa)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "القاهرة", getResources().getFont(R.font.cairo)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "المسيري", getResources().getFont(R.font.elmessiri)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "لطيف", getResources().getFont(R.font.lateef_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "شهرزاد", getResources().getFont(R.font.scheherazade)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "تجوال", getResources().getFont(R.font.tajawal)));
    }

    private void addLatinFonts() {
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Charm", getResources().getFont(R.font.charm)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Courier", getResources().getFont(R.font.courier)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Great Vibes", getResources().getFont(R.font.greatvibes_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Italiano", getResources().getFont(R.font.italianno_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Kotta One", getResources().getFont(R.font.kottaone_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Monsieur La Doulaise", getResources().getFont(R.font.monsieurladoulaise_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "MrsSaint Delafield", getResources().getFont(R.font.mrssaintdelafield_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Petit Forma Script", getResources().getFont(R.font.petitformalscript_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Roboto Slab", getResources().getFont(R.font.robotoslab_variablefont_wght)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Rochester", getResources().getFont(R.font.rochester_regular)));
    }

    /**
     * Disabled shapes are ignored entirely. Otherwise this selects one shape icon, deselects the
     * rest and resets the pending shape type to neutre.
     */
    private void selectFgeo(FormFgeoIcon fgeo, boolean updateToolButt) {
        if (!fgeo.isDisableForm()) {
            for (FormFgeoIcon z : fgeoIconsList) {
                if (z == fgeo) {
                    z.selectForm();
                    mainFgeoIcon = z.getDrawableResource();
                    if (updateToolButt) {
                        iconShapes.setBackgroundResource(mainFgeoIcon);
                        // The toolbar button is scaled to 1.4 while it shows a shape icon.
                        toolButtonIcon.setScaleX(1.4f);
                        toolButtonIcon.setScaleY(1.4f);
                        toolButtonIcon.setBackgroundResource(mainFgeoIcon);
                    }
                } else z.deselectForm();
            }
            PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
        }
    }

    /**
     * Highlights one dash style, redraws the shape preview and closes the shape popup.
     */
    private void selectdash(View view) {
        for (View z : dashesList) z.setBackground(null);
        view.setBackgroundColor(getColor(R.color.selection_bac5));
        myFgeoView.showDraw();
        popupSubFgeo.dismiss();
    }

    private void selectColorIcon(FrameLayout frameLayout) {
        coloriconSelected = true;
        for (FrameLayout vue : colorIconsList) {
            vue.setBackground(null);
        }
        frameLayout.setBackgroundResource(R.drawable.cadre_selection);
        if (frameLayout == blackicon) {
            colorsRectListener_color = getColor(R.color.m_black);
        } else if (frameLayout == blueicon) {
            colorsRectListener_color = getColor(R.color.m_blue);
        } else if (frameLayout == greenicon) {
            colorsRectListener_color = getColor(R.color.m_green);
        } else if (frameLayout == redicon) {
            colorsRectListener_color = getColor(R.color.m_red);
        } else if (frameLayout == whiteicon) {
            colorsRectListener_color = getColor(R.color.m_white);
        }
        int i;
        // The picker bar is parked at the top edge for black, the bottom row (height - 1, the last
        // valid pixel) for white, and mid-height for the other colours; i is the row sampled from
        // the gradient bitmap.
        int height = colorsRectListener.getHeight();
        if (frameLayout == blackicon) {
            // Black and white sit at the ends of the gradient, so they are flagged as not
            // coloured.
            notcolored = true;
            i = 0;
            rectPicker.setY(((i - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        } else if (frameLayout == whiteicon) {
            notcolored = true;
            i = height - 1;
            rectPicker.setY(((i - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        } else {
            notcolored = false;
            i = height / 2;
            rectPicker.setY(((height / 2.0f - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        }
        // The gradient is redrawn into the backing bitmap before sampling so getPixel reads the
        // current drawable, not a stale frame.
        colorsRectListener_drawble.invalidateSelf();
        colorsRectListener_drawble.draw(colorsRectListener_canvas);
        try {
            // getPixel throws IllegalArgumentException when the coordinates fall outside the
            // bitmap, as with a zero height before layout; the selection then keeps its previous
            // picker colour.
            int pixel = colorsRectListener_bitmap.getPixel(colorsRect_halfX, i);
            // Rebuilding the colour from red, green and blue drops the pixel's alpha, so the
            // picker colour is always opaque.
            rectPickerColor = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            rectPickerDrawable.invalidateSelf();
            colorAllocation(rectPickerColor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void deselectionIcons() {
        coloriconSelected = false;
        notcolored = false;
        for (FrameLayout vue : colorIconsList) {
            vue.setBackground(null);
        }
    }

    public void buildNewFileFrag() {
        NewFileFrag newFrag = NewFileFrag.newInstance(this);
        String str = getString(R.string.name_of_newFile);
        int i = 1;
        // Setting i2 to -1 restarts the scan after each rename, so the chosen name is unique
        // against every entry; with names "N" and "N 1" already taken the result is "N 2".
        for (int i2 = 0; i2 < listView.size(); i2++) {
            if (listView.get(i2).getName().equals(str)) {
                str = getString(R.string.name_of_newFile) + " " + i;
                i++;
                i2 = -1;
            }
        }
        newFrag.setFragfileName(str);
        m_PagerAdapter.m_addFragment(newFrag, str, true);
        // The 200 ms delay lets the adapter attach the new fragment before its first-page capture
        // is taken for the home list.
        new CountDownTimer(200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                addtoListView(newFrag);
                newFile_showAds();
            }
        }.start();
    }

    private void removeFrag(FragmentId fragmentId) {
        m_PagerAdapter.m_removeFrag(fragmentId, fragmentId.getFragName());
        removeDot();
        // Re-selecting the current item refreshes the dots and state after the page count shrinks.
        onPageSelected(m_viewpager.getCurrentItem());
    }

    private void removeAllfrag() {
        m_PagerAdapter.m_removeAll();
        removeAllDots();
        onPageSelected(0);
    }

    private void addtoListView(FragmentId fragmentId) {
        String fragName = fragmentId.getFragName();
        ViewForList viewForList = new ViewForList(this, myHome, fragName);
        viewForList.setFragment(fragmentId);
        viewForList.setEncodedPath(fragmentId.getEncodedPath());
        if (fragmentId.getMytype() == FragmentId.TYPE.pdfFrag)
            viewForList.setPdf(true);
        viewForList.createCapture(fragmentId.firstPageBitmap(),false);
        // Both home pages and listView receive the new entry at index 0, keeping the three lists
        // in the same order.
        myHome.addPage1(viewForList, 0);
        listView.add(0, viewForList);
        myHome.addPage2(viewForList, 0);
    }

    private void removeFromList(ViewForList viewForList) {
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
        // An entry with an empty encoded path was never saved, so it is dropped outright; a saved
        // one is marked closed and put back.
        if (!viewForList.getEncodedPath().equals("")) {
            viewForList.setClosed();
            if (listView.size() >= 1) {
                boolean alloc = false;
                // insert before the first closed document
                for (ViewForList viewForList1 : listView) {
                    if (viewForList1.isClosed() && !alloc) {
                        int position = listView.indexOf(viewForList1);
                        listView.add(position, viewForList);
                        myHome.addPage2(viewForList, position);
                        myHome.addPage1(viewForList, position);
                        alloc = true;
                        break;
                    }
                }
                if (!alloc) {
                    listView.add(viewForList);
                    myHome.addPage2(viewForList);
                    myHome.addPage1(viewForList);
                }
            } else {
                listView.add(viewForList);
                myHome.addPage2(viewForList);
                myHome.addPage1(viewForList);
            }
        }
    }

    private void clearDocList() {
        for (int i = 0; i < listView.size(); i++) {
            ViewForList viewForList = listView.get(i);
            if (viewForList.getEncodedPath().equals("")) {
                myHome.removePage1(viewForList);
                // Removing shifts later entries left, so i is stepped back to visit the element
                // that moved into this slot.
                listView.remove(viewForList);
                myHome.removePage2(viewForList);
                i--;
            } else if (!viewForList.isClosed()) {
                viewForList.setClosed();
            }
        }
    }

    public void dropFromList(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
    }

    public void deleteSelectedView_home() {
        for (int i = 0; i < listView.size(); i++) {
            ViewForList viewForList = listView.get(i);
            if (viewForList.m_isChecked()) {
                if (!viewForList.isClosed())
                    removeFrag(viewForList.getFragmentId());
                dropFromList(viewForList);
                // The removed entry leaves the list, so the index is stepped back to avoid
                // skipping its neighbour.
                i--;
            }
        }
        // Once nothing is left the home screen leaves list mode.
        if (listView.isEmpty()) {
            myHome.leaveSelectionMode();
            myHome.select_animFrameButton();
        }
    }

    public void openViewForList(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
        if (viewForList.isPdf())
            openPDFfileFrag(Uri.parse(viewForList.getEncodedPath()), viewForList.getCurrentPage() -1);
        else
            readJsonStream_openFile(Uri.parse(viewForList.getEncodedPath()));
    }


    public void selectViewForlist(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        int index = m_PagerAdapter.getItemPosition(viewForList.getFragmentId());
        m_viewpager.setCurrentItem(index);
    }

    private void m_gohome() {
        // Item 0 of the pager is the home page.
        m_viewpager.setCurrentItem(0);
    }

    public void addDots(boolean addDot) {
        if (!addDot)
            return;
        View view = new View(this);
        LinearLayout.LayoutParams params;
        if (isPhone) {
            params = new LinearLayout.LayoutParams((int) px(7f), (int) px(7f));
            params.setMarginEnd((int) px(2f));
            params.setMarginStart((int) px(2f));
        } else {
            params = new LinearLayout.LayoutParams((int) px(10f), (int) px(10f));
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMarginEnd((int) px(3f));
            params.setMarginStart((int) px(3f));
        }
        view.setBackgroundResource(R.drawable.dot_noactivetab);
        view.setLayoutParams(params);
        dots.add(view);
        homeDots_lay.addView(view);
    }

    public void removeDot() {
        // Dots are interchangeable, so closing any page removes the last one; calling this with no
        // dots throws IndexOutOfBoundsException.
        homeDots_lay.removeView(dots.get(dots.size() - 1));
        dots.remove(dots.get(dots.size() - 1));
    }

    private void removeAllDots() {
        homeDots_lay.removeAllViews();
        dots.clear();
    }

    private void updateDots(int i) {
        int i2 = 0;
        while (i2 < dots.size()) {
            int i3 = i2 + 1;
            // Page i maps to dot i - 1 because page 0 is home and has no dot; passing 0 leaves
            // every dot inactive.
            if (i3 == i) {
                dots.get(i2).setBackgroundResource(R.drawable.dot_activetab);
            } else {
                dots.get(i2).setBackgroundResource(R.drawable.dot_noactivetab);
            }
            i2 = i3;
        }
    }

    private void mainMenuFrame_show() {
        mainMenuFrame.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).playOn(mainMenuFrame);
    }

    private void mainMenuFrame_dismiss() {
        YoYo.with(Techniques.FadeOut).duration(400).playOn(mainMenuFrame);
        // The view is hidden only after the 400 ms fade ends, otherwise the fade-out would be cut
        // short.
        new CountDownTimer(400, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mainMenuFrame.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * A true argument hides the toolbar; callers pass the current shown state to toggle it.
     */
    private void showToolBare(boolean dismiss) {
        if (dismiss) {
            if (isRTL)
                YoYo.with(Techniques.FadeOutRight).duration(400).playOn(toolbarScrollView);
            else
                YoYo.with(Techniques.FadeOutLeft).duration(400).playOn(toolbarScrollView);
            toolButton.setBackground(null);
            // The extra 50 ms keeps the touch overlay up until the 400 ms fade-out has finished.
            new CountDownTimer(400 + 50, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    frameListner.setVisibility(View.GONE);
                    deselectButtons();
                }
            }.start();
            toolbarShown = false;
        } else {
            frameListner.setVisibility(View.VISIBLE);
            if (isRTL)
                YoYo.with(Techniques.FadeInRight).duration(400).playOn(toolbarScrollView);
            else
                YoYo.with(Techniques.FadeInLeft).duration(400).playOn(toolbarScrollView);
            toolButton.setBackgroundResource(R.drawable.selector_toolbare);
            toolbarShown = true;
        }
    }

    private void outOf_frameListner() {
        if (borderWindShown)
            showBorderWindow(borderWindShown);
        // The border window is closed before the toolbar so its pending text-size or colour
        // changes are committed first.
        showToolBare(toolbarShown);
    }

    /**
     * A true argument hides the window; only one child panel is expected to be visible, and the
     * first visible one is found and hidden after the animation.
     */
    private void showBorderWindow(boolean borderWindBare) {
        View view;
        View vue = null;
        if (borderWindBare) {
            if (isRTL)
                YoYo.with(Techniques.FadeOutLeft).duration(400).playOn(borderwindow);
            else
                YoYo.with(Techniques.FadeOutRight).duration(400).playOn(borderwindow);
            borderWindShown = false;
            int i = 0;
            while (true) {
                if (i >= borderwindow.getChildCount()) {
                    view = vue;
                    break;
                }
                view = borderwindow.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    break;
                }
                i++;
            }
            if (view != null && view.getVisibility() == View.VISIBLE) {
                View finalVi = view;
                new CountDownTimer(400, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        finalVi.setVisibility(View.GONE);
                    }
                }.start();
                // Leaving the text panel commits a pending text size, and leaving the colour panel
                // finishes a pending colour request.
                if (view != textFrame) {
                    if (view == colorFrame) {
                        m_ifcolorDismiss();
                    }
                } else {
                    if (textSizeRequest) {
                        textSizeEditor.take_modifiedTexSize(PainterTools.textSize);
                        textSizeRequest = false;
                    }
                }
            }
        } else {
            if (isRTL)
                YoYo.with(Techniques.SlideInLeft).duration(400).playOn(borderwindow);
            else
                YoYo.with(Techniques.SlideInRight).duration(400).playOn(borderwindow);
            borderWindShown = true;
        }
    }

    private void changeBorderWindow(View view) {
        // Only the first visible child is hidden; its pending change is committed unless it is the
        // panel being shown again.
        for (int i = 0; i < borderwindow.getChildCount(); i++) {
            View vue = borderwindow.getChildAt(i);
            if (vue.getVisibility() == View.VISIBLE) {
                vue.setVisibility(View.GONE);
                if (vue != view) {
                    if (vue == textFrame) {
                        if (textSizeRequest) {
                            textSizeEditor.take_modifiedTexSize(PainterTools.textSize);
                            textSizeRequest = false;
                        }
                    } else if (vue == colorFrame) {
                        m_ifcolorDismiss();
                    }
                }
                break;
            }
        }
        // A null view just hides the current panel.
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    private void m_ifcolorDismiss() {
        // A palette colour request takes priority and reopens the palette; otherwise a pending
        // change is saved to the current editor, which needs currentFragEditor to be set.
        if (p_ColorIsRequested) {
            if (palette.getVisibility() == View.GONE) {
                palette_show();
            }
            p_ColorIsRequested = false;
        } else if (iscolorChangeRequest) {
            currentFragEditor.getCurrentScrollEditor().saveColorChange(requestedColor);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The click is forwarded so accessibility services and click listeners see the touch;
        // every branch below returns true, so this handler consumes the whole gesture.
        view.performClick();
        int id = view.getId();
        // The fade plays on press for every view except addPDFShot, which plays its own shorter
        // fade on release, and only when a shot is ready.
        if (event.getAction() == MotionEvent.ACTION_DOWN && id != R.id.addPDFShot) {
            YoYo.with(Techniques.FadeIn)
                    .duration(400)
                    .playOn(view);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (id == R.id.layMainMenu) {
                // While the home list overlay is open, the first tap on the main menu button only
                // closes that overlay.
                if (myHome.getOutListListener().getVisibility() == View.VISIBLE) {
                    myHome.leaveSelectionMode();
                } else {
                    if (saveAsList.getVisibility() == View.VISIBLE) {
                        saveAsList_dismiss();
                    }
                    // The save button and "save as" entry are shown only while an editor fragment
                    // is current, and hidden for home or PDF viewer fragments.
                    if (PainterTools.currentFragment != null
                            &&
                            PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag) {
                        if (button_save.getVisibility() == View.GONE) {
                            button_save.setVisibility(View.VISIBLE);
                            saveAsLay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (button_save.getVisibility() == View.VISIBLE) {
                            button_save.setVisibility(View.GONE);
                            saveAsLay.setVisibility(View.GONE);
                        }
                    }
                    mainMenuFrame_show();
                }
                return true;
            }
// ----------------------------------------------------------------------------------------
// La partie menu principal commence ici *************
// ----------------------------------------------------------------------------------------
            else if (id == R.id.boutonOpenFile) {
                mainMenuFrame_dismiss();
                showPopupOpenFile();
                return true;
            } else if (id == R.id.boutonSave) {
                mainMenuFrame_dismiss();
                saveFile(currentFragEditor);
                return true;
            } else if (id == R.id.save_save) {
                // An empty name is not saved. It is filled with the current fragment's name and
                // selected, so a second press confirms it.
                String fileName = save_editor.getText().toString();
                if (fileName.isEmpty()) {
                    save_editor.setText(PainterTools.currentFragment.getFragName());
                    save_editor.selectAll();
                    return true;
                } else if (fileName.charAt(0) == ' ') {
                    save_editor.setText(fileName.substring(1));
                }
                // The keyboard is hidden before the dialog closes, while the editor still has a
                // window token.
                InputMethodManager inputm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputm.hideSoftInputFromWindow(save_editor.getWindowToken(), 0);

                dialogSaveExp.dismiss();
                saveAs(currentFragEditor, checkName(save_editor.getText().toString()));
                return true;
            } else if (id == R.id.del_exp) {
                deleteExpList();
                return true;
            } else if (id == R.id.cancel_exp) {
                longClickExpList(false);
                return true;
            } else if (id == R.id.boutonNewFile) {
                buildNewFileFrag();//creation d un nouveau fichier
                mainMenuFrame_dismiss();
                return true;
            } else if (id == R.id.layoutAchir) {
                deselectAchirItems();
                if (progressBodeLay.getVisibility() == View.VISIBLE) {
                    progressBodeLay.setVisibility(View.GONE);
                }

                selectToolLayout(layAchir);
                achir_colorInd.setBackgroundColor(
                        currentFragEditor.getFragBackColor());
                boolean hasBackImage = currentFragEditor.hasBackImage();

                // This flag is raised only when setChecked below will really flip the box, so the
                // box's change handling can tell the sync from a user toggle.
                if (achirImageCheckBox.isChecked() != hasBackImage) {
                    achirImgCheckOnly = true;
                }
                achirImageCheckBox.setChecked(hasBackImage);
                changeBorderWindow(achirFrame);

                // The border window is opened only when hidden. It is not toggled closed when
                // switching tools.
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.openPdfFileID) {
                openPdfFileRequest();
                mainMenuFrame_dismiss();
                return true;
            } else if (id == R.id.settingID) {
                mainMenuFrame_dismiss();
                dialogSetting.show();
                return true;

            } else if (id == R.id.saveAsLay) {
                saveAsList_show();
                return true;
            } else if (id == R.id.saveAs_app) {
                mainMenuFrame_dismiss();
                launchSaveAs();
                return true;
            } else if (id == R.id.saveAs_pdf) {
                mainMenuFrame_dismiss();
                saveFileAs_pdf(currentFragEditor);
                return true;
            } else if (id == R.id.saveAs_image) {
                mainMenuFrame_dismiss();
                takeNameOfAlbum(currentFragEditor);
                // The dialog is anchored at the centre of framHolder.
                popupSaveAlbum.showAtLocation(framHolder, Gravity.CENTER, 0, 0);

                return true;
            } else if (id == R.id.saveAlbum) {
                String albumSt = albumName.getText().toString();
                // Unlike save_save, both an empty name and a leading space only fix the text and
                // return, so the user must press again to save.
                if (albumSt.isEmpty()) {
                    albumName.setText(saveFrag.getFragName());
                    return true;
                } else if (albumSt.charAt(0) == ' ') {
                    albumName.setText(albumSt.substring(1));
                    return true;
                }
                popupSaveAlbum.dismiss();
                saveFileAs_image();
                return true;
            } else if (id == R.id.ignoreAlbum) {
                popupSaveAlbum.dismiss();
                return true;

            } else if (id == R.id.removeAll) {
                mainMenuFrame_dismiss();
                dialogRemoveAll.show();
                return true;
            } else if (id == R.id.remove_removeAll) {
                dialogRemoveAll.dismiss();
                //mettre a jour les liste view avec les nouveau resultats

                for (ViewForList listView : listView) {
                    if (!listView.isClosed()) {
                        if (listView.getFragmentId().getSavedBitmap() != null) {
                            listView.updateCapture(listView.getFragmentId().getSavedBitmap());
                        }
                        listView.setCurrentPage(listView.getFragmentId().getCurrentPage());
                    }
                }
                removeAllfrag();
                clearDocList(); // supprimer tous les ficheries ouvert de la list
                return true;
            } else if (id == R.id.ignore_removeAll) {
                dialogRemoveAll.dismiss();
                return true;
            } else if (id == R.id.exitID) {
                mainMenuFrame_dismiss();
                // The rating prompt replaces the close dialog only when the rating button is
                // visible, there is a connection and threeCounter is above 2. The counter is then
                // reset, so the next exit shows the close dialog.
                if(ratingbutton.getVisibility()==View.VISIBLE && isconnected() && threeCounter>2) {
                    rating_dialog.show();
                    threeCounter=0;
                } else
                dialogCloseApp.show();
                return true;
            } else if (id == R.id.home_button) {
                m_gohome();
                return true;
            }
// ----------------------------------------------------------------------------------------
// La partie menu principal se termine ici *************
// La partie paletteLayout commence ici *****************
// ----------------------------------------------------------------------------------------

            else if (id == R.id.paletteLayout) {
                if (palette.getVisibility() == View.VISIBLE) {
                    palette_dismiss();
                    // palVisibleForPager records whether the palette was opened on purpose,
                    // separate from its current visibility.
                    palVisibleForPager = false;
                } else {
                    palette_show();
                    palVisibleForPager = true;
                }
                return true;
            } else if (id == R.id.toolButton) {
                changeBorderWindow(null);
                showToolBare(toolbarShown);
                return true;
            } else if (id == R.id.layoutPen) {
                PainterTools.option = PainterTools.CONTROLE.pen;
                selectToolLayout(layoutPen);

                // Only the first selected element is deselected. The loop stops there, so at most
                // one element is expected to be selected.
                Iterator<Element> iterator = elementArrayList.iterator();
                while (iterator.hasNext()) {
                    Element next = iterator.next();
                    if (next.isSelected) {
                        next.deselect();
                        break;
                    }
                }

                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                toolButtonIcon.setBackground(penImage.getBackground());
                changeBorderWindow(penFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.openSubPopupPen) {
                // In RTL the popup is placed by hand, centred under the anchor, because a
                // drop-down starts at the anchor's left edge. For example, a 100px anchor and a
                // 60px popup give x + 20, and it sits 6dp below the anchor.
                if (isRTL) {
                    int[] location = new int[2];
                    openSubPopupPen.getLocationInWindow(location);
                    int x = location[0];
                    int y = location[1];

                    int extraWidth = openSubPopupPen.getWidth() - subPopupPen.getWidth();
                    subPopupPen.showAtLocation(framHolder, Gravity.TOP | Gravity.START, x + extraWidth / 2,
                            y + openSubPopupPen.getHeight() + (int) px(6));
                } else {
                    subPopupPen.showAsDropDown(openSubPopupPen, 0, (int) px(8));
                }

                return true;
            } else if (id == R.id.p_addtoPalette) {
                // The softness slider is stored in tenths, so progress 25 becomes 2.5f.
                pen_addToPalette(PainterTools.mtype,
                        PainterTools.strokeColor,
                        penSeekbar.getProgress(),
                        embossEffect.isChecked(),
                        blackTail.isChecked(),
                        softnessCheckB.isChecked(),
                        softSeekbar.getProgress() / 10f,
                        curvingCheckBox.isChecked(),
                        curvingSeekBar.getProgress());
                Toast.makeText(this, getString(R.string.itemAddedPal),
                        Toast.LENGTH_SHORT).show();
                return true;
            } else if (id == R.id.deletePalette) {
                palette_delete();
                return true;
            } else if (id == R.id.layoutColor) {
                selectToolLayout(layColor);
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                // A colour pick applies to the selection only when the page has selected items.
                // Otherwise it sets the drawing colour.
                iscolorChangeRequest = currentScrollEditor != null
                        && currentScrollEditor.hasSelectionItems();
                changeBorderWindow(colorFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                Iterator<Element> iterator = elementArrayList.iterator();
                while (iterator.hasNext()) {
                    Element next = iterator.next();
                    if (next.isSelected) {
                        next.deselect();
                        break;
                    }
                }

                return true;
            } else if (id == R.id.layoutRectSelector) {

                PainterTools.option = PainterTools.CONTROLE.selectionRect;
                // Selection icons are drawn at 1.4x scale, while the pen, marker and eraser icons
                // are reset to 1x.
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);

                toolButtonIcon.setBackgroundResource(R.drawable.ic_select);

                selectToolLayout(layRectSelector);
                // Here the border window is closed if open, which is the opposite of the drawing
                // tools.
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                // With the tick interval longer than the total time, this timer works as a 450ms
                // delayed call. The border content is cleared only after the window has had time
                // to close.
                new CountDownTimer(450, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        changeBorderWindow(null);
                    }
                }.start();

                return true;
            } else if (id == R.id.layoutPointSelector) {
                PainterTools.option = PainterTools.CONTROLE.selectionPoint;
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);

                toolButtonIcon.setBackgroundResource(R.drawable.ic_point_selector);

                selectToolLayout(layPointSelector);
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                new CountDownTimer(450, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        changeBorderWindow(null);
                    }
                }.start();

                return true;
            } else if (id == R.id.page_toolsbutton) {
                // The page under the current scroll editor becomes PainterTools.selectedPage, the
                // target of the add, remove, clean and PDF-shot actions below.
                if (PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag &&
                        currentFragEditor.getCurrentScrollEditor() != null) {
                    currentFragEditor.getCurrentScrollEditor().selectPage();
                    PainterTools.selectedPage = currentFragEditor.getCurrentScrollEditor();
                }
                pageToolsFrame_show();
                return true;
            } else if (id == R.id.selectMenu) {
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (currentScrollEditor != null) {
                    if (currentScrollEditor.isHasTextSelected()) {
                        textSelMenu.setVisibility(View.VISIBLE);
                    } else {
                        textSelMenu.setVisibility(View.GONE);
                    }

                    if (currentScrollEditor.isHasImageSelected()) {
                        colorMenuSel.setVisibility(View.GONE);
                    } else {
                        colorMenuSel.setVisibility(View.VISIBLE);
                    }
                }

                // The menu background shows the opened state.
                popupSelection.showAsDropDown(selectMenu, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                selectMenu.setBackgroundResource(R.drawable.cadre_popup_pen1);
                return true;
            } else if (id == R.id.moveSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    popupSelection.dismiss();
                    PainterTools.option = PainterTools.CONTROLE.move;
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }

                return true;
            } else if (id == R.id.colorSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();

                iscolorChangeRequest = scrollEditor != null && scrollEditor.hasSelectionItems();

                if (iscolorChangeRequest) {
                    popupSelection.dismiss();
                    if (!toolbarShown) {
                        showToolBare(toolbarShown);
                    }
                    changeBorderWindow(colorFrame);

                    if (!borderWindShown) {
                        showBorderWindow(borderWindShown);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }

                return true;
            } else if (id == R.id.copySelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.copy();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.cutSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.cut();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.pastSelMenu) {
                // The shared static copyList is tested here, so pasting works across documents.
                // Nothing is pasted when the list is empty.
                if (copyList.isEmpty()) {
                    Toast.makeText(this, getString(R.string.empty_past_list), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                    if (scrollEditor != null) {
                        scrollEditor.paste();
                    }
                }

                return true;
            } else if (id == R.id.viewModifText) {
                currentFragEditor.getCurrentScrollEditor().modifText();
                popupSelection.dismiss();
                return true;
            } else if (id == R.id.viewTextWindow) {
                //view un texte selectionner pour le modifier 
                popupSelection.dismiss();
                // This assumes a text selection exists. The first selected text sets up the text
                // panel, and direction buttons are disabled because an existing text keeps its
                // direction.
                updatepopupText((Custom_TextEdit) currentFragEditor.getCurrentScrollEditor()
                        .getSelectiontextlist().get(0));
                text_RTL.setEnabled(false);
                text_RTL.setAlpha(0.5f);
                text_LTR.setEnabled(false);
                text_LTR.setAlpha(0.5f);
                if (!toolbarShown) {
                    showToolBare(toolbarShown);
                }
                changeBorderWindow(textFrame);
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }
                // textview's height is read once and cached. If the border window was just opened
                // it has not been laid out yet and would report 0, so the read waits 400ms.
                if (PainterTools.textHeight == 0) {
                    if (borderWindShown) {
                        PainterTools.textHeight = textview.getHeight();
                    } else {
                        new CountDownTimer(400, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                PainterTools.textHeight = textview.getHeight();
                            }
                        }.start();
                    }
                }
                return true;
            } else if (id == R.id.garbageSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.toGarbage();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.layoutMarker) {
                PainterTools.option = PainterTools.CONTROLE.marker;
                markerDraw2.invalidateSelf();

                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                // The background is cleared first so the invalidated marker drawable is attached
                // again and redrawn.
                toolButtonIcon.setBackground(null);
                toolButtonIcon.setBackground(markerDraw2);

                selectToolLayout(layMarker);
                changeBorderWindow(markerFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.layoutFgeo) {
                PainterTools.option = PainterTools.CONTROLE.fgeo;
                selectToolLayout(layFgeo);
                iconShapes.setBackgroundResource(mainFgeoIcon);
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);
                toolButtonIcon.setBackgroundResource(mainFgeoIcon);

                myFgeoView.showDraw();
                if (PainterTools.currentFragment != null
                        && PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor != null) {
                    currentFragEditor.initialisePaint();
                }
                changeBorderWindow(shapesFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.dashlist) {
                int dp;
                // The popup opens above the dash button. The negative y offset is its height plus
                // 35dp on phones or 60dp on larger screens.
                if (isPhone) {
                    dp = 35;
                } else {
                    dp = 60;
                }
                popupSubFgeo.showAsDropDown(
                        dashbutton, 0, -popupSubFgeo.getHeight() - (int) px(dp));
                return true;
            } else if (id == R.id.selectedImg) {
                popupSubFgeo2.showAsDropDown(selectedImg, 0, 10);
                return true;
            } else if (id == R.id.loadImg) {
                importImgElement();
                return true;
            } else if (id == R.id.arrowToDelete) {
                if (deleteImgEl.getVisibility() == View.GONE) {
                    deleteImgEl.setVisibility(View.VISIBLE);
                } else {
                    deleteImgEl.setVisibility(View.GONE);
                }
                return true;
            } else if (id == R.id.deleteImgElement) {
                deleteFgeoImg();
                return true;
            } else if (id == R.id.imgTranLay) {
                PainterTools.mImgTransf = PainterTools.IMGTRANSFORM.translate;
                imgTranslate.setBackgroundResource(R.drawable.selected_cadre);
                imgRotate.setBackground(null);
                return true;
            } else if (id == R.id.imgRotLay) {
                PainterTools.mImgTransf = PainterTools.IMGTRANSFORM.rotate;
                imgTranslate.setBackground(null);
                imgRotate.setBackgroundResource(R.drawable.selected_cadre);
                return true;
            } else if (id == R.id.layoutErasor) {
                PainterTools.option = PainterTools.CONTROLE.erasor;
                selectToolLayout(layErasor);
                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                toolButtonIcon.setBackgroundResource(R.drawable.erasor);

                changeBorderWindow(erasorFrame);
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.layoutText) {
                PainterTools.option = PainterTools.CONTROLE.text;
                selectToolLayout(layText);
                if (PainterTools.currentFragment != null
                        &&
                        PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor != null) {

                    if (currentFragEditor.getCurrentScrollEditor() != null
                            &&
                            currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                        text_RTL.setEnabled(false);
                        text_RTL.setAlpha(0.5f);
                        text_LTR.setEnabled(false);
                        text_LTR.setAlpha(0.5f);
                        updatepopupText((Custom_TextEdit) currentFragEditor.getCurrentScrollEditor()
                                .getSelectiontextlist().get(0));
                    } else if (!text_LTR.isEnabled()) {
                        text_RTL.setEnabled(true);
                        text_RTL.setAlpha(1f);
                        text_LTR.setEnabled(true);
                        text_LTR.setAlpha(1f);
                    }
                }
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);
                if (isRTL) {
                    toolButtonIcon.setBackgroundResource(R.drawable.text_ae);
                } else {
                    toolButtonIcon.setBackgroundResource(R.drawable.ic_text);
                }
                changeBorderWindow(textFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                if (PainterTools.textHeight == 0) {
                    if (borderWindShown) {
                        PainterTools.textHeight = textview.getHeight();
                    } else {
                        new CountDownTimer(400, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                PainterTools.textHeight = textview.getHeight();
                            }
                        }.start();
                    }
                }


                return true;
            } else if (id == R.id.capture_pdfPage) {
                pageToolsFrame_dismiss();
                // This cast assumes the PDF viewer is the current fragment, since this control is
                // reached from the page tools shown there.
                PDFViewerFragment viewerFrag = (PDFViewerFragment) PainterTools.currentFragment;
                pdfPageShot = viewerFrag.takeShotForCurrentPage();
                // The success state is read after the shot call. Only then does the add-shot
                // button become active and fully opaque.
                if (viewerFrag.takeShotState()) {
                    Toast.makeText(this, getString(R.string.pageShotMessage), Toast.LENGTH_SHORT)
                            .show();
                    canAddPDFShot = true;
                    view_addPDFfShot.setAlpha(1f);
                } else {
                    Toast.makeText(this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.addPDFShot) {
                // The 200ms delay lets the fade finish before the page is changed. selectedPage is
                // read when the timer ends, not when the button is pressed.
                if (canAddPDFShot && pdfPageShot != null) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(200)
                            .playOn(view);

                    new CountDownTimer(200, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (PainterTools.selectedPage != null) {
                                currentFragEditor.addPDFShot(PainterTools.selectedPage, pdfPageShot);
                            }
                        }
                    }.start();
                }
                return true;
            } else if (id == R.id.layAddPage) {
                if (PainterTools.selectedPage != null) {
                    currentFragEditor.addPage(PainterTools.selectedPage);
                }
                return true;
            } else if (id == R.id.layRemovePage) {
                if (PainterTools.selectedPage != null) {
                    currentFragEditor.removePage(PainterTools.selectedPage);
                }
                return true;
            } else if (id == R.id.layCleanPage) {
                if (PainterTools.selectedPage != null) {
                    PainterTools.selectedPage.cleanPage();
                }
                return true;
            } else if (id == R.id.layClosePage) {
                pageToolsFrame_dismiss();
                closeFileFrame_show();
                return true;
            } else if (id == R.id.undoView) {
                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag) {
                    currentFragEditor.undo();
                }

                return true;
            } else if (id == R.id.redoView) {
                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag) {
                    currentFragEditor.redo();
                }
                return true;
            } else if (id == R.id.text_LTR) {
                PainterTools.textdir = PainterTools.TEXTDIR.leftToRight;
                text_RTL.setBackground(null);
                text_LTR.setBackgroundResource(R.drawable.cadre2);
                return true;
            } else if (id == R.id.text_RTL) {
                PainterTools.textdir = PainterTools.TEXTDIR.rightToLeft;
                text_LTR.setBackground(null);
                text_RTL.setBackgroundResource(R.drawable.cadre2);
                return true;
            } else if (id == R.id.default_button) {
                // Style 0 is Typeface.NORMAL. The flag is raised before setProgress so a change
                // fired by the seek bar can tell it came from a reset.
                PainterTools.textFont = Typeface.SANS_SERIF;
                PainterTools.textStyle = Typeface.NORMAL;
                textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                defaultButtonRequest = true;
                txtSeekbar.setProgress(defaultTextSize);
                // The first font list entry is taken as the default, sans-serif font.
                fontText.setText(((Custom_SpinnerTextView)
                        fontlistView.getViewList().get(0)).getText());
                fontText.setTypeface(PainterTools.textFont);
                boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                txtisBold = false;
                txtisItalic = false;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor()
                            .modifyTextToDefaultSetting(PainterTools.textFont,
                                    PainterTools.textStyle, PainterTools.textSize);
                }
                return true;
            } else if (id == R.id.bold_button) {
                // textStyle uses the Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold
                // italic. Bold toggles its bit and keeps italic, so 0 becomes 1, 2 becomes 3, 1
                // becomes 0 and 3 becomes 2.
                if (!txtisBold && !txtisItalic) {
                    PainterTools.textStyle = Typeface.BOLD;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisBold) {
                    PainterTools.textStyle = Typeface.BOLD_ITALIC;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisItalic) {
                    PainterTools.textStyle = Typeface.NORMAL;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                } else {
                    PainterTools.textStyle = Typeface.ITALIC;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                }
                txtisBold = !txtisBold;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor().modifyStyle(PainterTools.textStyle);
                }
                return true;
            } else if (id == R.id.italic_button) {
                // Italic toggles its bit and keeps bold, so 0 becomes 2, 1 becomes 3, 2 becomes 0
                // and 3 becomes 1.
                if (!txtisItalic && !txtisBold) {
                    PainterTools.textStyle = Typeface.ITALIC;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisItalic) {
                    PainterTools.textStyle = Typeface.BOLD_ITALIC;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisBold) {
                    PainterTools.textStyle = Typeface.NORMAL;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                } else {
                    PainterTools.textStyle = Typeface.BOLD;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                }
                txtisItalic = !txtisItalic;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor().modifyStyle(PainterTools.textStyle);
                }
                return true;
            } else if (id == R.id.acceptButtonDelFrag) {
                // The matching list entry gets the fragment's last capture and page before it is
                // removed. Only the first match is handled.
                for (ViewForList listView : listView) {
                    if (listView.getFragmentId() == PainterTools.currentFragment) {
                        if (PainterTools.currentFragment.getSavedBitmap() != null) {
                            listView.updateCapture(PainterTools.currentFragment.getSavedBitmap());
                        }
                        listView.setCurrentPage(PainterTools.currentFragment.getCurrentPage());
                        removeFromList(listView); // supprimer le fichier de la list
                        break;
                    }
                }
                removeFrag(PainterTools.currentFragment);//supprimer le fichier
                closeFileFrame_dismiss();

                return true;
            } else if (id == R.id.ignoreButtonDelFrag) {
                closeFileFrame_dismiss();
                return true;
            } else if (id == R.id.layoutAddImage) {
                // The border window and toolbar are closed before the image picker opens.
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }
                showToolBare(toolbarShown);
                importImage();
                return true;
            } else if (id == R.id.b_saveSetting) {
                settingSave();
                dialogSetting.dismiss();
                return true;
            } else if (id == R.id.b_ignoreSetting) {
                settingIgnore();
                dialogSetting.dismiss();
                return true;
            } else if (id == R.id.view_customDir) {
                updateCustomDir();
                return true;
            } else if (id == R.id.resetLayState) {
                currentFragEditor.adjustlay();
                adjustpage.setVisibility(View.GONE);
                return true;
            } else if (id == R.id.proversion) {
                mainMenuFrame_dismiss();
                // The pro version page opens only with a connection. Otherwise a long toast is
                // shown.
                if (isconnected()) {
                    goToProVersion();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.noconnection),
                            Toast.LENGTH_LONG).show();
                }
                return true;
            }

        }
        return true;
    }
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
                myHome.leaveSelectionMode();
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
        File orientationFile = new File(restorDir, "screen1.txt");
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Mode "w" opens the file for writing, so the new value replaces what was stored
            // before. A failure to open or write is only printed, and the saved choice stays as it
            // was.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(orientationFile), "w");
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
        File orientationFile = new File(restorDir, "screen1.txt");
        if(!orientationFile.exists())return;
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(orientationFile), "r");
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
        File reviewFile = new File(restorDir, "review.txt");
        // The file is created empty and never written here; only whether it exists carries
        // meaning.
        if(!reviewFile.exists()){
            try {
                reviewFile.createNewFile();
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
        File backStateFile = new File(restorDir, "back_state.txt");
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            // Same write path as the orientation file: the whole content of back_state.txt is
            // replaced by the given line.
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(backStateFile), "w");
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
        File backStateFile = new File(restorDir, "back_state.txt");
        if(!backStateFile.exists())return line[0];
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(backStateFile), "r");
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
        // waits. If the file exists but is empty, readLine returns null, which waits like an
        // unfinished save.
        if((state != null && (state.contains("start") || state.contains("end"))) || isSkipLoading){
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
	private enum ORIENT {portrait, landscape}

	/**
	 * Updates the static landscape flag, then the home fragment, then the layouts. myHome must
	 * already be set.
	 */
	private void setChangeOnLayouts(boolean isLandscape){
		this.isLandscape = isLandscape;
		myHome.checkOrientChange(isLandscape);
				if (isLandscape){
					menu_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
					sett_directorisSegement.setOrientation(LinearLayout.HORIZONTAL);
					int toolScrollHeight = (isPhone) ? 200 : 365;
					FrameLayout.LayoutParams lpW_3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int)px(toolScrollHeight));
					lpW_3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
					lpW_3.setMarginStart((int)px(20));
					toolbarScrollView.setLayoutParams(lpW_3);
					toolbar_layout.setOrientation(LinearLayout.VERTICAL);
					min_paletteH = px(160);
					// On phones in landscape the palette cannot grow past its minimum height.
					// Tablets allow half the smallest width.
					if (isPhone) max_paletteH = min_paletteH;
					else max_paletteH = smalestwidth / 2;
				}else {
					menu_mainLayout.setOrientation(LinearLayout.VERTICAL);
					sett_directorisSegement.setOrientation(LinearLayout.VERTICAL);
					int toolScrollHeight = (isPhone) ? 400 : 490;
					FrameLayout.LayoutParams lpW_3 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)px(toolScrollHeight));
					lpW_3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
					lpW_3.setMarginStart((int)px(20));
					toolbarScrollView.setLayoutParams(lpW_3);
					toolbar_layout.setOrientation(LinearLayout.VERTICAL);
					min_paletteH = px(160);
					// In portrait the palette can grow up to 4/5 of the smallest width. For
					// example, a width of 1000 px gives 800.
					max_paletteH = smalestwidth * 4 / 5;

				}
	}
	//-------------- setting_save button ------------------------
	private void settingSave(){
		settingSaveClicked = true;
		// Orientation is applied first, then both directory selectors commit their changes, then
		// the dialog closes.
		if (landscapeSelected) changeScreenOrientation(MainActivity.ORIENT.landscape);
		else changeScreenOrientation(MainActivity.ORIENT.portrait);
		externalDir.saveChanged();
		imageSource.saveChanged();
		dialogSetting.dismiss();
	}
	//-------------  setting_ignore button ---------------------
	private void settingIgnore(){
		// Resets the dialog's orientation highlight to match the orientation actually requested,
		// undoing any unsaved choice.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !landscapeSelected){
			landscapeOrient.setBackgroundResource(R.drawable.cadre_selection);
			portraitOrient.setBackground(null);
			landscapeSelected = true;
		}else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && landscapeSelected){
			portraitOrient.setBackgroundResource(R.drawable.cadre_selection);
			landscapeOrient.setBackground(null);
			landscapeSelected = false;
		}
		externalDir.ignoreChanges();
		imageSource.ignoreChanges();
		// Shows the directory type again for whichever radio tab is checked, after the reverted
		// state.
		if (radio_externalDir.isChecked()) externalDir.selectTypeDirectory();
		else if (radio_imageSource.isChecked()) imageSource.selectTypeDirectory();
	}

	private void changeScreenOrientation(ORIENT screen_Orientation){
		// Acts only on a real switch. Asking for the orientation that is already requested does
		// nothing, and nothing is saved.
		if (screen_Orientation == ORIENT.portrait && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The flag passed is the reverse of the new orientation: true for portrait, false for
			// landscape.
			saveOrientationData(true);
			setChangeOnLayouts(false);
		}else if (screen_Orientation == ORIENT.landscape && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			saveOrientationData(false);
			setChangeOnLayouts(true);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		pagerSmoothIndex = position;
		pageChangeAction(position);
	}

	@Override
	public void onPageSelected(int position) {
		pagerCurrentIndex = position;
		pageChangeAction(position);
	}

	private void pageChangeAction(int position){
		updateDots(position);
		FragmentId frag = (FragmentId) m_PagerAdapter.getItem(position);
		PainterTools.currentFragment = frag;
		// Page 0 is the home page. It hides all editing tools and refreshes the thumbnails of open
		// editors whose first page changed.
		if (position == 0){
			if (editorsButton.getVisibility() == View.VISIBLE) editorsButton.setVisibility(View.GONE);
			if (capture_pdfpage.getVisibility() == View.VISIBLE) capture_pdfpage.setVisibility(View.GONE);

			if (button_pageTools.getVisibility() == View.VISIBLE) button_pageTools.setVisibility(View.GONE);
			if (isSweep) sweep_showTools(false);
			layout_redoUndo.setVisibility(View.GONE);
			replaceUndoRedo.setVisibility(View.GONE);

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_light);
			if (paletteLayout.getVisibility() == View.VISIBLE) paletteLayout.setVisibility(View.GONE);
			if (adjustpage.getVisibility() == View.VISIBLE) adjustpage.setVisibility(View.GONE);

			for (ViewForList view : listView){
				if (!view.isClosed()){
					if (view.getFragmentId().getMytype() == FragmentId.TYPE.editorFrag){
						if (view.getFragmentId().is1stPageChanged()){
							Bitmap b = view.getFragmentId().firstPageBitmap();
							view.updateCapture(b);
							// Clearing the flag keeps the same bitmap from being captured again on
							// later visits to home.
							view.getFragmentId().set1stPageChanged(false);
						}
					}
				}
			}
		}else if (frag.getMytype() == FragmentId.TYPE.editorFrag){
			currentFragEditor = (NewFileFrag) frag;
			if (editorsButton.getVisibility() == View.GONE){
				toolButton.setBackground(null);
				editorsButton.setVisibility(View.VISIBLE);
			}
			if (capture_pdfpage.getVisibility() == View.VISIBLE) capture_pdfpage.setVisibility(View.GONE);

			textPage.setText(getString(R.string.pageNumberString, frag.getCurrentPage(), frag.getNumberOfPage()));
			if (button_pageTools.getVisibility() == View.GONE) button_pageTools.setVisibility(View.VISIBLE);
			if (toolsEditorView.getVisibility() == View.GONE) toolsEditorView.setVisibility(View.VISIBLE);
			if (layout_redoUndo.getVisibility() == View.GONE) {layout_redoUndo.setVisibility(View.VISIBLE); replaceUndoRedo.setVisibility(View.GONE);}

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_dark);
			if (palVisibleForPager && !isSweep){
				// A palette that is already open is closed before its layout is shown, so the two
				// never appear together.
				if (palette.getVisibility() == View.VISIBLE) palette_dismiss();
				paletteLayout.setVisibility(View.VISIBLE);
			}
			else paletteLayout.setVisibility(View.GONE);

			if (isSweep){
				main_title.setText(frag.getFragName());
				sweep_showTools(true);
				if (((NewFileFrag) frag).layModified()) adjustpage.setVisibility(View.VISIBLE);
				else adjustpage.setVisibility(View.GONE);
			}
		}else if (frag.getMytype() == FragmentId.TYPE.pdfFrag){
			currentFragPdf = (PDFViewerFragment) frag;
			if (editorsButton.getVisibility() == View.VISIBLE) editorsButton.setVisibility(View.GONE);
			if (capture_pdfpage.getVisibility() == View.GONE) capture_pdfpage.setVisibility(View.VISIBLE);

			textPage.setText(getString(R.string.pageNumberString, frag.getCurrentPage(), frag.getNumberOfPage()));
			if (button_pageTools.getVisibility() == View.GONE) button_pageTools.setVisibility(View.VISIBLE);
			if (toolsEditorView.getVisibility() == View.VISIBLE) toolsEditorView.setVisibility(View.GONE);

			if (isSweep){
				main_title.setText(frag.getFragName());
				sweep_showTools(true);
			}

			layout_redoUndo.setVisibility(View.GONE);
			replaceUndoRedo.setVisibility(View.VISIBLE);

			icon_mainMenu.setBackgroundResource(R.drawable.ic_menu_dark);
			if (paletteLayout.getVisibility() == View.VISIBLE) paletteLayout.setVisibility(View.GONE);
			if (adjustpage.getVisibility() == View.VISIBLE) adjustpage.setVisibility(View.GONE);
		}
	}

	//--------------- methods for the custom folders ------------------------------------------

	private String getDocIdForFile(File file) {
		// Maps a file under primary external storage to an externalstorage document id. Example:
		// with the storage root "/storage/emulated/0", "/storage/emulated/0/Docs/a" gives
		// "primary:Docs/a". The root itself gives "primary:". Paths outside the root are not
		// checked, so the substring can cut the wrong characters.
		String path = file.getAbsolutePath();
		String cut = Environment.getExternalStorageDirectory().getPath();
		if (cut.equals(path)) path = "";
		else if (cut.endsWith("/")) path = path.substring(cut.length());
		else path = path.substring(cut.length() + 1);
		return "primary:" + path;
	}

	private Uri openDefaultfile(DEFAULTFILE item) {
		File file = null;
		if (item == DEFAULTFILE.saveOpenDir) file = new File(saveOpenResDir);
		else if (item == DEFAULTFILE.imageDir) file = new File(imageResourceDir);
		else if (item == DEFAULTFILE.documentDir) file = new File(documentRessourceDir);

		// The folder is created first so that the document URI built below names a directory that
		// exists when the picker opens at it.
		if (!file.exists()) file.mkdirs();

		String authority = "com.android.externalstorage.documents";
		String mdocId = getDocIdForFile(file);

		// The URI is built from the path alone. No query is made to the provider.
		Uri previousUri = DocumentsContract.buildDocumentUri(authority, mdocId);
		return previousUri;
	}

	private Uri realUriFrom(Uri path){
		String uriPath = getFilePathFormat(path);
		// When no file path can be resolved the URI is given back unchanged.
		if (uriPath==null) return path;

		String authority = "com.android.externalstorage.documents";
		String mdocId = null;

		String cut = Environment.getExternalStorageDirectory().getPath();
		// Same prefix cut as getDocIdForFile, but applied to a resolved path string instead of a
		// File.
		if (cut.equals(uriPath)) uriPath = "";
		// A path outside primary storage (another volume) has no primary document id.
		else if (!uriPath.startsWith(cut.endsWith("/") ? cut : cut + "/")) return path;
		else if (cut.endsWith("/")) uriPath = uriPath.substring(cut.length());
		else uriPath = uriPath.substring(cut.length() + 1);

		mdocId = "primary:" + uriPath;
		Uri aUri =  DocumentsContract.buildDocumentUri(authority, mdocId);
		return aUri;

	}

	private String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = "_data";
		String[] projection = {column};
		try {
			cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// An empty cursor and a missing "_data" column both end in null. The cursor is always
			// closed in finally.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(index);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	private boolean isOtherDocument(Uri uri){
		if (uri != null && uri.getPath() != null ) {
			String path = uri.getPath();
			// These are path prefixes checked on any scheme or authority. They make the raw URI
			// path count as a file path.
			return path.startsWith("/storage") || path.startsWith("/external_files");
		}
		return false;
	}

	private boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	private boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private String getFilePathFormat(Uri uri) {
		String path = null;

		// The checks run from cheapest to most specific. A file URI or a storage-like path is
		// returned before any query is made.
		if ("file".equals(uri.getScheme())) return uri.getPath();


		if (isOtherDocument(uri)) return uri.getPath();

		if ("content".equals(uri.getScheme())) {
			// This tries the DATA column on every content URI first. Only when it gives null does
			// the code fall through to the authority-specific document handling below.
			Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
			if (path != null) return path;
		}

		if ("content".equals(uri.getScheme()) && DocumentsContract.isDocumentUri(this, uri)) {
			if (isExternalStorageDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// The document id has the form "type:relative". The code reads split[1] without a
				// length check, so an id with no colon throws; the limit keeps the empty relative
				// part of a volume root ("primary:") and any colon inside the relative path.
				final String[] split = docId.split(":", 2);
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				else {

					// Non-primary volumes are looked up first under this fixed card path, then
					// under every readable directory in /storage other than primary storage. The
					// fixed card path is returned even when neither exists.
					final String sdCardPath = "/storage/extSdCard/" + split[1];
					if (new File(sdCardPath).exists()) return sdCardPath;
					else {
						ArrayList<File> listdir = new ArrayList<>();
						File[] dirs = new File("/storage/").listFiles();
						if (dirs == null) dirs = new File[0];
						// listFiles can return null when /storage cannot be read. The line above
						// turns that into an empty loop.
						for (File f : dirs)
							if (!f.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()))
								if (f.isDirectory() && f.canRead())
									listdir.add(f);
						File file = null;
						boolean exist = false;
						for (File f : listdir) {
							file = new File(f + "/" + split[1]);
							if (file.exists()) {
								exist = true;
								break;
							}
						}
						if (exist) return file.getAbsolutePath();
						else return sdCardPath;
					}
				}
			} else if (isDownloadsDocument(uri)) {
				final String id = DocumentsContract.getDocumentId(uri);
				// The Download folder plus the display name is tried first. If that file does not
				// exist, path keeps this guess as the fallback.
				final String fileName = displayNameOfUri(uri);
				if (fileName != null && !fileName.equals("")){
					// kept as the fallback result when the lookups below find nothing
					path = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
					File fp = new File(path);
					if (fp.exists()) return path;
				}
				final String[] split = id.split(":");
				final String type = split[0];
				// "raw:" ids carry an absolute path after the colon. It is used only if the file
				// exists. Otherwise path keeps the earlier Download guess.
				if ("raw".equalsIgnoreCase(type)) {
					final String rawPath = split[1];
					File fp = new File(rawPath);
					if (fp.exists()) return rawPath;
				} else {
					try {
						// Numeric ids are looked up through the public downloads URI. A
						// non-numeric id is caught here and leaves path unchanged.
						final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
						path = getDataColumn(contentUri, null, null);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				// Only image, video and audio map to a MediaStore table. For any other type
				// contentUri stays null and path stays null.
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

				final String selection = "_id=?";
				final String[] selectionArgs = new String[]{split[1]};
				if (contentUri != null)
					path = getDataColumn(contentUri, selection, selectionArgs);
			}

		}
		return path;
	}

	/**
	 * Two URIs are equal only when both resolve to the same file path. If either cannot be
	 * resolved, the result is false, even when the two URIs are identical.
	 */
	private boolean pdfUrisEquality(Uri a, Uri b){
		String pa = getFilePathFormat(a);
		String pb = getFilePathFormat(b);
		if (pa != null && pb != null) return pa.equals(pb);
		else return false;
	}

	private String fileNameOfUri(Uri uri) {
		String display_name = "";
		String scheme = uri.getScheme();
		if (Objects.equals(scheme, "file")) {
			display_name = uri.getLastPathSegment();
		}else {
			// The try closes the cursor also when it is empty or the name cannot be read.
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					display_name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When the provider gives no display name, the last segment of the resolved file path is
		// used. If that also fails, the result is an empty string, or null when the name was null.
		if (display_name == null || display_name.equals("")){
			String path = getFilePathFormat(uri);
			if (path != null){
				display_name = path.substring(path.lastIndexOf("/") + 1);
			}
		}
		return display_name;
	}

	/**
	 * Works like fileNameOfUri but without the path fallback. It is called from getFilePathFormat,
	 * and using fileNameOfUri there would recurse back into it.
	 */
	private String displayNameOfUri(Uri uri) {
		String display_name = "";
		String scheme = uri.getScheme();
		if (Objects.equals(scheme, "file")) {
			display_name = uri.getLastPathSegment();
		}else {
			// The try closes the cursor also when it is empty or the name cannot be read.
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					display_name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display_name;
	}

	private void updateCustomDir(){
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		try {
			// The result callback uses m_requestCode to tell which picker returned. It must be set
			// before launch, because the launcher carries no code of its own. 17 means a custom
			// folder tree.
			m_requestCode = CUSTOM_DIR;
			launcher.launch(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private Uri documentUriFromTree(Uri treeUri){
		// fromTreeUri gives the document URI of the tree root, which is usable as
		// EXTRA_INITIAL_URI. If it fails, the tree URI is passed through as is.
		DocumentFile root = DocumentFile.fromTreeUri(this, treeUri);
		if (root != null) return root.getUri();
		return treeUri;
	}
	//------------------------ Open Font ---------------------------------
	private void loadNewFont(){
		intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
		intentSAF.setType("*/*");
		if (externalDir.isDefaultDir){
			// Below API 29 the initial folder is a built path in primary storage. From API 29 on,
			// only a stored picked URI is used, and only if it is a document URI.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.documentDir));
			}else if (externalDir.pickedUri != null && DocumentsContract.isDocumentUri(this, externalDir.pickedUri)){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.pickedUri);
			}
		}
		else if (externalDir.isUserExpDir){
			if (externalDir.pickedUri != null && DocumentsContract.isDocumentUri(this, externalDir.pickedUri)){
				intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.pickedUri);
			}
		}
		else if (externalDir.isCustomDir && externalDir.customUri != null && DocumentsContract.isDocumentUri(this, externalDir.customUri)){
			intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, externalDir.customUri);
		}

		try {
			// Request code 10 marks the result as a font pick.
			m_requestCode = LOAD_FONT;
			launcher.launch(intentSAF);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

    /**
     * Opens the system picker for an image, starting in the folder chosen by the image source
     * selector. Below Android Q the default folder comes from openDefaultfile; from Q onward the
     * last picked location is used instead. An initial URI is passed only when it is a document
     * URI, since the picker expects one.
     */
    public void importImage() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // image to paste into the current editor
            m_requestCode = IMPORT_IMAGE;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void importBackImage() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // background image of the current editor
            m_requestCode = IMPORT_BACKIMAGE;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same picker as importImage, but the result is copied into the local element image directory
     * and added to the album.
     */
    private void importImgElement() {
        intentSAF = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentSAF.addCategory(Intent.CATEGORY_OPENABLE);
        intentSAF.setType("image/*");
        if (imageSource.isDefaultDir) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, openDefaultfile(DEFAULTFILE.imageDir));
            } else if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);
        } else if (imageSource.isUserExpDir) {
            if (imageSource.pickedUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.pickedUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.pickedUri);

        } else if (imageSource.isCustomDir) {
            if (imageSource.customUri != null)
                if (DocumentsContract.isDocumentUri(this, imageSource.customUri))
                    intentSAF.putExtra(DocumentsContract.EXTRA_INITIAL_URI, imageSource.customUri);

        }
        try {
            // image added to the element album
            m_requestCode = IMG_ELEMENT_FGEO;
            launcher.launch(intentSAF);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * From Android O the font is built straight from the document's descriptor. On older versions
     * it is loaded from the local font directory by name, where a newly picked font is copied
     * first. Returns null on any failure.
     */
    private Typeface addExternalFont(Uri fontUri, String fontName) {
        Typeface localFont = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(Objects.requireNonNull(fontUri), "r");
                FileDescriptor fd = Objects.requireNonNull(pfd).getFileDescriptor();
                // If pfd is null, the requireNonNull throws NullPointerException, which is caught
                // below, so the method returns null.
                localFont = new Typeface.Builder(Objects.requireNonNull(fd)).build();
                pfd.close();
            } else {
                // Below O a font loads only from a file, so a newly picked font is copied into the
                // local font folder first, and that copy is removed again when it does not load
                // (createFromFile throws on a file that is no font).
                File fontFile = new File(extFontSource, fontName);
                boolean picked = !fontFile.exists();
                if (picked) copytoExtDir(fontUri, extFontSource);
                try {
                    if (fontFile.exists())
                        localFont = Typeface.createFromFile(fontFile);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (picked && localFont == null) fontFile.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return localFont;
    }

    /**
     * Copies a picked document into a local directory under its own display name, overwriting any
     * file of that name there. All failures are printed, and false tells the caller that no copy
     * was made.
     */
    private boolean copytoExtDir(Uri inputUri, String outputPath) {
        OutputStream output;
        // The tries close both streams on every path, also when the copy fails.
        try (InputStream input = getContentResolver().openInputStream(inputUri)) {
            //make sure A directory to copy to.
            File outputDir = new File(outputPath);
            // mkdirs result is not checked; if the directory cannot be made, the FileOutputStream
            // below throws FileNotFoundException and the copy is skipped.
            if (!outputDir.exists()) outputDir.mkdirs();// check if dir exists, and, if not, creates it

            // Set path for output file; a document without a name is not copied.
            String outputName = fileNameOfUri(inputUri);
            if (outputName == null) return false;
            File outputFile = new File(outputPath, outputName);
            // The output name comes from the picked document, so it can hold ".." or separators;
            // writing happens only when the resolved file stays inside the target directory.
            if (!isInsideDir(outputDir, outputFile)) {
                return false;
            }
            output = new FileOutputStream(outputFile);

            byte[] mBuffer = new byte[1024];//buffer size=1Ko
            int length;
            try (output) {
                // read returns -1 at end of stream; a return of 0 also ends the loop, which with
                // a 1024-byte buffer only happens at end.
                while ((length = input.read(mBuffer)) > 0) {
                    output.write(mBuffer, 0, length);//full copy operation is done here
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void setUPLauncher() {
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // m_requestCode is a single field set just before each launch, so it
                        // identifies which picker this result answers. Only one picker may be in
                        // flight at a time, or a later launch would redirect an earlier result.
                        if (result.getResultCode() != Activity.RESULT_OK) return;
                        Intent resultData = result.getData();
                        try {
                            if (m_requestCode == LOAD_FONT) { // font file picked
                                if (resultData == null) return;
                                Uri fontUri = resultData.getData();
                                // Taking the persistable read grant keeps access to the document
                                // after restarts, which lets its location be reused as a starting
                                // folder later. It throws SecurityException if the provider gave
                                // no persistable grant; that is caught below and the whole result
                                // is dropped.
                                getContentResolver().takePersistableUriPermission(fontUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(fontUri);
                                String fontName = fileNameOfUri(fontUri);
                                // Matching is on substrings in any case, so "a.ttf.txt" also passes;
                                // the Typeface build below is what actually rejects a non-font. A
                                // document without a name counts as an unknown extension.
                                String fontExt = fontName == null ? "" : fontName.toLowerCase(Locale.ROOT);
                                if (fontExt.contains(".ttf") || fontExt.contains(".otf")) {
                                    Typeface loadedTypeFace = addExternalFont(fontUri, fontName);
                                    // The font is copied only after it loaded (below O,
                                    // addExternalFont has copied it already and removes a copy
                                    // that fails), so the local font directory never keeps a file
                                    // that failed to parse; a failed copy is reported like a
                                    // failed load.
                                    if (loadedTypeFace != null && copytoExtDir(fontUri, extFontSource)) {
                                        Custom_SpinnerTextView spinnerTextView = new Custom_SpinnerTextView(MainActivity.this, fontName, loadedTypeFace);
                                        fontlistView.m_addView(spinnerTextView);
                                        PainterTools.textFont = loadedTypeFace;
                                        fontText.setText(fontName);
                                        fontText.setTypeface(loadedTypeFace);
                                        textview.setTypeface(loadedTypeFace);
                                        Toast.makeText(MainActivity.this, getString(R.string.fontAdded), Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(MainActivity.this, getString(R.string.actionFailed), Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(MainActivity.this, getString(R.string.unKonwnFontExtension), Toast.LENGTH_LONG).show();

                            } else if (m_requestCode == OPEN_PDF_FILE) { // file to open
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(uri);

                                // Waits 200 ms and then runs once; the 1000 ms tick interval is
                                // longer than the total, so onTick never fires. This delays
                                // opening until after the picker result has been handled.
                                new CountDownTimer(200, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        boolean alreadyOpened = false;
                                        // An already listed PDF is reused rather than opened
                                        // twice: a visible one is selected, a closed one is
                                        // reopened.
                                        for (ViewForList temp : MainActivity.this.listView) {
                                            if (temp.isPdf()) {
                                                if (pdfUrisEquality(Uri.parse(temp.getEncodedPath()), uri)) {
                                                    alreadyOpened = true;
                                                    if (!temp.isClosed()) {
                                                        selectViewForlist(temp);
                                                    } else
                                                        openViewForList(temp);
                                                    break;
                                                }
                                            }
                                        }
                                        if (!alreadyOpened)
                                            openPDFfileFrag(uri, 0);
                                    }
                                }.start();
                            } else if (m_requestCode == SAVE_AS_IMG) { // album directory for saving as images
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(albumUri);
                                DocumentFile docFileDirectory = DocumentFile.fromTreeUri(MainActivity.this, albumUri);
                                if (docFileDirectory != null) {
                                    // createDirectory may return null, for example if the provider
                                    // refuses; that null is passed on to saveAsImageRequest.
                                    docFileDirectory = docFileDirectory.createDirectory(albumName.getText().toString());
                                    DocumentFile finalDocFileDirectory = docFileDirectory;
                                    new CountDownTimer(400, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            saveAsImageRequest(saveFrag, finalDocFileDirectory);
                                        }
                                    }.start();
                                }

                            } else if (m_requestCode == IMPORT_IMAGE) { // image for the current editor
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);

                                loadImageFrom(uri);

                            } else if (m_requestCode == IMPORT_BACKIMAGE) { // background image
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);
                                loadBackImageFrom(uri);


                            } else if (m_requestCode == IMG_ELEMENT_FGEO) { // element album image
                                if (resultData == null) return;
                                Uri uri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                imageSource.pickedUri = documentUriFromSingleUri(uri);
                                // An image that could not be copied is not added, as it would not
                                // come back on the next start.
                                ElementImg elementImg = copytoExtDir(uri, extImgFgeoSource) ? loadFgeoImg(uri, null) : null;
                                if (elementImg != null) {
                                    selectFgeoImg(elementImg);
                                    Toast.makeText(getApplicationContext(), getString(R.string.fgeo_imgAdded), Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.actionFailed), Toast.LENGTH_SHORT).show();

                            } else if (m_requestCode == SAVE_AS_PDF) { // target for saving as PDF
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                externalDir.pickedUri = documentUriFromSingleUri(albumUri);
                                new CountDownTimer(400, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        savePDFRequest(saveFrag, albumUri);
                                    }
                                }.start();
                            } else if (m_requestCode == CUSTOM_DIR) { // custom directory for a source selector
                                if (resultData == null) return;
                                Uri albumUri = resultData.getData();
                                getContentResolver().takePersistableUriPermission(albumUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if (radio_externalDir.isChecked()) {
                                    // The picked tree is applied to whichever source selector's
                                    // radio is checked at return time; if neither is checked, the
                                    // grant is taken but not stored.
                                    externalDir.changeCustomUri(documentUriFromTree(albumUri));
                                } else if (radio_imageSource.isChecked()) {
                                    imageSource.changeCustomUri(documentUriFromTree(albumUri));
                                }
                            }

                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The extension is taken as the text after the last dot of the display name; a name without a
     * dot yields the whole name. An empty or null name falls back to "png".
     */
    private void loadImageFrom(Uri uri) {
        String ext = fileNameOfUri(uri);
        if (ext == null || ext.equals(""))
            ext = "png";
        else
            ext = ext.substring(ext.lastIndexOf(".") + 1);
        if (currentFragEditor.getCurrentScrollEditor().pasteImage(uri, ext))
            Toast.makeText(getApplicationContext(), getString(R.string.imageLoaded), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), getString(R.string.imageNotLoaded), Toast.LENGTH_SHORT).show();

    }

    private void loadBackImageFrom(Uri uri) {
        String ext = fileNameOfUri(uri);
        if (ext == null || ext.equals(""))
            ext = "png";
        else
            ext = ext.substring(ext.lastIndexOf(".") + 1);

        // achirImgCheckOnly is set only when this call is what ticks the box, so the checkbox
        // listener can tell a programmatic check from a user one.
        if (currentFragEditor.updateBackImg(uri, ext)) {
            if (!achirImageCheckBox.isChecked()) achirImgCheckOnly=true;
            achirImageCheckBox.setChecked(true);
        }

    }

    private void updatepopupText(Custom_TextEdit txtEdit) {
        for (View itm : fontlistView.getViewList()) {
            Custom_SpinnerTextView font_item;
            font_item = (Custom_SpinnerTextView) itm;
            // Fonts are matched by Typeface identity, not by name, so the text's typeface must be
            // the same instance held by a list item.
            if (txtEdit.getTxtTypeface() == font_item.getTextFont()) {
                fontlistView.selectView(itm);
                fontText.setText(font_item.getText());
                PainterTools.textFont = font_item.getTextFont();
                fontText.setTypeface(PainterTools.textFont);
                break;
            }
        }
        PainterTools.textStyle = txtEdit.getTxtStyleEnum();

        // A style that is none of the four Typeface constants leaves the bold and italic buttons
        // and flags unchanged.
        if (PainterTools.textStyle == Typeface.BOLD) {
            boldButton.setBackgroundResource(R.drawable.green_icon);
            italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
            txtisBold = true;
            txtisItalic = false;

        } else if (PainterTools.textStyle == Typeface.BOLD_ITALIC) {
            boldButton.setBackgroundResource(R.drawable.green_icon);
            italicButton.setBackgroundResource(R.drawable.green_icon);
            txtisBold = true;
            txtisItalic = true;

        } else if (PainterTools.textStyle == Typeface.NORMAL) {
            boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
            italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
            txtisBold = false;
            txtisItalic = false;

        } else if (PainterTools.textStyle == Typeface.ITALIC) {
            boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
            italicButton.setBackgroundResource(R.drawable.green_icon);
            txtisBold = false;
            txtisItalic = true;
        }
        textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
        PainterTools.textHeight = textview.getHeight();
        // The text size is truncated to an int for the seek bar; for example, 14.7 becomes 14.
        txtSeekbar.setProgress((int) txtEdit.getTxtSize());
    }

    private void resetPaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
    }

    private Shader getShader_iconColor(int color, boolean isbackgroundColor) {
        Shader mShader;
        // Vertical gradient through the horizontal centre of the colour strip, top to bottom. A
        // background colour gets black to white; otherwise the chosen colour sits between a dark
        // and a light end.
        if (isbackgroundColor)
            mShader = new LinearGradient(colorsRect_halfX, 0, colorsRect_halfX, colorsRectListener.getHeight(),
                    new int[]{getColor(R.color.m_black), getColor(R.color.m_white)}, null, Shader.TileMode.MIRROR);
        else
            mShader = new LinearGradient(colorsRect_halfX, 0, colorsRect_halfX, colorsRectListener.getHeight(),
                    new int[]{getColor(R.color.m_blacklite), color, getColor(R.color.m_whitedark)}, null, Shader.TileMode.MIRROR);
        return mShader;
    }

    /**
     * 160 dpi is Android's baseline density, where one dp equals one pixel; at 480 dpi, 30 px
     * gives 10 dp. density_dpi must be set before use, or the division makes these results
     * infinite or NaN.
     */
    private float dp(float internalDpt) {
        return internalDpt / (density_dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    private float px(float externalPxel) {
        return (externalPxel * (density_dpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private ElementImg loadFgeoImg(Uri uri, String internalName) {
        ElementImg elementImg = null;
        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");
            //Note: Using ContentResolver allows access to different types of Uris
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
                pfd.close();
                if (bitmap == null) return null;
                // When no internal name is given, the document's display name is used, matching
                // the file name copytoExtDir wrote. An undecodable image gives null and is not added.
                elementImg = new ElementImg(this, bitmap, internalName == null ? fileNameOfUri(uri) : internalName);
                imgElementBody.addView(elementImg);
                elementImgArrayList.add(elementImg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return elementImg;
    }

    private void selectFgeoImg(ElementImg elementImg) {
        for (ElementImg elm : elementImgArrayList) {
            if (elm == elementImg)
                elm.select();
            else
                elm.deselect();
        }
    }

    private void deleteLoadedImgFile(ElementImg elementImg) {
        // elementImg.name becomes part of a local path, so the containment check keeps deletion
        // inside the element image directory.
        File fgeoImgFile = new File(extImgFgeoSource, elementImg.name);
        try {
            if (!isInsideDir(new File(extImgFgeoSource), fgeoImgFile)) return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (fgeoImgFile.exists())
            fgeoImgFile.getAbsoluteFile().delete();
    }

    /**
     * Tests containment by canonical paths, so ".." segments and symbolic links are resolved
     * before the prefix check. A separator is appended to the base so that a sibling such as
     * "/a/fonts2" does not pass as being inside "/a/fonts". The directory itself never counts as
     * inside, because its canonical path lacks the trailing separator.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void deleteFgeoImg() {
        boolean deleted = false;
        int elementIndex = 0;
        for (ElementImg elementImg : elementImgArrayList) {
            // The default image can never be deleted, and at most one selected image is removed
            // per call. Breaking right after remove is what keeps the for-each loop from throwing
            // ConcurrentModificationException.
            if (elementImg.isSelected && elementImg != defaultElementImg) {
                elementIndex = elementImgArrayList.indexOf(elementImg);
                imgElementBody.removeView(elementImg);
                elementImgArrayList.remove(elementImg);
                deleteLoadedImgFile(elementImg);
                deleted = true;
                break;
            }
        }
        if (deleted) {
            // The image that moved into the removed slot gets selected; if the last one was
            // removed, its predecessor is. Index 0 with an empty list would throw, but the default
            // image always remains, so the list cannot become empty here.
            if (elementIndex <= elementImgArrayList.size() - 1) elementImgArrayList.get(elementIndex).select();
            else elementImgArrayList.get(elementIndex - 1).select();
        }
    }

    /**
     * Clears every entry before selecting one, so at most one ElementImg in the list is
     * highlighted at a time.
     */
    private void selectElementImg(@NonNull ElementImg elementImg) {
        for(ElementImg el: elementImgArrayList){
            el.deselect();
        }
        elementImg.select();
    }

    private Uri documentUriFromSingleUri(Uri imgPickUri) {
        return imgPickUri;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is never checked at run time, so the original throwable propagates
        // unchanged whatever T is inferred to be.
        throw (T) thrown;
    }

    // firstSelect* hold the pending choice, is* hold the saved one
    private class Radio_selector{
        /**
         * Two sets of flags: firstSelect* track the choice shown in the dialog, is* track the
         * committed choice. Within each set at most one flag is true; the constructor starts both
         * sets on the default directory.
         */
        private boolean firstSelectDefDir, firstSelectUExpDir, firstSelectCuDir, isDefaultDir, isUserExpDir, isCustomDir;
        /**
         * Read through the outer activity when a Radio_selector is constructed, so it must be
         * created after the activity has resources.
         */
        private String customTextUri = getString(R.string.sett_customDir);
        private Uri pickedUri, customUri;

        Radio_selector(){
            firstSelectDefDir = true;
            isDefaultDir = true;
        }

        /**
         * Repaints the three frames from the pending flags. If no pending flag is set, no branch
         * runs and the frame backgrounds are left unchanged.
         */
        private void selectFirstTypeDir(){
            textCustom_dir.setText(customTextUri);

            if (firstSelectDefDir){
                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(firstSelectUExpDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(firstSelectCuDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        /**
         * Same repaint as selectFirstTypeDir but driven by the committed flags, used to restore
         * the display after changes are discarded.
         */
        private void selectTypeDirectory(){
            textCustom_dir.setText(customTextUri);

            if (isDefaultDir){
                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(isUserExpDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(isCustomDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        private void selectFirstCheck(DIR_TYPES drTy){

            if (drTy == DIR_TYPES.m_default){
                firstSelectDefDir = true;
                firstSelectUExpDir = false;
                firstSelectCuDir = false;

                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(drTy == DIR_TYPES.userExperience){
                firstSelectDefDir = false;
                firstSelectUExpDir = true;
                firstSelectCuDir = false;

                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(drTy == DIR_TYPES.custom){
                firstSelectDefDir = false;
                firstSelectUExpDir = false;
                firstSelectCuDir = true;

                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        /**
         * Copies the pending choice into the committed flags. Each branch runs only when the
         * pending flag differs from the committed one, so a repeated save with no change does
         * nothing.
         */
        private void saveChanged(){

            if (firstSelectDefDir && !isDefaultDir){
                isDefaultDir = true;
                isUserExpDir = false;
                isCustomDir = false;
            }else if(firstSelectUExpDir && !isUserExpDir){
                isDefaultDir = false;
                isUserExpDir = true;
                isCustomDir = false;
            }else if(firstSelectCuDir && !isCustomDir){
                isDefaultDir = false;
                isUserExpDir = false;
                isCustomDir = true;
            }
        }

        /**
         * Reverts the pending flags to the committed choice, the inverse of saveChanged. If
         * nothing was changed, no branch runs and the flags stay as they are.
         */
        private void ignoreChanges(){

            if (isDefaultDir && !firstSelectDefDir){
                firstSelectDefDir = true;
                firstSelectUExpDir = false;
                firstSelectCuDir = false;
            }else if(isUserExpDir && !firstSelectUExpDir){
                firstSelectDefDir = false;
                firstSelectUExpDir = true;
                firstSelectCuDir = false;
            }else if(isCustomDir && !firstSelectCuDir){
                firstSelectDefDir = false;
                firstSelectUExpDir = false;
                firstSelectCuDir = true;
            }
        }

        /**
         * The label shows only the last path segment of the picked Uri, not the full Uri. A null
         * customUri throws here, before the field or label is updated.
         */
        private void changeCustomUri(Uri customUri) {
            this.customUri = customUri;
            customTextUri = customUri.getLastPathSegment();

            textCustom_dir.setText(customTextUri);
        }
    }

    private class Element extends FrameLayout {
        PainterTools.PENTYPE pentype;
        int el_color;
        int width;
        boolean withEmbossEf;
        boolean withblackqueue;
        boolean withSoftness;
        float softnessValue;
        boolean curveCheck;
        int el_curve;

        boolean isSelected;

        Drawable iconDraw;

        public Element(Context context, PainterTools.PENTYPE pentype, int color, int width, boolean withEmbossEf, boolean withblackqueue, boolean withSoftness, float softnessValue, boolean curveCheck, int curve) {
            super(context);

            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px(50)));

            this.pentype = pentype;
            this.el_color = color;
            this.width = width;
            this.withEmbossEf = withEmbossEf;
            this.withblackqueue = withblackqueue;
            this.withSoftness = withSoftness;
            this.softnessValue = softnessValue;
            this.curveCheck = curveCheck;
            this.el_curve = curve;

            @SuppressLint("InflateParams") View view = inflate(context,R.layout.element_body, null);
            this.addView(view);

            View itemEl =view.findViewById(R.id.itemEl);

            // Each PENTYPE maps to one drawable; a type not listed here leaves itemEl without a
            // background.
            if (pentype == PainterTools.PENTYPE.ballpoint){
                itemEl.setBackgroundResource(R.drawable.ballpoint);
            }else if (pentype == PainterTools.PENTYPE.rightpen){
                itemEl.setBackgroundResource(R.drawable.plume2_png);
            }else if (pentype == PainterTools.PENTYPE.leftpen){
                itemEl.setBackgroundResource(R.drawable.leftpen);
            }else if (pentype == PainterTools.PENTYPE.brush){
                itemEl.setBackgroundResource(R.drawable.brush);
            }else if (pentype == PainterTools.PENTYPE.pipeline){
                itemEl.setBackgroundResource(R.drawable.tubebrush);
            }

            View softnessEl = view.findViewById(R.id.softnessBackground);
            if (withSoftness){
                softnessEl.setVisibility(VISIBLE);
            }else{
                softnessEl.setVisibility(GONE);
            }

            // Draws the colour swatch with the shared paintMain, which is reset first so state
            // left by other drawing does not leak into the icon. With the emboss flag, a grey
            // circle of radius 13 is drawn first under the radius-12 colour circle, leaving a
            // 1-unit grey rim.
            iconDraw = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    resetPaint(paintMain);
                    paintMain.setStyle(Paint.Style.FILL);
                    if (Element.this.withEmbossEf){
                        paintMain.setColor(Color.GRAY);
                        canvas.drawCircle(px(13), px(13), px(13), paintMain);
                    }
                    paintMain.setColor(el_color);
                    if (Element.this.withblackqueue){
                        // The black-tail option replaces the flat colour with a gradient from
                        // black to el_color, built by getshader.
                        paintMain.setShader(getshader(el_color));
                    }
                    canvas.drawCircle(px(12), px(12), px(12),paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View elColor = view.findViewById(R.id.colorEl);
            elColor.setBackground(iconDraw);

            TextView width_el = view.findViewById(R.id.widthEl);
            TextView curve_el = view.findViewById(R.id.curveEL);

            width_el.setText(String.valueOf(width));
            if (curveCheck){
                curve_el.setVisibility(VISIBLE);
                curve_el.setText(el_curve + "~");
            }

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectToolLayout(layoutPen);
                    layoutPen.setBackground(null);

                    select();

                    PainterTools.option = PainterTools.CONTROLE.pen;
                }
            });

            // Marks this element as the target of the next colour choice, then closes the palette
            // and makes sure the toolbar and the colour border window are visible.
            view.findViewById(R.id.el_colorButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    p_ColorIsRequested = true;
                    p_elementColorRef = Element.this;

                    deselectionIcons();
                    if (palette.getVisibility() == VISIBLE){
                        palette_dismiss();
                    }
                    if (!toolbarShown){
                        showToolBare(toolbarShown);
                    }

                    changeBorderWindow(colorFrame);
                    if (!borderWindShown){
                        showBorderWindow(borderWindShown);
                    }

                }
            });

        }

        /**
         * The gradient runs diagonally across the 24-unit swatch (0,0 to 24,24) and mirrors beyond
         * it, matching the radius-12 circle drawn at (12,12).
         */
        private Shader getshader(int color) {
            return new LinearGradient(0,0, px(24), px(24), new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
        }

        /**
         * Only the stored colour changes; invalidateSelf makes the swatch redraw with el_color on
         * its next draw.
         */
        private void changeColor(int color){
            this.el_color = color;

            iconDraw.invalidateSelf();
        }

        /**
         * Pushes this element's saved pen settings into PainterTools and the pen panel controls.
         * The pipeline pen hides the emboss checkbox; every other type shows it.
         */
        private void select() {
            PainterTools.mtype = pentype;
            if (pentype == PainterTools.PENTYPE.ballpoint) {

                penImage.setBackgroundResource(R.drawable.ballpoint);
                penName.setText(R.string.simpleBallPoint);
                el_selectPen(simpleballPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.rightpen){

                penImage.setBackgroundResource(R.drawable.plume2_png);
                penName.setText(R.string.simpleRightPen);
                el_selectPen(simpleRightPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.leftpen){
                penImage.setBackgroundResource(R.drawable.leftpen);
                penName.setText(R.string.simpleLeftPen);
                el_selectPen(simpleLeftPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.brush){
                penImage.setBackgroundResource(R.drawable.brush);
                penName.setText(R.string.brush);
                el_selectPen(brush);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.pipeline){
                penImage.setBackgroundResource(R.drawable.tubebrush);
                penName.setText(R.string.pipeline);
                el_selectPen(pipeline);

                if (embossEffect.getVisibility() == VISIBLE){
                    embossEffect.setVisibility(GONE);
                }
            }

            // The pen icon and tool button reuse the background set on penImage above, so that
            // assignment must happen first.
            penIcon.setBackground(penImage.getBackground());
            toolButtonIcon.setBackground(penImage.getBackground());
            toolButtonIcon.setScaleY(1);
            toolButtonIcon.setScaleX(1);
            PainterTools.strokeColor = el_color;

            penSeekbar.setProgress(width);

            embossEffect.setChecked(withEmbossEf);

            blackTail.setChecked(withblackqueue);

            PainterTools.softness = withSoftness;

            softnessCheckB.setChecked(withSoftness);
            if (withSoftness){
                // The softness seekbar works in tenths: a softnessValue of 0.5 becomes progress 5.
                // Without softness the seekbar keeps its previous position.
                softSeekbar.setProgress((int) (softnessValue*10));
            }

            setBackgroundColor(getContext().getColor(R.color.selection_bac3));

            curvingCheckBox.setChecked(curveCheck);
            if (curveCheck){
                // Without the curve option the curving seekbar keeps its previous position.
                curvingSeekBar.setProgress(el_curve);
            }

            deselectionIcons();

            isSelected = true;
        }

        private void deselect(){
            this.setBackground(null);

            isSelected = false;
        }

        /**
         * Clears the highlight on every pen in penList and then highlights only the chosen one.
         */
        private void el_selectPen(View selectedPen){
            for (View pen: penList){
                pen.setBackground(null);
            }
            selectedPen.setBackgroundColor(getColor(R.color.colorPrimaryDark3));
        }
    }

    private class ElementImg extends LinearLayout {
        private String name;
        Bitmap origineBitmap;
        private String format;

        private Drawable iconDrawable;

        private boolean isSelected = false;

        ElementImg(Context context, Bitmap origineBitmap, String nameFile){
            super(context);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) px(2), (int) px(2), (int) px(2), (int) px(2));
            this.setLayoutParams(layoutParams);

            this.origineBitmap = origineBitmap;
            format = "png";

            // The format is the text after the last dot, for example "photo.jpg" gives "jpg". A
            // name without a dot gives lastIndexOf -1, so the whole name becomes the format. A
            // null or empty name keeps "png".
            if (nameFile != null && !nameFile.equals("")){
                int indicetoLast = nameFile.lastIndexOf(".");
                format = nameFile.substring(indicetoLast + 1);
            }

            this.addView(elementTextView(nameFile, getColor(R.color.m_black)));

            // The icon edge is 20 on phones and 30 otherwise, and the scaled bitmap is built once
            // here instead of on every draw.
            int d_iconSize = isPhone ? 20 : 30;

            final float iconSize = d_iconSize;
            final Bitmap iconBitmap = Bitmap.createScaledBitmap(origineBitmap, (int) px(iconSize), (int) px(iconSize), true);

            iconDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    canvas.drawBitmap(iconBitmap, 0, 0, paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View icon = new View(context);
            icon.setBackground(iconDrawable);
            LayoutParams lp = new LayoutParams((int) px(iconSize), (int) px(iconSize));
            lp.setMarginEnd((int) px(3));
            lp.gravity=Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(lp);

            this.addView(icon);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectElementImg(ElementImg.this);
                }
            });
        }

        /**
         * Default entry built from a bundled icon; it is always stored as png and labelled with
         * the default-image string instead of a file name.
         */
        ElementImg(Context context){
            super(context);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) px(2), (int) px(2), (int) px(2), (int) px(2));
            this.setLayoutParams(layoutParams);

            origineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            format = "png";

            this.addView(elementTextView(getString(R.string.fgeo_defaulticonImg), getColor(R.color.m_black)));

            int d_iconSize = isPhone ? 20 : 30;

            final float iconSize = d_iconSize;
            final Bitmap iconBitmap = Bitmap.createScaledBitmap(origineBitmap, (int) px(iconSize), (int) px(iconSize), true);
            iconDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    canvas.drawBitmap(iconBitmap, 0, 0, paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View icon = new View(context);
            icon.setBackground(iconDrawable);
            LayoutParams lp = new LayoutParams((int) px(iconSize), (int) px(iconSize));
            lp.setMarginEnd((int) px(5));
            lp.gravity=Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(lp);

            this.addView(icon);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectElementImg(ElementImg.this);
                }
            });
        }

        /**
         * Also stores nameFile as this element's name, so select shows the same text as the label.
         */
        private TextView elementTextView(String nameFile, int color){
            this.name = nameFile;
            TextView elNameFile = new TextView(this.getContext());

            int d_textSize, d_height;
            if (isPhone){
                d_textSize = 12;
                d_height = 30;
            }else{
                d_textSize = 14;
                d_height = 50;
            }

            // Zero width with weight 1 lets the label take the row space left over after the
            // fixed-size icon.
            LayoutParams textLayoutParams = new LayoutParams(0, (int) px(d_height));
            textLayoutParams.weight = 1;
            textLayoutParams.setMarginStart((int) px(3));
            elNameFile.setLayoutParams(textLayoutParams);
            elNameFile.setGravity(Gravity.CENTER_VERTICAL);
            elNameFile.setTypeface(Typeface.SANS_SERIF);
            elNameFile.setTextSize(d_textSize);
            elNameFile.setTextColor(color);
            elNameFile.setMaxLines(1);
            elNameFile.setText(nameFile);

            return elNameFile;
        }

        /**
         * Publishes this image and its format to PainterTools, updates the selected-image preview
         * and closes the popup. Callers are expected to have deselected the other entries first,
         * as selectElementImg does.
         */
        private void select(){
            isSelected = true;

            setBackgroundColor(getColor(R.color.selection_bac5));
            selectedImgIcon.setBackground(iconDrawable);
            selectedImgText.setText(name);

            PainterTools.pathorigineImg = origineBitmap;
            PainterTools.pathImgFormat = format;

            popupSubFgeo2.dismiss();
        }

        private void deselect(){
            isSelected = false;
            setBackground(null);
        }
    }
}
