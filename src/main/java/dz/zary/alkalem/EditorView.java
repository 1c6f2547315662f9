package dz.zary.alkalem;

import static java.lang.Math.log10;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import android.graphics.Matrix;
import android.graphics.DashPathEffect;
import android.graphics.PathDashPathEffect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import android.graphics.LinearGradient;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.Gravity;
import android.widget.LinearLayout;



public class EditorView extends RelativeLayout {
    public static int TEXTSPACE;
    public static boolean isModiftext;

   private Paint mypaint=new Paint();
   private Bitmap myBitmape;
   private Bitmap bitmapFgeoImg;
   private boolean isFgeoImgJPG;
   private Canvas myCanvas;
   private float strokeWidth;
   private int alphaColor;
   private int color;
   private boolean isFill=false;
   private boolean isFill_Stroke=false;
   private boolean isSoft=false;
   private boolean isEmbosMask=false;
   private boolean isBlackTailEffect=false;
   private float softnessVal;

   private CustomPath mypath;
   private CustomPath movePathMarker;
   private CustomPath brushPaths;
   private Path rectPath_selector=new Path();
   private RectF selectorRect=new RectF();
   private RectF erasorRect;
   private ArrayList<CustomPath> mpaths=new ArrayList<>();
   private ArrayList<CustomPath> redo=new ArrayList<>();
   private ArrayList<CustomPath> selectionList=new ArrayList<>();
   private ArrayList<Custom_TextEdit> textViewList;
   private int pgIndice=0;
   private boolean newShapeEditable=false;
   private boolean moveHandleHeld=false;
   private boolean rotate=false;
   boolean startPending;
   
   private float mX;
   private float mY;

   private float mX0,mY0;


   
   private float cx,cy,crx,cry,crRadius;
   private boolean isRadiusConfig=false;
   private boolean isConfigClick=false;
   private boolean imageClosed=false;
   private boolean isConfigClick1=false;
   private boolean isConfigClick2=false;
   private boolean isConfigClick3=false;
   private boolean isConfigClick4=false;
   private boolean isConfigClick5=false;
   private boolean isConfigClick6=false;
   private boolean isnotClose=false;
   private boolean hasTextSelected=false;
   private boolean hasImageSelected=false;
   private boolean isUndoAction=false;
   private boolean isRectSelector=false;
   private boolean isPointSelector=false;
   private boolean isMoveSelect=false;
   private boolean isMarker=false;


   private Bitmap tempBitmap;
   private CustomPath undoShape;
   private Custom_TextEdit custom_textEdit,selectionText;


   private Paint mBitmapPaint;

   private boolean hasSelection=false;
   private boolean keyboardShown=false;
   private boolean showPointSelect,showMoveSelect;
   private boolean imageEditable=false;
   private Bitmap pointBitmapSelc,moveBitmapSel;

   private float selecX,selecY,selMoveX,selMoveY;
   private float seldx,seldy,offdx,offdy;
   private boolean findSelectedShape=false;
   private ArrayList<PointsAnd> pbs=new ArrayList<>();


   private float mediumX,mediumY;
   private int curv_counter,curv_step;




   private boolean brushFirstMove=false;
   private int wobble=0;
   private boolean wobbleFalling=false;
   private float spaceDash=5;
   private float spaceImg=5;
   private int wImg=0,hImg=0;
   private boolean withDash=false;
   private boolean withImg=false;
   private CustomPath.PATHEFFECT dasheffect= CustomPath.PATHEFFECT.dash;
   private PathMeasure pathMeasure=new PathMeasure();
   private PathMeasure pathMeasSel=new PathMeasure();


   private RectF computedRect=new RectF();
   private float[] pointsXY=new float[2];


   private boolean isImgTranslated=true;
   private boolean startfgeo=false;
   private boolean addpolygPoint=false;
   private ArrayList<PointF> polygPoints;
   
   private ArrayList<Custom_TextEdit> selectiontextlist=new ArrayList<>();
    private float ltx,lty,rtx,rty;
    private float lbx,lby,rbx,rby;
    private float xl,yt,xr,yb;
    private float xst,yst,xsw,ysw;
    private float dyStAngle,dySwAngle;
   
   
   private float tailLength=6,tapTailLength=1;
   private View selectPageView;
   private boolean selectPageAdded=false;
   private float mteta0=0;
   private int dragCorner=1;
   private float[] t_hx0=new float[4];
   private float[] t_hy0=new float[4];
   int activePointerId=-1;


    private int ed_width,ed_height,skyColor,blueOpac;
    private MaskFilter mEmboss,mBlur;
    private float trxt,tryt,trxl,tryl,trxr,tryr;
    int handleSize;
    private Bitmap erasorBitmapSrc,erasorBitmap,centerRotateBit,borderRotateBit;
    private Xfermode erasorMode;
    private Paint erasorpainter,selectorPaint;
    private Paint backLinePaint;
    private InputMethodManager imm;
    private NewFileFrag myfrag;
    private int backColor,ed_achirType,numBodeDiag;
    private float backW,backSp;
    private Shader shader;
    private Drawable edDrawable;
    private Bitmap backBitmap;
    private boolean newTextActive;



    public ArrayList<CustomPath> getMpaths() {
        return mpaths;
    }

    public boolean isHasImageSelected() {
        return hasImageSelected;
    }

    public EditorView(Context cont, AttributeSet attrs){
      super(cont,attrs);

      // The layout is fixed to left-to-right, which keeps drawing coordinates the same under a
      // right-to-left locale.
      setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // TEXTSPACE is static, so every EditorView built later overwrites the value for all
        // instances.
        if (MainActivity.isPhone) {
            TEXTSPACE = 10;
        }else {
            TEXTSPACE = 20;
        }
      textViewList=new ArrayList<>();
      skyColor=getContext().getColor(R.color.pointersFgeo);
      blueOpac=getContext().getColor(R.color.m_blueOpac);


      mBitmapPaint = new Paint(Paint.DITHER_FLAG);
      mBitmapPaint.setAntiAlias(true);
      mypaint.setAntiAlias(true);
      mypaint.setDither(true);
      mypaint.setStyle(Paint.Style.STROKE);
      mypaint.setStrokeJoin(Paint.Join.ROUND);
      mypaint.setStrokeCap(Paint.Cap.SQUARE);
      mEmboss = new EmbossMaskFilter(new float[]{1, 1, 1},0.5f, 6, 3.5f);
      mBlur = new BlurMaskFilter(0.5f, BlurMaskFilter.Blur.NORMAL);


      //select
      pointBitmapSelc=BitmapFactory.decodeResource(cont.getResources(),R.drawable.point_selector);
      moveBitmapSel=BitmapFactory.decodeResource(cont.getResources(),R.drawable.move);
       handleSize=10;
       if(MainActivity.isPhone)handleSize=7;
       // The move handle is scaled to three times handleSize in density-independent units. With
       // handleSize 10 on a tablet, that is px(30) on each side; with handleSize 7 on a phone, it
       // is px(21).
       moveBitmapSel=Bitmap.createScaledBitmap(moveBitmapSel,(int)px(handleSize*3),
              (int)px(handleSize*3),true);

      //erasor
      erasorBitmapSrc=BitmapFactory.decodeResource(cont.getResources(),R.drawable.erasor_bitm3);
      // The eraser cursor is a fixed 20x20 pixels and is not scaled by density, unlike the other
      // handles.
      erasorBitmap=Bitmap.createScaledBitmap(erasorBitmapSrc,20,20,false);

      //rotate
      borderRotateBit=BitmapFactory.decodeResource(cont.getResources(), R.drawable.border_rotation);
      // The rotation handles are twice the size of the move handle, at px(handleSize*6) on each side.
      borderRotateBit=Bitmap.createScaledBitmap(borderRotateBit,
              (int)px(handleSize*6), (int)px(handleSize*6), true);
      centerRotateBit=BitmapFactory.decodeResource(cont.getResources(), R.drawable.center_rotation);
      centerRotateBit=Bitmap.createScaledBitmap(centerRotateBit, (int)px(handleSize*6),
              (int)px(handleSize*6), true);


      // CLEAR sets covered pixels to fully transparent, so erasing through erasorpainter on the
      // drawing bitmap lets the background drawable show through.
      erasorMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

      erasorpainter = new Paint();
      erasorpainter.setDither(true);
      erasorpainter.setAntiAlias(true);
      erasorpainter.setStyle(Paint.Style.FILL_AND_STROKE);
      erasorpainter.setStrokeJoin(Paint.Join.ROUND);
      erasorpainter.setStrokeCap(Paint.Cap.ROUND);
      erasorpainter.setColor(Color.GRAY);
      erasorpainter.setStrokeWidth(4);
      erasorpainter.setXfermode(erasorMode);

       selectorPaint = new Paint();
       // The colour is given with a zero alpha byte, and setAlpha on the following line then sets
       // the selection fill to about a quarter opacity. The colour must be set before the alpha,
       // or it would reset the alpha back to zero.
       selectorPaint.setColor(0x000078D4);
       selectorPaint.setStrokeWidth(4);
       selectorPaint.setAlpha(0x3F);
       selectorPaint.setStyle(Paint.Style.FILL_AND_STROKE);


      backLinePaint=new Paint();
      backLinePaint.setDither(true);
      backLinePaint.setAntiAlias(true);
      backLinePaint.setColor(Color.GRAY);
      backLinePaint.setStyle(Paint.Style.STROKE);
      backLinePaint.setStrokeJoin(Paint.Join.ROUND);
      backLinePaint.setStrokeCap(Paint.Cap.ROUND);

      imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

      backColor=getContext().getColor(R.color.m_writting2);
      ed_achirType=0;
      numBodeDiag=2;
      // This drawable paints the page background: the fill colour, an optional bitmap drawn at the
      // origin, then the ruling pattern picked by ed_achirType. Types 1 to 5 each have their own
      // pattern, and any other value draws only the colour and the bitmap. Each type sets the
      // stroke width on backLinePaint before drawing, so the order of the types never carries a
      // width from one to the next.
      edDrawable=new Drawable() {
           @Override
           public void draw(@NonNull Canvas canvas) {

            float pasY,pasX;
            canvas.drawColor(backColor);

             if(backBitmap!=null){
                 canvas.drawBitmap(backBitmap, 0, 0, mBitmapPaint);
             }

            if(ed_achirType==1){
                backLinePaint.setStrokeWidth(backW);
                // Rows are bounded by the view height while lines span ed_width. A backSp of zero
                // or less never advances pasY, so the loop would not end.
                for(pasY=0;pasY<getHeight();){
                    canvas.drawLine(0,pasY,ed_width,pasY,backLinePaint);
                    pasY+=backSp;
                }
            }
           else if(ed_achirType==2){
           // Type 2 repeats a block of four lines per 4*backSp: the first line of each block is
           // drawn at twice backW and the next three at backW. With backSp 10 and pasY 0, lines
           // fall at 10, 20, 30 and 40, and the loop continues from 40. A backSp of zero or less
           // would never advance pasY, so the loop would not end.
           for(pasY=0;pasY<getHeight();){
               backLinePaint.setStrokeWidth(2*backW);
               canvas.drawLine(0,pasY+backSp,ed_width,pasY+backSp,backLinePaint);
               backLinePaint.setStrokeWidth(backW);
               canvas.drawLine(0,pasY+2*backSp,ed_width,pasY+2*backSp,backLinePaint);
               canvas.drawLine(0,pasY+3*backSp,ed_width,pasY+3*backSp,backLinePaint);
               canvas.drawLine(0,pasY+4*backSp,ed_width,pasY+4*backSp,backLinePaint);
               pasY+=4*backSp;
           }
           }
          else if(ed_achirType==3) {
               backLinePaint.setStrokeWidth(backW);
                for (pasY = 0; pasY < getHeight(); ) {
                    canvas.drawLine(0, pasY, ed_width, pasY, backLinePaint);
                    pasY += backSp;
                }
                for (pasX = 0; pasX < getWidth(); ) {
                    canvas.drawLine(pasX, 0, pasX, ed_height, backLinePaint);
                    pasX += backSp;
                }
            }else if(ed_achirType==4) {
              // every tenth line is drawn thicker
              for(float lineX=backSp,mark=10;lineX<ed_width;){
                   // The thick line is found by exact float equality between lineX and
                   // backSp*mark. That only holds while repeated addition of backSp stays exact,
                   // as with whole-number spacings. With a spacing such as 0.1, the sums drift,
                   // the match can miss, and every later line stays thin.
                   if(lineX==backSp*mark){
                       backLinePaint.setStrokeWidth(2*backW);
                       mark+=10;
                   }else backLinePaint.setStrokeWidth(backW);
                   canvas.drawLine(lineX,0,lineX,ed_height,backLinePaint);
                   lineX+=backSp;
              }
               for(float lineY=backSp,mark=10;lineY<ed_height;){
                   if(lineY==backSp*mark){
                       backLinePaint.setStrokeWidth(2*backW);
                       mark+=10;
                   }else backLinePaint.setStrokeWidth(backW);
                   canvas.drawLine(0,lineY,ed_width,lineY,backLinePaint);
                   lineY+=backSp;
               }
           }else if(ed_achirType==5){
                backLinePaint.setStrokeWidth(backW);
                // A numBodeDiag of zero makes WPas infinite. The inner loop then draws nothing,
                // because k<0 never holds.
                float WPas=(float)ed_width/numBodeDiag;
               float x;
               // logarithmic decade lines
               for(int i=10;i>0;i--){
                   x=WPas*(float)log10(i);
                   for(int k=0;k<numBodeDiag;k++) {
                       float lineX=x+k*WPas;
                       canvas.drawLine(lineX, 0, lineX, ed_height, backLinePaint);
                   }
               }
               // Horizontal lines here are spaced at three times backSp, starting one step in from
               // the top edge.
               for(float lineY=3*backSp;lineY<ed_height;){
                   canvas.drawLine(0,lineY,ed_width,lineY,
                           backLinePaint);
                   lineY+=3*backSp;
               }
        }




           }

           @Override
           public void setAlpha(int alpha) {
           }

           @Override
           public void setColorFilter(@Nullable ColorFilter colorFilter) {
           }

           @Override
           public int getOpacity() {
               // UNKNOWN is returned because the drawn content depends on backColor and
               // backBitmap, so the drawable cannot promise a fixed opacity.
               return PixelFormat.UNKNOWN;
           }
       };
      setBackground(edDrawable);
      selectPageView=new View(cont);
      isModiftext=false;
      newTextActive=false;

    }




   ////////////initialisation

    public void frag_initialise(DisplayMetrics displayMetrics, NewFileFrag myfrag) {
        this.myfrag=myfrag;
        ed_width = displayMetrics.widthPixels - (int) px(4);
        ed_height = displayMetrics.heightPixels;
        setMinimumWidth(ed_width);
        setMinimumHeight(ed_height);
        // The background has to be invalidated after ed_width and ed_height change, because the
        // ruling loops read those fields when they draw.
        edDrawable.invalidateSelf();
        myBitmape=Bitmap.createBitmap(ed_width,ed_height, Bitmap.Config.ARGB_8888);
        myCanvas=new Canvas(myBitmape);
        myCanvas.drawColor(Color.TRANSPARENT);
        invalidate();
        erasorRect=new RectF(0,0,ed_width,ed_height);
        selectPageView.setLayoutParams(new RelativeLayout.LayoutParams(ed_width,ed_height));
        selectPageView.setBackgroundColor(blueOpac);

    }

    /**
     * This overload does the same as the DisplayMetrics version, but takes an explicit size. The
     * two bodies have to be kept in step.
     */
    public void frag_initialise(int width,int height, NewFileFrag myfrag) {
        this.myfrag=myfrag;
        ed_width = width - (int) px(4);
        ed_height = height;
        setMinimumWidth(ed_width);
        setMinimumHeight(ed_height);
        edDrawable.invalidateSelf();
        myBitmape=Bitmap.createBitmap(ed_width,ed_height, Bitmap.Config.ARGB_8888);
        myCanvas=new Canvas(myBitmape);
        myCanvas.drawColor(Color.TRANSPARENT);
        invalidate();
        erasorRect=new RectF(0,0,ed_width,ed_height);
        selectPageView.setLayoutParams(new RelativeLayout.LayoutParams(ed_width,ed_height));
        selectPageView.setBackgroundColor(blueOpac);

    }

    public int getEd_width() {
        return ed_width;
    }

    public int getEd_height() {
        return ed_height;
    }

    public void setBackW(float backW) {
        this.backW = backW;
    }

    public void setBackSp(float backSp) {
        this.backSp = backSp;
    }

    public void setEd_achirType(int ed_achirType) {
        this.ed_achirType = ed_achirType;
    }

    public void setNumBodeDiag(int numBodeDiag) {
        this.numBodeDiag = numBodeDiag;
    }


   /**
    * One sample used by the brush: an offset from the stroke point, a width, and a factor applied
    * to opacity.
    */
   private class PointsAnd{
        float dx,dy,width,opacFactor;

        private PointsAnd(float dx, float dy,float width,float opacFactor) {
            this.dx = dx;
            this.dy = dy;
            this.width=width;
            this.opacFactor=opacFactor;
        }


        private void setDx(float dx) {
            this.dx = dx;
        }

        private void setDy(float dy) {
            this.dy = dy;
        }

        private void setWidth(float width) {
            this.width = width;
        }

        private void setOpacFactor(float opacFactor) {
            this.opacFactor = opacFactor;
        }
    }
    private static final float SELECTOR_RADIUS = 4.0f;

    /**
     * Every frame is first composed on the off-screen myCanvas and only copied to the view's
     * canvas at the end, so each mode branch must fully repaint myBitmape. Exactly one branch
     * runs, chosen in the order undo, marker, rectangle selector, point selector, move.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isUndoAction) {
            // Repainting erasorRect wipes the previous frame before all paths are redrawn from
            // mpaths. Without it, old strokes and the selection frame would stay on the bitmap.
            // List order is the stacking order, so later entries paint over earlier ones.
            myCanvas.drawRect(erasorRect, erasorpainter);
            for (CustomPath customPath : mpaths){
                // Paths with indicator 0 are either image paths, drawn once per matrix in their
                // matrix list, or plain paths, stroked with the paint customPaint sets up. Paths
                // with indicator 60 draw each of their brush sub-paths. Paths with indicator 40
                // draw their origin bitmap through their own matrix.
                if (customPath.getIndicator() == 0) {
                    // An undo redraw drops every selection, so no highlight or controller survives
                    // onto the restored drawing.
                    if (customPath.isSelected())
                        customPath.setSelected(false);
                    if (customPath.isImgPath() && customPath.getBitmap() != null){
                        for (Matrix matrix : customPath.getMatrixArrayList()){
                            myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                        }
                    }else {
                        customPaint(mypaint, customPath);
                        myCanvas.drawPath(customPath, mypaint);
                    }

                } else if (customPath.getIndicator() == 60) {
                    if (customPath.isSelected())
                        customPath.setSelected(false);
                    for (CustomPath c : customPath.getBrushPathsArray()) {
                        customPaint(mypaint, c);
                        myCanvas.drawPath(c, mypaint);
                    }
                } else if (customPath.getIndicator() == 40) {
                    if (customPath.getOriginBitmap() != null){
                        if (customPath.isSelected())
                            customPath.setSelected(false);
                        myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                    }
                }
            }
            // Text views are deselected too, so no half-selection remains after the undo.
            for (Custom_TextEdit customTextEdit : textViewList) {
                if (customTextEdit.m_isSelected())
                    customTextEdit.m_setSelected(false);
            }
            // This is cleared so the undo pass runs once. The next frame falls through to
            // whichever mode flag is set.
            isUndoAction = false;

        }
        else if (isMarker) {

            // Marker mode redraws everything in its normal colours and leaves the selection flags
            // as they are.
            myCanvas.drawRect(erasorRect, erasorpainter);
            for (CustomPath customPath : mpaths){
                if (customPath.getIndicator() == 0) {
                    if (customPath.isImgPath() && customPath.getBitmap() != null){
                        for (Matrix matrix : customPath.getMatrixArrayList()){
                            myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                        }
                    }else {
                        customPaint(mypaint, customPath);
                        myCanvas.drawPath(customPath, mypaint);
                    }

                } else if (customPath.getIndicator() == 60) {
                    for (CustomPath c : customPath.getBrushPathsArray()) {
                        customPaint(mypaint, c);
                        myCanvas.drawPath(c, mypaint);
                    }
                } else if (customPath.getIndicator() == 40) {
                    if (customPath.getOriginBitmap() != null){
                        myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                    }
                }
            }
        }
        else if (isRectSelector) {
            myCanvas.drawRect(erasorRect, erasorpainter);
            // hasSelection and hasImageSelected are recomputed from scratch on every selector
            // frame. A pass that matches nothing leaves both false.
            hasSelection = false;
            hasImageSelected = false;

            for (CustomPath customPath : mpaths){
                if (customPath.getIndicator() == 0 || customPath.getIndicator() == 60 || customPath.getIndicator() == 40) {
                    // Selection starts as true and is revoked as soon as a part falls outside
                    // selectorRect, so a path is picked only when it lies wholly inside the
                    // rectangle.
                    customPath.setSelected(true);
                    // For bitmap-backed paths, every rectangle in getmBounds must lie inside the
                    // selector. A single one outside deselects the path.
                    if (customPath.isImgPath() && customPath.getBitmap() != null || customPath.getIndicator() == 40){
                        for (RectF pathRect : customPath.getmBounds()){
                            if (!selectorRect.contains(pathRect)){
                                customPath.setSelected(false);
                                break;
                            }
                        }
                    }else{
                        customPath.computeBounds(computedRect, true);
                        // The geometric bounds are widened by the stroke width so a thick stroke
                        // whose edge pokes out of the rectangle is not counted as inside. The
                        // result replaces computedRect with the rectangle rectWithStroke returns.
                        computedRect = rectWithStroke(computedRect.left, computedRect.top, computedRect.right, computedRect.bottom, customPath.getStrokeWidth());
                        if (!selectorRect.contains(computedRect)) {
                            customPath.setSelected(false);
                        }
                    }
                    if (customPath.getIndicator() == 0) {
                        if (customPath.isSelected()) {
                            customPaint(mypaint, customPath);
                            // A selected path is repainted in skyColor. Its shader and eraser
                            // xfermode are removed so the highlight colour shows even for gradient
                            // or eraser strokes.
                            mypaint.setColor(skyColor);
                            if (customPath.isShadered())
                                mypaint.setShader(null);
                            if (customPath.isErasorXfermode())
                                mypaint.setXfermode(null);
                            if (customPath.isImgPath() && customPath.getBitmap() != null){
                                for (Matrix matrix : customPath.getMatrixArrayList()){
                                    myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                                }
                                // After the bitmaps are drawn, the path itself is outlined with a
                                // 1 px stroke instead of its own width.
                                mypaint.setStrokeWidth(1.0f);
                            }
                            myCanvas.drawPath(customPath, mypaint);
                            // Shapes with a non-zero shape index also get their shape-specific
                            // overlay. Indices 3 and 6 share one drawer, as do 7 to 9 and 10 and
                            // 12.
                            if (customPath.getShapeIndice() != 0) {
                                switch (customPath.getShapeIndice()) {
                                    case 1:
                                        rectShapeDrawing(customPath);
                                        break;
                                    case 2:
                                        roundRectShapeDrawing(customPath);
                                        break;
                                    case 3:
                                        losangeShapeDrawing(customPath);
                                        break;
                                    case 4:
                                        triangleSahpeDrawing(customPath);
                                        break;
                                    case 5:
                                        circleShapeDrawing(customPath);
                                        break;
                                    case 6:
                                        losangeShapeDrawing(customPath);
                                        break;
                                    case 7:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 8:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 9:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 10:
                                        polygoneSahpeDrawing(customPath);
                                        break;
                                    case 11:
                                        arcShapeDrawing(customPath);
                                        break;
                                    case 12:
                                        polygoneSahpeDrawing(customPath);
                                        break;
                                }
                            }
                            hasSelection = true;
                        } else {
                            if (customPath.isImgPath() && customPath.getBitmap() != null){
                                for (Matrix matrix : customPath.getMatrixArrayList()){
                                    myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                                }
                            }else {
                                customPaint(mypaint, customPath);
                                myCanvas.drawPath(customPath, mypaint);
                            }
                        }
                    } else if (customPath.getIndicator() == 60) {
                        // A brush group is selected or not as a whole. Every sub-path is
                        // recoloured with its parent's state.
                        if (customPath.isSelected()) {
                            for (CustomPath c : customPath.getBrushPathsArray()) {
                                customPaint(mypaint, c);
                                mypaint.setColor(skyColor);
                                if (c.isShadered())
                                    mypaint.setShader(null);
                                if (c.isErasorXfermode())
                                    mypaint.setXfermode(null);
                                myCanvas.drawPath(c, mypaint);
                            }
                            hasSelection = true;
                        } else {
                            for (CustomPath c : customPath.getBrushPathsArray()) {
                                customPaint(mypaint, c);
                                myCanvas.drawPath(c, mypaint);
                            }
                        }
                    } else if (customPath.getIndicator() == 40) {
                        if (customPath.getOriginBitmap() != null){
                            if (customPath.isSelected()) {
                                myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                                // Only selected images get the controllers drawn on top, and they
                                // also set hasImageSelected.
                                drawImageControllers(customPath);
                                hasSelection = true;
                                hasImageSelected = true;
                            } else {
                                myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                            }
                        }
                    }
                }
            }
            hasTextSelected = false;
            selectiontextlist.clear();
            for (Custom_TextEdit customTextEdit : textViewList) {
                // Each text view is tested by its laid-out box, from its position plus width and
                // height. It must lie fully inside the selector.
                computedRect.set(customTextEdit.getX(), customTextEdit.getY(), customTextEdit.getX() + customTextEdit.getWidth(), customTextEdit.getY() +customTextEdit.getHeight());
                if (selectorRect.contains(computedRect)) {
                    customTextEdit.m_setSelected(true);
                    // When several text views match, selectionText ends up as the last one in
                    // textViewList, while selectiontextlist holds all of them.
                    selectionText = customTextEdit;
                    selectiontextlist.add(customTextEdit);
                    hasSelection = true;
                    hasTextSelected = true;
                } else {
                    if (customTextEdit.m_isSelected())
                        customTextEdit.m_setSelected(false);
                }
            }
            // The selector outline is drawn last so it stays above every path and image.
            myCanvas.drawPath(rectPath_selector, selectorPaint);
        } else if (isPointSelector) {
            myCanvas.drawRect(erasorRect, erasorpainter);
            hasSelection = false;
            hasImageSelected = false;

            for (CustomPath customPath: mpaths) {
                if (customPath.getIndicator() == 0 || customPath.getIndicator() == 60 || customPath.getIndicator() == 40) {
                    // Point selection starts every path as unselected and selects it only on a hit
                    // at (selecX, selecY).
                    customPath.setSelected(false);
                    if (customPath.isImgPath() && customPath.getBitmap() != null || customPath.getIndicator() == 40){
                        for (RectF pathRect : customPath.getmBounds()){
                            if (pathRect.contains(selecX, selecY)){
                                customPath.setSelected(true);
                                break;
                            }
                        }
                    }else {
                        // Filled shapes, other than free paths and shape indices 8 and 9, are hit
                        // anywhere inside their stroke-widened bounding box.
                        if (customPath.getShapeIndice() != 0 && customPath.getShapeIndice() != 8 && customPath.getShapeIndice() != 9 && (customPath.isFill() || customPath.isFill_Stroke())) {
                            customPath.computeBounds(computedRect, true);
                            computedRect = rectWithStroke(computedRect.left, computedRect.top, computedRect.right, computedRect.bottom, customPath.getStrokeWidth());
                            if (computedRect.contains(selecX, selecY)) {
                                customPath.setSelected(true);
                            }
                        } else {
                            customPath.computeBounds(computedRect, true);
                            computedRect = rectWithStroke(computedRect.left, computedRect.top, computedRect.right, computedRect.bottom, customPath.getStrokeWidth());
                            // The cheap bounding-box test runs first. The walk along the stroke
                            // below runs only when the point falls inside the box.
                            if (computedRect.contains(selecX, selecY)) {
                                // walk along the stroke and hit-test small squares around each sampled point
                                float step = customPath.getStrokeWidth() * SELECTOR_RADIUS / 3;
                                pathMeasSel.setPath(customPath, false);
                                for (float i = 0; i < pathMeasSel.getLength(); i += step) {
                                    pathMeasSel.getPosTan(i, pointsXY, null);
                                    // The squares around consecutive samples touch one another, so
                                    // a tap anywhere along the stroke within half a step of its
                                    // centreline is caught.
                                    if (rectCounter3(pointsXY[0], pointsXY[1], step/2).contains(selecX, selecY)) {
                                        customPath.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (customPath.getIndicator() == 0) {
                        if (customPath.isSelected()) {
                            customPaint(mypaint, customPath);
                            mypaint.setColor(skyColor);
                            if (customPath.isShadered())
                                mypaint.setShader(null);
                            if (customPath.isErasorXfermode())
                                mypaint.setXfermode(null);
                            if (customPath.isImgPath() && customPath.getBitmap() != null){
                                for (Matrix matrix : customPath.getMatrixArrayList()){
                                    myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                                }
                                mypaint.setStrokeWidth(1.0f);
                            }
                            myCanvas.drawPath(customPath, mypaint);
                            if (customPath.getShapeIndice() != 0) {
                                switch (customPath.getShapeIndice()) {
                                    case 1:
                                        rectShapeDrawing(customPath);
                                        break;
                                    case 2:
                                        roundRectShapeDrawing(customPath);
                                        break;
                                    case 3:
                                        losangeShapeDrawing(customPath);
                                        break;
                                    case 4:
                                        triangleSahpeDrawing(customPath);
                                        break;
                                    case 5:
                                        circleShapeDrawing(customPath);
                                        break;
                                    case 6:
                                        losangeShapeDrawing(customPath);
                                        break;
                                    case 7:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 8:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 9:
                                        lineShapeDrawing(customPath);
                                        break;
                                    case 10:
                                        polygoneSahpeDrawing(customPath);
                                        break;
                                    case 11:
                                        arcShapeDrawing(customPath);
                                        break;
                                    case 12:
                                        polygoneSahpeDrawing(customPath);
                                        break;
                                }
                            }
                            hasSelection = true;
                        } else {
                            if (customPath.isImgPath() && customPath.getBitmap() != null){
                                for (Matrix matrix : customPath.getMatrixArrayList()){
                                    myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                                }
                            }else {
                                customPaint(mypaint, customPath);
                                myCanvas.drawPath(customPath, mypaint);
                            }
                        }
                    } else if (customPath.getIndicator() == 60) {
                        if (customPath.isSelected()) {
                            for (CustomPath c : customPath.getBrushPathsArray()) {
                                customPaint(mypaint, c);
                                mypaint.setColor(skyColor);
                                if (c.isShadered())
                                    mypaint.setShader(null);
                                if (c.isErasorXfermode())
                                    mypaint.setXfermode(null);
                                myCanvas.drawPath(c, mypaint);
                            }
                            hasSelection = true;
                        } else {
                            for (CustomPath c : customPath.getBrushPathsArray()) {
                                customPaint(mypaint, c);
                                myCanvas.drawPath(c, mypaint);
                            }
                        }
                    } else if (customPath.getIndicator() == 40) {
                        if (customPath.getOriginBitmap() != null){
                            if (customPath.isSelected()) {
                                myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                                drawImageControllers(customPath);
                                hasSelection = true;
                                hasImageSelected = true;
                            } else {
                                myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                            }
                        }
                    }
                }
            }
            hasTextSelected = false;
            selectiontextlist.clear();
            for (Custom_TextEdit customTextEdit : textViewList) {
                computedRect.set(customTextEdit.getX(), customTextEdit.getY(), customTextEdit.getX() + customTextEdit.getWidth(), customTextEdit.getY() + customTextEdit.getHeight());
                if (computedRect.contains(selecX, selecY)) {
                    customTextEdit.m_setSelected(true);
                    selectionText = customTextEdit;
                    selectiontextlist.add(customTextEdit);
                    hasSelection = true;
                    hasTextSelected = true;
                } else {
                    if (customTextEdit.m_isSelected())
                        customTextEdit.m_setSelected(false);
                }
            }
            // The point marker bitmap is centred on the tap. Half its width and height are
            // subtracted and truncated to whole pixels.
            if (showPointSelect)
                myCanvas.drawBitmap(pointBitmapSelc, (int) (selecX - (pointBitmapSelc.getWidth() / 2)),  (int) (selecY - (pointBitmapSelc.getHeight() / 2)), mBitmapPaint);
        }
        else if (isMoveSelect){
            myCanvas.drawRect(erasorRect, erasorpainter);
            for (CustomPath customPath : mpaths){
                if (customPath.getIndicator() == 0) {
                    if (customPath.isSelected()) {
                        // Moving changes the geometry itself. Each frame applies seldx and seldy
                        // once more, so these must hold the delta since the last frame, and each
                        // delta must be drawn exactly once.
                        customPath.offset(seldx, seldy);
                        customPaint(mypaint, customPath);
                        mypaint.setColor(skyColor);
                        if (customPath.isShadered())
                            mypaint.setShader(null);
                        if (customPath.isErasorXfermode())
                            mypaint.setXfermode(null);
                        if (customPath.isImgPath() && customPath.getBitmap() != null){
                            for (Matrix matrix : customPath.getMatrixArrayList()){
                                // Image matrices are translated by the same delta so the bitmaps
                                // follow their outline path.
                                matrix.postTranslate(seldx, seldy);
                                myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                            }
                            mypaint.setStrokeWidth(1.0f);
                        }
                        myCanvas.drawPath(customPath, mypaint);
                        if (customPath.getShapeIndice() != 0) {
                            switch (customPath.getShapeIndice()) {
                                case 1:
                                    rectShapeDrawing(customPath);
                                    break;
                                case 2:
                                    roundRectShapeDrawing(customPath);
                                    break;
                                case 3:
                                    losangeShapeDrawing(customPath);
                                    break;
                                case 4:
                                    triangleSahpeDrawing(customPath);
                                    break;
                                case 5:
                                    circleShapeDrawing(customPath);
                                    break;
                                case 6:
                                    losangeShapeDrawing(customPath);
                                    break;
                                case 7:
                                    lineShapeDrawing(customPath);
                                    break;
                                case 8:
                                    lineShapeDrawing(customPath);
                                    break;
                                case 9:
                                    lineShapeDrawing(customPath);
                                    break;
                                case 10:
                                    polygoneSahpeDrawing(customPath);
                                    break;
                                case 11:
                                    arcShapeDrawing(customPath);
                                    break;
                                case 12:
                                    polygoneSahpeDrawing(customPath);
                                    break;
                            }
                        }
                    }
                    else{
                        if (customPath.isImgPath() && customPath.getBitmap() != null){
                            for (Matrix matrix : customPath.getMatrixArrayList()){
                                myCanvas.drawBitmap(customPath.getBitmap(), matrix, mBitmapPaint);
                            }
                        }else {
                            customPaint(mypaint, customPath);
                            myCanvas.drawPath(customPath, mypaint);
                        }
                    }
                }else if (customPath.getIndicator() == 60) {
                    if (customPath.isSelected()) {
                        for (CustomPath c : customPath.getBrushPathsArray()) {
                            // Each brush sub-path is moved, and then the parent path is moved as
                            // well, so later hit tests on the parent match the drawn strokes.
                            c.offset(seldx, seldy);
                            customPaint(mypaint, c);
                            mypaint.setColor(skyColor);
                            if (c.isShadered())
                                mypaint.setShader(null);
                            if (c.isErasorXfermode())
                                mypaint.setXfermode(null);
                            myCanvas.drawPath(c, mypaint);
                        }
                        customPath.offset(seldx, seldy);
                    } else {
                        for (CustomPath c : customPath.getBrushPathsArray()) {
                            customPaint(mypaint, c);
                            myCanvas.drawPath(c, mypaint);
                        }
                    }
                }
                else if (customPath.getIndicator() == 40) {
                    if (customPath.getOriginBitmap() != null){
                        if (customPath.isSelected()) {
                            // An image's stored edges and its matrix are shifted by the same
                            // delta, so the controllers and later hit tests stay aligned with the
                            // drawn bitmap.
                            xl = customPath.getXl() + seldx;
                            yt = customPath.getYt() + seldy;
                            xr = customPath.getXr() + seldx;
                            yb = customPath.getYb() + seldy;
                            customPath.setXl(xl);
                            customPath.setYt(yt);
                            customPath.setXr(xr);
                            customPath.setYb(yb);
                            customPath.getMatrix().postTranslate(seldx ,seldy);
                            myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                            drawImageControllers(customPath);
                        } else {
                            myCanvas.drawBitmap(customPath.getOriginBitmap(), customPath.getMatrix(), mBitmapPaint);
                        }
                    }
                }
            }
            // The move handle is drawn only while something stays selected from the last selector
            // pass. It is centred on (selMoveX, selMoveY).
            if (showMoveSelect && hasSelection)
                myCanvas.drawBitmap(moveBitmapSel, (int) (selMoveX - (moveBitmapSel.getWidth() / 2)),  (int) (selMoveY - (moveBitmapSel.getHeight() / 2)), mBitmapPaint);
        }
        // The finished off-screen bitmap is copied unscaled to the top-left of the view.
        canvas.drawBitmap(myBitmape, 0, 0, mBitmapPaint);
    }

    /**
     * Renders the page into an ARGB bitmap of the editor's size. The page is drawn onto white when
     * there is no background, otherwise onto the background drawable. The result is scaled to the
     * page-shot size, with width and height swapped for a wider-than-tall editor so the thumbnail
     * keeps its orientation.
     */
    public Bitmap getCapturedBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(ed_width, ed_height, Bitmap.Config.ARGB_8888);
        Canvas canvasBackground = new Canvas(bitmap);
        if (this.getBackground() == null)
            canvasBackground.drawColor(Color.WHITE);
        else
            this.getBackground().draw(canvasBackground);
        // draw() runs this view's own drawing, including onDraw, into the capture canvas on top of
        // the background.
        this.draw(canvasBackground);
        if (ed_height > ed_width)
            return Bitmap.createScaledBitmap(bitmap, MainActivity.W_PAGE_SHOT, MainActivity.H_PAGE_SHOT, true);
        else
            return Bitmap.createScaledBitmap(bitmap, MainActivity.H_PAGE_SHOT, MainActivity.W_PAGE_SHOT, true);
    }

    /**
     * Same composition as getCapturedBitmap, but the bitmap is returned at full editor size
     * without scaling.
     */
    public Bitmap getDocBitmap(){
        Bitmap bitmap = Bitmap.createBitmap(ed_width, ed_height, Bitmap.Config.ARGB_8888);
        Canvas canvasBackground = new Canvas(bitmap);
        if (this.getBackground() == null)
            canvasBackground.drawColor(Color.WHITE);
        else
            this.getBackground().draw(canvasBackground);
        this.draw(canvasBackground);
        return bitmap;
    }

    /**
     * Stores the new background colour and bitmap, then asks edDrawable to redraw itself so the
     * change becomes visible.
     */
    public void updateBackground(int color, Bitmap bitmap){
        backColor = color;
        backBitmap = bitmap;
        edDrawable.invalidateSelf();
    }

    /**
     * Redraws the background drawable without changing the stored colour or bitmap.
     */
    public void updateBackground(){
        edDrawable.invalidateSelf();
    }


    /**
     * Sets every paint property from the path before drawing, including resetting mask filter,
     * xfermode and path effect to null or defaults. The single shared paint is reused for all
     * paths, so any property not reset here would carry over from the previous path.
     */
    private void customPaint(Paint paint, CustomPath customPath) {

        ///handle color and strokeWidth
        paint.setColor(customPath.getColor());

        paint.setStrokeWidth(customPath.getStrokeWidth());

        paint.setAlpha(customPath.getAlphaColor());

        paint.setShader(customPath.getShader());


        if (customPath.isFill()) {
            paint.setStyle(Paint.Style.FILL);

        } else if (customPath.isFill_Stroke()) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

        } else { paint.setStyle(Paint.Style.STROKE); }

        // Emboss wins over softness when a path has both flags set.
        if (customPath.isEmbosMask()) {
           paint.setMaskFilter(mEmboss);
        }else if (customPath.isSoft()) {
            // A new BlurMaskFilter is built for each soft path because the blur radius comes from
            // that path's own softness value.
            mBlur = new BlurMaskFilter(customPath.getSoftness(), BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(mBlur);
        } else paint.setMaskFilter(null);


        if (customPath.isErasorXfermode()) {
            paint.setXfermode(erasorMode);
        } else paint.setXfermode(null);


        if (customPath.isSquareCap()) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }




        // Right and left traced paths stamp the tracer shape with TRANSLATE, so it keeps its
        // orientation. The brush effects use ROTATE and a zero phase, so the stamp follows the
        // curve.
        if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.rightpath) {
            paint.setPathEffect(new PathDashPathEffect(customPath.getPathtracer(),
                    1F, 1.0466667F, PathDashPathEffect.Style.TRANSLATE));

        } else if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.leftpath) {
            paint.setPathEffect(new PathDashPathEffect(customPath.getPathtracer(),
                    1F, 1.0466667F, PathDashPathEffect.Style.TRANSLATE));
        } else if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.brushSt) {
            paint.setPathEffect(new PathDashPathEffect(customPath.getPathtracer(),
                    1F, 0, PathDashPathEffect.Style.ROTATE));
        } else if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.brushMd) {
            paint.setPathEffect(new PathDashPathEffect(customPath.getPathtracer(),
                    1F, 0, PathDashPathEffect.Style.ROTATE));
        } else if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.brushEd) {
            paint.setPathEffect(new PathDashPathEffect(customPath.getPathtracer(),
                    1F, 0, PathDashPathEffect.Style.ROTATE));
        } else  if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.dotte ){
                // All dash types share one DashPathEffect built from the path's own dash vector
                // with phase 0. Only the vector tells the types apart.
                paint.setPathEffect(new DashPathEffect(customPath.getDashVector(),
                        0F));

        } else  if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.dash ){
            paint.setPathEffect(new DashPathEffect(customPath.getDashVector(),
                    0F));

        } else  if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.dottedash ){
            paint.setPathEffect(new DashPathEffect(customPath.getDashVector(),
                    0F));

        } else  if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.longdash ){
            paint.setPathEffect(new DashPathEffect(customPath.getDashVector(),
                    0F));

        } else  if (customPath.getPathEffectis() == CustomPath.PATHEFFECT.longdashdotte ){
            paint.setPathEffect(new DashPathEffect(customPath.getDashVector(),
                    0F));

        }
        else {
            paint.setPathEffect(null);
        }
    }



    /**
     * Copies the current tool settings from PainterTools into this view's fields. Only the fields
     * of the active tool are changed, so values from other tools stay as they were.
     */
    private void upadateMyPaint() {
        if (PainterTools.option == PainterTools.CONTROLE.pen) {
            isEmbosMask=PainterTools.embossEffect;

            color = PainterTools.strokeColor;
            alphaColor = 255;
            strokeWidth = PainterTools.strokeWidth;

            isSoft=PainterTools.softness;
            softnessVal=PainterTools.softnessValue;
        } else if (PainterTools.option == PainterTools.CONTROLE.erasor) {
            alphaColor = 255;
            strokeWidth = PainterTools.erasorWidth;
            // An eraser width of zero or less is raised to 1 so the eraser always marks at least
            // one unit.
            if (strokeWidth <= 0F)
                strokeWidth = 1F;
        }

        else if (PainterTools.option == PainterTools.CONTROLE.fgeo) {

            // FILL and FILL_AND_STROKE are kept as two exclusive flags. Both false means plain
            // stroke, matching the order customPaint checks them.
            if (PainterTools.fgeoStrokeStyle == Paint.Style.FILL) {
                isFill = true;
                isFill_Stroke = false;

            } else if (PainterTools.fgeoStrokeStyle == Paint.Style.FILL_AND_STROKE
                    ) {
                isFill_Stroke = true;
                isFill = false;
            } else {
                isFill = false;
                isFill_Stroke = false;
            }

            color = PainterTools.strokeColor;
            alphaColor = 255;

            strokeWidth = PainterTools.fgeoWidth;

            withDash=PainterTools.useDash;
            withImg=PainterTools.useImg;


            // Dash settings take priority, so when both dash and image are on, the image settings
            // are not refreshed.
            if ( withDash) {
                spaceDash=PainterTools.spaceDash;
                // If mdash matches none of the listed types, dasheffect keeps its previous value,
                // which starts as dash.
                if (PainterTools.mdash== PainterTools.DASHTYPE.dotte)
                dasheffect = CustomPath.PATHEFFECT.dotte;
                else if (PainterTools.mdash== PainterTools.DASHTYPE.dash)
                    dasheffect = CustomPath.PATHEFFECT.dash;
                else if (PainterTools.mdash== PainterTools.DASHTYPE.dottedash)
                    dasheffect = CustomPath.PATHEFFECT.dottedash;
                else if (PainterTools.mdash== PainterTools.DASHTYPE.longdash)
                    dasheffect = CustomPath.PATHEFFECT.longdash;
                else if (PainterTools.mdash== PainterTools.DASHTYPE.longdashdotte)
                    dasheffect = CustomPath.PATHEFFECT.longdashdotte;

            } else if ( withImg) {
                wImg=PainterTools.imgWidth;
                hImg=PainterTools.imgheight;
                // spaceImg is the advance between stamped images, so it adds the image width to
                // the gap; with imgWidth 40 and imgSpace 10 each copy starts 50 units after the
                // last.
                spaceImg=PainterTools.imgSpace+wImg;
                bitmapFgeoImg= Bitmap.createScaledBitmap(PainterTools.pathorigineImg,
                        wImg, hImg,
                        true);
                String t_Ext=PainterTools.pathImgFormat;
                // Only the listed formats count as non-JPG, so any other or unknown extension sets
                // isFgeoImgJPG to true.
                isFgeoImgJPG=!(t_Ext.equalsIgnoreCase("png")
                        || t_Ext.equalsIgnoreCase("gif")
                        || t_Ext.equalsIgnoreCase("bmp")
                        || t_Ext.equalsIgnoreCase("tif")
                        || t_Ext.equalsIgnoreCase("tiff")
                        || t_Ext.equalsIgnoreCase("gp2"));

                isImgTranslated= PainterTools.mImgTransf == PainterTools.IMGTRANSFORM.translate;

            }

        }

        else if (PainterTools.option == PainterTools.CONTROLE.marker) {
            color = PainterTools.markerColor;
            // markerAlpha is read as a percentage and scaled to 0..255 in integer math, so 50
            // gives 127 and 100 gives 255; multiplying before dividing keeps the precision.
            alphaColor = (PainterTools.markerAlpha) * 255 / 100;
            strokeWidth = PainterTools.markerWidth;
        }

    }




    /**
     * Clears the erased area and redraws every path unselected onto myCanvas, then clears all
     * selection state. It only redraws when a selection exists; the selector flags are reset
     * either way.
     */
    private void deselection() {
        isRectSelector = false;
        isPointSelector = false;
        isMoveSelect = false;
        if (showMoveSelect){
            showMoveSelect=false;
        }

        if (hasSelection) {

            myCanvas.drawRect(erasorRect, erasorpainter);

            for (CustomPath p : mpaths) {
                // Indicator 0 is a path, 60 a brush made of sub-paths and 40 an image. Other
                // indicators are history entries and are never drawn.
                if (p.getIndicator() == 0) { //Path
                    p.setSelected(false);
                    if (p.isImgPath() && p.getBitmap() != null) {
                        for (Matrix i:p.getMatrixArrayList()) {
                            myCanvas.drawBitmap(p.getBitmap(), i, mBitmapPaint);
                        }

                    } else {
                        customPaint(mypaint, p);
                        myCanvas.drawPath(p, mypaint);
                    }

                } else if (p.getIndicator() == 60) { //Brush

                    p.setSelected(false);

                    for (CustomPath p2 : p.getBrushPathsArray()) {
                        customPaint(mypaint, p2);
                        myCanvas.drawPath(p2, mypaint);
                    }

                } else if (p.getIndicator() == 40) { //Image

                    // An image entry with no bitmap is skipped and keeps its selected flag.
                    if (p.getOriginBitmap() == null) continue;


                    p.setSelected(false);


                    myCanvas.drawBitmap(p.getOriginBitmap(), p.getMatrix(), mBitmapPaint);
                }
            }

            for (Custom_TextEdit c : textViewList){
                if (c.m_isSelected()){
                    c.m_setSelected(false);
                }
            }

            hasSelection = false;
            hasTextSelected = false;
            hasImageSelected=false;
            selectiontextlist.clear();
            invalidate();
        }

    }

    /**
     * Drops the selection flags without touching the canvas, for callers that redraw on their own.
     */
    private void deselection_noDraw() {

        if (!hasSelection) return;

        for (CustomPath p : mpaths) {

            if (p.getIndicator() == 0 || p.getIndicator() == 60 || p.getIndicator() == 40) {
                p.setSelected(false);
            }
        }

        for (Custom_TextEdit t:textViewList){
            if (t.m_isSelected()){
                t.m_setSelected(false);
            }
        }


        hasSelection = false;
        hasImageSelected=false;
        hasTextSelected = false;
        selectiontextlist.clear();

    }



    /**
     * Previews a color on the selection by redrawing it with col on a temporary paint. The paths'
     * stored colors do not change until saveColorChange.
     */
    public void colorChangeRequest(int col){

        if (!hasSelection) return;

        myCanvas.drawRect(erasorRect, erasorpainter);

        for (CustomPath p : mpaths) {
            if (p.getIndicator() == 0) { //Path

                if (p.isSelected() && !p.isImgPath()) {
                    customPaint(mypaint, p);
                    mypaint.setColor(col);
                    if (p.isShadered()) {
                        // Shaded paths get a shader rebuilt for col, because a shader would
                        // otherwise hide the color set just before.
                        mypaint.setShader(p.getTempShader(col));
                    }
                    myCanvas.drawPath(p, mypaint);

                } else {

                    if (p.isImgPath() && p.getBitmap() != null) {
                        for (Matrix i:p.getMatrixArrayList()) {
                            myCanvas.drawBitmap(p.getBitmap(), i, mBitmapPaint);
                        }

                    } else {
                        customPaint(mypaint, p);

                        myCanvas.drawPath(p, mypaint);
                    }
                }


            } else if (p.getIndicator() == 60) { //Brush

                if (p.isSelected()) {

                    for (CustomPath p2 : p.getBrushPathsArray()) {
                        customPaint(mypaint, p2);
                        mypaint.setColor(col);
                        if (p2.isShadered()) {
                            mypaint.setShader(p2.getTempShader(col));
                        }
                        myCanvas.drawPath(p2, mypaint);
                    }

                } else {

                    for (CustomPath p2 : p.getBrushPathsArray()) {
                        customPaint(mypaint, p2);
                        myCanvas.drawPath(p2, mypaint);
                    }

                }
            } else if (p.getIndicator() == 40) { //Image

                if (p.getOriginBitmap() == null) continue;

                myCanvas.drawBitmap(p.getOriginBitmap(), p.getMatrix(), mBitmapPaint);
            }
        }// end forloop

        for (Custom_TextEdit t:textViewList){
            if (t.m_isSelected()){
                t.setTempColor(col);
            }
        }


        isRectSelector = false;
        isPointSelector = false;
        invalidate();


        return;

    }//end colorChangeRequest

    /**
     * Commits col to every selected path, brush and text, and records the old and new colors in
     * one history entry so a single undo restores them all.
     */
    public void saveColorChange(int col){

        // make CustomPath with colordo ,colorUndo

        CustomPath p_history = new CustomPath(8);

        // The history entry is appended to mpaths before the loop, so the loop meets it too. Its
        // indicator 8 matches no branch, so it is left alone.
        mpaths.add(p_history);
        // A new edit makes the redo stack invalid, both here and in the fragment.
        redo.clear();
        myfrag.getRedoViewList().clear();
        myfrag.addViewUndo(this);

        for (CustomPath t : mpaths) {

            if (t.getIndicator() == 0) {

                if (t.isSelected() && !t.isImgPath()) {

                    p_history.setUndoRedoColorList(t, t.getColor(),col);

                    t.m_setColoredShader(col);

                }

            } else if (t.getIndicator() == 60) {

                if (t.isSelected()) {

                    for (CustomPath t2 : t.getBrushPathsArray()) {

                        p_history.setUndoRedoColorList(t2,t2.getColor(),col);

                        t2.m_setColoredShader(col);

                    }

                }
            }
        }

        for (Custom_TextEdit t:textViewList){
            if (t.m_isSelected()){
                p_history.setUndoRedoTextColorList(t,t.getTxtColor(),col);
                t.m_setTxtColor(col);

            }
        }


        deselection();
    }


    /**
     * Fills the shared copy list with copies of the selected items, so later edits to the
     * originals do not change what gets pasted.
     */
    public void copy() {

        if (!hasSelection) return;

        MainActivity.copyList.clear();

        for (CustomPath p : mpaths) {

            if (p.isSelected()) {


                CustomPath p2 = new CustomPath(p);


                MainActivity.copyList.add(p2);
            }
        }


        for (Custom_TextEdit t:textViewList){
            if (t.m_isSelected()){

                Custom_TextEdit t2=new Custom_TextEdit(getContext());
                t2.copyFrom(t);
                MainActivity.copyList.add(t2);

            }
        }

        return;
    }//end copy

    /**
     * Same as toGarbage, but it also puts copies of the removed items on the shared copy list.
     */
    public void cut() {

        if (!hasSelection) return;

        MainActivity.copyList.clear();

        redo.clear();
        myfrag.getRedoViewList().clear();
        myfrag.addViewUndo(this);

        CustomPath p_history = new CustomPath(3);

        int r = 0;

        myCanvas.drawRect(erasorRect, erasorpainter);

        for (int i = 0; i < mpaths.size(); i++) {


            if (mpaths.get(i).getIndicator()== 0||mpaths.get(i).getIndicator()== 60||mpaths.get(i).getIndicator()== 40) {


                if (mpaths.get(i).isSelected()) {

                    mpaths.get(i).setSelected(false);

                    CustomPath p2 = new CustomPath(mpaths.get(i));// for copy list

                    MainActivity.copyList.add(p2);

                    // Each removed item remembers its index at removal time. Removing shifts later
                    // items down, so the indexes are correct only if undo reinserts them in the
                    // same order.
                    mpaths.get(i).setIndex(i);
                    p_history.getPthUndoList().add(mpaths.get(i));

                    mpaths.remove(mpaths.get(i));
                    // Steps back after removing so the item that moved into slot i is not skipped.
                    i--;

                } else {

                    //leads to myCanvas
                    if (mpaths.get(i).getIndicator()== 0) {

                        if (mpaths.get(i).isImgPath() && mpaths.get(i).getBitmap() != null) {

                            for (Matrix p:mpaths.get(i).getMatrixArrayList()){
                                myCanvas.drawBitmap(mpaths.get(i).getBitmap(), p, mBitmapPaint);
                            }

                        } else {

                            customPaint(mypaint, mpaths.get(i));
                            myCanvas.drawPath(mpaths.get(i), mypaint);

                        }

                    }else if (mpaths.get(i).getIndicator()== 60) {

                        for (CustomPath p : mpaths.get(i).getBrushPathsArray()) {

                            customPaint(mypaint, p);
                            myCanvas.drawPath(p, mypaint);
                        }

                    }else if (mpaths.get(i).getIndicator()== 40) {

                        // Here continue only skips to the next index. This is safe because nothing
                        // was removed at this index.
                        if (mpaths.get(i).getOriginBitmap()==null) continue;
                        myCanvas.drawBitmap(mpaths.get(i).getOriginBitmap(), mpaths.get(i).getMatrix(), mBitmapPaint);
                    }

                }
            } //path drawable
        }//path for


        //for textView loop


        for (r=0;r<textViewList.size();r++) {

            Custom_TextEdit t = textViewList.get(r);

            if (t.m_isSelected()) {

                t.m_setSelected(false);


                Custom_TextEdit t2 = new Custom_TextEdit(getContext());

                t2.copyFrom(t);
                MainActivity.copyList.add(t2);

                t.setIndex(r);
                p_history.getTextUndoList().add(t);

                removeView(t);
                textViewList.remove(t);
                r--;

            }


        }//textView for


        hasSelection = false;
        hasImageSelected=false;
        hasTextSelected = false;
        selectiontextlist.clear();
        isPointSelector = false;
        isRectSelector = false;
        invalidate();

        // Leaves selection mode and goes back to the tool used before selecting.
        PainterTools.option = PainterTools.option_returnState;

        //add to mpaths as undo history

        mpaths.add(p_history);

    }//cut end

    /**
     * Deletes the selected items and stores them with their indexes in one indicator-3 history
     * entry for undo. The canvas is cleared and only the remaining items are redrawn.
     */
    public void toGarbage() {

        if (!hasSelection) return;



        redo.clear();
        myfrag.getRedoViewList().clear();
        myfrag.addViewUndo(this);

        CustomPath p_history = new CustomPath(3);

        int r = 0;

        myCanvas.drawRect(erasorRect, erasorpainter);

        for (int i = 0; i < mpaths.size(); i++) {


            if (mpaths.get(i).getIndicator()== 0||mpaths.get(i).getIndicator()== 60||mpaths.get(i).getIndicator()== 40) {

                if (mpaths.get(i).isSelected()) {

                    mpaths.get(i).setSelected(false);

                    mpaths.get(i).setIndex(i);
                    p_history.getPthUndoList().add(mpaths.get(i));

                    mpaths.remove(mpaths.get(i));
                    i--;

                } else {

                    //leads to myCanvas
                    if (mpaths.get(i).getIndicator()== 0) {

                        if (mpaths.get(i).isImgPath() && mpaths.get(i).getBitmap() != null) {
                            for (Matrix p:mpaths.get(i).getMatrixArrayList()){
                                myCanvas.drawBitmap(mpaths.get(i).getBitmap(), p, mBitmapPaint);
                            }

                        } else {
                            customPaint(mypaint, mpaths.get(i));
                            myCanvas.drawPath(mpaths.get(i), mypaint);

                        }

                    }else if (mpaths.get(i).getIndicator()== 60) {

                        for (CustomPath p : mpaths.get(i).getBrushPathsArray()) {
                            customPaint(mypaint, p);
                            myCanvas.drawPath(p, mypaint);
                        }

                    }else if (mpaths.get(i).getIndicator()== 40) {

                        if (mpaths.get(i).getOriginBitmap()==null) continue;
                        myCanvas.drawBitmap(mpaths.get(i).getOriginBitmap(), mpaths.get(i).getMatrix(), mBitmapPaint);
                    }

                }
            } //path drawable
        }//path for


        //for textView loop


        for (r=0;r<textViewList.size();r++) {

            Custom_TextEdit t = textViewList.get(r);

            if (t.m_isSelected()) {

                t.m_setSelected(false);

                t.setIndex(r);
                p_history.getTextUndoList().add(t);

                removeView(t);
                textViewList.remove(t);
                r--;

            }


        }//textView for


        hasSelection = false;
        hasImageSelected=false;
        hasTextSelected = false;
        selectiontextlist.clear();
        isPointSelector = false;
        isRectSelector = false;
        invalidate();

        PainterTools.option = PainterTools.option_returnState;

        //add to mpaths as undo history

        mpaths.add(p_history);

    }//toGarbage end

    /**
     * Stores every path and text view in one indicator-83 history entry, then empties the page.
     * The entry becomes the only item left in mpaths.
     */
    public void cleanPage() {
        redo.clear();
        myfrag.getRedoViewList().clear();
        myfrag.addViewUndo(this);

        CustomPath p_history = new CustomPath(83);

        // The lists are captured before mpaths and textViewList are cleared, so undo still holds
        // the same objects.
        p_history.getPthUndoList().addAll(mpaths);
        p_history.getTextUndoList().addAll(textViewList);

        mpaths.clear();
        updatePage();
        for (Custom_TextEdit t:textViewList){
            removeView(t);
        }

        textViewList.clear();

        mpaths.add(p_history);
    }


    public void paste() {
        try {
            if (MainActivity.copyList.isEmpty())
                return;
            deselection();
            myfrag.deselection(this);
            // paste undo entry
            CustomPath undoPath = new CustomPath(4);
            // Each pasted item is a new copy, so later edits do not touch the copy list. Text
            // items also become views of this editor and join the selection.
            for (Object object : MainActivity.copyList) {
                if (object.getClass() == CustomPath.class) {
                    CustomPath customPath = new CustomPath((CustomPath) object);
                    customPath.setSelected(true);
                    mpaths.add(customPath);
                    undoPath.getPthUndoList().add(customPath);
                } else if (object.getClass() == Custom_TextEdit.class) {
                    Custom_TextEdit custom_txt = (Custom_TextEdit) object;
                    Custom_TextEdit newcustomtxt = new Custom_TextEdit(getContext());
                    newcustomtxt.copyFrom(custom_txt);
                    newcustomtxt.initialiseParameters(EditorView.this, myfrag);
                    newcustomtxt.m_setSelected(true);
                    hasSelection = true;
                    hasTextSelected = true;
                    selectiontextlist.add(newcustomtxt);
                    textViewList.add(newcustomtxt);
                    newcustomtxt.setMaxWidth(newcustomtxt.getM_width());
                    addView(newcustomtxt);
                    undoPath.getTextUndoList().add(newcustomtxt);
                }
            }
            // The group entry (indicator 4) goes after the pasted paths. One undo step then
            // removes the whole paste.
            mpaths.add(undoPath);
            // A new action makes the redo history invalid, so both redo lists are cleared before
            // the undo view is recorded. The other editing methods keep the same order.
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(EditorView.this);
            // Clears the canvas with the erasor paint, then redraws every path in list order, so
            // later entries paint over earlier ones.
            myCanvas.drawRect(erasorRect, erasorpainter);
            for (CustomPath path : mpaths) {
                if (path.getIndicator() == 0) {
                    if (path.isSelected()) {

                        customPaint(mypaint, path);

                        // If the selection is enabled we are grouping all selected pictures and shapes that were pasted by the color of selection
                        mypaint.setColor(skyColor);
                        // test if there is shader and remove it because we are using pen color selection
                        if (path.isShadered()) {
                            mypaint.setShader(null);
                        }
                        // test if there is an eraser xfermode and remove it because we are using pen color selection
                        if (path.isErasorXfermode()) {
                            mypaint.setXfermode(null);
                        }

                        if (path.isImgPath() && path.getBitmap() != null) {

                            for (Matrix matrix : path.getMatrixArrayList()) {
                                myCanvas.drawBitmap(path.getBitmap(), matrix, mBitmapPaint);
                            }
                            // Image paths draw their bitmaps first, then a thin outline in the
                            // selection colour.
                            mypaint.setStrokeWidth(1f);
                        }
                        // Drawing the selection
                        myCanvas.drawPath(path, mypaint);
                        if (path.getShapeIndice() != 0) {
                            switch (path.getShapeIndice()) {
                                case 1:
                                    rectShapeDrawing(path);
                                    break;
                                case 2:
                                    roundRectShapeDrawing(path);
                                    break;
                                case 3:
                                    losangeShapeDrawing(path);
                                    break;
                                case 4:
                                    triangleSahpeDrawing(path);
                                    break;
                                case 5:
                                    circleShapeDrawing(path);
                                    break;
                                case 6:
                                    losangeShapeDrawing(path);
                                    break;
                                case 7:
                                    lineShapeDrawing(path);
                                    break;
                                case 8:
                                    lineShapeDrawing(path);
                                    break;
                                case 9:
                                    lineShapeDrawing(path);
                                    break;
                                case 10:
                                    polygoneSahpeDrawing(path);
                                    break;
                                case 11:
                                    arcShapeDrawing(path);
                                    break;
                                case 12:
                                    polygoneSahpeDrawing(path);
                                    break;

                            }
                        }
                        hasSelection = true;

                    } else {
                        if (path.isImgPath() && path.getBitmap() != null) {
                            for (Matrix matrix : path.getMatrixArrayList()) {
                                myCanvas.drawBitmap(path.getBitmap(), matrix, mBitmapPaint);
                            }
                            continue;
                        }
                        customPaint(mypaint, path);
                        myCanvas.drawPath(path, mypaint);
                    }

                } else if (path.getIndicator() == 60) {
                    if (path.isSelected()) {
                        for (CustomPath sub : path.getBrushPathsArray()) {
                            customPaint(mypaint, sub);
                            // If the selection is enabled we are grouping all selected drawing with erasor by the color of selection
                            mypaint.setColor(skyColor);
                            // if the selected paths is shadered so clear the shader
                            if (sub.isShadered()) {
                                mypaint.setShader(null);
                            }
                            // test if there is an eraser xfermode and remove it because we are using pen color selection
                            if (sub.isErasorXfermode()) {
                                mypaint.setXfermode(null);
                            }
                            myCanvas.drawPath(sub, mypaint);
                        }
                        hasSelection = true;
                    } else {
                        for (CustomPath sub : path.getBrushPathsArray()) {
                            customPaint(mypaint, sub);
                            myCanvas.drawPath(sub, mypaint);
                        }
                    }
                } else if (path.getIndicator() == 40 && path.getOriginBitmap() != null) {
                    if (path.isSelected()) {
                        myCanvas.drawBitmap(path.getOriginBitmap(), path.getMatrix(), mBitmapPaint);
                        drawImageControllers(path);
                        hasSelection = true;
                    } else {
                        myCanvas.drawBitmap(path.getOriginBitmap(), path.getMatrix(), mBitmapPaint);
                    }
                }
            }
            isPointSelector = false;
            isRectSelector = false;
            invalidate();
            PainterTools.option = PainterTools.CONTROLE.selectionRequest;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    public void modifText() {
        // Editing needs a selected text; otherwise nothing happens and the keyboard stays hidden.
        if (hasSelection && selectionText != null && selectionText.m_isSelected()) {
            selectionText.setEnabled(true);
            selectionText.setEnableTouch(true);
            selectionText.initialiseParameters(EditorView.this, myfrag);
            selectionText.requestFocus();
            imm.showSoftInput(selectionText, InputMethodManager.SHOW_FORCED);
            keyboardShown = true;
            custom_textEdit = selectionText;
        }
    }

    public boolean isHasTextSelected() {
        return hasTextSelected;
    }

    public boolean hasSelectionItems() {
        return hasSelection;
    }

    public ArrayList<Custom_TextEdit> getSelectiontextlist() {
        return selectiontextlist;
    }

    public void modifFont(Typeface typeface) {
        isRectSelector = false;
        isPointSelector = false;
        if (hasTextSelected && !selectiontextlist.isEmpty()) {
            // font family undo entry
            CustomPath modifTextUndo = new CustomPath(80);
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(EditorView.this);
            mpaths.add(modifTextUndo);
            for (Custom_TextEdit txt : selectiontextlist) {
                CustomPath.ModifTextUndo modifTextFontFamilyUndo = new CustomPath.ModifTextUndo();
                modifTextFontFamilyUndo.text = txt;
                modifTextFontFamilyUndo.oldtypeface = txt.getTxtTypeface();
                modifTextFontFamilyUndo.typeface = typeface;
                modifTextUndo.getModifTextUndoList().add(modifTextFontFamilyUndo);
                txt.setReadyToUpdatexrRtl(true);
                txt.setTxtTypeface(typeface);
            }
        }
    }

    public void modifyStyle(int enum_styleText) {
        isRectSelector = false;
        isPointSelector = false;
        if (hasTextSelected && !selectiontextlist.isEmpty()) {
            // font style undo entry
            CustomPath modifTextUndo = new CustomPath(81);
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(EditorView.this);
            mpaths.add(modifTextUndo);
            for (Custom_TextEdit txt : selectiontextlist) {
                CustomPath.ModifTextUndo modifTextFontFamilyUndo = new CustomPath.ModifTextUndo();
                modifTextFontFamilyUndo.text = txt;
                modifTextFontFamilyUndo.oldenum_styleText = txt.getTxtStyleEnum();
                modifTextFontFamilyUndo.enum_styleText = enum_styleText;
                modifTextUndo.getModifTextUndoList().add(modifTextFontFamilyUndo);
                txt.setReadyToUpdatexrRtl(true);
                txt.setTxtStyleEnum(enum_styleText);
            }
        }
    }

    public void modifyTextSize(float size) {
        isRectSelector = false;
        isPointSelector = false;
        // Changes size without an undo entry. take_modifiedTexSize records the undo entry.
        if (hasTextSelected && !selectiontextlist.isEmpty()) {
            for (Custom_TextEdit txt : selectiontextlist) {
                txt.setReadyToUpdatexrRtl(true);
                txt.setTextSize(size);
            }
        }

    }

    /**
     * Records a size undo entry for every text in selectiontextlist, with no check that a text is
     * selected.
     */
    public void take_modifiedTexSize(float size) {
        isRectSelector = false;
        isPointSelector = false;
        // text size undo entry
        CustomPath modifTextUndo = new CustomPath(82);
        redo.clear();
        myfrag.getRedoViewList().clear();
        myfrag.addViewUndo(EditorView.this);
        mpaths.add(modifTextUndo);
        for (Custom_TextEdit txt : selectiontextlist) {
            CustomPath.ModifTextUndo modifTextFontFamilyUndo = new CustomPath.ModifTextUndo();
            modifTextFontFamilyUndo.text = txt;
            modifTextFontFamilyUndo.oldsize = txt.getTxtSize();
            modifTextFontFamilyUndo.size = size;
            modifTextUndo.getModifTextUndoList().add(modifTextFontFamilyUndo);
            txt.setReadyToUpdatexrRtl(true);
            txt.setTxtSize(modifTextFontFamilyUndo.size);
        }
    }

    public void modifyTextToDefaultSetting(Typeface typeface, int enum_styleText, float size) {
        isRectSelector = false;
        isPointSelector = false;
        if (hasTextSelected && !selectiontextlist.isEmpty()) {
            // default text setting undo entry
            CustomPath modifTextUndo = new CustomPath(84);
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(EditorView.this);
            mpaths.add(modifTextUndo);
            for (Custom_TextEdit txt : selectiontextlist) {

                CustomPath.ModifTextUndo modifTextFontFamilyUndo = new CustomPath.ModifTextUndo();
                modifTextFontFamilyUndo.text = txt;
                modifTextFontFamilyUndo.oldtypeface = txt.getTxtTypeface();
                modifTextFontFamilyUndo.typeface = typeface;

                modifTextFontFamilyUndo.oldenum_styleText = txt.getTxtStyleEnum();
                modifTextFontFamilyUndo.enum_styleText = enum_styleText;

                modifTextFontFamilyUndo.oldsize = txt.getTxtSize();
                modifTextFontFamilyUndo.size = size;
                modifTextUndo.getModifTextUndoList().add(modifTextFontFamilyUndo);

                // The update flag is set again before each setter, one call per change.
                txt.setReadyToUpdatexrRtl(true);
                txt.setTxtTypeface(modifTextFontFamilyUndo.typeface);

                txt.setReadyToUpdatexrRtl(true);
                txt.setTxtStyleEnum(modifTextFontFamilyUndo.enum_styleText);

                txt.setReadyToUpdatexrRtl(true);
                txt.setTxtSize(size);
            }
        }

    }


    public boolean pasteImage(Uri u, String ext) {
        boolean pasted = false;
        try {
            mypath = new CustomPath(40);
            // Any extension not in this list, including an empty one, marks the image as JPG.
            if (!ext.equalsIgnoreCase("png") && !ext.equalsIgnoreCase("gif")
                    && !ext.equalsIgnoreCase("bmp") && !ext.equalsIgnoreCase("tif")
                    && !ext.equalsIgnoreCase("tiff") && !ext.equalsIgnoreCase("gp2"))
                mypath.setJPG(true);
            ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(u, "r");
            if (parcelFileDescriptor != null) {
                // The descriptor is closed once read, whatever follows. If the stream cannot be
                // decoded, im is null and the line after this block throws; the
                // NullPointerException catch below shows the error message.
                Bitmap im;
                try {
                    im = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                } finally {
                    parcelFileDescriptor.close();
                }
                float img_w = im.getWidth(), img_h = im.getHeight();

                float size = px(200f);
                // Only an image larger in area than the editor is shrunk first. Example: a
                // 4000x3000 image in a 1000x800 editor is wider than the editor, so it becomes
                // 1000x750.
                if (img_w * img_h > ed_width * ed_height) {
                    if (img_w > ed_width) {
                        im = Bitmap.createScaledBitmap(im, ed_width, (int) (img_h * ed_width / img_w), true);
                    } else {
                        im = Bitmap.createScaledBitmap(im, (int) (img_w * ed_height / img_h), ed_height, true);
                    }
                }
                img_w = im.getWidth();
                img_h = im.getHeight();
                mypath.setOriginBitmap(im);
                if (MainActivity.isPhone)
                    size = (int) px(150f);
                // scale the image to the target width, keeping its ratio
                img_h = img_h * size / img_w;
                img_w = size;
                // The edges centre the scaled image in the view; xr and yb are the far edges, not
                // a width and height.
                xl = (getWidth() - img_w) / 2;
                yt = (getHeight() - img_h) / 2;
                xr = (getWidth() + img_w) / 2;
                yb = (getHeight() + img_h) / 2;

                mypath.getMatrix().setTranslate(xl, yt);
                // The scale pivots on (xl, yt), so the image's top-left corner stays where
                // setTranslate put it.
                mypath.getMatrix().postScale(img_w / im.getWidth(), img_h / im.getHeight(), xl, yt);
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.addBound(xl, yt, xr, yb);

                mypath.getMshapeRects().clear();

                // Handle rects in fixed order: four corners, then the move handle at the centre,
                // then the rotate handle to the right of the box. The rotate handle sits
                // px(handleSize) plus half its bitmap width past xr, matching where
                // drawImageControllers draws it.
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xl, yb));
                mypath.getMshapeRects().add(rectCounter(xr, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, moveBitmapSel.getWidth()/2f));
                mypath.getMshapeRects().add(rectCounter2(xr + px(handleSize)+borderRotateBit.getWidth()/2f, (yt + yb) / 2,borderRotateBit.getWidth()/2f));

                deselection();
                myfrag.deselection(this);


                redo.clear();
                myfrag.getRedoViewList().clear();
                myfrag.addViewUndo(EditorView.this);
                mpaths.add(mypath);
                // for undo
                if (PainterTools.option != PainterTools.CONTROLE.selectionRequest)
                    PainterTools.option_returnState = PainterTools.option ;
                // Snapshot of the canvas before the image and its handles are drawn on it.
                tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
                PainterTools.option = PainterTools.CONTROLE.image;
                touchStart(xl, yt);

                myCanvas.drawBitmap(im, mypath.getMatrix(), mBitmapPaint);
                drawImageControllers(mypath);

                invalidate();
                imageClosed = false;
                pasted = true;
            } else
                Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.imageNotLoaded), Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
        }
        return pasted;
    }


    // Draw the border image controller

    private void drawImageControllers(CustomPath c) {
        // Marks the path selected and overwrites xl, xr, yt and yb with this path's bounds.
        c.setSelected(true);
        hasSelection = true;
        configToRectPointer(mypaint);
        xl = c.getXl();
        xr = c.getXr();
        yt = c.getYt();
        yb = c.getYb();

        imgBorderControllers(xl, xr, yt, yb, c.getTeta());

        myCanvas.drawRect(rectCounter(ltx, lty), mypaint);
        myCanvas.drawRect(rectCounter(rtx, rty), mypaint);
        myCanvas.drawRect(rectCounter(lbx, lby), mypaint);
        myCanvas.drawRect(rectCounter(rbx, rby), mypaint);
        Path rotate_surroundRect = new Path();
        rotate_surroundRect.moveTo(ltx, lty);
        rotate_surroundRect.lineTo(rtx, rty);
        rotate_surroundRect.lineTo(rbx, rby);
        rotate_surroundRect.lineTo(lbx, lby);
        rotate_surroundRect.close();
        surroundRectPaint(mypaint);
        myCanvas.drawPath(rotate_surroundRect, mypaint);

        myCanvas.drawBitmap(moveBitmapSel, ((xl + xr) / 2 - moveBitmapSel.getWidth() / 2f), ((yb + yt) / 2 - moveBitmapSel.getWidth() / 2f), mBitmapPaint);
        // Math.max lets the rotate handle stay on the right even when xl is greater than xr.
        float right = Math.max(xl, xr);
        myCanvas.drawBitmap(borderRotateBit, right+px(handleSize), ((yb + yt) / 2 - borderRotateBit.getWidth() / 2f), mBitmapPaint);

        imageEditable = true;
        // The colour menu is hidden only while the image tool is active.
        if (PainterTools.option == PainterTools.CONTROLE.image) {
            c.setSelected(true);
            hasSelection = true;
            hasImageSelected = true;
            ((MainActivity) getContext()).getColorMenuSel().setVisibility(GONE);
        }
    }

    /**
     * Fills ltx..rby with the four corners of the box l,r,t,b, each rotated by teta around the box
     * centre. drawImageControllers draws its handles from these fields, so this must run before
     * them.
     */
    private void imgBorderControllers(float l, float r, float t, float b, float teta) {
        // find the center of the sub rect
        // the controllers are 4 points (left top point, right top point, left bottom point and right bottom point)
        float center_x = (l + r) / 2f, center_y = (t + b) / 2f;
        float[] point1 = xyRotate(l, t, teta, center_x, center_y);
        float[] point2 = xyRotate(r, t, teta, center_x, center_y);
        float[] point3 = xyRotate(l, b, teta, center_x, center_y);
        float[] point4 = xyRotate(r, b, teta, center_x, center_y);
        // translating point
        ltx = point1[0];
        lty = point1[1];
        rtx = point2[0];
        rty = point2[1];
        lbx = point3[0];
        lby = point3[1];
        rbx = point4[0];
        rby = point4[1];
    }

    // rotate a point around the reference point
    private float[] xyRotate(float x, float y, float teta, float refx, float refy) {
        // using the elemental method we let the 0 at the center of the reference
        float i_x = refx - x;
        float i_y = refy - y;
        float l = (float) Math.sqrt(i_x * i_x + i_y * i_y);
        // The angle is converted to degrees and back with the same 3.14 constant, so the two
        // conversions cancel. With teta 0 the point comes back unchanged: alpha is 90 minus atan,
        // so sin(alpha)*l is dx and cos(alpha)*l is dy. Example: corner (0,0) around centre
        // (10,10) gives (0,0).
        float atan = (float) Math.atan2(y - refy, x - refx) * 180f / 3.14f;
        double alpha = ((90 + (-1 * teta) + (-1 * atan)) * 3.14f / 180);
        i_x = (float) Math.sin(alpha) * l;
        i_y = (float) Math.cos(alpha) * l;
        return new float[]{i_x + refx, i_y + refy};

    }

    public void takeThisPageShot(Bitmap bitmap) {
        // Builds a full-page image entry and records it as one undoable step. The bitmap is passed
        // through PNG compression and decoded again, so the entry holds its own Bitmap object
        // rather than the caller's.
        try {
            CustomPath addPage = new CustomPath(40);
            addPage.setXl(0f);
            addPage.setYt(0f);
            addPage.setXr(-3f);
            addPage.setYb(-3f);
            // The bounds sit at negative coordinates, outside the canvas area.
            addPage.addBound(-5f, -5f, -3f, -3f);
            int capacity = bitmap.getAllocationByteCount(), free = (int) Runtime.getRuntime().freeMemory();
            // PNG quality 100 is used when the bitmap's allocation is smaller than the free heap;
            // otherwise 50 is passed.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (capacity < free)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            else
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            addPage.setOriginBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            addPage.getMatrix().setTranslate(0f, 0f);
            addPage.setPdfbitmap(true);
            mpaths.add(addPage);
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(EditorView.this);
            myCanvas.drawBitmap(addPage.getOriginBitmap(), addPage.getMatrix(), mBitmapPaint);
            invalidate();
        } catch (OutOfMemoryError memoryError) {
            memoryError.printStackTrace();
        }
    }

    public void selectPage() {
        // The flag keeps selectPageView from being added twice; adding a view that already has a
        // parent throws.
        if (!selectPageAdded) {
            addView(selectPageView);
            selectPageAdded = true;
            deselection();
        }
    }

    public void deselectPage() {
        // Removes the view only if it was added, so repeated calls do nothing.
        if (selectPageAdded) {
            removeView(selectPageView);
            selectPageAdded = false;
        }
    }

    public void pageChangeDeselectionRequest() {
        deselection();
    }

    public void addUndoText(Custom_TextEdit custom_txt) {
        redo.clear();
        myfrag.getRedoViewList().clear();
        // keyboard text undo entry
        CustomPath undoPath = new CustomPath(50);
        undoPath.setText(custom_txt);
        mpaths.add(undoPath);
        myfrag.addViewUndo(EditorView.this);
    }

    public void initialisePaint() {
        findSelectedShape = false;
    }

    /**
     * Handles ACTION_DOWN for whichever tool is active in PainterTools.option. The tool blocks run
     * one after another rather than as alternatives, and an earlier block can change
     * PainterTools.option for the blocks below. A hit in selectionRequest mode switches option to
     * fgeo or image, so the same touch then runs the shape or image handle logic further down.
     * Many handle hits return early, which skips the trailing reset of mX0/mY0/mX/mY. That is
     * deliberate: those fields keep the anchor values chosen by the handle.
     */
    private void touchStart(float xFinger, float yFinger) {

        if (PainterTools.option == PainterTools.CONTROLE.selectionRequest) {
            findSelectedShape = false;
            // Scans the selected items in order and stops at the first whose hit rect contains the
            // finger, so the earliest item in the selection wins where items overlap. Indicator 0
            // with a non-zero shape index marks a geometric shape; indicator 40 marks an image.
            for (CustomPath pt : selectionList()) {
                if ((pt.getIndicator() == 0) && (pt.getShapeIndice() != 0)) {
                    for (RectF r : pt.getMshapeRects()) {
                        if (r.contains(xFinger, yFinger)) {
                            mypath = pt;
                            PainterTools.option = PainterTools.CONTROLE.fgeo;
                            // The current shape type is saved so it can be restored when the user
                            // taps away from the shape. The fgeo branch later swaps it back and
                            // resets the saved value to neutre.
                            PainterTools.mtypefgeo_return = PainterTools.mtypefgeo;
                            PainterTools.mtypefgeo = mypath.getmShapeType();
                            isRectSelector = false;
                            isPointSelector = false;
                            // Other selections are cleared first, so that exactly one item stays
                            // selected once this path is marked.
                            deselection_noDraw();
                            mypath.setSelected(true);
                            findSelectedShape = true;
                            break;
                        }
                    }
                }
                else if ((pt.getIndicator() == 40)) {
                    for (RectF r : pt.getMshapeRects()) {
                        if (r.contains(xFinger, yFinger)) {
                            mypath = pt;
                            PainterTools.option = PainterTools.CONTROLE.image;
                            isRectSelector = false;
                            isPointSelector = false;
                            deselection_noDraw();
                            mypath.setSelected(true);
                            findSelectedShape = true;
                            imageClosed = false;
                            break;
                        }
                    }
                }
                if (findSelectedShape) {
                    initialiseTempBit_shape(mypath);
                    break;
                }
            }
            // A tap on empty space returns the tool to the state saved before the selection
            // request.
            if (!findSelectedShape) {
                PainterTools.option = PainterTools.option_returnState;
            }
        }

        // Move mode. The first touch starts a move session; later touches either pick a shape out
        // of the selection, stay in the session when they land on the move handle, or end the
        // session.
        if (PainterTools.option == PainterTools.CONTROLE.move) {
            if (!showMoveSelect) {
                isMoveSelect = true;
                showMoveSelect = true;
                isRectSelector = false;
                isPointSelector = false;
                // The marker (type 5) goes into mpaths and remembers which paths and text views
                // were selected, so one undo step can reverse the whole move. Starting a new
                // action invalidates redo in both this view and the fragment's list.
                movePathMarker = new CustomPath(5);
                offdx = 0; offdy = 0;
                selMoveX = xFinger; selMoveY = yFinger;
                invalidate();
                // The marker is added to mpaths before the selection is copied into it. The marker
                // object is the same, so the order does not change what undo sees.
                mpaths.add(movePathMarker);
                redo.clear();
                myfrag.getRedoViewList().clear();
                myfrag.addViewUndo(this);
                for (CustomPath pt : selectionList()) {
                    movePathMarker.getPthUndoList().add(pt);
                }
                for (Custom_TextEdit textEdit : textViewList) {
                    if (textEdit.m_isSelected()) {
                        movePathMarker.getTextUndoList().add(textEdit);
                    }
                }
            } else {
                findSelectedShape = false;
                // moveBitmapSel must already be loaded here, because its width sets the size of
                // the move handle's hit area. The handle is tested before the shape scan below, so
                // a tap on the handle keeps the session even where it also falls inside a shape
                // rect.
                RectF intrect = rectCounter2(selMoveX, selMoveY, moveBitmapSel.getWidth() / 2f);
                if (intrect.contains(xFinger, yFinger)) return;
                for (CustomPath pt : selectionList()) {
                    if ((pt.getIndicator() == 0) && (pt.getShapeIndice() != 0)) {
                        for (RectF r : pt.getMshapeRects()) {
                            if (r.contains(xFinger, yFinger)) {
                                mypath = pt;
                                PainterTools.option = PainterTools.CONTROLE.fgeo;
                                PainterTools.mtypefgeo_return = PainterTools.mtypefgeo;
                                PainterTools.mtypefgeo = mypath.getmShapeType();
                                findSelectedShape = true;
                                break;
                            }
                        }
                    }
                    else if ((pt.getIndicator() == 40)) {
                        for (RectF r : pt.getMshapeRects()) {
                            if (r.contains(xFinger, yFinger)) {
                                mypath = pt;
                                PainterTools.option = PainterTools.CONTROLE.image;
                                findSelectedShape = true;
                                imageClosed = false;
                                break;
                            }
                        }
                    }
                    if (findSelectedShape) {
                        initialiseTempBit_shape(mypath);
                        break;
                    }
                }
                if (findSelectedShape) {
                    isRectSelector = false;
                    isPointSelector = false;
                    deselection_noDraw();
                    mypath.setSelected(true);
                    isMoveSelect = false;
                } else {
                    // A tap outside both the handle and every selected shape ends the move session
                    // and restores the previous tool.
                    deselection();
                    showMoveSelect = false;
                    PainterTools.option = PainterTools.option_returnState;
                }
            }
        } else if (isMoveSelect) {
            isMoveSelect = false;
        }

        // Each rectangle or point selection starts by clearing the fragment's selection, so a new
        // drag never adds to an older selection.
        if (PainterTools.option == PainterTools.CONTROLE.selectionRect) {
            myfrag.deselection(this);
            rectPath_selector.reset();
            rectPath_selector.moveTo(xFinger,yFinger);
            isRectSelector = true;
            isPointSelector = false;
        } else if (isRectSelector && PainterTools.option != PainterTools.CONTROLE.move) {
            isRectSelector = false;
            deselection();
        }

        if (PainterTools.option == PainterTools.CONTROLE.selectionPoint) {
            myfrag.deselection(this);
            isPointSelector = true;
            showPointSelect = true;
            selecX = xFinger; selecY = yFinger;
            invalidate();
        } else if (isPointSelector && PainterTools.option != PainterTools.CONTROLE.move) {
            isPointSelector = false;
            deselection();
        }

        // Geometric shape tool. Every shape type follows the same pattern. When a shape is being
        // edited (just selected, or just drawn and still adjustable), its handles are hit-tested
        // in a fixed priority order, and a hit returns at once. A miss either ends the edit or
        // starts a new shape.
        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mX0 = xFinger; mY0 = yFinger;
            // An outline left open (no closing tap) ends when a shape of another type is drawn.
            if (isnotClose && mypath.getmShapeType() != PainterTools.mtypefgeo) isnotClose = false;
            if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.rectangle) {
                cx = xFinger; cy = yFinger;
                // newShapeEditable means the previous shape is still editable after its creation.
                // findSelectedShape means it was picked from the selection. Either way, the
                // handles of mypath are live.
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    // The snapshot is taken only when an existing selected shape is edited, so
                    // undo restores the shape as it was before this drag. Undo record type 11
                    // holds a copy of the shape, not the live path.
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // Each corner handle sets the anchor to the opposite corner. The following
                    // drag then resizes from that fixed corner. For a shape spanning
                    // (100,100)-(300,200), grabbing the top-left handle anchors at (300,200).
                    if (rectCounter(xl, yt).contains(xFinger, yFinger))  {
                        mX0 = xr; mY0 = yb;
                        return;
                    }
                    else if (rectCounter(xr, yt).contains(xFinger, yFinger))  {
                        mX0 = xl; mY0 = yb;
                        return;
                    }
                    else if (rectCounter(xl, yb).contains(xFinger, yFinger))  {
                        mX0 = xr; mY0 = yt;
                        return;
                    }
                    else if (rectCounter(xr, yb).contains(xFinger, yFinger)) {
                        mX0 = xl; mY0 = yt;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    // The new shape's colour, width, alpha and fill come from upadateMyPaint(), so
                    // it must run before the constructor below.
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    // Dash and image stroke exclude each other, and dash wins if both flags are
                    // set.
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        // Each shape gets its own bitmap copy, so later changes to bitmapFgeoImg
                        // do not alter shapes already drawn. bitmapFgeoImg must be loaded whenever
                        // withImg is set.
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    // The shape index (1 rectangle … 12 handshape) is what the selection scan
                    // treats as "is a shape" when it is non-zero.
                    mypath.setShapeIndice(1);
                    mypath.setmShapeType(PainterTools.TYPEGEO.rectangle);
                    mypath.moveTo(xFinger, yFinger);
                    startfgeo =true;
                }
            }
            else  if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.roundRect) {
                cx = xFinger; cy = yFinger;
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    if (rectCounter(xl, yt).contains(xFinger, yFinger))  {
                        mX0 = xr; mY0 = yb;
                        return;
                    }
                    else if (rectCounter(xr, yt).contains(xFinger, yFinger))  {
                        mX0 = xl; mY0 = yb;
                        return;
                    }
                    else if (rectCounter(xl, yb).contains(xFinger, yFinger))  {
                        mX0 = xr; mY0 = yt;
                        return;
                    }
                    else if (rectCounter(xr, yb).contains(xFinger, yFinger)) {
                        mX0 = xl; mY0 = yt;
                        return;
                    }
                    else if (rectCounter(xl + px(20), yt + px(20)).contains(xFinger, yFinger)) {
                        mX = xFinger; mY = yFinger;
                        isRadiusConfig = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(2);
                    mypath.setmShapeType(PainterTools.TYPEGEO.roundRect);
                    mypath.moveTo(xFinger, yFinger);
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.losange) {
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // Losange, ellipse and arc handles sit on the midpoints of the bounding box
                    // edges: left, top, right and bottom, mapped to isConfigClick1..4.
                    if (rectCounter(xl, ((yt+yb) / 2)).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yt).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter(xr, ((yt+yb) / 2)).contains(xFinger, yFinger))  {
                        isConfigClick3 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yb).contains(xFinger, yFinger))  {
                        isConfigClick4 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(3);
                    mypath.setmShapeType(PainterTools.TYPEGEO.losange);
                    mypath.moveTo(xFinger, yFinger);
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.triangle) {
                if (findSelectedShape || newShapeEditable) {
                    trxt = mypath.getTrxt();  tryt = mypath.getTryt();
                    trxl = mypath.getTrxl();  tryl = mypath.getTryl();
                    trxr = mypath.getTrxr();  tryr = mypath.getTryr();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // Triangle handles are its three vertices; the move handle sits at their
                    // centroid.
                    if (rectCounter(trxt, tryt).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(trxl, tryl).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter(trxr, tryr).contains(xFinger, yFinger))  {
                        isConfigClick3 = true;
                        return;
                    }
                    else if (rectCounter2((trxt+trxr+trxl)/3, (tryt+tryr+tryl)/3, moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(4);
                    mypath.setmShapeType(PainterTools.TYPEGEO.triangle);
                    mypath.moveTo(xFinger, yFinger);
                    startfgeo =true;
                    // The first vertex, and the x of the second, start at the touch point, so the
                    // first drag frame has defined coordinates to work from.
                    trxt = xFinger; tryt = yFinger; trxl = xFinger;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.circle) {
                if (findSelectedShape || newShapeEditable) {
                    crx = mypath.getCrx(); cry = mypath.getCry(); crRadius = mypath.getCirRadius();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // All four axis points on the circle adjust the radius. Any of them may be
                    // grabbed because none is tied to a direction.
                    if (rectCounter((crx+crRadius),cry).contains(xFinger, yFinger)) {
                        isRadiusConfig = true;
                        return;
                    }
                    else if (rectCounter((crx-crRadius),cry).contains(xFinger, yFinger)) {
                        isRadiusConfig = true;
                        return;
                    }
                    else if (rectCounter(crx,(cry+crRadius)).contains(xFinger, yFinger)) {
                        isRadiusConfig = true;
                        return;
                    }
                    else if (rectCounter(crx,(cry-crRadius)).contains(xFinger, yFinger)) {
                        isRadiusConfig = true;
                        return;
                    }
                    else if (rectCounter2(crx, cry, moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    startfgeo =true;
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(5);
                    mypath.setmShapeType(PainterTools.TYPEGEO.circle);
                    mypath.moveTo(xFinger, yFinger);
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.elipse) {
                // The ellipse uses the same edge-midpoint handles as the losange.
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    if (rectCounter(xl, ((yt+yb) / 2)).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yt).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter(xr, ((yt+yb) / 2)).contains(xFinger, yFinger))  {
                        isConfigClick3 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yb).contains(xFinger, yFinger))  {
                        isConfigClick4 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    startfgeo =true;
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(6);
                    mypath.setmShapeType(PainterTools.TYPEGEO.elipse);
                    mypath.moveTo(xFinger, yFinger);
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.line) {
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    if (rectCounter(xl, yt).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(xr, yb).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    // Lines and arrows are never filled, whatever isFill says.
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(7);
                    mypath.setmShapeType(PainterTools.TYPEGEO.line);
                    // A new line starts as a zero-length segment with its second end point already
                    // grabbed, so the initial drag stretches the far end from the touch point.
                    xl = xFinger; xr = xFinger; yt = yFinger; yb = yFinger; isConfigClick2 = true;
                    mypath.moveTo(xFinger, yFinger);
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.singleArrow) {
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    if (rectCounter(xl, yt).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(xr, yb).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    // Arrows are always built with the fill-and-stroke flag and take neither dash
                    // nor image stroke, so their heads render the same way regardless of those
                    // settings.
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, true, false);
                    mypath.setShapeIndice(8);
                    mypath.setmShapeType(PainterTools.TYPEGEO.singleArrow);
                    xl = xFinger; xr = xFinger; yt = yFinger; yb = yFinger;
                    mypath.moveTo(xFinger, yFinger);
                    isConfigClick2 = true;
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.doubleArrow) {
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    if (rectCounter(xl, yt).contains(xFinger, yFinger))  {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(xr, yb).contains(xFinger, yFinger))  {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, true, false);
                    mypath.setShapeIndice(9);
                    mypath.setmShapeType(PainterTools.TYPEGEO.doubleArrow);
                    xl = xFinger; xr = xFinger; yt = yFinger; yb = yFinger;
                    mypath.moveTo(xFinger, yFinger);
                    isConfigClick2 = true;
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.polygone) {
                if (findSelectedShape || newShapeEditable) {
                    mediumX = mypath.getMediumX(); mediumY = mypath.getMediumY();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // Polygon vertices are tested in list order, and the first hit wins. pgIndice
                    // remembers which vertex the drag will move. polygPoints aliases the shape's
                    // own list, so editing it changes the shape directly.
                    for (int i=0; i<mypath.getPolygonePoints().size(); i++) {
                        float tmpX = mypath.getPolygonePoints().get(i).x;
                        float tmpY = mypath.getPolygonePoints().get(i).y;
                        if (rectCounter(tmpX, tmpY).contains(xFinger, yFinger))  {
                            isConfigClick = true;
                            pgIndice = i;
                            polygPoints = mypath.getPolygonePoints();
                            return;
                        }
                    }
                    if (rectCounter2(mediumX, mediumY, moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        polygPoints = mypath.getPolygonePoints();
                        return;
                    }
                    // While a polygon is still open, a tap away from its handles neither finishes
                    // it nor starts a new one. The touch is left for the move/up logic to add a
                    // vertex.
                    if (isnotClose) return;
                    if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else  {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    // A filled polygon uses stroke width 1, so the outline adds no visible border
                    // around the fill.
                    if (PainterTools.fgeoStrokeStyle == Paint.Style.FILL) {
                        mypath = new CustomPath(color, 1, alphaColor, null, false, true, false);
                    }
                    else {
                        mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
                    }
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(10);
                    mypath.setmShapeType(PainterTools.TYPEGEO.polygone);
                    xl = xFinger; xr = xFinger; yt = yFinger; yb = yFinger;
                    // The point list is cleared and seeded with the touch point as the first
                    // vertex. isnotClose marks the polygon as still open.
                    mypath.getPolygonePoints().clear();
                    polygPoints = mypath.getPolygonePoints();
                    polygPoints.add(new PointF(xFinger, yFinger));
                    addpolygPoint = true;isnotClose = true;
                    startfgeo =true;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.arc) {
                if (findSelectedShape || newShapeEditable) {
                    xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                    xst = mypath.getXst(); yst = mypath.getYst(); xsw = mypath.getXsw(); ysw = mypath.getYsw();
                    dyStAngle = mypath.getStartAngle();
                    dySwAngle = mypath.getSweepAngle();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // The arc's start and sweep handles are tested before the bounding-box
                    // handles, so they win where they overlap. Only the start handle resets both
                    // the current and the anchor position to the touch, because its drag is
                    // measured from here.
                    if (rectCounter(xst, yst).contains(xFinger, yFinger))  {
                        isConfigClick5 = true; mX = xFinger; mX0 = xFinger; mY = yFinger; mY0 = yFinger;
                        return;
                    }
                    else if (rectCounter(xsw, ysw).contains(xFinger, yFinger))  {
                        isConfigClick6 = true;
                        return;
                    }
                    else if (rectCounter(xl, ((yt+yb) / 2)).contains(xFinger, yFinger)) {
                        isConfigClick1 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yt).contains(xFinger, yFinger)) {
                        isConfigClick2 = true;
                        return;
                    }
                    else if (rectCounter(xr, ((yt+yb) / 2)).contains(xFinger, yFinger)) {
                        isConfigClick3 = true;
                        return;
                    }
                    else if (rectCounter(((xl+xr) / 2), yb).contains(xFinger, yFinger)) {
                        isConfigClick4 = true;
                        return;
                    }
                    else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    startfgeo =true;
                    mypath = new CustomPath(color, strokeWidth, alphaColor, null, isFill, isFill_Stroke, false);
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(11);
                    mypath.setmShapeType(PainterTools.TYPEGEO.arc);
                    // A new arc starts with start angle 320 and sweep 180, in the degrees
                    // Canvas.drawArc uses.
                    mypath.moveTo(xFinger, yFinger); dyStAngle = 320; dySwAngle = 180;
                }
            }
            else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.handshape) {
                if (findSelectedShape || newShapeEditable) {
                    mediumX = mypath.getMediumX(); mediumY = mypath.getMediumY();
                    if (findSelectedShape) {
                        undoShape = new CustomPath(11);
                        CustomPath preUnpath = new CustomPath(mypath);
                        undoShape.getPthUndoList().add(preUnpath);
                    }
                    // The handshape shares the polygon's vertex, move and open-shape handling.
                    for (int i=0; i<mypath.getPolygonePoints().size(); i++) {
                        float tmpX = mypath.getPolygonePoints().get(i).x;
                        float tmpY = mypath.getPolygonePoints().get(i).y;
                        if (rectCounter(tmpX, tmpY).contains(xFinger, yFinger))  {
                            isConfigClick = true;
                            pgIndice = i;
                            polygPoints = mypath.getPolygonePoints();
                            return;
                        }
                    }
                    if (rectCounter2(mediumX, mediumY, moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                        moveHandleHeld = true; mX = xFinger; mY = yFinger;
                        polygPoints = mypath.getPolygonePoints();
                        return;
                    }
                    if (isnotClose) return;
                    if (newShapeEditable) newShapeEditable = false;
                }
                if (findSelectedShape) {
                    findSelectedShape = false;
                    PainterTools.mtypefgeo = PainterTools.mtypefgeo_return;
                    PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
                    PainterTools.option = PainterTools.option_returnState;
                    PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
                }
                else  {
                    deselection();
                    myfrag.deselection(this);
                    upadateMyPaint();
                    if (PainterTools.fgeoStrokeStyle == Paint.Style.FILL) {
                        mypath = new CustomPath(color, 1, alphaColor, null, false, true, false);
                    }
                    else {
                        mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
                    }
                    if (withDash) {
                        mypath.setDashVector(dasheffect, spaceDash);
                    }
                    else if (withImg) {
                        mypath.setImgPath(true);
                        mypath.setSpaceImg(spaceImg);
                        mypath.setImgTranslated(isImgTranslated);
                        mypath.setBitmap(bitmapFgeoImg.copy(bitmapFgeoImg.getConfig(), bitmapFgeoImg.isMutable()));
                        mypath.setJPG(isFgeoImgJPG);
                    }
                    mypath.setShapeIndice(12);
                    mypath.setmShapeType(PainterTools.TYPEGEO.handshape);
                    xl = xFinger; xr = xFinger; yt = yFinger; yb = yFinger;
                    mypath.getPolygonePoints().clear();
                    polygPoints = mypath.getPolygonePoints();
                    polygPoints.add(new PointF(xFinger, yFinger));
                    addpolygPoint = true;isnotClose = true;
                    startfgeo =true;
                }
            }

            // The canvas is snapshotted once per fgeo touch, so each drag frame redraws the shape
            // over an unchanged background. Handle hits return before this point and keep the
            // snapshot taken earlier.
            tempBitmap = myBitmape.copy(myBitmape.getConfig(),
                    myBitmape.isMutable());
        }
        else {
            // Leaving the shape tool commits a shape that was still editable. Move is excluded
            // because it keeps working on the same content.
            if (newShapeEditable) {
                if (PainterTools.option != PainterTools.CONTROLE.move) updatePage();
                newShapeEditable = false;
            }
        }
        if (PainterTools.option == PainterTools.CONTROLE.image) {
            mX0 = xFinger; mY0 = yFinger;
            // Image handles only work while the image is selected or still editable after
            // placement.
            if (findSelectedShape || imageEditable) {
                xl = mypath.getXl(); xr = mypath.getXr(); yt = mypath.getYt(); yb = mypath.getYb();
                float xLtmax = Math.max(xl, xr);
                if (findSelectedShape) {
                    // Undo record type 41 stores the bounds, angle and a copy of the matrix
                    // values. Matrix.set copies them, so later transforms of the image do not
                    // change the snapshot.
                    undoShape = new CustomPath(41);
                    undoShape.setXl(xl); undoShape.setYt(yt); undoShape.setXr(xr); undoShape.setYb(yb);
                    undoShape.setTeta(mypath.getTeta());undoShape.getMatrix().set(mypath.getMatrix());
                }
                // dragCorner numbers the corner handles clockwise from the top-left (1..4). The
                // corner positions ltx..lby are the rotated ones computed elsewhere, not xl/yt.
                if (rectCounter(ltx, lty).contains(xFinger, yFinger))  {
                    dragCorner = 1; return;
                }
                else if (rectCounter(rtx, rty).contains(xFinger, yFinger))  {
                    dragCorner = 2; return;
                }
                else if (rectCounter(rbx, rby).contains(xFinger, yFinger))  {
                    dragCorner = 3; return;
                }
                else if (rectCounter(lbx, lby).contains(xFinger, yFinger))  {
                    dragCorner = 4; return;
                }
                else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                    moveHandleHeld = true; mX = xFinger; mY = yFinger;
                    return;
                }
                else if (rectCounter2((xLtmax + px(handleSize) + borderRotateBit.getWidth() / 2f),((yt+yb) / 2), borderRotateBit.getWidth() / 2f).contains(xFinger, yFinger)) {
                    rotate = true; mteta0 = mypath.getTeta();
                    return;
                }
                else if (imageEditable) imageEditable = false;
            }
            if (findSelectedShape){
                findSelectedShape = false;
                PainterTools.option = PainterTools.option_returnState;
                PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
            }
            else imageClosed = true;
        }
        else {
            // Leaving the image tool commits a still-editable image, except when switching to
            // move.
            if (imageEditable) {
                if (PainterTools.option != PainterTools.CONTROLE.move) updatePage();
                imageEditable = false;
            }
        }
        if (PainterTools.option == PainterTools.CONTROLE.pen) {
            // The curve counter is reset for each stroke, so smoothing always restarts at a new
            // pen-down.
            curv_counter = 0; curv_step = MainActivity.CURVING_COUNTER;
            deselection();
            myfrag.deselection(this);
            redo.clear();
            myfrag.getRedoViewList().clear();
            // The undo entry is registered before drawing starts, so an undo during the stroke
            // already targets this view.
            myfrag.addViewUndo(this);
            upadateMyPaint();
            if (PainterTools.mtype == PainterTools.PENTYPE.pipeline) {
                brushPaths = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
                tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
                brushPaths.moveTo(xFinger, yFinger);
                brushPaths.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
                // Indicator 60 marks a container whose sub-strokes live in getBrushPathsArray, not
                // in the path itself.
                brushPaths.setIndicator(60);
                mpaths.add(brushPaths);
                // pbs is rebuilt on every pipeline touch, because the offsets and widths depend on
                // the current strokeWidth. Keeping a ring from an earlier stroke would draw it at
                // the old size.
                pbs.clear();
                // Ring of thin sub-strokes around the pen tip, each with its own opacity
                for (int i=0; i<=24; i++) {
                    // Pipeline pen: the ring holds 25 sub-strokes (i = 0..24) spaced 0.2616667 rad
                    // apart, so the last one (24 × 0.2616667 ≈ 6.28) closes the circle back onto
                    // the first. Each sub-stroke's opacity factor is |cos(angle − 0.785)|. It is 1
                    // at i = 3 (angle 0.785) and at i = 15, and close to 0 at i = 9 and i = 21.
                    // The ring therefore looks like a flat nib tilted about 45°, dense along one
                    // diagonal and faint across the other. The factor stays within 0..1, so a
                    // sub-stroke's alpha never exceeds alphaColor.
                    float xa = i*0.2616667F; float xb = xa-0.785F; xb = (float) Math.cos(xb); xb = (float) Math.abs(xb);
                    float pi = 0.2616667F; float width = strokeWidth/2;
                    float dx = width * (float)Math.cos(xa);
                    float dy = width * (float)Math.sin(xa);
                    // Each sub-stroke's width is half the stroke width times sin(0.2616667) ≈
                    // 0.2588. For strokeWidth 20, the ring radius is 10 and each sub-stroke is
                    // about 2.59 wide. Neighbouring sub-strokes sit about 2.6 apart on the ring,
                    // so they roughly touch without overlapping much.
                    float wid = width*(float)Math.sin(pi);
                    pbs.add(new PointsAnd(dx, dy, wid, xb));
                }
                for (PointsAnd pb : pbs) {
                    // Alpha is truncated to int. With alphaColor 255, a factor of 0.5 gives 127,
                    // and the sub-strokes near the faint diagonal round down to 0 (invisible).
                    CustomPath pth = new CustomPath(color, pb.width, (int)(pb.opacFactor*alphaColor), null, false, false, isEmbosMask);
                    // Only the start of each sub-stroke is offset by its ring position. The logged
                    // point is the un-offset finger position, so any replay from the logged points
                    // has to reapply the dx/dy offsets itself.
                    pth.moveTo(pb.dx+xFinger, pb.dy+yFinger);
                    pth.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
                    if (isSoft) pth.setSoftness(softnessVal);
                    brushPaths.getBrushPathsArray().add(pth);
                }
            }
            else if (PainterTools.mtype == PainterTools.PENTYPE.brush) {
                brushPaths = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
                tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
                brushPaths.moveTo(xFinger, yFinger);
                brushPaths.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
                brushPaths.setIndicator(60);
                mpaths.add(brushPaths);
                brushFirstMove = true;
                pbs.clear();
                // The brush pen builds its sub-strokes during the move. Here it only resets the
                // ring, the wobble of strand 0 and its direction flag.
                wobble = 10;
                wobbleFalling = true;
            }
            else {
                mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, false, isEmbosMask);
                tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
                if (isSoft) mypath.setSoftness(softnessVal);
                if (PainterTools.mtype == PainterTools.PENTYPE.leftpen) {
                    mypath.setPathEffectis(CustomPath.PATHEFFECT.leftpath, strokeWidth);
                }
                else if (PainterTools.mtype == PainterTools.PENTYPE.rightpen) {
                    mypath.setPathEffectis(CustomPath.PATHEFFECT.rightpath, strokeWidth);
                }
                mpaths.add(mypath);
                mypath.moveTo(xFinger, yFinger);
                mypath.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
            }
        }

        if (PainterTools.option == PainterTools.CONTROLE.erasor) {
            deselection();
            myfrag.deselection(this);
            upadateMyPaint();
            redo.clear();
            myfrag.getRedoViewList().clear();
            // The eraser draws white with an eraser transfer mode.
            mypath = new CustomPath(Color.WHITE, strokeWidth, alphaColor, null, false, false, false);
            tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
            // The eraser bitmap is scaled to a square of side strokeWidth truncated to int.
            // strokeWidth below 1 would give size 0, which createScaledBitmap rejects.
            erasorBitmap = Bitmap.createScaledBitmap(erasorBitmapSrc, (int) strokeWidth,(int) strokeWidth, false);
            mypath.setErasorXfermode(true);
            mpaths.add(mypath);
            mypath.moveTo(xFinger,yFinger);
            mypath.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
            myfrag.addViewUndo(this);
        }

        if (PainterTools.option == PainterTools.CONTROLE.text) {
            // When a text box is open, the first tap only closes it and returns. A new box needs a
            // second tap.
            if (custom_textEdit != null && newTextActive) {
                custom_textEdit.setEnabled(false);
                custom_textEdit.setEnableTouch(false);
                newTextActive = false;
                return;
            }
            newTextActive = true;
            deselection();
            myfrag.deselection(this);
            custom_textEdit = new Custom_TextEdit(this.getContext(),
                    PainterTools.textSize, PainterTools.textColor, PainterTools.textFont, PainterTools.textStyle);
            textViewList.add(custom_textEdit);
            int textwith = PainterTools.textHeight;
            custom_textEdit.setX(xFinger);
            // The box is centred vertically on the finger using the configured text height.
            custom_textEdit.setY(yFinger - textwith / 2f);

            if (custom_textEdit.isTextRtl()) {
                // The maximum width keeps the box inside the view with a TEXTSPACE margin. For
                // right-to-left text, it grows leftward from the finger: at x = 300 with a 40 px
                // margin, the width is 260. For left-to-right text, it grows rightward: with
                // ed_width = 1080 the width is 1080 − 300 − 40 = 740. A finger closer to the edge
                // than the margin gives a negative width.
                custom_textEdit.setMaxWidth((int) xFinger - (int) px(TEXTSPACE));
                custom_textEdit.setXrRtl(xFinger);
            }
            else custom_textEdit.setMaxWidth(ed_width - (int) xFinger - (int) px(TEXTSPACE));
            custom_textEdit.initialiseParameters(this, myfrag);
            addView(custom_textEdit);
            imm.showSoftInput(custom_textEdit,InputMethodManager.SHOW_IMPLICIT);
            keyboardShown = true;
            redo.clear();
            myfrag.getRedoViewList().clear();
            // Undo record type 30 links the text view into mpaths, so undo can remove it in order
            // with the drawn paths.
            CustomPath pth = new CustomPath(30);
            pth.setText(custom_textEdit);
            mpaths.add(pth);
            myfrag.addViewUndo(this);
        }
        else {
            // Any other tool hides the keyboard and freezes the open text box, so typing cannot
            // keep editing it.
            if (keyboardShown) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                if (custom_textEdit != null) {
                    custom_textEdit.setEnabled(false);
                    custom_textEdit.setEnableTouch(false);
                    newTextActive = false;
                }
                keyboardShown = false;
            }
        }

        if (PainterTools.option == PainterTools.CONTROLE.marker) {
            deselection();
            myfrag.deselection(this);
            isMarker = true;
            upadateMyPaint();
            redo.clear();
            myfrag.getRedoViewList().clear();
            myfrag.addViewUndo(this);
            mypath = new CustomPath(color, strokeWidth, alphaColor, null, false, false, false);
            // When the marker is not drawn on top, the path goes to index 0 of mpaths, so it is
            // drawn beneath everything else. The type 31 record at the end gives undo an entry in
            // normal order that points back to that path.
            if (!PainterTools.marOnTopOf) {
                CustomPath pth = new CustomPath(31);;
                pth.getPthUndoList().add(mypath);
                mpaths.add(0, mypath); mpaths.add(pth);
            }
            else mpaths.add(mypath);
            mypath.moveTo(xFinger, yFinger);
            mypath.getPathJsonPtS().add(new float[]{1, xFinger, yFinger});
        }
        else {
            if (isMarker) isMarker = false;
        }
        // Reached only when no handle returned early. Every new stroke starts its anchor and last
        // point at the touch.
        mX0 = xFinger; mY0 =yFinger;
        mX = xFinger; mY = yFinger;
    }

    /**
     * Handles one drag step for whichever tool PainterTools.option selects. Most drawing branches
     * first restore myBitmape from a copy of tempBitmap and then draw the live shape on top, so
     * each move shows only the current preview and never piles up earlier previews. mX/mY always
     * hold the previous touch point, and mX0/mY0 hold the point where the gesture started.
     */
    private void touchMove(float x, float y) {
        if(PainterTools.option == PainterTools.CONTROLE.pen){
            // Throttles pen input. Only every curv_step-th move event is processed, and the events
            // in between return early without updating mX/mY. With curv_step = 3, events 1 and 2
            // are skipped and event 3 draws a curve from the last kept point.
            if((curv_counter = ++curv_counter)<curv_step){
                return;
            }
            curv_counter=0;
            // In pipeline mode each sub-path in brushPaths is offset by its matching pbs entry.
            // pbs and the brush path list therefore have to stay the same length and in the same
            // order, or pbs.get(i) fails or pairs a path with the wrong offset.
            if (PainterTools.mtype == PainterTools.PENTYPE.pipeline) {
                myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                myCanvas.setBitmap(myBitmape);
                for (int i = 0; i < brushPaths.getBrushPathsArray().size(); i++) {
                    // The control point is the previous point plus the offset. The end point is
                    // the midpoint between that shifted previous point and the new touch point,
                    // also shifted by the offset, because (mX + 2dx + x)/2 = (mX + x)/2 + dx.
                    brushPaths.getBrushPathsArray().get(i).quadTo(mX+ pbs.get(i).dx, mY + pbs.get(i).dy, (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2);
                    // The leading 2 tags this entry as a quadTo segment, and 1 tags a moveTo. The
                    // stored list has to record the same points that were passed to quadTo so the
                    // path can be rebuilt from it.
                    brushPaths.getBrushPathsArray().get(i).getPathJsonPtS().add(new float[]{2, mX+ pbs.get(i).dx, mY + pbs.get(i).dy,(mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2});
                    if (PainterTools.blackTailEffect) {
                        // The gradient runs from black at the gesture start to the stroke colour
                        // over strokeWidth * tailLength pixels on both axes. MIRROR tiling makes
                        // the fade repeat back and forth along the stroke. With width 4 and
                        // tailLength 6, one ramp covers 24 px in x and y.
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, color);
                        isBlackTailEffect = true;
                    } else {
                        // isBlackTailEffect makes the shader reset happen once, on the first move
                        // after the effect is turned off, and not on every later move.
                        if (isBlackTailEffect) {
                            brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                            isBlackTailEffect = i < brushPaths.getBrushPathsArray().size() - 1;
                        }
                    }
                    customPaint(mypaint, brushPaths.getBrushPathsArray().get(i));
                    myCanvas.drawPath(brushPaths.getBrushPathsArray().get(i), mypaint);
                }
                // The parent path follows the plain, unshifted midpoint curve, while the sub-paths
                // carry the offset copies.
                brushPaths.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                brushPaths.getPathJsonPtS().add(new float[]{2, mX, mY, (mX + x) / 2, (mY + y) / 2});
            } else if (PainterTools.mtype == PainterTools.PENTYPE.brush) {
                // case of pen brush effect ***********************
                float strandWidth = strokeWidth / 3;
                // The angle is measured with the axes swapped: atan2(-dx, dy). Its cosine and sine
                // give a unit vector perpendicular to the stroke direction, so each dds entry
                // moves its sub-path sideways from the centre line.
                float dlt = (float) Math.atan2(mX - x, y - mY);
                // There are four lateral offsets, in units of stroke width: -2/3, -1/2, 0 and
                // +1/2. Their count has to match the 4-slot t_hx0/t_hy0 arrays and the fixed
                // indexes 0 to 3 used below.
                float[] dds = new float[]{-2 * strokeWidth / 3, -strokeWidth / 2, 0, strokeWidth / 2};
                int cpp = 0;
                // brushFirstMove is true only for the first move of a stroke. That step builds the
                // pbs offsets and the sub-paths. Later moves only update the offsets.
                if (brushFirstMove) {
                    for (float dd : dds) {
                        //pts points initialization
                        float dlx = dd * (float) Math.cos(dlt);
                        float dly = dd * (float) Math.sin(dlt);
                        // This appends to pbs and never clears it here. The fixed indexes
                        // cpp..cpp+3 with cpp = 0, and the per-point arrays, assume pbs was empty
                        // before this stroke began.
                        pbs.add(new PointsAnd(dlx, dly, strandWidth, 1.00f));
                    }
                    // Each strand gets a different opacity, from 70% to 100% of alphaColor, so the
                    // strands of the brush look uneven.
                    pbs.get(cpp).setOpacFactor(0.70f);
                    pbs.get(cpp + 1).setOpacFactor(0.80f);
                    pbs.get(cpp + 2).setOpacFactor(1.00f);
                    pbs.get(cpp + 3).setOpacFactor(0.70f);
                    // The outer strand, at index 0, is made thinner: a ninth of the stroke width,
                    // compared with a third for the others.
                    pbs.get(cpp).setWidth(strandWidth / 3);
                    int cp = 0;
                    for (PointsAnd p : pbs) {
                        // The alpha is truncated to an int. With alphaColor 200 and a factor of
                        // 0.70, the strand's alpha is 140.
                        CustomPath m_path = new CustomPath(color, p.width, (int) (alphaColor * p.opacFactor), null, false, false, isEmbosMask);
                        m_path.moveTo(p.dx + mX, p.dy + mY);
                        // t_hx0/t_hy0 have 4 slots. A fifth pbs entry would index past the end.
                        t_hx0[cp] = p.dx + mX;
                        t_hy0[cp] = p.dy + mY;
                        m_path.getPathJsonPtS().add(new float[]{1, p.dx + mX, p.dy + mY});
                        if(isSoft){
                            m_path.setSoftness(softnessVal);
                        }
                        brushPaths.getBrushPathsArray().add(m_path);
                        cp++;
                    }
                    // The path effects go on strands 1 to 3 by fixed index. This relies on exactly
                    // four sub-paths being created above, in dds order.
                    brushPaths.getBrushPathsArray().get(1).setPathEffectis(CustomPath.PATHEFFECT.brushEd, strandWidth);
                    brushPaths.getBrushPathsArray().get(2).setPathEffectis(CustomPath.PATHEFFECT.brushMd, strandWidth);
                    brushPaths.getBrushPathsArray().get(3).setPathEffectis(CustomPath.PATHEFFECT.brushSt, strandWidth);
                    brushFirstMove = false;
                } else {
                    // Later moves recompute each strand's lateral offset from the current
                    // direction, so the strands turn with the stroke.
                    int p = 0;
                    for (float dd : dds) {
                        pbs.get(p).setDx(dd * (float) Math.cos(dlt));
                        pbs.get(p++).setDy(dd * (float) Math.sin(dlt));
                    }
                    // Strand 0 swings between about 1 and 0.74 stroke widths from the centre:
                    // 1/(wobble+3) + 2/3 for wobble from 0 to 10. With wobble 0 and width 12 the
                    // offset is 12 px. With wobble 10 it is about 8.9 px.
                    pbs.get(cpp).setDx(-strokeWidth * (1f / (wobble + 3) + 2f / 3) * (float) Math.cos(dlt));
                    pbs.get(cpp).setDy(-strokeWidth * (1f / (wobble + 3) + 2f / 3) * (float) Math.sin(dlt));
                    // wobble is an int. Adding or subtracting 1.5f truncates on assignment, so from
                    // wobble = 0 the sequence steps 0, 1, 2, … while rising and 10, 8, 7, … while
                    // falling. It bounces between 0 and 10 to make strand 0 wobble.
                    if (wobbleFalling) {
                        wobble -= 1.5f;
                    } else {
                        wobble += 1.5f;
                    }
                    if (wobble > 10) {
                        wobbleFalling = true;
                        wobble = 10;
                    } else if (wobble < 0) {
                        wobbleFalling = false;
                        wobble = 0;
                    }
                    myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                    myCanvas.setBitmap(myBitmape);
                    for (int i = 0; i <= brushPaths.getBrushPathsArray().size() - 1; i++) {
                        brushPaths.getBrushPathsArray().get(i).quadTo(mX + pbs.get(i).dx, mY + pbs.get(i).dy, (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2);
                        brushPaths.getBrushPathsArray().get(i).getPathJsonPtS().add(new float[]{2, mX + pbs.get(i).dx, mY + pbs.get(i).dy, (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2});
                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength,new int[] {Color.BLACK, color}, null,Shader.TileMode.MIRROR);
                            brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, color);
                            isBlackTailEffect = true;
                        } else {
                            if (isBlackTailEffect) {
                                brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                                isBlackTailEffect = i < brushPaths.getBrushPathsArray().size() - 1;
                            }
                        }
                        customPaint(mypaint, brushPaths.getBrushPathsArray().get(i));
                        myCanvas.drawPath(brushPaths.getBrushPathsArray().get(i), mypaint);
                    }
                }
                // The parent brush path records the centre line, just as in pipeline mode.
                brushPaths.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                brushPaths.getPathJsonPtS().add(new float[]{2, mX, mY, (mX + x) / 2, (mY + y) / 2});
            } else {
                /**case move normal mode*******
                 * case we are not in brush mode  , we are in a simple PEN mode*/
                if (PainterTools.blackTailEffect) {
                    shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength,new int[] {Color.BLACK, PainterTools.strokeColor}, null,Shader.TileMode.MIRROR);
                    mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, PainterTools.strokeColor);
                    isBlackTailEffect = true;
                } else {
                    if (isBlackTailEffect) {
                        mypath.m_setShader(null);
                        isBlackTailEffect = false;
                    }
                }
                myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                myCanvas.setBitmap(myBitmape);
                mypath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                customPaint(mypaint, mypath);
                myCanvas.drawPath(mypath, mypaint);
                mypath.getPathJsonPtS().add(new float[]{2, mX, mY, (mX + x) / 2, (mY + y) / 2});
            }
            // The previous point only advances after a processed event, so throttled events never
            // move the curve's anchor.
            invalidate();
            mX = x;
            mY = y;
        } else if(PainterTools.option == PainterTools.CONTROLE.erasor){
            // The eraser redraws the path and then stamps erasorBitmap centred on the finger, as a
            // cursor over the preview.
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);
            mypath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
            customPaint(mypaint, mypath);
            myCanvas.drawPath(mypath, mypaint);
            // The integer casts round the cursor position down to whole pixels before drawing.
            myCanvas.drawBitmap(erasorBitmap, (int)(x-(erasorBitmap.getWidth()/2)), (int)(y-(erasorBitmap.getHeight()/2)), mBitmapPaint);
            mypath.getPathJsonPtS().add(new float[]{2, mX, mY, (mX + x) / 2, (mY + y) / 2});
            invalidate();
            mX = x;
            mY = y;
        } else if(PainterTools.option == PainterTools.CONTROLE.selectionRect) { // rectangular selection ******************
            // The selection rectangle is normalised from the start point and the current point, so
            // dragging in any direction gives left ≤ right and top ≤ bottom.
            rectPath_selector.reset();
            if (mX0 > x) {
                xl = x;
                xr = mX0;
            } else {
                xl = mX0;
                xr = x;
            }
            if (mY0 > y) {
                yt = y;
                yb = mY0;
            } else {
                yt = mY0;
                yb = y;
            }
            selectorRect.set(xl, yt, xr, yb);
            rectPath_selector.addRect(selectorRect, Path.Direction.CW);
            mX = x;
            mY = y;
            invalidate();
        } else if(PainterTools.option == PainterTools.CONTROLE.selectionPoint){ //************ case selection point selection  ****************************
            selecX = x;
            selecY = y;
            invalidate();
        } else if(PainterTools.option == PainterTools.CONTROLE.move){ //************ case PINCEL move selection  ****************************
            selMoveX = x;
            selMoveY = y;
            // seldx/seldy are per-event deltas, while offdx/offdy add them up over the whole drag.
            // Selected text views are shifted by the same per-event delta.
            seldx = x - mX;
            seldy = y - mY;
            offdx += seldx;
            offdy += seldy;
            mX = x;
            mY = y;
            invalidate();
            for (Custom_TextEdit txt : textViewList) {
                if (txt.m_isSelected()) {
                    txt.offsetText(seldx, seldy);
                }
            }
        } else if(PainterTools.option == PainterTools.CONTROLE.marker){ //************ case MARKER  ****************************
                // With horizontal marker mode on, y is pinned to the start y, so the marker stroke
                // stays on one line.
                if (PainterTools.marHorizontal) {
                    y = mY0;
                }
                // The marker does not restore the bitmap or draw here. It only extends the path
                // and invalidates.
                mypath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                mypath.getPathJsonPtS().add(new float[]{2, mX, mY, (mX + x) / 2, (mY + y) / 2});
                invalidate();
                mX = x;
                mY = y;
        } else if(PainterTools.option == PainterTools.CONTROLE.fgeo){
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);
            // For shapes, moveHandleHeld translates all stored bounds by the per-event delta.
            // Otherwise the bounds are rebuilt from the start point and the current point.
            if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.rectangle) {
                //*************** rectangle ***********************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else {
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                mypath.addRect(xl, yt, xr, yb, Path.Direction.CW);
                // For image-filled shapes, the fill matrices are recomputed after the geometry
                // changes and before the bitmap is drawn through each of them.
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    // The move handle is centred on the shape. Both offsets subtract half its
                    // width, so it is centred correctly only for a square handle bitmap.
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.roundRect) {
                //*************** round rectangle ***********************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isRadiusConfig) {
                    float dx =  x - mX;
                    float dy =  y - mY;
                    float affByDy = (float)Math.sqrt(dx*dx+dy*dy);
                    if (dx<0 || dy<0) {
                        affByDy = -affByDy;
                    }
                    mypath.setRectRadius(mypath.getRectRadius() + affByDy);
                } else {
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                mypath.addRoundRect(xl, yt, xr, yb, mypath.getRectRadius(), mypath.getRectRadius(), Path.Direction.CW);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                // case losange margin
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.losange) {
                //************* losange margin  *****************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isConfigClick1) {
                    xl = x;
                } else if (isConfigClick2) {
                    yt = y;
                } else if (isConfigClick3) {
                    xr = x;
                } else if (isConfigClick4) {
                    yb = y;
                } else {
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                // The diamond's vertices are the midpoints of the bounding box's edges, starting
                // from the left one and closing back on it.
                mypath.moveTo(xl, (yt + yb) / 2);
                mypath.lineTo((xl + xr) / 2, yt);
                mypath.lineTo(xr, (yt + yb) / 2);
                mypath.lineTo((xl + xr) / 2, yb);
                mypath.lineTo(xl, (yt + yb) / 2);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                //case triangle
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.triangle) {
                //enable triangle margin ******************************
                mypath.reset();
                // The triangle keeps its own three vertices: top, left and right. Moving shifts
                // all of them.
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    trxt += dx;
                    tryt += dy;
                    trxl += dx;
                    tryl += dy;
                    trxr += dx;
                    tryr += dy;
                } else if (isConfigClick1) {
                    trxt = x;
                    tryt = y;
                } else if (isConfigClick2) {
                    trxl = x;
                    tryl = y;
                } else if (isConfigClick3) {
                    trxr = x;
                    tryr = y;
                } else {
                    trxr = x;
                    tryr = y;
                    tryl = y;
                }
                mypath.moveTo(trxt, tryt);
                mypath.lineTo(trxr, tryr);
                mypath.lineTo(trxl, tryl);
                mypath.lineTo(trxt, tryt);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    // The move handle sits at the triangle's centroid, the mean of its three
                    // vertices.
                    myCanvas.drawBitmap(moveBitmapSel, (trxt + trxr + trxl) / 3 - moveBitmapSel.getWidth() / 2f, (tryt + tryr + tryl) / 3 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                // case  circle
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.circle) {
                //circle case ************************************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    crx += dx;
                    cry += dy;
                } else if (isRadiusConfig) {
                    // When resizing, the radius is the distance from the existing centre to the
                    // finger. When creating, the centre stays at the start point.
                    crRadius = (float) Math.sqrt((x - crx) * (x - crx) + (y - cry) * (y - cry));
                } else {
                    crx = mX0;
                    cry = mY0;
                    crRadius = (float) Math.sqrt((x - mX0) * (x - mX0) + (y - mY0) * (y - mY0));
                }
                mypath.addCircle(crx, cry, crRadius, Path.Direction.CW);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, crx - moveBitmapSel.getWidth() / 2f, cry - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.elipse) {
                //oval cas ****************************************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isConfigClick1) {
                    xl = x;
                } else if (isConfigClick2) {
                    yt = y;
                } else if (isConfigClick3) {
                    xr = x;
                } else if (isConfigClick4) {
                    yb = y;
                } else {
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                mypath.addOval(xl, yt, xr, yb, Path.Direction.CW);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.line) {
                //***************** line case **********************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                }
                mypath.moveTo(xl, yt);
                mypath.lineTo(xr, yb);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.singleArrow) {
                // draw one arrow ***************************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                }
                mypath.moveTo(xl, yt);
                mypath.lineTo(xr, yb);
                // The arrowhead size grows with stroke width: 22/3 of it. With stroke width 3 the
                // barbs are 22 / cos(0.19625) ≈ 22.4 px long.
                float hy = mypath.getStrokeWidth() * 22 / 3;
                float st = 0.19625f;
                // 1.57 and 0.3925 approximate π/2 and π/8, and st = 0.19625 is π/16. The two barbs
                // at the end point (xr, yb) come from the line angle and these offsets. Because
                // the constants are rounded, the head is only approximately symmetric.
                float teta = (float) (1.57 - st - Math.atan2(yt - yb, xr - xl));
                float nx1 = (float) (hy / Math.cos(st));
                float a1 = (float) (xr + (-nx1) * Math.sin(teta));
                float b1 = (float) (yb + nx1 * Math.cos(teta));
                float stp = 1.57f - teta - 0.3925f;
                float a2 = (float) (xr + (-nx1) * Math.cos(stp));
                float b2 = (float) (yb + nx1 * Math.sin(stp));

                mypath.lineTo(a1, b1);
                mypath.lineTo(a2, b2);
                mypath.lineTo(xr, yb);
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.doubleArrow) {
                //**************** case double arrow ***********************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                }
                float hy = mypath.getStrokeWidth() * 22 / 3;
                float st = 0.19625f;
                float teta = (float) (1.57 - st - Math.atan2(yt - yb, xr - xl));
                float nx1 = (float) (hy / Math.cos(st));
                float a1 = (float) (xr + (-nx1) * Math.sin(teta));
                float b1 = (float) (yb + nx1 * Math.cos(teta));
                float stp = 1.57f - teta - 0.3925f;
                float a2 = (float) (xr + (-nx1) * Math.cos(stp));
                float b2 = (float) (yb + nx1 * Math.sin(stp));
                // The same construction is repeated at the start point (xl, yt) with the signs
                // flipped, so the second head points the other way.
                stp = (float) (1.57 - Math.atan2(yt - yb, xr - xl) - st);
                float a3 = (float) (xl + nx1 * Math.sin(stp));
                float b3 = (float) (yt + (-nx1) * Math.cos(stp));
                stp = 1.57f - stp - 0.3925f;
                float a4 = (float) (xl + nx1 * Math.cos(stp));
                float b4 = (float) (yt + (-nx1) * Math.sin(stp));
                // Path order: the start head, then along the line, then the end head. Each head
                // closes back on its tip.
                mypath.moveTo(xl, yt);
                mypath.lineTo(a3, b3);
                mypath.lineTo(a4, b4);
                mypath.lineTo(xl, yt);
                mypath.lineTo(xr, yb);
                mypath.lineTo(a1, b1);
                mypath.lineTo(a2, b2);
                mypath.lineTo(xr, yb);
                mX = x;
                mY = y;
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.polygone) {
                //*************  polygone  ************************

                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    return;
                }
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    // Moving shifts every vertex and the stored centre (mediumX, mediumY). The
                    // handle is drawn at that centre and not recomputed from the points.
                    for (PointF fp : polygPoints) {
                        fp.x += dx;
                        fp.y += dy;
                    }
                    mediumX += dx;
                    mediumY += dy;
                    mX = x;
                    mY = y;
                } else if (isConfigClick) {
                    // This drags the single vertex at pgIndice. pgIndice has to be a valid index
                    // into polygPoints.
                    polygPoints.get(pgIndice).x = x;
                    polygPoints.get(pgIndice).y = y;
                } else if (isnotClose) {
                    // addpolygPoint adds one new vertex under the finger, at most once per
                    // request. After that the last vertex follows the finger until the next
                    // request.
                    if (addpolygPoint) {
                        polygPoints.add(new PointF(x, y));
                        addpolygPoint = false;
                    }
                    polygPoints.get(polygPoints.size() - 1).x = x;
                    polygPoints.get(polygPoints.size() - 1).y = y;
                }
                // polygPoints has to hold at least one point here, or get(0) fails. The outline is
                // left open.
                mypath.moveTo(polygPoints.get(0).x, polygPoints.get(0).y);


                for (int i = 1; i < polygPoints.size(); i++) {
                    mypath.lineTo(polygPoints.get(i).x, polygPoints.get(i).y);
                }


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, mediumX - moveBitmapSel.getWidth() / 2f, mediumY - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }

                invalidate();

            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.arc){
                // case arc and cham *************************
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl += dx;
                    xr += dx;
                    yt += dy;
                    yb += dy;
                    mX = x;
                    mY = y;
                } else if (isConfigClick1) {
                    xl = x;
                } else if (isConfigClick2) {
                    yt = y;
                } else if (isConfigClick3) {
                    xr = x;
                } else if (isConfigClick4) {
                    yb = y;
                } else if (isConfigClick5) {
                    // The start angle rotates by the change in the finger's angle around (cx, cy),
                    // converted with 3.14 in place of π. The atan2 arguments are swapped, so it
                    // measures the angle from the y axis.
                    dyStAngle += (float) (Math.atan2( cx-mX , cy-mY ) - Math.atan2(cx-x, cy-y)) * 180 / 3.14F;
                    mX = x;
                    mY = y;
                } else if (isConfigClick6) {
                    // The sweep changes by a fixed 3 degrees per move, in the direction of the
                    // finger's angular motion. The size of that motion is ignored.
                    float dd = (float) (Math.atan2( cx-mX , cy-mY ) - Math.atan2(cx-x, cy-y)) * 180 / 3.14F;
                    if (dd<0) {
                        dySwAngle -= 3;
                    }else {
                        dySwAngle += 3;
                    }
                    mX = x;
                    mY = y;
                }else {
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                // addArc takes its angles in degrees. It draws only the arc, with no line back to
                // the centre.
                mypath.addArc(xl, yt, xr, yb, dyStAngle, dySwAngle);
                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.handshape) {
                // The same tap filter as the polygon uses: moves within 4 px of the start are
                // ignored.
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    return;
                }
                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    for (PointF fp : polygPoints) {
                        fp.x += dx;
                        fp.y += dy;
                    }
                    mediumX += dx;
                    mediumY += dy;
                    mX = x;
                    mY = y;
                } else if (isConfigClick) {
                    polygPoints.get(pgIndice).x = x;
                    polygPoints.get(pgIndice).y = y;
                } else if (isnotClose) {
                    if (addpolygPoint) {
                        polygPoints.add(new PointF(x, y));
                        addpolygPoint = false;
                    }
                    polygPoints.get(polygPoints.size() - 1).x = x;
                    polygPoints.get(polygPoints.size() - 1).y = y;
                }
                float st1 = polygPoints.get(0).x;
                float st2 = polygPoints.get(0).y;
                mypath.moveTo(st1, st2);
                // smooth curve through the points, ending at the last one reached
                float sv1 = 0, sv2 = 0;
                // Each point serves as a control point, and the curve passes through the midpoints
                // between neighbours. This gives a smooth line through the midpoints instead of
                // the vertices.
                for (int i = 1; i < polygPoints.size(); i++) {
                    sv1 = polygPoints.get(i).x;
                    sv2 = polygPoints.get(i).y;
                    mypath.quadTo(st1, st2, (st1+sv1)/2, (st2+sv2)/2);
                    st1 = sv1;
                    st2 = sv2;
                }
                // The closing lineTo reaches the last vertex. With only one point, sv1/sv2 stay 0
                // and the line goes to (0, 0).
                mypath.lineTo(sv1, sv2);


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    setImgShapeMatrices(mypath);
                }
                if(mypath.isImgPath() && mypath.getBitmap() != null){
                    for (Matrix mym : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mym, mBitmapPaint);
                    }
                }else{
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                if (moveHandleHeld) {
                    myCanvas.drawBitmap(moveBitmapSel, mediumX - moveBitmapSel.getWidth() / 2f, mediumY - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            }
        } else if(PainterTools.option == PainterTools.CONTROLE.image){ // Ajouter une image
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);
            // A closed image returns only after the base bitmap has been restored, so the preview
            // of the image disappears for this move.
            if (imageClosed) {
                return;
            }
            if (moveHandleHeld) {
                float dx = x - mX;
                float dy = y - mY;
                xl += dx;
                xr += dx;
                yt += dy;
                yb += dy;
                //change Image location **************************
                mypath.getMatrix().postTranslate(dx, dy);
            } else if (!rotate) {
                // fonction : pour manipuler les contrôles de lescalling et la rotation de limage *****************************
                float cx = (xl + xr) / 2;
                float cy = (yt + yb) / 2;
                // Handle scaling works in the image's unrotated frame. The finger is rotated back
                // by -teta (given as 360 - teta) around a pivot before the bounds are updated.
                float[] hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                float xxx = hxxy[0];
                float yyy = hxxy[1];
                // dragCorner is the corner being dragged: 1 top-left, 2 top-right, 3 bottom-right,
                // anything else bottom-left. The pivot is the midpoint between the finger and the
                // opposite corner, read from the corner fields, which imgBorderControllers is
                // expected to keep current.
                if (dragCorner==1) {
                    cx = (rbx + x) / 2;
                    cy = (rby + y) / 2;
                    hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                    float xx = hxxy[0];
                    float yy = hxxy[1];
                    xl = xx;
                    yt = yy;
                    // The corner under the finger is set to its rotated position. The opposite
                    // edges are shifted by how far that rotated position differs from the one
                    // around the old centre, which keeps the opposite corner fixed on screen.
                    xr += xx - xxx;
                    yb += yy - yyy;
                } else if (dragCorner==2) {
                    cx = (lbx + x) / 2;
                    cy = (lby + y) / 2;
                    hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                    float xx = hxxy[0];
                    float yy = hxxy[1];
                    xr = xx;
                    yt = yy;
                    xl += xx - xxx;
                    yb += yy - yyy;
                } else if (dragCorner==3) {
                    cx = (ltx + x) / 2;
                    cy = (lty + y) / 2;
                    hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                    float xx = hxxy[0];
                    float yy = hxxy[1];
                    xr = xx;
                    yb = yy;
                    xl += xx - xxx;
                    yt += yy - yyy;
                } else {
                    cx = (rtx + x) / 2;
                    cy = (rty + y) / 2;
                    hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                    float xx = hxxy[0];
                    float yy = hxxy[1];
                    xl = xx;
                    yb = yy;
                    xr += xx - xxx;
                    yt += yy - yyy;
                }
                float xRightc = xr;
                float xLeftt = xl;
                float yBottomc = yb;
                float yTopp = yt;
                Bitmap bb = mypath.getOriginBitmap();
                // The matrix is rebuilt from scratch in this order: translate to the top-left,
                // scale about that corner so the original bitmap fills the box, then rotate about
                // the box centre. Changing the order would distort or move the image. A zero-width
                // box scales it to nothing.
                mypath.getMatrix().setTranslate(xl, yt);
                //change Image location & scaling *********************
                mypath.getMatrix().postScale((xRightc - xLeftt) / bb.getWidth(), (yBottomc - yTopp) / bb.getHeight(), xl, yt);
                mypath.getMatrix().postRotate(mypath.getTeta(), (xLeftt + xRightc) / 2, (yTopp + yBottomc) / 2);
                // The corner handles are recomputed for the new bounds and angle, so the next drag
                // pivots on the right corners.
                imgBorderControllers(xl, xr, yt, yb, mypath.getTeta());
            } else {
                float cx = (xl + xr) / 2;
                float cy = (yt + yb) / 2;
                // The finger's angle around the centre is in degrees, using 3.14 for π. mteta0
                // adds the offset captured when the rotation began, so the image does not jump to
                // the finger's absolute angle.
                float at = (float) Math.atan2(y - cy, x - cx) * 180 / 3.14F;
                at = mteta0 + at;
                //change Image location by  rotation******************************
                mypath.getMatrix().postRotate(at - mypath.getTeta(), cx, cy);
                mypath.setTeta(at);
            }
            mX = x;
            mY = y;
            // The image is drawn from its original bitmap through the accumulated matrix, so
            // repeated scaling never resamples an already-scaled copy.
            myCanvas.drawBitmap(mypath.getOriginBitmap(), mypath.getMatrix(), mBitmapPaint);
            if (moveHandleHeld) {
                myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
            }else{
                if(rotate){
                    myCanvas.drawBitmap(centerRotateBit, (xl + xr) / 2 - centerRotateBit.getWidth() / 2f, (yb + yt) / 2 - centerRotateBit.getWidth() / 2f, mBitmapPaint);
                }
            }
            invalidate();
        }

    }

    /**
     * Finishes the gesture in progress for the current PainterTools.option and mtype. Each drawing
     * branch first redraws onto a fresh copy of tempBitmap, so the committed strokes are kept and
     * only the current stroke or shape is drawn on top.
     */
    private void touchUp(float x, float y) {

        if (PainterTools.option == PainterTools.CONTROLE.pen) {
            if (PainterTools.mtype == PainterTools.PENTYPE.ballpoint || PainterTools.mtype == PainterTools.PENTYPE.rightpen || PainterTools.mtype == PainterTools.PENTYPE.leftpen) {
                pathMeasure.setPath(mypath, false);
                // A stroke no longer than one stroke width counts as a tap, so it is swapped for a
                // dot in the pen's shape and not left as a near-empty curve.
                if (pathMeasure.getLength() <= strokeWidth) {
                    if (PainterTools.mtype == PainterTools.PENTYPE.ballpoint) {
                        mypath.reset();
                        // The recorded points must match the path geometry, so both are reset
                        // together before the dot is rebuilt.
                        mypath.getPathJsonPtS().clear();
                        // For a ballpoint tap the dot is a filled circle with radius 2/3 of the
                        // stroke width. For example, width 9 gives radius 6.
                        mypath.addCircle(x, y, mypath.getStrokeWidth() * 2F / 3F, Path.Direction.CW);
                        // A record whose first value is 4 holds a circle as centre x, centre y and
                        // radius.
                        mypath.getPathJsonPtS().add(new float[]{4F, x, y, mypath.getStrokeWidth() * 2F / 3F});
                        mypath.m_setFill(true);
                        // A tap uses a short gradient (tapTailLength = 1 stroke width) and a full
                        // stroke uses a longer one (tailLength = 6 widths). For width 10, the tap
                        // gradient runs 10 px along each axis from (mX0, mY0) and the stroke
                        // gradient runs 60 px.
                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, PainterTools.strokeColor);
                            isBlackTailEffect = true;
                        } else if (isBlackTailEffect) {
                            mypath.m_setShader(null);
                            isBlackTailEffect = false;
                        }
                        // The copy drops whatever was drawn during the move preview, so the final
                        // stroke is drawn once over the committed image.
                        myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                        myCanvas.setBitmap(myBitmape);
                        customPaint(mypaint, mypath);
                        myCanvas.drawPath(mypath, mypaint);
                    } else if (PainterTools.mtype == PainterTools.PENTYPE.rightpen) {
                        mypath.reset();
                        mypath.getPathJsonPtS().clear();
                        mypath.setPathEffectis(CustomPath.PATHEFFECT.none, 0);
                        mypath.m_setFill(true);
                        mypath.m_setFillStroke(false);
                        // rs is 1.5 stroke widths, and the diamond's half-diagonal is rs / 2. For
                        // example, width 8 gives rs = 12, and the tips sit 6 px from (x, y).
                        float rs = mypath.getStrokeWidth() * (3F / 2F);

                        mypath.moveTo(x - rs / 2, y);
                        // In the record, 1 is a moveTo, 3 is a lineTo and 2 is a quadTo, each
                        // followed by its coordinates.
                        mypath.getPathJsonPtS().add(new float[]{1F, x - rs / 2, y});
                        mypath.lineTo(x, y - rs / 2);
                        mypath.getPathJsonPtS().add(new float[]{3F, x, y - rs / 2});
                        mypath.lineTo(x + rs / 2, y);
                        mypath.getPathJsonPtS().add(new float[]{3F, x + rs / 2, y});
                        mypath.lineTo(x, y + rs / 2);
                        mypath.getPathJsonPtS().add(new float[]{3F, x, y + rs / 2});
                        mypath.close();
                        // After close() the start point is recorded again as a lineTo, so the
                        // recorded points trace the closed outline.
                        mypath.getPathJsonPtS().add(new float[]{3F, x - rs / 2, y});

                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, PainterTools.strokeColor);
                            isBlackTailEffect = true;
                        } else if (isBlackTailEffect) {
                            mypath.m_setShader(null);
                            isBlackTailEffect = false;
                        }
                        myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                        myCanvas.setBitmap(myBitmape);

                        customPaint(mypaint, mypath);
                        myCanvas.drawPath(mypath, mypaint);
                    } else if (PainterTools.mtype == PainterTools.PENTYPE.leftpen) {
                        mypath.reset();
                        mypath.getPathJsonPtS().clear();
                        mypath.setPathEffectis(CustomPath.PATHEFFECT.none, 0);
                        mypath.m_setFill(true);
                        mypath.m_setFillStroke(false);
                        // For the left pen the dot radius is half the stroke width, so its
                        // diameter equals the width.
                        float rs = mypath.getStrokeWidth() / 2;
                        mypath.addCircle(x, y, rs, Path.Direction.CW);
                        mypath.getPathJsonPtS().add(new float[]{4F, x, y, rs});
                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tapTailLength, mY0 + strokeWidth * tapTailLength, PainterTools.strokeColor);
                            isBlackTailEffect = true;
                        } else if (isBlackTailEffect) {
                            mypath.m_setShader(null);
                            isBlackTailEffect = false;
                        }
                        myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                        myCanvas.setBitmap(myBitmape);
                        customPaint(mypaint, mypath);
                        myCanvas.drawPath(mypath, mypaint);
                    }
                } else {
                    if (PainterTools.blackTailEffect) {
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                        mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, PainterTools.strokeColor);
                        isBlackTailEffect = true;
                    } else if (isBlackTailEffect) {
                        mypath.m_setShader(null);
                        isBlackTailEffect = false;
                    }
                    myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                    myCanvas.setBitmap(myBitmape);
                    // Ends the smoothed stroke at the midpoint between the last control point and
                    // the lift point, with mX, mY as the control point. The midpoint is recorded
                    // only after drawing, in the same order as the path.
                    mypath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                    mypath.getPathJsonPtS().add(new float[]{2F, mX, mY, (mX + x) / 2, (mY + y) / 2});
                }
            } else if (PainterTools.mtype == PainterTools.PENTYPE.pipeline) {
                myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                myCanvas.setBitmap(myBitmape);
                // pbs holds one offset per sub-path, so pbs must have at least as many entries as
                // getBrushPathsArray().
                for (int i = 0; i < brushPaths.getBrushPathsArray().size(); i++) {
                    // Each bristle follows the same curve shifted by its offset. The end point is
                    // the midpoint of (mX + 2dx, x), so it keeps the dx offset. For example, mX =
                    // 10, dx = 3 and x = 20 gives (10 + 6 + 20) / 2 = 18, which is the plain
                    // midpoint 15 plus 3.
                    brushPaths.getBrushPathsArray().get(i).quadTo(mX + pbs.get(i).dx, mY + pbs.get(i).dy,
                            (mX + pbs.get(i).dx * 2 + x) / 2,
                            (mY + pbs.get(i).dy * 2 + y) / 2);
                    brushPaths.getBrushPathsArray().get(i).getPathJsonPtS().add(new float[]{2F, mX + pbs.get(i).dx, mY + pbs.get(i).dy,
                            (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2});
                    if (PainterTools.blackTailEffect) {
                        // Brush and pipeline gradients end in the field color, while pen gradients
                        // end in PainterTools.strokeColor.
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, color);
                        isBlackTailEffect = true;
                    } else if (isBlackTailEffect) {
                        brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                        isBlackTailEffect = i < brushPaths.getBrushPathsArray().size() - 1;
                    }
                    customPaint(mypaint, brushPaths.getBrushPathsArray().get(i));
                    myCanvas.drawPath(brushPaths.getBrushPathsArray().get(i), mypaint);
                }
                // The parent path gets the unshifted curve so its own record stays centred.
                brushPaths.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                brushPaths.getPathJsonPtS().add(new float[]{2F, mX, mY, (mX + x) / 2, (mY + y) / 2});
            } else if (PainterTools.mtype == PainterTools.PENTYPE.brush) {
                myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                myCanvas.setBitmap(myBitmape);
                for (int i = 0; i <= brushPaths.getBrushPathsArray().size() - 1; i++) {
                    brushPaths.getBrushPathsArray().get(i).quadTo(mX + pbs.get(i).dx, mY + pbs.get(i).dy,
                            (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2);
                    brushPaths.getBrushPathsArray().get(i).getPathJsonPtS().add(new float[]{2F, mX + pbs.get(i).dx, mY + pbs.get(i).dy,
                            (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2});
                    if (PainterTools.blackTailEffect) {
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * tailLength, mY0 + strokeWidth * tailLength, color);
                        isBlackTailEffect = true;
                    } else if (isBlackTailEffect) {
                        brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                        isBlackTailEffect = i < brushPaths.getBrushPathsArray().size() - 1;
                    }
                    customPaint(mypaint, brushPaths.getBrushPathsArray().get(i));
                    myCanvas.drawPath(brushPaths.getBrushPathsArray().get(i), mypaint);
                }
                brushPaths.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
                brushPaths.getPathJsonPtS().add(new float[]{2F, mX, mY, (mX + x) / 2, (mY + y) / 2});
            }
            invalidate();

        } else if (PainterTools.option == PainterTools.CONTROLE.erasor) {
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);
            pathMeasure.setPath(mypath, false);
            // A very short eraser stroke is pushed a quarter width diagonally, so it still removes
            // a visible mark. For width 12, a stroke under 16 px long ends at (x + 3, y + 3).
            if (pathMeasure.getLength() < (4 * strokeWidth / 3)) {
                // The nudged end is also the point recorded below.
                mypath.lineTo(x += strokeWidth / 4, y += strokeWidth / 4);
            } else {
                mypath.lineTo(x, y);
            }
            customPaint(mypaint, mypath);
            myCanvas.drawPath(mypath, mypaint);
            mypath.getPathJsonPtS().add(new float[]{3F, x, y});
            invalidate();
        } else if (PainterTools.option == PainterTools.CONTROLE.selectionRect) {
            rectPath_selector.reset();
            // A release at the exact press point selects nothing, so the rectangle is emptied.
            if (mX0 == x && mY0 == y) {
                selectorRect.setEmpty();
            }
            invalidate();
            // After the selection gesture ends, the option switches to a pending request. The
            // return state remembers which selector made the request.
            PainterTools.option = PainterTools.CONTROLE.selectionRequest;
            PainterTools.option_returnState = PainterTools.CONTROLE.selectionRect;

        } else if (PainterTools.option == PainterTools.CONTROLE.selectionPoint) {
            selecX = x;
            selecY = y;
            showPointSelect = false;
            invalidate();
            PainterTools.option = PainterTools.CONTROLE.selectionRequest;
            PainterTools.option_returnState = PainterTools.CONTROLE.selectionPoint;

        } else if (PainterTools.option == PainterTools.CONTROLE.move) {

            selMoveX = x;
            selMoveY = y;
            // seldx, seldy is the last drag step, and offdx, offdy collect the total offset of the
            // moved selection.
            seldx = selMoveX - mX;
            seldy = selMoveY - mY;
            offdx += seldx;
            offdy += seldy;
            invalidate();
            for (CustomPath pth : movePathMarker.getPthUndoList()) {
                // Only entries with indicator 40 have their matrix, handles and bounds moved.
                if (pth.getIndicator() == 40) {
                    xl=pth.getXl();
                    xr=pth.getXr();
                    yt=pth.getYt();
                    yb=pth.getYb();


                    pth.getMatrix().postTranslate(seldx, seldy);
                    pth.getMshapeRects().clear();
                    // The corner handle order is lt, lb, rt, rb, followed by the move handle and
                    // then the rotate handle.
                    pth.getMshapeRects().add(rectCounter(ltx, lty));
                    pth.getMshapeRects().add(rectCounter(lbx, lby));
                    pth.getMshapeRects().add(rectCounter(rtx, rty));
                    pth.getMshapeRects().add(rectCounter(rbx, rby));

                    pth.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));

                    // The rotate handle sits handleSize px plus half its icon width to the right of
                    // xr, at mid-height.
                    pth.getMshapeRects().add(rectCounter2(xr + px(handleSize) + ((float) borderRotateBit.getWidth() / 2), (yt + yb) / 2, ((float) borderRotateBit.getWidth() / 2)));

                    pth.getmBounds().clear();
                    pth.addBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

                }
            }
            movePathMarker.setOffsetdx(offdx);
            movePathMarker.setOffsetdy(offdy);


        } else if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);

            if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.rectangle) {

                // A release within 4 px of (cx, cy) counts as a tap. If no change was recorded it
                // ends editing without changing the shape.
                if (Math.abs(x - cx) < px(4) && Math.abs(y - cy) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                // startfgeo is set only for a new shape. The shape is added to mpaths and the undo
                // history once, on its first release, and the redo history is cleared.
                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                // The shape is rebuilt from scratch from the edges held in the fields, so any move
                // or resize step is applied before the path is recreated.
                mypath.reset();
                if (moveHandleHeld) {
                    // A move shifts all four edges by the drag from the last point (mX, mY).
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else {

                    // For a new drag the edges are ordered, so xl <= xr and yt <= yb whichever way
                    // the finger went.
                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                mypath.addRect(xl, yt, xr, yb, Path.Direction.CW);

                // Image-filled shapes get their bitmap matrices rebuilt to fit the new geometry
                // before they are drawn.
                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                // The handles are rebuilt in order: four corners, then the move handle at the
                // centre, sized to the move icon.
                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xl, yb));
                mypath.getMshapeRects().add(rectCounter(xr, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                rectShapeDrawing(mypath);
                invalidate();

                // When an existing shape was edited, two entries are pushed only if its geometry
                // differs from entry 0 of undoShape's list: a snapshot copy, then the live path.
                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }


            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.roundRect) {
                if (Math.abs(x - cx) < px(4) && Math.abs(y - cy) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isRadiusConfig = false;
                    newShapeEditable = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;


                } else if (isRadiusConfig) {
                    float dx = x - mX;
                    float dy = y - mY;
                    float rdis = (float) Math.sqrt(dx * dx + dy * dy);
                    // The radius grows by the drag length and shrinks when either dx or dy is
                    // negative. For example, dragging by (3, 4) adds 5.
                    if (dx < 0 || dy < 0) {  // dragging left or up shrinks the radius
                        rdis = -rdis;
                    }
                    mypath.setRectRadius(mypath.getRectRadius() + rdis);
                    isRadiusConfig = false;
                } else {

                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }
                mypath.addRoundRect(xl, yt, xr, yb, mypath.getRectRadius(), mypath.getRectRadius(), Path.Direction.CW);

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xl, yb));
                mypath.getMshapeRects().add(rectCounter(xr, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));
                // The sixth handle, 20 px in from the top-left corner, is the radius control.
                mypath.getMshapeRects().add(rectCounter(xl + px(20), yt + px(20)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                roundRectShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl()
                            || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr()
                            || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt()
                            || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()
                            || mypath.getRectRadius() != undoShape.getPthUndoList().get(0).getRectRadius()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }


            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.losange) {
                // From here on the tap test compares against the press point (mX0, mY0), not (cx,
                // cy).
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;
                    isConfigClick3 = false;
                    isConfigClick4 = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    yt = y;
                    isConfigClick2 = false;

                } else if (isConfigClick3) {
                    xr = x;
                    isConfigClick3 = false;

                } else if (isConfigClick4) {
                    yb = y;
                    isConfigClick4 = false;

                } else {

                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }


                // The diamond's vertices are the midpoints of the box edges: left, top, right,
                // bottom, and back to left.
                mypath.moveTo(xl, (yt + yb) / 2);
                mypath.lineTo((xl + xr) / 2, yt);
                mypath.lineTo(xr, (yt + yb) / 2);
                mypath.lineTo((xl + xr) / 2, yb);
                mypath.lineTo(xl, (yt + yb) / 2);


                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yt));
                mypath.getMshapeRects().add(rectCounter(xr, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                losangeShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }


            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.triangle) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;
                    isConfigClick3 = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                        trxt +=  dx;
                        tryt +=  dy;
                        trxl +=  dx;
                        tryl +=  dy;
                        trxr +=  dx;
                        tryr +=  dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    trxt = x;
                    tryt = y;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    trxl = x;
                    tryl = y;
                    isConfigClick2 = false;

                } else if (isConfigClick3) {
                    trxr = x;
                    tryr = y;
                    isConfigClick3 = false;

                } else {
                    trxr = x;
                    tryr = y;
                    tryl = y;
                }


                mypath.moveTo(trxt, tryt);
                mypath.lineTo(trxr, tryr);
                mypath.lineTo(trxl, tryl);
                mypath.lineTo(trxt, tryt);

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }

                mypath.setTrxt(trxt);
                mypath.setTryt(tryt);
                mypath.setTrxl(trxl);
                mypath.setTryl(tryl);
                mypath.setTrxr(trxr);
                mypath.setTryr(tryr);



                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(trxt, tryt));
                mypath.getMshapeRects().add(rectCounter(trxl, tryl));
                mypath.getMshapeRects().add(rectCounter(trxr, tryr));
                // The move handle sits at the centroid, which is the mean of the three vertices.
                mypath.getMshapeRects().add(rectCounter2((trxt + trxr + trxl) / 3, (tryt + tryr + tryl) / 3, ((float) moveBitmapSel.getWidth() / 2)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                triangleSahpeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getTrxt() != undoShape.getPthUndoList().get(0).getTrxt() || mypath.getTryt() != undoShape.getPthUndoList().get(0).getTryt() || mypath.getTrxl() != undoShape.getPthUndoList().get(0).getTrxl() || mypath.getTryl() != undoShape.getPthUndoList().get(0).getTryl() || mypath.getTrxr() != undoShape.getPthUndoList().get(0).getTrxr() || mypath.getTryr() != undoShape.getPthUndoList().get(0).getTryr()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.circle) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isRadiusConfig = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                        crx += dx;
                        cry +=  dy;
                    moveHandleHeld = false;
                } else if (isRadiusConfig) {
                    // Resizing sets the radius to the distance from the centre to the finger. For
                    // example, a centre at (0, 0) and a finger at (30, 40) give 50.
                    crRadius = (float) Math.sqrt((x - crx) * (x - crx) + (y - cry) * (y - cry));
                    isRadiusConfig = false;
                } else {

                        // A new circle is centred on the press point.
                        crx = mX0;
                        cry = mY0;

                    crRadius = (float) Math.sqrt((x - mX0) * (x - mX0) + (y - mY0) * (y - mY0));
                }
                mypath.addCircle(crx, cry, crRadius, Path.Direction.CW);

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }
                mypath.setCrx(crx);
                mypath.setCry(cry);
                mypath.setCirRadius(crRadius);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(crx + crRadius, cry));
                mypath.getMshapeRects().add(rectCounter(crx - crRadius, cry));
                mypath.getMshapeRects().add(rectCounter(crx, cry + crRadius));
                mypath.getMshapeRects().add(rectCounter(crx, cry - crRadius));
                mypath.getMshapeRects().add(rectCounter2(crx, cry, ((float) moveBitmapSel.getWidth() / 2)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                circleShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getCrx() != undoShape.getPthUndoList().get(0).getCrx() || mypath.getCry() != undoShape.getPthUndoList().get(0).getCry() || mypath.getCirRadius() != undoShape.getPthUndoList().get(0).getCirRadius()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.elipse) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;
                    isConfigClick3 = false;
                    isConfigClick4 = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    yt = y;
                    isConfigClick2 = false;

                } else if (isConfigClick3) {
                    xr = x;
                    isConfigClick3 = false;

                } else if (isConfigClick4) {
                    yb = y;
                    isConfigClick4 = false;

                } else {

                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }


                // The ellipse reuses the diamond controls, with the handles at the box edge
                // midpoints.
                mypath.addOval(xl, yt, xr, yb, Path.Direction.CW);

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }

                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yt));
                mypath.getMshapeRects().add(rectCounter(xr, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }

                losangeShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.line) {

                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;

                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                    isConfigClick2 = false;
                }


                mypath.moveTo(xl, yt);
                mypath.lineTo(xr, yb);


                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }

                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }

                lineShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.singleArrow) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;

                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                    isConfigClick2 = false;
                }


                mypath.moveTo(xl, yt);
                mypath.lineTo(xr, yb);

                // arrow head at the end point (xr, yb)
                float rsarrow = mypath.getStrokeWidth() * 22F / 3F;
                // 1.57 is about pi/2, and 0.19625 is about pi/16, half the head's opening angle.
                // alarw orients one barb from the line's angle. The barb length is divided by
                // cos(pi/16), so the head's axis measures rsarrow.
                float alarw = (float) (1.57 - 0.19625F - Math.atan2((yt - yb), (xr - xl)));
                float x30 = (float) ((float) (rsarrow / Math.cos(0.19625F)) * -1 * Math.sin(alarw) + xr);
                float y30 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.cos(alarw) + yb);
                // 0.3925 is about pi/8, the full opening angle, so this barb lies pi/8 beyond the
                // first.
                float x31 = (float) ((float) (rsarrow / Math.cos(0.19625F)) * -1 * Math.cos(1.57F - alarw - 0.3925F) + xr);
                float y31 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.sin(1.57F - alarw - 0.3925F) + yb);

                mypath.lineTo(x30, y30);
                mypath.lineTo(x31, y31);
                mypath.lineTo(xr, yb);

                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                lineShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }


            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.doubleArrow) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;
                    isConfigClick1 = false;
                    isConfigClick2 = false;

                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    yt = y;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    xr = x;
                    yb = y;
                    isConfigClick2 = false;
                }


                // arrow heads at both ends of the line
                float rsarrow = (mypath.getStrokeWidth() * 22F / 3F);
                float alarw = (float) (1.57 - 0.19625F - Math.atan2((this.yt - this.yb), (this.xr - this.xl)));
                float x30 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * -1) * Math.sin(alarw) + this.xr);
                float y30 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.cos(alarw) + this.yb);
                float x31 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * -1) * Math.cos(1.57F - alarw - 0.3925F) + this.xr);
                float y31 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.sin(1.57F - alarw - 0.3925F) + this.yb);
                // The second head reuses the same angles with the signs flipped and is anchored at
                // (xl, yt), so it points the other way.
                float alarw2 = (float) (1.57 - Math.atan2((this.yt - this.yb), (this.xr - this.xl)) - 0.19625F);
                float x32 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.sin(alarw2) + this.xl);
                float y32 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * -1) * Math.cos(alarw2) + this.yt);
                float x33 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * 1) * Math.cos(1.57F - alarw2 - 0.3925F) + this.xl);
                float y33 = (float) (((float) (rsarrow / Math.cos(0.19625F)) * -1) * Math.sin(1.57F - alarw2 - 0.3925F) + this.yt);

                // Path order: head at the start, back to the start, along the line, then the head
                // at the end.
                mypath.moveTo(this.xl, this.yt);
                mypath.lineTo(x32, y32);
                mypath.lineTo(x33, y33);
                mypath.lineTo(this.xl, this.yt);
                mypath.lineTo(this.xr, this.yb);
                mypath.lineTo(x30, y30);
                mypath.lineTo(x31, y31);
                mypath.lineTo(this.xr, this.yb);


                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));


                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                lineShapeDrawing(mypath);
                invalidate();

                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }


            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.polygone) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    isnotClose = false;
                    if (newShapeEditable) {
                        return;
                    }
                    isConfigClick = false;
                    moveHandleHeld = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    for (PointF pgpnt : polygPoints) {
                        pgpnt.x +=  dx;
                        pgpnt.y +=  dy;
                    }
                    mediumX +=  dx;
                    mediumY +=  dy;
                    moveHandleHeld = false;
                    isnotClose = false;

                } else if (isConfigClick) {
                    polygPoints.get(pgIndice).x = x;
                    polygPoints.get(pgIndice).y = y;
                    isnotClose = false;
                    isConfigClick = false;

                } else if (isnotClose) {
                    polygPoints.get(polygPoints.size() - 1).x = x;
                    polygPoints.get(polygPoints.size() - 1).y = y;
                    addpolygPoint = true;
                }


                // The handles are built from the path's stored points, so getPolygonePoints must
                // already match polygPoints.
                mypath.getMshapeRects().clear();
                for (PointF pgpnt : mypath.getPolygonePoints()) {
                    mypath.getMshapeRects().add(rectCounter(pgpnt.x, pgpnt.y));
                }


                //////////set paths lines//////
                mypath.moveTo(polygPoints.get(0).x, polygPoints.get(0).y);
                for (int i = 1; i < polygPoints.size(); i++) {
                    mypath.lineTo(polygPoints.get(i).x, polygPoints.get(i).y);
                }

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                polygoneSahpeDrawing(mypath);
                // The move handle is added last, after polygoneSahpeDrawing, which sets the centre
                // it reads.
                mypath.getMshapeRects().add(rectCounter2(mypath.getMediumX(), mypath.getMediumY(), ((float) moveBitmapSel.getWidth() / 2)));

                invalidate();

                if (findSelectedShape) {
                    boolean change = false;
                    for (int i = 0; i < mypath.getPolygonePoints().size(); i++) {
                        // PointF.equals compares the coordinates.
                        if (!mypath.getPolygonePoints().get(i).equals(undoShape.getPthUndoList().get(0).getPolygonePoints().get(i))) { //a point had changed
                            change = true;
                            break;
                        }
                    }
                    if (change) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.arc) {

                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    if (newShapeEditable) {
                        return;
                    }
                    moveHandleHeld = false;

                    isConfigClick1 = false;
                    isConfigClick2 = false;
                    isConfigClick3 = false;
                    isConfigClick4 = false;
                    isConfigClick5 =false;
                    isConfigClick6 =false;

                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;
                    moveHandleHeld = false;

                } else if (isConfigClick1) {
                    xl = x;
                    isConfigClick1 = false;

                } else if (isConfigClick2) {
                    yt = y;
                    isConfigClick2 = false;

                } else if (isConfigClick3) {
                    xr = x;
                    isConfigClick3 = false;

                } else if (isConfigClick4) {
                    yb = y;
                    isConfigClick4 = false;

                } else if (isConfigClick5) {
                    // The angle change of the finger around (cx, cy) is converted to degrees, with
                    // 3.14 standing in for pi. mX, mY move to the finger so the next step measures
                    // from here.
                    float degr = (float) (Math.atan2((cx - mX), (cy - mY)) - Math.atan2((cx - x), (cy - y))) * 180 / 3.14F;
                    dyStAngle += degr;

                    mX = x;
                    mY = y;
                    isConfigClick5 = false;

                } else if (isConfigClick6) {
                    float degr = (float) (Math.atan2((cx - mX), (cy - mY)) - Math.atan2((cx - x), (cy - y))) * 180 / 3.14F;
                    // The sweep changes in fixed 3 degree steps in the direction of the turn,
                    // whatever the turn's size.
                    if (degr < 0) {
                        dySwAngle -= 3;
                    } else {
                        dySwAngle += 3;
                    }
                    isConfigClick6 = false;

                } else {

                    if (mX0 > x) {
                        xl = x;
                        xr = mX0;
                    } else {
                        xl = mX0;
                        xr = x;
                    }
                    if (mY0 > y) {
                        yt = y;
                        yb = mY0;
                    } else {
                        yt = mY0;
                        yb = y;
                    }
                }

                // The handle positions xst, yst and xsw, ysw are read after arcShapeDrawing, which
                // sets them.
                mypath.addArc(xl, yt, xr, yb, dyStAngle, dySwAngle);
                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }


                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);
                mypath.setStartAngle(dyStAngle);
                mypath.setSweepAngle(dySwAngle);

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                arcShapeDrawing(mypath);
                invalidate();

                mypath.getMshapeRects().clear();
                mypath.getMshapeRects().add(rectCounter(xst, yst));
                mypath.getMshapeRects().add(rectCounter(xsw, ysw));

                mypath.getMshapeRects().add(rectCounter(xl, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yt));
                mypath.getMshapeRects().add(rectCounter(xr, (yt + yb) / 2));
                mypath.getMshapeRects().add(rectCounter((xl + xr) / 2, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));


                if (findSelectedShape) {
                    if (mypath.getXl() != undoShape.getPthUndoList().get(0).getXl() || mypath.getXr() != undoShape.getPthUndoList().get(0).getXr() || mypath.getYt() != undoShape.getPthUndoList().get(0).getYt() || mypath.getYb() != undoShape.getPthUndoList().get(0).getYb() || mypath.getStartAngle() != undoShape.getPthUndoList().get(0).getStartAngle() || mypath.getSweepAngle() != undoShape.getPthUndoList().get(0).getSweepAngle()) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }

            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.handshape) {
                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    isnotClose = false;
                    if (newShapeEditable) {
                        return;
                    }
                    isConfigClick = false;
                    moveHandleHeld = false;
                    startfgeo = false;
                    invalidate();
                    return;
                }

                if (startfgeo) {//draw first or modif when no modif no add
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                    mpaths.add(mypath);
                    startfgeo = false;
                }

                mypath.reset();
                if (moveHandleHeld) {
                    float dx = x - mX;
                    float dy = y - mY;
                    for (PointF pgpnt : polygPoints) {
                        pgpnt.x +=  dx;
                        pgpnt.y +=  dy;
                    }
                    mediumX +=  dx;
                    mediumY +=  dy;
                    moveHandleHeld = false;
                    isnotClose = false;

                } else if (isConfigClick) {
                    polygPoints.get(pgIndice).x = x;
                    polygPoints.get(pgIndice).y = y;
                    isConfigClick = false;
                    isnotClose = false;

                } else if (isnotClose) {
                    polygPoints.get(polygPoints.size() - 1).x = x;
                    polygPoints.get(polygPoints.size() - 1).y = y;
                    addpolygPoint = true;
                }

                mypath.getMshapeRects().clear();
                for (PointF pgpnt : mypath.getPolygonePoints()) {
                    mypath.getMshapeRects().add(rectCounter(pgpnt.x, pgpnt.y));
                }

                float nx = 0;
                float ny = 0;

                float fx = polygPoints.get(0).x;
                float fy = polygPoints.get(0).y;
                mypath.moveTo(fx, fy);

                // smooth curve through the points, using midpoints as curve ends
                for (int i = 1; i < polygPoints.size(); i++) {
                    nx = polygPoints.get(i).x;
                    ny = polygPoints.get(i).y;
                    mypath.quadTo(fx, fy, (fx + nx) / 2, (fy + ny) / 2);
                    fx = nx;
                    fy = ny;
                }
                mypath.lineTo(nx, ny);

                if (mypath.isImgPath()) {
                    if (mypath.getBitmap() != null) {
                        setImgShapeMatrices_Up(mypath);
                    }
                }

                if (mypath.isImgPath() && mypath.getBitmap() != null) {
                    for (Matrix mtx : mypath.getMatrixArrayList()) {
                        myCanvas.drawBitmap(mypath.getBitmap(), mtx, mBitmapPaint);
                    }

                } else {
                    customPaint(mypaint, mypath);
                    myCanvas.drawPath(mypath, mypaint);
                }
                polygoneSahpeDrawing(mypath);
                mypath.getMshapeRects().add(rectCounter2(mypath.getMediumX(), mypath.getMediumY(), ((float) moveBitmapSel.getWidth() / 2)));

                invalidate();

                if (findSelectedShape) {
                    boolean change = false;
                    for (int i = 0; i < mypath.getPolygonePoints().size(); i++) {
                        if (!mypath.getPolygonePoints().get(i).equals(undoShape.getPthUndoList().get(0).getPolygonePoints().get(i))) { //a point had changed
                            change = true;
                            break;
                        }
                    }
                    if (change) {
                        undoShape.getPthUndoList().add(new CustomPath(mypath));
                        undoShape.getPthUndoList().add(mypath);
                        mpaths.add(undoShape);
                        redo.clear();
                        myfrag.getRedoViewList().clear();
                        myfrag.addViewUndo(this);
                    }
                }
            }

        } else if (PainterTools.option == PainterTools.CONTROLE.image) {
            myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
            myCanvas.setBitmap(myBitmape);

            // Here the tap threshold is 4 raw pixels, not px(4). A tap or a closed image ends the
            // image edit and restores the previous option.
            if (imageClosed || (Math.abs(x - mX0) < 4 && Math.abs(y - mY0) < 4)) {
                deselection();
                imageEditable = false;
                PainterTools.option = PainterTools.option_returnState;
                PainterTools.option_returnState = PainterTools.CONTROLE.neutre;

                return;
            }

            if (moveHandleHeld) {
                float dx = x - mX;
                float dy = y - mY;

                xl +=  dx;
                xr +=  dx;
                yt +=  dy;
                yb +=  dy;

                mypath.getMatrix().postTranslate(dx, dy);
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);
                moveHandleHeld = false;

            } else if (rotate) {


                float xc = (xl + xr) / 2;
                float yc = (yt + yb) / 2;
                // The rotation angle is measured from the image centre, in degrees with 3.14
                // standing in for pi. mteta0 is added to it, and the matrix is rotated only by the
                // change from the stored teta.
                float a = (float) Math.atan2(y - yc, x - xc) * 180 / 3.14F;


                float tet = a + mteta0;
                float tetx = tet - mypath.getTeta();
                mypath.getMatrix().postRotate(tetx, xc, yc);
                mypath.setTeta(tet);
                rotate = false;


            } else {
                float rsposx;
                float rsposy;
                float xc = (xl + xr) / 2;
                float yc = (yt + yb) / 2;
                // The finger is un-rotated by 360 - teta, so the resize is worked out in the
                // image's unrotated frame.
                float teta = (360 - mypath.getTeta());

                float[] pos = xyRotate(x, y, teta, xc, yc);
                rsposx = pos[0];
                rsposy = pos[1];


                float left, top, right, bottom;

                // resize from the dragged corner, the opposite corner stays in place
                if (dragCorner == 1) {

                    xc = (rbx + x) / 2;
                    yc = (rby + y) / 2;
                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    left = cur[0];
                    top = cur[1];

                    this.xl = left;
                    this.yt = top;
                    this.xr += left - rsposx;
                    this.yb += top - rsposy;

                } else if (dragCorner == 2) {

                    xc = (lbx + x) / 2;
                    yc = (lby + y) / 2;
                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    right = cur[0];
                    top = cur[1];

                    this.xr = right;
                    this.yt = top;
                    this.xl += right - rsposx;
                    this.yb += top - rsposy;


                } else if (dragCorner == 3) {

                    xc = (ltx + x) / 2;
                    yc = (lty + y) / 2;

                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    right = cur[0];
                    bottom = cur[1];

                    this.xr = right;
                    this.yb = bottom;
                    this.xl += right - rsposx;
                    this.yt += bottom - rsposy;

                } else {

                    xc = (rtx + x) / 2;
                    yc = (rty + y) / 2;
                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    left = cur[0];
                    bottom = cur[1];

                    this.xl = left;
                    this.yb = bottom;
                    this.xr += left - rsposx;
                    this.yt += bottom - rsposy;

                }

                right = xr;
                left = xl;
                bottom = yb;
                top = yt;

                float wd = right - left;
                float widd = bottom - top;

                Bitmap tempBitm = mypath.getOriginBitmap();
                // The matrix is rebuilt as translate, then scale to the new box, then the stored
                // rotation about the box centre, so the rotation survives the resize.
                mypath.getMatrix().setTranslate(xl, yt);
                mypath.getMatrix().postScale(wd / tempBitm.getWidth(), widd / tempBitm.getHeight(), xl, yt);

                mypath.getMatrix().postRotate(mypath.getTeta(), (left + right) / 2, (bottom + top) / 2);
                mypath.setXl(xl);
                mypath.setYt(yt);
                mypath.setXr(xr);
                mypath.setYb(yb);
            }

            myCanvas.drawBitmap(mypath.getOriginBitmap(), mypath.getMatrix(), mBitmapPaint);

            drawImageControllers(mypath);

            mypath.getMshapeRects().clear();
            mypath.getMshapeRects().add(rectCounter(ltx, lty));
            mypath.getMshapeRects().add(rectCounter(lbx, lby));
            mypath.getMshapeRects().add(rectCounter(rtx, rty));
            mypath.getMshapeRects().add(rectCounter(rbx, rby));
            mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, ((float) moveBitmapSel.getWidth() / 2)));
            mypath.getMshapeRects().add(rectCounter2(xr + px(handleSize) + ((float) borderRotateBit.getWidth() / 2), (yt + yb) / 2, ((float) borderRotateBit.getWidth() / 2)));
            mypath.getmBounds().clear();
            mypath.addBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

            invalidate();

            if (findSelectedShape) {

                // Undo is recorded only when the matrix differs from undoShape's. The snapshot
                // keeps the box, teta and a copy of the matrix.
                if (!mypath.getMatrix().equals(undoShape.getMatrix())) {
                    CustomPath pth = new CustomPath(0);
                    pth.setXl(xl);
                    pth.setYt(yt);
                    pth.setXr(xr);
                    pth.setYb(yb);
                    pth.setTeta(mypath.getTeta());
                    pth.getMatrix().set(mypath.getMatrix());
                    undoShape.getPthUndoList().add(pth);
                    undoShape.getPthUndoList().add(mypath);
                    mpaths.add(undoShape);
                    redo.clear();
                    myfrag.getRedoViewList().clear();
                    myfrag.addViewUndo(this);
                }
            }

        } else if (PainterTools.option == PainterTools.CONTROLE.marker) {

            // A marker tap becomes a 4 px horizontal dash, so it is still visible.
            if (Math.abs(mX0 - x) < 4 && Math.abs(mY0 - y) < 4) {
                mypath.reset();
                mypath.getPathJsonPtS().clear();
                mypath.moveTo(mX0 - 2, mY0);
                mypath.getPathJsonPtS().add(new float[]{1F, mX0 - 2, mY0});
                mypath.lineTo(mX0 + 2, mY0);
                mypath.getPathJsonPtS().add(new float[]{3F, mX0 + 2, mY0});

                invalidate();
                return;
            }

            // In horizontal mode the marker keeps the press y, so the line stays level.
            if (PainterTools.marHorizontal) {
                mypath.lineTo(x, mY0);
                mypath.getPathJsonPtS().add(new float[]{3F, x, mY0});
            } else {
                mypath.lineTo(x, y);
                mypath.getPathJsonPtS().add(new float[]{3F, x, y});
            }
            invalidate();
        }
    }

    /**
     * Places one image matrix at each step along the path.
     *
     * @param path
     */
    private void setImgShapeMatrices(CustomPath path) {
        // Each image is spaced by ds = pl / n rather than by the requested spacing, so the copies
        // fill the whole length evenly. For pl = 100 and spaceImg = 30, n = 3 and ds ≈ 33.3,
        // giving images at 0, 33.3 and 66.7.
        pathMeasure.setPath(path, false);
        float pl = pathMeasure.getLength();
        float sp = path.getSpaceImg();
        int n = (int) (pl / sp);
        float ds = pl / n;
        float distance = 0;

        // The list is rebuilt from scratch, so an edited path never keeps matrices from its
        // previous geometry.
        path.getMatrixArrayList().clear();
        while (distance < pl) {
            Matrix matrix = new Matrix();
            // A translated image only follows the path's position and keeps its upright
            // orientation.
            if (path.isImgTranslated()) {
                pathMeasure.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG);
                // postTranslate shifts in screen space after positioning, so the image's center,
                // not its top-left corner, sits on the path.
                matrix.postTranslate(-wImg / 2.0F, -hImg / 2.0F);
            } else {
                // Without translation the tangent flag also rotates each image to follow the path
                // direction.
                pathMeasure.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
                // preTranslate centers the image before the rotation is applied, so each copy
                // turns about its own center rather than its corner.
                matrix.preTranslate(-wImg / 2.0F, -hImg / 2.0F);
            }
            path.getMatrixArrayList().add(matrix);
            distance += ds;
        }
    }

    /**
     * Same placement as setImgShapeMatrices, but it also rebuilds the per-image bounds, so both
     * lists grow together and stay the same length.
     */
    private void setImgShapeMatrices_Up(CustomPath path) {
        pathMeasure.setPath(path, false);
        float pl = pathMeasure.getLength();
        float sp = path.getSpaceImg();
        int n = (int) (pl / sp);
        float ds = pl / n;
        float distance = 0;
        path.getMatrixArrayList().clear();
        path.getmBounds().clear();
        while (distance < pl) {
            Matrix matrix = new Matrix();
            float[] msa = new float[9];
            if (path.isImgTranslated()) {
                pathMeasure.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG);
                matrix.postTranslate(-wImg / 2.0F, -hImg / 2.0F);
                // After postTranslate, msa[2] and msa[5] (the translation entries) are the image's
                // top-left corner, so its box spans wImg by hImg from there.
                matrix.getValues(msa);
                path.addBound(msa[2], msa[5], msa[2] + wImg, msa[5] + hImg);
            } else {
                pathMeasure.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG | PathMeasure.TANGENT_MATRIX_FLAG);
                // Values are read before preTranslate, so msa[2] and msa[5] are still the point on
                // the path where the image is centered.
                matrix.getValues(msa);
                // The rotation angle comes back out of the matrix entries, and its sign is flipped
                // before use.
                float angle_rot = (float) -Math.atan2(msa[Matrix.MSKEW_X], msa[Matrix.MSCALE_X]);
                float Wrect = widthMatrix(wImg, hImg, angle_rot), Hrect = heightMatrix(wImg, hImg, angle_rot);
                // The box is centered on the path point and sized by widthMatrix and heightMatrix
                // for that angle, so a rotated image is enclosed by an upright rectangle.
                path.addBound(msa[2] - Wrect / 2, msa[5] - Hrect / 2, msa[2] + Wrect / 2, msa[5] + Hrect / 2);
                matrix.preTranslate(-wImg / 2.0F, -hImg / 2.0F);
            }
            path.getMatrixArrayList().add(matrix);
            distance += ds;
        }
    }

    //converts dp to px, 160 being the default density
    private float px(float value) {
        // For density_dpi = 320 the factor is 2, so px(10) returns 20.
        return value * (MainActivity.density_dpi / 160.0F);
    }

    private RectF rectWithStroke(float r_l, float r_t, float r_r, float r_b, float PAINTstrokwidh_px) {
        // A stroke is drawn centered on the outline, so half its width lies outside. With a width
        // of 6 the rectangle grows by 3 on each side.
        float f = PAINTstrokwidh_px / 2;
        return new RectF(r_l - f, r_t - f, r_r + f, r_b + f);
    }

    /**
     * @param x
     * @param y
     * @return rectangle which is a counter
     */
    private RectF rectCounter(float x, float y) {
        // Each handle is a square centered on (x, y) with a half-side of px(handleSize), so it scales
        // with screen density.
        return new RectF(x - px(handleSize), y - px(handleSize), x + px(handleSize), y + px(handleSize));
    }

    private RectF rectCounter2(float x, float y, float hookSize) {
        return new RectF(x - hookSize, y - hookSize, x + hookSize, y + hookSize);
    }

    private RectF rectCounter3(float mx, float my, float hookSize) {
        return new RectF(mx - hookSize, my - hookSize, mx + hookSize, my + hookSize);
    }

    //config
    private void configToRectPointer(Paint paint) {
        // The pointer paint is shared with shape drawing, so any xfermode, mask, shader and path
        // effect left by customPaint is reset. Otherwise the handles would inherit them.
        paint.setXfermode(null);
        paint.setMaskFilter(null);
        paint.setShader(null);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(PainterTools.colorArcFgeoPointer);
        paint.setPathEffect(null);
    }

    private void surroundRectPaint(Paint paint) {
        paint.setXfermode(null);
        paint.setMaskFilter(null);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(PainterTools.colorArcFgeoPointer);
    }

    /**
     * Draws the selection handles of a rectangle shape.
     *
     * @param mpath
     */
    private void rectShapeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        // The flags are set before drawing, so this path is reported by selectionList() straight
        // away.
        mpath.setSelected(true);
        hasSelection = true;

        xl = mpath.getXl();
        xr = mpath.getXr();
        yt = mpath.getYt();
        yb = mpath.getYb();

        myCanvas.drawRect(rectCounter(xl, yt), mypaint);
        myCanvas.drawRect(rectCounter(xr, yt), mypaint);
        myCanvas.drawRect(rectCounter(xl, yb), mypaint);
        myCanvas.drawRect(rectCounter(xr, yb), mypaint);

        // The move icon is centered on the middle of the bounding box.
        myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2.0F, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);

        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a round rectangle shape.
     *
     * @param mpath
     */
    private void roundRectShapeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        xl = mpath.getXl();
        xr = mpath.getXr();
        yt = mpath.getYt();
        yb = mpath.getYb();

        myCanvas.drawRect(rectCounter(xl, yt), mypaint);
        myCanvas.drawRect(rectCounter(xr, yt), mypaint);
        myCanvas.drawRect(rectCounter(xl, yb), mypaint);
        myCanvas.drawRect(rectCounter(xr, yb), mypaint);

        // This extra circle sits 20 dp inside the top-left corner.
        myCanvas.drawCircle(xl + px(20), yt + px(20), px(10), mypaint);

        myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2.0F, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a losange.
     *
     * @param mpath
     */
    private void losangeShapeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        xl = mpath.getXl();
        xr = mpath.getXr();
        yt = mpath.getYt();
        yb = mpath.getYb();

        // A losange's handles sit on its edge midpoints, which are its four vertices.
        myCanvas.drawRect(rectCounter(xl, (yt + yb) / 2), mypaint);
        myCanvas.drawRect(rectCounter((xl + xr) / 2, yt), mypaint);
        myCanvas.drawRect(rectCounter(xr, (yt + yb) / 2), mypaint);
        myCanvas.drawRect(rectCounter((xl + xr) / 2, yb), mypaint);

        myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2.0F, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a triangle.
     *
     * @param mpath
     */
    private void triangleSahpeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        trxt = mpath.getTrxt();
        tryt = mpath.getTryt();
        trxl = mpath.getTrxl();
        tryl = mpath.getTryl();
        trxr = mpath.getTrxr();
        tryr = mpath.getTryr();

        myCanvas.drawRect(rectCounter(trxt, tryt), mypaint);
        myCanvas.drawRect(rectCounter(trxl, tryl), mypaint);
        myCanvas.drawRect(rectCounter(trxr, tryr), mypaint);

        // The move icon sits on the triangle's centroid, the mean of its three vertices.
        myCanvas.drawBitmap(moveBitmapSel, (trxt + trxr + trxl) / 3 - moveBitmapSel.getWidth() / 2.0F, (tryt + tryr + tryl) / 3 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a circle.
     *
     * @param mpath
     */
    private void circleShapeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        crx = mpath.getCrx();
        cry = mpath.getCry();
        crRadius = mpath.getCirRadius();

        myCanvas.drawRect(rectCounter(crx + crRadius, cry), mypaint);
        myCanvas.drawRect(rectCounter(crx - crRadius, cry), mypaint);
        myCanvas.drawRect(rectCounter(crx, cry + crRadius), mypaint);
        myCanvas.drawRect(rectCounter(crx, cry - crRadius), mypaint);

        myCanvas.drawBitmap(moveBitmapSel, crx - moveBitmapSel.getWidth() / 2.0F, cry - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a line.
     *
     * @param mpath
     */
    private void lineShapeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        xl = mpath.getXl();
        xr = mpath.getXr();
        yt = mpath.getYt();
        yb = mpath.getYb();

        myCanvas.drawRect(rectCounter(xl, yt), mypaint);
        myCanvas.drawRect(rectCounter(xr, yb), mypaint);

        myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2.0F, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    /**
     * Draws the selection handles of a polygone and stores its center.
     *
     * @param mpath
     */
    private void polygoneSahpeDrawing(CustomPath mpath) {
        configToRectPointer(mypaint);
        mpath.setSelected(true);
        hasSelection = true;

        float px = 0, py = 0;
        // The previous point starts at vertex 0, so the first polyline segment has zero length and
        // the later ones join consecutive vertices.
        float qx = ((PointF) mpath.getPolygonePoints().get(0)).x;
        float qy = ((PointF) mpath.getPolygonePoints().get(0)).y;
        int nP = 0;
        mediumX = mediumY = 0;

        for (int i = 0; i < mpath.getPolygonePoints().size(); i++) {
            px = ((PointF) mpath.getPolygonePoints().get(i)).x;
            py = ((PointF) mpath.getPolygonePoints().get(i)).y;

            mypaint.setStyle(Paint.Style.FILL);
            myCanvas.drawRect(rectCounter(px, py), mypaint);
            // Only a polyline (shape index 12) draws its connecting segments here.
            if (mpath.getShapeIndice() == 12) { //case of polyline
                mypaint.setStyle(Paint.Style.STROKE);
                myCanvas.drawLine(qx, qy, px, py, mypaint);
                qx = px;
                qy = py;
            }

            mediumX += ((PointF) mpath.getPolygonePoints().get(i)).x;
            mediumY += ((PointF) mpath.getPolygonePoints().get(i)).y;
            nP++;
        }
        // The center is the plain average of the vertices, not the area centroid. It is stored on
        // the path for later moves.
        mediumX = mediumX / nP;
        mediumY = mediumY / nP;

        mpath.setMediumX(mediumX);
        mpath.setMediumY(mediumY);

        myCanvas.drawBitmap(moveBitmapSel, mediumX - moveBitmapSel.getWidth() / 2.0F, mediumY - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }

    private void arcShapeDrawing(CustomPath mpath) {
        mpath.setSelected(true);
        hasSelection = true;

        xl = mpath.getXl();
        xr = mpath.getXr();
        yt = mpath.getYt();
        yb = mpath.getYb();

        // a and b are the ellipse's half-width and half-height, and (cx, cy) is the center of its
        // bounding box.
        float a = (xr - xl) / 2;
        float b = (yb - yt) / 2;
        // Angles are stored in degrees. The y axis points down on Canvas, so a positive sine
        // places the point below the center, matching the clockwise arc angles.
        float c = mpath.getStartAngle() * 3.14159F / 180;
        cx = (xr + xl) / 2;
        cy = (yb + yt) / 2;

        // point of the ellipse at the start angle
        float cosC = (float) Math.cos(c);
        float sinC = (float) Math.sin(c);
        float ab2 = a * a * b * b;
        // This is the ellipse's polar radius: r = ab / sqrt(b²cos² + a²sin²). For a = b it reduces
        // to a. With a = 2, b = 1 it gives r = 2 at 0° and r = 1 at 90°.
        float rStart = (float) Math.sqrt(ab2 / (cosC * cosC * b * b + sinC * sinC * a * a));
        xst = cosC * rStart + cx;
        yst = rStart * sinC + cy;
        mpath.setXst(xst);
        mpath.setYst(yst);

        // point of the ellipse at the end of the sweep
        float e = mpath.getSweepAngle() * 3.14159F / 180 + c;
        float cosE = (float) Math.cos(e);
        float sinE = (float) Math.sin(e);
        float rSweep = (float) Math.sqrt(ab2 / (cosE * cosE * b * b + sinE * sinE * a * a));
        xsw = cosE * rSweep + cx;
        ysw = rSweep * sinE + cy;

        mpath.setXsw(xsw);
        mpath.setYsw(ysw);

        configToRectPointer(mypaint);
        myCanvas.drawRect(rectCounter(xl, (yt + yb) / 2), mypaint);
        myCanvas.drawRect(rectCounter((xl + xr) / 2, yt), mypaint);
        myCanvas.drawRect(rectCounter(xr, (yt + yb) / 2), mypaint);
        myCanvas.drawRect(rectCounter((xl + xr) / 2, yb), mypaint);

        myCanvas.drawCircle(xst, yst, px(10), mypaint);
        myCanvas.drawCircle(xsw, ysw, px(10), mypaint);

        myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2.0F, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2.0F, mBitmapPaint);
        newShapeEditable = true;

        if (PainterTools.option == PainterTools.CONTROLE.fgeo) {
            mpath.setSelected(true);
            hasSelection = true;
        }
    }


    /**
     * Clears the page and redraws every stored path.
     */
    public void updatePage() {
        // Painting erasorRect first wipes the page, including any selection handles drawn earlier,
        // before every path is replayed in list order.
        myCanvas.drawRect(erasorRect, erasorpainter);

        for (CustomPath p_path : mpaths) {

            // Indicator 0 is a single path, drawn either as repeated images or as a stroked path.
            // Indicator 60 is a group of brush paths. Indicator 40 is a bitmap placed by its
            // matrix.
            if (p_path.getIndicator() == 0) {
                if (p_path.isSelected()) {
                    // Selection flags are cleared because this redraw draws no handles.
                    p_path.setSelected(false);
                }
                if (p_path.isImgPath() && p_path.getBitmap() != null) {
                    for (Matrix matrix : p_path.getMatrixArrayList()) {
                        myCanvas.drawBitmap(p_path.getBitmap(), matrix, mBitmapPaint);
                    }
                } else {
                    customPaint(mypaint, p_path);
                    myCanvas.drawPath(p_path, mypaint);
                }
            } else if (p_path.getIndicator() == 60) {
                for (CustomPath cstPath : p_path.getBrushPathsArray()) {
                    customPaint(mypaint, cstPath);
                    myCanvas.drawPath(cstPath, mypaint);
                }
            } else if (p_path.getIndicator() == 40 && p_path.getOriginBitmap() != null) {
                myCanvas.drawBitmap(p_path.getOriginBitmap(), p_path.getMatrix(), mBitmapPaint);
            }
        }

        this.invalidate();
    }

    /**
     * Redraws every stored path except the given shape onto a copy of the page bitmap.
     *
     * @param shape
     */
    private void initialiseTempBit_shape(CustomPath shape) {
        // The copy becomes the drawing target, so myBitmape is left untouched while the other
        // shapes are redrawn under the one being edited.
        tempBitmap = myBitmape.copy(myBitmape.getConfig(), myBitmape.isMutable());
        Canvas tempCanvas = new Canvas(myBitmape);
        // setBitmap retargets the canvas, so nothing drawn below reaches myBitmape.
        tempCanvas.setBitmap(tempBitmap);

        tempCanvas.drawRect(erasorRect, erasorpainter);
        for (CustomPath p_path : mpaths) {
            if (p_path.getIndicator() == 0 && p_path != shape) {
                if (p_path.isSelected()) {
                    p_path.setSelected(false);
                }
                if (p_path.isImgPath() && p_path.getBitmap() != null) {
                    for (Matrix matrix : p_path.getMatrixArrayList()) {
                        tempCanvas.drawBitmap(p_path.getBitmap(), matrix, mBitmapPaint);
                    }
                } else {
                    customPaint(mypaint, p_path);
                    tempCanvas.drawPath(p_path, mypaint);
                }
            } else if (p_path.getIndicator() == 60) {
                for (CustomPath cstPath : p_path.getBrushPathsArray()) {
                    customPaint(mypaint, cstPath);
                    tempCanvas.drawPath(cstPath, mypaint);
                }
            } else if (p_path.getIndicator() == 40 && p_path.getOriginBitmap() != null && p_path != shape) {
                tempCanvas.drawBitmap(p_path.getOriginBitmap(), p_path.getMatrix(), mBitmapPaint);
            }
        }
    }

    private ArrayList<CustomPath> selectionList() {
        // The same list instance is reused, so a list returned earlier changes on the next call.
        selectionList.clear();
        for (CustomPath selectedPath : mpaths) {
            if (selectedPath.isSelected()) {
                selectionList.add(selectedPath);
            }
        }
        return selectionList;
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        // While isSweep is set the view does not consume touches, so they go to other handlers.
        if (MainActivity.isSweep)
            return false;

        // The pointer that went down or up; a move reads the tracked pointer, or index 0 once that
        // pointer is gone, whose id then differs from activePointerId.
        final int index = event.getActionMasked() == MotionEvent.ACTION_MOVE ? Math.max(event.findPointerIndex(activePointerId), 0) : event.getActionIndex();
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);
        try {
            final int action = event.getActionMasked();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // touchStart is deferred to the first move, so the stroke begins at the first
                    // reported move position.
                    activePointerId = id;
                    startPending = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves from other pointers are ignored, so a second finger does not extend
                    // the current stroke.
                    if (id == activePointerId) {
                        if (startPending) {
                            touchStart(x, y);
                            startPending = false;
                        } else {
                            touchMove(x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger takes over tracking, and the previous pointer's moves are then
                    // ignored.
                    activePointerId = id;
                    startPending = true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (id == activePointerId) {
                        // A tap with no movement still gets a start, so touchUp always follows a
                        // touchStart.
                        if (startPending) {
                            touchStart(x, y);
                            startPending = false;
                            if (isPointSelector) {
                                // In point-selection mode touchUp runs after 100 ms, not straight
                                // away. The 1000 ms interval is longer than the duration.
                                new CountDownTimer(100, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        touchUp(x, y);
                                    }
                                }.start();
                            } else {
                                touchUp(x, y);
                            }
                        } else {
                            touchUp(x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (id == activePointerId) {
                        if (startPending) {
                            touchStart(x, y);
                            startPending = false;
                            if (isPointSelector) {
                                new CountDownTimer(100, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        touchUp(x, y);
                                    }
                                }.start();
                            } else {
                                touchUp(x, y);
                            }
                        } else {
                            touchUp(x, y);
                        }
                    }
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Any active selection is dropped first, so the undone action never leaves a stale selection
     * pointing at moved or removed items.
     */
    public void undo() {
        isUndoAction = true;
        float moveOffsetX;
        float moveOffsetY;
        if (hasSelection) {
            hasSelection = false;
            hasTextSelected = false;
            hasImageSelected = false;
            selectiontextlist.clear();
        }
        // undo the last recorded action, according to its indicator
        if (mpaths.isEmpty()) {
            // On an empty history nothing changes and no redraw happens; the user only gets a
            // toast.
            String noUndo = getContext().getString(R.string.noUndo);
            Toast.makeText(getContext(), noUndo, Toast.LENGTH_LONG).show();
            return;
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 10) {
            // Page removal and page addition are handed to myfrag and return before invalidate,
            // since they act on pages rather than on this view's drawing.
            myfrag.undoRemovePage(this);
            redo.add(mpaths.remove(mpaths.size() - 1));
            return;
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 20) {
            myfrag.undoAddPage(this, mpaths.get(mpaths.size() - 1).getIndicePage());
            redo.add(mpaths.remove(mpaths.size() - 1));
            return;
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 40) {
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 0) {
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 60) {
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 5) {
            // Move record: each stored item is shifted back by the negated offset, e.g. a move of
            // (+30, -12) is undone with offset(-30, +12).
            CustomPath pathSel = mpaths.get(mpaths.size() - 1);
            moveOffsetX = pathSel.getOffsetdx();
            moveOffsetY = pathSel.getOffsetdy();
            for (CustomPath pth : pathSel.getPthUndoList()) {
                if (pth.getIndicator() == 0) {
                    pth.offset(-moveOffsetX, -moveOffsetY);
                    if (pth.isImgPath() && pth.getBitmap() != null) {
                        // Image paths need their matrices rebuilt after the offset, otherwise the
                        // bitmap would stay at the moved position.
                        setImgShapeMatrices(pth);
                    }
                } else if (pth.getIndicator() == 60) {
                    for (CustomPath path : pth.getBrushPathsArray()) {
                        // Inner brush paths and the outer path are shifted separately; both must
                        // move by the same amount to stay aligned.
                        path.offset(-moveOffsetX, -moveOffsetY);
                    }
                    pth.offset(-moveOffsetX, -moveOffsetY);
                } else if (pth.getIndicator() == 40) {
                    xl = pth.getXl() - moveOffsetX;
                    xr = pth.getXr() - moveOffsetX;
                    yt = pth.getYt() - moveOffsetY;
                    yb = pth.getYb() - moveOffsetY;
                    pth.setXl(xl);
                    pth.setXr(xr);
                    pth.setYt(yt);
                    pth.setYb(yb);

                    pth.getMatrix().postTranslate(-moveOffsetX, -moveOffsetY);

                    // imgBorderControllers refills the corner fields ltx..rby from the shifted
                    // bounds and angle; the handle rects below read those fields, so this call
                    // must come first.
                    imgBorderControllers(xl, xr, yt, yb, pth.getTeta());
                    // The handle list is rebuilt in a fixed order: four corners, then the move
                    // handle at the centre, then the rotate handle placed handleSize pixels right
                    // of xr.
                    pth.getMshapeRects().clear();
                    pth.getMshapeRects().add(rectCounter(ltx, lty));
                    pth.getMshapeRects().add(rectCounter(lbx, lby));
                    pth.getMshapeRects().add(rectCounter(rtx, rty));
                    pth.getMshapeRects().add(rectCounter(rbx, rby));
                    pth.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, (float) moveBitmapSel.getWidth() / 2));
                    pth.getMshapeRects().add(rectCounter2(xr + px(handleSize) + (float) borderRotateBit.getWidth() / 2, (yt + yb) / 2, (float) borderRotateBit.getWidth() / 2));
                    pth.getmBounds().clear();
                    pth.addBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);
                }
            }
            for (Custom_TextEdit textView : pathSel.getTextUndoList()) {
                textView.undoOffset(-moveOffsetX, -moveOffsetY);
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 8) {
            CustomPath pathFill = mpaths.get(mpaths.size() - 1);
            for (CustomPath.UndoRedoColor ur : pathFill.getUndoRedoColorList()) {
                ur.getPath().m_setColoredShader(ur.getUndoColor());
            }
            for (CustomPath.UndoRedoColor ur : pathFill.getUndoRedoTextColorList()) {
                ur.getText().m_setTxtColor(ur.getUndoColor());
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 3) {
            // Walking backwards re-inserts items at their stored indexes so earlier insertions do
            // not shift the positions of those still to be placed.
            for (int i = mpaths.get(mpaths.size() - 1).getPthUndoList().size() - 1; i >= 0; i--) {//must be decremented
                CustomPath p = mpaths.get(mpaths.size() - 1).getPthUndoList().get(i);
                mpaths.add(p.getIndex(), p);
            }

            for (int i = mpaths.get(mpaths.size() - 1).getTextUndoList().size() - 1; i >= 0; i--) {//must also be decremented
                Custom_TextEdit edit = mpaths.get(mpaths.size() - 1).getTextUndoList().get(i);
                textViewList.add(edit);//add to textViewList
                addView(edit);//add View to editorView
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 83) {
            CustomPath pathClear = mpaths.get(mpaths.size() - 1);
            // Clear record: all cleared paths and text edits come back. The loop then adds every
            // entry in textViewList, not only the restored ones.
            mpaths.addAll(pathClear.getPthUndoList());
            textViewList.addAll(pathClear.getTextUndoList());
            for (Custom_TextEdit edit : textViewList) {
                addView(edit);
            }
            // Removed by object rather than by position, because addAll above has pushed the clear
            // record away from the end of the list.
            mpaths.remove(pathClear);
            redo.add(pathClear);
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 4) {
            // Add record: the added items are taken out of the history again, and their text views
            // are detached from the layout.
            mpaths.removeAll(mpaths.get(mpaths.size() - 1).getPthUndoList());
            for (Custom_TextEdit edit : mpaths.get(mpaths.size() - 1).getTextUndoList()) {
                textViewList.remove(edit);
                removeView(edit);
            }
            // This removes the last element of mpaths after removeAll; it relies on the add record
            // itself not being part of its own undo list.
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 11) {
            // Reshape record: the target at position 2 is reset and takes its configuration from
            // the saved state at position 0, so the undo list needs at least three entries.
            mpaths.get(mpaths.size() - 1).getPthUndoList().get(2).reset();
            mpaths.get(mpaths.size() - 1).getPthUndoList().get(2).takeConfigurationFrom(mpaths.get(mpaths.size() - 1).getPthUndoList().get(0));
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 41) {
            CustomPath pth = mpaths.get(mpaths.size() - 1);
            // Transform record: the record keeps the old bounds, angle and matrix, and these are
            // copied back into the transformed item at position 1.
            CustomPath pathSel = pth.getPthUndoList().get(1);
            xl = pth.getXl();
            xr = pth.getXr();
            yt = pth.getYt();
            yb = pth.getYb();
            pathSel.setXl(xl);
            pathSel.setYt(yt);
            pathSel.setXr(xr);
            pathSel.setYb(yb);
            pathSel.setTeta(pth.getTeta());
            pathSel.getMatrix().set(pth.getMatrix());

            imgBorderControllers(xl, xr, yt, yb, pathSel.getTeta());
            pathSel.getMshapeRects().clear();
            pathSel.getMshapeRects().add(rectCounter(ltx, lty));
            pathSel.getMshapeRects().add(rectCounter(lbx, lby));
            pathSel.getMshapeRects().add(rectCounter(rtx, rty));
            pathSel.getMshapeRects().add(rectCounter(rbx, rby));
            pathSel.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, (float) moveBitmapSel.getWidth() / 2));
            pathSel.getMshapeRects().add(rectCounter2(xr + px(handleSize) + (float) borderRotateBit.getWidth() / 2, (yt + yb) / 2, (float) borderRotateBit.getWidth() / 2));
            pathSel.getmBounds().clear();
            pathSel.addBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 30) {
            removeView(mpaths.get(mpaths.size() - 1).getText());
            textViewList.remove(mpaths.get(mpaths.size() - 1).getText());
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 31) {
            CustomPath pathtxt = mpaths.get(mpaths.size() - 1).getPthUndoList().get(0);
            // The record remembers where the text path sat before removing it, so a later redo can
            // put it back at the same position.
            mpaths.get(mpaths.size() - 1).setIndex(mpaths.indexOf(pathtxt));
            mpaths.remove(pathtxt);
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 50) {
            mpaths.get(mpaths.size() - 1).getText().undo();
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 80) {
            // Codes 80, 81, 82 and 84 restore the saved typeface, style, size, or all three, on
            // each affected text.
            for (CustomPath.ModifTextUndo modifTextUndo : mpaths.get(mpaths.size() - 1).getModifTextUndoList()) {
                modifTextUndo.text.setTxtTypeface(modifTextUndo.oldtypeface);
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 81) {
            for (CustomPath.ModifTextUndo modifTextUndo : mpaths.get(mpaths.size() - 1).getModifTextUndoList()) {
                modifTextUndo.text.setTxtStyleEnum(modifTextUndo.oldenum_styleText);
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 82) {
            for (CustomPath.ModifTextUndo modifTextUndo : mpaths.get(mpaths.size() - 1).getModifTextUndoList()) {
                modifTextUndo.text.setTxtSize(modifTextUndo.oldsize);
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        } else if (mpaths.get(mpaths.size() - 1).getIndicator() == 84) {
            for (CustomPath.ModifTextUndo modifTextUndo : mpaths.get(mpaths.size() - 1).getModifTextUndoList()) {
                modifTextUndo.text.setTxtTypeface(modifTextUndo.oldtypeface);
                modifTextUndo.text.setTxtStyleEnum(modifTextUndo.oldenum_styleText);
                modifTextUndo.text.setTxtSize(modifTextUndo.oldsize);
            }
            redo.add(mpaths.remove(mpaths.size() - 1));
        }
        // Redraw all the stored paths again after removing unwanted ones
        invalidate();
    }

	public void redo() {
        isUndoAction = true;
        if(hasSelection){// drop the current selection
            hasSelection = false;
            hasTextSelected = false;
			hasImageSelected = false;
            selectiontextlist.clear();
        }
		if (redo.isEmpty()) {
			String noRedo = getContext().getString(R.string.noRedo);
			Toast.makeText(getContext(), noRedo, Toast.LENGTH_LONG).show();
		} else {
			if (redo.get(redo.size() - 1).getIndicator() == 10) {
				myfrag.undoAddPage(EditorView.this, redo.get(redo.size() - 1).getIndicePage());
				mpaths.add(redo.remove(redo.size() - 1));
				return;
			} else if (redo.get(redo.size() - 1).getIndicator() == 20) {
				myfrag.undoRemovePage(EditorView.this);
				mpaths.add(redo.remove(redo.size() - 1));
				return;
			} else if (redo.get(redo.size() - 1).getIndicator() == 40) {
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 0) {
				mpaths.add(redo.remove(redo.size() - 1));
			} else if(redo.get(redo.size()-1).getIndicator() == 60) {
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 5) {
				float offsetdx = redo.get(redo.size() - 1).getOffsetdx();
				float offsetdy = redo.get(redo.size() - 1).getOffsetdy();
				for (CustomPath pth : redo.get(redo.size() - 1).getPthUndoList()) {
					if (pth.getIndicator() == 0) {
						pth.offset(offsetdx, offsetdy);
						if (pth.isImgPath() && pth.getBitmap() != null) {
                            setImgShapeMatrices(pth);
						}
					}else if(pth.getIndicator() == 60){
					    for(CustomPath i:pth.getBrushPathsArray()) {
                            i.offset(offsetdx, offsetdy);
                        }
                        pth.offset(offsetdx,offsetdy);
                    } else if (pth.getIndicator() == 40) {// this is a piece of image that we move
						xl = pth.getXl() + offsetdx;
						xr = pth.getXr() + offsetdx;
						yt = pth.getYt() + offsetdy;
						yb = pth.getYb() + offsetdy;

						pth.setXl(xl);
						pth.setXr(xr);
						pth.setYt(yt);
						pth.setYb(yb);

						pth.getMatrix().postTranslate(offsetdx,offsetdy);

						imgBorderControllers(xl,xr,yt,yb,pth.getTeta());

						pth.getMshapeRects().clear();
						pth.getMshapeRects().add(rectCounter(ltx,lty));
						pth.getMshapeRects().add(rectCounter(lbx,lby));
						pth.getMshapeRects().add(rectCounter(rtx,rty));
						pth.getMshapeRects().add(rectCounter(rbx,rby));
						pth.getMshapeRects().add(rectCounter2((xl+xr)/2,(yt+yb)/2,moveBitmapSel.getWidth()/2.0F));
						pth.getMshapeRects().add(rectCounter2(xr+ px(handleSize)+borderRotateBit.getWidth()/2.0F,(yt+yb)/2,borderRotateBit.getWidth()/2.0F));
						pth.getmBounds().clear();
						pth.addBoundForLosange(ltx,lty,rtx,rty,rbx,rby,lbx,lby);
					}
				}
				for (Custom_TextEdit txt : redo.get(redo.size() - 1).getTextUndoList()) {
						txt.undoOffset(offsetdx, offsetdy);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 8) {
				for(CustomPath.UndoRedoColor item : redo.get(redo.size() - 1).getUndoRedoColorList()){
					item.getPath().m_setColoredShader(item.getRedoColor());
				}
				for(CustomPath.UndoRedoColor item : redo.get(redo.size() - 1).getUndoRedoTextColorList()){
					item.getText().m_setTxtColor(item.getRedoColor());
				}
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 3) {
				mpaths.removeAll(redo.get(redo.size() - 1).getPthUndoList());
				for (Custom_TextEdit txtview : redo.get(redo.size() - 1).getTextUndoList()) {
					textViewList.remove(txtview);
					removeView(txtview);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 83) {
				CustomPath cstmPath = redo.get(redo.size() - 1);
				mpaths.removeAll(cstmPath.getPthUndoList());
				for (Custom_TextEdit txtView : textViewList) {
					removeView(txtView);
				}
				textViewList.removeAll(cstmPath.getTextUndoList());
				redo.remove(cstmPath);
				mpaths.add(cstmPath);
			}else if (redo.get(redo.size() - 1).getIndicator() == 4) {
				mpaths.addAll(redo.get(redo.size() - 1).getPthUndoList());
				for (Custom_TextEdit txtview : redo.get(redo.size() - 1).getTextUndoList()) {
					textViewList.add(txtview);
					addView(txtview);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 11) {
				redo.get(redo.size() - 1).getPthUndoList().get(2).reset();
				redo.get(redo.size() - 1).getPthUndoList().get(2).takeConfigurationFrom(redo.get(redo.size() - 1).getPthUndoList().get(1));
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 41) {
				CustomPath cslImg = redo.get(redo.size()-1).getPthUndoList().get(0);
				CustomPath indicator = redo.get(redo.size()-1).getPthUndoList().get(1);
				xl = cslImg.getXl();
				xr = cslImg.getXr();
				yt = cslImg.getYt();
				yb = cslImg.getYb();
				indicator.setXl(xl);
				indicator.setYt(yt);
				indicator.setXr(xr);
				indicator.setYb(yb);
				indicator.setTeta(cslImg.getTeta());
				indicator.getMatrix().set(cslImg.getMatrix());

				imgBorderControllers(xl,xr,yt,yb,indicator.getTeta());

				indicator.getMshapeRects().clear();
				indicator.getMshapeRects().add(rectCounter(ltx,lty));
				indicator.getMshapeRects().add(rectCounter(lbx,lby));
				indicator.getMshapeRects().add(rectCounter(rtx,rty));
				indicator.getMshapeRects().add(rectCounter(rbx,rby));
				indicator.getMshapeRects().add(rectCounter2((xl+xr)/2,(yt+yb)/2,moveBitmapSel.getWidth()/2.0F));
				indicator.getMshapeRects().add(rectCounter2(xr+ px(handleSize)+borderRotateBit.getWidth()/2.0F,(yt+yb)/2,borderRotateBit.getWidth()/2.0F));
				indicator.getmBounds().clear();
				indicator.addBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 30) {
				addView(redo.get(redo.size() - 1).getText());
				textViewList.add(redo.get(redo.size() - 1).getText());
				mpaths.add(redo.remove(redo.size() - 1));
			} else if (redo.get(redo.size() - 1).getIndicator() == 31) {
				CustomPath toAdd = redo.get(redo.size() - 1).getPthUndoList().get(0);
				int index = redo.get(redo.size() - 1).getIndex();
				mpaths.add(index, toAdd);
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 50) {
				redo.get(redo.size() - 1).getText().redo();
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 80) {
				for(CustomPath.ModifTextUndo modifText :redo.get(redo.size()-1).getModifTextUndoList()) {
					modifText.text.setTxtTypeface(modifText.typeface);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 81) {
				for(CustomPath.ModifTextUndo modifText :redo.get(redo.size()-1).getModifTextUndoList()) {
					modifText.text.setTxtStyleEnum(modifText.enum_styleText);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 82) {
				for (CustomPath.ModifTextUndo modifText : redo.get(redo.size() - 1).getModifTextUndoList()) {
					modifText.text.setTxtSize(modifText.size);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}else if (redo.get(redo.size() - 1).getIndicator() == 84) {
				for (CustomPath.ModifTextUndo modifText : redo.get(redo.size() - 1).getModifTextUndoList()) {
					modifText.text.setTxtTypeface(modifText.typeface);
					modifText.text.setTxtStyleEnum(modifText.enum_styleText);
					modifText.text.setTxtSize(modifText.size);
				}
				mpaths.add(redo.remove(redo.size() - 1));
			}
			invalidate();
		}
    }

    private float widthMatrix(float width,float height,float teta){
        return (float) (width * Math.abs(Math.cos(teta)) + height * Math.abs(Math.sin(teta)));
    }

    private float heightMatrix(float width,float height,float teta){
        return (float) (width * Math.abs(Math.sin(teta)) + height * Math.abs(Math.cos(teta)));
    }

    public void writeJson(JsonWriter writer)throws IOException {
        writer.beginObject();
        writer.name("editwidth").value(ed_width);
        writer.name("editheight").value(ed_height);
        if(!mpaths.isEmpty()) {
            writer.name("mpaths");
            writePaths(writer,mpaths);
        }
        if(!textViewList.isEmpty()){
            writer.name("textslist");
            writeTexts(writer,textViewList);
        }
        writer.endObject();
    }

    public void readJson(JsonReader reader , NewFileFrag frag) throws IOException {
        reader.beginObject();
        while (reader.hasNext()){
            String name = reader.nextName();
            switch (name){
                case "editwidth":
                    ed_width = (int) reader.nextLong();
                    break;
                case "editheight":
                    ed_height = (int) reader.nextLong();
                    break;
                case "mpaths":
                    mpaths = readPaths(reader);
                    break;
                case "textslist":
                    textViewList = readTexts(reader);
                    break;
                default:
                    reader.skipValue();
            }

        }
        reader.endObject();
        initialise(ed_width,ed_height,frag);
        updatePage();
        for(Custom_TextEdit item :textViewList) {
            item.initialiseParameters(this,myfrag);
            addView(item);
        }
    }

    public void initialise(int width,int height , NewFileFrag myfrag){
		this.myfrag = myfrag;
		setMinimumWidth(width);
		setMinimumHeight(height);
		edDrawable.invalidateSelf();
		myBitmape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		myCanvas = new Canvas(myBitmape);
		myCanvas.drawColor(Color.TRANSPARENT);
		invalidate();
		erasorRect = new RectF(0, 0, width, height);
        selectPageView.setLayoutParams(new LayoutParams(width,height));
        selectPageView.setBackgroundColor(blueOpac);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = (int) px(MainActivity.PAGEMARGINV);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(lp);

    }

	// Json Methods
	private void writePaths(JsonWriter writer,ArrayList<CustomPath> paths) throws IOException {
		writer.beginArray();
		for(CustomPath path : paths){
			int ind = path.getIndicator();
			if(ind==0 || ind==60 || ind==40){
				path.writeJson(writer);
			}
		}
		writer.endArray();
	}

	private ArrayList<CustomPath> readPaths(JsonReader reader) throws IOException {
		ArrayList<CustomPath> paths = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()){
			CustomPath path = new CustomPath(0);
			path.readJson(reader);
			paths.add(path);
		}
		reader.endArray();
		return paths;
	}

	private void writeTexts(JsonWriter writer, ArrayList<Custom_TextEdit> texts) throws IOException {
		writer.beginArray();
		for(Custom_TextEdit text : texts){
			text.writeJson(writer);
		}
		writer.endArray();
	}

	private ArrayList<Custom_TextEdit> readTexts(JsonReader reader) throws IOException {
		ArrayList<Custom_TextEdit> texts = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()){
			Custom_TextEdit text = new Custom_TextEdit(getContext());
			text.readJson(reader);
			texts.add(text);
		}
		reader.endArray();
		return texts;
	}
    
    
    
    
    
}
