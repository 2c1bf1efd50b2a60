/*
 * Draws a small right-pointing arrow, a horizontal shaft with two barbs, as a rounded stroked path
 * in the colour of a line. All of its geometry is worked out once in init from a density-scaled
 * size, and onDraw only strokes that path. updateLine swaps the colour and asks for a redraw.
 * getBitmap renders the arrow at its fixed size without needing a parent layout.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.ContentManager;
import ch.tpg.android.MainActivity;
import ch.tpg.android.lines.LineColor;

public class TrajetDurationView extends View {
	
	private int border_thickness;
	private int view_padding;
	private int view_height;
	private int view_width;
	
	public static int DEFAULT_VIEW_HEIGHT = 24;
	public static int DEFAULT_VIEW_PADDING = 0;
	public static double BORDER_HEIGHT_RELATION = .17;
	public static double SIDEPOINTS_WIDTH_RELATION = .5625;
	public static double WIDTH_HEIGHT_RELATION = 1.;
	/**
	 * Static, so every instance's init overwrites it with the current density and all instances
	 * share the last value written.
	 */
	public static float DENSITY = 1;

	Point tailPoint;
	Point headPoint;
	Point sidePoint1;
	Point sidePoint2;
	
	Paint paint;
	Path path;
	Path arrowPath;
	LineColor color;
	
	public TrajetDurationView(Context context)
	{
		super(context);
		init();
	}
	
	public TrajetDurationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public TrajetDurationView(Context context, AttributeSet attrs, int defaultStyle)
	{
		super(context, attrs, defaultStyle);
		init();
	}
	
	public void init()
	{
		DENSITY = MainActivity.getDensity(getContext());
		color = ContentManager.LINE_COLOR_NOT_FOUND;
		
		// Example at density 2: height round(24*2)=48, width 48, stroke round(48*.17)=8, padding
		// 0+8/2=4.
		view_height = Math.round(DEFAULT_VIEW_HEIGHT * DENSITY);
		view_width = (int)Math.round(view_height * WIDTH_HEIGHT_RELATION);
		border_thickness = (int)Math.round(view_height * BORDER_HEIGHT_RELATION);
		// Half the stroke width is added so the round caps at the tail and barbs stay inside the
		// view bounds.
		view_padding = Math.round(DEFAULT_VIEW_PADDING * DENSITY) + border_thickness/2;
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border_thickness);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		tailPoint = new Point(view_padding, (int)(((double)view_height)/2.));
		headPoint = new Point(view_width - view_padding*2, (int)(((double)view_height)/2.));
		
		// The barbs end at this x, part way back along the shaft; with the density-2 numbers,
		// 4+(40-4)*.5625 = 24.25 gives 24, with barb ends at y 8 and 40.
		int sideWidth = (int)(view_padding + (headPoint.x-tailPoint.x) * SIDEPOINTS_WIDTH_RELATION);
		sidePoint1 = new Point(sideWidth, headPoint.y - view_height/2 + 2 * view_padding); 
		sidePoint2 = new Point(sideWidth, headPoint.y + view_height/2 - 2 * view_padding);
		
		path = new Path();
		// Tail to head, out to the upper barb, back to the head, then out to the lower barb, so
		// one stroked path draws the whole arrow.
		path.moveTo(tailPoint.x, tailPoint.y);
		path.lineTo(headPoint.x, headPoint.y);
		path.lineTo(sidePoint1.x, sidePoint1.y);
		path.lineTo(headPoint.x, headPoint.y);
		path.lineTo(sidePoint2.x, sidePoint2.y);
		
	}
	
	public Bitmap getBitmap(){
		// The fixed size goes straight into measure and layout so the drawing cache gets real
		// bounds even when the view is not attached.
		measure(view_width,view_height);
		layout(0,0,view_width,view_height);
		setDrawingCacheEnabled(true);
		Bitmap mBitmap = getDrawingCache(true);
		return mBitmap;
	}
	
	public void updateLine(LineColor color)
	{
		this.color = color;
		super.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// A null colour passed to updateLine leaves the view blank rather than failing on the
		// colour field.
		if(color == null)
			return;
		
		paint.setColor(color.backgroundOnWhiteColor);
		canvas.drawPath(path, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		// The parent's measure specs are ignored; the view always takes its precomputed size.
		setMeasuredDimension(view_width,view_height);
	}
	
	
	private class Point 
	{
		int x;
		int y;
		
		Point(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		@Override
		public String toString(){
			return "POINT: [x: "+x+" y: "+y+"]";
		}
	}
}
