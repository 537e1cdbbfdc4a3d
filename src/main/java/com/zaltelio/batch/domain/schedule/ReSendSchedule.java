/*
 * Adds an int target count, with its TARGET_CNT name constant, to Schedule.
 */
package com.zaltelio.batch.domain.schedule;

public class ReSendSchedule extends Schedule {
    public static final String TARGET_CNT = "TARGET_CNT";

    private int targetCnt;

    public int getTargetCnt() {
        return targetCnt;
    }

    public void setTargetCnt(int targetCnt) {
        this.targetCnt = targetCnt;
    }
}
