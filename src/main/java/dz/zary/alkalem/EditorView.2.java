package dz.zary.alkalem;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {
    private static final float SELECTOR_RADIUS = 4.0f;

    private int ed_width;
    private int ed_height;
    private Canvas myCanvas;
    private Bitmap myBitmape;
    private Paint mypaint = new Paint();
    private Paint selectorPaint;
    private float selecX;
    private float selecY;
    private float selMoveX;
    private float selMoveY;

    private Bitmap pointBitmapSelc;
    private Bitmap moveBitmapSel;

    private Path rectPath_selector = new Path();
    private RectF selectorRect = new RectF();
    private boolean showPointSelect;
    private boolean showMoveSelect;

    private Drawable edDrawable;
    private int backColor;
    private Bitmap backBitmap;
    private ArrayList<CustomPath> mpaths = new ArrayList<CustomPath>();
    private Custom_TextEdit selectionText;
    private ArrayList<Custom_TextEdit> textViewList = new ArrayList<Custom_TextEdit>();
    private boolean hasTextSelected = false;
    private boolean hasImageSelected = false;
    private boolean isUndoAction = false;
    private boolean isRectSelector = false;
    private boolean isPointSelector = false;
    private boolean isMoveSelect = false;
    private boolean isMarker = false;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private boolean hasSelection = false;

    private RectF computedRect = new RectF();
    private float[] pointsXY = new float[2];
    private PathMeasure pathMeasSel = new PathMeasure();
    private float xl, yt, xr, yb;
    private float seldx, seldy;
    private ArrayList<Custom_TextEdit> selectiontextlist = new ArrayList<Custom_TextEdit>();
    private RectF erasorRect;
    private Paint erasorpainter;
    private int skyColor;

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
}
