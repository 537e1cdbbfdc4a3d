/*
 * Updates a schedule's status after sending, choosing between two configured SQL statements. When
 * both the divide count and the divide cycle time are positive, the schedule is in divide mode and
 * the status SQL gets the schedule id, both status codes, the cycle time and the push
 * time-to-live. Otherwise the complete SQL sets status "40" directly, also with the time-to-live.
 * All values come from job parameters, so nothing from earlier steps is needed.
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

 /**
 *
 * Description : Update the status of the schedule after sending to push agent.<br/>
 *
 *
 */
public class UpdateSendStateTasklet implements Tasklet {
	private static Logger logger = LoggerFactory.getLogger(UpdateSendStateTasklet.class);

	/**
	 * Used only in divide mode; it must bind eight positional parameters.
	 */
	private String updateScheduleStatusSql;
	/**
	 * Used when divide mode does not apply; it must bind four positional parameters.
	 */
	private String updateScheduleCompleteSql;

	@Autowired
	private JdbcTemplate jdbcTemplate;


	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
		long divideCycleTime = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.DIVIDE_CYCLE_TIME);
		long divideCnt = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.DIVIDE_CNT);
		long pushTimeToLiveSec = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.PUSH_TIME_TO_LIVE_SEC);


		// divide mode
		if (divideCnt > 0 && divideCycleTime > 0){
			// The argument order is scheduleId, "20", "40", scheduleId, cycle time, TTL, TTL,
			// scheduleId. The SQL placeholders must match it exactly, because the schedule id and
			// TTL are each repeated.
			int updateCount = jdbcTemplate.update(updateScheduleStatusSql
					, new Object[] {scheduleId, "20", "40", scheduleId, divideCycleTime, pushTimeToLiveSec, pushTimeToLiveSec, scheduleId});
			logger.debug("update {}, count : {}",updateScheduleStatusSql,updateCount);
		} else {
			// Binds "40", the TTL twice, then the schedule id.
			int updateCount = jdbcTemplate.update(updateScheduleCompleteSql, new Object[]{"40", pushTimeToLiveSec, pushTimeToLiveSec, scheduleId});
			logger.debug("update {}, count : {}",updateScheduleCompleteSql,updateCount);
		}
		return RepeatStatus.FINISHED;
	}




	/**
	 * UpdateResendStateTasklet overrides this setter, so on that subclass the field here stays
	 * null.
	 */
	public  void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
		this.updateScheduleStatusSql = updateScheduleStatusSql;
	}
	public void setUpdateScheduleCompleteSql(String updateScheduleCompleteSql) {
		this.updateScheduleCompleteSql = updateScheduleCompleteSql;
	}


}
