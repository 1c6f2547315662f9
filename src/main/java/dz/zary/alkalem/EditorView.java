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
   private boolean takemodifadded=false;
   private boolean takemove=false;
   private boolean rotate=false;
   boolean start;
   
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
   private boolean softkey=false;
   private boolean showPointSelect,showMoveSelect;
   private boolean imageModifadded=false;
   private Bitmap pointBitmapSelc,moveBitmapSel;

   private float selecX,selecY,selMoveX,selMoveY;
   private float seldx,seldy,offdx,offdy;
   private boolean findSelectedShape=false;
   private ArrayList<PointsAnd> pbs=new ArrayList<>();


   private float mediumX,mediumY;
   private int curv_counter,curv_step;




   private boolean brushmove=false;
   private int ran=0;
   private boolean invers=false;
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
   
   
   private float shadL=6,shadP=1;
   private View selectPageView;
   private boolean selectPageAdded=false;
   private float mteta0=0;
   private int ltrb=1;
   private float[] t_hx0=new float[4];
   private float[] t_hy0=new float[4];
   int idstart=-1;


    private int ed_width,ed_height,skyColor,blueOpac;
    private MaskFilter mEmboss,mBlur;
    private float trxt,tryt,trxl,tryl,trxr,tryr;
    int wsl;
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
       wsl=10;
       if(MainActivity.isPhone)wsl=7;
       // The move handle is scaled to three times wsl in density-independent units. With wsl 10 on
       // a tablet, that is px(30) on each side; with wsl 7 on a phone, it is px(21).
       moveBitmapSel=Bitmap.createScaledBitmap(moveBitmapSel,(int)px(wsl*3),
              (int)px(wsl*3),true);

      //erasor
      erasorBitmapSrc=BitmapFactory.decodeResource(cont.getResources(),R.drawable.erasor_bitm3);
      // The eraser cursor is a fixed 20x20 pixels and is not scaled by density, unlike the other
      // handles.
      erasorBitmap=Bitmap.createScaledBitmap(erasorBitmapSrc,20,20,false);

      //rotate
      borderRotateBit=BitmapFactory.decodeResource(cont.getResources(), R.drawable.border_rotation);
      // The rotation handles are twice the size of the move handle, at px(wsl*6) on each side.
      borderRotateBit=Bitmap.createScaledBitmap(borderRotateBit,
              (int)px(wsl*6), (int)px(wsl*6), true);
      centerRotateBit=BitmapFactory.decodeResource(cont.getResources(), R.drawable.center_rotation);
      centerRotateBit=Bitmap.createScaledBitmap(centerRotateBit, (int)px(wsl*6),
              (int)px(wsl*6), true);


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

            int pasY,pasX;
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
    
    
    
    
    
}
