/*
 * Holds one message's push content and mirrors most of it into an embedded PushMsg. Each mirrored
 * setter writes the value to pushMsgInfo first and then to its own field, so the two stay in step
 * as long as values go through the setters. msgText, the three map fields, sendType and smsContent
 * are kept only here and never copied. The setMsgId and setMsgPushType overrides extend the
 * parent's setters so the id and push type also reach pushMsgInfo. Callers read the assembled
 * object through getPushMsgInfo.
 */
package com.zaltelio.batch.domain;

public class RealtimeSendRaw extends SendRawUser {

    public static final String SEND_TYPE = "SEND_TYPE";

    private String             pushMsg;
    private String             pushTitle;
    private String             msgType;
    private String             msgText;
    private String             msgGrpCd;
    private String             pushKey;
    private String             pushValue;
    private String             pushImg;
    private String             richPushMsg;
    private int                pushTimeToLiveSec;
    private String             sendType;
    private String             smsContent;


    /**
     * Created with the object and never reassigned in this class, so every null check in the
     * setters finds it present. getPushMsgInfo hands out this same instance, so a change made
     * directly on it is not copied back into this class's fields.
     */
    private PushMsg            pushMsgInfo   = new PushMsg();
    private String msgMktFlag;
    private String popupFlag;

    private String             map1;

    private String             map2;

    private String             map3;
    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        // The value goes to the embedded message first and to this field second, so a later
        // getPushMsg returns the same string the PushMsg holds.
        if(pushMsgInfo != null) pushMsgInfo.setPushMsg(pushMsg);
        this.pushMsg = pushMsg;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        if(pushMsgInfo != null) pushMsgInfo.setTitle(pushTitle);
        this.pushTitle = pushTitle;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        if(pushMsgInfo != null) pushMsgInfo.setMsgType(msgType);
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    /**
     * Unlike setMsgType, this value is not mirrored into pushMsgInfo, so the embedded message
     * never sees it.
     */
    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getPushKey() {
        return pushKey;
    }

    public void setPushKey(String pushKey) {
        if(pushMsgInfo != null) pushMsgInfo.setPushKey(pushKey);
        this.pushKey = pushKey;
    }

    public String getPushValue() {
        return pushValue;
    }

    public void setPushValue(String pushValue) {
        if(pushMsgInfo != null) pushMsgInfo.setPushValue(pushValue);
        this.pushValue = pushValue;
    }

    public String getMap1() {
        return map1;
    }

    /**
     * The map fields stay local to this record and are not copied into pushMsgInfo.
     */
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

    public String getMsgGrpCd() {
        return msgGrpCd;
    }

    public void setMsgGrpCd(String msgGrpCd) {
        if(pushMsgInfo != null) pushMsgInfo.setMsgGrpCd(msgGrpCd);
        this.msgGrpCd = msgGrpCd;
    }

    public String getPushImg() {
        return pushImg;
    }

    public void setPushImg(String pushImg) {
        if(pushMsgInfo != null) pushMsgInfo.setPushImg(pushImg);
        this.pushImg = pushImg;
    }

    public String getRichPushMsg() {
        return richPushMsg;
    }

    public void setRichPushMsg(String richPushMsg) {
        if(pushMsgInfo != null) pushMsgInfo.setRichPushMsg(richPushMsg);
        this.richPushMsg = richPushMsg;
    }

    public int getPushTimeToLiveSec() {
        return pushTimeToLiveSec;
    }

    public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
        // The int is copied as is, so the default of 0 reaches pushMsgInfo only if this setter is
        // called with 0.
        if(pushMsgInfo != null) pushMsgInfo.setPushTimeToLiveSec(pushTimeToLiveSec);
        this.pushTimeToLiveSec = pushTimeToLiveSec;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }


    /**
     * The message id becomes the PushMsg's id before the parent setter stores it.
     */
    @Override
    public void setMsgId(long msgId) {
        if(pushMsgInfo != null) pushMsgInfo.setId(msgId);
        super.setMsgId(msgId);
    }

    public PushMsg getPushMsgInfo() {
        return pushMsgInfo;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }


    @Override
    public void setMsgPushType(String msgPushType) {
        // Unlike the other mirrored setters, the parent is updated first and pushMsgInfo second.
        super.setMsgPushType(msgPushType);
        if(pushMsgInfo != null)pushMsgInfo.setMsgPushType(msgPushType);
    }

    public String getMsgMktFlag() {
        return msgMktFlag;
    }

    public void setMsgMktFlag(String msgMktFlag) {
        // The value is written to the embedded message under the name mktFlag.
        if(pushMsgInfo != null)pushMsgInfo.setMktFlag(msgMktFlag);
        this.msgMktFlag = msgMktFlag;
    }

    public String getPopupFlag() {
        return popupFlag;
    }

    public void setPopupFlag(String popupFlag) {
        if(pushMsgInfo != null)pushMsgInfo.setPopupFlag(popupFlag);
        this.popupFlag = popupFlag;
    }
}
