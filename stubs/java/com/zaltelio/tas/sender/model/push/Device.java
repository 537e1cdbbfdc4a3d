// Stand-in for the maker's Kafka push model (no registry serves it): the device a push goes to.
package com.zaltelio.tas.sender.model.push;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Device {

	private long id;
	private int appId;
	private String notiFlag;
	private Platform platform;
	private String token;
}
