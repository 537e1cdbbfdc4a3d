/*
 * Holds one push message with its ids, type codes, title, push and in-app text, rich content,
 * image, key and value, time to live, SMS content, three mapping values and flags. The string
 * constants are key names for these fields, placeholder tokens used for substitution, and
 * one-letter codes for message and push types. Fields are filled through setters. getTitle and
 * getInAppMessage turn null into an empty string, the other getters return what was set, and
 * toString logs the text fields by length only.
 */
package com.zaltelio.batch.domain;

public class PushMsg {
    
    // 치환 키워드
    public static final String MAPPING_CONTENT = "${CONTENT}";
    /**
     * Each placeholder is MAPPING_START_KEYWORD, then a name, then MAPPING_END_KEYWORD: "${" +
     * "TITLE" + "}" gives "${TITLE}".
     */
    public static final String MAPPING_TITLE = "${TITLE}";
    
    public static final String MAPPING_END_KEYWORD   = "}";
    public static final String MAPPING_START_KEYWORD = "${";
    
    /**
     * String key names for this message's fields; the trailing comments describe each one.
     */
    public static final String ID               = "ID"                  ; // Message ID
    public static final String MSG_TYPE         = "MSG_TYPE"            ; // Message Type (H:HTML / T:TEXT)
    public static final String MSG_TEXT         = "MSG_TEXT"            ; // Native MSG html 혹은 text
    public static final String PUSH_MSG         = "PUSH_MSG"            ; // Push Message
    public static final String RICH_PUSH_MSG    = "RICH_PUSH_MSG"       ; // Rich Push Message
    public static final String PUSH_TITLE       = "PUSH_TITLE"          ; // Push title
    public static final String MSG_PUSH_TYPE    = "MSG_PUSH_TYPE"       ; // Push Message 유형
    public static final String MSG_GRP_ID       = "MSG_GRP_ID"          ; // Group ID
    public static final String MSG_GRP_CD       = "MSG_GRP_CD"          ; // Group Code
    public static final String PUSH_IMG         = "PUSH_IMG"            ; // Push image
    public static final String PUSH_KEY         = "PUSH_KEY"            ; // Push key
    public static final String PUSH_VALUE       = "PUSH_VALUE"          ; // Push value
    public static final String PUSH_TIME_TO_LIVE_SEC = "PUSH_TIME_TO_LIVE_SEC" ; // Push Live Time (초단위)
    public static final String SMS_CONTENT      = "SMS_CONTENT"         ; // SMS 전송 메시지
    public static final String MAP1             = "MAP1"                ; // 매핑1
    public static final String MAP2             = "MAP2"                ; // 매핑2
    public static final String MAP3             = "MAP3"                ; // 매핑3
    public static final String MSG_UID          = "MSG_UID"			   ; // 메시지 UID
    public static final String POPUP_FLAG       = "POPUP_FLAG"       ; // Popup 사용 유무
    public static final String MKT_FLAG       = "MKT_FLAG"       ; // 광고플래그
    // Message 유형
	public static final String HTML = "H" ; // H : HTML
	public static final String TEXT = "T" ; // T : TEXT
	public static final String ATTACH = "A" ; // A : ATTACH
	public static final String LINK = "L" ; // L : LINK
	
	/**
	 * Two more one-letter codes, kept apart from the H, T, A and L message-type codes, so "P" and
	 * "M" are not message types.
	 */
	public static final String ONLY_PUSH = "P" ;
	public static final String INBOX_MSG = "M" ;
    
	/**
	 * Numeric fields start at 0, so pushTimeToLiveSec and validForMinute read 0 until they are
	 * set.
	 */
	private long id;
	private String msgPushType;
	private String msgType;
	private long msgGrpId;
	/**
	 * These five default to "", but a row's NULL column sets them to null; toString then gives a
	 * size of 0.
	 */
	private String msgGrpCd = "";
	private String title = "";
	private String pushMsg = "";
	private String inAppMessage = "";
	private String richPushMsg = "";
	/**
	 * These text fields start as null, and their getters have no empty-string fallback.
	 */
	private String pushImg;
	private String pushKey;
	private String pushValue;
	private int pushTimeToLiveSec;
	private int validForMinute;
	private String smsContent;
    private String map1;
    private String map2;
    private String map3;
    private String msgUid ;
    private String popupFlag;
    private String mktFlag;
 
    public long getId() {
		return id;
	}
    
	public void setId(long id) {
		this.id = id;
	}
	
	public String getMsgType() {
		return msgType;
	}
	
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	
	/**
	 * Turns a null title into "", so callers can use string methods on the result without a null
	 * check.
	 */
	public String getTitle() {
		return null == title ? "" : title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setPushMsg(String pushMsg) { 
		this.pushMsg = pushMsg;
	}
	
	/**
	 * Unlike getTitle, this returns the field as it is, so a null set here comes back as null.
	 */
	public String getPushMsg() {
		return this.pushMsg;
	}
	
	/**
	 * Uses the same fallback as getTitle: a null in-app message is returned as "".
	 */
	public String getInAppMessage() {
		return null == this.inAppMessage ? "" : this.inAppMessage;
	}
	
	public void setInAppMessage(String inAppMessage) {
		this.inAppMessage = inAppMessage;
	}
	
	public long getMsgGrpId() {
		return msgGrpId;
	}
	public void setMsgGrpId(long msgGrpId) {
		this.msgGrpId = msgGrpId;
	}
	/**
	 * Starts as "" but returns null after setMsgGrpCd(null), because this getter has no fallback.
	 */
	public String getMsgGrpCd() {
		return msgGrpCd;
	}

	public void setMsgGrpCd(String msgGrpCd) {
		this.msgGrpCd = msgGrpCd;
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

	public String getMsgPushType() {
		return msgPushType;
	}

	public void setMsgPushType(String msgPushType) {
		this.msgPushType = msgPushType;
	}

	/**
	 * Also returned as it is, including null.
	 */
	public String getRichPushMsg() {
		return richPushMsg;
	}

	public void setRichPushMsg(String richPushMsg) {
		this.richPushMsg = richPushMsg;
	}

	public String getPushImg() {
		return pushImg;
	}

	public void setPushImg(String pushImg) {
		this.pushImg = pushImg;
	}

	public int getPushTimeToLiveSec() {
		return pushTimeToLiveSec;
	}

	public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
		this.pushTimeToLiveSec = pushTimeToLiveSec;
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

	/**
	 * @return the validForMinute
	 */
	public int getValidForMinute() {
		return validForMinute;
	}

	/**
	 * @param validForMinute the validForMinute to set
	 */
	public void setValidForMinute(int validForMinute) {
		this.validForMinute = validForMinute;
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
	 * Logs the title, push, in-app and rich text by length instead of content, counting null as 0,
	 * so a title of "Hello" appears as titleSize:5. msgType, msgPushType, msgGrpId, msgGrpCd,
	 * smsContent, popupFlag and mktFlag are not printed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append(",")
		.append("titleSize:").append(title == null ? 0 : title.length()).append(",")
		.append("pushMsgSize:").append(pushMsg == null ? 0 : pushMsg.length()).append(",")
		.append("inAppMessageSize:").append(inAppMessage == null ? 0 : inAppMessage.length()).append(",")
		.append("richMsgSize:").append(richPushMsg == null ? 0 : richPushMsg.length()).append(",")
		.append("pushImg:").append(pushImg).append(",")
		.append("key:").append(pushKey).append(",")
		.append("value:").append(pushValue).append(",")
		.append("pushTimeToLiveSec:").append(pushTimeToLiveSec).append(",")
		.append("map1:").append(map1).append(",")
		.append("map2:").append(map2).append(",")
		.append("map3:").append(map3).append(",")
		.append("msgUid:").append(msgUid).append(",")
		.append("validForMinute:").append(validForMinute);
			
		return sb.toString();
	}

	/**
	 * popupFlag and mktFlag start as null and are returned exactly as set.
	 */
	public String getPopupFlag() {
		return popupFlag;
	}

	public void setPopupFlag(String popupFlag) {
		this.popupFlag = popupFlag;
	}

	public String getMktFlag() {
		return mktFlag;
	}

	public void setMktFlag(String mktFlag) {
		this.mktFlag = mktFlag;
	}
}
