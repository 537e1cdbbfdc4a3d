/*
 * Mutable record for one message recipient in a batch send, holding recipient, schedule, app and
 * push-state values. Lombok @Data generates the accessors, equals, hashCode and toString from the
 * instance fields. The string constants supply key names plus two-digit state codes.
 */
package com.zaltelio.batch.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class SendRawUser {
	/**
	 * Each key constant holds its own name as its value, so changing a value changes the key it
	 * stands for.
	 */
	public static final String ID = "ID";
	public static final String SCHDL_ID = "SCHDL_ID";
	public static final String CUST_ID = "CUST_ID";
	public static final String APP_ID = "APP_ID";
	public static final String APP_USER_ID = "APP_USER_ID";
	public static final String TO_TOKEN = "TO_TOKEN";
	public static final String INFO_NA = "INFO_NA";
	public static final String FROM_PHONE = "FROM_PHONE";
	public static final String INFO_CP = "INFO_CP";
	public static final String SEND_STATE = "SEND_STATE";
	public static final String MSG_FLAG = "MSG_FLAG";
	public static final String NOTI_FLAG = "NOTI_FLAG";
	public static final String RCV_TIME = "RCV_TIME";
	public static final String READ_TIME = "READ_TIME";
	public static final String SMS_SEND_TIME = "SMS_SEND_TIME";
	public static final String SMS_CONTENT = "SMS_CONTENT";
	public static final String PUSH_RESULT_CD = "PUSH_RESULT_CD";
	public static final String MSG_TABLE = "MSG_TABLE";
	public static final String MSG_ID = "MSG_ID";
	public static final String REQ_UID = "REQ_UID";
	public static final String USER_ID = "USER_ID";
	public static final String APP_KEY = "APP_KEY";
	/**
	 * These codes are two-digit strings, not numbers, so compare them with equals rather than by
	 * numeric order.
	 */
	public static final String REGIST = "00";
	public static final String SEND_COMPLETE = "40";
	public static final String SENDING = "30";
	public static final String MQ_SENDING = "31";
	public static final String SEND_FAIL = "41";
	public static final String SEND_DENY = "45";
	public static final String SEND_FILTER = "90";
	public static final String APP_VER = "APP_VER";
	public static final String ETIQUETTE_MIN_TIME = "ETIQUETTE_MIN_TIME";
	public static final String ETIQUETTE_MAX_TIME = "ETIQUETTE_MAX_TIME";
	public static final String MKT_FLAG = "MKT_FLAG";

	private Long id;
	private Long appUserId;
	private int appId;
	private long scheduleId;
	private String custId;
	private String name;
	private String token;
	private String phone;
	private String fromPhone;
	private String msgTable;
	/**
	 * These defaults apply to every new instance: reqUid starts empty rather than null, and the
	 * three flags start as single-letter Y or N strings.
	 */
	private String reqUid = "";
	private long msgId;
	private String todaySend = "N";
	private String notiFlag = "Y";
	private String msgFlag = "Y";
	private String msgPushType;
	private String pushResultCd;
	/**
	 * Starts as App.ANDROID until a setter replaces it.
	 */
	private int os = App.ANDROID;
	private String appVer;
	private int etiquetteMinTime;
	private int etiquetteMaxTime;
	private String mktFlag;
	private String msgUid;

	/**
	 * Reads the same token field as the Lombok-generated getToken, so both getters always return
	 * the same value.
	 */
	public String getPushToken() {
		return token;
	}

}
