/*
 * Holds one generated test app user: its ids, customer id, app version, device, OS, OS version and
 * UUID.
 */
package test.com.humuson.batch.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * A generated test app user.
 */
@Getter
@Setter
public class DummyUser {
	private long id;
	private long grpId;
	private long appId;
	private String custId;
	private String appVersion;
	private String device;
	private String os;
	private String osVersion;
	private String uuid;
}
