package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    private Drawable markerDraw;
    private View markerView;
    private TextView textview;
    private TextView fontText, penName;
    private SeekBar penSeekbar, softSeekbar, curvingSeekBar;
    private CheckBox blackTail, curvingCheckBox, embossEffect, softnessCheckB;
    private View[] penList;
    private View simpleballPen, simpleRightPen, simpleLeftPen, brush, pipeline;
    private View penIcon, penImage, toolButtonIcon;
    public static Custom_listView fontlistView;
    private PopupWindow popupFonts;
    private int defaultpenSize, defaultpenSoftness, requestedColor;
    private LinearLayout paletteBody;
    private View pal_emptyView;
    private boolean achirselected = false, iscolorChangeRequest = false;
    public static int progress_value = 0;

    private boolean p_ColorIsRequested = false;
    private ArrayList<Element> elementArrayList = new ArrayList<>();
    private Element p_elementColorRef;
    private Stroke_view stroke_view;

    /**
     * Writes each page of the fragment as its own JPEG into the chosen directory on a worker
     * thread; progress_value is a static field read elsewhere, and every exit path ends by calling
     * stopProgessBare on the UI thread.
     */
    private void saveAsImageRequest(final NewFileFrag frag, final DocumentFile documFileDirectory) {
        startProgressBar();
        progress_value = 5;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (documFileDirectory != null && documFileDirectory.exists()) {
                        progress_value = 10;
                        int i = 1;
                        for (final EditorView view : frag.getPages()) {
                            // Progress moves 5 per page from 10 and is held at 90, so after 16
                            // pages it stays at 90 until the loop ends and 100 is set.
                            progress_value += 5;
                            if (progress_value > 90) progress_value = 90;
                            // Pages are named with the localized "page" string and a 1-based
                            // counter, so the first page is "<page> 1".
                            DocumentFile jpegFile = documFileDirectory.createFile("image/jpeg", MainActivity.this.getString(R.string.page) + " " + i);
                            Uri uri = jpegFile.getUri();
                            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "w");
                            // requireNonNull turns a null descriptor into a NullPointerException,
                            // which the last catch reports as an unexpected error, not as a failed
                            // save.
                            FileOutputStream fos = new FileOutputStream(Objects.requireNonNull(parcelFileDescriptor).getFileDescriptor());
                            Bitmap doc = view.getDocBitmap();
                            long free = Runtime.getRuntime().freeMemory();
                            // JPEG quality drops from 100 to 50 when the page bitmap is as large
                            // as the heap's currently free memory; freeMemory is cast to int, so a
                            // free amount above Integer.MAX_VALUE wraps and changes the
                            // comparison.
                            if (doc.getAllocationByteCount() < (int) free)
                                doc.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            else
                                doc.compress(Bitmap.CompressFormat.JPEG, 50, fos);

                            // The stream and descriptor are closed only on success; an exception
                            // thrown during compress or create skips both closes for that page.
                            fos.close();
                            parcelFileDescriptor.close();
                            i++;
                        }
                        progress_value = 100;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageTrue), Toast.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopProgessBare();
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (final SecurityException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.saveIMGMessageFalse), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (final NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgessBare();
                            Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.unExpectedError), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }


    public static boolean isPhone = false;
    private boolean isAchir;
    private boolean isMarker;
    private View[] laysToolBarButtons;
    private View layMarker;
    private View layAchir;
    private View selectMenu;
    private View achir_colorInd;

    private void deselectButtons() {
        for (View view : laysToolBarButtons) {
            view.setBackground(null);
        }
    }

    /**
     * Highlights the chosen toolbar button and updates the marker, background and selection-menu
     * state from it; the order matters because the layColor branch reads isMarker before it may be
     * reset.
     */
    private void selectToolLayout(View view) {
        // Redrawing markerDraw and resetting the background first makes the marker icon show the
        // current marker color.
        if (view == layMarker) {
            markerDraw.invalidateSelf();
            markerView.setBackground(null);
            markerView.setBackground(markerDraw);
            isMarker = true;
        } else if (view != layColor || !isMarker) {
            markerView.setBackgroundResource(R.drawable.ic_marker);
            isMarker = false;
        }
        isAchir = view == layAchir;

        for (View view1 : laysToolBarButtons) {
            if (view1 != view) {
                view1.setBackground(null);
                //reset nonStatic view parts.
                if (view1 == layFgeo) iconShapes.setBackgroundResource(R.drawable.ic_geo);
            }
        }
        view.setBackgroundResource(R.drawable.selector_toolbare);
        // control Selection menu visibility
        if (view == layRectSelector || view == layPointSelector) {
            selectMenu.setVisibility(View.VISIBLE);
            if (view == layRectSelector)
                PainterTools.option_returnState = PainterTools.CONTROLE.selectionRect;
            else
                PainterTools.option_returnState = PainterTools.CONTROLE.selectionPoint;
        } else if (selectMenu.getVisibility() == View.VISIBLE && (view != layColor && view != layAchir)) {
            selectMenu.setVisibility(View.GONE);
            PainterTools.option_returnState = PainterTools.CONTROLE.neutre;
        }
        // Any palette element left selected is cleared whenever a toolbar tool is chosen.
        for (Element element : elementArrayList) {
            if (element.isSelected) element.deselect();
        }

    }

    private void selectAchirItem(View view) {
        achirselected = true;
        for (View view1 : backgroundList)
            if (view1 == view) view1.setBackgroundResource(R.drawable.selector_toolbare);
            else view1.setBackground(null);
    }

    private void deselectAchirItems() {
        achirselected = false;
        for (View view : backgroundList) view.setBackground(null);
    }

    /**
     * Sends a picked color to one target, in priority order: a palette element being recolored,
     * the page background, the marker, a pending color change on the current editor, and otherwise
     * the pen and text color.
     */
    private void colorAllocation(int color) {
        if (p_ColorIsRequested) {
            p_elementColorRef.changeColor(color);
            // The shared stroke color follows the element only while that element is the selected
            // one, so the preview stays in step with it.
            if (p_elementColorRef.isSelected) {
                PainterTools.strokeColor = color;
                stroke_view.showDraw();
            }

        } else {
            if (isAchir) {
                currentFragEditor.updateBackColor(color);
                achir_colorInd.setBackgroundColor(color);
            } else if (isMarker) {
                updateMarkerColors(color);
            } else if (iscolorChangeRequest) {
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                // With no editor scrolled into view the request is dropped and requestedColor
                // keeps its old value.
                if (currentScrollEditor != null) {
                    currentScrollEditor.colorChangeRequest(color);
                    requestedColor = color;
                }
            } else {
                PainterTools.strokeColor = color;
                PainterTools.textColor = color;
                textview.setTextColor(PainterTools.textColor);
                stroke_view.showDraw();
                myFgeoView.showDraw();
            }
        }
    }

    /**
     * Resets the pen panel to the preset of the pen tapped; pens are matched by view id, and
     * emboss and tail are always cleared first.
     */
    private void selectPen(View view) {
        for (View view1 : penList) view1.setBackground(null);
        view.setBackgroundColor(getColor(R.color.selection_bac5));
        embossEffect.setChecked(false);
        blackTail.setChecked(false);
        if (view.getId() == simpleballPen.getId()) {
            penImage.setBackgroundResource(R.drawable.ballpoint);
            penName.setText(R.string.simpleBallPoint);
            // The progress is written only when it differs, so the seekbar change listener does
            // not run for an unchanged value.
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.ballpoint;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(2);

        } else if (view.getId() == simpleRightPen.getId()) {
            penImage.setBackgroundResource(R.drawable.plume2_png);
            penName.setText(R.string.simpleRightPen);
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.rightpen;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(3);
        } else if (view.getId() == simpleLeftPen.getId()) {
            penImage.setBackgroundResource(R.drawable.leftpen);
            penName.setText(R.string.simpleLeftPen);
            if (penSeekbar.getProgress() != defaultpenSize) penSeekbar.setProgress(defaultpenSize);
            softnessCheckB.setChecked(true);
            if (softSeekbar.getProgress() != defaultpenSoftness) softSeekbar.setProgress(defaultpenSoftness);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.leftpen;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(3);
        } else if (view.getId() == brush.getId()) {
            penImage.setBackgroundResource(R.drawable.brush);
            penName.setText(R.string.brush);
            // On tablets brush and pipeline start at size 4 instead of defaultpenSize.
            if (isPhone) penSeekbar.setProgress(defaultpenSize);
            else penSeekbar.setProgress(4);
            softnessCheckB.setChecked(false);
            embossEffect.setAlpha(1);
            embossEffect.setEnabled(true);
            PainterTools.mtype = PainterTools.PENTYPE.brush;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(3);
        } else if (view.getId() == pipeline.getId()) {
            penImage.setBackgroundResource(R.drawable.tubebrush);
            penName.setText(R.string.pipeline);
            if (isPhone) penSeekbar.setProgress(defaultpenSize);
            else penSeekbar.setProgress(4);
            softnessCheckB.setChecked(false);
            // The pipeline pen has no emboss option, so the box is dimmed and disabled; every
            // other pen turns it back on.
            embossEffect.setAlpha(.5f);
            embossEffect.setEnabled(false);
            PainterTools.mtype = PainterTools.PENTYPE.pipeline;
            curvingCheckBox.setChecked(true);
            curvingSeekBar.setProgress(3);
        }
        // The pen image background set above is copied to the panel icon and the toolbar button so
        // all three match.
        penIcon.setBackground(penImage.getBackground());
        toolButtonIcon.setBackground(penImage.getBackground());
        stroke_view.showDraw();
    }

    /**
     * New palette entries go to the front of both the list and the layout, keeping list index
     * equal to child index.
     */
    private void pen_addToPalette(PainterTools.PENTYPE mytype, int color, int size, boolean emboss, boolean tail, boolean dejag, float curving, boolean isMarker, int softness) {
        if (pal_emptyView.getVisibility() == View.VISIBLE)
            pal_emptyView.setVisibility(View.GONE);

        Element elem = new Element(this, mytype, color, size, emboss, tail, dejag, curving, isMarker, softness);
        elementArrayList.add(0, elem);
        paletteBody.addView(elem, 0);
    }

    /**
     * Unlike pen_addToPalette, reloaded entries are appended, so restored entries keep their saved
     * order.
     */
    private void reloadElement(PainterTools.PENTYPE mytype, int color, int size, boolean emboss, boolean tail, boolean dejag, float curving, boolean isMarker, int softness) {
        if (pal_emptyView.getVisibility() == View.VISIBLE)
            pal_emptyView.setVisibility(View.GONE);

        Element elem = new Element(this, mytype, color, size, emboss, tail, dejag, curving, isMarker, softness);
        elementArrayList.add(elem);
        paletteBody.addView(elem);
    }

    /**
     * Removes the first selected palette element and selects the one that takes its index, or the
     * previous one if it was last; with no selection nothing changes.
     */
    private void palette_delete() {
        boolean canselect = false;
        int index = 0;
        for (Element f : elementArrayList) {
            if (f.isSelected) {
                index = elementArrayList.indexOf(f);
                paletteBody.removeView(f);
                elementArrayList.remove(f);
                canselect = true;
                // The break is needed: removing from elementArrayList while iterating would
                // otherwise throw ConcurrentModificationException.
                break;
            }
        }
        if (canselect) {
            // An empty palette shows the empty placeholder again.
            if (elementArrayList.isEmpty()) pal_emptyView.setVisibility(View.VISIBLE);
            else {
                if (index <= elementArrayList.size() - 1)
                    elementArrayList.get(index).select();
                else elementArrayList.get(index - 1).select();
            }
        }
    }

    public void selectFontList(Custom_SpinnerTextView me) {
        fontlistView.selectView(me);
        fontText.setText(me.getText());
        PainterTools.textFont = me.getTextFont();
        fontText.setTypeface(PainterTools.textFont);
        textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
        // textHeight is read after the typeface change, but the TextView may not be laid out again
        // yet, so the value can still be from the previous font.
        PainterTools.textHeight = textview.getHeight();
        // The font is applied to selected text only on an editor fragment that has text selected;
        // otherwise only the defaults change.
        if (PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag && currentFragEditor.getCurrentScrollEditor() != null && currentFragEditor.getCurrentScrollEditor().isHasTextSelected())
            currentFragEditor.getCurrentScrollEditor().modifFont(PainterTools.textFont);
        popupFonts.dismiss();
    }

    private void addArabicFonts() {
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "المراعي", getResources().getFont(R.font.almarai)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "أميري", getResources().getFont(R.font.amiri)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "الرقعة", getResources().getFont(R.font.arefruqaa)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "القاهرة", getResources().getFont(R.font.cairo)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "المسيري", getResources().getFont(R.font.elmessiri)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "لطيف", getResources().getFont(R.font.lateef_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "شهرزاد", getResources().getFont(R.font.scheherazade)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "تجوال", getResources().getFont(R.font.tajawal)));
    }

    private void addLatinFonts() {
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Charm", getResources().getFont(R.font.charm)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Courier", getResources().getFont(R.font.courier)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Great Vibes", getResources().getFont(R.font.greatvibes_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Italiano", getResources().getFont(R.font.italianno_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Kotta One", getResources().getFont(R.font.kottaone_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Monsieur La Doulaise", getResources().getFont(R.font.monsieurladoulaise_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "MrsSaint Delafield", getResources().getFont(R.font.mrssaintdelafield_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Petit Forma Script", getResources().getFont(R.font.petitformalscript_regular)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Roboto Slab", getResources().getFont(R.font.robotoslab_variablefont_wght)));
        fontlistView.m_addView(new Custom_SpinnerTextView(this, "Rochester", getResources().getFont(R.font.rochester_regular)));
    }

    private NewFileFrag currentFragEditor = null;
    private int mainFgeoIcon;
    private FgeoView myFgeoView;
    private FormFgeoIcon[] fgeoIconsList;
    private View[] dashesList;
    private FrameLayout layPointSelector, layRectSelector;
    private View[] backgroundList;

    /**
     * Disabled shapes are ignored entirely. Otherwise this selects one shape icon, deselects the
     * rest and resets the pending shape type to neutre.
     */
    private void selectFgeo(FormFgeoIcon fgeo, boolean updateToolButt) {
        if (!fgeo.isDisableForm()) {
            for (FormFgeoIcon z : fgeoIconsList) {
                if (z == fgeo) {
                    z.selectForm();
                    mainFgeoIcon = z.m_getDrawableResource();
                    if (updateToolButt) {
                        iconShapes.setBackgroundResource(mainFgeoIcon);
                        // The toolbar button is scaled to 1.4 while it shows a shape icon.
                        toolButtonIcon.setScaleX(1.4f);
                        toolButtonIcon.setScaleY(1.4f);
                        toolButtonIcon.setBackgroundResource(mainFgeoIcon);
                    }
                } else z.deselectForm();
            }
            PainterTools.mtypefgeo_return = PainterTools.TYPEGEO.neutre;
        }
    }


    private PopupWindow popupSubFgeo;
    private View layFgeo;
    private View layColor;
    private View iconShapes;

    /**
     * Highlights one dash style, redraws the shape preview and closes the shape popup.
     */
    private void selectdash(View view) {
        for (View z : dashesList) z.setBackground(null);
        view.setBackgroundColor(getColor(R.color.selection_bac5));
        myFgeoView.showDraw();
        popupSubFgeo.dismiss();
    }

}
