/*
 * Holds the send settings shared by scheduled pushes: message, base and server ids, sender name
 * and phone, push and message types, SMS and resend flags, an auto-block hour window, a target
 * count and a push time-to-live. It adds these to Schedule, and BulkSendSchedule and
 * EventPushSchedule extend it with their own fields. Only the two block-hour getters change what
 * they return; every other accessor passes the field through unchanged.
 */
package com.zaltelio.batch.domain.schedule;

import org.springframework.util.StringUtils;

public class BaseSendSchedule extends Schedule {
	/**
	 * The constant names do not always match the fields. For example, BASE_INFO_ID pairs with
	 * baseId and AUTO_BLOCK_START with blockStartHour, while sendType, smsResendFlag and
	 * smsResendSchdlFlag have no constant.
	 */
	public static final String BASE_INFO_ID = "BASE_INFO_ID";
	public static final String MSG_ID = "MSG_ID";
	public static final String MSG_PUSH_TYPE = "MSG_PUSH_TYPE";
	public static final String MSG_TYPE = "MSG_TYPE";
	public static final String FROM_NAME = "FROM_NAME";
	public static final String FROM_PHONE = "FROM_PHONE";
	public static final String SERVER_ID = "SERVER_ID";
	public static final String SMS_SEND_FLAG = "SMS_SEND_FLAG";
	public static final String MSG_GRP_ID = "MSG_GRP_ID";
	public static final String MSG_GRP_CD = "MSG_GRP_CD";
	/**
	 * DIVIDE_CNT and DIVIDE_CYCLE_TIME have no field in this class. The matching divideCnt and
	 * divideCycleTime fields are in BulkSendSchedule.
	 */
	public static final String DIVIDE_CNT = "DIVIDE_CNT";
	public static final String DIVIDE_CYCLE_TIME = "DIVIDE_CYCLE_TIME";
	public static final String SEND_FLAG = "SEND_FLAG";
	public static final String TARGET_CNT = "TARGET_CNT";
	/**
	 * These two constants have no field of the same name in this class.
	 */
	public static final String SMS_SEND_FLAG_FAIL = "SMS_SEND_FLAG_FAIL";
	public static final String SMS_SEND_FLAG_UNCHECK = "SMS_SEND_FLAG_UNCHECK";
	public static final String AUTO_BLOCK_FLAG = "AUTO_BLOCK_FLAG";
	public static final String AUTO_BLOCK_START = "AUTO_BLOCK_START";
	public static final String AUTO_BLOCK_END = "AUTO_BLOCK_END";
	public static final String TODAY_SEND_FILTER_FLAG = "TODAY_SEND_FILTER_FLAG";
	public static final String PUSH_TIME_TO_LIVE_SEC = "PUSH_TIME_TO_LIVE_SEC";
    public static final String PROC_TYPE = "PROC_TYPE";

	private long msgId;
	private long baseId;
	private String fromName;
	private String fromPhone;
	private String sendType;
	private String smsSendFlag;
	private String msgPushType;
	private String msgType;
	private long serverId;
	private String msgGrpCd;
	private long msgGrpId;
	private String sendFlag;
	private int targetCnt;
	private String smsResendFlag;
	private String smsResendSchdlFlag;
	private String todaySendFilterFlag;
	private String autoBlockFlag;
	/**
	 * The block hours are kept as strings. Their getters return "0" in place of null or empty, but
	 * the field keeps what was set.
	 */
	private String blockStartHour;
	private String blockEndHour;
	/**
	 * A long here, while SendQue holds the same-named value as an int.
	 */
	private long pushTimeToLiveSec;
    private String procType;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public long getBaseId() {
		return baseId;
	}

	public void setBaseId(long baseId) {
		this.baseId = baseId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromPhone() {
		return fromPhone;
	}

	public void setFromPhone(String fromPhone) {
		this.fromPhone = fromPhone;
	}

	public String getSmsSendFlag() {
		return smsSendFlag;
	}

	public void setSmsSendFlag(String smsSendFlag) {
		this.smsSendFlag = smsSendFlag;
	}

	public String getMsgPushType() {
		return msgPushType;
	}

	public void setMsgPushType(String msgPushType) {
		this.msgPushType = msgPushType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getMsgGrpCd() {
		return msgGrpCd;
	}

	public void setMsgGrpCd(String msgGrpCd) {
		this.msgGrpCd = msgGrpCd;
	}

	public long getMsgGrpId() {
		return msgGrpId;
	}

	public void setMsgGrpId(long msgGrpId) {
		this.msgGrpId = msgGrpId;
	}

	public String getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(String sendFlag) {
		this.sendFlag = sendFlag;
	}

	public int getTargetCnt() {
		return targetCnt;
	}

	public void setTargetCnt(int targetCnt) {
		this.targetCnt = targetCnt;
	}

	public String getSmsResendFlag() {
		return smsResendFlag;
	}

	public void setSmsResendFlag(String smsResendFlag) {
		this.smsResendFlag = smsResendFlag;
	}

	public String getSmsResendSchdlFlag() {
		return smsResendSchdlFlag;
	}

	public void setSmsResendSchdlFlag(String smsResendSchdlFlag) {
		this.smsResendSchdlFlag = smsResendSchdlFlag;
	}

	public String getAutoBlockFlag() {
		return autoBlockFlag;
	}

	public void setAutoBlockFlag(String autoBlockFlag) {
		this.autoBlockFlag = autoBlockFlag;
	}

	/**
	 * StringUtils.isEmpty is true for both null and "", so either becomes "0". A stored "22" comes
	 * back as "22". A blank " " is not empty and comes back unchanged. Callers reading through
	 * this getter never get null.
	 */
	public String getBlockStartHour() {
		if(StringUtils.isEmpty(blockStartHour))
			return "0";
		return blockStartHour;
	}

	public void setBlockStartHour(String blockStartHour) {
		this.blockStartHour = blockStartHour;
	}

	/**
	 * Uses the same fallback as the start hour. An unset end hour reads as "0", so a schedule with
	 * neither hour set reports a 0 to 0 window.
	 */
	public String getBlockEndHour() {
		if(StringUtils.isEmpty(blockEndHour))
			return "0";
		return blockEndHour;
	}

	public void setBlockEndHour(String blockEndHour) {
		this.blockEndHour = blockEndHour;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getTodaySendFilterFlag() {
		return todaySendFilterFlag;
	}

	public void setTodaySendFilterFlag(String todaySendFilterFlag) {
		this.todaySendFilterFlag = todaySendFilterFlag;
	}

	public long getPushTimeToLiveSec() {
		return pushTimeToLiveSec;
	}

	public void setPushTimeToLiveSec(long pushTimeToLiveSec) {
		this.pushTimeToLiveSec = pushTimeToLiveSec;
	}

	public String getProcType() {
		return procType;
	}

	public void setProcType(String procType) {
		this.procType = procType;
	}
}
