/*
 * Key names for a message group's id and group code.
 */
package com.zaltelio.batch.domain;

public class MsgGrp {
	
	public static final String ID = "ID";
	public static final String MSG_GRP_CD = "MSG_GRP_CD";
}
