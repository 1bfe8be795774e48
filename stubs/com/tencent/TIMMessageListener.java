/*
 * Stand-in for the Tencent IM SDK: told of messages that reach the user logged in. Returning true
 * stops the chain: listeners registered before this one are not called for that batch.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
