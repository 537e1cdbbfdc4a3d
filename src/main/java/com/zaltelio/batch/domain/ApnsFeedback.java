/*
 * Carries one APNs feedback record: a group id and a device token, plus an id that the
 * two-argument constructor leaves at 0 until setId is called.
 */
package com.zaltelio.batch.domain;

public class ApnsFeedback {
	private long id;
	private long grpId;
	private String token;
	
	public ApnsFeedback(long grpId, String token) {
		this.grpId = grpId;
		this.token = token;
	}
	
	public ApnsFeedback(long id, long grpId, String token) {
		this.id = id;
		this.grpId = grpId;
		this.token = token;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGrpId() {
		return grpId;
	}

	public void setGrpId(long grpId) {
		this.grpId = grpId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
