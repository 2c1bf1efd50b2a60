// Stand-in for the HorizontalPager library (com.github.ysamlan.horizontalpager), which is not served here.
// A small working pager written for this project: children side by side, each one pager-width wide;
// a horizontal swipe or fling moves to the neighbouring child; setCurrentScreen jumps to a child.
// Usable in layouts with its (Context, AttributeSet) constructor; it reads no XML attributes of its own.
package com.github.ysamlan.horizontalpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Touch events share the dragging flag, the finger positions and currentScreen between the two
 * touch handlers. onInterceptTouchEvent takes over a gesture once its horizontal travel from the
 * down point passes the touch slop and exceeds its vertical travel. onTouchEvent then scrolls by
 * the finger's movement, kept within the children's span. On release it picks the next page from
 * the fling velocity, or else the page nearest the scroll position. switchTo clamps the index,
 * stores it, scrolls there with the Scroller (advanced in computeScroll) or jumps, and always
 * notifies the listener. onLayout puts child i at i times the pager width, and re-aligns the
 * scroll to currentScreen only when no animation or drag is running.
 */
public class HorizontalPager extends ViewGroup {

    /** Told which screen (child index) the pager switches to. */
    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    private static final int SNAP_DURATION_MS = 300;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int currentScreen;
    private OnScreenSwitchListener onScreenSwitchListener;

    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;

    public HorizontalPager(Context context) {
        this(context, null);
    }

    public HorizontalPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        this.onScreenSwitchListener = listener;
    }

    /**
     * Shows child number screen (clamped to the children there are) and tells the OnScreenSwitchListener.
     * @param animate true to scroll there smoothly, false to jump
     */
    public void setCurrentScreen(int screen, boolean animate) {
        switchTo(screen, animate);
    }

    private void switchTo(int screen, boolean animate) {
        currentScreen = clampScreen(screen);
        int targetX = currentScreen * getWidth();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (animate && getScrollX() != targetX) {
            int dx = targetX - getScrollX();
            scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION_MS);
            postInvalidateOnAnimation();
        } else {
            scrollTo(targetX, 0);
        }
        if (onScreenSwitchListener != null) {
            onScreenSwitchListener.onScreenSwitched(currentScreen);
        }
    }

    private int clampScreen(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    // ---- measuring and layout: one page per child, each as wide as the pager ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean widthKnown = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = widthKnown ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(widthKnown ? width : maxChildWidth, resolveSize(maxChildHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(i * pageWidth, 0, i * pageWidth + pageWidth, Math.min(height, child.getMeasuredHeight()));
            }
        }
        if (currentScreen > 0 && currentScreen >= getChildCount()) {
            currentScreen = Math.max(0, getChildCount() - 1);
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentScreen * pageWidth, 0);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    // ---- touch: drag follows the finger; on release a fling or the nearest page decides ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                // a finger on a moving pager catches it and drags on from there
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                if (dx > touchSlop && dx > dy) {
                    startDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                    int newScroll = (int) (getScrollX() + lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll, newScroll)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    int target;
                    if (velocityX > minFlingVelocity && currentScreen > 0) {
                        target = currentScreen - 1;
                    } else if (velocityX < -minFlingVelocity && currentScreen < getChildCount() - 1) {
                        target = currentScreen + 1;
                    } else {
                        target = getWidth() == 0 ? currentScreen
                                : (getScrollX() + getWidth() / 2) / getWidth();
                    }
                    dragging = false;
                    switchTo(target, true);
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    switchTo(currentScreen, true);
                }
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        lastX = event.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
