/*
 * Walks an injected list of user message table names, one per call. It keeps the position under
 * "USER_MSG_IDX" in the job execution context and publishes the current name as "USER_MSG_TABLE".
 */
package com.zaltelio.batch.decision;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

public class NextUserMsgDecider implements JobExecutionDecider {
	
	private static Logger logger = LoggerFactory.getLogger(NextUserMsgDecider.class);
	
	/**
	 * Must be set through the setter before decide runs, because decide reads its length with no
	 * null check.
	 */
	private String[] userMsgTables;

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {

		if (!stepExecution.getExitStatus().getExitCode().equals(ExitStatus.FAILED.getExitCode())
				&& stepExecution.getSkipCount() > 0) {
			return new FlowExecutionStatus(ExitStatus.STOPPED.getExitCode());
		}

		int userMsgTableIdx = stepExecution.getJobExecution().getExecutionContext()
				.getInt("USER_MSG_IDX", 0);
		
		// Incremented before the check, so table 0 is assumed already processed. With tables {A,
		// B}, the first call stores 1 and selects B, and the second stores 2 and returns COMPLETE.
		stepExecution.getJobExecution().getExecutionContext().putInt("USER_MSG_IDX", ++userMsgTableIdx);
		
		if (userMsgTableIdx < userMsgTables.length) {
			logger.info("Next user msg table : {}", userMsgTables[userMsgTableIdx]);
			stepExecution.getJobExecution().getExecutionContext()
					.putString("USER_MSG_TABLE", userMsgTables[userMsgTableIdx]);
			return new FlowExecutionStatus("NEXT_USER_MSG");
		} else {
			return new FlowExecutionStatus("COMPLETE");
		}
	}
	
	public void setUserMsgTables(String[] userMagTables) {
		this.userMsgTables = userMagTables;
	}

}
