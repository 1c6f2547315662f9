/*
 * Draws markerPath with markerPaint on every onDraw while finish is false; once it is true nothing
 * is drawn. Both fields must be set before drawing.
 */
package dz.zary.alkalem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class MarkerView extends View{

    public Path markerPath;
    public Paint markerPaint;
    public boolean finish = false;

    public MarkerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (finish)
            return;
    canvas.save();
    canvas.drawPath(markerPath, markerPaint);
    canvas.restore();

    }
}
