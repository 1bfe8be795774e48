/*
 * Stand-in for the Tencent IM SDK: one page of pending friend requests and the cursor of the next.
 */
package com.tencent;

import java.util.List;

public class TIMGetFriendFutureListSucc {
    private final List<TIMFriendFutureItem> items;
    private final TIMFriendFutureMeta meta;

    TIMGetFriendFutureListSucc(List<TIMFriendFutureItem> items, TIMFriendFutureMeta meta) {
        this.items = items;
        this.meta = meta;
    }

    public TIMFriendFutureMeta getMeta() {
        return meta;
    }

    public List<TIMFriendFutureItem> getItems() {
        return items;
    }
}
