/*
 * Represents one delivery feedback record that ties a send type and a schedule to a raw send row,
 * with its return code and its receive and send time strings. The five-argument constructor fills
 * sendType with CAMPAIGN. No constructor sets id or procType, so they stay 0 and null until their
 * setters are called.
 */
package com.zaltelio.batch.domain;

public class Feedback {

    /**
     * One-letter send-type codes; CAMPAIGN is the one the five-argument constructor uses.
     */
    public static final String CAMPAIGN = "C";
    public static final String REALTIME = "R";
    public static final String TEST = "T";

    private long id;
    private String sendType;
    private long scheduleId;
    private long sendRawId;
    private long returnCode;
    private String recvTime;
    private String sendTime;
    private String procType;


    public Feedback() {

    }

    /**
     * returnCode is taken as an int and widened into the long field, so getReturnCode returns the
     * same value as a long.
     */
    public Feedback(String sendType, long scheduleId, long sendRawId, int returnCode, String recvTime, String sendTime) {
        this.sendType = sendType;
        this.scheduleId = scheduleId;
        this.sendRawId = sendRawId;
        this.returnCode = returnCode;
        this.recvTime = recvTime;
        this.sendTime = sendTime;
    }

    public Feedback(long scheduleId, long sendRawId, int returnCode, String recvTime, String sendTime) {
        this(CAMPAIGN, scheduleId, sendRawId, returnCode, recvTime, sendTime);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getScheduleId() {
        return scheduleId;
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


    public long getReturnCode() {
        return returnCode;
    }


    public void setReturnCode(long returnCode) {
        this.returnCode = returnCode;
    }


    public String getRecvTime() {
        return recvTime;
    }


    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getProcType() {
        return procType;
    }

    public void setProcType(String procType) {
        this.procType = procType;
    }


    /**
     * Prints every field except procType; new Feedback(5, 9, 200, "r", "s") prints as
     * id:0,sendType:C,scheduleId:5,sendRawId:9,returnCode:200,recvTime:r,sendTime:s.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id:").append(id).append(",")
                .append("sendType:").append(sendType).append(",")
                .append("scheduleId:").append(scheduleId).append(",")
                .append("sendRawId:").append(sendRawId).append(",")
                .append("returnCode:").append(returnCode).append(",")
                .append("recvTime:").append(recvTime).append(",")
                .append("sendTime:").append(sendTime);
        return sb.toString();
    }


}
