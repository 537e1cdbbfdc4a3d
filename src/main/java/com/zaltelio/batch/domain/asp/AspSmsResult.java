/*
 * Holds one SMS result row (id, SMS key, result code and detail) with matching key strings.
 */
package com.zaltelio.batch.domain.asp;

import lombok.Getter;
import lombok.Setter;

/**
 * Class-level Lombok annotations give accessors only to the four instance fields, not the static
 * constants.
 */
@Getter
@Setter
public class AspSmsResult {
	
	public static final String ID = "ID";
	
	public static final String SMS_KEY = "SMS_KEY";
	
	public static final String RESULT_CODE = "RESULT_CODE";
	
	public static final String RESULT_DETAIL = "RESULT_DETAIL";
	
	private long id;
	
	private int smsKey;
	
	private String resultCode;
	
	private String resultDetail;

}
