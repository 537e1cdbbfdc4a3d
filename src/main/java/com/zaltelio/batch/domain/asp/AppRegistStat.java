/*
 * Holds one day's registration count for a group, split into Android and iOS counts beside a
 * total, through plain accessors.
 */
package com.zaltelio.batch.domain.asp;

public class AppRegistStat {

	private int grpId;
	private String workday;
	/**
	 * The total is set on its own; nothing here derives it from or checks it against androidCnt
	 * plus iosCnt.
	 */
	private int totalCnt;
	private int androidCnt;
	private int iosCnt;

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

	public int getTotalCnt() {
		return totalCnt;
	}

	public void setTotalCnt(int totalCnt) {
		this.totalCnt = totalCnt;
	}

	public int getAndroidCnt() {
		return androidCnt;
	}

	public void setAndroidCnt(int androidCnt) {
		this.androidCnt = androidCnt;
	}

	public int getIosCnt() {
		return iosCnt;
	}

	public void setIosCnt(int iosCnt) {
		this.iosCnt = iosCnt;
	}
}
