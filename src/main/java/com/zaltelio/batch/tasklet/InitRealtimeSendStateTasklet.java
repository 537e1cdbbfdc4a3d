/*
 * Prepares shared state for a realtime send job before later steps run. execute reads a base ID
 * and a business ID from the job parameters and records the ID range found for the business ID. It
 * then finds or creates the schedule row for the base ID, and records that schedule ID and the raw
 * ID looked up for it. All values go into the job-level execution context, so later steps of the
 * same job execution can read them.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class InitRealtimeSendStateTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(InitRealtimeSendStateTasklet.class);
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	
	/**
	 * SQL statements injected through the setters; each runs with positional parameters, so its
	 * placeholders must match the arguments passed in execute.
	 */
	protected String selectTodaySchdlId;
	protected String selectNewSchdlId;
	protected String insertTodaySchdl;
	protected String selectMinMaxId;
	
	private String selectMaxSendRawId;
	
	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
				
		long baseId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.BASE_ID);
		String bizId=chunkContext.getStepContext().getStepExecution().getJobParameters().getString(JobParamConstrants.BIZ_ID);
		
		Map<String, Object> map = null;
		// queryForMap requires exactly one row, so this query must return MIN_ID and MAX_ID even
		// when nothing matches.
		map = jdbcTemplate.queryForMap(selectMinMaxId,new Object[] { bizId});
		
		long minId=0;
		long maxId=0;
		// Only MIN_ID is checked; when it is null both bounds stay 0, so an empty range is
		// recorded as 0 to 0.
		if(map.get("MIN_ID") != null) {
			minId = Long.parseLong(map.get("MIN_ID").toString());
			maxId = Long.parseLong(map.get("MAX_ID").toString());
		}
			
		if (logger.isDebugEnabled()) {
			logger.debug("min :{}, max:{}", minId, maxId);
		}
		
		//queue가 처리중인 메세지의 범위
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_QUE_ID, minId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_QUE_ID, maxId);
		
		
		int scheduleId =0;

		// An existing schedule for the base ID is reused; when several rows match, only the first
		// row's ID is taken.
		List<Map<String, Object>> scheduleList = jdbcTemplate.queryForList(selectTodaySchdlId, new Object[]{baseId});
		if(0 == scheduleList.size()) {
			// The new ID is fetched before the insert so that the same value goes into the row and
			// into the context.
			scheduleId = jdbcTemplate.queryForObject(selectNewSchdlId, Integer.class);
			jdbcTemplate.update(insertTodaySchdl, new Object[]{scheduleId, (int)baseId});

			// add schedule informatino
			logger.info("new Schedule info {}", scheduleId);
		} else {
			scheduleId = Integer.parseInt(scheduleList.get(0).get("ID").toString());
		}
		logger.info("realtime send scheduleId: {}", scheduleId);

		// The raw ID found for the chosen schedule becomes MIN_RAW_ID, the starting point for
		// later steps.
		long startSendRawId = jdbcTemplate.queryForObject(selectMaxSendRawId, new Object[] {scheduleId}, Long.class);
		
		// Writing to the job's context rather than the step's is what lets other steps of this job
		// read these values.
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_RAW_ID, startSendRawId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.SCHEDULE_ID, scheduleId);

		return RepeatStatus.FINISHED;
	}

	public void setSelectTodaySchdlId(String selectTodaySchdlId) {
		this.selectTodaySchdlId = selectTodaySchdlId;
	}


	public void setSelectNewSchdlId(String selectNewSchdlId) {
		this.selectNewSchdlId = selectNewSchdlId;
	}

	public void setInsertTodaySchdl(String insertTodaySchdl) {
		this.insertTodaySchdl = insertTodaySchdl;
	}
	
	public void setSelectMaxSendRawId(String selectMaxSendRawId) {
		this.selectMaxSendRawId = selectMaxSendRawId;
	}
	
	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}
}
