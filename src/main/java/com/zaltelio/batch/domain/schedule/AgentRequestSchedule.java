/*
 * Describes one agent request schedule entry: a client id, an app group key, a request type,
 * group, base and targeting ids, and marketing and popup flags. It stands alone and does not
 * extend Schedule. Each of the nine constants spells one field's name in upper snake case. The
 * setters store values as given, with no checks.
 */
package com.zaltelio.batch.domain.schedule;

public class AgentRequestSchedule {
	public static final String ID = "ID";
	public static final String CLIENT_ID = "CLIENT_ID";
	public static final String APP_GRP_KEY = "APP_GRP_KEY";
	public static final String REQ_TYPE = "REQ_TYPE";
	public static final String GRP_ID = "GRP_ID";
	public static final String BASE_ID = "BASE_ID";
	public static final String MKT_FLAG = "MKT_FLAG";
	public static final String POPUP_FLAG = "POPUP_FLAG";
	public static final String TARGETING_SEQ = "TARGETING_SEQ";

	/**
	 * The ids are int, not long like baseId in BaseSendSchedule, so larger values cannot be held
	 * here.
	 */
	private int id;
	private String clientId;
	private String appGrpKey;
	private String reqType;
	private int grpId;
	private int baseId;
	/**
	 * The flags are strings, so any value is accepted without checks.
	 */
	private String mktFlag;
	private String popupFlag;
	private int targetingSeq;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getAppGrpKey() {
		return appGrpKey;
	}

	public void setAppGrpKey(String appGrpKey) {
		this.appGrpKey = appGrpKey;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}
	
	public int getGrpId() {
		return grpId;
	}

	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}
	
	public int getBaseId() {
		return baseId;
	}

	public void setBaseId(int baseId) {
		this.baseId = baseId;
	}

	public String getMktFlag() {
		return mktFlag;
	}

	public void setMktFlag (String mktFlag) {
		this.mktFlag = mktFlag;
	}
			
	public String getPopupFlag() {
		return popupFlag;
	}

	public void setPopupFlag(String popupFlag) {
		this.popupFlag = popupFlag;
	}
	
	public int getTargetingSeq() {
		return targetingSeq;
	}

	public void setTargetingSeq(int targetingSeq) {
		this.targetingSeq = targetingSeq;
	}
}
