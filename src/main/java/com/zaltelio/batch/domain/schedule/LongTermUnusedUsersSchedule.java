/*
 * Holds a base id, a business id and a trigger-type detail on top of Schedule, as a serializable
 * bean. The setters store values as given, with no checks.
 */
package com.zaltelio.batch.domain.schedule;

import java.io.Serializable;

public class LongTermUnusedUsersSchedule extends Schedule implements Serializable {

    private static final long serialVersionUID = -5604503618744100275L;

	public static final String BASE_ID = "BASE_ID";
    public static final String BIZ_ID = "BIZ_ID";
	/**
	 * GRP_ID has no matching field in this class, unlike the other three constants.
	 */
	public static final String GRP_ID = "GRP_ID";
    public static final String TRIGGER_TYPE_DETAIL = "TRIGGER_TYPE_DETAIL";

	private long baseId;
    private String bizId;
    private String triggerTypeDetail;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getTriggerTypeDetail() {
        return triggerTypeDetail;
    }

    public void setTriggerTypeDetail(String triggerTypeDetail) {
        this.triggerTypeDetail = triggerTypeDetail;
    }

	public long getBaseId() {
		return baseId;
	}

	public void setBaseId(long baseId) {
		this.baseId = baseId;
	}
}
