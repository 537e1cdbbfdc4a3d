/*
 * Sets status code "40" on a schedule and then on a send base, using two configured updates. The
 * schedule id comes from the job execution context, so an earlier step of the same job must have
 * stored it there. The base id comes from the job parameters. Each update's row count is only
 * logged, so updates that match no rows do not fail the step.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class UpdateRealtimeSendStateTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(UpdateRealtimeSendStateTasklet.class);

	private String updateScheduleStatusSql;

	private String updateSendBaseStatus;
	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

		// Read without a default, so a missing or non-long entry makes this call throw and fails
		// the step before any update runs.
		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext()
				.getLong(JobParamConstrants.SCHEDULE_ID);
		long baseId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.BASE_ID);
		// The schedule is updated first. If this update throws, the send base update below never
		// runs.
		int updateCount = jdbcTemplate.update(this.updateScheduleStatusSql, new Object[] { "40", scheduleId });
		logger.debug("update {}, count : {}, scheduleId : {}", this.updateScheduleStatusSql, updateCount, scheduleId);
		// Binds the same status code "40", followed by the base id.
		updateCount = jdbcTemplate.update(this.updateSendBaseStatus, new Object[] { "40", baseId });		
		logger.debug("update {}, count : {} baseId : {}", this.updateSendBaseStatus, updateCount, baseId);
		return RepeatStatus.FINISHED;
	}

	public void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
		this.updateScheduleStatusSql = updateScheduleStatusSql;
	}

	public void setUpdateSendBaseStatus(String updateSendBaseStatus) {
		this.updateSendBaseStatus = updateSendBaseStatus;
	}
	

}
