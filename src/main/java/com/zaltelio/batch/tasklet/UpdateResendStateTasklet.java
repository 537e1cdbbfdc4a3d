/*
 * Sets the resend schedule's final status. It reads the schedule id, resend end flag and divide
 * count from the job parameters, and the min and max raw ids from the job execution context, so an
 * earlier step must have stored those ids. It picks "40" or "20" and runs one update with it. The
 * update SQL is held in this class's own field, because the setter is overridden and the parent's
 * copy is never filled.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * Updates the schedule status after a resend: close when the resend is finished or nothing is left to send,
 * otherwise send complete. <br>
 * 
 */
public class UpdateResendStateTasklet extends UpdateSendStateTasklet {

	public final String RESEND_REMANIED = "REMAINED";
	/**
	 * Only this value is compared in execute; the flag is checked by string equality, so case and
	 * spacing must match exactly.
	 */
	public final String RESEND_FINISHED = "END";
	private static Logger logger = LoggerFactory.getLogger(UpdateResendStateTasklet.class);
	
	private String updateScheduleStatusSql;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext)
			throws Exception {
		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
		// The flag "END" maps to status "40", and any other value, such as "REMAINED", maps to
		// "20".
		String resendEndFlag = chunkContext.getStepContext().getStepExecution().getJobParameters().getString(JobParamConstrants.RESEND_END_FLAG).equals(RESEND_FINISHED) ? "40" : "20";
		long devideCnt = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.DIVIDE_CNT);
		long maxRawId = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().getLong(JobParamConstrants.MAX_RAW_ID);
		long minRawId = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().getLong(JobParamConstrants.MIN_RAW_ID);
		// Forces "40" only when all three hold: divideCnt is 0 or less, max equals min, and max is
		// 0. For example, divideCnt 0 with min and max both 0 closes the schedule. divideCnt 0
		// with min = max = 500 keeps the flag's value, because max is not 0.
		if(!(devideCnt > 0 || maxRawId != minRawId || maxRawId != 0)){
			resendEndFlag = "40";
		}
		logger.debug("resend flag : {}",resendEndFlag);
		// Positional binding puts the status first and the schedule id second, so the configured
		// SQL's placeholders must follow that order.
		int updateCount = jdbcTemplate.update(updateScheduleStatusSql,new Object[]{resendEndFlag,scheduleId});
		logger.debug("update {}, count : {}",updateScheduleStatusSql,updateCount);
		return RepeatStatus.FINISHED;
	}

	/**
	 * Writes the private field declared here rather than the parent's, so the inherited execute
	 * logic never sees this value.
	 */
	@Override
	public  void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
		this.updateScheduleStatusSql = updateScheduleStatusSql;
	}

}
