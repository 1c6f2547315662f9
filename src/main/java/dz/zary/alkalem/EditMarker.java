/*
 * Renders a sample of the current marker stroke into an offscreen bitmap for display. The
 * constructor sizes the view by device class, then builds the bitmap, its canvas and a
 * round-capped paint, and calls showDraw. showDraw redraws the bitmap from the PainterTools marker
 * settings, and onDraw only copies that bitmap to the screen.
 */
package dz.zary.alkalem;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class EditMarker extends View {
	
	 
	private Paint paint;  
    private Canvas mycanvas; 
    private Bitmap myBitmap;  
    private Paint   bitmapPaint;
    private float factor;
    private Path path = new Path();

	public EditMarker(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		ActionBar.LayoutParams layutparam=new ActionBar.LayoutParams(context, attrs);
		
		int w = 170, h = 80;
		
		if(MainActivity.isPhone){
			w = 100;
			h = 50;
		}
		
		// scale the preview drawing relative to the reference diagonal
		float cw = (float) Math.sqrt(w*w + h*h), ch = (float) Math.sqrt(35300);
		
		// 35300 is 170² + 80², so factor is 1 at the tablet size. On a phone, √(100² + 50²) ≈
		// 111.8, which gives a factor of about 0.595 and shrinks the drawing to fit the smaller
		// box.
		factor = cw / ch;
		
		layutparam.width =(int) px(w);
        layutparam.height = (int) px(h);
        this.setLayoutParams(layutparam);
		
        myBitmap = Bitmap.createBitmap((int)px(w),(int)px(h),Bitmap.Config.ARGB_8888);

		bitmapPaint=new Paint();
        bitmapPaint.setDither(true);       
        mycanvas = new Canvas(myBitmap);

		paint=new Paint();
		paint.setAntiAlias(true); 
		paint.setDither(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeJoin(Paint.Join.ROUND); 
		paint.setStrokeCap(Paint.Cap.ROUND); 
		paint.setStrokeWidth(px(8));  
		paint.setXfermode(null);
	    paint.setAlpha(0xFF);
	    
	    showDraw();
	}
	
    public void showDraw (){
  	    	  	    
  	    // CLEAR wipes the whole bitmap to transparent so the previous sample does not remain.
  	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  	    mycanvas.drawPaint(paint); 

  	    // If the xfermode were not reset, the path would also be drawn as a clear and vanish.
  	    paint.setXfermode(null);
  	    paint.setColor(PainterTools.markerColor);
  	    // Alpha is set after setColor because setColor replaces it. markerAlpha is a percentage,
  	    // so 50 gives 50 * 255 / 100 = 127 with integer division.
  	    paint.setAlpha((PainterTools.markerAlpha * 0xFF)/ 100);
  	    paint.setStrokeWidth(PainterTools.markerWidth);
  	        
  	    if (PainterTools.marHorizontal)
  	        takepathH();
  	    else
  	        takepathL();
  	        
  	    mycanvas.drawPath(path, paint);
  	    invalidate();
    }

    	   private float px(float v)
    	    {
    	        // Converts density-independent units to pixels against the 160 dpi baseline; at
    	        // 320 dpi, px(170) is 340.
    	        return v * ((float)MainActivity.density_dpi / 160);
    	    }
    	    
    	   @Override
    	    protected void onDraw(Canvas canvas) {  	     	    	
    	        canvas.drawBitmap( myBitmap, 0, 0, bitmapPaint);        
    	    }
    	    


    private void takepathH() {
            
        path.reset();
        path.moveTo(px(factor * 30), px(factor * 40));
        path.lineTo(px(factor * 140), px(factor * 40));
        
    }
    
 private void takepathL() {
        
        path.reset();
        path.moveTo(px(factor * 30), px(factor * 30));
        path.lineTo(px(factor * 75), px(factor * 30));
        path.lineTo(px(factor * 80), px(factor * 50));
        path.lineTo(px(factor * 140), px(factor * 50));
        
    }
    
}
