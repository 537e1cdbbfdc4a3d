/*
 * Serializable data holder for a realtime send schedule that adds a business id, a target count
 * and the names of a report queue and a request queue to what BaseSendSchedule carries. Values go
 * in and out only through plain setters and getters, with no checks.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class RealtimeSendSchedule extends BaseSendSchedule implements Serializable {
    private static final long serialVersionUID = -6871813845923910363L;

    /**
     * String keys for the four fields below, each equal to its own text; nothing in this class
     * reads them.
     */
    public static final String BIZ_ID = "BIZ_ID";
    public static final String REPORT_QUEUE = "REPORT_QUEUE";
    public static final String REQUEST_QUEUE = "REQUEST_QUEUE";
    public static final String TARGET_CNT = "TARGET_CNT";

    private String bizId;
    private int targetCnt;
    private String reportQueue;
    private String requestQueue;

    public void setBizId(String buzId) {
        this.bizId = buzId;
    }

    public String getBizId() {
        return bizId;
    }

    @Override
    public void setTargetCnt(int targetCnt) {
        this.targetCnt = targetCnt;
    }

    @Override
    public int getTargetCnt() {
        return targetCnt;
    }

    public String getReportQueue() {
        return reportQueue;
    }

    public void setReportQueue(String reportQueue) {
        this.reportQueue = reportQueue;
    }

    public String getRequestQueue() {
        return requestQueue;
    }

    public void setRequestQueue(String requestQueue) {
        this.requestQueue = requestQueue;
    }
}
