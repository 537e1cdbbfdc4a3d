/*
 * Carries a user count per group, with key strings for both fields; Lombok generates the
 * accessors.
 */
package com.zaltelio.batch.domain.asp;

import lombok.Getter;
import lombok.Setter;

public class AppGrpUserCount {

	public static String GRP_ID = "GRP_ID";
	public static String USER_CNT = "USER_CNT";

	@Getter @Setter private String grpId;
	@Getter @Setter private Long userCnt;
}
