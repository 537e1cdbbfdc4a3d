/*
 * Holds a contract web user's id, payment uid, due date, status, grade and recharge count, with
 * upper-case key strings. The due date and status are kept as plain strings with no parsing or
 * validation here.
 */
package com.zaltelio.batch.domain.asp;

public class ContractWebUser {

	public static final String WEB_USER_ID = "WEB_USER_ID";
	public static final String PAY_UID = "PAY_UID";
	public static final String DUE_DATE = "DUE_DATE";
	/**
	 * RECHARGE_FLAG has no field of its own in this class, and the RECHARGE_SEND_COUNT key differs
	 * in spelling from the reChargeCount field.
	 */
	public static final String RECHARGE_FLAG = "RECHARGE_FLAG";
	public static final String P_GRADE = "P_GRADE";
	public static final String RECHARGE_SEND_COUNT = "RECHARGE_SEND_COUNT";
	public static final String USER_STATUS = "USER_STATUS";
	private long webUserId;
	private String payUid;
	private String dueDate;
	private String userStatus;
	private String pGrade;
	/**
	 * Starts at 0 so a freshly built user reads as having no recharges until setReChargeCount is
	 * called.
	 */
	private int reChargeCount = 0; 
	
	
													
	public long getWebUserId() {
		return webUserId;
	}
	public void setWebUserId(long webUserId) {
		this.webUserId = webUserId;
	}
	public String getPayUid() {
		return payUid;
	}
	public void setPayUid(String payUid) {
		this.payUid = payUid;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	/**
	 * The accessor pair keeps the lowercase p, so callers must use getpGrade and setpGrade
	 * exactly.
	 */
	public String getpGrade() {
		return pGrade;
	}
	public void setpGrade(String pGrade) {
		this.pGrade = pGrade;
	}
	public int getReChargeCount() {
		return reChargeCount;
	}
	public void setReChargeCount(int reChargeCount) {
		this.reChargeCount = reChargeCount;
	}
	
	
}
