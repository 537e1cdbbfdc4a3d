/*
 * Holds one tag action count: the tag id, the action, the work day as a string and an int count.
 * Each of the four constants spells one field's name in upper snake case.
 */
package com.zaltelio.batch.domain.asp;

public class TagReport {
	public static final String TAG_ID = "TAG_ID";
	public static final String ACT = "ACT";
	public static final String WORKDAY = "WORKDAY";
	public static final String ACTION_CNT = "ACTION_CNT";

	private int tagId;
	private String act;
	private String workday;
	private int actionCnt;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getWorkday() {
		return workday;
	}

	public void setWorkday(String workday) {
		this.workday = workday;
	}

	public int getActionCnt() {
		return actionCnt;
	}

	public void setActionCnt(int actionCnt) {
		this.actionCnt = actionCnt;
	}

}
