package com.cyrezo.custom.swipemenulistview;

/**
 * Fills the swipe menu of a list row (called once for each row view made).
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
