package dz.zary.alkalem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener,
        ViewPager.OnPageChangeListener {

    public static CustomViewPager m_viewpager;
    private Browser_PagerAdapter m_PagerAdapter = null;

    private HomeFrag myHome = null;

    public static  boolean isPhone = false;
    public static boolean isRTL = false;

    private boolean borderWindShown;
    private FrameLayout borderwindow;
    private FrameLayout blackicon;
    private FrameLayout blueicon;
    private boolean coloriconSelected = true;
    private View colorFrame;
    private FrameLayout[] colorIconsList;
    private FrameLayout frameListner;
    private FrameLayout greenicon;
    private FrameLayout redicon;
    private FrameLayout whiteicon;

    private View colorsRectListener;
    private Bitmap colorsRectListener_bitmap;
    private Canvas colorsRectListener_canvas;
    private int colorsRectListener_color;
    private Drawable colorsRectListener_drawble;
    private int colorsRect_halfX;
    private View rectPicker;
    private int rectPickerColor;
    private Drawable rectPickerDrawable;
    private int requestedColor;
    private boolean notcolored = false;

    private View mainMenuFrame;
    private View palette;
    private View textFrame;
    private View toolButton;
    private ScrollView toolbarScrollView;

    private boolean textSizeRequest = false;
    private boolean iscolorChangeRequest = false;
    private boolean p_ColorIsRequested = false;

    private EditorView textSizeEditor;
    private NewFileFrag currentFragEditor = null;

    private void selectColorIcon(FrameLayout frameLayout) {
        coloriconSelected = true;
        for (FrameLayout vue : colorIconsList) {
            vue.setBackground(null);
        }
        frameLayout.setBackgroundResource(R.drawable.cadre_selection);
        if (frameLayout == blackicon) {
            colorsRectListener_color = getColor(R.color.m_black);
        } else if (frameLayout == blueicon) {
            colorsRectListener_color = getColor(R.color.m_blue);
        } else if (frameLayout == greenicon) {
            colorsRectListener_color = getColor(R.color.m_green);
        } else if (frameLayout == redicon) {
            colorsRectListener_color = getColor(R.color.m_red);
        } else if (frameLayout == whiteicon) {
            colorsRectListener_color = getColor(R.color.m_white);
        }
        int i;
        // The picker bar is parked at the top edge for black, the bottom row (height - 1, the last
        // valid pixel) for white, and mid-height for the other colours; i is the row sampled from
        // the gradient bitmap.
        int height = colorsRectListener.getHeight();
        if (frameLayout == blackicon) {
            // Black and white sit at the ends of the gradient, so they are flagged as not
            // coloured.
            notcolored = true;
            i = 0;
            rectPicker.setY(((i - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        } else if (frameLayout == whiteicon) {
            notcolored = true;
            i = height - 1;
            rectPicker.setY(((i - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        } else {
            notcolored = false;
            i = height / 2;
            rectPicker.setY(((height / 2.0f - (rectPicker.getHeight() / 2.0f)) + colorsRectListener.getY()));
        }
        // The gradient is redrawn into the backing bitmap before sampling so getPixel reads the
        // current drawable, not a stale frame.
        colorsRectListener_drawble.invalidateSelf();
        colorsRectListener_drawble.draw(colorsRectListener_canvas);
        try {
            // getPixel throws IllegalArgumentException when the coordinates fall outside the
            // bitmap, as with a zero height before layout; the selection then keeps its previous
            // picker colour.
            int pixel = colorsRectListener_bitmap.getPixel(colorsRect_halfX, i);
            // Rebuilding the colour from red, green and blue drops the pixel's alpha, so the
            // picker colour is always opaque.
            rectPickerColor = Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
            rectPickerDrawable.invalidateSelf();
            colorAllocation(rectPickerColor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void deselectionIcons() {
        coloriconSelected = false;
        notcolored = false;
        for (FrameLayout vue : colorIconsList) {
            vue.setBackground(null);
        }
    }

    public void buildNewFileFrag() {
        NewFileFrag newFrag = NewFileFrag.newInstance(this);
        String str = getString(R.string.name_of_newFile);
        int i = 1;
        // Setting i2 to -1 restarts the scan after each rename, so the chosen name is unique
        // against every entry; with names "N" and "N 1" already taken the result is "N 2".
        for (int i2 = 0; i2 < listView.size(); i2++) {
            if (listView.get(i2).getName().equals(str)) {
                str = getString(R.string.name_of_newFile) + " " + i;
                i++;
                i2 = -1;
            }
        }
        newFrag.setFragfileName(str);
        m_PagerAdapter.m_addFragment(newFrag, str, true);
        // The 200 ms delay lets the adapter attach the new fragment before its first-page capture
        // is taken for the home list.
        new CountDownTimer(200, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                addtoListView(newFrag);
                newFile_showAds();
            }
        }.start();
    }

    private void removeFrag(FragmentId fragmentId) {
        m_PagerAdapter.m_removeFrag(fragmentId, fragmentId.getFragName());
        removeDot();
        // Re-selecting the current item refreshes the dots and state after the page count shrinks.
        onPageSelected(m_viewpager.getCurrentItem());
    }

    private void removeAllfrag() {
        m_PagerAdapter.m_removeAll();
        removeAllDots();
        onPageSelected(0);
    }

    private ArrayList<ViewForList> listView = new ArrayList<>();

    private void addtoListView(FragmentId fragmentId) {
        String fragName = fragmentId.getFragName();
        ViewForList viewForList = new ViewForList(this, myHome, fragName);
        viewForList.setFragment(fragmentId);
        viewForList.setEncodedPath(fragmentId.getEncodedPath());
        if (fragmentId.getMytype() == FragmentId.TYPE.pdfFrag)
            viewForList.setPdf(true);
        viewForList.createCapture(fragmentId.firstPgeBitmap(),false);
        // Both home pages and listView receive the new entry at index 0, keeping the three lists
        // in the same order.
        myHome.addPage1(viewForList, 0);
        listView.add(0, viewForList);
        myHome.addPage2(viewForList, 0);
    }

    private void removeFromList(ViewForList viewForList) {
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
        // An entry with an empty encoded path was never saved, so it is dropped outright; a saved
        // one is marked closed and put back.
        if (!viewForList.getEncodedPath().equals("")) {
            viewForList.setClosed();
            if (listView.size() >= 1) {
                boolean alloc = false;
                // insert before the first closed document
                for (ViewForList viewForList1 : listView) {
                    if (viewForList1.isClosed() && !alloc) {
                        int position = listView.indexOf(viewForList1);
                        listView.add(position, viewForList);
                        myHome.addPage2(viewForList, position);
                        myHome.addPage1(viewForList, position);
                        alloc = true;
                        break;
                    }
                }
                if (!alloc) {
                    listView.add(viewForList);
                    myHome.addPage2(viewForList);
                    myHome.addPage1(viewForList);
                }
            } else {
                listView.add(viewForList);
                myHome.addPage2(viewForList);
                myHome.addPage1(viewForList);
            }
        }
    }

    private void clearDocList() {
        for (int i = 0; i < listView.size(); i++) {
            ViewForList viewForList = listView.get(i);
            if (viewForList.getEncodedPath().equals("")) {
                myHome.removePage1(viewForList);
                // Removing shifts later entries left, so i is stepped back to visit the element
                // that moved into this slot.
                listView.remove(viewForList);
                myHome.removePage2(viewForList);
                i--;
            } else if (viewForList.isClosed()==false) {
                viewForList.setClosed();
            }
        }
    }

    public void removeFromeList2(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
    }

    public void deleteSelectedView_home() {
        for (int i = 0; i < listView.size(); i++) {
            ViewForList viewForList = listView.get(i);
            if (viewForList.m_isChecked()) {
                if (!viewForList.isClosed())
                    removeFrag(viewForList.getFragmentId());
                removeFromeList2(viewForList);
                // The removed entry leaves the list, so the index is stepped back to avoid
                // skipping its neighbour.
                i--;
            }
        }
        // Once nothing is left the home screen leaves list mode.
        if (listView.isEmpty()) {
            myHome.outListListener();
            myHome.select_animFrameButton();
        }
    }

    public void openViewForList(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        myHome.removePage1(viewForList);
        listView.remove(viewForList);
        myHome.removePage2(viewForList);
        if (viewForList.isPdf())
            openPDFfileFrag(Uri.parse(viewForList.getEncodedPath()), viewForList.getCurrentPage() -1);
        else
            readJsonStream_openFile(Uri.parse(viewForList.getEncodedPath()));
    }


    public void selectViewForlist(ViewForList viewForList) {
        if (!listView.contains(viewForList))
            return;
        int index = m_PagerAdapter.getItemPosition(viewForList.getFragmentId());
        m_viewpager.setCurrentItem(index);
    }

    private void m_gohome() {
        // Item 0 of the pager is the home page.
        m_viewpager.setCurrentItem(0);
    }

   private LinearLayout homeDots_lay;

    public void addDots(boolean addDot) {
        if (!addDot)
            return;
        View view = new View(this);
        LinearLayout.LayoutParams params;
        if (isPhone) {
            params = new LinearLayout.LayoutParams((int) px(7f), (int) px(7f));
            params.setMarginEnd((int) px(2f));
            params.setMarginStart((int) px(2f));
        } else {
            params = new LinearLayout.LayoutParams((int) px(10f), (int) px(10f));
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMarginEnd((int) px(3f));
            params.setMarginStart((int) px(3f));
        }
        view.setBackgroundResource(R.drawable.dot_noactivetab);
        view.setLayoutParams(params);
        dots.add(view);
        homeDots_lay.addView(view);
    }

    public void removeDot() {
        // Dots are interchangeable, so closing any page removes the last one; calling this with no
        // dots throws IndexOutOfBoundsException.
        homeDots_lay.removeView(dots.get(dots.size() - 1));
        dots.remove(dots.get(dots.size() - 1));
    }

    private void removeAllDots() {
        homeDots_lay.removeAllViews();
        dots.clear();
    }

    private ArrayList<View> dots = new ArrayList<>();

    private void updateDots(int i) {
        int i2 = 0;
        while (i2 < dots.size()) {
            int i3 = i2 + 1;
            // Page i maps to dot i - 1 because page 0 is home and has no dot; passing 0 leaves
            // every dot inactive.
            if (i3 == i) {
                dots.get(i2).setBackgroundResource(R.drawable.dot_activetab);
            } else {
                dots.get(i2).setBackgroundResource(R.drawable.dot_noactivetab);
            }
            i2 = i3;
        }
    }

    private void mainMenuFrame_show() {
        mainMenuFrame.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(400).playOn(mainMenuFrame);
    }

    private void mainMenuFrame_dismiss() {
        YoYo.with(Techniques.FadeOut).duration(400).playOn(mainMenuFrame);
        // The view is hidden only after the 400 ms fade ends, otherwise the fade-out would be cut
        // short.
        new CountDownTimer(400, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mainMenuFrame.setVisibility(View.GONE);
            }
        }.start();
    }

    private boolean toolbarShown;

    /**
     * A true argument hides the toolbar; callers pass the current shown state to toggle it.
     */
    private void showToolBare(boolean dismiss) {
        if (dismiss) {
            if (isRTL)
                YoYo.with(Techniques.FadeOutRight).duration(400).playOn(toolbarScrollView);
            else
                YoYo.with(Techniques.FadeOutLeft).duration(400).playOn(toolbarScrollView);
            toolButton.setBackground(null);
            // The extra 50 ms keeps the touch overlay up until the 400 ms fade-out has finished.
            new CountDownTimer(400 + 50, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    frameListner.setVisibility(View.GONE);
                    deselectButtons();
                }
            }.start();
            toolbarShown = false;
        } else {
            frameListner.setVisibility(View.VISIBLE);
            if (isRTL)
                YoYo.with(Techniques.FadeInRight).duration(400).playOn(toolbarScrollView);
            else
                YoYo.with(Techniques.FadeInLeft).duration(400).playOn(toolbarScrollView);
            toolButton.setBackgroundResource(R.drawable.selector_toolbare);
            toolbarShown = true;
        }
    }

    private void outOf_frameListner() {
        if (borderWindShown)
            showBorderWindow(borderWindShown);
        // The border window is closed before the toolbar so its pending text-size or colour
        // changes are committed first.
        showToolBare(toolbarShown);
    }

    /**
     * A true argument hides the window; only one child panel is expected to be visible, and the
     * first visible one is found and hidden after the animation.
     */
    private void showBorderWindow(boolean borderWindBare) {
        View view;
        View vue = null;
        if (borderWindBare) {
            if (isRTL)
                YoYo.with(Techniques.FadeOutLeft).duration(400).playOn(borderwindow);
            else
                YoYo.with(Techniques.FadeOutRight).duration(400).playOn(borderwindow);
            borderWindShown = false;
            int i = 0;
            while (true) {
                if (i >= borderwindow.getChildCount()) {
                    view = vue;
                    break;
                }
                view = borderwindow.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    break;
                }
                i++;
            }
            if (view != null && view.getVisibility() == View.VISIBLE) {
                View finalVi = view;
                new CountDownTimer(400, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        finalVi.setVisibility(View.GONE);
                    }
                }.start();
                // Leaving the text panel commits a pending text size, and leaving the colour panel
                // finishes a pending colour request.
                if (view != textFrame) {
                    if (view == colorFrame) {
                        m_ifcolorDismiss();
                    }
                } else {
                    if (textSizeRequest) {
                        textSizeEditor.take_modifiedTexSize(PainterTools.textSize);
                        textSizeRequest = false;
                    }
                }
            }
        } else {
            if (isRTL)
                YoYo.with(Techniques.SlideInLeft).duration(400).playOn(borderwindow);
            else
                YoYo.with(Techniques.SlideInRight).duration(400).playOn(borderwindow);
            borderWindShown = true;
        }
    }

    private void changeBorderWindow(View view) {
        // Only the first visible child is hidden; its pending change is committed unless it is the
        // panel being shown again.
        for (int i = 0; i < borderwindow.getChildCount(); i++) {
            View vue = borderwindow.getChildAt(i);
            if (vue.getVisibility() == View.VISIBLE) {
                vue.setVisibility(View.GONE);
                if (vue != view) {
                    if (vue == textFrame) {
                        if (textSizeRequest) {
                            textSizeEditor.take_modifiedTexSize(PainterTools.textSize);
                            textSizeRequest = false;
                        }
                    } else if (vue == colorFrame) {
                        m_ifcolorDismiss();
                    }
                }
                break;
            }
        }
        // A null view just hides the current panel.
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    private void m_ifcolorDismiss() {
        // A palette colour request takes priority and reopens the palette; otherwise a pending
        // change is saved to the current editor, which needs currentFragEditor to be set.
        if (p_ColorIsRequested) {
            if (palette.getVisibility() == View.GONE) {
                palette_show();
            }
            p_ColorIsRequested = false;
        } else if (iscolorChangeRequest) {
            currentFragEditor.getCurrentScrollEditor().saveColorChange(requestedColor);
        }
    }
}
