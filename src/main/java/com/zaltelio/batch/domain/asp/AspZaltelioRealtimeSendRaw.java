package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.RealtimeSendRaw;

import lombok.Getter;
import lombok.Setter;

/**
 * A realtime send row of the Zaltelio API, with the SMS fallback values of its queue row and the
 * SMS request's key and result code.
 */
@Getter
@Setter
public class AspZaltelioRealtimeSendRaw extends RealtimeSendRaw {
	private String etc1;
	private String etc2;
	private String etc3;
	private String etc4;
	private String expireTime;
	private String sendSmsFlag;
	private int smsKey;
	private String smsResultCode;
}
