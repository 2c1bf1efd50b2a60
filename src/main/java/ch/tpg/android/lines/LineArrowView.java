/*
 * Draws a fixed-size, right-pointing arrow outline in the background colour of a transit line.
 * init works out every size from a base height, a scale and the screen density, and builds the
 * arrow path once. updateLine and setColor only change the colour and ask for a redraw, and onDraw
 * strokes the prebuilt path. A null colour leaves the view blank. getBitmap lays the view out at
 * its own size and returns its drawing cache, so the arrow can be used as an image.
 */
package ch.tpg.android.lines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.ContentManager;
import ch.tpg.android.MainActivity;
import ch.tpg.android.commons.data.LineTransporter;

public class LineArrowView extends View {
    public static double WIDTH_HEIGHT_RELATION = 1;
    public static double BORDER_HEIGHT_RELATION = 0.17;
    public static int DEFAULT_VIEW_HEIGHT = 24;
    public static int DEFAULT_VIEW_PADDING = 0;
    public static double SIDEPOINTS_WIDTH_RELATION = 9.0 / 16.0;

    /**
     * Every instance shares this field, and each init call overwrites it with the current
     * context's density.
     */
    public static float DENSITY = 1;

    private int view_height;
    private int view_width;
    private int view_padding;
    LineColor color;
    Point headPoint;
    Point tailPoint;
    Point sidePoint1;
    Point sidePoint2;

    Paint paint;
    Path path;

    Path arrowPath;

    private int border_thickness;

    public LineArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(1);
    }

    public LineArrowView(Context context) {
        super(context);
        init(1);
    }

    public LineArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(1);
    }

    /**
     * Example with scale 1 and density 2: height 48, width 48, stroke round(8.16) = 8 and padding
     * 0 + 8 / 2 = 4. The tail is at (4,24) and the head at (48 - 8, 24) = (40,24). Both side
     * points sit at x = 4 + 36 * 9/16, truncated to 24, with y values 8 and 40. The padding
     * includes half the stroke width, so the outer half of the stroke stays inside the view.
     */
    public void init(double scale) {

        DENSITY = MainActivity.getDensity(getContext());

        color = ContentManager.LINE_COLOR_NOT_FOUND;

        view_height = (int) Math.round(DEFAULT_VIEW_HEIGHT * scale * DENSITY);
        view_width = (int) Math.round((view_height * WIDTH_HEIGHT_RELATION));
        border_thickness = (int) Math.round(view_height * BORDER_HEIGHT_RELATION);
        view_padding = (int) Math.round(DEFAULT_VIEW_PADDING * scale * DENSITY) + (border_thickness / 2);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border_thickness);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);


        tailPoint = new Point(view_padding, (int) (view_height / 2.0));
        headPoint = new Point(view_width - (view_padding * 2), (int) (view_height / 2.0));

        int x = (int) (view_padding + ((headPoint.x - tailPoint.x) * SIDEPOINTS_WIDTH_RELATION));
        sidePoint1 = new Point(x, headPoint.y - (view_height / 2) + (view_padding * 2));
        sidePoint2 = new Point(x, headPoint.y + (view_height / 2) - (view_padding * 2));

        path = new Path();

        // The path visits the head twice, so the two barbs are separate strokes from the tip and
        // not a closed triangle.
        path.moveTo(tailPoint.x, tailPoint.y);
        path.lineTo(headPoint.x, headPoint.y);
        path.lineTo(sidePoint1.x, sidePoint1.y);
        path.lineTo(headPoint.x, headPoint.y);
        path.lineTo(sidePoint2.x, sidePoint2.y);

    }

    /**
     * onMeasure ignores the specs it is given, so measuring and laying out at 0,0 fixes the view
     * at its computed size before the cache is captured.
     */
    public Bitmap getBitmap() {
        this.measure(view_width, view_height);
        this.layout(0, 0, view_width, view_height);
        this.setDrawingCacheEnabled(true);
        return this.getDrawingCache(true);
    }

    /**
     * A null line clears the colour, and onDraw then draws nothing.
     */
    public void updateLine(LineTransporter tLine) {
        if (tLine == null) {
            color = null;
        } else {
            color = ContentManager.getLineColorFromLineTransporter(tLine);
        }
        setColor(color);
    }

    public void setColor(LineColor lc) {
        this.color = lc;
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (color == null) {
            return;
        }

        paint.setColor(color.backgroundColor);

        canvas.drawPath(path, paint);
    }

    /**
     * Always reports the size computed in init, whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(view_width, view_height);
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
            return "POINT: [" + "x: " + x + " y: " + y + "]";
        }
    }
}
