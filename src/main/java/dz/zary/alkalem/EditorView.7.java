package dz.zary.alkalem;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {

    private Bitmap myBitmape;
    private Canvas myCanvas;
    private Paint mypaint = new Paint();
    private Path rectPath_selector = new Path();
    private RectF selectorRect = new RectF();
    private ArrayList<CustomPath> mpaths = new ArrayList<CustomPath>();
    private ArrayList<CustomPath> redo = new ArrayList<CustomPath>();
    private Bitmap tempBitmap;
    private CustomPath mypath;
    private CustomPath brushPaths;
    private CustomPath undoShape;
    private CustomPath movePathMarker;
    private NewFileFrag myfrag;
    private float cx, cy, mX0, mY0, mX, mY, selecX, selecY, seldx, seldy, selMoveX, selMoveY,
            offdx, offdy;
    private int pgIndice = 0;
    private ArrayList<PointF> polygPoints;
    private boolean takemodifadded = false,
            takemove = false,
            rotate = false,
            isRadiusConfig = false;
    private float ltx, lty,
            lbx, lby,
            rbx, rby,
            rtx, rty;

    private boolean isConfigClick = false,
            imageClosed = false,
            isConfigClick1 = false,
            isConfigClick2 = false,
            isConfigClick3 = false,
            isConfigClick4 = false,
            isConfigClick5 =false,
            isConfigClick6 =false,
            isnotClose = false,
            showPointSelect;
    private float crx, cry, crRadius;
    private Shader shader;
    private int color;
    private float strokeWidth;
    private boolean isBlackTailEffect;
    private float xl, xr, yt, yb;
    private float trxt, tryt, trxl, tryl, trxr, tryr;
    private Bitmap moveBitmapSel;
    private float xst,
            yst,xsw,ysw;
    private float mediumX, mediumY;
    private float dyStAngle, dySwAngle;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private boolean imageModifadded = false;
    private boolean findSelectedShape = false;
    private ArrayList<PointsAnd> pbs = new ArrayList<>();
    private PathMeasure pathMeasure = new PathMeasure();
    private boolean startfgeo = false;
    private boolean addpolygPoint = false;
    private float shadL = 6.0F;
    private float shadP = 1.0F;
    private float mteta0 = 0.0F;
    private int ltrb = 1;
    int wsl;
    private Bitmap borderRotateBit;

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
                        // A tap uses a short gradient (shadP = 1 stroke width) and a full stroke
                        // uses a longer one (shadL = 6 widths). For width 10, the tap gradient
                        // runs 10 px along each axis from (mX0, mY0) and the stroke gradient runs
                        // 60 px.
                        if (PainterTools.blackTailEffect) {
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, PainterTools.strokeColor);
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
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, PainterTools.strokeColor);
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
                            shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                            mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadP, mY0 + strokeWidth * shadP, PainterTools.strokeColor);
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
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR);
                        mypath.m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, PainterTools.strokeColor);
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
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, color);
                        isBlackTailEffect = true;
                    } else if (isBlackTailEffect) {
                        brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                        isBlackTailEffect = false;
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
                        shader = new LinearGradient(mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
                        brushPaths.getBrushPathsArray().get(i).m_setShader(shader, mX0, mY0, mX0 + strokeWidth * shadL, mY0 + strokeWidth * shadL, color);
                        isBlackTailEffect = true;
                    } else if (isBlackTailEffect) {
                        brushPaths.getBrushPathsArray().get(i).m_setShader(null);
                        isBlackTailEffect = false;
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
                mypath.lineTo(x + strokeWidth / 4, y + strokeWidth / 4);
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

                    // The rotate handle sits wsl px plus half its icon width to the right of xr,
                    // at mid-height.
                    pth.getMshapeRects().add(rectCounter2(xr + px(wsl) + ((float) borderRotateBit.getWidth() / 2), (yt + yb) / 2, ((float) borderRotateBit.getWidth() / 2)));

                    pth.getmBounds().clear();
                    pth.maddBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    // A move shifts all four edges by the drag from the last point (mX, mY).
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
                    isRadiusConfig = false;
                    takemodifadded = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;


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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                        trxt +=  dx;
                        tryt +=  dy;
                        trxl +=  dx;
                        tryl +=  dy;
                        trxr +=  dx;
                        tryr +=  dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;
                        crx += dx;
                        cry +=  dy;
                    takemove = false;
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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;

                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;

                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    isConfigClick = false;
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;
                    for (PointF pgpnt : polygPoints) {
                        pgpnt.x +=  dx;
                        pgpnt.y +=  dy;
                    }
                    mediumX +=  dx;
                    mediumY +=  dy;
                    takemove = false;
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
                        // This compares PointF references, not coordinates.
                        if (mypath.getPolygonePoints().get(i) != undoShape.getPthUndoList().get(0).getPolygonePoints().get(i)) { //a point had changed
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
                    if (takemodifadded) {
                        return;
                    }
                    takemove = false;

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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;
                    xl +=  dx;
                    xr +=  dx;
                    yt +=  dy;
                    yb +=   dy;
                    takemove = false;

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
                    if (takemodifadded) {
                        return;
                    }
                    isConfigClick = false;
                    takemove = false;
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
                if (takemove) {
                    float dx = x - mX;
                    float dy = y - mY;
                    for (PointF pgpnt : polygPoints) {
                        pgpnt.x +=  dx;
                        pgpnt.y +=  dy;
                    }
                    mediumX +=  dx;
                    mediumY +=  dy;
                    takemove = false;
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
                        if (mypath.getPolygonePoints().get(i) != undoShape.getPthUndoList().get(0).getPolygonePoints().get(i)) { //a point had changed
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
                imageModifadded = false;
                PainterTools.option = PainterTools.option_returnState;
                PainterTools.option_returnState = PainterTools.CONTROLE.neutre;

                return;
            }

            if (takemove) {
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
                takemove = false;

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
                if (ltrb == 1) {

                    xc = (rbx + x) / 2;
                    yc = (rby + y) / 2;
                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    left = cur[0];
                    top = cur[1];

                    this.xl = left;
                    this.yt = top;
                    this.xr += left - rsposx;
                    this.yb += top - rsposy;

                } else if (ltrb == 2) {

                    xc = (lbx + x) / 2;
                    yc = (lby + y) / 2;
                    float[] cur = xyRotate(x, y, teta, xc, yc);
                    right = cur[0];
                    top = cur[1];

                    this.xr = right;
                    this.yt = top;
                    this.xl += right - rsposx;
                    this.yb += top - rsposy;


                } else if (ltrb == 3) {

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
            mypath.getMshapeRects().add(rectCounter2(xr + px(wsl) + ((float) borderRotateBit.getWidth() / 2), (yt + yb) / 2, ((float) borderRotateBit.getWidth() / 2)));
            mypath.getmBounds().clear();
            mypath.maddBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);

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

}
