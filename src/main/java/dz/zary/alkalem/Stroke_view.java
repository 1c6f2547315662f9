/*
 * Renders a preview of the current pen settings. A fixed zigzag sample stroke is drawn into an
 * offscreen bitmap whose size is a dp size scaled by MainActivity.density_dpi, and onDraw only
 * copies that bitmap to the screen. showDraw reads the shared PainterTools settings (color, width,
 * pen type, emboss, softness, black tail) and calls takepath to build either the sample Path or
 * the list of sample points. It then draws four offset sub-strokes for the brush, a ring of 25
 * offset sub-strokes for the pipeline, or the single path for other pen types. The take*PathEffect
 * helpers build stamp shapes in the shared pthtracer path, and nothing is redrawn until showDraw
 * is called again.
 */
package dz.zary.alkalem;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class Stroke_view extends View {

    /**
     * Offscreen bitmap holding the rendered preview; it is created at the same pixel size set as
     * the layout size, so copying it at the origin fills the view.
     */
    private Bitmap myBitmap;
    private Canvas mycanvas;
    private Paint bitmapPaint;
    private Paint paint;
    /**
     * Preview size in dp, converted to pixels with px; takepath reads these fields, not the brush
     * branch's local variable that is also named width.
     */
    private float width;
    private float height;
    /**
     * Sample path for non-brush pen types; the brush branch reassigns this field to each new
     * sub-stroke, and takepath resets whatever it points to before reuse.
     */
    private Path path = new Path();
    /**
     * Scratch shape shared by every take*PathEffect helper; each helper resets it before building
     * its own stamp.
     */
    private Path pthtracer = new Path();
    private PathDashPathEffect patheffect;
    /**
     * Sub-stroke paths, matched by index to the entries in pbs; both lists are cleared at the
     * start of each brush or pipeline draw.
     */
    private ArrayList<Path> paths = new ArrayList<>();
    /**
     * Sample points for brush and pipeline, added by takepath only while the list is empty, so
     * they are computed once from the fixed view size.
     */
    private ArrayList<PointF> pointFArrayList = new ArrayList<>();
    private ArrayList<StPointsAnd> pbs = new ArrayList<>();
    private MaskFilter emboss;


    /**
     * Picks 160x80 dp for tablets or 100x60 dp for phones from MainActivity.isPhone and sets that
     * size in pixels as the view's layout size. It also allocates a bitmap of the same size, and
     * prepares an anti-aliased, round-capped black stroke paint whose color, width, mask filter
     * and effect showDraw overrides on each call.
     */
    public Stroke_view(Context context, AttributeSet st) {
        super(context, st);
        ActionBar.LayoutParams bs = new ActionBar.LayoutParams(context, st);
        if (!MainActivity.isPhone) {
            width = 160.0f;
            height = 80.0f;
        } else {
            width = 100.0f;
            height = 60.0f;
        }

        //(160x80 density 160)  for tablet
        int d_width = (int) px(width);
        int d_height = (int) px(height);
        bs.width = d_width;
        bs.height = d_height;
        setLayoutParams(bs);	//the stroke View size
        myBitmap = Bitmap.createBitmap(d_width, d_height, Bitmap.Config.ARGB_8888); //create the bitmap
        bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        mycanvas = new Canvas(myBitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(null);
        paint.setAlpha(255);
        // Light from direction (1, 1, 1), ambient 0.4, specular 6, blur radius 3.5; built once and
        // reused whenever embossEffect is on.
        emboss = new EmbossMaskFilter(new float[]{1, 1f, 1}, 0.4f, 6, 3.5f);
    }

    /**
     * Converts dp to pixels against the 160 dpi baseline: 160 dp at 320 dpi gives 160 * 2 = 320
     * px.
     */
    private float px(float value) {
        return (value) * (MainActivity.density_dpi / 160f);
    }

    /**
     * Redraws the preview bitmap from the current PainterTools settings and requests a repaint; an
     * IllegalArgumentException from any drawing step is printed and skips invalidate.
     */
    public void showDraw() {
        try {
            // Clearing to white first makes each call replace the previous preview instead of
            // drawing over it.
            mycanvas.drawColor(Color.WHITE);
            // Emboss wins over softness when both are set. If BlurMaskFilter rejects the softness
            // value, the exception is caught before setMaskFilter runs, so the previous mask
            // filter stays on the paint.
            if (PainterTools.embossEffect) paint.setMaskFilter(emboss);
            else if (PainterTools.softness) {
                try {
                    paint.setMaskFilter(new BlurMaskFilter(PainterTools.softnessValue, BlurMaskFilter.Blur.NORMAL));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else paint.setMaskFilter(null);
            paint.setColor(PainterTools.strokeColor);
            paint.setStrokeWidth(PainterTools.strokeWidth);
            // The right and left pens get stamp effects built for the current width; every other
            // type, brush and pipeline included, clears the effect, so brush sub-stroke 0 is drawn
            // without one.
            if (PainterTools.mtype == PainterTools.PENTYPE.rightpen) paint.setPathEffect(takerightpathEffect(PainterTools.strokeWidth));
            else if (PainterTools.mtype == PainterTools.PENTYPE.leftpen) paint.setPathEffect(takeleftpathEffect(PainterTools.strokeWidth));
            else paint.setPathEffect(null);
            // Must run before the brush and pipeline branches, which read pointFArrayList without
            // checking it; it also sets or clears the black tail shader.
            takepath();
            if (PainterTools.mtype == PainterTools.PENTYPE.brush) {
                float lx, ly;				//current point
                float dxx, dyy;				//previous point
                paths.clear();
                pbs.clear();
                StPointsAnd subStroke;
                float strk = PainterTools.strokeWidth;
                // Shadows the width field: this is the sub-stroke width, one third of the stroke
                // width, and it also sizes the brush stamps below.
                float width = strk / 3;
                float lop=0.7f, rop=0.8f, top=1, dop=0.7f;
                float offsetX, offsetY;
                // Offsets of the four sub-strokes across the stroke; with strokeWidth 12 they are
                // -8, -6, 0 and 6.
                float[] brushshape= {(-2*strk/3), (-strk/2), 0, (strk/2)};
                dxx = pointFArrayList.get(0).x;
                dyy = pointFArrayList.get(0).y;
                lx = dxx;
                ly = dyy;
                float w = 10;
                boolean simdec=true;
                for (int j=0;j<=pointFArrayList.size()-1;j++){
                    if (j>0){
                    lx = pointFArrayList.get(j).x; ly=pointFArrayList.get(j).y;
                    dxx = pointFArrayList.get(j - 1).x;
                    dyy = pointFArrayList.get(j - 1).y;}

                    // For motion (vx, vy) the cosine and sine of this angle turn an offset b into
                    // (b*vy, -b*vx)/|v|, a point across the stroke. At j == 0 both points are
                    // equal, atan2(0, 0) is 0, and the offsets lie along x.
                    float angletangent=(float) Math.atan2(dxx-lx,ly-dyy);

                    // The first point creates the four sub-strokes with opacities 0.7, 0.8, 1 and
                    // 0.7 and width strokeWidth/3, narrows sub-stroke 0 to strokeWidth/9, and
                    // starts one path per sub-stroke at the point plus its offset.
                    if (j==0) {
                        for (float i:brushshape){
                            offsetX =(float) Math.cos(angletangent)*i;
                            offsetY =(float) Math.sin(angletangent)*i;
                            subStroke = new StPointsAnd(offsetX,offsetY,width,1);
                            pbs.add(subStroke);}
                        pbs.get(0).setOpacFactor(lop);
                        pbs.get(1).setOpacFactor(rop);
                        pbs.get(2).setOpacFactor(top);
                        pbs.get(3).setOpacFactor(dop);

                        pbs.get(0).setWidth(width/3);

                        for(StPointsAnd pointsAnd: pbs){
                            path = new Path();
                            path.moveTo(lx+pointsAnd.dx,ly+pointsAnd.dy);
                            paths.add(path);}
                    } else {
                        int w2= 0;
                        for (float b:brushshape){
                            offsetX =(float) Math.cos(angletangent)*b;
                            offsetY =(float) Math.sin(angletangent)*b;
                            pbs.get(w2).setDx(offsetX);
                            pbs.get(w2).setDy(offsetY);
                            w2++;
                        }
                        // the leading sub-stroke offset oscillates while w steps back and forth between 0 and 10
                        float pin = -strk*(1f/(w+3)+0.6666667f);
                        offsetX =(float) Math.cos(angletangent)*pin;
                        offsetY =(float) Math.sin(angletangent)*pin;
                        pbs.get(0).setDx(offsetX);
                        pbs.get(0).setDy(offsetY);

                        // w steps down by 3 until it would drop below 0, then up by 3 until it
                        // would pass 10, clamping at each turn: 10, 7, 4, 1, 0, 3, 6, 9, 10, 7 and
                        // so on.
                        float t=simdec?(w-3):(w+3);
                        if (t>10){ simdec=true; w=10;}
                        else if (t<0) {simdec=false;w=0;}
                        else  w=t;
                        // Each segment uses the previous point plus offset as control and ends at
                        // the midpoint of the two points plus offset, so each path smooths through
                        // midpoints and stops at the midpoint of the last two points.
                        for (int i=0;i<=paths.size()-1;i++){
                            paths.get(i).quadTo(dxx+pbs.get(i).dx,dyy+pbs.get(i).dy,(lx+pbs.get(i).dx*2+dxx)/2,(ly+pbs.get(i).dy*2+dyy)/2);
                        }
                    }
                }
                // Sub-stroke 0 is drawn with the paint's current effect, while sub-strokes 1, 2
                // and 3 get the Ed, Md and St oval stamps; each uses its own width and opacity,
                // for example opacity 0.7 gives alpha 178.
                int al=255;
                paint.setStrokeWidth(pbs.get(0).width);
                al=(int)(pbs.get(0).opacFactor*255);
                paint.setAlpha(al);
                mycanvas.drawPath(paths.get(0),paint);
                paint.setStrokeWidth(pbs.get(1).width);
                al=(int)(pbs.get(1).opacFactor*255);
                paint.setAlpha(al);
                paint.setPathEffect(takeBrushEdPathEffect(width));
                mycanvas.drawPath(paths.get(1),paint);
                paint.setStrokeWidth(pbs.get(2).width);
                al=(int)(pbs.get(2).opacFactor*255);
                paint.setAlpha(al);
                paint.setPathEffect(takeBrushMdPathEffect(width));
                mycanvas.drawPath(paths.get(2),paint);
                paint.setStrokeWidth(pbs.get(3).width);
                al=(int)(pbs.get(3).opacFactor*255);
                paint.setAlpha(al);
                paint.setPathEffect(takeBrushStPathEffect(width));
                mycanvas.drawPath(paths.get(3),paint);
                paint.setAlpha(255);

            } else if(PainterTools.mtype == PainterTools.PENTYPE.pipeline){

                float dx=0;
                float dy=0;
                float lx,ly,rx,ry;
                float offsetX, offsetY;
                paths.clear();
                pbs.clear();
                StPointsAnd subStroke;
                float strk = PainterTools.strokeWidth;
                // piphe is the ring radius. Each of the 25 sub-strokes sits at angle l*0.2616667
                // rad, about 15 degrees, so l = 0..24 goes once round a full circle, and each has
                // width piphe*sin(15 degrees), about 0.26*piphe.
                float piphe = strk / 2;
                float angleU=0.2616667f;
                float width= piphe*(float)Math.sin(angleU);
                float precision= 0.2616667f;
                lx = pointFArrayList.get(0).x;
                ly = pointFArrayList.get(0).y;
                for (int l=0;l<=24;l++){
                    dx=l*precision;
                    offsetX=(float)Math.cos(dx)*piphe;
                    offsetY=(float)Math.sin(dx)*piphe;
                    // Opacity |cos(angle - 0.785)| peaks at the 45 and 225 degree offsets and
                    // fades to near 0 at 135 and 315 degrees. With strokeWidth 20 the radius is
                    // 10, each width is about 2.59, l = 3 gets alpha near 255 and l = 9 gets alpha
                    // near 0.
                    dy=(float)Math.abs(Math.cos(dx-0.785f));
                    subStroke = new StPointsAnd(offsetX,offsetY,width,dy);
                    pbs.add(subStroke);
                }
                for(StPointsAnd pointsAnd: pbs) {
                    Path path = new Path();
                    path.moveTo(lx+pointsAnd.dx, ly+pointsAnd.dy);
                    paths.add(path);
                }
                // Unlike the brush offsets, these stay fixed in screen coordinates whatever the
                // direction of travel, so each path is the same midpoint-smoothed curve shifted by
                // its offset.
                for (int i=0;i<=paths.size()-1;i++){
                    for(int j=1;j<=pointFArrayList.size()-1;j++){
                        rx=pointFArrayList.get(j).x;
                        ry=pointFArrayList.get(j).y;
                        lx=pointFArrayList.get(j-1).x;
                        ly=pointFArrayList.get(j-1).y;
                        paths.get(i).quadTo(lx+pbs.get(i).dx,ly+pbs.get(i).dy,(lx+pbs.get(i).dx*2+rx)/2,(ly+pbs.get(i).dy*2+ry)/2);
                    }
                }
                int al=255;
                // Paths are drawn in ring order, so later sub-strokes paint over earlier ones
                // where they overlap.
                for (int l=0;l<=paths.size()-1;l++){
                    paint.setStrokeWidth(pbs.get(l).width);
                    al=(int)(pbs.get(l).opacFactor*255);
                    paint.setAlpha(al);
                    mycanvas.drawPath(paths.get(l),paint);}
                paint.setAlpha(255);
            } else {
                // Other pen types draw the single path from takepath, with the right or left stamp
                // effect where one was set.
                mycanvas.drawPath(path,paint);
            }
            invalidate();
        }catch (IllegalArgumentException e){e.printStackTrace();}
    }

    @Override
    protected void onDraw(Canvas c){
        c.drawBitmap(myBitmap,0,0,bitmapPaint); //Draw the canvas bitmap on the real canvas with bitmapPaint
    }

    /**
     * Mutable state of one sub-stroke: the brush rewrites dx and dy at every point, while width
     * and opacFactor keep the values set when the stroke starts.
     */
    private class StPointsAnd {
        float dx,dy,width,opacFactor; //offset, stroke width and opacity of one sub-stroke
        private StPointsAnd(float dx,float dy,float width,float opacFactor){ this.dx=dx;this.dy=dy;this.width=width;this.opacFactor=opacFactor;}
        private void setDx(float w){dx=w;}
        private void setDy(float w){dy=w;}
        private void setWidth(float w){width=w;}
        private void setOpacFactor(float w){opacFactor = w;}
    }

    /**
     * Lays ten sample points on eighths of the pixel width; for a 100x60 px preview point1 is
     * (12.5, 23.75) and point3 is (37.5, 53.75). Brush and pipeline take the points themselves,
     * added only while the list is empty. Other types get one path visiting points 1 to 7, then 4
     * and 8 to 10, each quadTo using a point as control and the midpoint to the next as end, and
     * finishing with a straight line to point10.
     */
    private void takepath(){
        float w = px(width);
        float h = px(height);

        PointF point1 = new PointF(w / 8, (h / 2) - (w / 16));
        PointF point2 = new PointF(2 * (w / 8), (h / 2) - (w / 16));
        PointF point3 = new PointF(3 * (w / 8), ((3 * h) / 3) - (w / 16));
        PointF point4 = new PointF(4 * (w / 8), ((3 * h) / 4) - (h / 16) - (w / 16));
        PointF point5 = new PointF(5 * (w / 8), (h / 2) - (w / 16));
        PointF point6 = new PointF(4 * (w / 8), (h / 4) - (w / 16));
        PointF point7 = new PointF(3 * (w / 8), (h / 2) - (w / 16));
        PointF point8 = new PointF(5 * (w / 8), ((3 * h) / 4) - (w / 16));
        PointF point9 = new PointF(6 * (w / 8), (h / 2) - (w / 16));
        PointF point10 = new PointF(7 * (w / 8), (h / 2) - (w / 16));

        path.reset();
        // With blackTailEffect the stroke shades from black at point1 to the stroke color at
        // (point9.x, point10.y), mirrored beyond that; otherwise any earlier shader is cleared.
        if(PainterTools.blackTailEffect) {paint.setShader(new LinearGradient(point1.x, point1.y,point9.x,point10.y, new int[]{Color.BLACK, PainterTools.strokeColor}, null, Shader.TileMode.MIRROR));}else paint.setShader(null);

        if (PainterTools.mtype == PainterTools.PENTYPE.brush || PainterTools.mtype == PainterTools.PENTYPE.pipeline){
            if(pointFArrayList.isEmpty()){
                pointFArrayList.add(point1);pointFArrayList.add(point2);pointFArrayList.add(point3);pointFArrayList.add(point4);pointFArrayList.add(point5);
                pointFArrayList.add(point6);pointFArrayList.add(point7);pointFArrayList.add(point8);pointFArrayList.add(point9);pointFArrayList.add(point10);
            }
        }else {
            path.moveTo(point1.x, point1.y);
            path.quadTo(point1.x, point1.y, (point2.x + point1.x) / 2, (point2.y + point1.y) / 2);
            path.quadTo(point2.x, point2.y, (point3.x + point2.x) / 2, (point3.y + point2.y) / 2);
            path.quadTo(point3.x, point3.y, (point4.x + point3.x) / 2, (point4.y + point3.y) / 2);
            path.quadTo(point4.x, point4.y, (point5.x + point4.x) / 2, (point5.y + point4.y) / 2);
            path.quadTo(point5.x, point5.y, (point6.x + point5.x) / 2, (point6.y + point5.y) / 2);
            path.quadTo(point6.x, point6.y, (point7.x + point6.x) / 2, (point7.y + point6.y) / 2);
            path.quadTo(point7.x, point7.y, (point4.x + point7.x) / 2, (point4.y + point7.y) / 2);
            path.quadTo(point4.x, point4.y, (point8.x + point4.x) / 2, (point8.y + point4.y) / 2);
            path.quadTo(point8.x, point8.y, (point9.x + point8.x) / 2, (point9.y + point8.y) / 2);
            path.quadTo(point9.x, point9.y, (point10.x + point9.x) / 2, (point10.y + point9.y) / 2);
            path.lineTo(point10.x, point10.y);
        }
    }

    /**
     * Stamps a slanted parallelogram about 1 px thick every 1 px without rotating it (TRANSLATE),
     * so the drawn thickness depends on the stroke's direction; for thickness 12, rw is 8 and the
     * edge runs from (-4, 8) to (4, -8).
     */
    private PathDashPathEffect takerightpathEffect(float thickness){
        float rw = (thickness * 2) / 3;
        pthtracer.reset();
        pthtracer.moveTo(-rw/2,rw);
        pthtracer.lineTo(rw/2,-rw);
        pthtracer.lineTo(rw/2+1,-rw+1);
        pthtracer.lineTo(-rw/2+1,rw+1);
        pthtracer.close();
        patheffect = new PathDashPathEffect(pthtracer,1,0, PathDashPathEffect.Style.TRANSLATE);
        return patheffect;
    }

    /**
     * Builds a curved band spanning strokeWidth, with its second edge shifted 1 px left and 1 px
     * down from the first, and stamps it every 1 px without rotation; its ends slope the opposite
     * way from the right pen's stamp.
     */
    private PathDashPathEffect takeleftpathEffect(float strokeWidth){
        float unitOf4=strokeWidth/4;
        pthtracer.reset();
        pthtracer.moveTo(-strokeWidth/2,-strokeWidth/4);
        pthtracer.quadTo(
                (-strokeWidth/2),(-strokeWidth/4),
                (-strokeWidth/2+unitOf4-strokeWidth/2)/2,(-strokeWidth/4-unitOf4)/2);
        pthtracer.quadTo(
                (-strokeWidth/2+unitOf4),(-strokeWidth/4),
                (strokeWidth/2-strokeWidth/2+unitOf4)/2,(unitOf4-unitOf4-unitOf4)/2);
        pthtracer.quadTo((strokeWidth/2),unitOf4-unitOf4,
                (strokeWidth/2+strokeWidth/2)/2,(unitOf4+unitOf4-unitOf4)/2);
        pthtracer.lineTo(strokeWidth/2,unitOf4);
        pthtracer.lineTo(strokeWidth/2-1,unitOf4+1);
        pthtracer.quadTo((strokeWidth/2-1),(unitOf4+1),
                (strokeWidth/2-1-unitOf4+strokeWidth/2-1)/2,(unitOf4+1+unitOf4+1)/2);
        pthtracer.quadTo((strokeWidth/2-1-unitOf4),(unitOf4+1),
                (-strokeWidth/2-1+strokeWidth/2-1-unitOf4)/2,(-strokeWidth/4+1+unitOf4+unitOf4+1)/2);
        pthtracer.quadTo((-strokeWidth/2-1),(-strokeWidth/4+1+unitOf4),
                (-strokeWidth/2-1-strokeWidth/2-1)/2,(-strokeWidth/4+1-unitOf4+1+unitOf4)/2);
        pthtracer.lineTo(-strokeWidth/2-1,-strokeWidth/4+1);
        pthtracer.close();
        patheffect = new PathDashPathEffect(pthtracer,1,0, PathDashPathEffect.Style.TRANSLATE);
        return patheffect;
    }

    /**
     * Oval stamp width wide and three widths tall, centred on the path point, rotated to follow
     * the path (ROTATE) and placed every 1 px; with strokeWidth 12 the brush passes width 4,
     * giving a 4 x 12 oval.
     */
    private PathDashPathEffect takeBrushMdPathEffect(float width){
        pthtracer.reset();
        float wc=width/2;
        pthtracer.addOval(-width/2,-3*width/2,wc,width*3/2, Path.Direction.CW);
        patheffect = new PathDashPathEffect(pthtracer,1,0, PathDashPathEffect.Style.ROTATE);
        return patheffect;
    }

    /**
     * Oval covering only the left half of the stamp area, width/2 wide and width tall, so
     * sub-stroke 3 is drawn to one side of its path.
     */
    private PathDashPathEffect takeBrushStPathEffect(float width){
        pthtracer.reset();
        float wc=-width/2;
        pthtracer.addOval(wc,wc,0,width/2, Path.Direction.CW);
        patheffect = new PathDashPathEffect(pthtracer,1,0, PathDashPathEffect.Style.ROTATE);
        return patheffect;
    }

    /**
     * Mirror of the St stamp: a width/2 by width oval to the right of the path point, used for
     * sub-stroke 1.
     */
    private PathDashPathEffect takeBrushEdPathEffect(float width){
        pthtracer.reset();
        float wc=width/2;
        pthtracer.addOval(0,-width/2,wc,wc, Path.Direction.CW);
        patheffect = new PathDashPathEffect(pthtracer,1,0, PathDashPathEffect.Style.ROTATE);
        return patheffect;
    }

}
