package dz.zary.alkalem;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {
    private ArrayList<Custom_TextEdit> textViewList = new ArrayList<>();
    private ArrayList<PointF> polygPoints;
    private ArrayList<PointsAnd> pbs = new ArrayList<>();
    private Bitmap tempBitmap;
    private Bitmap moveBitmapSel;
    private Bitmap centerRotateBit;
    private Bitmap erasorBitmap;
    private Bitmap myBitmape;
    private Canvas myCanvas;
    private Paint mypaint = new Paint();
    private Path rectPath_selector = new Path();
    private RectF selectorRect = new RectF();
    private CustomPath mypath;
    private boolean addpolygPoint = false, isBlackTailEffect;
    private boolean takemove = false;
    private boolean imageClosed = false, isConfigClick = false, isnotClose = false, isRadiusConfig = false, rotate = false;
    private boolean isConfigClick1 = false, isConfigClick2 = false, isConfigClick3 = false, isConfigClick4 = false, isConfigClick5 = false, isConfigClick6 = false;
    private Paint mBitmapPaint = new Paint(4);
    private float mediumX, mediumY;
    private float offdx, offdy;
    private int pgIndice = 0, color, alphaColor;
    private float selecX, selecY, crRadius;
    private float mX0, mY0, mX, mY;
    private float selMoveX, selMoveY, seldx, seldy;
    private float strokeWidth;
    private float xl, yt, xr, yb, dyStAngle, dySwAngle, crx, cry;
    private float cx, cy;
    private float trxt, tryt, trxl, tryl, trxr, tryr;
    private float shadL = 6.0F, mteta0 = 0.0F;
    private int ltrb = 1;
    private float[] t_hx0 = new float[4];
    private float[] t_hy0 = new float[4];
    private boolean isEmbosMask, isSoft;
    private float softnessVal;
    private float lby, lbx, lty, ltx, rbx, rby, rtx, rty;
    private Shader shader;
    /**
     * brush editor
     */
    private CustomPath brushPaths;
    private int curv_step, curv_counter, ran = 0;
    private boolean brushmove = false, invers = false;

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
                        // over strokeWidth * shadL pixels on both axes. MIRROR tiling makes the
                        // fade repeat back and forth along the stroke. With width 4 and shadL 6,
                        // one ramp covers 24 px in x and y.
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, color);
                        isBlackTailEffect = true;
                    } else {
                        // isBlackTailEffect makes the shader reset happen once, on the first move
                        // after the effect is turned off, and not on every later move.
                        if (isBlackTailEffect) {
                            brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                            isBlackTailEffect = false;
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
                float strkettp = strokeWidth / 3;
                // The angle is measured with the axes swapped: atan2(-dx, dy). Its cosine and sine
                // give a unit vector perpendicular to the stroke direction, so each dds entry
                // moves its sub-path sideways from the centre line.
                float dlt = (float) Math.atan2(mX - x, y - mY);
                // There are four lateral offsets, in units of stroke width: -2/3, -1/2, 0 and
                // +1/2. Their count has to match the 4-slot t_hx0/t_hy0 arrays and the fixed
                // indexes 0 to 3 used below.
                float[] dds = new float[]{-2 * strokeWidth / 3, -strokeWidth / 2, 0, strokeWidth / 2};
                int cpp = 0;
                // brushmove is true only for the first move of a stroke. That step builds the pbs
                // offsets and the sub-paths. Later moves only update the offsets.
                if (brushmove) {
                    for (float dd : dds) {
                        //pts points initialization
                        float dlx = dd * (float) Math.cos(dlt);
                        float dly = dd * (float) Math.sin(dlt);
                        // This appends to pbs and never clears it here. The fixed indexes
                        // cpp..cpp+3 with cpp = 0, and the per-point arrays, assume pbs was empty
                        // before this stroke began.
                        pbs.add(new PointsAnd(dlx, dly, strkettp, 1.00f));
                    }
                    // Each strand gets a different opacity, from 70% to 100% of alphaColor, so the
                    // strands of the brush look uneven.
                    pbs.get(cpp).setOpacFactor(0.70f);
                    pbs.get(cpp + 1).setOpacFactor(0.80f);
                    pbs.get(cpp + 2).setOpacFactor(1.00f);
                    pbs.get(cpp + 3).setOpacFactor(0.70f);
                    // The outer strand, at index 0, is made thinner: a ninth of the stroke width,
                    // compared with a third for the others.
                    pbs.get(cpp).setWidth(strkettp / 3);
                    int cp = 0;
                    for (PointsAnd p : pbs) {
                        // The alpha is truncated to an int. With alphaColor 200 and a factor of
                        // 0.70, the strand's alpha is 140.
                        CustomPath m_path = new CustomPath(color, p.width, (int) ((float) alphaColor * p.opacFactor), null, false, false, isEmbosMask);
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
                    brushPaths.getBrushPathsArray().get(1).setPathEffectis(CustomPath.PATHEFFECT.brushEd, strkettp);
                    brushPaths.getBrushPathsArray().get(2).setPathEffectis(CustomPath.PATHEFFECT.brushMd, strkettp);
                    brushPaths.getBrushPathsArray().get(3).setPathEffectis(CustomPath.PATHEFFECT.brushSt, strkettp);
                    brushmove = false;
                } else {
                    // Later moves recompute each strand's lateral offset from the current
                    // direction, so the strands turn with the stroke.
                    int p = 0;
                    for (float dd : dds) {
                        pbs.get(p).setDx(dd * (float) Math.cos(dlt));
                        pbs.get(p++).setDy(dd * (float) Math.sin(dlt));
                    }
                    // Strand 0 swings between about 1 and 0.74 stroke widths from the centre:
                    // 1/(ran+3) + 2/3 for ran from 0 to 10. With ran 0 and width 12 the offset is
                    // 12 px. With ran 10 it is about 8.9 px.
                    pbs.get(cpp).setDx(-strokeWidth * (1f / (ran + 3) + 2f / 3) * (float) Math.cos(dlt));
                    pbs.get(cpp).setDy(-strokeWidth * (1f / (ran + 3) + 2f / 3) * (float) Math.sin(dlt));
                    // ran is an int. Adding or subtracting 1.5f truncates on assignment, so from
                    // ran = 0 the sequence steps 0, 1, 2, … while rising and 10, 8, 7, … while
                    // falling. It bounces between 0 and 10 to make strand 0 wobble.
                    if (invers) {
                        ran -= 1.5f;
                    } else {
                        ran += 1.5f;
                    }
                    if (ran > 10) {
                        invers = true;
                        ran = 10;
                    } else if (ran < 0) {
                        invers = false;
                        ran = 0;
                    }
                    myBitmape = tempBitmap.copy(tempBitmap.getConfig(), tempBitmap.isMutable());
                    myCanvas.setBitmap(myBitmape);
                    for (int i = 0; i <= brushPaths.getBrushPathsArray().size() - 1; i++) {
                        brushPaths.getBrushPathsArray().get(i).quadTo(mX + pbs.get(i).dx, mY + pbs.get(i).dy, (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2);
                        brushPaths.getBrushPathsArray().get(i).getPathJsonPtS().add(new float[]{2, mX + pbs.get(i).dx, mY + pbs.get(i).dy, (mX + pbs.get(i).dx * 2 + x) / 2, (mY + pbs.get(i).dy * 2 + y) / 2});
                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL,new int[] {Color.BLACK, color}, null,Shader.TileMode.MIRROR);
                            brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, color);
                            isBlackTailEffect = true;
                        } else {
                            if (isBlackTailEffect) {
                                brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                                isBlackTailEffect = false;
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
                    shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL,new int[] {Color.BLACK, PainterTools.strokeColor}, null,Shader.TileMode.MIRROR);
                    mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, PainterTools.strokeColor);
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
                    txt.offsetTExt(seldx, seldy);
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
            // For shapes, takemove translates all stored bounds by the per-event delta. Otherwise
            // the bounds are rebuilt from the start point and the current point.
            if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.rectangle) {
                //*************** rectangle ***********************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    // The move handle is centred on the shape. Both offsets subtract half its
                    // width, so it is centred correctly only for a square handle bitmap.
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.roundRect) {
                //*************** round rectangle ***********************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                // case losange margin
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.losange) {
                //************* losange margin  *****************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                //case triangle
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.triangle) {
                //enable triangle margin ******************************
                mypath.reset();
                // The triangle keeps its own three vertices: top, left and right. Moving shifts
                // all of them.
                if (takemove) {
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
                if (takemove) {
                    // The move handle sits at the triangle's centroid, the mean of its three
                    // vertices.
                    myCanvas.drawBitmap(moveBitmapSel, (trxt + trxr + trxl) / 3 - moveBitmapSel.getWidth() / 2f, (tryt + tryr + tryl) / 3 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
                // case  circle
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.circle) {
                //circle case ************************************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, crx - moveBitmapSel.getWidth() / 2f, cry - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.elipse) {
                //oval cas ****************************************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.line) {
                //***************** line case **********************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.singleArrow) {
                // draw one arrow ***************************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.doubleArrow) {
                //**************** case double arrow ***********************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, (xl + xr) / 2 - moveBitmapSel.getWidth() / 2f, (yb + yt) / 2 - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }
                invalidate();
            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.polygone) {
                //*************  polygone  ************************

                if (Math.abs(x - mX0) < px(4) && Math.abs(y - mY0) < px(4)) {
                    return;
                }
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
                    myCanvas.drawBitmap(moveBitmapSel, mediumX - moveBitmapSel.getWidth() / 2f, mediumY - moveBitmapSel.getWidth() / 2f, mBitmapPaint);
                }

                invalidate();

            } else if(PainterTools.mtypefgeo== PainterTools.TYPEGEO.arc){
                // case arc and cham *************************
                mypath.reset();
                if (takemove) {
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
                if (takemove) {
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
                if (takemove) {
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
                if (takemove) {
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
            if (takemove) {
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
                // ltrb selects the corner being dragged: 1 top-left, 2 top-right, 3 bottom-right,
                // anything else bottom-left. The pivot is the midpoint between the finger and the
                // opposite corner, read from the corner fields, which imgBorderControllers is
                // expected to keep current.
                if (ltrb==1) {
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
                } else if (ltrb==2) {
                    cx = (lbx + x) / 2;
                    cy = (lby + y) / 2;
                    hxxy = xyRotate(x, y, 360 - mypath.getTeta(), cx, cy);
                    float xx = hxxy[0];
                    float yy = hxxy[1];
                    xr = xx;
                    yt = yy;
                    xl += xx - xxx;
                    yb += yy - yyy;
                } else if (ltrb==3) {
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
            if (takemove) {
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
     * Per-strand brush settings: a lateral offset from the centre line, a stroke width, and an
     * opacity factor applied to alphaColor.
     */
    private class PointsAnd {
        float dx;
        float dy;
        float width;
        float opacFactor;

        private PointsAnd(float dx, float dy, float width, float opac) {
            this.dx = dx;
            this.dy = dy;
            this.width = width;
            this.opacFactor = opac;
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
