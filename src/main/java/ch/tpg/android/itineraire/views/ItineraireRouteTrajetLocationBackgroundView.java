/*
 * Paints the card behind a stop row. A white fill covers the view except inside a rounded outline,
 * made of a head on the left and a narrower tail reaching the right edge, where the light grey
 * background shows through. A faint shadow is offset by two dp. The outline depends on the view's
 * size, so the init call in the constructors only sets the background color and stops. onMeasure
 * stores the measured size and calls init again, which builds both paths and invalidates; until
 * then onDraw draws only the background.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.MainActivity;
import ch.tpg.android.R;
import ch.tpg.android.utils.Logger;

public class ItineraireRouteTrajetLocationBackgroundView extends View {
    
    private Path path = null;
    private Path pathShadow = null;
    private Paint paint, paintShadow;
    private int view_width, view_height;
    private int radius;
    
    private static final int VIEW_HEIGHT_DEFAULT = 50;

    private static final int HEAD_WIDTH         = 54;
    private static final int HEAD_MARGIN_TOP    = 1;
    private static final int HEAD_MARGIN_BOTTOM = 1;
    private static final int HEAD_MARGIN_LEFT   = 10;
    
    private static final int RADIUS = 7;

    public ItineraireRouteTrajetLocationBackgroundView(Context context) {
        super(context);
        
        init();
    }

    public ItineraireRouteTrajetLocationBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }

    public ItineraireRouteTrajetLocationBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }

    public void init()  {

        this.setBackgroundColor(this.getContext().getResources().getColor(R.color.grey_light));
        float density = MainActivity.getDensity(this.getContext());
        
        // Before the first measure both sizes are zero, so only the background color is set and
        // path stays null.
        if (view_width > 0 && view_height > 0) {
            Logger.debug("ItineraireRouteTrajetLocationView: " + view_width + ", " + view_height + " density: " + density);
        } else {
            Logger.warn("ItineraireRouteTrajetLocationView no dimension yet!");
            return;
        }

        int     head_margin_left   = (int) (HEAD_MARGIN_LEFT * density);
        int     head_margin_top    = (int) (HEAD_MARGIN_TOP * density);
        
        radius = (int) (RADIUS * density);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        
        paintShadow = new Paint();
        paintShadow.setStyle(Paint.Style.FILL);
        paintShadow.setAntiAlias(true);
        paintShadow.setColor(0x20000000);
        
        // Example at density 2 in a 400 x 100 view: margins 20 and 2, radius 14, head width 108,
        // so rHead is (20, 2, 128, 98). rTail is (136, 16, 400, 84): it starts rHead.width() plus
        // two radii from the left and is inset one radius above and below.
        Rect rHead = new Rect(head_margin_left, head_margin_top, head_margin_left + (int) (HEAD_WIDTH * density), view_height - head_margin_top);
        Rect rTail = new Rect(rHead.width() + (radius * 2), rHead.top + radius, view_width, rHead.bottom - radius);
        
        path = new Path();
        
        // One closed contour. It first goes around the view's outer corners, then from the right
        // edge back along the tail bottom, round the head and along the tail top to the start. The
        // filled region is therefore the frame between the view edge and the head-and-tail
        // outline.
        path.moveTo(view_width, 0);
        path.lineTo(0, 0);
        path.lineTo(0, 0 + view_height);
        path.lineTo(0 + view_width, 0 + view_height);
        path.lineTo(0 + view_width, rTail.bottom);
        path.lineTo(rTail.left + (radius * 2), rTail.bottom);

        RectF rArcBottomRight = new RectF(rTail.left, rTail.bottom, rTail.left + (radius * 2), rTail.bottom + radius);
        path.lineTo(rArcBottomRight.right, rArcBottomRight.top);
        float arc_dist = rArcBottomRight.width() / 2;
        // Both control points sit at the middle x of the arc box, at its top and bottom. This
        // gives an S-shaped step from the tail bottom down to the head bottom; the curve at the
        // top mirrors it upward.
        path.cubicTo(rArcBottomRight.left + arc_dist, rArcBottomRight.top, rArcBottomRight.right - arc_dist, rArcBottomRight.bottom, rArcBottomRight.left, rArcBottomRight.bottom);
        path.lineTo(rHead.right - radius, rHead.bottom);
        path.lineTo(rHead.left + radius, rHead.bottom);
        
        RectF rArcBottomLeft = new RectF(rHead.left - radius, rHead.bottom - (radius * 2), rHead.left + radius, rHead.bottom);
        path.arcTo(rArcBottomLeft, 90, 90);
        path.lineTo(rHead.left - radius, rHead.top + radius);

        RectF rArcTopLeft = new RectF(rHead.left - radius, rHead.top, rHead.left + radius, rHead.top + (radius * 2));
        path.arcTo(rArcTopLeft, 180, 90);
        path.lineTo(rHead.right, rHead.top);

        RectF rArcTopRight = new RectF(rTail.left, rTail.top - radius, rTail.left + (radius * 2), rTail.top);
        path.lineTo(rArcTopRight.left, rArcTopRight.top);
        path.cubicTo(rArcTopRight.right - arc_dist, rArcTopRight.top, rArcTopRight.left + arc_dist, rArcTopRight.bottom, rArcTopRight.right, rArcTopRight.bottom);
        path.lineTo(rTail.left + (radius * 2), rTail.top);
        path.lineTo(rTail.right, rTail.top);
        path.lineTo(view_width, 0);
        
        
        float shadow_thickness = 2 * density;
        // The shadow is the white shape shifted down by shadow_thickness, plus a strip across the
        // top that fills the band the shift leaves uncovered. It is drawn under the white, so it
        // shows only as a thin band just below the top edges of the grey outline.
        pathShadow = new Path(path);
        pathShadow.offset(0, shadow_thickness);
        pathShadow.moveTo(0, 0);
        pathShadow.lineTo(view_width, 0);
        pathShadow.lineTo(view_width, shadow_thickness);
        pathShadow.lineTo(0, shadow_thickness);
        pathShadow.lineTo(0, 0);

        super.invalidate();
    }
    
    private class Point {
        float x, y;
        
        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
        
        public String toString() {
            return "POINT: [x: " + x + " y: " + y + "]";
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // pathShadow and both paints are built in the same init pass as path, so checking path
        // alone covers them.
        if (path == null) {
            Logger.warn("ItineraireRouteTrajetLocationView: No valid path!");
            return;
        }
        
        canvas.drawPath(pathShadow, paintShadow);
        canvas.drawPath(path, paint);
        Logger.debug("ItineraireRouteTrajetLocationView: Did onDraw.");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as given, whatever the spec mode, and init rebuilds the paths
        // from them on every measure pass.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        this.view_width = width;
        this.view_height = height;
        
        Logger.warn("ItineraireRouteTrajetLocationView: onMeasure! " + this.view_width + "x" + this.view_height);

        init();
    }
}
