package com.zaltelio.batch.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * The SMS fallback values of one SEND_QUE row.
 */
@Getter
@Setter
public class SendQueSmsInfo {
	private String smsSendFlag;
	private String fromPhone;
	private String toPhone;
	private String expireTime;
	private String etc1;
	private String etc2;
	private String etc3;
	private String etc4;
}
