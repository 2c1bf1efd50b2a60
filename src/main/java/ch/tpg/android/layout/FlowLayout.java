package ch.tpg.android.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ch.tpg.android.R;

/**
 * Lays children out left to right and wraps to a new line when the next child would pass the right
 * padding. Positions are computed in onMeasure and stored in each child's LayoutParams, so
 * onLayout depends on a measure pass having run first.
 */
public class FlowLayout extends ViewGroup {
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private Paint mPaint;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            // The indices are positions in R.styleable.FlowLayout, so reordering that styleable
            // changes which attribute is read here. Missing values give 0 px.
            mHorizontalSpacing = a.getDimensionPixelSize(0, 0);
            mVerticalSpacing = a.getDimensionPixelSize(3, 0);

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }

        // Used only by drawChild to mark spacing and line breaks.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compute how much space we have.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Left padding is not subtracted because xpos already starts at getPaddingLeft(). A child
        // fits while its right edge stays within width minus right padding.
        int availableWidth = widthSize - getPaddingRight();

        // Children only wrap to a new line when the width is constrained.
        boolean growHeight = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        // Width of all the items and height of the current line.
        int width = 0;
        int height = 0;

        // Current X and Y coordinates.
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        // Declared outside the loop so that afterwards it holds the last child's spacing, which is
        // then taken off the final line's width.
        int horizontalSpacing = 0;

        int count = getChildCount();

        // A breakLine on the previous child forces the next child onto a new line.
        boolean lastBreakLine = false;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            FlowLayout.LayoutParams lp =
                    (FlowLayout.LayoutParams) child.getLayoutParams();

            int previousSpacing = horizontalSpacing;
            horizontalSpacing = mHorizontalSpacing;
            if (lp.horizontalSpacing >= 0) {
                horizontalSpacing = lp.horizontalSpacing;
            }

            // The first child never breaks, even if it alone is wider than the space.
            if (growHeight && i > 0
                    && (lastBreakLine || xpos + child.getMeasuredWidth() > availableWidth)) {
                // Starting a new line, increment by the height of the previous one plus
                // our own spacing.
                ypos += height + mVerticalSpacing;

                //Remove the last spacing, not needed at the end of a line
                width = Math.max(width, (xpos - previousSpacing));

                // Reset the horizontal position and the line height.
                xpos = getPaddingLeft();
                height = 0;
            }

            // Coordinates are relative to this view and are read back in onLayout.
            lp.x = xpos;
            lp.y = ypos;

            // Move the horizontal position for the next element.
            xpos += child.getMeasuredWidth() + horizontalSpacing;

            // The line height is that of the tallest child on the line.
            height = Math.max(height, child.getMeasuredHeight());

            lastBreakLine = lp.breakLine;
        }

        // Add the last line.
        ypos += height;

        //Remove the last spacing, not needed at the end of a line
        width = Math.max(width, xpos - horizontalSpacing);

        // xpos already includes the left padding, so only the right padding is added.
        width += getPaddingRight();
        // From here on, height is the total content height, not the line height.
        height = ypos + getPaddingBottom();

        // Report our final dimensions.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * The bounds are ignored. Children go where the last onMeasure put them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Do the layout.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayout.LayoutParams lp =
                    (FlowLayout.LayoutParams) child.getLayoutParams();

            child.layout(lp.x, lp.y,
                    lp.x + child.getMeasuredWidth(),
                    lp.y + child.getMeasuredHeight());
        }
    }

    // Override to allow type-checking of LayoutParams.
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes the framework convert other params through generateLayoutParams,
        // so the casts elsewhere do not fail.
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    protected FlowLayout.LayoutParams generateDefaultLayoutParams() {
        // horizontalSpacing is -1, so the layout's default spacing is used.
        return new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over: horizontalSpacing becomes -1 and breakLine false.
        return new FlowLayout.LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Marks are drawn after the child so they appear on top of it.
        boolean moreDrawingPending = super.drawChild(canvas, child, drawingTime);

        FlowLayout.LayoutParams lp =
                (FlowLayout.LayoutParams) child.getLayoutParams();

        // Only an explicit positive per-child spacing is marked: a line across the gap to the
        // right of the child, with 8 px ticks at both ends.
        if (lp.horizontalSpacing > 0) {

            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;

            canvas.drawLine(x, y - 4.0f, x, y + 4.0f, mPaint);
            canvas.drawLine(x, y, x + lp.horizontalSpacing, y, mPaint);
            canvas.drawLine(x + lp.horizontalSpacing, y - 4.0f, x + lp.horizontalSpacing,
                    y + 4.0f, mPaint);
        }

        // A line break is marked by a 6 px L-shaped hook at the child's right edge.
        if (lp.breakLine) {

            final float x = child.getRight();
            final float y = child.getTop() + child.getHeight() / 2.0f;

            canvas.drawLine(x, y, x, y + 6f, mPaint);
            canvas.drawLine(x, y + 6f, x + 6f, y + 6f, mPaint);
        }


        return moreDrawingPending;
    }

    /**
     * Per-child layout information associated with FlowLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The horizontal distance between this view and the next. The value -1
         * is a special value that tells the layout to use the layout's default
         * horizontal spacing value.
         */
        public int horizontalSpacing;

        /**
         * When true, the next child always starts a new line.
         */
        public boolean breakLine;

        /**
         * The location of the child within the layout.
         */
        int x;
        /**
         * Written by onMeasure and read by onLayout.
         */
        int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs,
                    R.styleable.FlowLayout_LayoutParams);
            try {
                // Indices are positions in FlowLayout_LayoutParams. The default -1 means the
                // layout's spacing is used.
                horizontalSpacing = a.getDimensionPixelSize(1, -1);
                breakLine = a.getBoolean(0, false);

            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int w, int h) {
            super(w, h);
            horizontalSpacing = -1;
        }

    }
}
