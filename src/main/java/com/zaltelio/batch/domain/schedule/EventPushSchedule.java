/*
 * Adds a business id, with its BIZ_ID name constant, to the send settings inherited from
 * BaseSendSchedule.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class EventPushSchedule extends BaseSendSchedule implements Serializable{

	private static final long serialVersionUID = -4024478940629725278L;
	
	public static final String BIZ_ID = "BIZ_ID";
	
	private String bizId;

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getBizId() {
		return bizId;
	}

}
