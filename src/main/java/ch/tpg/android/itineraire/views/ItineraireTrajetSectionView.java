/*
 * Draws the narrow timeline marker beside an itinerary row: vertical line pieces in line colors,
 * ring-shaped circles at stops, a zig-zag for folded routes and dashed lines for walks. One of the
 * init overloads must run before layout. It converts dp sizes to pixels, builds the geometry for
 * the section type and stores it in fields; onMeasure reports that computed size, and onDraw
 * paints the stored paths and circles. The upper path and circle use the arriving color, the lower
 * ones the departing color and the middle circle the intermediate color. If forVoyage is set, all
 * of them are gray instead.
 */
package ch.tpg.android.itineraire.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.MainActivity;
import ch.tpg.android.lines.LineColor;
import ch.tpg.android.utils.Logger;

public class ItineraireTrajetSectionView extends View {

    /**
     * Section types accepted by init. Any other value, such as -1, leaves both paths null, so
     * onDraw draws nothing.
     */
    public static final int ITINERAIRE_TRAJECT_SECTION_WALK_FOLDED = 6;
    public static final int ITINERAIRE_TRAJECT_SECTION_WALK_EXPANDED = 7;

    public static final int ITINERAIRE_TRAJECT_SECTION_ROUTE_FOLDED = 3;
    public static final int ITINERAIRE_TRAJECT_SECTION_ROUTE_EXPANDED = 5;

    public static final int ITINERAIRE_TRAJECT_SECTION_INTERMEDIATE_ONE_CIRCLE = 2;

    public static final int ITINERAIRE_TRAJECT_SECTION_INTERMEDIATE = 1;
    public static final int ITINERAIRE_TRAJECT_SECTION_ROUTE_STOP = 4;
    public static final int ITINERAIRE_TRAJECT_SECTION_START = 0;
    public static final int ITINERAIRE_TRAJECT_SECTION_END = 8;

    public static final int COLOR_NONE = -1;
    /**
     * Only the six-argument init sets this, and the other overloads leave it as it is. Once true,
     * every later init still draws gray until that overload resets it.
     */
    private boolean forVoyage = false;

    private LineColor arrivingColor = null;
    private LineColor intermediateColor = null;
    private LineColor departingColor = null;

    private Paint paint, paintCircle;
    private Path arrivingPath = null; // TOP part
    private Path departingPath = null; // BOTTOM part
    private Point pCircleArriving, pCircleDeparture;
    private Point pCircleFill;
    private Point pCircleIntermediate;

    private static final float LINE_THICKNESS = 2.0f;
    /**
     * Stroke width in pixels: LINE_THICKNESS dp scaled by density and rounded.
     */
    private int line_thickness;

    /**
     * Pixel sizes from the last init. Before any init they are 0, so onMeasure reports an empty
     * view.
     */
    private int
            type,
            view_width,
            view_height;
    private static final int VIEW_WIDTH = 12;
    private static final int VIEW_HEIGHT_DEFAULT = 50;

    public ItineraireTrajetSectionView(Context context) {
        super(context);
    }

    public ItineraireTrajetSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItineraireTrajetSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same as the five-argument init, but first stores forVoyage, which makes onDraw use gray
     * instead of the line colors.
     */
    public void init(int height, int type, LineColor color1, LineColor color2, LineColor color_o, boolean forVoyage) {
        this.forVoyage = forVoyage;
        this.init(height, type, color1, color2, color_o);
    }

    /**
     * Initializes with the default height.
     *   color1, color2, color_o - arriving, departing and intermediate line colors
     */
    public void init(int type, LineColor color1, LineColor color2, LineColor color_o) {
        init(VIEW_HEIGHT_DEFAULT, type, color1, color2, color_o);
    }

    /**
     * Example at density 2 with height 50: view_width 24, view_height 100, line_thickness 4.
     * Unless forVoyage is set, onDraw reads backgroundOnWhiteColor from each color the chosen type
     * draws, so only the unused colors may be null.
     */
    public void init(int height, int type, LineColor color1, LineColor color2, LineColor color_o) {
        this.type = type;
        this.arrivingColor = color1;
        this.intermediateColor = color_o;
        this.departingColor = color2;

        float density = MainActivity.getDensity(getContext());

        this.view_width = Math.round(VIEW_WIDTH * density);
        this.view_height = (int) Math.ceil(height * density);
        this.line_thickness = Math.round(density * LINE_THICKNESS);

        // Both paints are recreated on every call, so a dash effect set for a walk type does not
        // carry over to a later non-walk init.
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line_thickness);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);

        paintCircle = new Paint();
        paintCircle.setStyle(Paint.Style.FILL);
        paintCircle.setAntiAlias(true);

        // All paths and circles are cleared here, then set only by the types that use them.
        pCircleArriving = pCircleDeparture = null;
        pCircleIntermediate = null;
        this.arrivingPath = this.departingPath = null;

        Point p1, p2, p3;
        p1 = p2 = p3 = null;

        boolean b_dashed = false;

        switch (type) {

            // In the 24 x 100 example this is a departing line from the center (12, 50) down to
            // (12, 100), with a ring at the center and nothing above it.
            case ITINERAIRE_TRAJECT_SECTION_START: {

                p1 = new Point((float) this.view_width / 2, (float) this.view_height / 2);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.departingPath = new Path();
                this.departingPath.moveTo(p1.x, p1.y);
                this.departingPath.lineTo(p2.x, p2.y);

                pCircleDeparture = p1;
            }
            break;

            // Two stubs, each half the width long, sit at the top and bottom ends, with a ring at
            // their inner ends. In the example these are (12, 0) to (12, 12) ringed at (12, 12),
            // and (12, 88) to (12, 100) ringed at (12, 88); the space between is left blank.
            case ITINERAIRE_TRAJECT_SECTION_INTERMEDIATE: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_width / 2);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                pCircleArriving = p2;

                p1 = new Point(this.view_width / 2, this.view_height - this.view_width / 2);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.departingPath = new Path();
                this.departingPath.moveTo(p1.x, p1.y);
                this.departingPath.lineTo(p2.x, p2.y);

                pCircleDeparture = p1;
            }
            break;

            // A full-height line split at the center into an upper arriving half and a lower
            // departing half, with one ring at the center in the intermediate color. Without
            // forVoyage this type needs all three colors.
            case ITINERAIRE_TRAJECT_SECTION_INTERMEDIATE_ONE_CIRCLE: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height / 2);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                pCircleIntermediate = new Point(p2.x, p2.y);

                p1 = new Point(this.view_width / 2, this.view_height / 2);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.departingPath = new Path();
                this.departingPath.moveTo(p1.x, p1.y);
                this.departingPath.lineTo(p2.x, p2.y);
            }
            break;

            case ITINERAIRE_TRAJECT_SECTION_ROUTE_FOLDED: {

                // Zig-zag drawn as one arriving path. Example at 24 x 100 px with thickness 4: sep
                // 16, thirdHeight 33 after integer division, zigzagOffset about 5.33. That gives
                // (12,0), (12,33), (6.67,44), (17.33,55), (12,66), (12,100).
                float sep = (4 * this.line_thickness);
                float thirdHeight = this.view_height / 3;
                float zigzagOffset = sep / 3;

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, thirdHeight);
                p3 = new Point((this.view_width / 2) - zigzagOffset, thirdHeight + thirdHeight / 3);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);
                this.arrivingPath.lineTo(p3.x, p3.y);

                p1 = new Point((this.view_width / 2) + zigzagOffset, thirdHeight + thirdHeight * 2 / 3);
                p2 = new Point((this.view_width / 2), thirdHeight * 2);
                p3 = new Point((this.view_width / 2), this.view_height);

                this.arrivingPath.lineTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);
                this.arrivingPath.lineTo(p3.x, p3.y);
            }
            break;

            // A full-height line with a circle at the center. onDraw paints this circle as a solid
            // dot of the inner radius, not as a ring.
            case ITINERAIRE_TRAJECT_SECTION_ROUTE_STOP: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                pCircleArriving = new Point(this.view_width / 2, this.view_height / 2);
            }
            break;

            // The expanded route and both walk types are one full-height arriving line. The walk
            // types differ only in the dash effect set after the switch.
            case ITINERAIRE_TRAJECT_SECTION_ROUTE_EXPANDED: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);
            }
            break;

            case ITINERAIRE_TRAJECT_SECTION_WALK_FOLDED: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                b_dashed = true;
            }
            break;

            case ITINERAIRE_TRAJECT_SECTION_WALK_EXPANDED: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                b_dashed = true;
            }
            break;

            // Upper half only, ending in a ring at the center. In the example this is (12, 0) to
            // (12, 50) with the ring at (12, 50).
            case ITINERAIRE_TRAJECT_SECTION_END: {

                p1 = new Point(this.view_width / 2, 0);
                p2 = new Point(this.view_width / 2, this.view_height / 2);

                this.arrivingPath = new Path();
                this.arrivingPath.moveTo(p1.x, p1.y);
                this.arrivingPath.lineTo(p2.x, p2.y);

                pCircleArriving = p2;
            }
            break;
        }

        if (b_dashed == true) {

            // Dashes and gaps are equal at 4 dp each, which is 8 px at density 2.
            float dash = 4 * density;
            paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        }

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

        // Both paths are null when init never ran or the type matched no case. Every case that
        // sets a circle also sets a path, so returning here skips no circle.
        if (this.arrivingPath == null && this.departingPath == null) {
            Logger.warn("TrajetSectionView: No valid path!");
            return;
        }

        // Rings have an outer radius of half the width and a white inner disc of a third. At width
        // 24 that is 12 px out with an 8 px white center, leaving a 4 px colored band.
        float r_circle = (float) this.view_width / 2;
        float r_circle_inner = (float) this.view_width / 3;

        // Each path is drawn before its own circle, so the ring sits on top of the line end.
        if (arrivingPath != null) {

            if(forVoyage == true) {
                paint.setColor(Color.parseColor("gray"));
            } else {
                paint.setColor(arrivingColor.backgroundOnWhiteColor);
            }

            canvas.drawPath(arrivingPath, paint);
        }

        if (pCircleArriving != null) {

            if(forVoyage == true) {
                paintCircle.setColor(Color.parseColor("gray"));
            } else {
                paintCircle.setColor(arrivingColor.backgroundOnWhiteColor);
            }

            // ROUTE_STOP gets a solid dot of the inner radius with no white center. Every other
            // type with an arriving circle gets the full ring.
            if(this.type == ITINERAIRE_TRAJECT_SECTION_ROUTE_STOP) {
                r_circle = r_circle_inner;
                canvas.drawCircle(pCircleArriving.x, pCircleArriving.y, r_circle, paintCircle);
            } else {
                canvas.drawCircle(pCircleArriving.x, pCircleArriving.y, r_circle, paintCircle);

                // paintCircle is shared, so its color is set again before each fill. This white
                // fill is what turns the colored disc into a ring.
                paintCircle.setColor(Color.WHITE);
                canvas.drawCircle(pCircleArriving.x, pCircleArriving.y, r_circle_inner, paintCircle);
            }
        }

        if (departingPath != null) {

            if(forVoyage == true) {
                paint.setColor(Color.parseColor("gray"));
            } else {
                paint.setColor(departingColor.backgroundOnWhiteColor);
            }

            canvas.drawPath(departingPath, paint);
        }

        if (pCircleDeparture != null) {

            if(forVoyage == true) {
                paintCircle.setColor(Color.parseColor("gray"));
            } else {
                paintCircle.setColor(departingColor.backgroundOnWhiteColor);
            }

            canvas.drawCircle(pCircleDeparture.x, pCircleDeparture.y, r_circle, paintCircle);
            paintCircle.setColor(Color.WHITE);
            canvas.drawCircle(pCircleDeparture.x, pCircleDeparture.y, r_circle_inner, paintCircle);
        }

        if (pCircleIntermediate != null) {

            if(forVoyage == true) {
                paintCircle.setColor(Color.parseColor("gray"));
            } else {
                paintCircle.setColor(this.intermediateColor.backgroundOnWhiteColor);
            }

            canvas.drawCircle(pCircleIntermediate.x, pCircleIntermediate.y, r_circle, paintCircle);
            paintCircle.setColor(Color.WHITE);
            canvas.drawCircle(pCircleIntermediate.x, pCircleIntermediate.y, r_circle_inner, paintCircle);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the reported size is always the one from the
        // last init.
        setMeasuredDimension(view_width, view_height);
    }
}
