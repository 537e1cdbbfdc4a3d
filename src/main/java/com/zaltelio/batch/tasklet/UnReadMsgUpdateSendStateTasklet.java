/*
 * Sets a schedule's status with one configured update, binding the status code "40" first and then
 * the schedule id from the job parameters. The affected row count is only logged at debug level.
 * An update that matches no row therefore still lets the step finish normally.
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

public class UnReadMsgUpdateSendStateTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(UnReadMsgUpdateSendStateTasklet.class);

	private String updateScheduleStatusSql;
	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

		// Taken from the job parameters, whereas UpdateRealtimeSendStateTasklet reads its schedule
		// id from the job execution context.
		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
		int updateCount = jdbcTemplate.update(this.updateScheduleStatusSql, new Object[] { "40", scheduleId });
		// The SQL text is joined into the message, so only the count uses a placeholder.
		logger.debug("update :" + this.updateScheduleStatusSql + " count : {}", updateCount);

		return RepeatStatus.FINISHED;
	}

	public void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
		this.updateScheduleStatusSql = updateScheduleStatusSql;
	}

}
