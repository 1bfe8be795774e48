/*
 * Stand-in for the Tencent IM SDK: friends of the current user. A request waits in the other user's
 * list of incoming requests until that user answers it (AgreeAndAdd makes both friends, Reject
 * drops it); deleting with TIM_FRIEND_DEL_BOTH removes the friendship on both sides.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Friends and pending requests live only in the in-process IMStore, not on a server as in the SDK.
 * A request, answer or delete changes both users' records at once. Each call answers through
 * IMStore.success or IMStore.error.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest req : reqs) {
            String id = req.getIdentifier();
            IMStore.User other = id == null ? null : IMStore.known(id);
            TIMFriendStatus status;
            if (other == null || other == me) {
                status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
            } else if (me.friends.containsKey(id)) {
                status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND;
            } else {
                // A repeated request replaces the earlier one.
                takeRequest(other, me.id);
                other.requests.add(new TIMFriendFutureItem(me.id, req.getAddWording(), req.getRemark(), IMStore.nextSeq()));
                status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING;
            }
            results.add(new TIMFriendResult(id, status));
        }
        IMStore.success(cb, results);
    }

    public void addFriendResponse(TIMFriendAddResponse resp, TIMValueCallBack<TIMFriendResult> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String id = resp.getIdentifier();
        TIMFriendFutureItem req = takeRequest(me, id);
        TIMFriendStatus status;
        if (req == null) {
            status = TIMFriendStatus.TIM_RESPONSE_FRIEND_STATUS_NO_REQ;
        } else {
            if (resp.getType() == TIMFriendResponseType.AgreeAndAdd) {
                IMStore.User other = IMStore.user(id);
                me.friends.put(id, new TIMUserProfile(id, "", resp.getRemark()));
                other.friends.put(me.id, new TIMUserProfile(me.id, "", req.remark));
            }
            status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
        }
        IMStore.success(cb, new TIMFriendResult(id, status));
    }

    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> users, TIMValueCallBack<List<TIMFriendResult>> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest user : users) {
            String id = user.getIdentifier();
            if (me.friends.remove(id) == null) {
                results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND));
                continue;
            }
            if (type == TIMDelFriendType.TIM_FRIEND_DEL_BOTH) {
                IMStore.user(id).friends.remove(me.id);
            }
            results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        }
        IMStore.success(cb, results);
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        IMStore.success(cb, new ArrayList<>(me.friends.values()));
    }

    /**
     * One page of the incoming requests (futureFlags bit 1) of the current user: DOWN from the
     * newest (pendencySeq 0) or from just below the cursor, UP from just above it; at most reqNum
     * (all when 0). The other flags ask for nothing this store keeps.
     */
    public void getFutureFriends(long reqFlags, long futureFlags, List<String> custom, TIMFriendFutureMeta meta,
                                 TIMValueCallBack<TIMGetFriendFutureListSucc> cb) {
        IMStore.User me = IMStore.currentUser();
        if (me == null) {
            IMStore.error(cb, IMStore.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        // reqFlags and custom are never read in this stub. In the SDK they choose the profile
        // fields to fetch, so items here carry only identifier and wording.
        long cursor = meta == null ? 0 : meta.getPendencySeq();
        long reqNum = meta == null ? 0 : meta.getReqNum();
        boolean up = meta != null && meta.getDirectionType() == TIMPageDirectionType.TIM_PAGE_DIRECTION_UP_TYPE;

        List<TIMFriendFutureItem> candidates = new ArrayList<>();
        if ((futureFlags & 1L) != 0) {
            for (TIMFriendFutureItem item : me.requests) {
                if (cursor == 0 || (up ? item.seq > cursor : item.seq < cursor)) {
                    candidates.add(item);
                }
            }
        }
        List<TIMFriendFutureItem> page = new ArrayList<>();
        for (int i = 0; i < candidates.size() && (reqNum <= 0 || page.size() < reqNum); i++) {
            // Oldest first for UP, newest first for DOWN.
            page.add(candidates.get(up ? i : candidates.size() - 1 - i));
        }
        TIMFriendFutureMeta next = new TIMFriendFutureMeta();
        next.setReqNum(reqNum);
        next.setDirectionType(up ? TIMPageDirectionType.TIM_PAGE_DIRECTION_UP_TYPE : TIMPageDirectionType.TIM_PAGE_DIRECTION_DOWN_TYPE);
        next.setPendencySeq(page.size() < candidates.size() ? page.get(page.size() - 1).seq : 0);
        next.setPendencyUnReadCnt(me.requests.size());
        IMStore.success(cb, new TIMGetFriendFutureListSucc(page, next));
    }

    /** Removes and returns the request from identifier waiting for user, or null. */
    private static TIMFriendFutureItem takeRequest(IMStore.User user, String identifier) {
        for (Iterator<TIMFriendFutureItem> it = user.requests.iterator(); it.hasNext(); ) {
            TIMFriendFutureItem item = it.next();
            if (item.getIdentifier().equals(identifier)) {
                it.remove();
                return item;
            }
        }
        return null;
    }
}
