package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** this class will be considered singleton to allow
 *  sharing it between the different classes
 */

public class PainterTools {
    //basic values
    public static TEXTDIR textdir = TEXTDIR.leftToRight; //initialise direction to start

    //pen initialisation
    //basic values
    public static PENTYPE mtype = PENTYPE.ballpoint;

//geometric forms initialisation
    public static TYPEGEO mtypefgeo = TYPEGEO.rectangle, mtypefgeo_return = mtypefgeo;
    public static float fgeoWidth = 4.f;
    public static boolean  useDash =false ;
    public static float spaceDash = 3f;
    public static DASHTYPE mdash =DASHTYPE.dash;
    public static boolean useImg = false;
    public static Bitmap pathorigineImg = null;
    public static String pathImgFormat="png";
    /**
     * Distance along the path between stamped copies of pathorigineImg when useImg is true.
     */
    public static float imgSpace= 15 ;  // image spacing in the path
    public static int imgWidth=30;  // image scale width (pixel) for all size in non transformed image before transformation
    public static int imgheight=30;  //idem for heght
    static public enum DASHTYPE {dotte, dash, dottedash,longdash, longdashdotte};
    static public enum IMGTRANSFORM {translate, rotate};
    public static IMGTRANSFORM mImgTransf = IMGTRANSFORM.translate; //initialized by translate
    // General for pen
    public static float strokeWidth = 4.f; //initial width
    public static boolean  embossEffect =false;
    public static boolean softness = false;
    public static float softnessValue = 0.2f;
    public static boolean  blackTailEffect =false;
    public static int strokeColor = Color.BLACK;   // initialise color

        //marker initialisation
        public static int markerColor;
        /**
         * markerAlpha is an int alpha, normally 0..255 in Paint terms, so 100 is partly
         * transparent.
         */
        public static int markerAlpha = 100;  //initialize marker alpha
        public static float markerWidth = 20;
        public static boolean marHorizontal = true;
        public static boolean marOnTopOf = false;

    enum TEXTDIR {leftToRight, rightToLeft};

    /**
     * option_returnState uses these values to remember which control to come back to; neutre means
     * none.
     */
    enum CONTROLE{neutre, pen, selectionRect, selectionPoint, marker, fgeo, erasor, text,move, image, selectionRequest }; //control option

    public static CONTROLE option = CONTROLE.pen;  // pen is chosen by default
    public static CONTROLE option_returnState =CONTROLE.neutre;
    public static float rectRadius = 10.f;  // radius for the round border rectangle
    public static int colorArcFgeoPointer=0;
   public static Paint.Style fgeoStrokeStyle =Paint.Style.STROKE;  //for precising forme style
    //text initialisation
    public static float textSize = 20;
    public static  boolean modifText = false; //modifText
    public static Typeface textFont = Typeface.SANS_SERIF;  //typeface is default text
    public static int textStyle = Typeface.NORMAL;
    public static int textColor = Color.BLACK;
    public static int textHeight = 0;

    //current fragment considered. self must be initialed to your class fragment when it's selected
    public static FragmentId currentFragment =null;
    //current page editor selected. must be set to the emitted signau the swicking page is achieved
    public static EditorView selectedPage=null;
    // erasor initialisation
    public static float erasorWidth = 8; //initial width
    // Achir initialisation
    enum ACHIRS {parallel,paralletBold, twisted, bode, millimetre, no_achir };
    public static ACHIRS achirType = ACHIRS.no_achir;
    public static int numBodeDiag = 3;
    /**
     * Unlike strokeWidth, this value is a percentage of screen width, not pixels.
     */
    public static float achirStrokeW = 1;  // achir width in pourcent of screen width
    /**
     * This spacing is in millimetres and must be converted to pixels with the screen density.
     */
    public static float achirSpacing = 8;  //spacing in millimeter for achir grid
    /**
     * Must be set back to 0 when the keyboard hides, or layouts that subtract it stay shifted.
     */
    public static float keyboardH = 0; //set this to the keybord height when is displayed
    public static Custom_TextEdit  editedText = null;

    //here is fixed the elemt class pointed on
    enum TYPEGEO{rectangle, roundRect, triangle, losange, line,singleArrow, doubleArrow, polygone,circle, elipse, arc, handshape, neutre};

    // motions (drawing types)
    enum PENTYPE {ballpoint, leftpen, rightpen, brush, pipeline};

    /**
     * All state is static, so instances carry nothing; the class is used only through its static
     * fields.
     */
    PainterTools(){
        //make an empty constructor
    }
    /**
     * Restores the declared defaults for the shared drawing state. markerColor is not reset and
     * keeps its last value.
     */
    public static void reset() {
        option = CONTROLE.pen;
        pathImgFormat = "png";
        pathorigineImg = null;
        option_returnState = CONTROLE.neutre;
        useDash = false;
        useImg = false;
        embossEffect =false;
        softness = false;
        blackTailEffect =false;
        marHorizontal = true;
        marOnTopOf = false;
        modifText = false;
        achirType = ACHIRS.no_achir;
        textdir = TEXTDIR.leftToRight; //initialise direction to start
        mtype = PENTYPE.ballpoint;
        mtypefgeo = TYPEGEO.rectangle;
        mtypefgeo_return = mtypefgeo;
        fgeoWidth = 4.f;
        spaceDash = 3f;
        mdash =DASHTYPE.dash;
        pathorigineImg = null;
        pathImgFormat="png";
         imgSpace= 15 ;  // image spacing in the path
         imgWidth=30;  // image scale width (pixel) for all size in non transformed image before transformation
         imgheight=30;  //idem for heght
        mImgTransf = IMGTRANSFORM.translate; //initialized by translate
        // General for pen
        strokeWidth = 4.f; //initial width
        softnessValue = 0.2f;
        strokeColor = Color.BLACK;   // initialise color
            //marker initialisation
        markerAlpha = 100;  //initialize marker alpha
        markerWidth = 20;
        option = CONTROLE.pen;
        option_returnState = CONTROLE.neutre;
        rectRadius = 10.f;  // radius for the round border rectangle
        fgeoStrokeStyle =Paint.Style.STROKE;  //for precising forme style
        //text initialisation
        textSize = 20;
        textFont = Typeface.SANS_SERIF;  //typeface is default text
        textStyle = Typeface.NORMAL;
        textColor = Color.BLACK;
        textHeight = 0;

//current fragment considered. self must be initialed to your class fragment when it's selected
        currentFragment =null;
        //current page editor selected. must be set to the emitted signau the swicking page is achieved
        selectedPage=null;
        // erasor initialisation
        erasorWidth = 8; //initial width
        // Achir initialisation
        achirType = ACHIRS.no_achir;
        numBodeDiag = 3;
        achirStrokeW = 1;  // achir width in pourcent of screen width
        achirSpacing = 8;  //spacing in millimeter for achir grid
        keyboardH = 0; //set this to the keybord height when is displayed
         editedText = null;

    }
}
