/*
 * Chooses the flow branch after a step: STOPPED if the step skipped items without failing,
 * otherwise TRUNCATE or DELETE from two injected properties.
 */
package com.zaltelio.batch.decision;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.beans.factory.annotation.Value;

public class DeleteSendRawDecider implements JobExecutionDecider {

	private static Logger logger = LoggerFactory.getLogger(DeleteSendRawDecider.class);
	private static final String DELETE = "DELETE";
	private static final String TRUNCATE = "TRUNCATE";

	@Value("${raw.data.delete.type}")
	private String deleteType;

	@Value("${use.permission.table.truncate}")
	private boolean isPermissionTableTruncate;

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {

		// A step that did not fail but skipped at least one item halts the flow rather than
		// continuing to the removal branch.
		if (!stepExecution.getExitStatus().getExitCode().equals(ExitStatus.FAILED.getExitCode())
				&& stepExecution.getSkipCount() > 0) {
			return new FlowExecutionStatus(ExitStatus.STOPPED.getExitCode());
		}
		logger.info("SEND RAW TABLE DELETE TYPE : {}", deleteType);

		// TRUNCATE needs the permission flag set and a delete type other than "DELETE" in any
		// case. A null or empty type with the flag on still gives TRUNCATE.
		if (isPermissionTableTruncate && !DELETE.equalsIgnoreCase(deleteType)) {
			return new FlowExecutionStatus(TRUNCATE);
		} else {
			return new FlowExecutionStatus(DELETE);
		}
	}
}
