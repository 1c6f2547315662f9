/*
 * Runs the home screen: it inflates the layout, wires touch and click handlers, and passes file
 * actions (import, PDF, new file, delete) to MainActivity. It keeps two document lists:
 * docsHolder1 holds each page's DrawableTextView, and docsHolder2 holds the ViewForList pages
 * themselves. Three tab buttons choose which list, or the animation and tool area, is shown. The
 * chosen tab is stored only as the button with a non-null background, so checkOrientChange can
 * rebuild every ConstraintLayout param for phone or tablet and then reapply that tab. The
 * visibility of outListListener marks selection mode.
 */
package dz.zary.alkalem;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Serves as its own touch listener for the three file buttons and the animation frame, and as its
 * own click listener for the tab buttons and the delete button.
 */
public class HomeFrag extends FragmentId implements View.OnTouchListener, View.OnClickListener{

    /**
     * Root of the inflated layout; checkOrientChange looks up the background view through it on
     * every call.
     */
    private View fragView;
    /**
     * Container shown by the animation tab; a tap on it rolls alkalemIcon out and then back in.
     */
    private View frame_animation;
    /**
     * Holds the three tab buttons; it trades places with deletDocs when selection mode starts or
     * ends.
     */
    private View home_listButtons;
    /**
     * Tab buttons listButton1, listButton2 and animFramButton: the select methods give the chosen
     * one a background and clear the other two, and checkOrientChange reads those backgrounds to
     * know which tab to reapply.
     */
    private View listButton1;
    /**
     * Rotated 0 degrees in landscape and 90 in portrait, so it follows the direction the document
     * list runs.
     */
    private View ic_sweep_view;
    private View listButton2;
    /**
     * Delete button; it is made visible only while selection mode is on.
     */
    private View deletDocs;
    private View animFramButton;
    private View alkalemIcon;
    /**
     * Overlay that is visible only in selection mode; a click on it leaves the mode, and the
     * scroll listeners read its visibility as the selection-mode flag.
     */
    private FrameLayout outListListener;
    /**
     * Landscape-only host for docsHolder1 laid out as a row; portrait hides it.
     */
    private HorizontalScrollView horListScroll;
    private ScrollView listScroll;
    /**
     * Parent of docsHolder1 in portrait; checkOrientChange moves docsHolder1 between this and
     * horListScroll.
     */
    private LinearLayout docHolderContainer;
    /**
     * Every child must be a ViewForList.DrawableTextView, because leaveSelectionMode and
     * longClickDocsHolder1 cast each child to that type.
     */
    private LinearLayout docsHolder1;
    /**
     * Every child must be a ViewForList, because the selection methods cast each child to that
     * type.
     */
    private LinearLayout docsHolder2;
    private View home_toolLay;
    /**
     * Last orientation passed to checkOrientChange, and false until the first call; the select
     * methods read it to decide which views to show.
     */
    private boolean isLandscape;
    /**
     * Set in onCreateView; the handlers that call into it only run after the view exists.
     */
    private MainActivity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragView = inflater.inflate(R.layout.fragment_home, container, false);

        // Mirrors the whole screen around its vertical axis for right-to-left languages.
        if (MainActivity.isRTL)
            fragView.setRotationY(180);


        // mytype is inherited from FragmentId and tags this fragment as the home one.
        mytype = TYPE.homeFrag;

        // These three use the touch listener rather than a click listener, so onTouch can give
        // feedback on ACTION_DOWN and act on ACTION_UP.
        View importFile = fragView.findViewById(R.id.Home_Importfile);
        View newFile = fragView.findViewById(R.id.Home_Newfile);
        View pdfFile = fragView.findViewById(R.id.Home_pdfFile);

        importFile.setOnTouchListener(this);
        newFile.setOnTouchListener(this);
        pdfFile.setOnTouchListener(this);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();


        listScroll = fragView.findViewById(R.id.listScroll);
        horListScroll = fragView.findViewById(R.id.horListScroll);

        // Multiplies before dividing so integer sizes keep precision; for example, metricsH 1920
        // gives a height of 1200 and metricsW 1080 gives a width of 540.
        listScroll.getLayoutParams().height = MainActivity.metricsH * 5 / 8;
        listScroll.getLayoutParams().width = MainActivity.metricsW / 2;
        // Derived from the screen height because this scroller is only shown in landscape; with
        // metricsH 1920 it is 1440.
        horListScroll.getLayoutParams().width = MainActivity.metricsH * 6 / 8;

        docsHolder1 = fragView.findViewById(R.id.docHolder1);
        docsHolder2 = fragView.findViewById(R.id.docHolder2);

        home_listButtons = fragView.findViewById(R.id.home_listButtons);

        listButton1 = fragView.findViewById(R.id.listButton1);
        listButton1.setOnClickListener(this);

        ic_sweep_view = fragView.findViewById(R.id.ic_sweep_view);

        listButton2 = fragView.findViewById(R.id.listButton2);
        listButton2.setOnClickListener(this);


        deletDocs = fragView.findViewById(R.id.deleteDocs);
        deletDocs.setOnClickListener(this);


        alkalemIcon = fragView.findViewById(R.id.animationClick);
        frame_animation = fragView.findViewById(R.id.fram_animation);
        frame_animation.setOnTouchListener(this);

        animFramButton = fragView.findViewById(R.id.animFrameButton);
        animFramButton.setOnClickListener(this);

        outListListener = fragView.findViewById(R.id.outListListener);
        // A tap outside the lists while selection mode is on lands on this overlay and ends the
        // mode.
        outListListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveSelectionMode();
            }
        });

        // Ends selection mode when a press on the horizontal scroller misses its content, then
        // passes every event on to the scroller.
        horListScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Coordinates are relative to horListScroll, the same frame as its child's left,
                // top, right and bottom.
                float y = event.getY();
                float x = event.getX();

                if (event.getAction() == MotionEvent.ACTION_DOWN && outListListener.getVisibility() == View.VISIBLE)
                    if (horListScroll.getChildAt(0) != null) {
                        View view1 = horListScroll.getChildAt(0);
                        // Bounds of the scrolled content; for example, a child spanning 0,0 to
                        // 900,200 contains a tap at 400,100, but a tap at 400,300 falls outside
                        // it.
                        RectF touch = new RectF(view1.getLeft(), view1.getTop(), view1.getRight(), view1.getBottom());
                        boolean viewTouch = touch.contains(x, y);
                        boolean drawerTouch = touch.contains(x, y);
                        // True only when the press point lies outside the child's rectangle.
                        boolean viewInvisible = !viewTouch && !drawerTouch;


                        if (viewInvisible)
                            leaveSelectionMode();
                    }

                // Forwarding keeps normal scrolling, and the scroller's return value decides
                // whether the rest of the gesture keeps arriving here.
                return horListScroll.onTouchEvent(event);
            }
        });

        // Same press-outside check as the horizontal scroller, applied to the vertical list.
        listScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                float y = event.getY();
                float x = event.getX();

                if (event.getAction() == MotionEvent.ACTION_DOWN && outListListener.getVisibility() == View.VISIBLE)
                    if (listScroll.getChildAt(0) != null) {
                        View view1 = listScroll.getChildAt(0);
                        RectF touch = new RectF(view1.getLeft(), view1.getTop(), view1.getRight(), view1.getBottom());
                        boolean viewTouch = touch.contains(x, y);
                        boolean drawerTouch = touch.contains(x, y);
                        boolean viewInvisible = !viewTouch && !drawerTouch;


                        if (viewInvisible)
                            leaveSelectionMode();
                    }

                return listScroll.onTouchEvent(event);
            }
        });

        // Starts in portrait until checkOrientChange supplies the real orientation.
        isLandscape = false;

        this.home_toolLay = fragView.findViewById(R.id.home_toolLay);

        docHolderContainer = fragView.findViewById(R.id.docHolderContainer);

        // Rotating these children 180 degrees again cancels the root's mirror, so the background
        // and icon appear unflipped, while the containers reverse the order of their children
        // instead.
        if (MainActivity.isRTL) {
            fragView.findViewById(R.id.home_background).setRotationY(180);
            fragView.findViewById(R.id.listButton2_icon).setRotationY(180);
            fragView.findViewById(R.id.home_deleteButton).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            fragView.findViewById(R.id.home_toolButtons).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            docHolderContainer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return fragView;
    }

    /**
     * Converts dp to pixels using density_dpi over DENSITY_DEFAULT (160); at 480 dpi the factor is
     * 3, so px(50) returns 150.
     */
    private float px(float dp) {
        float density = MainActivity.density_dpi / DisplayMetrics.DENSITY_DEFAULT;
        return dp * density;
    }

    /**
     * Must run after onCreateView, because it reads the views found there. It rebuilds the
     * position and size of each movable view for the given orientation and device class, moves
     * docsHolder1 to the matching parent, and ends by reapplying the current tab. Calling it again
     * with the same value gives the same layout.
     */
    public void checkOrientChange(boolean isLandscape) {


        this.isLandscape = isLandscape;


        // Only portrait hides the horizontal scroller here; in landscape the select method called
        // at the end decides its visibility.
        if (!isLandscape)
            horListScroll.setVisibility(View.GONE);

        // The phone and tablet branches place the same views and differ only in sizes and bias
        // values.
        if (MainActivity.isPhone) {
            if (isLandscape) { // if landscape then changing scrollView width

                fragView.findViewById(R.id.home_background).setBackgroundResource(R.drawable.main_back_landscape);

                // Constraining all four edges to the parent lets the bias place the view within
                // the free space; for example, with a parent 2000 wide and a view 400 wide, 0.08
                // of the free 1600 puts it 128 pixels from the start edge.
                ConstraintLayout.LayoutParams constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.08f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.85f;


                home_listButtons.setLayoutParams(constraint1);

                // On phones in landscape the list is a fixed 250 dp wide, and its height is seven
                // eighths of metricsW, so 1080 gives 945.
                constraint1 = new ConstraintLayout.LayoutParams((int) px(250), MainActivity.metricsW * 7 / 8);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.613f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.48f;


                listScroll.setLayoutParams(constraint1);

                // A horizontal orientation lines the documents up in a row inside horListScroll.
                docsHolder1.setOrientation(LinearLayout.HORIZONTAL);

                // docsHolder1 must be detached from its current parent before addView, or addView
                // throws because the child already has a parent; that parent is docHolderContainer,
                // or horListScroll when landscape is applied twice.
                ((ViewGroup) docsHolder1.getParent()).removeView(docsHolder1);

                horListScroll.addView(docsHolder1);

                // No rotation in landscape, matching the row layout of the list.
                ic_sweep_view.setRotation(0);

                // Uses the same bias as home_listButtons, so the delete button appears exactly
                // where the tab buttons were when selection mode swaps them.
                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(50));
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.08f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.85f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                deletDocs.setLayoutParams(constraint1);


                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(270));
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.885f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.33f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                home_toolLay.setLayoutParams(constraint1);

                // In landscape the tool area stays visible under every tab, because only the
                // portrait paths of the select methods hide it.
                home_toolLay.setVisibility(View.VISIBLE);


                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.572f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.5f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                frame_animation.setLayoutParams(constraint1);

                // Reapplies whichever tab is marked by a background, and falls back to the
                // animation tab when neither list button has one.
                if (listButton1.getBackground() != null)
                    select_listButton1();
                else if (listButton2.getBackground() != null)
                    select_listButton2();
                else
                    select_animFrameButton();
            } else {

                // On phones in portrait, the list sizes match those set in onCreateView.
                fragView.findViewById(R.id.home_background).setBackgroundResource(R.drawable.main_back);
                ConstraintLayout.LayoutParams contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.111f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.184f;


                home_listButtons.setLayoutParams(contraintLayout);

                // Half the screen width by five eighths of the height, the same as the initial
                // size in onCreateView.
                contraintLayout = new ConstraintLayout.LayoutParams(MainActivity.metricsW / 2, MainActivity.metricsH * 5 / 8);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.9f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.8f;

                listScroll.setLayoutParams(contraintLayout);


                // Vertical orientation stacks the documents in the portrait list.
                docsHolder1.setOrientation(LinearLayout.VERTICAL);
                // This is the reverse of the landscape move. docsHolder1 is detached from whichever
                // parent it has, so portrait applied first or twice in a row works too.
                ((ViewGroup) docsHolder1.getParent()).removeView(docsHolder1);

                docHolderContainer.addView(docsHolder1);

                // Turned 90 degrees to follow the vertical list.
                ic_sweep_view.setRotation(90);


                // Placed at the tab buttons' bias (0.111, 0.184), so the delete button takes their
                // spot in selection mode.
                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(50));
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.111f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.184f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                deletDocs.setLayoutParams(contraintLayout);

                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(330));
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.75f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.6f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                home_toolLay.setLayoutParams(contraintLayout);

                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.2f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.58f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                frame_animation.setLayoutParams(contraintLayout);

                // Made visible here; the select method that follows hides it again if a list tab
                // is chosen.
                frame_animation.setVisibility(View.VISIBLE);

                if (listButton1.getBackground() != null)
                    select_listButton1();
                else if (listButton2.getBackground() != null)
                    select_listButton2();
                else
                    select_animFrameButton();
            }
        } else {

            // On tablets in landscape, the list is half of metricsW wide instead of a fixed dp
            // width.
            if (isLandscape) { // if landscape then changing scrollView width

                fragView.findViewById(R.id.home_background).setBackgroundResource(R.drawable.main_back_landscape);

                ConstraintLayout.LayoutParams constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.08f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.85f;


                home_listButtons.setLayoutParams(constraint1);

                // For example, metricsW 1600 gives a list 800 wide and 1400 tall.
                constraint1 = new ConstraintLayout.LayoutParams(MainActivity.metricsW / 2, MainActivity.metricsW * 7 / 8);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.56f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.5f;


                listScroll.setLayoutParams(constraint1);

                // Row layout for the landscape scroller, the same move the phone branch makes.
                docsHolder1.setOrientation(LinearLayout.HORIZONTAL);

                ((ViewGroup) docsHolder1.getParent()).removeView(docsHolder1);

                horListScroll.addView(docsHolder1);

                ic_sweep_view.setRotation(0);


                // The tablet delete button is 60 dp tall, against 50 dp on phones.
                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(60));
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.08f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.85f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                deletDocs.setLayoutParams(constraint1);


                // The tool area is 390 dp tall in landscape on tablets, against 270 dp on phones.
                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(390));
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.85f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.4f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                home_toolLay.setLayoutParams(constraint1);

                home_toolLay.setVisibility(View.VISIBLE);


                constraint1 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                constraint1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                constraint1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.horizontalBias = 0.55f;
                constraint1.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                constraint1.verticalBias = 0.5f;

                constraint1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                frame_animation.setLayoutParams(constraint1);

                if (listButton1.getBackground() != null)
                    select_listButton1();
                else if (listButton2.getBackground() != null)
                    select_listButton2();
                else
                    select_animFrameButton();

            } else {
                // On tablets in portrait, only the delete button, tool area and animation frame
                // values differ from the phone branch.
                fragView.findViewById(R.id.home_background).setBackgroundResource(R.drawable.main_back);
                ConstraintLayout.LayoutParams contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.111f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.184f;


                home_listButtons.setLayoutParams(contraintLayout);

                contraintLayout = new ConstraintLayout.LayoutParams(MainActivity.metricsW / 2, MainActivity.metricsH * 5 / 8);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.9f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.8f;

                listScroll.setLayoutParams(contraintLayout);

                docsHolder1.setOrientation(LinearLayout.VERTICAL);
                ((ViewGroup) docsHolder1.getParent()).removeView(docsHolder1);

                docHolderContainer.addView(docsHolder1);

                ic_sweep_view.setRotation(90);


                // Again shares the tab buttons' position so the two can trade places.
                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(60));
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.111f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.184f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                deletDocs.setLayoutParams(contraintLayout);

                // The tool area is 430 dp tall, the tallest of the four layouts.
                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) px(430));
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.75f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.65f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                home_toolLay.setLayoutParams(contraintLayout);

                contraintLayout = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contraintLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                contraintLayout.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.horizontalBias = 0.2f;
                contraintLayout.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                contraintLayout.verticalBias = 0.6f;

                contraintLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;


                frame_animation.setLayoutParams(contraintLayout);

                frame_animation.setVisibility(View.VISIBLE);

                if (listButton1.getBackground() != null)
                    select_listButton1();
                else if (listButton2.getBackground() != null)
                    select_listButton2();
                else
                    select_animFrameButton();
            }
        }
    }

    /**
     * List 1 shows the page's DrawableTextView rather than the page itself; addView throws
     * IllegalStateException if that view already has a parent.
     */
    public void addPage1(ViewForList page) {
        ViewForList.DrawableTextView view = page.getDrawableTextView();
        docsHolder1.addView(view);
    }

    /**
     * List 2 holds the ViewForList itself, so one page contributes a view to each list.
     */
    public void addPage2(ViewForList page) {
        docsHolder2.addView(page);
    }

    /**
     * Inserts at the given child position; -1 appends, as in the single-argument form.
     */
    public void addPage1(ViewForList page, int index) {
        ViewForList.DrawableTextView view = page.getDrawableTextView();
        docsHolder1.addView(view, index);
    }

    public void addPage2(ViewForList page, int index) {
        docsHolder2.addView(page, index);
    }

    /**
     * Searches by identity and removes the view only if it is a direct child; otherwise it does
     * nothing.
     */
    public void removePage1(ViewForList page) {
        ViewForList.DrawableTextView view = page.getDrawableTextView();
        for (int index = 0; index < docsHolder1.getChildCount(); index++)
            if (docsHolder1.getChildAt(index) == view) {
                docsHolder1.removeView(view);
                break;
            }
    }

    /**
     * Identity search over docsHolder2's direct children; a page that is not found leaves the list
     * unchanged.
     */
    public void removePage2(ViewForList page) {
        for (int index = 0; index < docsHolder2.getChildCount(); index++)
            if (docsHolder2.getChildAt(index) == page) {
                docsHolder2.removeView(page);
                break;
            }
    }


    /**
     * Handles the three file buttons and the animation frame: a press gives quick visual feedback,
     * and the action runs only on ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Runs for every delivered event, before the action type is checked.
        v.performClick();

        int idView = v.getId();


        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A 100 ms fade-in serves as press feedback.
            YoYo.with(Techniques.FadeIn)
                    .duration(100)
                    .playOn(v);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The file actions are carried out by MainActivity; this fragment only picks which one
            // to call.
            if (idView == R.id.Home_Importfile) {


                activity.showPopupOpenFile();
            } else if (idView == R.id.Home_pdfFile) {
                activity.openPdfFileRequest();
            } else if (idView == R.id.Home_Newfile) {
                activity.buildNewFileFrag();
            } else if (idView == R.id.fram_animation) {
                // Rolls the icon out over 1000 ms, and the timer below brings it back.
                YoYo.with(Techniques.RollOut)
                        .duration(1000)
                        .playOn(alkalemIcon);

                // The timer's total of 1000 ms matches the roll-out, so onFinish starts the
                // roll-in just as the icon has left; an interval longer than the total leaves
                // onTick with nothing to do.
                new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        YoYo.with(Techniques.RollIn)
                                .duration(1000)
                                .playOn(alkalemIcon);
                    }
                }.start();

            }


        }


        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this listener so ACTION_UP arrives.
        return true;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each tab id leads to its select method; the delete id flashes the button and asks
        // MainActivity to delete the selected documents.
        if (id == R.id.animFrameButton) {
            select_animFrameButton();
        } else if (id == R.id.listButton1) {
            select_listButton1();
        } else if (id == R.id.listButton2) {
            select_listButton2();
        } else if (id == R.id.deleteDocs) {
            YoYo.with(Techniques.FadeIn)
                    .duration(100)
                    .playOn(v);
            activity.deleteSelectedView_home();
        }
    }

    /**
     * Shows the animation frame in landscape or the tool area in portrait, and hides both lists.
     */
    public void select_animFrameButton() {
        animFramButton.setBackgroundResource(R.drawable.selector_home);
        listButton1.setBackground(null);
        listButton2.setBackground(null);


        if (isLandscape)
            frame_animation.setVisibility(View.VISIBLE);
        else
            home_toolLay.setVisibility(View.VISIBLE);

        // Hidden in both orientations; the horizontal scroller below only needs hiding in
        // landscape, because portrait has already hidden it.
        listScroll.setVisibility(View.GONE);

        if (isLandscape)
            horListScroll.setVisibility(View.GONE);

    }

    /**
     * Shows list 1: in landscape it uses the horizontal scroller in place of the animation frame,
     * and in portrait the vertical list in place of the tool area.
     */
    public void select_listButton1() {
        listButton1.setBackgroundResource(R.drawable.selector_home);
        animFramButton.setBackground(null);
        listButton2.setBackground(null);

        if (isLandscape) {
            listScroll.setVisibility(View.GONE);
            horListScroll.setVisibility(View.VISIBLE);
            frame_animation.setVisibility(View.GONE);
        } else {
            listScroll.setVisibility(View.VISIBLE);
            home_toolLay.setVisibility(View.GONE);
        }


        // Only one holder is visible at a time, and leaveSelectionMode relies on this to know
        // which list is selecting.
        docsHolder1.setVisibility(View.VISIBLE);
        docsHolder2.setVisibility(View.GONE);
    }

    /**
     * Shows list 2, which always uses the vertical scroller, in either orientation.
     */
    private void select_listButton2() {
        listButton2.setBackgroundResource(R.drawable.selector_home);
        animFramButton.setBackground(null);
        listButton1.setBackground(null);
        if (isLandscape) {
            listScroll.setVisibility(View.VISIBLE);
            horListScroll.setVisibility(View.GONE);
            frame_animation.setVisibility(View.GONE);
        } else {
            listScroll.setVisibility(View.VISIBLE);
            home_toolLay.setVisibility(View.GONE);
        }

        docsHolder2.setVisibility(View.VISIBLE);
        docsHolder1.setVisibility(View.GONE);
    }

    /**
     * Exposes the selection-mode overlay so other code can check or change its visibility.
     */
    public FrameLayout getOutListListener() {
        return outListListener;
    }

    /**
     * Ends selection mode on whichever list is visible: it hides that list's checkboxes, hides the
     * overlay and the delete button, and fades the tab buttons back in.
     */
    public void leaveSelectionMode() {

        // The visible holder is the list that entered selection mode, since only one is shown at a
        // time.
        if (docsHolder1.getVisibility() == View.VISIBLE) {

            for (int index = 0; index < docsHolder1.getChildCount(); index++) {

                ViewForList.DrawableTextView textView;
                // Cast holds because docsHolder1 only receives DrawableTextView children from
                // addPage1.
                textView = (ViewForList.DrawableTextView) docsHolder1.getChildAt(index);
                textView.setCheckBox1Visible(false);
            }

        } else {

            for (int index = 0; index < docsHolder2.getChildCount(); index++) {
                ViewForList page;

                page = (ViewForList) docsHolder2.getChildAt(index);

                page.setCheckBox2Visible(false);
            }
        }

        // Hiding the overlay also turns off the scroll listeners' outside-press check.
        outListListener.setVisibility(View.GONE);
        deletDocs.setVisibility(View.GONE);
        home_listButtons.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeInDown)
                .duration(400).playOn(home_listButtons);
    }

    /**
     * Starts selection mode on list 1: the tab buttons fade out, the delete button fades in where
     * they were, the overlay appears and every item shows its checkbox.
     */
    public void longClickDocsHolder1() {


        YoYo.with(Techniques.FadeOutUp)
                .duration(400)
                .playOn(home_listButtons);

        // Waits for the 400 ms fade-out to end before the buttons are hidden and the delete button
        // is shown in their place.
        new CountDownTimer(400, 1000) {

            @Override
            public void onFinish() {
                home_listButtons.setVisibility(View.GONE);
                deletDocs.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(400)
                        .playOn(deletDocs);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
        // Shown at once, not after the timer, so a press outside the list can end the mode right
        // away.
        outListListener.setVisibility(View.VISIBLE);

        // Every item in list 1 gets its selection checkbox.
        for (int index = 0; index < docsHolder1.getChildCount(); index++) {
            ViewForList.DrawableTextView drawableTextView;
            drawableTextView = (ViewForList.DrawableTextView) docsHolder1.getChildAt(index);
            drawableTextView.setCheckBox1Visible(true);
        }


    }

    /**
     * Same sequence as longClickDocsHolder1, applied to the ViewForList pages of list 2.
     */
    public void longClickDocsHolder2() {

        YoYo.with(Techniques.FadeOutUp)
                .duration(400)
                .playOn(home_listButtons);


        new CountDownTimer(400, 1000) {

            @Override
            public void onFinish() {
                home_listButtons.setVisibility(View.GONE);
                deletDocs.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(400)
                        .playOn(deletDocs);
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
        outListListener.setVisibility(View.VISIBLE);

        // Each page shows its second checkbox, which leaveSelectionMode hides again.
        for (int index = 0; index < docsHolder2.getChildCount(); index++) {
            ViewForList page;
            page = (ViewForList) docsHolder2.getChildAt(index);
            page.setCheckBox2Visible(true);
        }


    }
}
