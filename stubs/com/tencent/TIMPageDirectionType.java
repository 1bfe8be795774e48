/*
 * Stand-in for the Tencent IM SDK: paging direction of the friend-request list (DOWN: from newer to
 * older requests).
 */
package com.tencent;

public enum TIMPageDirectionType {
    TIM_PAGE_DIRECTION_UP_TYPE,
    TIM_PAGE_DIRECTION_DOWN_TYPE
}
