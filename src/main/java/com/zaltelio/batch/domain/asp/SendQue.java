/*
 * Holds one queued push message as a plain mutable bean, with a getter and a setter per field and
 * no checks. Each of the 25 string constants spells one field's name in upper snake case, one to
 * one with the 25 fields. MSG_GRP_CD and PUSH_TIME_TO_LIVE_SEC reuse the same names as constants
 * in BaseSendSchedule. The date-like values reserveTime and expireTime are kept as strings, and
 * only regDate is a date object.
 */
package com.zaltelio.batch.domain.asp;

import java.sql.Date;

public class SendQue {
	/**
	 * The constant values equal their own names, so a rename must change both the field and its
	 * constant to keep the pairing.
	 */
	public static final String ID = "ID";
	public static final String BIZ_ID = "BIZ_ID";
	public static final String REQ_UID = "REQ_UID";
	public static final String CUST_ID = "CUST_ID";
	public static final String INFO_NA = "INFO_NA";
	public static final String INFO_CP = "INFO_CP";
	public static final String MSG_GRP_CD = "MSG_GRP_CD";
	public static final String MSG_TYPE = "MSG_TYPE";
	public static final String PUSH_TITLE = "PUSH_TITLE";
	public static final String PUSH_MSG = "PUSH_MSG";
	public static final String POPUP_CONTENT = "POPUP_CONTENT";
	public static final String INAPP_CONTENT = "INAPP_CONTENT";
	public static final String PUSH_IMG = "PUSH_IMG";
	public static final String PUSH_KEY = "PUSH_KEY";
	public static final String PUSH_VALUE = "PUSH_VALUE";
	public static final String MAP1 = "MAP1";
	public static final String MAP2 = "MAP2";
	public static final String MAP3 = "MAP3";
	public static final String RESERVE_TIME = "RESERVE_TIME";
	public static final String MSG_UID = "MSG_UID";
	public static final String EXPIRE_TIME = "EXPIRE_TIME";
	public static final String TARGET_YN = "TARGET_YN";
	public static final String REG_DATE = "REG_DATE";
	public static final String PUSH_TIME_TO_LIVE_SEC = "PUSH_TIME_TO_LIVE_SEC";
	public static final String APP_USER_ID = "APP_USER_ID";

	/**
	 * A primitive long, so an unset id reads as 0 rather than null.
	 */
	private long id;
	private String bizId;
	private String reqUid;
	private String custId;
	private String infoNa;
	private String infoCp;
	private String msgGrpCd;
	private String msgType;
	private String pushTitle;
	private String pushMsg;
	private String popupContent;
	private String inappContent;
	private String pushImg;
	private String pushKey;
	private String pushValue;
	private String map1;
	private String map2;
	private String map3;
	/**
	 * Stored as free text with no parsing or format check. Any ordering or comparison has to
	 * happen wherever the string is read.
	 */
	private String reserveTime;
	private String msgUid;
	private String expireTime;
	/**
	 * A String rather than a boolean, so values other than the two expected ones are kept without
	 * complaint.
	 */
	private String targetYn;
	/**
	 * java.sql.Date keeps only the date part. The getter returns the stored reference, so calling
	 * setTime on the returned object changes this bean's value too.
	 */
	private Date regDate;
	/**
	 * An int here, while BaseSendSchedule stores the same-named value as a long. Copying from that
	 * class needs a narrowing cast.
	 */
	private int pushTimeToLiveSec;
	/**
	 * A primitive long that defaults to 0 when no user id has been set.
	 */
	private long appUserId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getReqUid() {
		return reqUid;
	}

	public void setReqUid(String reqUid) {
		this.reqUid = reqUid;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getInfoNa() {
		return infoNa;
	}

	public void setInfoNa(String infoNa) {
		this.infoNa = infoNa;
	}

	public String getInfoCp() {
		return infoCp;
	}

	public void setInfoCp(String infoCp) {
		this.infoCp = infoCp;
	}

	public String getMsgGrpCd() {
		return msgGrpCd;
	}

	public void setMsgGrpCd(String msgGrpCd) {
		this.msgGrpCd = msgGrpCd;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	public String getPopupContent() {
		return popupContent;
	}

	public void setPopupContent(String popupContent) {
		this.popupContent = popupContent;
	}

	public String getInappContent() {
		return inappContent;
	}

	public void setInappContent(String inappContent) {
		this.inappContent = inappContent;
	}

	public String getPushImg() {
		return pushImg;
	}

	public void setPushImg(String pushImg) {
		this.pushImg = pushImg;
	}

	public String getPushKey() {
		return pushKey;
	}

	public void setPushKey(String pushKey) {
		this.pushKey = pushKey;
	}

	public String getPushValue() {
		return pushValue;
	}

	public void setPushValue(String pushValue) {
		this.pushValue = pushValue;
	}

	public String getMap1() {
		return map1;
	}

	public void setMap1(String map1) {
		this.map1 = map1;
	}

	public String getMap2() {
		return map2;
	}

	public void setMap2(String map2) {
		this.map2 = map2;
	}

	public String getMap3() {
		return map3;
	}

	public void setMap3(String map3) {
		this.map3 = map3;
	}

	public String getReserveTime() {
		return reserveTime;
	}

	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}

	public String getMsgUid() {
		return msgUid;
	}

	public void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getTargetYn() {
		return targetYn;
	}

	public void setTargetYn(String targetYn) {
		this.targetYn = targetYn;
	}

	public Date getRegDate() {
		return regDate;
	}

	public void setRegDate(Date regDate) {
		this.regDate = regDate;
	}

	public int getPushTimeToLiveSec() {
		return pushTimeToLiveSec;
	}

	public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
		this.pushTimeToLiveSec = pushTimeToLiveSec;
	}

	public long getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(long appUserId) {
		this.appUserId = appUserId;
	}
}
