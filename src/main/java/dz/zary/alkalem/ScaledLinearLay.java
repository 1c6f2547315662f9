/*
 * Zooms its contents with a two-finger pinch: each move event nudges a running scale factor by
 * 0.03 as the finger spread widens or narrows, around a pivot set at the midpoint when the second
 * finger lands. The view scale is applied only while the factor lies between MINIMUM_SCALE and
 * MAXIMUM_SCALE. initialiseLay records the resting position and pivot, and adjustToOrigine
 * restores them at scale 1. isModified tells the activity whether a zoom is in effect.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ScaledLinearLay extends LinearLayout {
        private float x1;
        private float y1;
        private float x2;
        private float y2;
        private float d;
        private float d0;
        private float origpivotx;
        private float origpivoty;
        private float orgx;
        private float orgy;
        private boolean isModified = false;
    float MINIMUM_SCALE = 0.8f;
    float MAXIMUM_SCALE = 3f;
    private float scalefactor;
        public ScaledLinearLay(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScrollContainer(true);
            scalefactor = 1;

        }

        @Override
        public boolean performClick() {
            // Calls the super implementation, which generates an AccessibilityEvent
            // and calls the onClick() listener on the view, if any
            return super.performClick();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            performClick();

            // A single finger does not scale; on every path, whether the event is consumed follows
            // MainActivity.isSweep.
            if (event.getPointerCount() < 2) {
                return MainActivity.isSweep;
            }
            x1 = event.getX(0);
            y1 = event.getY(0);
            x2 = event.getX(1);
            y2 = event.getY(1);

            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                // pinch starts: scale around the midpoint of both fingers
                setPivotX((x1 + x2) / 2);
                setPivotY((y1 + y2) / 2);
                d0 = distance(x1, y1, x2, y2);


            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                d = distance( x1,  y1,  x2,  y2);

                // The step is fixed whatever distance the fingers moved, and d0 becomes the latest
                // distance, so ten widening moves take the factor from 1 to 1.3.
                if ((d - d0) < 0) {
                    scalefactor -=0.03f;
                    scale(scalefactor);


                } else if ((d - d0) > 0) {
                    scalefactor +=0.03f;
                    scale(scalefactor);


                }
                d0 = d;
            }

            return MainActivity.isSweep;
        }

        private float distance(float x1, float y1, float x2, float y2) {
            return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        }



    private void scale(float scalefactor) {
        // An out-of-range factor leaves the current view scale unchanged.
        if (scalefactor < MINIMUM_SCALE) return;
        if (scalefactor > MAXIMUM_SCALE) return;
            this.setScaleX(scalefactor);
            this.setScaleY(scalefactor);
            isModified = true;
            // The context must be a MainActivity or the cast fails; the first applied zoom reveals
            // the activity's adjust-page control.
            if (((MainActivity) getContext()).getAdjustpage().getVisibility() == View.GONE) {
                ((MainActivity) getContext()).getAdjustpage().setVisibility(View.VISIBLE);
            }
            this.childHasTransientStateChanged(this.getChildAt(0), true);

    }
    /**
     * Call this after layout and before any adjustToOrigine; until then the stored position and
     * pivot are still 0.
     */
    public void initialiseLay(){
        orgx = this.getX();
        orgy = this.getY();
        origpivotx = this.getPivotX();
        origpivoty = this.getPivotY();
    }
    public void adjustToOrigine(){
        this.setPivotX(origpivotx);
        this.setPivotY(origpivoty);
        this.scalefactor = 1;
        this.setScaleX(1);
        this.setScaleY(scalefactor);
        this.setX(orgx);
        this.setY(orgy);
        isModified = false;
    }
    public boolean isModified(){
        return isModified;
    }
}
