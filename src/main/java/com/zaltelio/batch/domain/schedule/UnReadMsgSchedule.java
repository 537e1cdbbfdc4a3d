/*
 * Serializable holder that adds one value, an unread cycle time, to BaseSendSchedule;
 * UNREAD_CYCLE_TIME is its key string and the field reads 0 until set.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class UnReadMsgSchedule extends BaseSendSchedule implements Serializable {

    private static final long serialVersionUID = -4885541733993613487L;

    public static final String UNREAD_CYCLE_TIME = "UNREAD_CYCLE_TIME";

    private long unreadCycleTime;

    public long getUnreadCycleTime() {
        return unreadCycleTime;
    }

    public void setUnreadCycleTime(long unreadCycleTime) {
        this.unreadCycleTime = unreadCycleTime;
    }
}
