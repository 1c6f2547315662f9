/*
 * Shows a sample of the current geometric-shape tool settings. The constructor fixes the view size
 * by device class and prepares a paint. showDraw rebuilds two paths, a line in path1 and shapes in
 * path2, then invalidates the view. onDraw reloads width, color and dash pattern from PainterTools
 * on every draw, so the sample follows setting changes. Nothing is drawn until showDraw has filled
 * the paths.
 */
package dz.zary.alkalem;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class FgeoView extends View {
	
	 private Paint paint; 
	 private Path path1=new Path();
	 private Path path2=new Path();
	 private float height, width, facr; 

    public FgeoView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		ActionBar.LayoutParams layutparam=new ActionBar.LayoutParams(context, attrs);
		
		width = 180; height = 80;
		
		if(MainActivity.isPhone){
			width = 100;
			height = 50;
		}
		
		// scale the preview drawing relative to the reference diagonal
		float ch = (float) Math.sqrt(38800), cw = (float) Math.sqrt(width*width + height*height);
		
		// 38800 is 180² + 80², so facr is 1 at the tablet size. On a phone it is about 111.8 / 197
		// ≈ 0.57.
		facr = cw / ch;
		
		layutparam.width =(int) px(width);
        layutparam.height = (int) px(height);
        this.setLayoutParams(layutparam);
		
		paint=new Paint();
    	paint.setAntiAlias(true); paint.setDither(true);
        paint.setColor(PainterTools.strokeColor);
        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeJoin(Paint.Join.ROUND); 
        paint.setStrokeCap(Paint.Cap.ROUND); 
        paint.setStrokeWidth(PainterTools.fgeoWidth);
	}
    
    private float px(float v)
    {
        return v * ((float)MainActivity.density_dpi / 160);
    }
    
    public void showDraw (){
  	    
    	path1.reset();
  	    path2.reset();
        
        // With dashing on, the sample is a long line running through a circle centred on it.
        // Otherwise it is a short line, a circle, and a diamond with corners at (90,40), (110,20),
        // (130,40) and (110,60) before scaling.
        if (PainterTools.useDash){
        	
        	path1.moveTo(px(facr * 10), px(facr * 40));
        	path1.lineTo(px(facr * 170), px(facr * 40));
        	
            path2.addCircle(px(facr * 90), px(facr * 40), px(facr * 30), Path.Direction.CW);
            
            } else {
            path1.moveTo(px(facr * 20), px(facr * 40));
            path1.lineTo(px(facr * 70), px(facr * 40));
            path2.moveTo(px(facr * 70), px(facr * 40));
            path2.addCircle(px(facr * 70), px(facr * 40), px(facr * 20), Path.Direction.CW);  
            path2.moveTo(px(facr * 90), px(facr * 40));
            path2.lineTo(px(facr * 110), px(facr * 20));  
            path2.lineTo(px(facr * 130), px(facr * 40));  
            path2.lineTo(px(facr * 110), px(facr * 60)); 
          	path2.lineTo(px(facr * 90), px(facr * 40));               
            }
  	    invalidate();
    }
    

 @Override
    protected void onDraw(Canvas canvas) {
        
      paint.setStrokeWidth(PainterTools.fgeoWidth);
	  paint.setColor(PainterTools.strokeColor);
	  // path1 is always stroked. path2 then takes fgeoStrokeStyle, so the circle and diamond can
	  // be filled.
	  paint.setStyle(Paint.Style.STROKE);
	  setDashEffect(paint);
	  
	  canvas.drawPath(path1, paint);
	  
	  paint.setStyle(PainterTools.fgeoStrokeStyle);
	  canvas.drawPath(path2, paint);
  
    }

 /**
  * Intervals alternate on and off lengths. Each gap is spaceDash + width because round caps extend
  * every dash by half the width at both ends, which leaves a visible gap near spaceDash. With
  * width 4 and space 6, dotte gives [4, 10].
  */
 private void setDashEffect(Paint mpen) {

     if (PainterTools.useDash) {

         float thick = PainterTools.fgeoWidth;

         float dist = PainterTools.spaceDash;

         // If mdash matches none of these types, the paint keeps whatever path effect it had
         // before.
         if (PainterTools.mdash == PainterTools.DASHTYPE.dotte) {

             mpen.setPathEffect(new DashPathEffect(new float[] { thick,
                     dist + thick }, 0));

         } else if (PainterTools.mdash == PainterTools.DASHTYPE.dash) {

             mpen.setPathEffect(new DashPathEffect(new float[] { 6 * thick,
                     dist + thick }, 0));

         } else if (PainterTools.mdash == PainterTools.DASHTYPE.dottedash) {

             mpen.setPathEffect(new DashPathEffect(new float[] { 6 * thick,
                     dist + thick, thick,
                     dist + thick }, 0));

         } else if (PainterTools.mdash == PainterTools.DASHTYPE.longdash) {

             mpen.setPathEffect(new DashPathEffect(new float[] { 12 * thick,
                     dist + thick }, 0));

         } else if (PainterTools.mdash == PainterTools.DASHTYPE.longdashdotte) {

             mpen.setPathEffect(new DashPathEffect(new float[] { 12 * thick,
                     dist + thick, thick,
                     dist + thick }, 0));
         }

     } else {
    	 mpen.setPathEffect(null);
     }
 }
   
 

   }
