package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {
    private Bitmap myBitmape;


    private Bitmap bitmapFgeoImg;
    private boolean isFgeoImgJPG;

    private Bitmap tempBitmap;
    private Bitmap erasorBitmap;
    private Bitmap erasorBitmapSrc;
    private Bitmap moveBitmapSel;
    private Bitmap borderRotateBit;
    private Path rectPath_selector = new Path();

    private ArrayList<PointF> polygPoints;


    private CustomPath movePathMarker;
    private CustomPath mypath;
    private CustomPath brushPaths;
    private ArrayList<CustomPath> mpaths = new ArrayList<>();
    private ArrayList<CustomPath> redo = new ArrayList<>();
    private ArrayList<CustomPath> selectionList = new ArrayList<>();

    private Custom_TextEdit custom_textEdit;
    private ArrayList<Custom_TextEdit> textViewList = new ArrayList<>();

    private NewFileFrag myfrag;

    private InputMethodManager imm;

    private int pgIndice = 0;
    private int ed_width;
    int wsl;


    private boolean takemodifadded = false;; private boolean takemove=false; private boolean rotate=false;

    private boolean isRadiusConfig = false;

    private boolean isConfigClick = false;

    private boolean imageClosed = false;

    private boolean isConfigClick1 = false;
    private boolean isConfigClick2 = false;
    private boolean isConfigClick3 = false;
    private boolean isConfigClick4 = false;
    private boolean isConfigClick5 = false;
    private boolean isConfigClick6 = false;
    private boolean isnotClose = false;
    private boolean isRectSelector = false;
    private boolean isPointSelector = false;
    private boolean showPointSelect;
    private boolean isMoveSelect = false;
    private boolean showMoveSelect;
    private boolean isMarker = false;
    private boolean softkey =false;
    private boolean imageModifadded= false;

    public static int TEXTSPACE;

    private float strokeWidth,mX0,mY0,crx,cry,crRadius,mX,mY,selecX,selecY,offdx,offdy,selMoveX,selMoveY,
            xl,xr,yt,yb,xst,xsw,yst,ysw,cx,cy,trxt,trxl,trxr,tryt,tryl,tryr;
    private float mediumX, mediumY, dyStAngle, dySwAngle;
    private float ltx, lty, rtx, rty, rbx, rby, lbx, lby;
    private float softnessVal;
    private float mteta0 = 0;
    private float spaceDash = 5, spaceImg = 5;

    private int color, alphaColor;
    private int curv_counter, curv_step;
    private int ran = 0;
    private int ltrb = 1;

    private boolean findSelectedShape = false,
            brushmove = false;
    private boolean invers = false;
    private boolean withDash = false, withImg = false;
    private boolean isImgTranslated = true;
    private boolean startfgeo = false, addpolygPoint = false;
    private boolean isFill, isFill_Stroke, isSoft, isEmbosMask;
    private boolean newTextActive;

    private CustomPath.PATHEFFECT dasheffect = CustomPath.PATHEFFECT.dash;

    private CustomPath undoShape;

    private ArrayList<PointsAnd> pbs = new ArrayList<>();


    /**
     * Precomputed offset, width and opacity factor for one sub-stroke of the pipeline pen ring.
     * The offsets are relative to the finger, so one ring can be reused at every touch point of a
     * stroke.
     */
    private class PointsAnd {
        float dx; float dy; float width; float opacFactor;
        private PointsAnd(float x, float y, float width, float opacFactor) {
            this.dx = x;
            this.dy = y;
            this.width = width;
            this.opacFactor = opacFactor;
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
                // moveBitmapSel must already be loaded here, because its width sets the size of
                // the move handle's hit area. The shape scan above has already run when this check
                // happens. A tap on the handle therefore still counts as a handle tap and keeps
                // the session, even if it also fell inside a shape rect.
                RectF intrect = rectCounter2(selMoveX, selMoveY, moveBitmapSel.getWidth() / 2f);
                if (intrect.contains(xFinger, yFinger)) return;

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
            if (PainterTools.mtypefgeo == PainterTools.TYPEGEO.rectangle) {
                cx = xFinger; cy = yFinger;
                // takemodifadded means the previous shape is still editable after its creation.
                // findSelectedShape means it was picked from the selection. Either way, the
                // handles of mypath are live.
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
                }
                if (findSelectedShape) {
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        polygPoints = mypath.getPolygonePoints();
                        return;
                    }
                    // While a polygon is still open, a tap away from its handles neither finishes
                    // it nor starts a new one. The touch is left for the move/up logic to add a
                    // vertex.
                    if (isnotClose) return;
                    if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        return;
                    }
                    else if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
                if (findSelectedShape || takemodifadded) {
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
                        takemove = true; mX = xFinger; mY = yFinger;
                        polygPoints = mypath.getPolygonePoints();
                        return;
                    }
                    if (isnotClose) return;
                    if (takemodifadded) takemodifadded = false;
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
                        mypath.setImgPathCheck(true);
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
            if (takemodifadded) {
                if (PainterTools.option != PainterTools.CONTROLE.move) updatePage();
                takemodifadded = false;
            }
        }
        if (PainterTools.option == PainterTools.CONTROLE.image) {
            mX0 = xFinger; mY0 = yFinger;
            // Image handles only work while the image is selected or still editable after
            // placement.
            if (findSelectedShape || imageModifadded) {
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
                // ltrb numbers the corner handles clockwise from the top-left (1..4). The corner
                // positions ltx..lby are the rotated ones computed elsewhere, not xl/yt.
                if (rectCounter(ltx, lty).contains(xFinger, yFinger))  {
                    ltrb = 1; return;
                }
                else if (rectCounter(rtx, rty).contains(xFinger, yFinger))  {
                    ltrb = 2; return;
                }
                else if (rectCounter(rbx, rby).contains(xFinger, yFinger))  {
                    ltrb = 3; return;
                }
                else if (rectCounter(lbx, lby).contains(xFinger, yFinger))  {
                    ltrb = 4; return;
                }
                else if (rectCounter2(((xl+xr) / 2), ((yt+yb) / 2), moveBitmapSel.getWidth() / 2f).contains(xFinger, yFinger)) {
                    takemove = true; mX = xFinger; mY = yFinger;
                    return;
                }
                else if (rectCounter2((xLtmax + px(wsl) + borderRotateBit.getWidth() / 2f),((yt+yb) / 2), borderRotateBit.getWidth() / 2f).contains(xFinger, yFinger)) {
                    rotate = true; mteta0 = mypath.getTeta();
                    return;
                }
                else if (imageModifadded) imageModifadded = false;
            }
            if (findSelectedShape){
                PainterTools.option = PainterTools.option_returnState;
                PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
            }
            else imageClosed = true;
        }
        else {
            // Leaving the image tool commits a still-editable image, except when switching to
            // move.
            if (imageModifadded) {
                if (PainterTools.option != PainterTools.CONTROLE.move) updatePage();
                imageModifadded = false;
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
                brushmove = true;
                pbs.clear();
                // The brush pen builds its sub-strokes during the move. Here it only resets the
                // ring, the random spread ran and the direction flag.
                ran = 10;
                invers = true;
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
            softkey = true;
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
            if (softkey) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                if (custom_textEdit != null) {
                    custom_textEdit.setEnabled(false);
                    custom_textEdit.setEnableTouch(false);
                    newTextActive = false;
                }
                softkey = false;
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

}
