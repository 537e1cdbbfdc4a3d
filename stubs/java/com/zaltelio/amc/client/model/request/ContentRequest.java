// Stand-in for the maker's AMC client library (no registry serves it): a message content to register.
package com.zaltelio.amc.client.model.request;

import com.zaltelio.amc.client.constant.ContentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentRequest {

	List<String> channelKeys = new ArrayList<String>();
	String content;
	String msgKey;
	String title;
	Map<String, String> params = new LinkedHashMap<String, String>();
	ContentType contentType;
	int timeout;

	public void addChannelKey(String channelKey) {
		channelKeys.add(channelKey);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMsgKey(String msgKey) {
		this.msgKey = msgKey;
	}

	public String getMsgKey() {
		return msgKey;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
