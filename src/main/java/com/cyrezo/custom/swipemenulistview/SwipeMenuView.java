/*
 * Builds one TextView button per menu item in a horizontal row, each as wide as its item and as
 * tall as the row. A tap reports the button's index, taken from its view id, to the listener. It
 * does so only while the owning SwipeMenuLayout is open.
 */
package com.cyrezo.custom.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of menu buttons placed to the right of a row's content.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private SwipeMenuLayout layout;
    private OnSwipeItemClickListener onItemClickListener;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // Buttons are made once, from the items the menu holds at this point.
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        TextView button = new TextView(getContext());
        // The id is the item index, which onClick hands back as the index argument.
        button.setId(index);
        button.setGravity(Gravity.CENTER);
        button.setText(item.getTitle());
        if (item.getTitleSize() > 0) {
            button.setTextSize(item.getTitleSize());
        }
        button.setTextColor(item.getTitleColor());
        button.setBackground(item.getBackground());
        button.setOnClickListener(this);
        addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a layout is linked and open, so a closed row being dragged fires
        // nothing.
        if (onItemClickListener != null && layout != null && layout.isOpen()) {
            onItemClickListener.onItemClick(this, menu, v.getId());
        }
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    /** The total width of the buttons. */
    public int getMenuWidth() {
        int width = 0;
        // Summed from the item settings, not from measured views, so it is known before layout.
        // SwipeMenuLayout uses it to size the menu and clamp the swipe.
        for (SwipeMenuItem item : menu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    public SwipeMenuLayout getLayout() {
        return layout;
    }

    void setLayout(SwipeMenuLayout layout) {
        this.layout = layout;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
