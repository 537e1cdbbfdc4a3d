/*
 * Hand-written bean holding one session statistic row: a group id, a work day, a date type and
 * value, and two session counts, with string constants naming the matching keys.
 */
package com.zaltelio.batch.domain;

public class SessionTimeStat {
	/**
	 * Each constant's value equals its own name and pairs with one field below.
	 */
	public static final String GRP_ID = "GRP_ID";
	public static final String WORKDAY = "WORKDAY";
	public static final String DATE_TYPE = "DATE_TYPE";
	public static final String DATE_VALUE = "DATE_VALUE";
	public static final String SESS_CNT = "SESS_CNT";
	public static final String UQ_SESS_CNT = "UQ_SESS_CNT";

	private long grpId;
	private String workday;
	private String dateType;
	private String dateValue;
	/**
	 * Primitive counts default to 0, so an unset count reads as zero rather than null.
	 */
	private long sessCnt;
	private long uqSessCnt;

	public long getGrpId() {
		return grpId;
	}

	public void setGrpId(long grpId) {
		this.grpId = grpId;
	}

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getDateValue() {
		return dateValue;
	}

	public void setDateValue(String dateValue) {
		this.dateValue = dateValue;
	}

	public long getSessCnt() {
		return sessCnt;
	}

	public void setSessCnt(long sessCnt) {
		this.sessCnt = sessCnt;
	}

	public long getUqSessCnt() {
		return uqSessCnt;
	}

	public void setUqSessCnt(long uqSessCnt) {
		this.uqSessCnt = uqSessCnt;
	}

}
