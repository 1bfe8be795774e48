/*
 * Shows the list's load-more row: a 50dp centred strip holding a hint text or, while loading, a
 * small spinner in its place. The list lifts the strip during an upward pull by growing the bottom
 * margin beneath it. It reads that margin back to judge how far the pull went and to animate it
 * back to 0.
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
 * The load-more footer of PullToRefreshSwipeMenuListView (present only while load-more is on):
 * pulling up past the last row lifts it by a bottom margin.
 */
public class PullToRefreshListFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView hintView;

    public PullToRefreshListFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        content.addView(progressBar);
        hintView = new TextView(context);
        hintView.setText("查看更多");
        content.addView(hintView);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setState(int state) {
        // Only the loading state shows the spinner and hides the hint. Any other value shows the
        // hint, with the release text only for the ready state, so an unknown value acts as
        // normal.
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        hintView.setVisibility(state == STATE_LOADING ? GONE : VISIBLE);
        hintView.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
    }

    public void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        // The margin lies under the inner strip, so the footer grows downward and the strip rides
        // up. Negative heights clamp to 0, e.g. -15 becomes 0.
        lp.bottomMargin = Math.max(0, height);
        content.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }
}
