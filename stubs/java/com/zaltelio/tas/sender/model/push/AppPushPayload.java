// Stand-in for the maker's Kafka push model (no registry serves it): one app push published to the request topic.
package com.zaltelio.tas.sender.model.push;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppPushPayload {

	private Device device;
	private String appGrpKey;
	private String msgId;
	private String msgType;
	private String pushKey;
	private String pushValue;
	private String title;
	private String message;
	private String custId;
	private String requestUid;
	private String reportQueue;
	private String bizId;
	private String msgUid;
	private Map<String, Object> userData;
}
