/*
 * Carries one row of push-delivery statistics as a serializable bean: a group id, date parts, a
 * send type and a date type, five counters and three percentages. The rates are stored exactly as
 * set. Nothing here derives them from the counts, so a caller that changes sendCnt or successCnt
 * must also set successRate, failRate and readRate itself. Every field starts at zero or null
 * until its setter runs.
 */
package com.zaltelio.batch.domain.asp;

import java.io.Serializable;

public class PushOverviewNew implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds, as long as the
	 * field list stays compatible.
	 */
	private static final long serialVersionUID = -6022783186210212725L;
	private int grpId;
	private String lastYear;
	private String lastMonth;
	private String lastDay;
	private String sendType;
	private String dateType;
	private String workday;		
	/**
	 * The counters are long, so the totals can pass the int range without wrapping.
	 */
	private long targetCnt;
	private long sendCnt;
	private long successCnt;
	private long readCnt;
	private long failCnt;
	/**
	 * The float rates have no range check. A value such as 0.95 or 95.0 is kept as given.
	 */
	private float successRate;
	private float failRate;
	private float readRate;
	
	public int getGrpId() {
		return grpId;
	}
	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}
	public String getSendType() {
		return sendType;
	}
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
	public String getDateType() {
		return dateType;
	}
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}
	public String getWorkday() {
		return workday;
	}
	public void setWorkday(String workday) {
		this.workday = workday;
	}
	public long getTargetCnt() {
		return targetCnt;
	}
	public void setTargetCnt(long targetCnt) {
		this.targetCnt = targetCnt;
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
	public String getLastYear() {
		return lastYear;
	}
	public void setLastYear(String lastYear) {
		this.lastYear = lastYear;
	}
	public String getLastMonth() {
		return lastMonth;
	}
	public void setLastMonth(String lastMonth) {
		this.lastMonth = lastMonth;
	}
	public String getLastDay() {
		return lastDay;
	}
	public void setLastDay(String lastDay) {
		this.lastDay = lastDay;
	}
}
