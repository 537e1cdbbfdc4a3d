package com.zaltelio.batch.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * One job execution of the batch history, with its job instance.
 */
@Getter
@Setter
public class BatchJobExeRow {
	private long jobExecutionId;
	private long jobInstanceId;
}
