/*
 * A small stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), with the
 * members the app calls only. The first child is the view behind, kept at the right edge; the last
 * child is the main view on top, which a swipe to the left slides away to reveal the view behind.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {
    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset goes from 0 (closed) to 1 (open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final ViewDragHelper dragHelper;
    private SwipeListener swipeListener;
    private boolean open;
    private boolean reportedOpen;
    private int mainLeft;

    /**
     * Only the superclass gets attrs here. The library reads its own XML attributes from them,
     * such as dragEdge and mode, while this layout always keeps the view behind at the right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mainView();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-range(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
                if (swipeListener != null && range() > 0) {
                    swipeListener.onSlide(SwipeRevealLayout.this, -left / (float) range());
                }
            }

            // Here any leftward speed counts as a fling. The library counts a release as a fling
            // only once it passes its flingVelocity attribute.
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fling decides; a slow release goes to the nearer side.
                open = xvel < 0 || (xvel == 0 && -mainLeft > range() / 2);
                dragHelper.settleCapturedViewAt(open ? -range() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    report();
                }
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean open, boolean animate) {
        this.open = open;
        View main = mainView();
        if (animate && main != null && dragHelper.smoothSlideViewTo(main, open ? -range() : 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        dragHelper.abort();
        mainLeft = open ? -range() : 0;
        requestLayout();
        report();
    }

    /** Tells the listener once for each change between closed and open. */
    private void report() {
        if (reportedOpen == open) {
            return;
        }
        reportedOpen = open;
        if (swipeListener != null) {
            if (open) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
    }

    private View mainView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View backView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int range() {
        View back = backView();
        return back == null ? 0 : back.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = mainView();
        if (main == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(main.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The main view fills this layout; the view behind keeps its width and takes the height.
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        View back = backView();
        if (back != null) {
            back.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                    back.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = mainView();
        if (main == null) {
            return;
        }
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mainLeft = open ? -range() : 0;
        }
        View back = backView();
        int width = r - l;
        if (back != null) {
            back.layout(width - back.getMeasuredWidth(), 0, width, back.getMeasuredHeight());
        }
        main.layout(mainLeft, 0, mainLeft + main.getMeasuredWidth(), main.getMeasuredHeight());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
