/*
 * Combines a ListView with a pull-down refresh header, an optional pull-up load-more footer and
 * swipe menus on its rows. For each gesture the touch code picks either a sideways swipe or a
 * vertical move. A swipe goes to the row's SwipeMenuLayout; a vertical move grows the header or
 * footer when the list sits at its top or bottom. On release a long enough pull calls onRefresh or
 * onLoadMore, and the caller ends each with stopRefresh or stopLoadMore. One Scroller animates the
 * header or footer back, and scrollBack tells the per-frame runnable which of the two to move.
 */
package com.cyrezo.custom.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.cyrezo.custom.swipemenulistview.SwipeMenu;
import com.cyrezo.custom.swipemenulistview.SwipeMenuAdapter;
import com.cyrezo.custom.swipemenulistview.SwipeMenuCreator;
import com.cyrezo.custom.swipemenulistview.SwipeMenuLayout;
import com.cyrezo.custom.swipemenulistview.SwipeMenuView;

/**
 * A ListView with pull-down refresh, pull-up load-more and a swipe-left menu on its rows.
 * Its own refresh header is header view 0, so the first header a caller adds is position 1.
 * Menu clicks report the row's data position (index in the caller's adapter, no header offset).
 */
public class PullToRefreshSwipeMenuListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger moves are divided by this before they reach the header or footer, so 90px of finger
     * gives 50px of pull.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Slop in pixels from dp: past 3dp sideways a swipe may start, past 5dp vertically the gesture
     * is a scroll.
     */
    private final int maxX;
    private final int maxY;
    /**
     * How far (50dp) the footer must be lifted for a release to start a load-more.
     */
    private final int pullLoadMoreDelta;

    /**
     * Raw Y of the last event; -1 between gestures so the next gesture's first delta is 0 rather
     * than a jump.
     */
    private float lastY = -1;
    private float downX;
    private float downY;
    /**
     * NONE until decide picks X (swipe) or Y (vertical); the choice then holds until the next
     * down.
     */
    private int touchState = TOUCH_STATE_NONE;
    private int touchPosition = -1;
    /**
     * The swipe row under the finger at down, or null. It is kept across gestures so an open menu
     * can be closed when another row is touched.
     */
    private SwipeMenuLayout touchView;

    private final Scroller scroller;
    private int scrollBack;
    private OnScrollListener scrollListener;
    private IXListViewListener listViewListener;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private final PullToRefreshListHeader header;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private final PullToRefreshListFooter footer;
    private boolean enablePullLoad;
    private boolean pullLoading;
    /**
     * Item count from the last onScroll, header and footer included; compared with the last
     * visible position to tell whether the list's end is on screen.
     */
    private int totalItemCount;
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Each frame applies the scroller's current Y to the view scrollBack names, then
            // reposts until the animation ends.
            if (scroller.computeScrollOffset()) {
                if (scrollBack == SCROLL_BACK_HEADER) {
                    header.setVisibleHeight(scroller.getCurrY());
                } else {
                    footer.setBottomMargin(scroller.getCurrY());
                }
                postOnAnimation(this);
            }
        }
    };

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxX = dp2px(3);
        maxY = dp2px(5);
        pullLoadMoreDelta = dp2px(50);
        scroller = new Scroller(context);
        // Registered through super because the override below only stores the caller's listener;
        // this keeps totalItemCount updated.
        super.setOnScrollListener(this);
        header = new PullToRefreshListHeader(context);
        // Not selectable, and added in the constructor, so it comes before any header a caller
        // adds.
        addHeaderView(header, null, false);
        footer = new PullToRefreshListFooter(context);
        // A tap on the footer starts a load-more just as a pull past the threshold does.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The creator and the click listener are read when called, so they can be set before or
        // after the adapter.
        super.setAdapter(new SwipeMenuAdapter(getContext(), adapter) {
            @Override
            public void createMenu(SwipeMenu menu) {
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
            }

            @Override
            public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(view.getLayout().getPosition(), menu, index);
                }
                // The menu closes after every tap, with or without a listener.
                view.getLayout().smoothCloseMenu();
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    /** Turns pull-down refresh on or off (off: the header stays hidden). */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only hides the header; turning it back on shows nothing until the next pull.
        if (!enable) {
            header.setVisibleHeight(0);
        }
    }

    /** Turns pull-up load-more on or off (the footer is in the list only while it is on). */
    public void setPullLoadEnable(boolean enable) {
        // A repeated value returns early, so the footer is never added twice.
        if (enable == enablePullLoad) {
            return;
        }
        enablePullLoad = enable;
        if (enable) {
            // Clears any load still marked as running, so a re-enabled footer starts in the normal
            // state.
            pullLoading = false;
            footer.setState(PullToRefreshListFooter.STATE_NORMAL);
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    /** Sets the header hints: while pulling, once far enough to release, while refreshing. */
    public void SetHeadRefreshText(String normal, String ready, String loading) {
        header.setTexts(normal, ready, loading);
    }

    /** Ends a refresh: the header folds away. */
    public void stopRefresh() {
        if (pullRefreshing) {
            // Clearing the flag before the reset makes the header fold to 0 instead of stopping at
            // its content height.
            pullRefreshing = false;
            resetHeaderHeight();
        }
        header.setState(PullToRefreshListHeader.STATE_NORMAL);
    }

    /** Ends a load-more. */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footer.setState(PullToRefreshListFooter.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Ignored while disabled or already loading, so onLoadMore fires once until stopLoadMore.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footer.setState(PullToRefreshListFooter.STATE_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        // The state is not recomputed while refreshing, so a refreshing header keeps its spinner.
        // Example with a 120px content height: pulled to 130px it shows ready, back to 110px
        // normal.
        if (enablePullRefresh && !pullRefreshing) {
            header.setState(header.getVisibleHeight() > header.getContentHeight()
                    ? PullToRefreshListHeader.STATE_READY : PullToRefreshListHeader.STATE_NORMAL);
        }
        // Keeps the list at its top so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below its content height is left as it is; only an
        // overshoot is pulled back. Example: pulled to 200px with a 120px content height, it
        // animates from 200 to 120 (dy -80) over 400ms.
        if (pullRefreshing && height <= header.getContentHeight()) {
            return;
        }
        int finalHeight = pullRefreshing ? header.getContentHeight() : 0;
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // Dropping any pending frame first keeps a single runnable driving the shared scroller.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    private void updateFooterHeight(float delta) {
        int height = footer.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            // Ready once the margin passes pullLoadMoreDelta, e.g. 50dp is 100px at density 2, so
            // 101px shows the release text.
            footer.setState(height > pullLoadMoreDelta
                    ? PullToRefreshListFooter.STATE_READY : PullToRefreshListFooter.STATE_NORMAL);
        }
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            removeCallbacks(scrollStep);
            postOnAnimation(scrollStep);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of replacing the list's own registration; the two
        // callbacks below forward to it.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Notes where a gesture starts and which row (if any) may be swiped. */
    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastY = ev.getRawY();
        touchState = TOUCH_STATE_NONE;
        touchPosition = pointToPosition((int) downX, (int) downY);
        // Subtracting the first visible position turns the list position into a child index. Off
        // any row the position is -1, so the index is negative, getChildAt gives null and
        // touchView becomes null.
        View view = getChildAt(touchPosition - getFirstVisiblePosition());
        // Touching any other row, or no row, closes the menu left open by an earlier gesture.
        if (touchView != null && touchView.isOpen() && view != touchView) {
            touchView.smoothCloseMenu();
        }
        touchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
        if (touchView != null) {
            // The row gets the down so it can record its start X and scroll.
            touchView.onSwipe(ev);
        }
    }

    /** Decides between a sideways swipe and a vertical move once the finger has gone far enough. */
    private void decide(MotionEvent ev) {
        if (touchState != TOUCH_STATE_NONE) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Vertical is tested first, so a diagonal move past both slops scrolls. At density 1, dx
        // 10 and dy 4 give a swipe, since 4 is not over 5 and 10 is over 3, provided the row has a
        // menu.
        if (dy > maxY) {
            touchState = TOUCH_STATE_Y;
        } else if (dx > maxX && touchView != null && touchView.canSwipe()) {
            touchState = TOUCH_STATE_X;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                // Intercepting takes the rest of the gesture from the child row, which receives a
                // cancel, so its click does not fire.
                if (touchState == TOUCH_STATE_X) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is -1 when this gesture's down was not seen here; resetting it makes the first
        // move's delta 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                if (touchState == TOUCH_STATE_X) {
                    touchView.onSwipe(ev);
                    // The list gets a cancel so any scroll or press it started on earlier moves
                    // stops.
                    cancelSuper(ev);
                    return true;
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top, a showing header takes every move, so moving up shrinks it; a hidden
                // one only grows on a downward move.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // Negated so an upward finger move (negative deltaY) lifts the footer.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (touchState == TOUCH_STATE_X) {
                    touchView.onSwipe(ev);
                    // Reset here because this branch returns before the code below.
                    touchState = TOUCH_STATE_NONE;
                    cancelSuper(ev);
                    return true;
                }
                // Only one end settles per release, chosen by which end is on screen.
                if (getFirstVisiblePosition() == 0) {
                    // Refresh starts only past the content height; resetHeaderHeight then shrinks
                    // the header to that height while refreshing.
                    if (enablePullRefresh && !pullRefreshing
                            && header.getVisibleHeight() > header.getContentHeight()) {
                        pullRefreshing = true;
                        header.setState(PullToRefreshListHeader.STATE_REFRESHING);
                        if (listViewListener != null) {
                            listViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (enablePullLoad && footer.getBottomMargin() > pullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Lets the ListView drop the gesture it may have started (no click, no scroll). */
    private void cancelSuper(MotionEvent ev) {
        // The copy leaves the caller's event unchanged; recycle hands the copy back to the pool.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private int dp2px(int dp) {
        // Truncates, e.g. 3dp at density 1.5 is 4.5, giving 4px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
