package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.util.ArrayList;

/**
 * Canvas editor view; undo pops the newest CustomPath off mpaths, reverses it by its indicator
 * code, and pushes the same object onto redo.
 */
public class EditorView extends RelativeLayout {

    private ArrayList<CustomPath> mpaths = new ArrayList<>();
    private ArrayList<CustomPath> redo = new ArrayList<>();
    private ArrayList<Custom_TextEdit> textViewList = new ArrayList<>();

    private int color;

    private boolean hasTextSelected = false;
    private boolean hasImageSelected = false;
    private boolean isUndoAction = false;
    private boolean hasSelection = false;
    private ArrayList<Custom_TextEdit> selectiontextlist = new ArrayList<>();

    int wsl;

    private NewFileFrag myfrag;

    private Bitmap moveBitmapSel;
    private Bitmap borderRotateBit;

    private float xl, xr, yt, yb;

    // corners of the selection border (left/right, top/bottom)
    private float ltx;
    private float lty;
    private float lbx;
    private float lby;
    private float rtx;
    private float rty;
    private float rbx;
    private float rby;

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
                    // handle at the centre, then the rotate handle placed wsl pixels right of xr.
                    pth.getMshapeRects().clear();
                    pth.getMshapeRects().add(rectCounter(ltx, lty));
                    pth.getMshapeRects().add(rectCounter(lbx, lby));
                    pth.getMshapeRects().add(rectCounter(rtx, rty));
                    pth.getMshapeRects().add(rectCounter(rbx, rby));
                    pth.getMshapeRects().add(rectCounter2((xl + xr) / 2, (yt + yb) / 2, (float) moveBitmapSel.getWidth() / 2));
                    pth.getMshapeRects().add(rectCounter2(xr + px(wsl) + (float) borderRotateBit.getWidth() / 2, (yt + yb) / 2, (float) borderRotateBit.getWidth() / 2));
                    pth.getmBounds().clear();
                    pth.maddBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);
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
                ur.getText().setTextColor(ur.getUndoColor());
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
            pathSel.getMshapeRects().add(rectCounter2(xr + px(wsl) + (float) borderRotateBit.getWidth() / 2, (yt + yb) / 2, (float) borderRotateBit.getWidth() / 2));
            pathSel.getmBounds().clear();
            pathSel.maddBoundForLosange(ltx, lty, rtx, rty, rbx, rby, lbx, lby);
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
}
