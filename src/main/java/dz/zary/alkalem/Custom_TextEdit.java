/*
 * A movable, styled text box drawn on an EditorView. It keeps its own size, colour, typeface and
 * style so they can be copied to another box or saved to and loaded from JSON. The styled
 * constructor, copyFrom and readJson each attach a TextWatcher that records every edit as a
 * replace record for undo and redo. Once initialiseParameters has supplied the editor and scroll
 * view, that watcher also lifts the editor so the text stays above the on-screen keyboard. For
 * right-to-left text the right edge, xrRtl, is the anchor, and after a move, undo or redo X is
 * recomputed from the new width once the next layout has run.
 */
package dz.zary.alkalem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class Custom_TextEdit extends AppCompatEditText {

    private int index;
    /**
     * Public and static, so it is shared by every box: true while a right-to-left repositioning
     * timer is pending, false once that timer has placed the text.
     */
    public static boolean textTimerCalled =false;
    private CustomScrollView customScrollView;
    private EditorView editorView;
    private boolean m_isSelected = false;
    private boolean enableTouch = true;
    /**
     * True once the keyboard check has lifted the editor; setEnableTouch uses it to put the editor
     * back at oldPy.
     */
    private boolean edvOffseted = false;
    /**
     * edy0 is the editor's Y after it is reset; marginY is the gap kept above the keyboard, the
     * text size plus 40 dp in pixels.
     */
    private float edy0,marginY;
    /**
     * Filled by measureKeyboardOverlap: textY is the box top, keyY the keyboard's top edge, headY
     * the scroll offset, dkeyBoard the visible height above the keyboard and textBottomY the box
     * bottom; oldPy is the editor's unshifted Y.
     */
    private float textY,keyY,headY,dkeyBoard,textBottomY,oldPy=0;
    /**
     * Background captured when the box is styled or loaded, and put back whenever touch is
     * re-enabled.
     */
    private Drawable originBackGr;
    /**
     * Text that the pending edit is about to replace, captured in beforeTextChanged for the undo
     * record.
     */
    private CharSequence textchangeBefore ="";
    /**
     * Right edge that onLayout holds right-to-left text at; it stays 0 until initialiseParameters
     * sets it, and while it is 0 onLayout leaves the box where it is.
     */
    private float prev_R=0;
    /**
     * When set, the next onLayout stores its right bound in xrRtl, once.
     */
    private boolean readyToUpdatexrRtl =false;
    private boolean textRtl;
    /**
     * Cleared before undo, redo or undoOffset changes the width and set by onLayout; the RTL
     * timers wait for it so that getWidth returns the new width.
     */
    private boolean layoutChange;
    /**
     * Width saved by copyFrom or read from JSON, used when the view has no measured width yet.
     */
    private int m_width = 0;

    /**
     * Right edge of right-to-left text; the box's X is derived as xrRtl minus its width.
     */
    float xrRtl=0;

    private float txtSize;

    public boolean isTextRtl() {
        return textRtl;
    }

    private int txtColor;
    private Typeface txtTypeface;
    private int txtStyleEnum;
    /**
     * Undo takes the last record and moves it to redoStack, redo does the reverse, and every newly
     * recorded edit empties redoStack.
     */
    private final ArrayList<undo_redoVariable> undoStack = new ArrayList<>();
    private final ArrayList<undo_redoVariable> redoStack = new ArrayList<>();
    /**
     * Set before undo or redo replaces text so the watcher does not record that replace as a new
     * edit; the watcher clears it on the next change.
     */
    private boolean undoredoCalled=false;

    /**
     * Sets right-to-left direction from the global text direction but attaches no watcher and sets
     * no style fields, so edits to a box built this way are not recorded for undo.
     */
    public Custom_TextEdit(Context context) {
        super(context);
        if (PainterTools.textdir == PainterTools.TEXTDIR.rightToLeft) {
            textRtl =true;
            setTextDirection(View.TEXT_DIRECTION_RTL);
        }

    }

    private void addUndotextforEditor(){
        editorView.addUndoText(this);
    }

    /**
     * Must run before the keyboard check or resetPosition: stores the editor and scroll view,
     * takes the editor's current Y as the position to return to, makes this the edited text and
     * records the current right edge for onLayout.
     */
    public void initialiseParameters(EditorView edv, NewFileFrag ouv){
        editorView = edv;
        customScrollView = ouv.getScrollView();
        oldPy = editorView.getY();
        PainterTools.editedText = this;
        prev_R = getX() + getWidth();
    }

    public void setReadyToUpdatexrRtl(boolean readyToUpdatexrRtl) {
        this.readyToUpdatexrRtl = readyToUpdatexrRtl;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Marks that a layout has happened, which lets a waiting RTL timer finish.
        layoutChange =true;
            if (readyToUpdatexrRtl) {
                xrRtl = right;
                readyToUpdatexrRtl = false;
            }

        if(textRtl &&enableTouch) {
           if(prev_R ==0){
               return;
           }
           // Keeps the right edge at prev_R while the text grows or shrinks: with prev_R 500, left
           // 300 and right 540, dX is -40 and X becomes 260.
           float dX = prev_R - right;
           if(dX!=0) setX(left+dX);
        }
    }


    /**
     * Applies size, colour and typeface (Typeface.DEFAULT when none is given), takes focus, wraps
     * its content and attaches the watcher for keyboard overlap and undo records.
     */
    public Custom_TextEdit(Context context, float txtSize, int txtColor, Typeface txtTypeface, int txtStyleEnum) {
        super(context);
        if (PainterTools.textdir == PainterTools.TEXTDIR.rightToLeft) {
            textRtl =true;
            setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        this.txtSize = txtSize;
        this.txtColor = txtColor;
        this.txtTypeface = txtTypeface;
        this.txtStyleEnum = txtStyleEnum;
        this.setTextSize(txtSize);
        this.setTextColor(txtColor);
        this.requestFocus();
        if (txtTypeface == null) {
            this.txtTypeface = Typeface.DEFAULT;
        }
        this.setTypeface(this.txtTypeface, this.txtStyleEnum);
        this.originBackGr = this.getBackground();
        this.setCursorVisible(true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int count) {
                // Captures the before characters starting at start, which is the text this edit is
                // about to replace.
                textchangeBefore =  c.subSequence(start, before+start);
            }
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                // Skipped until initialiseParameters has supplied the editor.
                if(editorView!=null) {
                    measureKeyboardOverlap();
                    textBottomY = textY + getHeight();
                    // Lifts the editor just enough for the box bottom to sit marginY above the
                    // keyboard: with edy0 0, box top 900, height 100, keyY 900 and marginY 100,
                    // 1000 exceeds 800, so the editor moves to -200 and the bottom lands at 800.
                    if (textBottomY > keyY - marginY) {
                        editorView.setY(edy0 - (textBottomY - keyY) - marginY);
                        edvOffseted = true;
                    }


                }

                // Only edits that leave more than five characters are recorded. Typing X at index
                // 3 gives the record (3, 3, 4, empty, X): the start, the end of the replaced text,
                // the end of the inserted text, and both texts.
                if(!undoredoCalled && length()>5) {
                    undoStack.add(new undo_redoVariable(start, start + before, start + count, textchangeBefore, c.subSequence(start, start + count)));
                    redoStack.clear();
                    addUndotextforEditor();
                }
                else
                    undoredoCalled=false;
            }
            @Override
            public void afterTextChanged(Editable paramEditable) {
            }
        });


    }


    /**
     * Turns this box into a disabled, untouchable copy of another: style, text, position, padding,
     * direction and right anchor. The text is set before this method adds its watcher, so the copy
     * starts with no undo record.
     */
    public void copyFrom(Custom_TextEdit editText) {
        txtSize = editText.getTxtSize();
        txtColor = editText.getTxtColor();
        txtTypeface = editText.getTxtTypeface();
        txtStyleEnum = editText.getTxtStyleEnum();
        this.setTextSize(txtSize);
        this.setTextColor(txtColor);
        this.setTypeface(txtTypeface, txtStyleEnum);
        this.originBackGr = editText.getOriginBackGr();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setText(editText.getText());
        this.setX(editText.getX());
        this.setY(editText.getY());
        this.setPadding(editText.getPaddingLeft(),editText.getPaddingTop(),editText.getPaddingRight(),editText.getPaddingBottom());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int count) {
                textchangeBefore = c.subSequence(start, before + start);
            }
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (editorView != null) {
                    measureKeyboardOverlap();
                    textBottomY = textY + getHeight();
                    if (textBottomY > keyY - marginY) {
                        editorView.setY(edy0 - (textBottomY - keyY) - marginY);
                        edvOffseted = true;
                    }
                }
                if (!undoredoCalled && length() > 5) {
                    undoStack.add(new undo_redoVariable(start, start + before, start + count, textchangeBefore, c.subSequence(start, start + count)));
                    redoStack.clear();
                    addUndotextforEditor();
                } else
                    undoredoCalled = false;
            }
            @Override
            public void afterTextChanged(Editable paramEditable) {
            }
        });
        setEnabled(false);
        setEnableTouch(false);

        int width =editText.getWidth();

        // A source that has not been laid out reports width 0, so its own saved m_width is used
        // instead.
        if(width==0){
            m_width = editText.getM_width();
        }
        else{
            m_width = width;
        }

        textRtl = editText.textRtl;
        if(textRtl)  setTextDirection(View.TEXT_DIRECTION_RTL);
        else{
            // Left-to-right copies inherit direction from the parent, while readJson sets LTR
            // explicitly.
            setTextDirection(View.TEXT_DIRECTION_INHERIT);
        }
        xrRtl = editText.xrRtl;
    }

    public int getM_width() {
        return m_width;
    }

    /**
     * Saves as version 1.5, which stores the measured width; readJson treats lower versions as
     * holding left and right bounds instead.
     */
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("version").value(1.5);
        writer.name("isrtl").value(textRtl);
        writer.name("txtsize").value(txtSize);
        writer.name("txtcolor").value(txtColor);
        // Typefaces are saved by their name in the shared font list.
        writer.name("fontname").value(fontToName(txtTypeface));
        writer.name("txtstyleenum").value(txtStyleEnum);
        writer.name("text").value(Objects.requireNonNull(getText()).toString());
        writer.name("m_width").value(getWidth());
        writer.name("x").value(getX());
        writer.name("y").value(getY());
        writer.name("xrRtl").value(xrRtl);
        writer.endObject();
    }

    /**
     * Loads a box saved by writeJson. Keys may come in any order and unknown keys are skipped.
     * Style is applied after the whole object is read, and the box ends disabled and untouchable,
     * with its max width set from the saved bounds or width.
     */
    public void readJson(JsonReader reader) throws IOException {

        reader.beginObject();
        float version=0,right = 0,left=0, x = 0, y=0;
        boolean isRtl=false;

        while(reader.hasNext()){
            String s = reader.nextName();
            switch (s){
                case "version":{
                    version = (float) reader.nextDouble();
                    break;
                }
                case "isrtl":{
                    isRtl = reader.nextBoolean();
                    break;
                }
                case "txtsize":{
                    txtSize = (float)reader.nextDouble();
                    break;
                }
                case "txtcolor":{
                    txtColor = (int)reader.nextLong();
                    break;
                }
                case "fontname":{
                    txtTypeface = fontFromName(reader.nextString());
                    break;
                }
                case "txtstyleenum":{
                    txtStyleEnum = (int)reader.nextLong();
                    break;
                }
                case "text":{
                    // Set while reading, before this method attaches its watcher, so the loaded
                    // text leaves no undo record.
                    setText(reader.nextString());
                    break;
                }
                // left and right appear only in files older than version 1.5.
                case "right":{
                    right = (float)reader.nextDouble();
                    break;
                }
                case "xrRtl":{
                    xrRtl = (float)reader.nextDouble();
                    break;
                }
                case "left":{
                    left = (float)reader.nextDouble();
                    break;
                }
                case "m_width":{
                    m_width = (int) reader.nextLong();
                    break;
                }
                case "x":{
                    x = (float)reader.nextDouble();
                    break;
                }
                case "y":{
                    y = (float) reader.nextDouble();
                    break;
                }
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        textRtl = isRtl;

        if (textRtl) setTextDirection(View.TEXT_DIRECTION_RTL); else setTextDirection(View.TEXT_DIRECTION_LTR);
        originBackGr = this.getBackground();
        this.setTextSize(txtSize);
        this.setTextColor(txtColor);
        this.setTypeface(txtTypeface, txtStyleEnum);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int start, int before, int count) {
                textchangeBefore = c.subSequence(start, before + start);
            }
            @Override
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                if (editorView != null) {
                    measureKeyboardOverlap();
                    textBottomY = textY + getHeight();
                    if (textBottomY > keyY - marginY) {
                        editorView.setY(edy0 - (textBottomY - keyY) - marginY);
                        edvOffseted = true;
                    }
                }

                if (!undoredoCalled && length() > 5) {
                    undoStack.add(new undo_redoVariable(start, start + before, start + count, textchangeBefore, c.subSequence(start, start + count)));
                    redoStack.clear();
                    addUndotextforEditor();
                } else
                    undoredoCalled = false;
            }
            @Override
            public void afterTextChanged(Editable paramEditable) {

            }
        });
        setEnabled(false);
        setEnableTouch(false);
        // files older than version 1.5 stored left/right bounds instead of the width
        if (version<1.5f){
            // A box saved with left 100 and right 600 gets max width 500 and right anchor 600.
            setMaxWidth((int)(right-left));
            xrRtl=right;
        }
        else {
            setMaxWidth(m_width);
        }
        this.setX(x);
        this.setY(y);
    }

    /**
     * Returns the name of the list entry whose font is this same Typeface object, compared by
     * reference rather than by content, or the first entry's name if none matches. The font list
     * needs at least one entry, or get(0) throws.
     */
    private String fontToName(Typeface typeface){
        String name = ((Custom_SpinnerTextView)MainActivity.fontlistView.getViewList().get(0)).getFontName();
        for(View v : MainActivity.fontlistView.getViewList()){
            Custom_SpinnerTextView spinnerTextView = (Custom_SpinnerTextView) v;
            if(typeface == spinnerTextView.getTextFont()){
                name =  spinnerTextView.getFontName();
                return name;
            }
        }
        return name;
    }

    /**
     * Looks up a typeface by exact font name; an unknown name gives the first entry's typeface.
     */
    private Typeface fontFromName(String name){
        Typeface typeface = ((Custom_SpinnerTextView)MainActivity.fontlistView.getViewList().get(0)).getTypeface();
        for(View v : MainActivity.fontlistView.getViewList()){
            Custom_SpinnerTextView spinnerTextView = (Custom_SpinnerTextView) v;
            if(name.equals(spinnerTextView.getFontName())){
                typeface =  spinnerTextView.getTextFont();
                return typeface;
            }
        }
        return typeface;
    }

    public float getTxtSize() {
        return this.txtSize;
    }

    public void setTxtSize(float txtSize) {
        this.txtSize = txtSize;
        this.setTextSize(txtSize);
    }

    public int getTxtColor() {
        return this.txtColor;
    }

    public Drawable getOriginBackGr() {
        return originBackGr;
    }

    public void m_setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        setTextColor(txtColor);
    }

    /**
     * Changes only the colour on screen; txtColor, and so getTxtColor and writeJson, keep the
     * stored colour.
     */
    public void setTempColor(int l) {
        this.setTextColor(l);
    }

    public Typeface getTxtTypeface() {
        return this.txtTypeface;
    }

    public void setTxtTypeface(Typeface txtTypeface) {
        this.txtTypeface = txtTypeface;
        this.setTypeface(txtTypeface, this.txtStyleEnum);
    }

    public int getTxtStyleEnum() {
        return this.txtStyleEnum;
    }

    public void setTxtStyleEnum(int txtStyleEnum) {
        this.txtStyleEnum = txtStyleEnum;
        this.setTypeface(this.txtTypeface, txtStyleEnum);
    }

    public boolean isEnableTouch() {
        return this.enableTouch;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean m_isSelected() {
        return this.m_isSelected;
    }

    /**
     * Selected boxes show the frame drawable; deselecting removes every background, the original
     * one included.
     */
    public void m_setSelected(boolean selected) {
        this.m_isSelected = selected;
        if (this.m_isSelected) {
            this.setBackgroundResource(R.drawable.selector_textcadre);
        } else {
            this.setBackground(null);
        }
    }

    /**
     * Any keyboard lift of the editor is undone first. Enabling restores the original background,
     * puts the cursor at the end and makes this the edited text; disabling removes the background.
     */
    public void setEnableTouch(boolean b) {
        this.enableTouch = b;
        if (edvOffseted) {
            resetPosition();
            edvOffseted = false;
        }
        if (!this.enableTouch) {
            this.setBackground(null);
        } else {
            this.setBackground(originBackGr);
            this.setSelection(this.length());
            PainterTools.editedText = this;
        }

    }

    /**
     * Returns the editor to the Y stored by initialiseParameters, so editorView must already be
     * set.
     */
    public void resetPosition() {
        editorView.setY(oldPy);
    }

    /**
     * Moves the box by dx and dy and limits its width to the room left. Right-to-left text moves
     * its anchor and derives X from it; its max width is the space left of the anchor less
     * TEXTSPACE. For left-to-right text, with editor width 1000, X 300 and 40 px of TEXTSPACE, the
     * max width is 660.
     */
    public void offsetText(float dx,float dy){
        float x = this.getX() + dx;
        float y = this.getY() + dy;
        if (textRtl){
            xrRtl +=dx;
            this.setX(xrRtl - getWidth() );
            this.setMaxWidth((int)( xrRtl-px(EditorView.TEXTSPACE)));
            this.setY(y);
        }
        else {
            this.setX(x);
            this.setY(y);
            this.setMaxWidth(editorView.getEd_width() - (int)x - (int)px(EditorView.TEXTSPACE));
        }
    }
    
    /**
     * Same move as offsetText. For right-to-left text, X is set only after the next layout, once
     * the new width is known.
     */
    public void undoOffset(float dx,float dy){
        float x = this.getX() + dx;
        float y = this.getY() + dy;
        if (textRtl){
            xrRtl +=dx;
            // Cleared so the move timer waits for the layout that applies the new max width before
            // it reads getWidth.
            layoutChange =false;
            textTimerCalled =true;
            this.setMaxWidth(( int)( xrRtl-px(EditorView.TEXTSPACE)));
            this.setY(y);
            adjustRtlMoveTimer();
        }
        else {
            this.setX(x);
            this.setY(y);
            this.setMaxWidth(editorView.getEd_width() - (int)x - (int)px(EditorView.TEXTSPACE));
        }
    }


/**
 * Retry count shared by both RTL timers and reset to 0 whenever one of them finishes.
 */
private int counter = 0;
    private void adjustRtlMoveTimer() {

                    // Reposts itself on this thread's looper about every millisecond until
                    // onLayout sets layoutChange or about a thousand retries pass, then places X
                    // from the anchor using whatever width the view has.
                    if (!layoutChange && counter <= 1000) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                adjustRtlMoveTimer();
                                counter++;
                            }
                        }, 1);
                        return;
                    }
                    this.setX(xrRtl - getWidth());
                    counter = 0;
                    textTimerCalled =false;

    }

    public void setXrRtl(float xrRtl) {
        this.xrRtl = xrRtl;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // performClick runs for every touch event, not only on release.
        this.performClick();

        // The event always reaches the EditText handling, but it is reported as handled only while
        // touch is enabled.
        return super.onTouchEvent(event) && enableTouch;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Resets the editor first so every measurement starts from its unshifted Y. For example,
     * scroll 0, pager height 1600 and keyboard height 700 give keyY 900.
     */
    private void measureKeyboardOverlap(){
        resetPosition();
        edy0 = editorView.getY();
        textY = edy0+getY();
        headY = customScrollView.getScrollY();
        dkeyBoard = MainActivity.m_viewpager.getHeight()-PainterTools.keyboardH;
        keyY = headY + dkeyBoard;
        marginY = getTxtSize() + px(40f);
    }

    /**
     * Converts dp to pixels against a 160 dpi baseline, so 40 dp at 480 dpi is 120 px.
     */
    private float px(float dp){
        return dp*(MainActivity.density_dpi/160f);
    }

    /**
     * Waits for the next layout the same way adjustRtlMoveTimer does, then shifts X by the change
     * in width so the right edge stays put: width 200 at X 300 shrinking to 150 moves X to 350,
     * and the right edge stays at 500.
     */
    private void adjustRtlTextTimer(final int oldWidth) {
        // not in the same frame, skip to next frame
        if (!layoutChange && counter <=1000) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    adjustRtlTextTimer(oldWidth);
                    counter++;
                }
            }, 1);
            return;
        }

        this.setX(this.getX() + oldWidth - this.getWidth());
        counter =0;
        textTimerCalled =false;
    }

    /**
     * Reverts the latest record by replacing startIndex..afterIndex with the old text and putting
     * the cursor at beforeIndex, so typing X at 3 is undone by deleting 3..4. The record moves to
     * redoStack only if the replace succeeded.
     */
    public void undo(){
        if(undoStack.isEmpty())
            return;
        undoredoCalled = true;
        try {
            int oldWidth = this.getWidth();
            // Cleared before the replace so the RTL timer waits for the layout that the replace
            // causes.
            layoutChange =false;
            Objects.requireNonNull(this.getText()).replace(undoStack.get(undoStack.size() - 1).startIndex, undoStack.get(undoStack.size() - 1).afterIndex, undoStack.get(undoStack.size() - 1).textBefore);
            setSelection(undoStack.get(undoStack.size() - 1).beforeIndex);
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            if (textRtl) {
                textTimerCalled = true;
                adjustRtlTextTimer(oldWidth);
            }
        } catch (IndexOutOfBoundsException i) {
            i.printStackTrace();
            // Cleared here so the next edit is still recorded after a failed replace.
            undoredoCalled = false;
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    /**
     * Reapplies the latest undone record by replacing startIndex..beforeIndex with the inserted
     * text and putting the cursor at afterIndex.
     */
    public void redo(){
        if(redoStack.isEmpty())
            return;
        undoredoCalled = true;
        try {
            int oldWidth = this.getWidth();
            layoutChange =false;
            Objects.requireNonNull(this.getText()).replace(redoStack.get(redoStack.size() - 1).startIndex, redoStack.get(redoStack.size() - 1).beforeIndex, redoStack.get(redoStack.size() - 1).textAfter);
            setSelection(redoStack.get(redoStack.size() - 1).afterIndex);
            // The record moves back to undo only if the replace succeeded, as in undo.
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            if (textRtl) {
                textTimerCalled = true;
                adjustRtlTextTimer(oldWidth);
            }
        }
        catch (IndexOutOfBoundsException i){
            i.printStackTrace();
            undoredoCalled = false;
        } catch (NullPointerException n){
            n.printStackTrace();
        }
    }

    /**
     * One recorded replace: beforeIndex is where the replaced text ended and afterIndex where the
     * inserted text ends, both counted from startIndex's position in the text.
     */
    private class undo_redoVariable {
        int startIndex,beforeIndex,afterIndex;
        CharSequence textBefore,textAfter;

        private undo_redoVariable(int startIndex,int beforeIndex, int afterIndex, CharSequence textBefore, CharSequence textAfter){
            this.startIndex = startIndex;
            this.beforeIndex = beforeIndex;
            this.afterIndex = afterIndex;
            this.textBefore = textBefore;
            this.textAfter = textAfter;
        }
    }


}
