package dz.zary.alkalem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    public static boolean isPhone = false;

    private Element p_elementColorRef;
    private boolean p_ColorIsRequested = false;

    private Paint paintMain;

    private ArrayList<ElementImg> elementImgArrayList;

    private boolean borderWindShown;

    private View frame_DefaultDir, frame_UserExpDir, frame_CustomDir;
    private TextView textCustom_dir;

    private View penImage, penIcon, toolButtonIcon, selectedImgIcon;
    private TextView penName, selectedImgText;

    private CheckBox embossEffect, blackTail,  softnessCheckB, curvingCheckBox;
    private SeekBar penSeekbar, softSeekbar, curvingSeekBar;

    private View simpleballPen, simpleRightPen, simpleLeftPen, pipeline, brush;

    private View layoutPen, colorFrame;

    private View[] penList;

    private View palette;

    private boolean toolbarShown;

    private PopupWindow popupSubFgeo2;

    /**
     * Clears every entry before selecting one, so at most one ElementImg in the list is
     * highlighted at a time.
     */
    private void selectElementImg(@NonNull ElementImg elementImg) {
        for(ElementImg el: elementImgArrayList){
            el.deselect();
        }
        elementImg.select();
    }

    private Uri documentUriFromSingleUri(Uri imgPickUri) {
        return imgPickUri;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast is never checked at run time, so the original throwable propagates
        // unchanged whatever T is inferred to be.
        throw (T) thrown;
    }

    private enum DIR_TYPES{
        m_default, userExperience, custom
    }

    private enum DEFAULTFILE {
        saveOpenDir, imageDir, documentDir
    }

    // firstSelect* hold the pending choice, is* hold the saved one
    private class Radio_selector{
        /**
         * Two sets of flags: firstSelect* track the choice shown in the dialog, is* track the
         * committed choice. Within each set at most one flag is true; the constructor starts both
         * sets on the default directory.
         */
        private boolean firstSelectDefDir, firstSelectUExpDir, firstSelectCuDir, isDefaultDir, isUserExpDir, isCustomDir;
        /**
         * Read through the outer activity when a Radio_selector is constructed, so it must be
         * created after the activity has resources.
         */
        private String customTextUri = getString(R.string.sett_customDir);
        private Uri pickedUri, customUri;

        Radio_selector(){
            firstSelectDefDir = true;
            isDefaultDir = true;
        }

        /**
         * Repaints the three frames from the pending flags. If no pending flag is set, no branch
         * runs and the frame backgrounds are left unchanged.
         */
        private void selectFirstTypeDir(){
            textCustom_dir.setText(customTextUri);

            if (firstSelectDefDir){
                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(firstSelectUExpDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(firstSelectCuDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        /**
         * Same repaint as selectFirstTypeDir but driven by the committed flags, used to restore
         * the display after changes are discarded.
         */
        private void selectTypeDirectory(){
            textCustom_dir.setText(customTextUri);

            if (isDefaultDir){
                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(isUserExpDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(isCustomDir){
                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        private void selectFirstCheck(DIR_TYPES drTy){

            if (drTy == DIR_TYPES.m_default){
                firstSelectDefDir = true;
                firstSelectUExpDir = false;
                firstSelectCuDir = false;

                frame_DefaultDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackground(null);
            }else if(drTy == DIR_TYPES.userExperience){
                firstSelectDefDir = false;
                firstSelectUExpDir = true;
                firstSelectCuDir = false;

                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackgroundResource(R.drawable.cadre_greenborder);
                frame_CustomDir.setBackground(null);
            }else if(drTy == DIR_TYPES.custom){
                firstSelectDefDir = false;
                firstSelectUExpDir = false;
                firstSelectCuDir = true;

                frame_DefaultDir.setBackground(null);
                frame_UserExpDir.setBackground(null);
                frame_CustomDir.setBackgroundResource(R.drawable.cadre_greenborder);
            }
        }

        /**
         * Copies the pending choice into the committed flags. Each branch runs only when the
         * pending flag differs from the committed one, so a repeated save with no change does
         * nothing.
         */
        private void saveChanged(){

            if (firstSelectDefDir && !isDefaultDir){
                isDefaultDir = true;
                isUserExpDir = false;
                isCustomDir = false;
            }else if(firstSelectUExpDir && !isUserExpDir){
                isDefaultDir = false;
                isUserExpDir = true;
                isCustomDir = false;
            }else if(firstSelectCuDir && !isCustomDir){
                isDefaultDir = false;
                isUserExpDir = false;
                isCustomDir = true;
            }
        }

        /**
         * Reverts the pending flags to the committed choice, the inverse of saveChanged. If
         * nothing was changed, no branch runs and the flags stay as they are.
         */
        private void ignoreChanges(){

            if (isDefaultDir && !firstSelectDefDir){
                firstSelectDefDir = true;
                firstSelectUExpDir = false;
                firstSelectCuDir = false;
            }else if(isUserExpDir && !firstSelectUExpDir){
                firstSelectDefDir = false;
                firstSelectUExpDir = true;
                firstSelectCuDir = false;
            }else if(isCustomDir && !firstSelectCuDir){
                firstSelectDefDir = false;
                firstSelectUExpDir = false;
                firstSelectCuDir = true;
            }
        }

        /**
         * The label shows only the last path segment of the picked Uri, not the full Uri. A null
         * customUri throws here, before the field or label is updated.
         */
        private void changeCustomUri(Uri customUri) {
            this.customUri = customUri;
            customTextUri = customUri.getLastPathSegment();

            textCustom_dir.setText(customTextUri);
        }
    }

    private enum ORIENT{
        portrait, landscape
    }

    private class Element extends FrameLayout {
        PainterTools.PENTYPE pentype;
        int el_color;
        int width;
        boolean withEmbossEf;
        boolean withblackqueue;
        boolean withSoftness;
        float softnessValue;
        boolean curveCheck;
        int el_curve;

        boolean isSelected;

        Drawable iconDraw;

        public Element(Context context, PainterTools.PENTYPE pentype, int color, int width, boolean withEmbossEf, boolean withblackqueue, boolean withSoftness, float softnessValue, boolean curveCheck, int curve) {
            super(context);

            this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px(50)));

            this.pentype = pentype;
            this.el_color = color;
            this.width = width;
            this.withEmbossEf = withEmbossEf;
            this.withblackqueue = withblackqueue;
            this.withSoftness = withSoftness;
            this.softnessValue = softnessValue;
            this.curveCheck = curveCheck;
            this.el_curve = curve;

            @SuppressLint("InflateParams") View view = inflate(context,R.layout.element_body, null);
            this.addView(view);

            View itemEl =view.findViewById(R.id.itemEl);

            // Each PENTYPE maps to one drawable; a type not listed here leaves itemEl without a
            // background.
            if (pentype == PainterTools.PENTYPE.ballpoint){
                itemEl.setBackgroundResource(R.drawable.ballpoint);
            }else if (pentype == PainterTools.PENTYPE.rightpen){
                itemEl.setBackgroundResource(R.drawable.plume2_png);
            }else if (pentype == PainterTools.PENTYPE.leftpen){
                itemEl.setBackgroundResource(R.drawable.leftpen);
            }else if (pentype == PainterTools.PENTYPE.brush){
                itemEl.setBackgroundResource(R.drawable.brush);
            }else if (pentype == PainterTools.PENTYPE.pipeline){
                itemEl.setBackgroundResource(R.drawable.tubebrush);
            }

            View softnessEl = view.findViewById(R.id.softnessBackground);
            if (withSoftness){
                softnessEl.setVisibility(VISIBLE);
            }else{
                softnessEl.setVisibility(GONE);
            }

            // Draws the colour swatch with the shared paintMain, which is reset first so state
            // left by other drawing does not leak into the icon. With the emboss flag, a grey
            // circle of radius 13 is drawn first under the radius-12 colour circle, leaving a
            // 1-unit grey rim.
            iconDraw = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    resetPaint(paintMain);
                    paintMain.setStyle(Paint.Style.FILL);
                    if (Element.this.withEmbossEf){
                        paintMain.setColor(Color.GRAY);
                        canvas.drawCircle(px(13), px(13), px(13), paintMain);
                    }
                    paintMain.setColor(el_color);
                    if (Element.this.withblackqueue){
                        // The black-tail option replaces the flat colour with a gradient from
                        // black to el_color, built by getshader.
                        paintMain.setShader(getshader(el_color));
                    }
                    canvas.drawCircle(px(12), px(12), px(12),paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View elColor = view.findViewById(R.id.colorEl);
            elColor.setBackground(iconDraw);

            TextView width_el = view.findViewById(R.id.widthEl);
            TextView curve_el = view.findViewById(R.id.curveEL);

            width_el.setText(String.valueOf(width));
            if (curveCheck){
                curve_el.setVisibility(VISIBLE);
                curve_el.setText(el_curve + "~");
            }

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectToolLayout(layoutPen);
                    layoutPen.setBackground(null);

                    select();

                    PainterTools.option = PainterTools.CONTROLE.pen;
                }
            });

            // Marks this element as the target of the next colour choice, then closes the palette
            // and makes sure the toolbar and the colour border window are visible.
            view.findViewById(R.id.el_colorButton).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    p_ColorIsRequested = true;
                    p_elementColorRef = Element.this;

                    deselectionIcons();
                    if (palette.getVisibility() == VISIBLE){
                        palette_dismiss();
                    }
                    if (!toolbarShown){
                        showToolBare(toolbarShown);
                    }

                    changeBorderWindow(colorFrame);
                    if (!borderWindShown){
                        showBorderWindow(borderWindShown);
                    }

                }
            });

        }

        /**
         * The gradient runs diagonally across the 24-unit swatch (0,0 to 24,24) and mirrors beyond
         * it, matching the radius-12 circle drawn at (12,12).
         */
        private Shader getshader(int color) {
            return new LinearGradient(0,0, px(24), px(24), new int[]{Color.BLACK, color}, null, Shader.TileMode.MIRROR);
        }

        /**
         * Only the stored colour changes; invalidateSelf makes the swatch redraw with el_color on
         * its next draw.
         */
        private void changeColor(int color){
            this.el_color = color;

            iconDraw.invalidateSelf();
        }

        /**
         * Pushes this element's saved pen settings into PainterTools and the pen panel controls.
         * The pipeline pen hides the emboss checkbox; every other type shows it.
         */
        private void select() {
            PainterTools.mtype = pentype;
            if (pentype == PainterTools.PENTYPE.ballpoint) {

                penImage.setBackgroundResource(R.drawable.ballpoint);
                penName.setText(R.string.simpleBallPoint);
                el_selectPen(simpleballPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.rightpen){

                penImage.setBackgroundResource(R.drawable.plume2_png);
                penName.setText(R.string.simpleRightPen);
                el_selectPen(simpleRightPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.leftpen){
                penImage.setBackgroundResource(R.drawable.leftpen);
                penName.setText(R.string.simpleLeftPen);
                el_selectPen(simpleLeftPen);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.brush){
                penImage.setBackgroundResource(R.drawable.brush);
                penName.setText(R.string.brush);
                el_selectPen(brush);

                if (embossEffect.getVisibility() == GONE){
                    embossEffect.setVisibility(VISIBLE);
                }
            }else if (pentype == PainterTools.PENTYPE.pipeline){
                penImage.setBackgroundResource(R.drawable.tubebrush);
                penName.setText(R.string.pipeline);
                el_selectPen(pipeline);

                if (embossEffect.getVisibility() == VISIBLE){
                    embossEffect.setVisibility(GONE);
                }
            }

            // The pen icon and tool button reuse the background set on penImage above, so that
            // assignment must happen first.
            penIcon.setBackground(penImage.getBackground());
            toolButtonIcon.setBackground(penImage.getBackground());
            toolButtonIcon.setScaleY(1);
            toolButtonIcon.setScaleX(1);
            PainterTools.strokeColor = el_color;

            penSeekbar.setProgress(width);

            embossEffect.setChecked(withEmbossEf);

            blackTail.setChecked(withblackqueue);

            PainterTools.softness = withSoftness;

            softnessCheckB.setChecked(withSoftness);
            if (withSoftness){
                // The softness seekbar works in tenths: a softnessValue of 0.5 becomes progress 5.
                // Without softness the seekbar keeps its previous position.
                softSeekbar.setProgress((int) (softnessValue*10));
            }

            setBackgroundColor(getContext().getColor(R.color.selection_bac3));

            curvingCheckBox.setChecked(curveCheck);
            if (curveCheck){
                // Without the curve option the curving seekbar keeps its previous position.
                curvingSeekBar.setProgress(el_curve);
            }

            deselectionIcons();

            isSelected = true;
        }

        private void deselect(){
            this.setBackground(null);

            isSelected = false;
        }

        /**
         * Clears the highlight on every pen in penList and then highlights only the chosen one.
         */
        private void el_selectPen(View selectedPen){
            for (View pen: penList){
                pen.setBackground(null);
            }
            selectedPen.setBackgroundColor(getColor(R.color.colorPrimaryDark3));
        }
    }

    private class ElementImg extends LinearLayout {
        private String name;
        Bitmap origineBitmap;
        private String format;

        private Drawable iconDrawable;

        private boolean isSelected = false;

        ElementImg(Context context, Bitmap origineBitmap, String nameFile){
            super(context);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) px(2), (int) px(2), (int) px(2), (int) px(2));
            this.setLayoutParams(layoutParams);

            this.origineBitmap = origineBitmap;
            format = "png";

            // The format is the text after the last dot, for example "photo.jpg" gives "jpg". A
            // name without a dot gives lastIndexOf -1, so the whole name becomes the format. A
            // null or empty name keeps "png".
            if (nameFile != null && !nameFile.equals("")){
                int indicetoLast = nameFile.lastIndexOf(".");
                format = nameFile.substring(indicetoLast + 1);
            }

            this.addView(elementTextView(nameFile, getColor(R.color.m_black)));

            // The icon edge is 20 on phones and 30 otherwise, and the scaled bitmap is built once
            // here instead of on every draw.
            int d_iconSize = isPhone ? 20 : 30;

            final float iconSize = d_iconSize;
            final Bitmap iconBitmap = Bitmap.createScaledBitmap(origineBitmap, (int) px(iconSize), (int) px(iconSize), true);

            iconDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    canvas.drawBitmap(iconBitmap, 0, 0, paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View icon = new View(context);
            icon.setBackground(iconDrawable);
            LayoutParams lp = new LayoutParams((int) px(iconSize), (int) px(iconSize));
            lp.setMarginEnd((int) px(3));
            lp.gravity=Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(lp);

            this.addView(icon);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectElementImg(ElementImg.this);
                }
            });
        }

        /**
         * Default entry built from a bundled icon; it is always stored as png and labelled with
         * the default-image string instead of a file name.
         */
        ElementImg(Context context){
            super(context);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) px(2), (int) px(2), (int) px(2), (int) px(2));
            this.setLayoutParams(layoutParams);

            origineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            format = "png";

            this.addView(elementTextView(getString(R.string.fgeo_defaulticonImg), getColor(R.color.m_black)));

            int d_iconSize = isPhone ? 20 : 30;

            final float iconSize = d_iconSize;
            final Bitmap iconBitmap = Bitmap.createScaledBitmap(origineBitmap, (int) px(iconSize), (int) px(iconSize), true);
            iconDrawable = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    canvas.drawBitmap(iconBitmap, 0, 0, paintMain);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };

            View icon = new View(context);
            icon.setBackground(iconDrawable);
            LayoutParams lp = new LayoutParams((int) px(iconSize), (int) px(iconSize));
            lp.setMarginEnd((int) px(5));
            lp.gravity=Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(lp);

            this.addView(icon);

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectElementImg(ElementImg.this);
                }
            });
        }

        /**
         * Also stores nameFile as this element's name, so select shows the same text as the label.
         */
        private TextView elementTextView(String nameFile, int color){
            this.name = nameFile;
            TextView elNameFile = new TextView(this.getContext());

            int d_textSize, d_helght;
            if (isPhone){
                d_textSize = 12;
                d_helght = 30;
            }else{
                d_textSize = 14;
                d_helght = 50;
            }

            // Zero width with weight 1 lets the label take the row space left over after the
            // fixed-size icon.
            LayoutParams textLayoutParams = new LayoutParams(0, (int) px(d_helght));
            textLayoutParams.weight = 1;
            textLayoutParams.setMarginStart((int) px(3));
            elNameFile.setLayoutParams(textLayoutParams);
            elNameFile.setGravity(Gravity.CENTER_VERTICAL);
            elNameFile.setTypeface(Typeface.SANS_SERIF);
            elNameFile.setTextSize(d_textSize);
            elNameFile.setTextColor(color);
            elNameFile.setMaxLines(1);
            elNameFile.setText(nameFile);

            return elNameFile;
        }

        /**
         * Publishes this image and its format to PainterTools, updates the selected-image preview
         * and closes the popup. Callers are expected to have deselected the other entries first,
         * as selectElementImg does.
         */
        private void select(){
            isSelected = true;

            setBackgroundColor(getColor(R.color.selection_bac5));
            selectedImgIcon.setBackground(iconDrawable);
            selectedImgText.setText(name);

            PainterTools.pathorigineImg = origineBitmap;
            PainterTools.pathImgFormat = format;

            popupSubFgeo2.dismiss();
        }

        private void deselect(){
            isSelected = false;
            setBackground(null);
        }
    }

}
