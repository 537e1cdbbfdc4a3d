/*
 * Carries one SMS request: an id, the recipient's number and name, the sender's number, the
 * message content and extra strings, all set and read through plain accessors.
 */
package com.zaltelio.batch.domain;

public class PostmanSmsRequest extends  AbstractSmsRequest{

    private String id;
    private String recvPhoneNumber;
    private String name;
    private String sendPhoneNumber;
    private String content;
    private String[] etcs;
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRecvPhoneNumber() {
		return recvPhoneNumber;
	}
	public void setRecvPhoneNumber(String recvPhoneNumber) {
		this.recvPhoneNumber = recvPhoneNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSendPhoneNumber() {
		return sendPhoneNumber;
	}
	public void setSendPhoneNumber(String sendPhoneNumber) {
		this.sendPhoneNumber = sendPhoneNumber;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String[] getEtcs() {
		return etcs;
	}
	/**
	 * Stores the caller's array reference itself, and getEtcs returns that same array, so later
	 * changes by the caller show through this object.
	 */
	public void setEtcs(String[] etcs) {
		this.etcs = etcs;
	}
}
