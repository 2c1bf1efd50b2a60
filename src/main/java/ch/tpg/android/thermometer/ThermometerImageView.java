/*
 * Draws one segment of a vertical route line for a list row: a top half-line, a bottom half-line,
 * and a circle at the middle holding either a smaller inner disc or a downward arrow.
 * updatePosition chooses which parts appear and whether normal or grey colors are used, then
 * triggers a redraw. All sizes are fixed in dp and scaled by the density read in init. onMeasure
 * reports the same fixed height, so the half-lines reach the top and bottom edges of the view.
 */
package ch.tpg.android.thermometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;

public class ThermometerImageView extends View {
	
	/**
	 * DENSITY and BASE_WIDTH are static and are rewritten by every instance's init, so all
	 * instances share the last values read.
	 */
	public static float DENSITY = 1;

	/**
	 * Position values for updatePosition. FIRST_DEPARTURE has no top half-line, and END has no
	 * bottom half-line and no mark in its circle. INTERMEDIATE gets an inner disc, and both
	 * departure positions get the arrow.
	 */
	public static final int THERMOMETER_IMAGE_POSITION_FIRST_DEPARTURE = 0;
	public static final int THERMOMETER_IMAGE_POSITION_INTERMEDIATE_DEPARTURE = 1;
	public static final int THERMOMETER_IMAGE_POSITION_INTERMEDIATE = 2;
	public static final int THERMOMETER_IMAGE_POSITION_END = 3;
	
	// width of the main vertical line
	public static float BASE_WIDTH;
	
	// padding of the arrow relative to the main vertical line
	public static float ARROW_PADDING_FACTOR = 0.02f;
	
	// parameters
	int cellHeight = 60;
	/**
	 * strokeWidth, offset and cellHeight are in dp and are multiplied by DENSITY wherever they are
	 * used.
	 */
	int strokeWidth = 8;
	int offset = 16;
	int arrowLineWidth = 2;
	int position;
	
	// colors
	boolean greyOut;
	int colorBg;
	int colorBG_greyout;
	int colorInner;
	int colorInner_greyout;

	// graphic elements to be drawn
	Paint paint;
	Point startPoint;
	Point middlePoint;
	Point endPoint;
	Path arrowPath;
	Paint arrowPaint;
	
	
	public ThermometerImageView(Context context) {
		super(context);
		init();
	}

	public ThermometerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThermometerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		DENSITY = MainActivity.getDensity(getContext());
		BASE_WIDTH = strokeWidth * DENSITY;
		colorBg = getContext().getResources().getColor(R.color.thermometer_image_bg);
		colorBG_greyout = getContext().getResources().getColor(R.color.thermometer_image_bg_greyout);
		colorInner = getContext().getResources().getColor(R.color.thermometer_image_inner);
		colorInner_greyout = getContext().getResources().getColor(R.color.thermometer_image_inner_greyout);
		paint = new Paint();
		paint.setStrokeWidth(BASE_WIDTH);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setAntiAlias(true);
		int tmpOffset = Math.round(offset*DENSITY);
		startPoint = new Point(tmpOffset,0);
		endPoint = new Point(tmpOffset, Math.round(cellHeight*DENSITY));
		middlePoint = new Point(tmpOffset, Math.round(cellHeight*DENSITY/2));
		
		arrowPaint = new Paint();
		arrowPaint.setStyle(Paint.Style.STROKE);
		arrowPaint.setStrokeWidth(arrowLineWidth*DENSITY);
		arrowPaint.setStrokeCap(Paint.Cap.ROUND);
		arrowPaint.setAntiAlias(true);
		arrowPaint.setStrokeJoin(Paint.Join.ROUND);
		
		// initialize the path object to draw the arrow
		float tmpPadding = Math.round(BASE_WIDTH * ARROW_PADDING_FACTOR);
		// Worked example at density 2: BASE_WIDTH is 16, padding is round(0.32) = 0, x is 32 and
		// the middle y is 60. That gives a = (32, 52), b = (32, 68), c = (24, 60) and d = (40,
		// 60), so the path draws a stem down to b and two strokes back up to c and d, forming a
		// downward arrowhead.
		Point a = new Point(tmpOffset, (int) ((cellHeight*DENSITY/2) - (BASE_WIDTH/2.0) + tmpPadding));
		Point b = new Point(tmpOffset, (int) ((cellHeight*DENSITY/2) + (BASE_WIDTH/2.0) - tmpPadding));
		Point c = new Point(tmpOffset, (int) (cellHeight*DENSITY/2));
		c.x = (int) (c.x - (int) (BASE_WIDTH/2.0) + tmpPadding); 
		Point d = new Point(tmpOffset, (int) (cellHeight*DENSITY/2));
		d.x = (int) (d.x + (int) (BASE_WIDTH/2.0) - tmpPadding);
		
		arrowPath = new Path();
		arrowPath.moveTo(a.x,a.y);
		arrowPath.lineTo(b.x,b.y);
		arrowPath.lineTo(c.x,c.y);
		arrowPath.lineTo(b.x,b.y);
		arrowPath.lineTo(d.x,d.y);
	}
	
	private class Point {
		int x;
		int y;
		
		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		@Override
		public String toString() {
			return "POINT: [x: "+x+" y: "+y+"]";
		}
	}
	
	public void updatePosition(int pos, boolean greyOut) {
		this.position = pos;
		this.greyOut = greyOut;
		super.invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Drawing is skipped entirely when the resolved background color equals -1.
		if(colorBg == -1) {
			return;
		}
		if(position != THERMOMETER_IMAGE_POSITION_FIRST_DEPARTURE) {
			// The top half-line of INTERMEDIATE_DEPARTURE is always grey whatever greyOut says;
			// other positions follow greyOut.
			if(position == THERMOMETER_IMAGE_POSITION_INTERMEDIATE_DEPARTURE) {
				paint.setColor(colorBG_greyout);
			} else {
				if(greyOut) {
					paint.setColor(colorBG_greyout);
				} else {
					paint.setColor(colorBg);
				}
			}
			canvas.drawLine(startPoint.x, startPoint.y, middlePoint.x, middlePoint.y, paint);
		}
		// This color also fills the outer circle drawn below.
		if(greyOut) {
			paint.setColor(colorBG_greyout);
		} else {
			paint.setColor(colorBg);
		}
		if(position != THERMOMETER_IMAGE_POSITION_END) {
			canvas.drawLine(middlePoint.x, middlePoint.y, endPoint.x, endPoint.y, paint);
		}
		
		// main circle
		canvas.drawCircle(middlePoint.x, middlePoint.y, Math.round(strokeWidth*1.4*DENSITY), paint);
		if(position == THERMOMETER_IMAGE_POSITION_INTERMEDIATE) {
			if(greyOut) {
				paint.setColor(colorInner_greyout);
			} else {
				paint.setColor(colorInner);
			}
			// At density 2 the outer radius is round(22.4) = 22 px and this inner disc is
			// round(14.4) = 14 px, which leaves an 8 px ring.
			canvas.drawCircle(middlePoint.x, middlePoint.y, Math.round(strokeWidth*0.9*DENSITY), paint);
		} else if(position != THERMOMETER_IMAGE_POSITION_END) {
			if(greyOut) {
				arrowPaint.setColor(colorInner_greyout);
			} else {
				arrowPaint.setColor(colorInner);
			}
			canvas.drawPath(arrowPath, arrowPaint);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's constraints are ignored. At density 2 the view is (8 + 32) * 2 = 80 px wide
		// and 60 * 2 = 120 px tall.
		setMeasuredDimension(
				Math.round((strokeWidth + offset * 2) * DENSITY), 
				Math.round(cellHeight * DENSITY));
	}
	

}
