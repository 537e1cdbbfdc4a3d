/*
 * Groups a set of long counters for one realtime report, keyed by id: deleted-app, fail, filter,
 * deny, send, success and private in-flight counts. Unlike its sibling beans, it declares no name
 * constants. Each counter is a primitive that reads 0 until set, and nothing here checks that the
 * counts add up.
 */
package com.zaltelio.batch.domain.asp;

public class TempRealtimeReportRevision {
    /**
     * Unset ids read as 0, which cannot be told apart from a real id of 0.
     */
    private long id;
    private long deleteAppCnt;
    private long failCnt;
    private long filterCnt;
    private long denyCnt;
    private long sendCnt;
    private long successCnt;
    private long privateInflightCnt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDeleteAppCnt() {
        return deleteAppCnt;
    }

    public void setDeleteAppCnt(long deleteAppCnt) {
        this.deleteAppCnt = deleteAppCnt;
    }

    public long getFailCnt() {
        return failCnt;
    }

    public void setFailCnt(long failCnt) {
        this.failCnt = failCnt;
    }

    public long getFilterCnt() {
        return filterCnt;
    }

    public void setFilterCnt(long filterCnt) {
        this.filterCnt = filterCnt;
    }

    public long getDenyCnt() {
        return denyCnt;
    }

    public void setDenyCnt(long denyCnt) {
        this.denyCnt = denyCnt;
    }

    public long getSendCnt() {
        return sendCnt;
    }

    public void setSendCnt(long sendCnt) {
        this.sendCnt = sendCnt;
    }

    public long getSuccessCnt() {
        return successCnt;
    }

    public void setSuccessCnt(long successCnt) {
        this.successCnt = successCnt;
    }

    public long getPrivateInflightCnt() {
        return privateInflightCnt;
    }

    public void setPrivateInflightCnt(long privateInflightCnt) {
        this.privateInflightCnt = privateInflightCnt;
    }

}
