/*
 * Holds one agent request row: a request id, a campaign id, message and send keys and a target
 * string, plus whatever it inherits from SendRawUser. The public constants give each of the five
 * fields an upper-case key string spelled like its name.
 */
package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.SendRawUser;

/**
 * Adds these five fields on top of SendRawUser, so an instance can be used wherever a SendRawUser
 * is expected.
 */
public class AgentRequestRaw extends SendRawUser {

	public static final String REQUEST_ID = "REQUEST_ID";
	
	public static final String CAMP_ID = "CAMP_ID";
	
	public static final String MESSAGE_KEY = "MESSAGE_KEY";
	
	public static final String SEND_KEY = "SEND_KEY";
	
	public static final String TARGET = "TARGET";
	
	/**
	 * The request id is a long while the campaign id is an int, so campaign ids above
	 * Integer.MAX_VALUE cannot be held.
	 */
	private long requestId;
	
	private int campId;
	
	private String messageKey;
	
	private String sendKey;
	
	private String target;

	public long getRequestId() {
		return requestId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public int getCampId() {
		return campId;
	}

	public void setCampId(int campId) {
		this.campId = campId;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getSendKey() {
		return sendKey;
	}

	public void setSendKey(String sendKey) {
		this.sendKey = sendKey;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
