/*
 * Stand-in for the Tencent IM SDK: the paging cursor of getFutureFriends. pendencySeq 0 starts at the
 * newest request; a returned meta holds the cursor of the next page, 0 when the list is done.
 */
package com.tencent;

public class TIMFriendFutureMeta {
    private long reqNum;
    private long pendencySeq;
    private TIMPageDirectionType directionType = TIMPageDirectionType.TIM_PAGE_DIRECTION_DOWN_TYPE;
    private long pendencyUnReadCnt;

    public void setReqNum(long reqNum) {
        this.reqNum = reqNum;
    }

    public long getReqNum() {
        return reqNum;
    }

    public void setPendencySeq(long pendencySeq) {
        this.pendencySeq = pendencySeq;
    }

    public long getPendencySeq() {
        return pendencySeq;
    }

    public void setDirectionType(TIMPageDirectionType directionType) {
        this.directionType = directionType;
    }

    public TIMPageDirectionType getDirectionType() {
        return directionType;
    }

    /** The number of incoming requests still pending. */
    public long getPendencyUnReadCnt() {
        return pendencyUnReadCnt;
    }

    void setPendencyUnReadCnt(long pendencyUnReadCnt) {
        this.pendencyUnReadCnt = pendencyUnReadCnt;
    }
}
