package dz.zary.alkalem;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EditorView extends RelativeLayout {


    private Bitmap myBitmape;
    private Canvas myCanvas;

    private CustomPath mypath;

    private RectF erasorRect;
    private Paint erasorpainter;



    private Paint mypaint = new Paint();
    private ArrayList<CustomPath> mpaths = new ArrayList<>();
    private ArrayList<CustomPath> redo = new ArrayList<>();
    private ArrayList<Custom_TextEdit> textViewList = new ArrayList<>();

    private boolean imageClosed = false;
    private boolean hasTextSelected = false;
    private boolean hasImageSelected = false;

    private boolean isRectSelector = false;
    private boolean isPointSelector = false;


    // localisation point

    private float xr, xl, yt, yb;
    private int skyColor;


    private Bitmap tempBitmap;

    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);

    private int ed_width, ed_height;

    private boolean hasSelection = false;
    private boolean softkey = false;
    private boolean imageModifadded = false;
    private boolean findSelectedShape = false;

    private Bitmap moveBitmapSel;
    private Bitmap borderRotateBit;
    int wsl ;

    private float rtx, rty, rbx, rby, ltx, lty, lbx, lby;

    private InputMethodManager imm;
    private Custom_TextEdit selectionText;
    private Custom_TextEdit custom_textEdit;
    private ArrayList<Custom_TextEdit> selectiontextlist = new ArrayList<>();
    private View selectPageView;

    private boolean selectPageAdded = false;
    private NewFileFrag myfrag;


    public void past() {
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
            softkey = true;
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


    public boolean pastImage(Uri u, String ext) {
        boolean pastImage = false;
        try {
            mypath = new CustomPath(40);
            // Any extension not in this list, including an empty one, marks the image as JPG.
            if (!ext.equalsIgnoreCase("png") && !ext.equalsIgnoreCase("gif")
                    && !ext.equalsIgnoreCase("bmp") && !ext.equalsIgnoreCase("tif")
                    && !ext.equalsIgnoreCase("tiff") && !ext.equalsIgnoreCase("gp2"))
                mypath.setJPG(true);
            ParcelFileDescriptor parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(u, "r");
            if (parcelFileDescriptor != null) {
                // If the stream cannot be decoded, im is null and the next line throws; the
                // NullPointerException catch below shows the error message.
                Bitmap im = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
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
                parcelFileDescriptor.close();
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

                mypath.maddBounds2(xl, yt, xr, yb);

                mypath.getMshapeRects().clear();

                // Handle rects in fixed order: four corners, then the move handle at the centre,
                // then the rotate handle to the right of the box. The rotate handle sits px(wsl)
                // plus half its bitmap width past xr, matching where drawImageControllers draws
                // it.
                mypath.getMshapeRects().add(rectCounter(xl, yt));
                mypath.getMshapeRects().add(rectCounter(xl, yb));
                mypath.getMshapeRects().add(rectCounter(xr, yt));
                mypath.getMshapeRects().add(rectCounter(xr, yb));
                mypath.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, moveBitmapSel.getWidth()/2f));
                mypath.getMshapeRects().add(rectCounter2(xr + px(wsl)+borderRotateBit.getWidth()/2f, (yt + yb) / 2,borderRotateBit.getWidth()/2f));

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
                pastImage = true;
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
        return pastImage;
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
        myCanvas.drawBitmap(borderRotateBit, right+px(wsl), ((yb + yt) / 2 - borderRotateBit.getWidth() / 2f), mBitmapPaint);

        imageModifadded = true;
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
            addPage.maddBounds2(-5f, -5f, -3f, -3f);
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
}
