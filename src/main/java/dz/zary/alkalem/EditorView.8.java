package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {

    private Paint mypaint = new Paint();

    private float xl, yt, xr, yb, crx, cry, crRadius;
    private float xst, yst, xsw, ysw, cx, cy;
    //triangle
    private float trxt, tryt, trxl, tryl, trxr, tryr;
    private RectF erasorRect;

    private Canvas myCanvas;
    private Bitmap myBitmape;
    private Bitmap tempBitmap;

    private ArrayList<CustomPath> mpaths = new ArrayList<>();
    private ArrayList<CustomPath> selectionList = new ArrayList<>();
    private Paint erasorpainter;
    private boolean takemodifadded = false;
    private boolean isPointSelector = false;
    boolean start;

    private float mediumX, mediumY;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private Bitmap moveBitmapSel;

    private boolean hasSelection = false;

    private int wImg = 0, hImg = 0;
    private PathMeasure pathMeasure = new PathMeasure();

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
                path.maddBounds2(msa[2], msa[5], msa[2] + wImg, msa[5] + hImg);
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
                path.maddBounds2(msa[2] - Wrect / 2, msa[5] - Hrect / 2, msa[2] + Wrect / 2, msa[5] + Hrect / 2);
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
        // Each handle is a square centered on (x, y) with a half-side of px(wsl), so it scales
        // with screen density.
        return new RectF(x - px(wsl), y - px(wsl), x + px(wsl), y + px(wsl));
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

        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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
        takemodifadded = true;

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

    int idstart = -1;
    int wsl;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        performClick();
        // While isSweep is set the view does not consume touches, so they go to other handlers.
        if (MainActivity.isSweep)
            return false;

        // Only the most recently added pointer, the last index, is tracked.
        final int index = event.getPointerCount() - 1;
        final int id = event.getPointerId(index);
        final float x = event.getX(index);
        final float y = event.getY(index);
        try {
            final int action = event.getActionMasked();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    // touchStart is deferred to the first move, so the stroke begins at the first
                    // reported move position.
                    idstart = id;
                    start = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves from other pointers are ignored, so a second finger does not extend
                    // the current stroke.
                    if (id == idstart) {
                        if (start) {
                            touchStart(x, y);
                            start = false;
                        } else {
                            touchMove(x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger takes over tracking, and the previous pointer's moves are then
                    // ignored.
                    idstart = id;
                    start = true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (id == idstart) {
                        // A tap with no movement still gets a start, so touchUp always follows a
                        // touchStart.
                        if (start) {
                            touchStart(x, y);
                            start = false;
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
                    if (id == idstart) {
                        if (start) {
                            touchStart(x, y);
                            start = false;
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
}
