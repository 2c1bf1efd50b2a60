/*
 * Draws a transit line's badge: a filled shape in the line's background colour with the line name
 * centred on it in the text colour. init sizes everything from a base height, a scale and the
 * screen density. updateLine and setColor pick the colour and text, then updateShape recomputes
 * the shape rectangle and corner radius from the colour's shape name before the redraw. The view
 * always measures to the rectangle width, so a square badge is drawn centred inside that width.
 * getBitmap renders the badge into the drawing cache for use as an image.
 */
package ch.tpg.android.lines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import ch.tpg.android.ContentManager;
import ch.tpg.android.MainActivity;
import ch.tpg.android.commons.data.LineTransporter;

public class LineView
        extends View {
    public static final String SHAPE_RECTANGLE = "rectangle";
    public static final String SHAPE_SQUARE = "square";
    public static final int UNKNOWN_SHAPE_RADIUS = 2;
    public static final String SHAPE_TPG = "tpg";
    public static double WIDTH_HEIGHT_RELATION = 1.5;
    public static double BORDER_HEIGHT_RELATION = 0.17;
    public static double TEXTSIZE_HEIGHT_RELATION = 0.4;
    public static int DEFAULT_VIEW_HEIGHT = 24;
    public static int DEFAULT_VIEW_PADDING = 1;

    /**
     * Every instance shares this field, and each init call overwrites it.
     */
    public static float density = 1;

    private int view_height;
    private int view_width;
    private int rect_view_width;
    private int outerRadius;
    private int view_padding;
    private LineColor color;
    private Paint paint;
    private Point textPosition;
    private String lineText;
    private int border_thickness;
    private RectF borderRect;
    private RectF shapeRect;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(1);
    }

    public LineView(Context context) {
        super(context);
        init(1);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(1);
    }

    /**
     * Example with scale 1 and density 2: height 48, rectangle width 72, padding 2, stroke 8 and
     * text size round(19.2) + 6 = 25. init does not create the shape rectangle, so updateShape
     * must run, through updateLine or setColor, before the first draw.
     */
    public void init(double scale) {

        color = ContentManager.LINE_COLOR_NOT_FOUND;
        lineText = "";

        density = MainActivity.getDensity(getContext());

        view_height = (int) Math.round(DEFAULT_VIEW_HEIGHT * scale * density);
        rect_view_width = (int) Math.round(view_height * WIDTH_HEIGHT_RELATION);
        view_padding = (int) Math.round(DEFAULT_VIEW_PADDING * scale * density);
        border_thickness = (int) Math.round(view_height * BORDER_HEIGHT_RELATION);
        int text_size = ((int) Math.round(view_height * TEXTSIZE_HEIGHT_RELATION)) + 6;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(text_size);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStrokeWidth(border_thickness);
        paint.setTextAlign(Paint.Align.CENTER);

        // With CENTER alignment, x is the middle of the rectangle. y lowers the baseline by
        // (int)(12.5 - 2) = 10 in the example, to 34, so the glyphs sit about centred vertically.
        textPosition = new Point(rect_view_width / 2, (view_height / 2) + ((int) ((paint.getTextSize() / 2.0f) - 2.0f)));

        borderRect = new RectF(0, 0, view_width, view_height);
    }

    public Bitmap getBitmap() {
        this.measure(rect_view_width, view_height);
        this.layout(0, 0, rect_view_width, view_height);
        this.setDrawingCacheEnabled(true);
        return this.getDrawingCache(true);
    }

    /**
     * A null line hides the view and clears its text, but it keeps the previous colour, so
     * updateShape still has a shape to read.
     */
    public void updateLine(LineTransporter line) {
        if (line == null) {
            this.setVisibility(View.GONE);
            lineText = "";
        } else {
            this.setVisibility(View.VISIBLE);
            color = ContentManager.getLineColorFromLineTransporter(line);
            lineText = line.getLine();
        }
        updateShape();
        invalidate();
    }

    public void setColor(LineColor lc) {
        this.color = lc;
        updateShape();
        invalidate();
    }

    /**
     * Unlike the other overload, this one always sets the text, even when a null colour hides the
     * view and the old colour is kept.
     */
    public void updateLine(String line, LineColor lc) {
        if (lc == null) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
            this.color = lc;
        }
        this.lineText = line;
        updateShape();
        invalidate();
    }

    /**
     * Example at height 48 and rectangle width 72 with stroke 8 and padding 2. A square gets extra
     * = (72 - 48) / 2 = 12 and the rectangle 14..58 by 2..46, centred in the measured width. Other
     * shapes get 2..70 by 2..46. Only "tpg" gets the large radius 48 / 3 + 8 / 2 = 20; every other
     * shape gets 2 dp.
     */
    private void updateShape() {
        if (SHAPE_SQUARE.equals(color.shape)) {
            view_width = view_height;
        } else {
            view_width = rect_view_width;
        }

        if (SHAPE_TPG.equals(color.shape)) {
            outerRadius = (view_height / 3) + (border_thickness / 2);
        } else {
            outerRadius = Math.round(UNKNOWN_SHAPE_RADIUS * density);
        }

        if (SHAPE_SQUARE.equals(color.shape)) {
            int extra = ((rect_view_width - view_width) / 2);
            shapeRect = new RectF(extra + view_padding, view_padding, rect_view_width - extra - view_padding, view_height - view_padding);
        } else {
            shapeRect = new RectF(view_padding, view_padding, view_width - view_padding, view_height - view_padding);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint keeps its default fill style, so shapes are filled. "rectangle" and "square"
        // get square corners, and any unknown shape falls back to a slightly rounded rectangle.
        paint.setColor(color.backgroundColor);
        if (SHAPE_TPG.equals(color.shape)) {
            canvas.drawRoundRect(shapeRect, outerRadius, outerRadius, paint);
        } else if (SHAPE_RECTANGLE.equals(color.shape)) {
            canvas.drawRect(shapeRect, paint);
        } else if (SHAPE_SQUARE.equals(color.shape)) {
            canvas.drawRect(shapeRect, paint);
        } else {
            canvas.drawRoundRect(shapeRect, outerRadius, outerRadius, paint);
        }

        paint.setColor(color.textColor);
        canvas.drawText(lineText, textPosition.x, textPosition.y, paint);

    }

    /**
     * The width is always the rectangle width, whatever the shape or the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(rect_view_width, view_height);
    }

    @Override
    public String toString() {
        return "LineView for :" + color.toString();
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
