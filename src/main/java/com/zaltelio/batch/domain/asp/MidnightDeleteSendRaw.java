/*
 * Holds one send row's id and registration date, with Lombok getters and setters.
 */
package com.zaltelio.batch.domain.asp;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MidnightDeleteSendRaw {
	private long id;
	private Date regDate;
}
