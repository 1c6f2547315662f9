package dz.zary.alkalem;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {

    private Canvas myCanvas;

    private Paint mypaint = new Paint();

    private ArrayList<CustomPath> mpaths = new ArrayList<CustomPath>();

    private ArrayList<CustomPath> redo = new ArrayList<CustomPath>();

    private ArrayList<Custom_TextEdit> textViewList=new ArrayList<>();

    private ArrayList<Custom_TextEdit> selectiontextlist = new ArrayList<>();

    private boolean hasTextSelected = false,
            hasImageSelected = false;

    private boolean isRectSelector = false,
            isPointSelector = false,
            isMoveSelect = false;

    private NewFileFrag myfrag;

    private Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private boolean hasSelection = false;

    private RectF erasorRect;

    private Paint erasorpainter;

    private Xfermode erasorMode;

    private MaskFilter mEmboss, mBlur;

    private boolean showMoveSelect;

    private int color, alphaColor;
    private float strokeWidth;
    private boolean isFill, isFill_Stroke;
    private float spaceDash=5F,spaceImg=5F;

    private Bitmap bitmapFgeoImg;
    private boolean isFgeoImgJPG = false;
    private int wImg=0,hImg=0;
    private boolean withDash=false,withImg=false;
    private CustomPath.PATHEFFECT dasheffect= CustomPath.PATHEFFECT.dash;


    private  boolean isImgTranslated=true;

    private boolean isSoft;
    private float softnessVal;

    private boolean isEmbosMask;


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

}
