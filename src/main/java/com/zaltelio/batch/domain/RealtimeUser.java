/*
 * Carries one recipient's realtime push data: identifiers, message content, SMS fallback flags and
 * queuing keys, each in a field with a getter and setter. Several accessors override ones from
 * SendRawUser so that schedule id, request uid, customer id, message flag and message uid are read
 * and written through this class's own fields. getInAppContent, getPopupContent, getPushTitle and
 * getPushMsg turn null or empty into an empty string. The other getters return the stored value as
 * it is.
 */
package com.zaltelio.batch.domain;

import org.springframework.util.StringUtils;

public class RealtimeUser extends SendRawUser {

    /**
     * Each constant's value equals its own name, so callers can use them as field keys instead of
     * typing the literal; nothing in this class reads them.
     */
    public static final String ID                   = "ID";                   // SEQUENCE
    public static final String SCHEDULE_ID          = "SCHEDULE_ID";          // 스케쥴러 ID
    public static final String SEND_RAW_ID          = "SEND_RAW_ID";          // SEND_RAW ID
    public static final String BIZ_ID               = "BIZ_ID";               // 비즈아이디
    public static final String CUST_ID              = "CUST_ID";              // 고객아이디
    public static final String APP_USER_ID          = "APP_USER_ID";          // 앱 사용자 아이디
    public static final String INFO_NA              = "INFO_NA";              // 주소
    public static final String INFO_CP              = "INFO_CP";              // 휴대폰번호
    public static final String REQ_UID              = "REQ_UID";              // 요청UID
    public static final String POPUP_CONTENT                      = "POPUP_CONTENT";        // 팝업 메시지 등록
    public static final String INAPP_CONTENT             = "INAPP_CONTENT";         // 인앱 메시지 등록
    public static final String MSG_GRP_ID           = "MSG_GRP_ID";           // 메시지 그룹 ID
    public static final String PUSH_IMG             = "PUSH_IMG";             // 푸시 이미지
    public static final String PUSH_MSG             = "PUSH_MSG";             // 푸시 메시지
    public static final String PUSH_TITLE           = "PUSH_TITLE";              // 푸시 타이틀
    public static final String MAP1                 = "MAP1";                 // APPLINK
    public static final String MAP2                 = "MAP2";                 // BANNER
    public static final String MAP3                 = "MAP3";                 // POPUP
    public static final String SMS_SEND_FLAG        = "SMS_SEND_FLAG";        // 대체 SMS 발송 - 성공
    public static final String SMS_SEND_FLAG_FAIL   = "SMS_SEND_FLAG_FAIL";   // 대체 SMS 발송 - 실패
    public static final String MSG_UID              = "MSG_UID";              // MSG_UID
    public static final String MSG_MKT_FLAG              = "MSG_MKT_FLAG";    // MSG_MKT_FLAG
    public static final String CLIENT_ID            = "CLIENT_ID";
    public static final String MESSAGE_KEY          = "MESSAGE_KEY";
    public static final String SEND_KEY                 ="SEND_KEY";


    private long    sendRawId;         // RAW ID
    private long    scheduleId;        // 스케쥴 ID
    private String  custId;            // 고객 아이디
    private String  bizId;             // 비즈 아이디
    private String  reqUid;            // 요청 UID
    private String  inAppContent;
    private String  popupContent;
    private long    msgGrpId;          // 메세지 그룹 ID
    private String  msgGrpCd;
    private String  msgType;           // 메세지 타입
    private String  pushTitle;         // 푸시타이틀
    private String  pushMsg;           // 푸시메세지
    private String  pushImg;           // 푸시이미지
    private String  pushKey;           // 푸시 키
    private String  pushValue;         // 푸시 값
    private String  map1;              // APPLINK
    private String  map2;              // BANNER
    private String  map3;              // POPUPBANNER
    private int     pushTimeToLiveSec;
    /**
     * Both SMS fallback flags and msgFlag start as "N", so their getters return "N" rather than
     * null until a setter changes them. Passing null to a setter does store null.
     */
    private String  smsSendFlag = "N";
    private String  smsSendFlagFail = "N";
    private String msgFlag = "N";
    private String smsContent;

    // FOR Queuing
    private String msgUid;
    private String msgMktFlag;
    private String clientId;

    private String messageKey;
    private String sendKey;

    /**
     * These overrides route the parent's accessors to this class's own fields, so calls through a
     * SendRawUser reference read and write scheduleId and reqUid here.
     */
    @Override
    public long getScheduleId() {
        return scheduleId;
    }

    @Override
    public String getReqUid() {
        return reqUid;
    }

    @Override
    public void setReqUid(String reqUid) {
        this.reqUid = reqUid;
    }

    @Override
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

    public String getInAppContent() {

        // Spring's StringUtils.isEmpty counts both null and "" as empty, so either returns "". A
        // value of three spaces is not empty and comes back unchanged.
        if(StringUtils.isEmpty(inAppContent)){
            return "";
        }

        return inAppContent;

    }

    public void setInAppContent(String inAppContent) {
        this.inAppContent = inAppContent;
    }

    /**
     * Follows the same rule as getInAppContent: null or "" becomes "", and any other value is
     * returned as stored.
     */
    public String getPopupContent() {
        if(StringUtils.isEmpty(popupContent)){
            return "";
        }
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
     * A title that was never set reads as "" rather than null, so callers can concatenate it
     * without a null check.
     */
    public String getPushTitle() {
        if(StringUtils.isEmpty(pushTitle)){
            return "";
        }
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    /**
     * Unlike getPushTitle and getPushMsg, this getter returns null when the image was never set.
     */
    public String getPushImg() {
        return pushImg;
    }

    public void setPushImg(String pushImg) {
        this.pushImg = pushImg;
    }

    /**
     * Returns "" for null or empty, which toString relies on so that an unset message prints as
     * nothing rather than "null".
     */
    public String getPushMsg() {
        if(StringUtils.isEmpty(pushMsg)){
            return "";
        }
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    @Override
    public String getCustId() {
        return custId;
    }

    @Override
    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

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

    /**
     * Defaults to 0 until set; subclasses such as ReSendRawUser override this pair with their own
     * field.
     */
    public int getPushTimeToLiveSec() {
        return pushTimeToLiveSec;
    }

    public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
        this.pushTimeToLiveSec = pushTimeToLiveSec;
    }

    /**
     * Overrides the parent accessor, so the "N" default above is what callers see through a
     * SendRawUser reference.
     */
    @Override
    public String getMsgFlag() {
        return msgFlag;
    }

    @Override
    public void setMsgFlag(String msgFlag) {
        this.msgFlag = msgFlag;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    @Override
    public String getMsgUid() {
        return msgUid;
    }

    @Override
    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public String getMsgMktFlag() {
        return msgMktFlag;
    }

    public void setMsgMktFlag(String msgMktFlag) {
        this.msgMktFlag = msgMktFlag;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public String toString() {
        StringBuilder stringBuild = new StringBuilder();

        // An unset custId appends as the text "null", while the push message goes through
        // getPushMsg and appends as empty text.
        stringBuild.append("getId : ").append(getId());
        stringBuild.append(",getCustId : ").append(getCustId());
        stringBuild.append(",pushMsg : ").append(getPushMsg());

        return stringBuild.toString();
    }

    /**
     * Stored alongside clientId and messageKey without any check or default, so each stays null
     * until set.
     */
    public String getSendKey() {
        return sendKey;
    }

    public void setSendKey(String sendKey) {
        this.sendKey = sendKey;
    }
}
