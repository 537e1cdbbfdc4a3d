// Stand-in for the maker's AMC client library (no registry serves it): the answer of an AMC call.
package com.zaltelio.amc.client.model;

public class Response<T> {

	private final boolean success;
	private final String message;
	private final T body;

	public Response(boolean success, String message, T body) {
		this.success = success;
		this.message = message;
		this.body = body;
	}

	public boolean isSucccess() {
		return success;
	}

	public T get() {
		return body;
	}

	@Override
	public String toString() {
		return "Response [success=" + success + ", message=" + message + ", body=" + body + "]";
	}
}
