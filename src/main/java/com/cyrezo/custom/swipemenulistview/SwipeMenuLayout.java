/*
 * Holds one list row: the adapter's content view, measured as usual, and a SwipeMenuView laid out
 * just past the row's right edge, outside its bounds. Opening the menu scrolls the whole row left
 * by up to the menu's width. The list passes touch events to onSwipe, and on release the row snaps
 * open or shut in a 250ms scroller animation. The state changes as soon as an animation starts,
 * and SwipeMenuView checks it before taking taps.
 */
package com.cyrezo.custom.swipemenulistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row: the adapter's own view, with the menu laid out just beyond its right edge. Swiping
 * scrolls the row to the left by up to the menu's width.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private View contentView;
    private final SwipeMenuView menuView;
    private final Scroller scroller;
    private int state = STATE_CLOSE;
    private float downX;
    private int downScroll;
    private int position;
    /**
     * Applies the scroller's X each frame and reposts itself until the animation ends.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(menuView.getContext());
        this.menuView = menuView;
        this.scroller = new Scroller(getContext());
        // Back link the menu view uses for getLayout and isOpen checks.
        menuView.setLayout(this);
        setLayoutParams(new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
        // Added after the content, which setContentView keeps at index 0, so the menu is drawn
        // above it.
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    /** Puts the adapter's view in (replacing the one before). */
    public void setContentView(View view) {
        // If the adapter hands back the same view, the recycled row keeps it in place and nothing
        // is removed or re-added.
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Keeps the view's own height when it has layout params (80px stays 80px), else wrap
        // content; the width always matches the row.
        int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    /** The data position (adapter index) of this row. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /** True when there is a menu to reveal. */
    public boolean canSwipe() {
        return menuView.getMenuWidth() > 0;
    }

    /** Follows a swipe gesture handed on by the list. */
    public void onSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance dragged left plus the scroll at down. Example: with a 200px menu, a
                // down at x 300 with scroll 0 and a move to x 180 give 120px. The clamp keeps the
                // scroll within [0, 200].
                int dis = (int) (downX - event.getX()) + downScroll;
                scrollTo(Math.max(0, Math.min(dis, menuView.getMenuWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu opens: with a 200px menu, 120 opens and 90 closes.
                if (getScrollX() > menuView.getMenuWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
        }
    }

    public void smoothOpenMenu() {
        // The state changes before the slide ends, so taps are accepted while the menu is still
        // sliding open.
        state = STATE_OPEN;
        scroller.startScroll(getScrollX(), 0, menuView.getMenuWidth() - getScrollX(), 0, 250);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /** Closes at once (row reused for another position). */
    public void closeMenu() {
        // Stopping the animation and its runnable first keeps a pending frame from scrolling the
        // reused row.
        scroller.abortAnimation();
        removeCallbacks(scrollStep);
        state = STATE_CLOSE;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // The menu gets exactly the sum of its button widths and the content's height, so the
        // buttons match the row height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuView.getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The row's size is the content's alone; the menu adds no width.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        // The menu starts at the row's right edge and shows only as scrollX grows.
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
    }
}
