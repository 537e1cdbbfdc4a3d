/*
 * Computes the raw id range for a bulk resend and stores it, together with the schedule id, in the
 * job execution context. It reads the schedule id, divide count and push time-to-live from the job
 * parameters. It runs selectMinMaxId with those values in the order schedule id, time-to-live,
 * divide count, then parses the MIN_ID and MAX_ID columns.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class InitBulkResendTasklet extends InitBulkSendTasklet {

	protected Logger logger = LoggerFactory.getLogger(InitBulkResendTasklet.class);

	public final String RESEND_REMAINED = "REMAINED";
	public final String RESEND_FINISHED = "END";

	private String selectMinMaxId;

	/**
	 * This subclass has its own injected JdbcTemplate and selectMinMaxId, separate from the
	 * private fields of InitBulkSendTasklet.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
		long divideCnt = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.DIVIDE_CNT);
		long pushTimeToLiveSec = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.PUSH_TIME_TO_LIVE_SEC);
		
		Map<String, Object> map = null;

		// The placeholder order in selectMinMaxId must match these arguments; queryForMap throws
		// unless exactly one row comes back.
		map = jdbcTemplate.queryForMap(selectMinMaxId, scheduleId, pushTimeToLiveSec, divideCnt);

		long minId = 0L;
		long maxId = 0L;

		// With no rows both bounds stay 0; min.id, max.id and schedule.id are always written.
		if (map.get("MIN_ID") != null) {
			minId = Long.parseLong(map.get("MIN_ID").toString());
			maxId = Long.parseLong(map.get("MAX_ID").toString());

			logger.debug("min :{}, max:{}", minId, maxId);
		}

		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_RAW_ID, minId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_RAW_ID, maxId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.SCHEDULE_ID, scheduleId);

		// Spring Batch treats a null status like FINISHED, so the step runs this once.
		return null;
	}

	/**
	 * Overriding the setter keeps the value in this class's field, which this execute reads; the
	 * parent's execute, including its start-time update, is not run.
	 */
	@Override
	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}
}
