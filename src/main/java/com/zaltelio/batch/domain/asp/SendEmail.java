/*
 * Holds one outgoing email: its type, recipient and sender addresses and names, subject and
 * content.
 */
package com.zaltelio.batch.domain.asp;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SendEmail {
	private String emailType;
	private String userEmail;
	private String userName;
	private String fromEmail;
	private String fromName;
	private String subject;
	private String content;
}
