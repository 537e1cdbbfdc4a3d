package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.App;

/**
 * An app of the ASP service, with the payment status of its group.
 */
public class AspApp extends App {
	public static final String PAID = "PAID";

	private String payStatus;

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
}
