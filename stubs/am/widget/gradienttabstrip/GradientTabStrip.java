// Stand-in for the GradientTabStrip library (am.widget.gradienttabstrip.GradientTabStrip), which no
// registry serves: a bottom tab strip bound to a ViewPager. One tab per pager page, with the
// adapter's normal and selected icons (cross-faded while the pager scrolls), the pager's page title
// and the adapter's badge; a tap on a tab switches the page. It reads no XML attributes (the
// library's own R.java in this package stays as it is).
package am.widget.gradienttabstrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GradientTabStrip extends LinearLayout {

    /**
     * Gives the strip each tab's icons and badge.
     */
    public interface GradientTabAdapter {
        Drawable getNormalDrawable(int position, Context context);

        Drawable getSelectedDrawable(int position, Context context);

        boolean isTagEnable(int position);

        String getTag(int position);
    }

    private static final int COLOR_NORMAL = Color.rgb(0x99, 0x99, 0x99);
    private static final int COLOR_SELECTED = Color.rgb(0x1E, 0x88, 0xE5);

    private final List<Tab> tabs = new ArrayList<>();
    private GradientTabAdapter adapter;
    private ViewPager pager;
    private int drawablePadding;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            for (int i = 0; i < tabs.size(); i++) {
                float selected = i == position ? 1 - offset : i == position + 1 ? offset : 0;
                tabs.get(i).setSelectedFraction(selected);
            }
        }

        @Override
        public void onPageSelected(int position) {
            showSelected(position);
        }
    };

    public GradientTabStrip(Context context) {
        this(context, null);
    }

    public GradientTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Space in pixels between a tab's icon and its title.
     */
    public void setDrawablePadding(int padding) {
        drawablePadding = padding;
        for (Tab tab : tabs) {
            ((LayoutParams) tab.title.getLayoutParams()).topMargin = padding;
            tab.title.requestLayout();
        }
    }

    public void setAdapter(GradientTabAdapter adapter) {
        this.adapter = adapter;
        buildTabs();
    }

    public void bindViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        buildTabs();
    }

    /**
     * Selects the tab at position and shows its page.
     */
    public void performClick(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, false);
        }
        showSelected(position);
    }

    private void buildTabs() {
        removeAllViews();
        tabs.clear();
        PagerAdapter pages = pager == null ? null : pager.getAdapter();
        if (pages == null || adapter == null) {
            return;
        }
        for (int i = 0; i < pages.getCount(); i++) {
            Tab tab = new Tab(getContext(), i, pages.getPageTitle(i));
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        showSelected(pager.getCurrentItem());
    }

    private void showSelected(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            tab.setSelectedFraction(i == position ? 1 : 0);
            tab.setSelected(i == position);
            tab.showTag();
        }
    }

    private static int blend(int from, int to, float fraction) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.rgb(r, g, b);
    }

    private class Tab extends FrameLayout {
        final int position;
        final ImageView normalIcon;
        final ImageView selectedIcon;
        final TextView title;
        final TextView tag;

        Tab(Context context, int position, CharSequence titleText) {
            super(context);
            this.position = position;
            float density = context.getResources().getDisplayMetrics().density;
            int iconSize = (int) (24 * density);

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER);
            FrameLayout icons = new FrameLayout(context);
            normalIcon = new ImageView(context);
            normalIcon.setImageDrawable(adapter.getNormalDrawable(position, context));
            selectedIcon = new ImageView(context);
            selectedIcon.setImageDrawable(adapter.getSelectedDrawable(position, context));
            icons.addView(normalIcon, new LayoutParams(iconSize, iconSize));
            icons.addView(selectedIcon, new LayoutParams(iconSize, iconSize));
            column.addView(icons, new LinearLayout.LayoutParams(iconSize, iconSize));
            title = new TextView(context);
            title.setText(titleText);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = drawablePadding;
            column.addView(title, titleParams);
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            tag = new TextView(context);
            tag.setTextColor(Color.WHITE);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tag.setGravity(Gravity.CENTER);
            tag.setMinWidth((int) (16 * density));
            tag.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.rgb(0xE5, 0x39, 0x35));
            dot.setCornerRadius(8 * density);
            tag.setBackground(dot);
            LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tagParams.leftMargin = iconSize;
            tagParams.topMargin = (int) (2 * density);
            addView(tag, tagParams);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GradientTabStrip.this.performClick(Tab.this.position);
                }
            });
        }

        void setSelectedFraction(float fraction) {
            selectedIcon.setAlpha(fraction);
            normalIcon.setAlpha(1 - fraction);
            title.setTextColor(blend(COLOR_NORMAL, COLOR_SELECTED, fraction));
        }

        void showTag() {
            if (adapter.isTagEnable(position)) {
                tag.setText(adapter.getTag(position));
                tag.setVisibility(VISIBLE);
            } else {
                tag.setVisibility(GONE);
            }
        }
    }
}
