/*
 * Serializable data holder for a targeting schedule that extends Schedule with message, register,
 * base and send-schedule ids, per-platform app ids, a target type and flags, a date range and
 * retargeting details. Every field is reached only through a plain getter and setter pair that
 * stores or returns the value unchanged, so no value is validated, converted or cross-checked
 * here.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class TargetSchedule extends Schedule implements Serializable {

    private static final long serialVersionUID = -2674762919203684829L;

    /**
     * String keys for the fields below, each equal to its own text; this class never reads them,
     * and START_DATE and END_DATE name fields that hold strings, not dates.
     */
    public static final String MSG_ID = "MSG_ID";
    public static final String REGISTER_ID = "REGISTER_ID";
    public static final String BASE_ID = "BASE_ID";
    public static final String SEND_SCHEDULE_ID = "SEND_SCHEDULE_ID";
    public static final String TARGET_TYPE = "TARGET_TYPE";
    public static final String USE_ALL_TARGET = "USE_ALL_TARGET";
    public static final String USE_PLATFORM = "USE_PLATFORM";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String IOS_APP_ID = "IOS_APP_ID";
    public static final String ANDROID_APP_ID = "ANDROID_APP_ID";
    public static final String RETARGET_TYPE = "RETARGET_TYPE";
    public static final String RETARGET_PARENT_SCHDL_ID = "RETARGET_PARENT_SCHDL_ID";
    public static final String MKT_FLAG = "MKT_FLAG";

    /**
     * Primitive app ids read as 0 until set, so an unset id cannot be told apart from an explicit
     * 0.
     */
    private int androidAppId;
    private int iosAppId;
    private String targetState;
    /**
     * A boxed Long, unlike the other ids, so getMsgId returns null when no message id was set.
     */
    private Long msgId;
    private String registerId;
    private int baseId;
    private long sendScheduleId;
    /**
     * Starts as an empty string rather than null, so callers can compare it without a null check
     * unless a setter passes null in.
     */
    private String targetType = "";
    /**
     * Flag strings are stored as given; no allowed values are enforced here.
     */
    private String allTargetFlag;
    private String usePlatform;
    /**
     * Reads "N" until setReqTargetFlag is called.
     */
    private String reqTargetFlag = "N";
    /**
     * Start and end are kept as raw strings; nothing here parses them or checks that start comes
     * before end.
     */
    private String startDate;
    private String endDate;
    private String mktFlag;

    private String retargetType;
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long retargetParentSchdlId;

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getTargetState() {
        return targetState;
    }

    public void setTargetState(String targetState) {
        this.targetState = targetState;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public int getBaseId() {
        return baseId;
    }

    public void setBaseId(int baseId) {
        this.baseId = baseId;
    }

    public String getAllTargetFlag() {
        return allTargetFlag;
    }

    public void setAllTargetFlag(String allTargetFlag) {
        this.allTargetFlag = allTargetFlag;
    }

    public String getReqTargetFlag() {
        return reqTargetFlag;
    }

    public void setReqTargetFlag(String reqTargetFlag) {
        this.reqTargetFlag = reqTargetFlag;
    }

    public void setUsePlatform(String usePlatform) {
        this.usePlatform = usePlatform;
    }

    public String getUsePlatform() {
        return usePlatform;
    }

    public int getAndroidAppId() {
        return androidAppId;
    }

    public void setAndroidAppId(int androidAppId) {
        this.androidAppId = androidAppId;
    }

    public int getIosAppId() {
        return iosAppId;
    }

    public void setIosAppId(int iosAppId) {
        this.iosAppId = iosAppId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public long getSendScheduleId() {
        return sendScheduleId;
    }

    public void setSendScheduleId(long sendScheduleId) {
        this.sendScheduleId = sendScheduleId;
    }

    public String getRetargetType() {
        return retargetType;
    }

    public void setRetargetType(String retargetType) {
        this.retargetType = retargetType;
    }

    public long getRetargetParentSchdlId() {
        return retargetParentSchdlId;
    }

    public void setRetargetParentSchdlId(long retargetParentSchdlId) {
        this.retargetParentSchdlId = retargetParentSchdlId;
    }

    public String getMktFlag() {
        return mktFlag;
    }

    public void setMktFlag(String mktFlag) {
        this.mktFlag = mktFlag;
    }
}
