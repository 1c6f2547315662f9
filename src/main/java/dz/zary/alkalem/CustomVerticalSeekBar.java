/*
 * Vertical slider that sets the eraser width. A touch on the bar strip maps its y to a progress
 * value, moves the cursor under the finger, updates the label, stores the width in pixels in
 * PainterTools.erasorWidth and redraws the icon at that size. setProgress does the same from code
 * and places the cursor from the fixed dp track length instead of the strip's measured height.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomVerticalSeekBar extends FrameLayout {
    /**
     * Progress in dp; it becomes the eraser width after px conversion.
     */
    private int m_progress = 15;
    private TextView text;
    private View cursor;
    private View icon;
    private View viewBarListner;
    private LinearLayout.LayoutParams params;
    private int height;
    /**
     * max is the span added to min, not an upper bound.
     */
    private int max = 100;
    private int min = 0;
    private Bitmap bitmap;
    private Bitmap srcBitmap;

    public CustomVerticalSeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflate your layout from XML
        View view = View.inflate(context, R.layout.custom_verticalseekbar, null);
        this.addView(view);
        // Track length in dp, 150 on phones, used only to place the cursor in setProgress.
        height = 160;
        if(MainActivity.isPhone)
            height = height - 10;

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int) px(10));
        this.setLayoutParams(params);
        cursor = view.findViewById(R.id.cursor_seekBar);
        viewBarListner = view.findViewById(R.id.viewBar_Listner);
        text = view.findViewById(R.id.progress);
        icon = view.findViewById(R.id.iconErasor);
        srcBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.erasor_bitm3);
        viewBarListner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                view.performClick();

                int y = (int) event.getY();
                // Touches above or below the strip are consumed but ignored, which keeps progress
                // between min and min + max.
                if(y < 0 || y > viewBarListner.getHeight())
                    return true;
                String mText;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Centers the cursor on the finger, offset by the strip's y inside the
                        // layout.
                        cursor.setY(y-cursor.getHeight()/2f+viewBarListner.getY());
                        // Multiplying before the integer division keeps precision: strip 300 px
                        // tall, y 150, max 100, min 0 gives 100*150/300+0 = 50.
                        m_progress = max*y/viewBarListner.getHeight()+min;
                        mText = getContext().getString(R.string.erasorWidth,m_progress);
                        text.setText(mText);
                        // px(50) at density_dpi 320 gives 50 * (320/160) = 100 pixels.
                        PainterTools.erasorWidth = px(m_progress);
                        drawBit();
                       // ACTION_DOWN and ACTION_MOVE do the same work; any other action, such as
                       // the finger lifting, changes nothing but is still consumed.
                       break;
                    case MotionEvent.ACTION_MOVE:
                        cursor.setY(y-cursor.getHeight()/2f+viewBarListner.getY());
                        m_progress =  max*y/viewBarListner.getHeight()+min;
                        mText = getContext().getString(R.string.erasorWidth,m_progress);
                        text.setText(mText);
                        PainterTools.erasorWidth = px(m_progress);
                        drawBit();

                }
                return true;
            }
        });

    }

    /**
     * Installs a drawable that rescales the source bitmap on every draw, so the icon always shows
     * the current width.
     */
    private void drawBit(){
        Drawable drawable = new Drawable() {
            @Override
            public void draw(@NonNull Canvas canvas) {
                try{
                    int width = (int) px(m_progress);
                    int height = (int) px(m_progress);
                    // The icon is a square px(m_progress) pixels per side; a progress of 0 makes
                    // createScaledBitmap throw IllegalArgumentException, which the catch below
                    // logs, skipping the draw.
                    bitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, false);
                    // Offsets by half the icon size minus half the bitmap size to center it.
                    canvas.drawBitmap(bitmap, icon.getWidth()/2f - bitmap.getWidth()/2f, icon.getHeight()/2f - bitmap.getHeight()/2f, new Paint(Paint.DITHER_FLAG));

                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }

            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(@Nullable ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.UNKNOWN;
            }
        };
        icon.setBackground(drawable);
    }

    public void setProgress(int m_progress, int min, int max) {
        this.m_progress = m_progress;
        String mText  =getContext().getString(R.string.erasorWidth,this.m_progress);
        text.setText(mText);
        PainterTools.erasorWidth = px(m_progress);
        drawBit();
        // min and max are stored only after the label and eraser width are updated; those steps do
        // not read them.
        this.min = min;
        this.max = max;
        // With height 160 dp at density_dpi 320 (320 px), progress 15, min 0 and max 100, the
        // cursor sits at 320*15/100 = 48 px.
        float y = px(height)* (m_progress - min)/max;
        cursor.setY(y);
    }
    private float px(float dp) {
        // Scales by density_dpi over DisplayMetrics.DENSITY_DEFAULT, which is 160.
        return dp * (MainActivity.density_dpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
