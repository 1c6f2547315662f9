package dz.zary.alkalem;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import java.util.ArrayList;
import java.util.Iterator;

public class MainActivity extends AppCompatActivity implements
        View.OnTouchListener,
        View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public static ArrayList<Object> copyList = new ArrayList<>();
    public static boolean isPhone = false, isRTL = false;
    private boolean borderWindShown, toolbarShown,
            defaultButtonRequest, txtisBold = false, txtisItalic = false, iscolorChangeRequest = false;

    private int defaultTextSize, threeCounter, mainFgeoIcon;

    private View selectMenu, textSelMenu, colorMenuSel, achir_colorInd,
            penFrame, openSubPopupPen, colorFrame, button_save, progressBodeLay,
            textFrame, adjustpage, ratingbutton,
            imgTranslate, imgRotate, iconShapes,
            palette, paletteLayout, saveAsLay, saveAsList, shapesFrame,
            selectedImg, layFgeo, layMarker,
            text_LTR, text_RTL, layText, markerFrame,
            layColor, layoutPen, layErasor, layAchir, achirFrame,
            penImage, toolButton, toolButtonIcon, view_addPDFfShot;

    private Dialog rating_dialog, dialogCloseApp, dialogSaveExp, dialogSetting, dialogRemoveAll;
    private SeekBar penSeekbar, txtSeekbar,

            curvingSeekBar, softSeekbar;
    private CheckBox embossEffect, blackTail, curvingCheckBox,
            achirImageCheckBox, softnessCheckB;

    private boolean achirImgCheckOnly, canAddPDFShot;

    private EditText albumName, save_editor;
    private FgeoView myFgeoView;
    private Bitmap pdfPageShot;

    private PopupWindow subPopupPen, popupSelection,
            popupSubFgeo, popupSubFgeo2, popupSaveAlbum;

    private Drawable markerDraw2;
    private CustomVerticalSeekBar erasorFrame;

    private HomeFrag myHome = null;
    private NewFileFrag currentFragEditor = null, saveFrag;

    public static Custom_listView fontlistView;
    private TextView textview, fontText, boldButton,
            italicButton, deletePalette, deleteImgEl;

    private FrameLayout dashbutton, framHolder, layPointSelector, layRectSelector;

    private boolean palVisibleForPager = false;

    private ArrayList<ViewForList> listView = new ArrayList<>();
    private ArrayList<Element> elementArrayList = new ArrayList<>();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The click is forwarded so accessibility services and click listeners see the touch;
        // every branch below returns true, so this handler consumes the whole gesture.
        view.performClick();
        int id = view.getId();
        // The fade plays on press for every view except addPDFShot, which plays its own shorter
        // fade on release, and only when a shot is ready.
        if (event.getAction() == MotionEvent.ACTION_DOWN && id != R.id.addPDFShot) {
            YoYo.with(Techniques.FadeIn)
                    .duration(400)
                    .playOn(view);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (id == R.id.layMainMenu) {
                // While the home list overlay is open, the first tap on the main menu button only
                // closes that overlay.
                if (myHome.getOutListListener().getVisibility() == View.VISIBLE) {
                    myHome.outListListener();
                } else {
                    if (saveAsList.getVisibility() == View.VISIBLE) {
                        saveAsList_dismiss();
                    }
                    // The save button and "save as" entry are shown only while an editor fragment
                    // is current, and hidden for home or PDF viewer fragments.
                    if (PainterTools.currentFragment != null
                            &&
                            PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag) {
                        if (button_save.getVisibility() == View.GONE) {
                            button_save.setVisibility(View.VISIBLE);
                            saveAsLay.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (button_save.getVisibility() == View.VISIBLE) {
                            button_save.setVisibility(View.GONE);
                            saveAsLay.setVisibility(View.GONE);
                        }
                    }
                    mainMenuFrame_show();
                }
                return true;
            }
// ----------------------------------------------------------------------------------------
// La partie menu principal commence ici *************
// ----------------------------------------------------------------------------------------
            else if (id == R.id.boutonOpenFile) {
                mainMenuFrame_dismiss();
                showPopupOpenFile();
                return true;
            } else if (id == R.id.boutonSave) {
                mainMenuFrame_dismiss();
                saveFile(currentFragEditor);
                return true;
            } else if (id == R.id.save_save) {
                // An empty name is not saved. It is filled with the current fragment's name and
                // selected, so a second press confirms it.
                String fileName = save_editor.getText().toString();
                if (fileName.isEmpty()) {
                    save_editor.setText(PainterTools.currentFragment.getFragName());
                    save_editor.selectAll();
                    return true;
                } else if (fileName.charAt(0) == ' ') {
                    save_editor.setText(fileName.substring(1));
                }
                // The keyboard is hidden before the dialog closes, while the editor still has a
                // window token.
                InputMethodManager inputm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                inputm.hideSoftInputFromWindow(save_editor.getWindowToken(), 0);

                dialogSaveExp.dismiss();
                saveAs(currentFragEditor, checkName(save_editor.getText().toString()));
                return true;
            } else if (id == R.id.del_exp) {
                deleteExpList();
                return true;
            } else if (id == R.id.cancel_exp) {
                longClickExpList(false);
                return true;
            } else if (id == R.id.boutonNewFile) {
                buildNewFileFrag();//creation d un nouveau fichier
                mainMenuFrame_dismiss();
                return true;
            } else if (id == R.id.layoutAchir) {
                deselectAchirItems();
                if (progressBodeLay.getVisibility() == View.VISIBLE) {
                    progressBodeLay.setVisibility(View.GONE);
                }

                selectToolLayout(layAchir);
                achir_colorInd.setBackgroundColor(
                        currentFragEditor.getFragBackColor());
                boolean state = currentFragEditor.hasBackImage();

                // This flag is raised only when setChecked below will really flip the box, so the
                // box's change handling can tell the sync from a user toggle.
                if (achirImageCheckBox.isChecked() != state) {
                    achirImgCheckOnly = true;
                }
                achirImageCheckBox.setChecked(state);
                changeBorderWindow(achirFrame);

                // The border window is opened only when hidden. It is not toggled closed when
                // switching tools.
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.openPdfFileID) {
                openPdfFileRequest();
                mainMenuFrame_dismiss();
                return true;
            } else if (id == R.id.settingID) {
                mainMenuFrame_dismiss();
                dialogSetting.show();
                return true;

            } else if (id == R.id.saveAsLay) {
                saveAsList_show();
                return true;
            } else if (id == R.id.saveAs_app) {
                mainMenuFrame_dismiss();
                launchSaveAs();
                return true;
            } else if (id == R.id.saveAs_pdf) {
                mainMenuFrame_dismiss();
                saveFileAs_pdf(currentFragEditor);
                return true;
            } else if (id == R.id.saveAs_image) {
                mainMenuFrame_dismiss();
                takeNameOfAlbum(currentFragEditor);
                // The dialog is anchored at the centre of framHolder.
                popupSaveAlbum.showAtLocation(framHolder, Gravity.CENTER, 0, 0);

                return true;
            } else if (id == R.id.saveAlbum) {
                String albumSt = albumName.getText().toString();
                // Unlike save_save, both an empty name and a leading space only fix the text and
                // return, so the user must press again to save.
                if (albumSt.isEmpty()) {
                    albumName.setText(saveFrag.getFragName());
                    return true;
                } else if (albumSt.charAt(0) == ' ') {
                    albumName.setText(albumSt.substring(1));
                    return true;
                }
                popupSaveAlbum.dismiss();
                saveFileAs_image();
                return true;
            } else if (id == R.id.ignoreAlbum) {
                popupSaveAlbum.dismiss();
                return true;

            } else if (id == R.id.removeAll) {
                mainMenuFrame_dismiss();
                dialogRemoveAll.show();
                return true;
            } else if (id == R.id.remove_removeAll) {
                dialogRemoveAll.dismiss();
                //mettre a jour les liste view avec les nouveau resultats

                for (ViewForList listView : listView) {
                    if (!listView.isClosed()) {
                        if (listView.getFragmentId().getSavedBitmap() != null) {
                            listView.updateCapture(listView.getFragmentId().getSavedBitmap());
                        }
                        listView.setCurrentPage(listView.getFragmentId().getCurrentPage());
                    }
                }
                removeAllfrag();
                clearDocList(); // supprimer tous les ficheries ouvert de la list
                return true;
            } else if (id == R.id.ignore_removeAll) {
                dialogRemoveAll.dismiss();
                return true;
            } else if (id == R.id.exitID) {
                mainMenuFrame_dismiss();
                // The rating prompt replaces the close dialog only when the rating button is
                // visible, there is a connection and threeCounter is above 2. The counter is then
                // reset, so the next exit shows the close dialog.
                if(ratingbutton.getVisibility()==View.VISIBLE && isconnected() && threeCounter>2) {
                    rating_dialog.show();
                    threeCounter=0;
                } else
                dialogCloseApp.show();
                return true;
            } else if (id == R.id.home_button) {
                m_gohome();
                return true;
            }
// ----------------------------------------------------------------------------------------
// La partie menu principal se termine ici *************
// La partie paletteLayout commence ici *****************
// ----------------------------------------------------------------------------------------

            else if (id == R.id.paletteLayout) {
                if (palette.getVisibility() == View.VISIBLE) {
                    palette_dismiss();
                    // palVisibleForPager records whether the palette was opened on purpose,
                    // separate from its current visibility.
                    palVisibleForPager = false;
                } else {
                    palette_show();
                    palVisibleForPager = true;
                }
                return true;
            } else if (id == R.id.toolButton) {
                changeBorderWindow(null);
                showToolBare(toolbarShown);
                return true;
            } else if (id == R.id.layoutPen) {
                PainterTools.option = PainterTools.CONTROLE.pen;
                selectToolLayout(layoutPen);

                // Only the first selected element is deselected. The loop stops there, so at most
                // one element is expected to be selected.
                Iterator<Element> iterator = elementArrayList.iterator();
                while (iterator.hasNext()) {
                    Element next = iterator.next();
                    if (next.isSelected) {
                        next.deselect();
                        break;
                    }
                }

                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                toolButtonIcon.setBackground(penImage.getBackground());
                changeBorderWindow(penFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.openSubPopupPen) {
                // In RTL the popup is placed by hand, centred under the anchor, because a
                // drop-down starts at the anchor's left edge. For example, a 100px anchor and a
                // 60px popup give x + 20, and it sits 6dp below the anchor.
                if (isRTL) {
                    int[] location = new int[2];
                    openSubPopupPen.getLocationInWindow(location);
                    int x = location[0];
                    int y = location[1];

                    int le = openSubPopupPen.getWidth() - subPopupPen.getWidth();
                    subPopupPen.showAtLocation(framHolder, Gravity.TOP | Gravity.START, x + le / 2,
                            y + openSubPopupPen.getHeight() + (int) px(6));
                } else {
                    subPopupPen.showAsDropDown(openSubPopupPen, 0, (int) px(8));
                }

                return true;
            } else if (id == R.id.p_addtoPalette) {
                // The softness slider is stored in tenths, so progress 25 becomes 2.5f.
                pen_addToPalette(PainterTools.mtype,
                        PainterTools.strokeColor,
                        penSeekbar.getProgress(),
                        embossEffect.isChecked(),
                        blackTail.isChecked(),
                        softnessCheckB.isChecked(),
                        softSeekbar.getProgress() / 10f,
                        curvingCheckBox.isChecked(),
                        curvingSeekBar.getProgress());
                Toast.makeText(this, getString(R.string.itemAddedPal),
                        Toast.LENGTH_SHORT).show();
                return true;
            } else if (id == R.id.deletePalette) {
                palette_delete();
                return true;
            } else if (id == R.id.layoutColor) {
                selectToolLayout(layColor);
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                // A colour pick applies to the selection only when the page has selected items.
                // Otherwise it sets the drawing colour.
                iscolorChangeRequest = currentScrollEditor != null
                        && currentScrollEditor.hasSelectionItems();
                changeBorderWindow(colorFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                Iterator<Element> iterator = elementArrayList.iterator();
                while (iterator.hasNext()) {
                    Element next = iterator.next();
                    if (next.isSelected) {
                        next.deselect();
                        break;
                    }
                }

                return true;
            } else if (id == R.id.layoutRectSelector) {

                PainterTools.option = PainterTools.CONTROLE.selectionRect;
                // Selection icons are drawn at 1.4x scale, while the pen, marker and eraser icons
                // are reset to 1x.
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);

                toolButtonIcon.setBackgroundResource(R.drawable.ic_select);

                selectToolLayout(layRectSelector);
                // Here the border window is closed if open, which is the opposite of the drawing
                // tools.
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                // With the tick interval longer than the total time, this timer works as a 450ms
                // delayed call. The border content is cleared only after the window has had time
                // to close.
                new CountDownTimer(450, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        changeBorderWindow(null);
                    }
                }.start();

                return true;
            } else if (id == R.id.layoutPointSelector) {
                PainterTools.option = PainterTools.CONTROLE.selectionPoint;
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);

                toolButtonIcon.setBackgroundResource(R.drawable.ic_point_selector);

                selectToolLayout(layPointSelector);
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                new CountDownTimer(450, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        changeBorderWindow(null);
                    }
                }.start();

                return true;
            } else if (id == R.id.page_toolsbutton) {
                // The page under the current scroll editor becomes PainterTools.selectedPage, the
                // target of the add, remove, clean and PDF-shot actions below.
                if (PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag &&
                        currentFragEditor.getCurrentScrollEditor() != null) {
                    currentFragEditor.getCurrentScrollEditor().selectPage();
                    PainterTools.selectedPage = currentFragEditor.getCurrentScrollEditor();
                }
                pageToolsFrame_show();
                return true;
            } else if (id == R.id.selectMenu) {
                EditorView currentScrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (currentScrollEditor != null) {
                    if (currentScrollEditor.isHasTextSelected()) {
                        textSelMenu.setVisibility(View.VISIBLE);
                    } else {
                        textSelMenu.setVisibility(View.GONE);
                    }

                    if (currentScrollEditor.isHasImageSelected()) {
                        colorMenuSel.setVisibility(View.GONE);
                    } else {
                        colorMenuSel.setVisibility(View.VISIBLE);
                    }
                }

                // The menu background shows the opened state.
                popupSelection.showAsDropDown(selectMenu, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                selectMenu.setBackgroundResource(R.drawable.cadre_popup_pen1);
                return true;
            } else if (id == R.id.moveSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    popupSelection.dismiss();
                    PainterTools.option = PainterTools.CONTROLE.move;
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }

                return true;
            } else if (id == R.id.colorSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();

                iscolorChangeRequest = scrollEditor != null && scrollEditor.hasSelectionItems();

                if (iscolorChangeRequest) {
                    popupSelection.dismiss();
                    if (!toolbarShown) {
                        showToolBare(toolbarShown);
                    }
                    changeBorderWindow(colorFrame);

                    if (!borderWindShown) {
                        showBorderWindow(borderWindShown);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }

                return true;
            } else if (id == R.id.copySelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.copy();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.cutSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.cut();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.pastSelMenu) {
                // The shared static copyList is tested here, so pasting works across documents.
                // Nothing is pasted when the list is empty.
                if (copyList.isEmpty()) {
                    Toast.makeText(this, getString(R.string.empty_past_list), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                    if (scrollEditor != null) {
                        scrollEditor.past();
                    }
                }

                return true;
            } else if (id == R.id.viewModifText) {
                currentFragEditor.getCurrentScrollEditor().modifText();
                popupSelection.dismiss();
                return true;
            } else if (id == R.id.viewTextWindow) {
                //view un texte selectionner pour le modifier 
                popupSelection.dismiss();
                // This assumes a text selection exists. The first selected text sets up the text
                // panel, and direction buttons are disabled because an existing text keeps its
                // direction.
                updatepopupText((Custom_TextEdit) currentFragEditor.getCurrentScrollEditor()
                        .getSelectiontextlist().get(0));
                text_RTL.setEnabled(false);
                text_RTL.setAlpha(0.5f);
                text_LTR.setEnabled(false);
                text_LTR.setAlpha(0.5f);
                showToolBare(toolbarShown);
                changeBorderWindow(textFrame);
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }
                // textview's height is read once and cached. If the border window was just opened
                // it has not been laid out yet and would report 0, so the read waits 400ms.
                if (PainterTools.textHeight == 0) {
                    if (borderWindShown) {
                        PainterTools.textHeight = textview.getHeight();
                    } else {
                        new CountDownTimer(400, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                PainterTools.textHeight = textview.getHeight();
                            }
                        }.start();
                    }
                }
                return true;
            } else if (id == R.id.garbageSelMenu) {
                EditorView scrollEditor = currentFragEditor.getCurrentScrollEditor();
                if (scrollEditor != null && scrollEditor.hasSelectionItems()) {
                    scrollEditor.toGarbage();
                    popupSelection.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.no_selection), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.layoutMarker) {
                PainterTools.option = PainterTools.CONTROLE.marker;
                markerDraw2.invalidateSelf();

                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                // The background is cleared first so the invalidated marker drawable is attached
                // again and redrawn.
                toolButtonIcon.setBackground(null);
                toolButtonIcon.setBackground(markerDraw2);

                selectToolLayout(layMarker);
                changeBorderWindow(markerFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.layoutFgeo) {
                PainterTools.option = PainterTools.CONTROLE.fgeo;
                selectToolLayout(layFgeo);
                iconShapes.setBackgroundResource(mainFgeoIcon);
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);
                toolButtonIcon.setBackgroundResource(mainFgeoIcon);

                myFgeoView.showDraw();
                if (PainterTools.currentFragment != null
                        && PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor != null) {
                    currentFragEditor.initialisePaint();
                }
                changeBorderWindow(shapesFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.dashlist) {
                int dp;
                // The popup opens above the dash button. The negative y offset is its height plus
                // 35dp on phones or 60dp on larger screens.
                if (isPhone) {
                    dp = 35;
                } else {
                    dp = 60;
                }
                popupSubFgeo.showAsDropDown(
                        dashbutton, 0, -popupSubFgeo.getHeight() - (int) px(dp));
                return true;
            } else if (id == R.id.selectedImg) {
                popupSubFgeo2.showAsDropDown(selectedImg, 0, 10);
                return true;
            } else if (id == R.id.loadImg) {
                importImgElement();
                return true;
            } else if (id == R.id.arrowToDelete) {
                if (deleteImgEl.getVisibility() == View.GONE) {
                    deleteImgEl.setVisibility(View.VISIBLE);
                } else {
                    deleteImgEl.setVisibility(View.GONE);
                }
                return true;
            } else if (id == R.id.deleteImgElement) {
                deleteFgeoImg();
                return true;
            } else if (id == R.id.imgTranLay) {
                PainterTools.mImgTransf = PainterTools.IMGTRANSFORM.translate;
                imgTranslate.setBackgroundResource(R.drawable.selected_cadre);
                imgRotate.setBackground(null);
                return true;
            } else if (id == R.id.imgRotLay) {
                PainterTools.mImgTransf = PainterTools.IMGTRANSFORM.rotate;
                imgTranslate.setBackground(null);
                imgRotate.setBackgroundResource(R.drawable.selected_cadre);
                return true;
            } else if (id == R.id.layoutErasor) {
                PainterTools.option = PainterTools.CONTROLE.erasor;
                selectToolLayout(layErasor);
                toolButtonIcon.setScaleX(1f);
                toolButtonIcon.setScaleY(1f);
                toolButtonIcon.setBackgroundResource(R.drawable.erasor);

                changeBorderWindow(erasorFrame);
                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                return true;
            } else if (id == R.id.layoutText) {
                PainterTools.option = PainterTools.CONTROLE.text;
                selectToolLayout(layText);
                if (PainterTools.currentFragment != null
                        &&
                        PainterTools.currentFragment.getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor != null) {

                    if (currentFragEditor.getCurrentScrollEditor() != null
                            &&
                            currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                        text_RTL.setEnabled(false);
                        text_RTL.setAlpha(0.5f);
                        text_LTR.setEnabled(false);
                        text_LTR.setAlpha(0.5f);
                        updatepopupText((Custom_TextEdit) currentFragEditor.getCurrentScrollEditor()
                                .getSelectiontextlist().get(0));
                    } else if (!text_LTR.isEnabled()) {
                        text_RTL.setEnabled(true);
                        text_RTL.setAlpha(1f);
                        text_LTR.setEnabled(true);
                        text_LTR.setAlpha(1f);
                    }
                }
                toolButtonIcon.setScaleX(1.4f);
                toolButtonIcon.setScaleY(1.4f);
                if (isRTL) {
                    toolButtonIcon.setBackgroundResource(R.drawable.text_ae);
                } else {
                    toolButtonIcon.setBackgroundResource(R.drawable.ic_text);
                }
                changeBorderWindow(textFrame);

                if (!borderWindShown) {
                    showBorderWindow(borderWindShown);
                }

                if (PainterTools.textHeight == 0) {
                    if (borderWindShown) {
                        PainterTools.textHeight = textview.getHeight();
                    } else {
                        new CountDownTimer(400, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                PainterTools.textHeight = textview.getHeight();
                            }
                        }.start();
                    }
                }


                return true;
            } else if (id == R.id.capture_pdfPage) {
                pageToolsFrame_dismiss();
                // This cast assumes the PDF viewer is the current fragment, since this control is
                // reached from the page tools shown there.
                PDFViewerFragment viewerFrag = (PDFViewerFragment) PainterTools.currentFragment;
                pdfPageShot = viewerFrag.takeShotForCurrentPage();
                // The success state is read after the shot call. Only then does the add-shot
                // button become active and fully opaque.
                if (viewerFrag.takeShotState()) {
                    Toast.makeText(this, getString(R.string.pageShotMessage), Toast.LENGTH_SHORT)
                            .show();
                    canAddPDFShot = true;
                    view_addPDFfShot.setAlpha(1f);
                } else {
                    Toast.makeText(this, getString(R.string.unExpectedError), Toast.LENGTH_SHORT)
                            .show();
                }
                return true;
            } else if (id == R.id.addPDFShot) {
                // The 200ms delay lets the fade finish before the page is changed. selectedPage is
                // read when the timer ends, not when the button is pressed.
                if (canAddPDFShot && pdfPageShot != null) {
                    YoYo.with(Techniques.FadeIn)
                            .duration(200)
                            .playOn(view);

                    new CountDownTimer(200, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            if (PainterTools.selectedPage != null) {
                                currentFragEditor.addPDFShot(PainterTools.selectedPage, pdfPageShot);
                            }
                        }
                    }.start();
                }
                return true;
            } else if (id == R.id.layAddPage) {
                if (PainterTools.selectedPage != null) {
                    currentFragEditor.addPage(PainterTools.selectedPage);
                }
                return true;
            } else if (id == R.id.layRemovePage) {
                if (PainterTools.selectedPage != null) {
                    currentFragEditor.removePage(PainterTools.selectedPage);
                }
                return true;
            } else if (id == R.id.layCleanPage) {
                if (PainterTools.selectedPage != null) {
                    PainterTools.selectedPage.cleanPage();
                }
                return true;
            } else if (id == R.id.layClosePage) {
                pageToolsFrame_dismiss();
                closeFileFrame_show();
                return true;
            } else if (id == R.id.undoView) {
                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag) {
                    currentFragEditor.undo();
                }

                return true;
            } else if (id == R.id.redoView) {
                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag) {
                    currentFragEditor.redo();
                }
                return true;
            } else if (id == R.id.text_LTR) {
                PainterTools.textdir = PainterTools.TEXTDIR.leftToRight;
                text_RTL.setBackground(null);
                text_LTR.setBackgroundResource(R.drawable.cadre2);
                return true;
            } else if (id == R.id.text_RTL) {
                PainterTools.textdir = PainterTools.TEXTDIR.rightToLeft;
                text_LTR.setBackground(null);
                text_RTL.setBackgroundResource(R.drawable.cadre2);
                return true;
            } else if (id == R.id.default_button) {
                // Style 0 is Typeface.NORMAL. The flag is raised before setProgress so a change
                // fired by the seek bar can tell it came from a reset.
                PainterTools.textFont = Typeface.SANS_SERIF;
                PainterTools.textStyle = 0;
                textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                defaultButtonRequest = true;
                txtSeekbar.setProgress(defaultTextSize);
                // The first font list entry is taken as the default, sans-serif font.
                fontText.setText(((Custom_SpinnerTextView)
                        fontlistView.getViewList().get(0)).getText());
                fontText.setTypeface(PainterTools.textFont);
                boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                txtisBold = false;
                txtisItalic = false;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor()
                            .modifyTextToDefaultSetting(PainterTools.textFont,
                                    PainterTools.textStyle, PainterTools.textSize);
                }
                return true;
            } else if (id == R.id.bold_button) {
                // textStyle uses the Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold
                // italic. Bold toggles its bit and keeps italic, so 0 becomes 1, 2 becomes 3, 1
                // becomes 0 and 3 becomes 2.
                if (!txtisBold && !txtisItalic) {
                    PainterTools.textStyle = 1;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisBold) {
                    PainterTools.textStyle = 3;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisItalic) {
                    PainterTools.textStyle = 0;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                } else {
                    PainterTools.textStyle = 2;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    boldButton.setBackgroundResource(R.drawable.cadre_greenborder);
                }
                txtisBold = !txtisBold;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor().modifyStyle(PainterTools.textStyle);
                }
                return true;
            } else if (id == R.id.italic_button) {
                // Italic toggles its bit and keeps bold, so 0 becomes 2, 1 becomes 3, 2 becomes 0
                // and 3 becomes 1.
                if (!txtisItalic && !txtisBold) {
                    PainterTools.textStyle = 2;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisItalic) {
                    PainterTools.textStyle = 3;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.green_icon);
                } else if (!txtisBold) {
                    PainterTools.textStyle = 0;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                } else {
                    PainterTools.textStyle = 1;
                    textview.setTypeface(PainterTools.textFont, PainterTools.textStyle);
                    italicButton.setBackgroundResource(R.drawable.cadre_greenborder);
                }
                txtisItalic = !txtisItalic;

                if (PainterTools.currentFragment
                        .getMytype() == FragmentId.TYPE.editorFrag
                        && currentFragEditor.getCurrentScrollEditor() != null
                        &&
                        currentFragEditor.getCurrentScrollEditor().isHasTextSelected()) {
                    currentFragEditor.getCurrentScrollEditor().modifyStyle(PainterTools.textStyle);
                }
                return true;
            } else if (id == R.id.acceptButtonDelFrag) {
                // The matching list entry gets the fragment's last capture and page before it is
                // removed. Only the first match is handled.
                for (ViewForList listView : listView) {
                    if (listView.getFragmentId() == PainterTools.currentFragment) {
                        if (PainterTools.currentFragment.getSavedBitmap() != null) {
                            listView.updateCapture(PainterTools.currentFragment.getSavedBitmap());
                        }
                        listView.setCurrentPage(PainterTools.currentFragment.getCurrentPage());
                        removeFromList(listView); // supprimer le fichier de la list
                        break;
                    }
                }
                removeFrag(PainterTools.currentFragment);//supprimer le fichier
                closeFileFrame_dismiss();

                return true;
            } else if (id == R.id.ignoreButtonDelFrag) {
                closeFileFrame_dismiss();
                return true;
            } else if (id == R.id.layoutAddImage) {
                // The border window and toolbar are closed before the image picker opens.
                if (borderWindShown) {
                    showBorderWindow(borderWindShown);
                }
                showToolBare(toolbarShown);
                importImage();
                return true;
            } else if (id == R.id.b_saveSetting) {
                settingSave();
                dialogSetting.dismiss();
                return true;
            } else if (id == R.id.b_ignoreSetting) {
                settingIgnore();
                dialogSetting.dismiss();
                return true;
            } else if (id == R.id.view_customDir) {
                updateCustomDir();
                return true;
            } else if (id == R.id.resetLayState) {
                currentFragEditor.adjustlay();
                adjustpage.setVisibility(View.GONE);
                return true;
            } else if (id == R.id.proversion) {
                mainMenuFrame_dismiss();
                // The pro version page opens only with a connection. Otherwise a long toast is
                // shown.
                if (isconnected()) {
                    goToProVersion();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.noconnection),
                            Toast.LENGTH_LONG).show();
                }
                return true;
            }

        }
        return true;
    }

}
