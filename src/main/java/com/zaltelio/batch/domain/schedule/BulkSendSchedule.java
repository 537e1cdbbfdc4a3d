/*
 * Adds bulk-send details to BaseSendSchedule: a target id, split settings (divideCnt,
 * divideCycleTime), a target state and a resend-end flag. It also declares a serialVersionUID. The
 * split fields pair with the DIVIDE_CNT and DIVIDE_CYCLE_TIME constants inherited from the parent.
 * TARGET_ID and RESEND_END_FLAG are declared here.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class BulkSendSchedule extends BaseSendSchedule implements Serializable {
	private static final long serialVersionUID = -2674762919203684829L;
	public static final String TARGET_ID = "TARGET_ID";
	public static final String RESEND_END_FLAG = "RESEND_END_FLAG";

	private long targetId;
	private int divideCnt;
	private int divideCycleTime;
	/**
	 * targetState has no name constant in this class or its parent.
	 */
	private String targetState;
	private String resendEndFlag;
	
	public long getTargetId() {
		return targetId;
	}
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}
	public int getDivideCnt() {
		return divideCnt;
	}
	public void setDivideCnt(int divideCnt) {
		this.divideCnt = divideCnt;
	}
	public int getDivideCycleTime() {
		return divideCycleTime;
	}
	public void setDivideCycleTime(int divideCycleTime) {
		this.divideCycleTime = divideCycleTime;
	}
	public String getTargetState() {
		return targetState;
	}
	public void setTargetState(String targetState) {
		this.targetState = targetState;
	}
	public String getResendEndFlag() {
		return resendEndFlag;
	}
	public void setResendEndFlag(String resendEndFlag) {
		this.resendEndFlag = resendEndFlag;
	}
}
