package com.zaltelio.batch.domain.asp;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * A user near the end of a contract or trial, with the row's column values that fill the mail
 * template.
 */
@Getter
@Setter
public class ExpireUserEmail {
	private String userEmail;
	private String userName;
	private Map<String, String> mapping;
}
