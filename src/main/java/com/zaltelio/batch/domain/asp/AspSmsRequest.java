/*
 * One ASP SMS request: an id with sender, receiver and content, over the shared request base.
 */
package com.zaltelio.batch.domain.asp;

import com.zaltelio.batch.domain.AbstractSmsRequest;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AspSmsRequest extends AbstractSmsRequest {
	private long id;
	private String sender;
	private String receiver;
	private String content;
}
