/*
 * Steps through a comma-separated list of schedule ids kept in the job execution context, one per
 * call. Each call advances a stored index, writes the next id under REMOVE_SCHEDULE_ID and returns
 * NEXT_REMOVE_SCHEDULE, or COMPLETE once the list is used up.
 */
package com.zaltelio.batch.decision;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

public class NextRemoveSendScheduleDecider implements JobExecutionDecider {
	private static Logger logger = LoggerFactory.getLogger(NextRemoveSendScheduleDecider.class);
	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		if (!stepExecution.getExitStatus().getExitCode().equals(ExitStatus.FAILED.getExitCode())
				&& stepExecution.getSkipCount() > 0) {
			return new FlowExecutionStatus(ExitStatus.STOPPED.getExitCode());
		}

		// A missing key yields "", which splits to one empty element, so the list length is 1 and
		// the first call returns COMPLETE.
		String strRemoveScheduleIds = stepExecution.getJobExecution()
				.getExecutionContext().getString(JobParamConstrants.REMOVE_SCHEDULE_IDS, "");
		
		String[] removeScheduleIds = strRemoveScheduleIds.split(",");
		
		int removeScheduleIdx = stepExecution.getJobExecution().getExecutionContext()
				.getInt(JobParamConstrants.REMOVE_SCHEDULE_IDX, 0);
		
		// The index is incremented before the check, so element 0 is treated as already handled.
		// For "11,12,13", the first call stores 1 and puts 12, the second stores 2 and puts 13,
		// and the third stores 3 and returns COMPLETE.
		stepExecution.getJobExecution().getExecutionContext().putInt(JobParamConstrants.REMOVE_SCHEDULE_IDX, ++removeScheduleIdx);
		
		if (removeScheduleIdx < removeScheduleIds.length) {
			logger.info("Next remove send schedule : {}", removeScheduleIds[removeScheduleIdx]);
			// Long.parseLong throws NumberFormatException for an element that is not a plain
			// number, such as one with surrounding spaces.
			stepExecution.getJobExecution().getExecutionContext()
					.putLong(JobParamConstrants.REMOVE_SCHEDULE_ID, Long.parseLong(removeScheduleIds[removeScheduleIdx]));
			return new FlowExecutionStatus("NEXT_REMOVE_SCHEDULE");
		} else {
			return new FlowExecutionStatus("COMPLETE");
		}
	}
}
