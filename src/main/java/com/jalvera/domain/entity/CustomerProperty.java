/*
 * A mutable bean pairing a customer ID with two unread-state booleans; both flags start false and
 * each setter overwrites its value without checks, so callers decide when to clear them.
 */
package com.jalvera.domain.entity;

/**
 * 客户的一些属性
 */
public class CustomerProperty {
    private int custID; // 客户ID
    private boolean hasUnReadMsg; // 是否有未读短信
    private boolean hasUnReadIM; //是否有未读IM

    public int getCustID() {
        return custID;
    }

    public void setCustID(int custID) {
        this.custID = custID;
    }

    public boolean isHasUnReadIM() {
        return hasUnReadIM;
    }

    public void setHasUnReadIM(boolean hasUnReadIM) {
        this.hasUnReadIM = hasUnReadIM;
    }

    public boolean isHasUnReadMsg() {
        return hasUnReadMsg;
    }

    public void setHasUnReadMsg(boolean hasUnReadMsg) {
        this.hasUnReadMsg = hasUnReadMsg;
    }
}
