/*
 * Holds one push statistics row per group, workday and send type: target counts split by Android
 * and iOS, send, success, read and fail counts, the matching rates and comparison rates. Every
 * value is stored as passed to its setter; no count or rate is derived, summed or checked here.
 * The upper-case constants are key strings for the fields, and ALL_SEND_TYPE is a send type value
 * rather than a key.
 */
package com.zaltelio.batch.domain.asp;

public class PushOverview {

	public static final String GRP_ID = "GRP_ID";
	public static final String WORKDAY = "WORKDAY";
	public static final String SEND_TYPE = "SEND_TYPE";
	public static final String TARGET_CNT = "TARGET_CNT";
	public static final String TARGET_ANDROID_CNT = "TARGET_ANDROID_CNT";
	public static final String TARGET_IOS_CNT = "TARGET_IOS_CNT";
	public static final String SEND_CNT = "SEND_CNT";
	public static final String SUCCESS_CNT = "SUCCESS_CNT";
	public static final String READ_CNT = "READ_CNT";
	public static final String FAIL_CNT = "FAIL_CNT";
	public static final String SUCCESS_RATE = "SUCCESS_RATE";
	public static final String FAIL_RATE = "FAIL_RATE";
	public static final String READ_RATE = "READ_RATE";
	public static final String LAST_SUCCESS_RATE = "LAST_SUCCESS_RATE";
	public static final String LAST_FAIL_RATE = "LAST_FAIL_RATE";
	public static final String LAST_READ_RATE = "LAST_READ_RATE";
	public static final String SEND_TYPE_NAME = "SEND_TYPE_NAME";
	
	/**
	 * A sendType value, unlike the key constants above it, and used in place of a specific send
	 * type.
	 */
	public static final String ALL_SEND_TYPE = "ALL";
	
	/**
	 * The group id is an int here, whereas AppGrpUserCount keeps its group id as a String.
	 */
	private int grpId;
	private String workday;
	private String sendType;
	/**
	 * Counts are longs and default to 0; nothing ties targetCnt to targetAndroidCnt plus
	 * targetIosCnt or sendCnt to successCnt plus failCnt.
	 */
	private long targetCnt;
	private long targetAndroidCnt;
	private long targetIosCnt;
	private long sendCnt;
	private long successCnt;
	private long readCnt;
	private long failCnt;
	/**
	 * Rates are floats stored exactly as supplied, with no scale or bounds enforced, so whether
	 * 0.5 or 50 means half is up to the caller.
	 */
	private float successRate;
	private float failRate;
	private float readRate;
	/**
	 * These fields share only the suffix of the LAST_SUCCESS_RATE, LAST_FAIL_RATE and
	 * LAST_READ_RATE keys, not their full names, so any mapping must pair them explicitly.
	 */
	private float compareLastSuccessRate;
	private float compareLastFailRate;
	private float compareLastReadRate;
	/**
	 * A display name kept beside the sendType code; it is null until setSendTypeName is called.
	 */
	private String sendTypeName;

	public int getGrpId() {
		return grpId;
	}

	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	public String getSendType() {
		return sendType;
	}

	/**
	 * Accepts any string, including ALL_SEND_TYPE; no check limits it to known types.
	 */
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public long getTargetCnt() {
		return targetCnt;
	}

	public void setTargetCnt(long targetCnt) {
		this.targetCnt = targetCnt;
	}

	public long getTargetAndroidCnt() {
		return targetAndroidCnt;
	}

	public void setTargetAndroidCnt(long targetAndroidCnt) {
		this.targetAndroidCnt = targetAndroidCnt;
	}
	
	public long getTargetIosCnt() {
		return targetIosCnt;
	}

	public void setTargetIosCnt(long targetIosCnt) {
		this.targetIosCnt = targetIosCnt;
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

	public long getReadCnt() {
		return readCnt;
	}

	public void setReadCnt(long readCnt) {
		this.readCnt = readCnt;
	}

	public long getFailCnt() {
		return failCnt;
	}

	public void setFailCnt(long failCnt) {
		this.failCnt = failCnt;
	}

	public float getSuccessRate() {
		return successRate;
	}

	/**
	 * Stores the rate unchanged; it is not recomputed from successCnt and sendCnt.
	 */
	public void setSuccessRate(float successRate) {
		this.successRate = successRate;
	}

	public float getFailRate() {
		return failRate;
	}

	public void setFailRate(float failRate) {
		this.failRate = failRate;
	}

	public float getReadRate() {
		return readRate;
	}

	public void setReadRate(float readRate) {
		this.readRate = readRate;
	}
	public float getCompareLastSuccessRate() {
		return compareLastSuccessRate;
	}

	public void setCompareLastSuccessRate(float compareLastSuccessRate) {
		this.compareLastSuccessRate = compareLastSuccessRate;
	}

	public float getCompareLastFailRate() {
		return compareLastFailRate;
	}

	public void setCompareLastFailRate(float compareLastFailRate) {
		this.compareLastFailRate = compareLastFailRate;
	}

	public float getCompareLastReadRate() {
		return compareLastReadRate;
	}

	public void setCompareLastReadRate(float compareLastReadRate) {
		this.compareLastReadRate = compareLastReadRate;
	}

	public String getSendTypeName() {
		return sendTypeName;
	}

	public void setSendTypeName(String sendTypeName) {
		this.sendTypeName = sendTypeName;
	}
}
