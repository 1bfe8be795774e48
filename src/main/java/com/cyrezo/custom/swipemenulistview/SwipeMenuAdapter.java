/*
 * Builds each list row from the wrapped adapter's view plus a swipe menu, inside a
 * SwipeMenuLayout. A new row view gets its menu once, with the row's view type set before
 * createMenu fills it. A recycled row keeps its menu and only swaps its content view. Menu taps
 * come back through onItemClick, which subclasses implement.
 */
package com.cyrezo.custom.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that each row view comes inside a SwipeMenuLayout with its menu.
 * Everything else (count, items, types, data change notices) is the wrapped adapter's.
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {
    private final Context context;
    private final ListAdapter adapter;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** Fills the menu of a new row. */
    public abstract void createMenu(SwipeMenu menu);

    /** A menu button was tapped; view.getLayout().getPosition() is the row's data position. */
    @Override
    public abstract void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // ListView recycles rows by view type, which is the wrapped adapter's, so a recycled
        // layout's menu was made for the same type.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // Closed first, so a row left open at another position shows shut.
            layout.closeMenu();
            // The old content view goes to the wrapped adapter as its convertView; if it comes
            // back unchanged, setContentView does nothing.
            layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
        } else {
            View contentView = adapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(context);
            menu.setViewType(adapter.getItemViewType(position));
            createMenu(menu);
            SwipeMenuView menuView = new SwipeMenuView(menu);
            // This adapter listens to every menu it makes, so all taps reach onItemClick.
            menuView.setOnSwipeItemClickListener(this);
            layout = new SwipeMenuLayout(contentView, menuView);
        }
        // Set on every call, new or recycled, so a tap reports the position the row shows now.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the wrapped adapter, so its notifyDataSetChanged reaches the list
        // directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
