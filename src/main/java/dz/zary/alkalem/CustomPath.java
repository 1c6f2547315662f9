/*
 * Extends android.graphics.Path with the style, shape parameters, bitmaps and undo records of one
 * drawn item, and saves and loads it as a JSON object. writeJson writes only the keys the current
 * state needs; it saves free geometry from the pathJsonPtS operation list, not from the inherited
 * Path. readJson accepts keys in any order, then rebuilds the gradient, the pathtracer outline and
 * the shape geometry from the stored numbers. The copy constructor and takeConfigurationFrom
 * deep-copy most of that state, and offset moves the Path together with its recorded coordinates
 * so a moved item reloads where it was left. readBitmap and writeBitmap share a cached Base64
 * string so an unchanged bitmap is not compressed again.
 */
package dz.zary.alkalem;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static android.graphics.Shader.TileMode.MIRROR;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * The inherited Path holds the drawable geometry; the fields below are what writeJson needs to
 * rebuild, restyle and move it.
 */
public class CustomPath extends Path {

    /**
     * isShadered is set only from whether a shader is present (m_setShader) or from JSON, and it
     * decides whether the gradient endpoints are saved; the style constructor sets a shader
     * without setting this flag.
     */
    private boolean isShadered = false , isSelected = false , isFill ,isFill_Stroke, isEmbosMask ;
    /**
     * 0 means a free path saved through pathJsonPtS; 1 to 12 select a shape that readJson rebuilds
     * from the parameters below, following the shape names in readJson's own comments.
     */
    private int shapeIndice = 0 ;
    private Shader shader = null ;
    /**
     * indicator is always written and has one special value in writeJson: 40 saves the xl/xr/yt/yb
     * box and suppresses the free path; color is also the second stop of every rebuilt gradient.
     */
    private int color, alphaColor , indicator = 0 , indicePage ;
    /**
     * strokeWidth sizes more than the stroke: it scales setDashVector, the arrow heads of shapes 8
     * and 9, and is passed as sizeCut to setPathEffectis when loading; shX0/shY0 to shX/shY are
     * the gradient's start and end points.
     */
    private float  strokeWidth , shX0 , shY0 , shX , shY ;
    private float startAngle = 0 , sweepAngle = 0 ;
    private boolean  isErasorXfermode = false;
    /**
     * Defaults to 10 and is saved only for shape 2; setRectRadius keeps it at 1 or more.
     */
    private float  rectRadius = 10;
    /**
     * The undo lists are only filled through their setters or getters; neither copying nor JSON
     * touches them.
     */
    private ArrayList<UndoRedoColor> undoRedoColorList = new ArrayList<>();
    private ArrayList<UndoRedoColor> undoRedoTextColorList = new ArrayList<>();
    private ArrayList<CustomPath> pthUndoList = new ArrayList<>();
    private ArrayList<Custom_TextEdit> textUndoList = new ArrayList<>();
    private ArrayList<ModifTextUndo> modifTextUndoList = new ArrayList<>();
    private float offsetdx,  offsetdy;
    /**
     * Bounding rectangles, added by addBound and addBoundForLosange and moved by offset.
     */
    private ArrayList<RectF> mBounds = new ArrayList<>();
    /**
     * Recorded drawing operations for free paths, each array starting with a code: [1,x,y] moveTo,
     * [2,x1,y1,x2,y2] quadTo, [3,x,y] lineTo, [4,cx,cy,r] circle. writePath saves this list,
     * readPath appends to it and replays it.
     */
    private ArrayList<float[]> pathJsonPtS = new ArrayList<>();
    private int index ;
    /**
     * Shape parameters: xl, xr, yt, yb form the box of box-based shapes; the tr pairs are the
     * three triangle corners; crx, cry and cirRadius are the circle.
     */
    private  float xl, xr,yt,yb ,trxt,tryt,trxl,tryl,trxr,tryr,crx,cry,cirRadius;
    /**
     * originBitmap is saved with teta and matrix whenever present; bitmap is saved only when
     * isImgPath is true.
     */
    private Bitmap bitmap,originBitmap;
    private boolean isPdfbitmap = false ;
    private boolean isImgPath = false , isImgTranslated = true;
    /**
     * Saved only when isImgPath is true and the list is not empty.
     */
    private ArrayList<Matrix> matrixArrayList = new ArrayList<>();
    private Custom_TextEdit text ;
    private PainterTools.TYPEGEO mShapeType ;
    private float teta = 0  ;
    /**
     * Written as nine floats next to originBitmap; for files older than version 1.5 readJson
     * builds it from the stored box and image size.
     */
    private Matrix matrix = new Matrix();
    private float mediumX ,mediumY,xst,yst,xsw,ysw;
    private boolean isSoft = false;
    private float softness ;
    /**
     * none means no outline or dash is kept; setPathEffectis and setDashVector both store the
     * chosen value.
     */
    private PATHEFFECT pathEffectis = PATHEFFECT.none;
    private ArrayList<CustomPath> brushPathsArray = new ArrayList<>();
    /**
     * Outline built by setPathEffectis around the origin; it is never saved and is rebuilt from
     * pathEffectis and strokeWidth on load.
     */
    private Path pathtracer = new Path();
    private ArrayList<RectF> mshapeRects = new ArrayList<>();
    /**
     * Vertices of shape 10 and control points of shape 12, saved as a flat x,y list.
     */
    private ArrayList<PointF> polygonePoints = new ArrayList<>();
    /**
     * Dash intervals computed by setDashVector; null until a dash effect is chosen, and saved only
     * when set.
     */
    private float[] dashVector;
    private float spaceImg ;
    private boolean isSquareCap = false ,isJPG = false;
    /**
     * Base64 text of the last image read, and the bitmap it was read into; writeBitmap reuses the
     * text instead of compressing again only for that same bitmap.
     */
    private String lastStringImg = "" ;
    private Bitmap lastImg ;

    /**
     * setDashVector fills a vector only for dotte, dash, dottedash, longdash and longdashdotte;
     * setPathEffectis builds an outline only for leftpath, rightpath and the three brush values.
     */
    public enum PATHEFFECT {
            leftpath,rightpath,brushSt,brushMd,brushEd,dotte,dash,dottedash,longdash,longdashdotte,none
    }
    /**
     * readPathArray creates brush children with indicator 0 and then fills them from JSON.
     */
    public CustomPath(int indicator) {
        this.indicator = indicator;
    }

    /**
     * Keeps the given shader without setting isShadered, so its gradient endpoints are not saved
     * until m_setShader is called.
     */
    public CustomPath(int color, float strokeWidth,int alphaColor ,Shader shader, boolean isfill,boolean isfill_stroke, boolean isEmbosMask) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alphaColor = alphaColor;
        this.shader = shader;
        this.isFill = isfill;
        this.isFill_Stroke = isfill_stroke;
        this.isEmbosMask = isEmbosMask;

    }

    public void setPdfbitmap(boolean isPdfbitmap) {
        this.isPdfbitmap = isPdfbitmap;
    }

    public ArrayList<float[]> getPathJsonPtS() {
        return pathJsonPtS;
    }

    public ArrayList<ModifTextUndo> getModifTextUndoList() {
        return modifTextUndoList;
    }

    public int getIndicePage() {
        return indicePage;
    }

    public void setIndicePage(int indicePage) {
        this.indicePage = indicePage;
    }

    public float getSpaceImg() {
        return spaceImg;
    }

    public void setSpaceImg(float spaceImg) {
        this.spaceImg = spaceImg;
    }

    public boolean isImgTranslated() {
        return isImgTranslated;
    }

    public void setImgTranslated(boolean imgTranslated) {
        isImgTranslated = imgTranslated;
    }

    public ArrayList<Matrix> getMatrixArrayList() {
        return matrixArrayList;
    }

    public void setTeta(float teta) {
        this.teta = teta;
    }

    public float getTeta() {
        return teta;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isImgPath() {
        return isImgPath;
    }

    public void setImgPath(boolean imgPath) {
        isImgPath = imgPath;
    }

    public float[] getDashVector() {
        return dashVector;
    }

    /**
     * The intervals scale with the current strokeWidth, so the width must be set first; kb widens
     * every gap. With strokeWidth 4 and kb 2: dotte gives {4,6}, dash {24,6}, dottedash
     * {24,6,4,6}, longdash {48,6}, longdashdotte {48,6,4,6}. Any other effect leaves dashVector
     * unchanged.
     */
    public void setDashVector(PATHEFFECT pathEffectis , float kb) {
        this.pathEffectis = pathEffectis;
        if(pathEffectis == PATHEFFECT.dotte) {
            float[] vect = {this.strokeWidth, this.strokeWidth + kb};
            dashVector = vect;
        }else if(pathEffectis == PATHEFFECT.dash) {
            float[] vect = {this.strokeWidth * 6, this.strokeWidth + kb};
            dashVector = vect;
        }else if(pathEffectis == PATHEFFECT.dottedash) {
            float[] vect = {this.strokeWidth * 6, this.strokeWidth + kb, this.strokeWidth, this.strokeWidth + kb};
            dashVector = vect;
        }else if(pathEffectis == PATHEFFECT.longdash) {
            float[] vect = {this.strokeWidth * 12, this.strokeWidth + kb};
            dashVector = vect;
        }else if(pathEffectis == PATHEFFECT.longdashdotte) {
            float[] vect = {this.strokeWidth * 12, this.strokeWidth + kb, this.strokeWidth, this.strokeWidth + kb};
            dashVector = vect;
        }
    }

    public boolean isSoft() {
        return isSoft;
    }

    public float getSoftness() {
        return softness;
    }

    /**
     * Setting any softness, including 0, turns isSoft on; nothing here turns it back off.
     */
    public void setSoftness(float softness) {
        this.isSoft = true ;
        this.softness = softness;
    }

    public PATHEFFECT getPathEffectis() {
            return pathEffectis;
    }

    /**
     * Adds the outline for the chosen effect to pathtracer, centred on the origin; earlier
     * contours in pathtracer stay, and effects without an outline add nothing.
     */
    public void setPathEffectis(PATHEFFECT pathEffectis,float sizeCut) {
        this.pathEffectis = pathEffectis;
        if (pathEffectis == PATHEFFECT.rightpath) {
            // Shrinks to two thirds first; with sizeCut 12 this gives 8 and the corners (-4,8),
            // (4,-8), (5,-7), (-3,9), a slanted bar one unit thick.
            sizeCut = sizeCut*2/3;
            pathtracer.moveTo(-sizeCut/2, sizeCut);
            pathtracer.lineTo(sizeCut/2, -sizeCut);
            pathtracer.lineTo(sizeCut/2+1, -sizeCut+1);
            pathtracer.lineTo(-sizeCut/2+1, sizeCut+1);
            pathtracer.close();
        }  else if (pathEffectis == PATHEFFECT.leftpath) {
            // The forward run curves from (-sizeCut/2, -sizeCut/4) to (sizeCut/2, a) through
            // midpoints, then the return run retraces it shifted by (-1,+1) and closes, so the
            // outline is one unit thick.
            float a=sizeCut/4 ;
            pathtracer.moveTo(-sizeCut/2, -sizeCut/4);
            pathtracer.quadTo(-sizeCut/2, -sizeCut/4, (-sizeCut/2+a-sizeCut/2)/2, (-sizeCut/4-a)/2);
            pathtracer.quadTo(-sizeCut/2+a, -sizeCut/4, (sizeCut/2-sizeCut/2+a)/2, (a-a-a)/2);
            pathtracer.quadTo(sizeCut/2, a-a, (sizeCut/2+sizeCut/2)/2,(a+a-a)/2);
            pathtracer.lineTo(sizeCut/2, a);
            pathtracer.lineTo(sizeCut/2-1, a+1);
            pathtracer.quadTo(sizeCut/2-1, a+1, (sizeCut/2-1-a+sizeCut/2-1)/2, (a+1+a+1)/2);
            pathtracer.quadTo(sizeCut/2-1-a, a+1, (-sizeCut/2-1+sizeCut/2-1-a)/2, (-sizeCut/4+1+a+a+1)/2);
            pathtracer.quadTo(-sizeCut/2-1, -sizeCut/4+1+a, (-sizeCut/2-1-sizeCut/2-1)/2,(-sizeCut/4+1-a+1+a)/2);
            pathtracer.lineTo(-sizeCut/2-1, -sizeCut/4+1);
            pathtracer.close();
        } else if (pathEffectis == PATHEFFECT.brushMd) {
            // An oval sizeCut wide and three sizeCut tall around the origin; brushEd and brushSt
            // below use only the right or left half-width of a sizeCut-tall oval.
            pathtracer.addOval(-sizeCut/2, -3*sizeCut/2, sizeCut/2, 3*sizeCut/2, Path.Direction.CW);
        }else if (pathEffectis == PATHEFFECT.brushEd) {
            pathtracer.addOval(0, -sizeCut/2, sizeCut/2, sizeCut/2, Path.Direction.CW);
        }else if (pathEffectis == PATHEFFECT.brushSt) {
            pathtracer.addOval(-sizeCut/2, -sizeCut/2, 0, sizeCut/2, Path.Direction.CW);
        } ;
    }

    public Path getPathtracer() {
            return pathtracer;
    }

    public ArrayList<CustomPath> getBrushPathsArray() {
        return brushPathsArray;
    }

    public ArrayList<RectF> getMshapeRects() {
        return mshapeRects;
    }

    public PainterTools.TYPEGEO getmShapeType() {
        return mShapeType;
    }

    public void setmShapeType(PainterTools.TYPEGEO mShapeType) {
        this.mShapeType = mShapeType;
    }

    public float getMediumX() {
        return mediumX;
    }

    public void setMediumX(float mediumX) {
        this.mediumX = mediumX;
    }

    public float getMediumY() {
        return mediumY;
    }

    public void setMediumY(float mediumY) {
        this.mediumY = mediumY;
    }

    public float getXst() {
        return xst;
    }

    public void setXst(float xst) {
        this.xst = xst;
    }

    public float getYst() {
        return yst;
    }

    public void setYst(float yst) {
        this.yst = yst;
    }

    public float getXsw() {
        return xsw;
    }

    public void setXsw(float xsw) {
        this.xsw = xsw;
    }

    public float getYsw() {
        return ysw;
    }

    public void setYsw(float ysw) {
        this.ysw = ysw;
    }

    public void setText(Custom_TextEdit text) {
        this.text = text;
    }

    public Custom_TextEdit getText() {
        return text;
    }
    public ArrayList<Custom_TextEdit> getTextUndoList() {
        return textUndoList;
    }
    /**
     * Unlike the copy constructor, this appends the source geometry to this path and its
     * pathtracer instead of replacing them; the other fields are overwritten with copies. Shader
     * and dashVector are shared, not cloned.
     */
    public void takeConfigurationFrom(CustomPath customPath){
        color = customPath.getColor();
        strokeWidth = customPath.getStrokeWidth();
        alphaColor = customPath.getAlphaColor();
        shader = customPath.getShader();
        isShadered = customPath.isShadered();
        shX0 = customPath.getShX0();
        shY0 = customPath.getShY0();
        shX = customPath.getShX();
        shY = customPath.getShY();
        isFill = customPath.isFill();
        isFill_Stroke = customPath.isFill_Stroke();
        isEmbosMask = customPath.isEmbosMask();
        isErasorXfermode = customPath.isErasorXfermode();
        // Cleared first so the bounds match the source instead of accumulating.
        mBounds.clear();
        for (RectF r : customPath.getmBounds()) {
            mBounds.add(new RectF(r));
        }
        shapeIndice = customPath.getShapeIndice();
        xl =customPath.getXl();
        xr =customPath.getXr();
        yt =customPath.getYt();
        yb =customPath.getYb();
        rectRadius = customPath.getRectRadius();
        trxt = customPath.getTrxt();
        tryt = customPath.getTryt();
        trxl = customPath.getTrxl();
        tryl = customPath.getTryl();
        trxr = customPath.getTrxr();
        tryr = customPath.getTryr();
        crx= customPath.getCrx();
        cry = customPath.getCry();
        cirRadius = customPath.getCirRadius();
        // When the source has no points, the current points are left as they are.
        if (!customPath.getPolygonePoints().isEmpty()) {
            polygonePoints.clear();
            for (int i = 0; i < customPath.getPolygonePoints().size(); i++) {
                polygonePoints.add(new PointF(customPath.getPolygonePoints().get(i).x, customPath.getPolygonePoints().get(i).y));
            }
        }
        startAngle = customPath.getStartAngle();
        sweepAngle = customPath.getSweepAngle();
        this.addPath(customPath);
        isSquareCap = customPath.isSquareCap();
        indicator = customPath.getIndicator();
        // Each bitmap is copied with the source's config and mutability, so later edits to one do
        // not affect the other.
        if(customPath.getBitmap() != null) this.bitmap = customPath.getBitmap().copy(customPath.getBitmap().getConfig(),customPath.getBitmap().isMutable()); ;
        if(customPath.getOriginBitmap() != null) this.originBitmap = customPath.getOriginBitmap().copy(customPath.getOriginBitmap().getConfig(),customPath.getOriginBitmap().isMutable());
        mshapeRects.clear();
        for (RectF r : customPath.getMshapeRects()) {
            mshapeRects.add(new RectF(r));
        }
        mShapeType = customPath.getmShapeType();
        mediumX = customPath.getMediumX();
        mediumY = customPath.getMediumY();
        xst = customPath.getXst();
        yst = customPath.getYst();
        xsw = customPath.getXsw();
        ysw = customPath.getYsw();
        isSoft = customPath.isSoft();
        softness = customPath.getSoftness();
        pathEffectis = customPath.getPathEffectis();
        // pathtracer is not reset here, so an existing outline is kept beside the copied one.
        pathtracer.addPath(customPath.getPathtracer());

        brushPathsArray.clear();
        // Each brush child is copied through the copy constructor, which repeats this for its own
        // children.
        for (CustomPath c : customPath.getBrushPathsArray()) {
            CustomPath  cc = new CustomPath(c);
            brushPathsArray.add(cc);
        }
        // The same array object is shared with the source, so changing its contents affects both
        // paths.
        dashVector = customPath.getDashVector();
        isImgPath = customPath.isImgPath();
        isImgTranslated = customPath.isImgTranslated();
        matrixArrayList.clear();
        for (Matrix m : customPath.getMatrixArrayList()) {
            matrixArrayList.add(new Matrix(m));
        }
        spaceImg = customPath.getSpaceImg();

        teta = customPath.getTeta();
        matrix.set(customPath.getMatrix());

        lastStringImg= customPath.getLastStringImg();
        // The cached text stays tied to the copy of the bitmap it was read into.
        lastImg = customPath.lastImg == customPath.getOriginBitmap() ? originBitmap : customPath.lastImg == customPath.getBitmap() ? bitmap : null;
        isJPG = customPath.isJPG();

        // Each operation array is copied value by value so offset on one path does not shift the
        // other's saved points.
        pathJsonPtS.clear() ;
        for (int i = 0; i < customPath.getPathJsonPtS().size(); i++) {
            float[] integ = new float[customPath.getPathJsonPtS().get(i).length];
            for (int j = 0; j < customPath.getPathJsonPtS().get(i).length; j++) {
                integ[j] = customPath.getPathJsonPtS().get(i)[j];
            }
            pathJsonPtS.add(integ);
        }
    }
    /**
     * super(customPath) copies the geometry; the fields then follow the same steps as
     * takeConfigurationFrom. Undo lists, text, index, offsets, selection, indicePage and
     * isPdfbitmap are not copied and keep their defaults.
     */
    public CustomPath(CustomPath customPath){
        super(customPath);
        color = customPath.getColor();
        strokeWidth = customPath.getStrokeWidth();
        alphaColor = customPath.getAlphaColor();
        shader = customPath.getShader();
        isShadered = customPath.isShadered();
        shX0 = customPath.getShX0();
        shY0 = customPath.getShY0();
        shX = customPath.getShX();
        shY = customPath.getShY();
        isFill = customPath.isFill();
        isFill_Stroke = customPath.isFill_Stroke();
        isEmbosMask = customPath.isEmbosMask();
        isErasorXfermode = customPath.isErasorXfermode();
        mBounds.clear();
        for (RectF r : customPath.getmBounds()) {
            mBounds.add(new RectF(r));
        }
        shapeIndice = customPath.getShapeIndice();
        xl =customPath.getXl();
        xr =customPath.getXr();
        yt =customPath.getYt();
        yb =customPath.getYb();
        rectRadius = customPath.getRectRadius();
        trxt = customPath.getTrxt();
        tryt = customPath.getTryt();
        trxl = customPath.getTrxl();
        tryl = customPath.getTryl();
        trxr = customPath.getTrxr();
        tryr = customPath.getTryr();
        crx= customPath.getCrx();
        cry = customPath.getCry();
        cirRadius = customPath.getCirRadius();
        if (!customPath.getPolygonePoints().isEmpty()) {
            polygonePoints.clear();
            for (int i = 0; i < customPath.getPolygonePoints().size(); i++) {
                polygonePoints.add(new PointF(customPath.getPolygonePoints().get(i).x, customPath.getPolygonePoints().get(i).y));
            }
        }
        startAngle = customPath.getStartAngle();
        sweepAngle = customPath.getSweepAngle();
        isSquareCap = customPath.isSquareCap();
        indicator = customPath.getIndicator();
        if(customPath.getBitmap() != null) this.bitmap = customPath.getBitmap().copy(customPath.getBitmap().getConfig(),customPath.getBitmap().isMutable()); ;
        if(customPath.getOriginBitmap() != null) this.originBitmap = customPath.getOriginBitmap().copy(customPath.getOriginBitmap().getConfig(),customPath.getOriginBitmap().isMutable());
        mshapeRects.clear();
        for (RectF r : customPath.getMshapeRects()) {
            mshapeRects.add(new RectF(r));
        }
        mShapeType = customPath.getmShapeType();
        mediumX = customPath.getMediumX();
        mediumY = customPath.getMediumY();
        xst = customPath.getXst();
        yst = customPath.getYst();
        xsw = customPath.getXsw();
        ysw = customPath.getYsw();
        isSoft = customPath.isSoft();
        softness = customPath.getSoftness();
        pathEffectis = customPath.getPathEffectis();
        // This path's pathtracer starts empty, so after this it holds exactly the source's
        // outline.
        pathtracer.addPath(customPath.getPathtracer());

        brushPathsArray.clear();
        for (CustomPath c : customPath.getBrushPathsArray()) {
            CustomPath  cc = new CustomPath(c);
            brushPathsArray.add(cc);
        }
        dashVector = customPath.getDashVector();
        isImgPath = customPath.isImgPath();
        isImgTranslated = customPath.isImgTranslated();
        matrixArrayList.clear();
        for (Matrix m : customPath.getMatrixArrayList()) {
            matrixArrayList.add(new Matrix(m));
        }
        spaceImg = customPath.getSpaceImg();

        teta = customPath.getTeta();
        matrix.set(customPath.getMatrix());

        lastStringImg= customPath.getLastStringImg();
        // The cached text stays tied to the copy of the bitmap it was read into.
        lastImg = customPath.lastImg == customPath.getOriginBitmap() ? originBitmap : customPath.lastImg == customPath.getBitmap() ? bitmap : null;
        isJPG = customPath.isJPG();

        pathJsonPtS.clear() ;
        for (int i = 0; i < customPath.getPathJsonPtS().size(); i++) {
            float[] integ = new float[customPath.getPathJsonPtS().get(i).length];
            for (int j = 0; j < customPath.getPathJsonPtS().get(i).length; j++) {
                integ[j] = customPath.getPathJsonPtS().get(i)[j];
            }
            pathJsonPtS.add(integ);

        }
    }

//======================================Json==============================================================
    public void writeJson(JsonWriter writer) throws IOException {
        // Keys are written only when they differ from the defaults readJson starts with, except
        // version, color, strokewidth, alphacolor and indicator, which always appear.
        writer.beginObject();
        // readJson compares this number with 1.5 to decide whether the image matrix must be
        // rebuilt from the stored size.
        writer.name("version").value(1.5);
        writer.name("color").value(color);
        writer.name("strokewidth").value(strokeWidth);
        writer.name("alphacolor").value(alphaColor);
        if (isShadered) {
            writer.name("isshadered").value(isShadered);
            writer.name("shx0").value(shX0);
            writer.name("shy0").value(shY0);
            writer.name("shx").value(shX);
            writer.name("shy").value(shY);
        }
        // Both flags are written together when either is set, so reading restores both.
        if (isFill || isFill_Stroke) {
            writer.name("isfill").value(isFill);
            writer.name("isfill_stroke").value(isFill_Stroke);
        }
        if (isEmbosMask) {
            writer.name("isembosmask").value(isEmbosMask);
        }
        if (isErasorXfermode) {
            writer.name("iserasxfermode").value(isErasorXfermode);
        }
        if (!mBounds.isEmpty()) {
            writer.name("mbounds");
            writeRectFArray(writer, mBounds);
        }
        // For indicator 40 the box is written even without a shape index; shapes 1, 2, 3, 6 to 9
        // and 11 below write the same four keys again.
        if (indicator == 40) {
            writer.name("xl").value(xl);
            writer.name("xr").value(xr);
            writer.name("yt").value(yt);
            writer.name("yb").value(yb);
        }
        if (shapeIndice != 0) {
            writer.name("shapeindice").value(shapeIndice);
            // Box-based shapes keep only xl, xr, yt and yb; readJson turns them into a rectangle,
            // losange, oval, line or arrow.
            if (shapeIndice == 1 || shapeIndice == 3 || shapeIndice == 6 || shapeIndice == 7 || shapeIndice == 8 || shapeIndice == 9) {
                writer.name("xl").value(xl);
                writer.name("xr").value(xr);
                writer.name("yt").value(yt);
                writer.name("yb").value(yb);
            } else if (shapeIndice == 2) {
                writer.name("xl").value(xl);
                writer.name("xr").value(xr);
                writer.name("yt").value(yt);
                writer.name("yb").value(yb);
                writer.name("rectradius").value(rectRadius);
            } else if (shapeIndice == 4) {
                writer.name("trxt").value(trxt);
                writer.name("tryt").value(tryt);
                writer.name("trxl").value(trxl);
                writer.name("tryl").value(tryl);
                writer.name("trxr").value(trxr);
                writer.name("tryr").value(tryr);
            } else if (shapeIndice == 5) {
                writer.name("crx").value(crx);
                writer.name("cry").value(cry);
                writer.name("cirradius").value(cirRadius);
            }else if (shapeIndice == 10 || shapeIndice == 12) {
                writer.name("mediumx").value(mediumX);
                writer.name("mediumy").value(mediumY);
                writer.name("polygonepoints");
                writePointFArray(writer, polygonePoints);
            }else if (shapeIndice == 11) {
                writer.name("xl").value(xl);
                writer.name("xr").value(xr);
                writer.name("yt").value(yt);
                writer.name("yb").value(yb);
                writer.name("startangle").value(startAngle);
                writer.name("sweepangle").value(sweepAngle);
                writer.name("xst").value(xst);
                writer.name("yst").value(yst);
                writer.name("xsw").value(xsw);
                writer.name("ysw").value(ysw);
            }
        }
        // Free geometry is saved only when there is no shape index and indicator is not 40, and it
        // is taken from pathJsonPtS; anything added to the Path without a pathJsonPtS entry is not
        // saved.
        if (!isEmpty() && shapeIndice == 0 && indicator != 40) {
            writer.name("path");
            writePath(writer, this);
        }
        if (isSquareCap) {
            writer.name("issquarecap").value(isSquareCap);
        }
        writer.name("indicator").value(indicator);
        if (isPdfbitmap) {
            writer.name("ispdfbit").value(true);
        }
        // teta and matrix are written only with originBitmap, so without an image they keep their
        // defaults on load.
        if (originBitmap != null) {
            writer.name("originbitmap");
            writeBitmap(writer, originBitmap);
            writer.name("teta").value(teta);
            writer.name("matrix");
            writeMatrix(writer, matrix);
        }
        if (!mshapeRects.isEmpty()) {
            writer.name("mshaperects");
            writeRectFArray(writer, mshapeRects);
        }
        if (mShapeType != null) {
            writer.name("mshapetype").value(mShapeType.toString());
        }
        if (isSoft) {
            writer.name("issoft").value(isSoft);
            writer.name("softness").value(softness);
        }
        if (pathEffectis != PATHEFFECT.none) {
            writer.name("patheffectis").value(pathEffectis.toString());
        }
        // Each brush child is written as a full nested object by its own writeJson.
        if (!brushPathsArray.isEmpty()) {
            writer.name("brushpaths");
            writePathArray(writer, brushPathsArray);
        }
        if (dashVector != null) {
            writer.name("dashvector");
            writeVectorF(writer, dashVector);
        }
        // The image keys are written only for image paths; bitmap may be absent while the matrix
        // list is present.
        if (isImgPath) {
            writer.name("isimgpath").value(isImgPath);
            writer.name("isimgtranslated").value(isImgTranslated);
            writer.name("spaceimg").value(spaceImg);
            if (!matrixArrayList.isEmpty()) {
                writer.name("matrixarray");
                writeMatrixArray(writer, matrixArrayList);
            }
            if (bitmap != null) {
                writer.name("bitmap");
                writeBitmap(writer, bitmap);
            }
        }
        writer.endObject();
    }

    /**
     * Each key may appear in any order; unknown keys are skipped. Keys that are absent leave the
     * current field values unchanged, so reading into a fresh object gives the field defaults.
     */
    public void readJson(JsonReader reader) throws IOException {
        // Stays 0 when no version key is present, which sends old files through the matrix rebuild
        // at the end.
        float version = 0 ;
        // Image width and height from older files, 30 by 30 unless bitw or bith is present.
        int indicatorBh = 30 , indicatorBw = 30;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "version": version = (float) reader.nextDouble();break;
                case "color":color = (int) reader.nextLong(); break;
                case "strokewidth": strokeWidth = (float) reader.nextDouble(); break;
                case "alphacolor": alphaColor = (int) reader.nextLong(); break;
                case "isshadered": isShadered = reader.nextBoolean(); break;
                case "shx0": shX0 = (float) reader.nextDouble(); break;
                case "shy0": shY0 = (float) reader.nextDouble(); break;
                case "shx": shX = (float) reader.nextDouble(); break;
                case "shy": shY = (float) reader.nextDouble(); break;
                case "isfill": isFill = reader.nextBoolean(); break;
                case "isfill_stroke": isFill_Stroke = reader.nextBoolean(); break;
                case "isembosmask": isEmbosMask = reader.nextBoolean(); break;
                case "iserasxfermode": isErasorXfermode = reader.nextBoolean(); break;
                // List keys replace the whole list with a new one instead of appending.
                case "mbounds": mBounds = readRectFArray(reader); break;
                case "shapeindice": shapeIndice = (int) reader.nextLong(); break;
                case "xl": xl = (float) reader.nextDouble(); break;
                case "xr": xr = (float) reader.nextDouble(); break;
                case "yt": yt = (float) reader.nextDouble(); break;
                case "yb": yb = (float) reader.nextDouble(); break;
                case "rectradius": rectRadius = (float) reader.nextDouble(); break;
                case "trxt": trxt = (float) reader.nextDouble(); break;
                case "tryt": tryt = (float) reader.nextDouble(); break;
                case "trxl": trxl = (float) reader.nextDouble(); break;
                case "tryl": tryl = (float) reader.nextDouble(); break;
                case "trxr": trxr = (float) reader.nextDouble(); break;
                case "tryr": tryr = (float) reader.nextDouble(); break;
                case "crx": crx = (float) reader.nextDouble(); break;
                case "cry": cry = (float) reader.nextDouble(); break;
                case "cirradius": cirRadius = (float) reader.nextDouble(); break;
                case "polygonepoints": polygonePoints = readPointFArray(reader); break;
                case "startangle": startAngle = (float) reader.nextDouble(); break;
                case "sweepangle": sweepAngle = (float) reader.nextDouble(); break;
                case "issquarecap": isSquareCap = reader.nextBoolean(); break;
                case "indicator": indicator = (int) reader.nextLong(); break;
                case "bitw": indicatorBw = (int) reader.nextLong(); break;
                case "bith": indicatorBh = (int) reader.nextLong(); break;
                case "ispdfbit": isPdfbitmap = reader.nextBoolean(); break;
                case "originbitmap": originBitmap = readBitmap(reader); break;
                case "teta": teta = (float) reader.nextDouble();  break;
                // The existing matrix object is overwritten in place.
                case "matrix": readMatrix(reader, matrix);   break;
                case "mshaperects": mshapeRects = readRectFArray(reader); break;
                // Enum.valueOf throws IllegalArgumentException for a name that is not a constant,
                // which ends the read.
                case "mshapetype": mShapeType = PainterTools.TYPEGEO.valueOf(reader.nextString());  break;
                case "mediumx": mediumX = (float) reader.nextDouble();  break;
                case "mediumy": mediumY = (float) reader.nextDouble();   break;
                case "xst": xst = (float) reader.nextDouble();   break;
                case "yst": yst = (float) reader.nextDouble();   break;
                case "xsw": xsw = (float) reader.nextDouble();   break;
                case "ysw": ysw = (float) reader.nextDouble();   break;
                case "issoft": isSoft = reader.nextBoolean();  break;
                case "softness": softness = (float) reader.nextDouble();  break;
                case "patheffectis": pathEffectis = PATHEFFECT.valueOf(reader.nextString());  break;
                case "brushpaths": brushPathsArray = readPathArray(reader); break;
                // readPath also appends its entries to pathJsonPtS, so the entries saved here are
                // written again later.
                case "path": addPath(readPath(reader)); break;
                case "dashvector": dashVector = readVectorF(reader);  break;
                case "isimgpath": isImgPath = reader.nextBoolean();  break;
                case "isimgtranslated": isImgTranslated = reader.nextBoolean();  break;
                case "spaceimg": spaceImg = (float) reader.nextDouble();  break;
                case "matrixarray": matrixArrayList = readMatrixArray(reader); break;
                case "bitmap": bitmap = readBitmap(reader);break;
                default: reader.skipValue(); break;
            }
        }
        reader.endObject() ;
        // The gradient object itself is not saved; it is rebuilt from black to color between the
        // saved endpoints, matching m_setColoredShader.
        if (isShadered){
            shader = new LinearGradient(shX0, shY0, shX, shY, new int[]{Color.BLACK,color}, null, MIRROR);
        }

        // Rebuilds the outline with strokeWidth as sizeCut, so it follows the loaded width.
        if (pathEffectis != PATHEFFECT.none) {
            setPathEffectis(pathEffectis , strokeWidth);
        }
        //========================================PATH SHAPE=========================================
        if (shapeIndice == 1) {
            // "rectangle"
            addRect(xl, yt, xr, yb, Direction.CW);

        }else if (shapeIndice == 2) {
            //"rounded rectangle"
            addRoundRect(xl, yt, xr, yb, rectRadius, rectRadius, Direction.CW);

        }else if (shapeIndice == 3) {
            // "losange"
            moveTo(xl, (yt+yb)/2);
            // Losange: the four edge midpoints of the box, starting and ending at the left one.
            lineTo((xl+xr)/2, yt);
            lineTo(xr, (yt+yb)/2);
            lineTo((xl+xr)/2, yb);
            lineTo(xl, (yt+yb)/2);

        }else if (shapeIndice == 4) {
            // "Triangle"
            moveTo(trxt, tryt);
            // The triangle returns to its top point with a line instead of close().
            lineTo(trxr, tryr);
            lineTo(trxl, tryl);
            lineTo(trxt, tryt);

        }else if (shapeIndice == 5) {
            //"Circle"
            addCircle(crx,cry,cirRadius, Direction.CW);
            float fgeoWidth = PainterTools.fgeoWidth;

        }else if (shapeIndice == 6) {
            //"Oval"
            addOval(xl,yt,xr,yb, Direction.CW);

        }else if (shapeIndice == 7) {
            //"Line"
            moveTo(xl, yt);
            lineTo(xr, yb);

        }else if (shapeIndice == 8) {
            //"Arrow
            moveTo(xl, yt);
            lineTo(xr,yb);
            // Arrow head: barb length ar is 22/3 of the stroke width, angl is about pi/16 and 1.57
            // is about pi/2. The y difference is yt-yb because screen y grows downwards.
            float ar=22*strokeWidth/3;
            float angl=0.19625f;//pi/16
            float teta=(float) (1.57-angl-atan2(yt-yb, xr-xl));
            float ar1=(float) (-ar/cos(angl));
            // Example: a line from (0,0) to (100,0) with strokeWidth 3 gives ar 22, teta 1.37375
            // and ar1 about -22.43, so this barb ends near (78.0, 4.39).
            lineTo((float) (xr+ar1*sin(teta)), (float) (yb-ar1*cos(teta)));
            teta=1.57f-teta-2*angl;
            // The second barb mirrors the first across the line: for the same example teta becomes
            // -0.19625 and the point is near (78.0, -4.37), then the path returns to the tip.
            lineTo((float) (xr+ar1*cos(teta)), (float) (yb-ar1*sin(teta)));
            lineTo(xr, yb);

        }else if (shapeIndice == 9) {
            //"double Arrow"
            float ar=22*strokeWidth/3;
            float angl=0.19625f;//pi/16
            float teta=(float) (1.57-angl-atan2(yt-yb, xr-xl));
            float ar1=(float) (-ar/cos(angl));
            float teta2=1.57f-teta-2*angl;
            // tetaStart equals teta, but the start barbs subtract ar1 terms instead of adding
            // them, so they point back along the line; in the (0,0)-(100,0) example they end near
            // (22.0, -4.39) and (22.0, 4.37).
            float tetaStart=(float) (1.57-atan2(yt-yb, xr-xl)-angl);
            float tetaStart2=1.57f-tetaStart-2*angl;
            moveTo(xl, yt);
            lineTo((float) (xl-ar1*sin(tetaStart)), (float) (yt+ar1*cos(tetaStart)));
            lineTo((float) (xl-ar1*cos(tetaStart2)), (float) (yt+ar1*sin(tetaStart2)));
            lineTo(xl, yt);
            lineTo(xr, yb);
            lineTo((float) (xr+ar1*sin(teta)), (float) (yb-ar1*cos(teta)));
            lineTo((float) (xr+ar1*cos(teta2)), (float) (yb-ar1*sin(teta2)));
            lineTo(xr, yb);

        }else if (shapeIndice == 10) {
            //"Polygon"
            moveTo(polygonePoints.get(0).x,polygonePoints.get(0).y);
            // Requires at least one point, or get(0) throws; the polygon is left open with no
            // closing segment.
            for (int k = 1; k < polygonePoints.size(); k++) {
                lineTo(polygonePoints.get(k).x, polygonePoints.get(k).y);
            }

        }else if (shapeIndice == 11) {
            //"Arc"
            addArc(xl, yt, xr, yb, startAngle, sweepAngle);

        }else if (shapeIndice == 12) {
            //"Free Curve"
            float xp = polygonePoints.get(0).x;
            float yp = polygonePoints.get(0).y;
            moveTo(xp, yp);
            float xcc=0,ycc=0;
            for (int k = 1; k < polygonePoints.size(); k++) {
                xcc = polygonePoints.get(k).x;
                ycc = polygonePoints.get(k).y;
                // Each point is used as a control point, and the curve ends at the midpoint to the
                // next one, which smooths the corners. Points (0,0), (10,0), (10,10) give
                // quadTo(0,0,5,0), then quadTo(10,0,10,5), then a line to (10,10).
                quadTo(xp,yp,(xp+xcc)/2 , (yp+ycc)/2 );
                xp = xcc ;
                yp = ycc ;
            }
            lineTo(xcc,ycc);
        }
        // Older files store the image size instead of a matrix
        if (version < 1.5f && originBitmap != null) {
            // Older files store the image size instead of a matrix: translate to the box's
            // top-left, then scale about that corner to bitw by bith. A 300x150 image with the
            // default 30x30 scales by 0.1 and 0.2.
            matrix.setTranslate(xl ,yt);
            matrix.postScale((float) indicatorBw/originBitmap.getWidth(), (float) indicatorBh/originBitmap.getHeight(), xl ,yt);

            int cc;
            // cc is 7 when MainActivity.isPhone is true, else 10.
            if(MainActivity.isPhone) cc=7 ;else cc=10 ;

            // Adds a square beside the box, centred vertically on it: radius px(6*cc)/2, starting
            // px(cc) right of xr. With cc 7 at 320 dpi, r is 42 and the centre is xr+56.
            float r = px(6 * cc) / 2;
            float y = (yt + yb) / 2;
            float x = xr + px(cc) + r;
            RectF ff = new RectF(x - r, y - r, x + r, y + r);
            mshapeRects.add(ff);
        }
    }
    /**
     * Standard dp-to-pixel conversion with 160 dpi as the base density; for example, 7 dp at 320
     * dpi is 14 px.
     */
    private float px(float dp) {
        float density = MainActivity.density_dpi;
        return dp * (density / 160);
    }
    /**
     * Writes the floats as a plain JSON array; readVectorF reads back however many are present.
     */
    private void writeVectorF(JsonWriter writer, float[] vectorF ) throws IOException {
        writer.beginArray() ;
        for (int i = 0; i < vectorF.length; i++) {
            writer.value(vectorF[i]);
        }
        writer.endArray() ;
    }
    private float[] readVectorF(JsonReader reader) throws IOException {
        float[] vector;
        ArrayList<Float> el = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            el.add((float) reader.nextDouble());
        }
        reader.endArray();
        vector = new float[el.size()];
        for (int i = 0; i < el.size(); i++) {
            vector[i] = el.get(i);
        }
        return vector ;
    }
    /**
     * Each matrix becomes a nested nine-number array, in list order.
     */
    private void writeMatrixArray(JsonWriter writer, ArrayList<Matrix> matrixArrayList) throws IOException {
        writer.beginArray();
        for (Matrix m : matrixArrayList) {
            writeMatrix(writer,m);
        }
        writer.endArray();
    }
    private ArrayList<Matrix> readMatrixArray(JsonReader reader) throws IOException {
        ArrayList<Matrix> matrixArrayList = new ArrayList<>() ;
        reader.beginArray();
        while (reader.hasNext()) {
            Matrix matrix = new Matrix();
            readMatrix(reader, matrix);
            matrixArrayList.add(matrix);
        }
        reader.endArray();
        return matrixArrayList ;
    }
    /**
     * Matrix.getValues gives the nine entries row by row, and readMatrix passes them to setValues
     * in the same order.
     */
    private void writeMatrix(JsonWriter writer, Matrix matrix) throws IOException {
        float[] matValue = new float[9];
        matrix.getValues(matValue);
        writer.beginArray() ;
        for (int i = 0; i < 9; i++) {
            writer.value(matValue[i]);
        }
        writer.endArray() ;
    }
    /**
     * Fills the given matrix in place from the nine values inside one array.
     */
    private void readMatrix(JsonReader reader, Matrix matrix) throws IOException {
        float[] matValue = new float[9];
        reader.beginArray();
        while (reader.hasNext()) {
            for (int i = 0; i < 9; i++) {
                matValue[i] = (float) reader.nextDouble();
            }
        }
        reader.endArray();
        matrix.setValues(matValue);
    }

    public void setJPG(boolean bool){
        isJPG = bool ;
    }
    public boolean isJPG() {
        return isJPG;
    }
    /**
     * Compresses as JPEG when isJPG is set, otherwise PNG, and writes the bytes as Base64 text.
     */
    private void writeBitmap(JsonWriter writer, Bitmap originBitmap) throws IOException {
        // The cached string is reused only for the bitmap it was read into; any other bitmap,
        // such as the second image of the path or a replaced one, is compressed again.
        if (lastStringImg.equals("") || originBitmap != lastImg) {
            int byteCount = originBitmap.getAllocationByteCount();
            @SuppressLint("NewApi")
            int freeMemory = (int) (Runtime.getRuntime().freeMemory());

            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG ;
            if (isJPG) {
                format = Bitmap.CompressFormat.JPEG ;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality drops from 100 to 50 when the bitmap's allocation is not smaller than the
            // free heap; PNG is lossless and ignores this value.
            if (byteCount < freeMemory) {
                originBitmap.compress(format, 100, outputStream);
            } else {
                originBitmap.compress(format, 50, outputStream);
            }
            // Base64.DEFAULT inserts line breaks, and readBitmap decodes with the same flag.
            writer.value(Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));

        }else {
            writer.value(lastStringImg);
        }
    }
    public String getLastStringImg() {
        return lastStringImg;
    }

    /**
     * Each read replaces the cache, so after a file with both images the cached string belongs to
     * whichever was read last.
     */
    private Bitmap readBitmap(JsonReader reader) throws IOException {
        String readString = reader.nextString();
        lastStringImg = readString;
        byte[] decoded = Base64.decode(readString, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes cannot be decoded, and that null is stored as
        // the bitmap and as lastImg.
        return lastImg = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * Each child writes its full object through writeJson, including its own children.
     */
    private void writePathArray(JsonWriter writer, ArrayList<CustomPath> brushPathsArray) throws IOException {
        writer.beginArray();
        for (CustomPath c : brushPathsArray) {
            c.writeJson(writer);
        }
        writer.endArray();
    }
    private ArrayList<CustomPath> readPathArray(JsonReader reader) throws IOException {
        ArrayList<CustomPath> brushPathsArray = new ArrayList<>() ;
        reader.beginArray();
        while(reader.hasNext()) {
            CustomPath customPath = new CustomPath(0);
            customPath.readJson(reader);
            brushPathsArray.add(customPath);
        }
        reader.endArray();
        return brushPathsArray ;
    }

    /**
     * Each entry is written as its own array, code first, exactly as stored in pathJsonPtS.
     */
    private void writePath(JsonWriter writer, CustomPath customPath) throws IOException {
        writer.beginArray();
        for (int i = 0; i< customPath.getPathJsonPtS().size(); i++) {
            writer.beginArray();
            for (int j = 0; j< customPath.getPathJsonPtS().get(i).length; j++) {
                writer.value(customPath.getPathJsonPtS().get(i)[j]);
            }
            writer.endArray();
        }
        writer.endArray();
    }
    /**
     * Reads the number of values each code needs, appends the entries to pathJsonPtS, then replays
     * the whole list into a new Path, including entries that were already in the list before this
     * call.
     */
    private Path readPath(JsonReader reader) throws IOException {
        reader.beginArray();
        while(reader.hasNext()) {
            reader.beginArray() ;
            float indic = (float) reader.nextDouble() ;
            if (indic == 1f) {
                pathJsonPtS.add(new float[]{indic,(float) reader.nextDouble(),(float) reader.nextDouble()});
            } else if (indic == 2f) {
                pathJsonPtS.add(new float[]{indic, (float) reader.nextDouble(), (float) reader.nextDouble(), (float) reader.nextDouble(), (float) reader.nextDouble()});
            } else if (indic == 3f) {
                pathJsonPtS.add(new float[]{indic,(float) reader.nextDouble(),(float) reader.nextDouble()});
            } else if (indic == 4f) {
                pathJsonPtS.add(new float[]{indic,(float) reader.nextDouble(),(float) reader.nextDouble(),(float) reader.nextDouble()});
            }
            reader.endArray();
        }
        reader.endArray();
        Path path = new Path();
        for (int i = 0; i<pathJsonPtS.size(); i++) {
            if(pathJsonPtS.get(i)[0] == 1f) {
                path.moveTo(pathJsonPtS.get(i)[1] , pathJsonPtS.get(i)[2]);
            }else if(pathJsonPtS.get(i)[0] == 2.0f) {
                path.quadTo(pathJsonPtS.get(i)[1] , pathJsonPtS.get(i)[2],pathJsonPtS.get(i)[3],pathJsonPtS.get(i)[4]);
            }else if(pathJsonPtS.get(i)[0] == 3.0f) {
                path.lineTo(pathJsonPtS.get(i)[1] , pathJsonPtS.get(i)[2]);
            }else if(pathJsonPtS.get(i)[0] == 4.0f) {
                // Code 4 adds a full clockwise circle contour rather than a segment.
                path.addCircle(pathJsonPtS.get(i)[1] , pathJsonPtS.get(i)[2],pathJsonPtS.get(i)[3], Direction.CW);
            }
        }
        return path ;
    }

    /**
     * Points are flattened to x,y,x,y..., and readPointFArray rebuilds them two values at a time.
     */
    private void writePointFArray(JsonWriter writer, ArrayList<PointF> polygonePoints) throws IOException {
        writer.beginArray();
        for (PointF pointF : polygonePoints) {
            writer.value(pointF.x);
            writer.value(pointF.y);
        }
        writer.endArray();
    }
    private ArrayList<PointF> readPointFArray(JsonReader reader) throws IOException {
        ArrayList<PointF> polygonePoints = new ArrayList<>() ;
        float x1,y1 ;
        reader.beginArray();
        while (reader.hasNext()) {
            x1 = (float) reader.nextDouble();
            y1 = (float) reader.nextDouble();
            polygonePoints.add(new PointF(x1,y1));
        }
        reader.endArray();
        return polygonePoints ;
    }

    /**
     * Each rectangle is four values, left, top, right, bottom, with no nesting.
     */
    private void writeRectFArray(JsonWriter writer, ArrayList<RectF> rectArray) throws IOException {
        writer.beginArray() ;
        for (RectF rectF : rectArray) {
            writer.value(rectF.left);
            writer.value(rectF.top);
            writer.value(rectF.right);
            writer.value(rectF.bottom);
        }
        writer.endArray() ;
    }

    private ArrayList<RectF> readRectFArray(JsonReader reader) throws IOException {
        ArrayList<RectF> rectArray = new ArrayList<>() ;
        float r1,r2,r3,r4 ;
        reader.beginArray();
        while (reader.hasNext()) {
            r1 = (float) reader.nextDouble();
            r2 = (float) reader.nextDouble();
            r3 = (float) reader.nextDouble();
            r4 = (float) reader.nextDouble();
            rectArray.add(new RectF(r1,r2,r3,r4));
        }
        reader.endArray();
        return rectArray ;
    }

    public int getShapeIndice() {
        return shapeIndice;
    }

    public void setShapeIndice(int shapeIndice) {
        this.shapeIndice = shapeIndice;
    }

    public boolean isErasorXfermode() {
        return isErasorXfermode;
    }

    public void setErasorXfermode(boolean erasorXfermode) {
        isErasorXfermode = erasorXfermode;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public float getRectRadius() {
        return rectRadius;
    }

    public void setRectRadius(float rectRadius) {
        // Values of 1 or less become 1, so 0.5 or a negative radius is stored as 1.
        if (rectRadius > 1f) {
            this.rectRadius = rectRadius;
        } else {
            this.rectRadius = 1f ;
        }

    }
    public ArrayList<PointF> getPolygonePoints() {
        return polygonePoints;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public  int getAlphaColor() {
        return alphaColor;
    }

    public boolean isFill() {
        return isFill;
    }

    public boolean isFill_Stroke() {
        return isFill_Stroke;
    }

    public boolean isEmbosMask() {
        return isEmbosMask;
    }

    public Shader getShader() {
        return shader;
    }

    public int getIndicator() {
        return indicator;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    /**
     * Takes an int, and any existing dash vector or outline is not recomputed.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Stores the gradient endpoints so readJson and offset can rebuild the gradient, and makes
     * fgColor its colour stop.
     */
    public void m_setShader(Shader shader, float x0, float y0, float x1,float y1, int fgColor) {
        this.shader = shader;
        isShadered = shader != null ;
        shX0 = x0;
        shY0 = y0;
        shX = x1;
        shY = y1;
        this.color = fgColor ;
    }
    /**
     * Sets isShadered from null-ness but leaves the saved endpoints unchanged.
     */
    public void m_setShader(Shader shader) {
        this.shader = shader ;
        isShadered = shader != null ;
    }
    /**
     * The colour is always stored; a gradient is rebuilt from the saved endpoints only when a
     * shader exists.
     */
    public void m_setColoredShader(int color) {
        this.color = color ;
        if (shader == null) {
            return ;
        }
        shader = new LinearGradient(shX0, shY0, shX, shY, new int[]{Color.BLACK,color}, null, MIRROR);

    }
    /**
     * Builds a gradient with a different colour stop without storing it or changing color.
     */
    @SuppressLint("Range")
    public Shader getTempShader(int colorNew) {
        return new LinearGradient(shX0, shY0, shX, shY, new int[]{Color.BLACK,colorNew}, null, MIRROR);
    }

    public void m_setFill(boolean fill) {
        this.isFill = fill;
    }

    public void m_setFillStroke(boolean fillStroke) {
        this.isFill_Stroke = fillStroke;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isShadered() {
        return isShadered;
    }

    public float getOffsetdx() {
        return offsetdx;
    }

    public void setOffsetdx(float offsetdx) {
        this.offsetdx = offsetdx;
    }

    public float getOffsetdy() {
        return offsetdy;
    }

    public void setOffsetdy(float offsetdy) {
        this.offsetdy = offsetdy;
    }



    public ArrayList<RectF> getmBounds() {
        return mBounds;
    }

    public ArrayList<UndoRedoColor> getUndoRedoColorList() {
        return undoRedoColorList;
    }

    /**
     * Each call appends one record holding the path and its colours before and after a change.
     */
    public void setUndoRedoColorList(CustomPath path, int colorUndo, int colorRedo) {
        undoRedoColorList.add(new UndoRedoColor(path,colorUndo,colorRedo));
    }

    public ArrayList<UndoRedoColor> getUndoRedoTextColorList() {
        return undoRedoTextColorList;
    }

    public void setUndoRedoTextColorList(Custom_TextEdit textedit, int colorUndo, int colorRedo) {
        undoRedoTextColorList.add(new UndoRedoColor(textedit, colorUndo, colorRedo));
    }

    public ArrayList<CustomPath> getPthUndoList() {
        return pthUndoList;
    }

    public float getShX0() {
        return shX0;
    }

    public float getShY0() {
        return shY0;
    }

    public float getShX() {
        return shX;
    }

    public float getShY() {
        return shY;
    }

    /**
     * Stores the box that encloses four points. Corners (0,5), (5,0), (10,5), (5,10) give left 0,
     * top 0, right 10, bottom 10.
     */
    public void addBoundForLosange(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float left = x1 , right = x2 ;
        float top = y1 , bottom = y2 ;
        float[] xx = {x1,x2,x3,x4};
        float[] yy = {y1,y2,y3,y4};
        for (int i = 0; i < 4; i++) {
            if(xx[i] < left) left = xx[i] ;
            if(xx[i] > right ) right= xx[i] ;
        }
        for (int i = 0; i < 4; i++) {
            if(yy[i] < top) top = yy[i] ;
            if(yy[i] > bottom ) bottom= yy[i] ;
        }
        mBounds.add(new RectF(left,top,right,bottom));
    }
    public void addBound(float x1, float y1, float x2, float y2) {
        mBounds.add(new RectF(x1,y1,x2,y2));
    }
    public boolean isSquareCap() {
        return isSquareCap;
    }
    /**
     * Moves the Path and every recorded coordinate by the same amount so that a saved and reloaded
     * item matches what is drawn; matrix and matrixArrayList are not moved.
     */
    @Override
    public void offset(float dx, float dy) {
        super.offset(dx, dy);
        // Circle entries move only their centre and keep the radius.
        for (int i = 0; i<pathJsonPtS.size(); i++) {
            if(pathJsonPtS.get(i)[0] == 1f) {
                pathJsonPtS.get(i)[1] = pathJsonPtS.get(i)[1] + dx ;
                pathJsonPtS.get(i)[2] = pathJsonPtS.get(i)[2] + dy ;
            }else if(pathJsonPtS.get(i)[0] == 2.0f) {
                pathJsonPtS.get(i)[1] = pathJsonPtS.get(i)[1] + dx ;
                pathJsonPtS.get(i)[2] = pathJsonPtS.get(i)[2] + dy ;
                pathJsonPtS.get(i)[3] = pathJsonPtS.get(i)[3] + dx ;
                pathJsonPtS.get(i)[4] = pathJsonPtS.get(i)[4] + dy ;
            }else if(pathJsonPtS.get(i)[0] == 3.0f) {
                pathJsonPtS.get(i)[1] = pathJsonPtS.get(i)[1] + dx ;
                pathJsonPtS.get(i)[2] = pathJsonPtS.get(i)[2] + dy ;
            }else if(pathJsonPtS.get(i)[0] == 4.0f) {
                pathJsonPtS.get(i)[1] = pathJsonPtS.get(i)[1] + dx ;
                pathJsonPtS.get(i)[2] = pathJsonPtS.get(i)[2] + dy ;
            }
        }
        // The gradient is rebuilt at the shifted endpoints, from black to the current color.
        if ( shader != null) {
            shX0 = shX0+dx ;
            shY0 = shY0+dy ;
            shX = shX+dx ;
            shY = shY+dy ;
            shader = new LinearGradient(shX0, shY0, shX, shY, new int[]{Color.BLACK,color}, null, MIRROR);
        }
        for (RectF r:mBounds) {
            r.offset(dx, dy);
        }
        for (RectF r:mshapeRects) {
            r.offset(dx, dy);
        }
        // All shapes stored as a box move all four box values; shape 11 also moves its end
        // handles.
        if (shapeIndice == 1 || shapeIndice == 2 || shapeIndice == 3 || shapeIndice == 6 || shapeIndice == 7 || shapeIndice == 8 || shapeIndice == 9 || shapeIndice == 11) {
            xl = xl + dx ;
            xr = xr + dx ;
            yt = yt + dy ;
            yb = yb + dy ;
            // An arc also keeps its two end handles.
            if (shapeIndice == 11) {
                xst = xst + dx ;
                yst = yst + dy ;
                xsw = xsw + dx ;
                ysw = ysw + dy ;
            }

        }else if (shapeIndice == 4) {
            trxt = trxt + dx ;
            tryt = tryt + dy ;
            trxr = trxr + dx ;
            tryr = tryr + dy ;
            trxl = trxl + dx ;
            tryl = tryl + dy ;

        }else if (shapeIndice == 5) {
            // The circle keeps its radius; only the centre moves.
            crx = crx + dx ;
            cry = cry + dy ;

        }else if (shapeIndice == 10 || shapeIndice == 12) {
            // The points are moved in place, along with mediumX and mediumY.
            for (PointF p : polygonePoints) {
                p.x = p.x + dx ;
                p.y = p.y + dy ;
            }
            mediumX = mediumX + dx ;
            mediumY = mediumY + dy ;
        }
    }
    /**
     * Replaces the reference without touching the Base64 cache, so writeBitmap compresses the new
     * bitmap instead of reusing old text.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }
    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public float getXl() {
        return xl;
    }

    public void setXl(float xl) {
        this.xl = xl;
    }

    public float getYt() {
        return yt;
    }

    public void setYt(float yt) {
        this.yt = yt;
    }

    public float getXr() {
        return xr;
    }

    public void setXr(float xr) {
        this.xr = xr;
    }

    public float getYb() {
        return yb;
    }

    public void setYb(float yb) {
        this.yb = yb;
    }

    public float getTrxt() {
        return trxt;
    }

    public void setTrxt(float trxt) {
        this.trxt = trxt;
    }

    public float getTryt() {
        return tryt;
    }

    public void setTryt(float tryt) {
        this.tryt = tryt;
    }

    public float getTrxr() {
        return trxr;
    }

    public void setTrxr(float trxr) {
        this.trxr = trxr;
    }

    public float getTryr() {
        return tryr;
    }

    public void setTryr(float tryr) {
        this.tryr = tryr;
    }

    public float getTrxl() {
        return trxl;
    }

    public void setTrxl(float trxl) {
        this.trxl = trxl;
    }

    public float getTryl() {
        return tryl;
    }

    public void setTryl(float tryl) {
        this.tryl = tryl;
    }

    public  float getCrx() {
        return crx;
    }

    public void setCrx(float crx) {
        this.crx = crx;
    }

    public float getCry() {
        return cry;
    }

    public void setCry(float cry) {
        this.cry = cry;
    }

    public float getCirRadius() {
        return cirRadius;
    }

    public void setCirRadius(float radius) {
        this.cirRadius = radius;
    }


    /**
     * An inner class, so each record is tied to the CustomPath that created it; either path or
     * text is set, depending on the constructor, and the other stays null.
     */
    public class UndoRedoColor{
        private int undoColor,  redoColor;
        private CustomPath path ;
        private Custom_TextEdit text ;

        public UndoRedoColor(CustomPath pth,int cUndo, int cRedo) {
            this.undoColor = cUndo ;
            this.redoColor = cRedo;
            this.path = pth ;
        }

        public UndoRedoColor(Custom_TextEdit textEdit, int cUndo, int cRedo) {
            this.undoColor = cUndo ;
            this.redoColor = cRedo;
            this.text = textEdit ;

        }

        public int getUndoColor() {
            return undoColor;
        }

        public int getRedoColor() {
            return redoColor;
        }

        public CustomPath getPath() {
            return path;
        }
        public Custom_TextEdit getText() {
            return text;
        }

    }
    /**
     * Holds old and new typeface, size and style values for one text change; the fields are
     * package-private and have no accessors.
     */
    public static class ModifTextUndo  {
        Typeface oldtypeface ,typeface ;
        Custom_TextEdit text ;
        float oldsize , size ;
        int oldenum_styleText , enum_styleText ;

        ModifTextUndo() {}
    }
}
