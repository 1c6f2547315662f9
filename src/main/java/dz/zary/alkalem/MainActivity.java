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
	private int newFileTimes=0,threeCounter=0,fileCounter=0;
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
}
