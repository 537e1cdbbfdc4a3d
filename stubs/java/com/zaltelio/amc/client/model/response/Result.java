// Stand-in for the maker's AMC client library (no registry serves it): result of a content registration.
package com.zaltelio.amc.client.model.response;

public class Result {

	private final String msgKey;
	private final String file;

	public Result(String msgKey, String file) {
		this.msgKey = msgKey;
		this.file = file;
	}

	@Override
	public String toString() {
		return "Result [msgKey=" + msgKey + ", file=" + file + "]";
	}
}
