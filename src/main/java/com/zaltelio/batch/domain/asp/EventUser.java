/*
 * Extends RealtimeUser with the per-user data for an event send: schedule and raw-send ids,
 * customer and business ids, push title, message, image and key/value, in-app and popup content,
 * map fields and SMS flags. Four text getters turn null or empty into "", so callers building a
 * push or in-app payload never get null from them, while every other getter returns the field as
 * stored. The SMS and message flags start at "N" and change only through their setters. toString
 * prints just the id, customer id and push message, keeping log lines short.
 */
package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.RealtimeUser;

import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;

/**
 * <pre>
 * 설  명 : 이벤트 작업의 유저 정보
 * </pre>
 */
@NoArgsConstructor
public class EventUser extends RealtimeUser {
     
	/**
	 * Key strings for columns; several, such as ID, APP_USER_ID, INFO_NA and INFO_CP, have no
	 * field in this class, and fields such as msgType, pushKey, pushValue, msgFlag and smsContent
	 * have no key here.
	 */
	public static final String ID                       = "ID";
	public static final String SCHEDULE_ID              = "SCHEDULE_ID";
	public static final String SEND_RAW_ID              = "SEND_RAW_ID";
	public static final String BIZ_ID                   = "BIZ_ID";
	public static final String CUST_ID                  = "CUST_ID";
	public static final String APP_USER_ID              = "APP_USER_ID";
	public static final String INFO_NA                  = "INFO_NA";
	public static final String INFO_CP                  = "INFO_CP";
	public static final String REQ_UID                  = "REQ_UID";
	public static final String POPUP_CONTENT            = "POPUP_CONTENT";
	public static final String INAPP_CONTENT            = "INAPP_CONTENT";
	public static final String MSG_GRP_ID               = "MSG_GRP_ID";
	public static final String PUSH_IMG                 = "PUSH_IMG";
	public static final String PUSH_MSG                 = "PUSH_MSG";
	public static final String PUSH_TITLE               = "PUSH_TITLE";
	public static final String MAP1                     = "MAP1";
	public static final String MAP2                     = "MAP2";
	public static final String MAP3                     = "MAP3";
	public static final String SMS_SEND_FLAG            = "SMS_SEND_FLAG";
	public static final String SMS_SEND_FLAG_FAIL       = "SMS_SEND_FLAG_FAIL";
	public static final String MSG_UID					= "MSG_UID";
	
	/**
	 * Ids default to 0 when never set, so 0 cannot be told apart from a missing id.
	 */
	private long   sendRawId;
	private long   scheduleId;
	private String custId;
	private String bizId;
	private String reqUid;
	private String inAppContent;
	private String popupContent;
	private long   msgGrpId;
	private String msgGrpCd;
	private String msgType;
	private String pushTitle;
	private String pushMsg;
	private String pushImg;
	private String pushKey;
	private String pushValue;
	private String map1;
	private String map2;
	private String map3;
	/**
	 * Defaults to 0 until setPushTimeToLiveSec is called; no range is checked.
	 */
	private int    pushTimeToLiveSec;
	/**
	 * The three flags default to "N" rather than null, so a user built without setting them reads
	 * as not flagged.
	 */
	private String smsSendFlag     = "N";
	private String smsSendFlagFail = "N";
	private String msgFlag 	   	   = "N";
	private String smsContent;
	private String msgUid;

	public long getScheduleId() {
		return scheduleId;
	}

	public String getReqUid() {
		return reqUid;
	}
	
	public void setReqUid(String reqUid) {
		this.reqUid = reqUid;
	}


	public void setScheduleId(long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public long getSendRawId() {
        return sendRawId;
    }

    public void setSendRawId(long sendRawId) {
        this.sendRawId = sendRawId;
    }
    
    public String getMsgType() {
        return msgType;
    }
    
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    
    /**
     * StringUtils.isEmpty is true for null and "", so a null inAppContent reads back as "" while
     * the field itself stays null.
     */
    public String getInAppContent() {
        if (StringUtils.isEmpty(inAppContent))
            return "";
        return inAppContent;
    }
    
    public void setInAppContent(String inAppContent) {
        this.inAppContent = inAppContent;
    }
    
    /**
     * Same null-to-"" rule as getInAppContent; a stored " " is not empty and is returned as is.
     */
    public String getPopupContent() {
        if (StringUtils.isEmpty(popupContent))
            return "";
        return popupContent;
    }
    
    public void setPopupContent(String popupContent) {
        this.popupContent = popupContent;
    }
    
    public long getMsgGrpId() {
        return msgGrpId;
    }
    
    public void setMsgGrpId(long msgGrpId) {
        this.msgGrpId = msgGrpId;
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

    public String getMsgGrpCd() {
        return msgGrpCd;
    }
    
    public void setMsgGrpCd(String msgGrpCd) {
        this.msgGrpCd = msgGrpCd;
    }
    
    /**
     * Returns "" for a null or empty title so string building never sees null; setPushTitle(null)
     * followed by getPushTitle() gives "".
     */
    public String getPushTitle() {
        if (StringUtils.isEmpty(pushTitle))
            return "";
        return pushTitle;
    }
    
    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }
    
    public String getPushImg() {
        return pushImg;
    }
    
    public void setPushImg(String pushImg) {
        this.pushImg = pushImg;
    }
    
    /**
     * Also used by toString, so a null push message prints as "pushMsg : " with nothing after it
     * rather than "null".
     */
    public String getPushMsg() {
        if (StringUtils.isEmpty(pushMsg))
            return "";
        return pushMsg;
    }
    
    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }
    
    public String getCustId() {
        return custId;
    }
    
    public void setCustId(String custId) {
        this.custId = custId;
    }
    
    public String getBizId() {
        return bizId;
    }
    
    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
    
    /**
     * Returns the raw flag with no normalising; any string set here is kept, not only "N".
     */
    public String getSmsSendFlag() {
        return smsSendFlag;
    }
    
    public void setSmsSendFlag(String smsSendFlag) {
        this.smsSendFlag = smsSendFlag;
    }
    
    public String getSmsSendFlagFail() {
        return smsSendFlagFail;
    }
    
    public void setSmsSendFlagFail(String smsSendFlagFail) {
        this.smsSendFlagFail = smsSendFlagFail;
    }
    
    public int getPushTimeToLiveSec() {
        return pushTimeToLiveSec;
    }
    
    public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
        this.pushTimeToLiveSec = pushTimeToLiveSec;
    }

	/**
	 * @return the msgFlag
	 */
	public String getMsgFlag() {
		return msgFlag;
	}

	/**
	 * @param msgFlag the msgFlag to set
	 */
	public void setMsgFlag(String msgFlag) {
		this.msgFlag = msgFlag;
	}

	/**
	 * @return the smsContent
	 */
	public String getSmsContent() {
		return smsContent;
	}

	/**
	 * @param smsContent the smsContent to set
	 */
	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	/**
	 * @return the msgUid
	 */
	public String getMsgUid() {
		return msgUid;
	}

	/**
	 * @param msgUid the msgUid to set
	 */
	public void setMsgUid(String msgUid) {
		this.msgUid = msgUid;
	}

	/**
	 * getId comes from the superclass; custId prints as "null" when unset, but pushMsg goes
	 * through its getter and prints empty.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("getId : " ).append(getId());
		sb.append(",getCustId : " ).append(getCustId());
		sb.append(",pushMsg : " ).append(getPushMsg());
		return sb.toString(); 
	}
}
