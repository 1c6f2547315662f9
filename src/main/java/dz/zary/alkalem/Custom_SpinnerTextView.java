/*
 * One row of a font list, showing a font name drawn in that font. A click passes the row to
 * MainActivity.selectFontList, which can read the row's typeface and name through the two getters.
 * The context must be a MainActivity, because the click handler casts it.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public class Custom_SpinnerTextView extends androidx.appcompat.widget.AppCompatTextView {

    private Typeface textFont;
    private String fontName;
    public Typeface getTextFont() {
        return textFont;
    }
    public String getFontName() {
        return fontName;
    }

    public Custom_SpinnerTextView(Context context, String name, Typeface typeface) {
        super(context, null);
        // Row height in dp, 30 on phones, converted to pixels below.
        int rowHeight = 50;
        if(MainActivity.isPhone)
            rowHeight = 30;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) px(rowHeight));
        setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) px(3),0, (int) px(3),0);
        setText(name);
        this.fontName = name;
        setTextColor(Color.BLACK);
        setTypeface(typeface);
        this.textFont = typeface;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).selectFontList(Custom_SpinnerTextView.this);
            }
        });

    }
    private float px(float dp) {
        // At density_dpi 320, 50 dp becomes 50 * (320/160) = 100 pixels.
        return dp * (MainActivity.density_dpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
