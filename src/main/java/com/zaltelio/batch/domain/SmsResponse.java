/*
 * Serializable bean recording the outcome of an SMS request: an id, whether it was requested, a
 * result code and an integer SMS key.
 */
package com.zaltelio.batch.domain;

import java.io.Serializable;

public class SmsResponse implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across builds while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5868595829375891420L;

	private long id;
	private boolean isRequested;
	private String resultCode;
	private int smsKey;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * The getter keeps the is-prefix, while the setter drops it as setRequested.
	 */
	public boolean isRequested() {
		return isRequested;
	}

	public void setRequested(boolean isRequested) {
		this.isRequested = isRequested;
	}

	public int getSmsKey() {
		return smsKey;
	}

	public void setSmsKey(int smsKey) {
		this.smsKey = smsKey;
	}

}
