/*
 * Draws the pull-down header: a small spinner and a hint text inside a container whose height is
 * the part pulled into view. The list grows that height as the finger moves and compares it with
 * the 60dp content height to pick a state. After release it animates the height back. setState
 * swaps the text and spinner, and setTexts lets callers replace the three hint strings.
 */
package com.cyrezo.custom.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull-down header of PullToRefreshSwipeMenuListView: shows as much of itself as has been
 * pulled, with a hint for the state (pull, release, loading).
 */
public class PullToRefreshListHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout container;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int contentHeight;
    /**
     * Starts as normal, matching the normal hint the constructor sets.
     */
    private int state = STATE_NORMAL;
    private String normalText = "下拉刷新";
    private String readyText = "松开刷新数据";
    private String loadingText = "正在加载...";

    public PullToRefreshListHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        contentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        container.addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        hintView = new TextView(context);
        hintView.setText(normalText);
        // A left gap of a sixth of the content height (10dp) separates the hint from the spinner.
        hintView.setPadding(contentHeight / 6, 0, 0, 0);
        container.addView(hintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The container starts hidden and is as high as the part pulled into view: ListView
        // measures its header (this view) as wrap_content whatever height it is given.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setLayoutParams(new android.widget.AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The height of the header when fully shown (the refreshing height). */
    public int getContentHeight() {
        return contentHeight;
    }

    public void setState(int state) {
        // Repeating the current state returns early, so the list can call this on every move
        // without redoing the text.
        if (state == this.state) {
            return;
        }
        progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        if (state == STATE_READY) {
            hintView.setText(readyText);
        } else if (state == STATE_REFRESHING) {
            hintView.setText(loadingText);
        } else {
            hintView.setText(normalText);
        }
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setTexts(String normal, String ready, String loading) {
        normalText = normal;
        readyText = ready;
        loadingText = loading;
        // Setting the state to -1 first defeats the early return in setState, so the current hint
        // is redrawn with the new strings at once, e.g. the new loading text while refreshing.
        int current = state;
        state = -1;
        setState(current);
    }

    public void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Negative heights clamp to 0, so a pull past hidden just leaves the header hidden.
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Reads back the height last given to setVisibleHeight (0 at first), not a measured one,
        // so it is current before the next layout pass.
        return container.getLayoutParams().height;
    }
}
