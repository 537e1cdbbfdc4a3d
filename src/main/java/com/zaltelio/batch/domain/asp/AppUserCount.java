/*
 * Carries per-app counts of users and of notification denials within a group, with a key string
 * for each field.
 */
package com.zaltelio.batch.domain.asp;

import lombok.Getter;
import lombok.Setter;

public class AppUserCount {

	public static String GRP_ID = "GRP_ID";
	public static String APP_ID = "APP_ID";
	public static String USER_CNT = "USER_CNT";
	public static String NOTI_DENY_CNT = "NOTI_DENY_CNT";

	@Getter @Setter private String grpId;
	@Getter @Setter private String appId;
	/**
	 * Both counts are Long wrappers, so an unset count reads as null, not 0.
	 */
	@Getter @Setter private Long userCnt;
	@Getter @Setter private Long notiDenyCnt;

}
