/*
 * Adds an expiry value, stored as a plain string and unparsed, to RealtimeSendSchedule, with its
 * EXPIRED_AT constant.
 */
package com.zaltelio.batch.domain.schedule;

public class RealtimeResendSchedule extends RealtimeSendSchedule {

    private static final long serialVersionUID = 1452178558695260569L;
    public static final String EXPIRED_AT = "EXPIRED_AT";

    private String expiredAt;

    public String getExpiredAt() { return expiredAt; }
    public void setExpiredAt(String expiredAt) {this.expiredAt = expiredAt;}
}
