/*
 * Finds the raw id range for a realtime resend of one schedule. It copies the schedule id from the
 * job parameters into the job execution context. It then runs selectMinMaxId with the schedule id,
 * the fixed code "30" and the SENDING response constant, and stores MIN_ID and MAX_ID under the
 * raw id range keys, using 0 for both when MIN_ID is null.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.comm.PushResponseConstants;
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

public class InitRealtimeResendTasklet implements Tasklet {

	protected Logger logger = LoggerFactory.getLogger(InitRealtimeResendTasklet.class);

	private String selectMinMaxId;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);

		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.SCHEDULE_ID, scheduleId);

		Map<String, Object> map = null;

		// The argument order must match the placeholders in selectMinMaxId: schedule id, then
		// "30", then the SENDING value.
		map = jdbcTemplate.queryForMap(selectMinMaxId, scheduleId, "30", PushResponseConstants.SENDING);

		long minId = 0L;
		long maxId = 0L;

		if (map.get("MIN_ID") != null) {
			minId = Long.parseLong(map.get("MIN_ID").toString());
			maxId = Long.parseLong(map.get("MAX_ID").toString());
		}

		logger.debug("min :{}, max:{}", minId, maxId);

		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_RAW_ID, minId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_RAW_ID, maxId);

		// Spring Batch treats a null status as FINISHED, so this runs only once per step.
		return null;
	}

	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}
}
