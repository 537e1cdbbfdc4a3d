/*
 * Extends the realtime send record with retry data: a resend id, a retry target, a workday value
 * and a remaining retry count. Each is held in a plain field with a getter and setter, and nothing
 * here checks or derives any of them. The single-letter constants tag which channel a retry
 * targets. The upper-case constants are strings equal to their own names.
 */
package com.zaltelio.batch.domain;

public class ReSendRaw extends RealtimeSendRaw {

    /**
     * These four values name the retry channels, but setRtyTarget stores any string, so a target
     * outside S, G, A and P is kept as given.
     */
    public static final String SMS                   = "S"; // 재시도 대상중 SMS
    public static final String GCM                   = "G"; // 재시도 대상중 GCM
    public static final String APNS                  = "A"; // 재시도 대상중 APNS
    public static final String PRIVATE               = "P"; // 재시도 대상중 PRIVATE

    public static final String WORKDAY               = "WORKDAY"; // 주중
    public static final String RTY_TARGET            = "RTY_TARGET"; // 재시도 대상
    public static final String REMAIN_RTY_CNT        = "REMAIN_RTY_CNT"; // 잔여 재시도 횟수
    public static final String RESEND_ID             = "RESEND_ID"; // 재발송 ID

    private long               reSendId;
    private String             rtyTarget;
    private String             workday;                                // 주중
    /**
     * Defaults to 0 until set; the setter accepts negative counts unchanged.
     */
    private int                remainRtyCnt;                           // 잔여 재시도 횟수

    public String getRtyTarget() {
        return rtyTarget;
    }

    public void setRtyTarget(String rtyTarget) {
        this.rtyTarget = rtyTarget;
    }

    public String getWorkday() {
        return workday;
    }

    public void setWorkday(String workday) {
        this.workday = workday;
    }

    public int getRemainRtyCnt() {
        return remainRtyCnt;
    }

    public void setRemainRtyCnt(int remainRtyCnt) {
        this.remainRtyCnt = remainRtyCnt;
    }

    public long getReSendId() {
        return reSendId;
    }

    public void setReSendId(long reSendId) {
        this.reSendId = reSendId;
    }

}
