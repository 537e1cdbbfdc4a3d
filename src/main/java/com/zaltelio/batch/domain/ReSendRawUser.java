/*
 * Adds three GCM API key fields, a push time-to-live and a rich push message to the realtime user
 * record, all kept as plain stored values.
 */
package com.zaltelio.batch.domain;

public class ReSendRawUser extends RealtimeUser {
    public static final String GCM_API_KEY1  = "GCM_API_KEY1";    // GCM_API_KEY1
    public static final String GCM_API_KEY2  = "GCM_API_KEY2";    // GCM_API_KEY2
    public static final String GCM_API_KEY3  = "GCM_API_KEY3";    // GCM_API_KEY3

    private String gcmApiKey1;
    private String gcmApiKey2;
    private String gcmApiKey3;

    private int pushTimeToLiveSec;

    /**
     * RealtimeUser has no such field, so only this subclass carries a rich push message.
     */
    private String richPushMsg;

    public String getGcmApiKey1() {
        return gcmApiKey1;
    }

    public void setGcmApiKey1(String gcmApiKey1) {
        this.gcmApiKey1 = gcmApiKey1;
    }

    public String getGcmApiKey2() {
        return gcmApiKey2;
    }

    public void setGcmApiKey2(String gcmApiKey2) {
        this.gcmApiKey2 = gcmApiKey2;
    }

    public String getGcmApiKey3() {
        return gcmApiKey3;
    }

    public void setGcmApiKey3(String gcmApiKey3) {
        this.gcmApiKey3 = gcmApiKey3;
    }


    /**
     * This getter and the setter below override the inherited pair and use this class's own field.
     * Calls through either type land here, and the parent's private field stays at its default of
     * 0.
     */
    @Override
    public int getPushTimeToLiveSec() {
        return pushTimeToLiveSec;
    }

    @Override
    public void setPushTimeToLiveSec(int pushTimeToLiveSec) {
        this.pushTimeToLiveSec = pushTimeToLiveSec;
    }

    public String getRichPushMsg() {
        return richPushMsg;
    }

    public void setRichPushMsg(String richPushMsg) {
        this.richPushMsg = richPushMsg;
    }
}
