/*
 * Prepares a bulk send. It stores the schedule id in the job execution context and runs
 * updateSendStartTime for that schedule. It then runs selectMinMaxId with the schedule id and
 * divide count and stores MIN_ID and MAX_ID as the raw id range, using 0 for both when MIN_ID is
 * null. The values go into the job-level context so later steps of the same job execution can read
 * them.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class InitBulkSendTasklet implements Tasklet {

	protected Logger logger = LoggerFactory.getLogger(InitBulkSendTasklet.class);

	private String selectMinMaxId;
	private String updateSendStartTime;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);

		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.SCHEDULE_ID, scheduleId);

		long divideCnt = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.DIVIDE_CNT);

		// The start-time update runs before the range query and is issued even when no rows are
		// found.
		jdbcTemplate.update(updateSendStartTime, scheduleId);

		Map<String, Object> map = null;

		map = jdbcTemplate.queryForMap(selectMinMaxId, scheduleId, divideCnt);

		long minId = 0L;
		long maxId = 0L;

		// Only MIN_ID is checked, so the code needs MAX_ID to be non-null whenever MIN_ID is.
		if (map.get("MIN_ID") != null) {
			minId = Long.parseLong(map.get("MIN_ID").toString());
			// Going through toString accepts any numeric column type whose text is an integer; a
			// BigDecimal 42 parses to 42L.
			maxId = Long.parseLong(map.get("MAX_ID").toString());
		}

		logger.debug("min :{}, max:{}", minId, maxId);

		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_RAW_ID, minId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_RAW_ID, maxId);

		// A null status lets Spring Batch finish the step after this single call.
		return null;
	}

	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}

	public void setUpdateSendStartTime(String updateSendStartTime) {
		this.updateSendStartTime = updateSendStartTime;
	}
}
