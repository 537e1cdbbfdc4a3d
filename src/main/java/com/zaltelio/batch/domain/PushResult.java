/*
 * Wraps the outcome of one push send: a return code, an optional replacement token, a private-send
 * flag, and the SendRawUser row the push was sent for. The request id is copied from the row at
 * construction, and most other getters read through to the row.
 */
package com.zaltelio.batch.domain;

import com.zaltelio.batch.domain.asp.AspZaltelioRealtimeSendRaw;

public class PushResult {
	private String returnCode;
	private String changedToken;
	private Long requestId;	
	private SendRawUser rawData;
	private boolean isPrivateSent;
	
	public PushResult(String returnCode, SendRawUser rawData) {
		this(returnCode,null, rawData);		
	}
	
	/**
	 * The other two constructors leave isPrivateSent false; only this one sets it.
	 */
	public PushResult(String returnCode, SendRawUser rawData, boolean isPrivateSent) {
		this(returnCode,null, rawData);
		this.setPrivateSent(isPrivateSent);
	}
	
	/**
	 * Every constructor ends up here, and rawData.getId() is read first, so a null rawData throws
	 * NullPointerException.
	 */
	public PushResult(String returnCode, String changedToken, SendRawUser rawData) {
		this.requestId = rawData.getId();
		this.returnCode = returnCode;
		this.changedToken = changedToken;
		this.rawData = rawData;
	}
	
	public void setChangedToken(String changedToken) {
		this.changedToken = changedToken;
	}
	
	public String getChangedToken() {
		return changedToken;
	}
	
	public String getReturnCode() {
		return returnCode;
	}
	
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}
	
	public Long getRequestId() {
		return requestId;
	}
	
	/**
	 * Changes only the stored id; the row's own id stays as it was.
	 */
	public void setRequestId(Long requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * This getter, getPushMsg and getRealtimeSendRaw cast the row to RealtimeSendRaw, so they
	 * throw ClassCastException when it is another SendRawUser type.
	 */
	public String getPushTitle() {
		return rawData==null?"" : ((RealtimeSendRaw) rawData).getPushTitle();
	}
	
	public String getPushMsg() {
		return rawData==null?"" : ((RealtimeSendRaw) rawData).getPushMsg();
	}
	
	public String getName() {
		return rawData==null?"" : rawData.getName();
	}
	
	public String getPhoneNumber() {
		return rawData==null?"" : rawData.getPhone();
	}
	
	public String getCustId() {
		return rawData==null?"" : rawData.getCustId();
	}
		
	public long getMsgId() {
		return rawData==null? 0L : rawData.getMsgId();
	}
	
	public Long getAppUserId() {
		return rawData==null? 0L : rawData.getAppUserId();
	}
	
	public String getReqUid() {
		return rawData==null? "" : rawData.getReqUid();
	}
	
	public RealtimeSendRaw getRealtimeSendRaw() {
		return rawData == null? null : (RealtimeSendRaw) rawData;
	}
	
	public String getAppVer() {
		return rawData==null? "" : rawData.getAppVer();
	}
	
	public String getNotiFlag() {
		return rawData==null? "" : rawData.getNotiFlag();
	}

	public SendRawUser getSendRawUser() {
		return rawData;
	}

	/**
	 * Casts to AspZaltelioRealtimeSendRaw, so it fails with ClassCastException for any other
	 * SendRawUser type.
	 */
	public AspZaltelioRealtimeSendRaw getAspZaltelioRealtimeSendRaw() {
		return rawData == null ? null : (AspZaltelioRealtimeSendRaw) rawData;
	}

	public boolean isPrivateSent() {
		return isPrivateSent;
	}

	public void setPrivateSent(boolean isPrivateSent) {
		this.isPrivateSent = isPrivateSent;
	}
	
	
}
