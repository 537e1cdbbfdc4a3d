/*
 * Holds one push-denied or app-removed user with push token, group, app, version and message
 * table, plus key strings.
 */
package com.zaltelio.batch.domain.asp;

import lombok.Data;

@Data
public class DeniedAndAppRemoveUserInfo {

	public static String ID = "ID";
	public static String PUSH_TOKEN = "PUSH_TOKEN";
	public static String GRP_ID = "GRP_ID";
	public static String APP_ID = "APP_ID";
	public static String APP_VER = "APP_VER";
	public static String MSG_TABLE = "MSG_TABLE";

	private long appUserId;
	private String pushToken;
	private String grpId;
	private int appId;
	private String appVer;
	private String msgTable;
}
