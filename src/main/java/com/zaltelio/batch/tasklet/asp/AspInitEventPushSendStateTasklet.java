/*
 * Prepares an event push send by recording id ranges in the job execution context for later steps.
 * It reads the min and max queue ids for the business id and stores them. It then finds today's
 * schedule for the base id, or creates one from a newly fetched id. Finally it stores the schedule
 * id and the max sent raw id for that schedule, under MIN_RAW_ID, as the starting point for the
 * send.
 */
package com.zaltelio.batch.tasklet.asp;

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

/**
 * 
 * Description : 에벤트 푸시 발송 정보의 기초데이터를 기준으로 스케쥴 정보의 상태를 변경함과 동시에 전달 한다.<br/>
 *
 *
 */
public class AspInitEventPushSendStateTasklet implements Tasklet {
	private static Logger logger = LoggerFactory.getLogger(AspInitEventPushSendStateTasklet.class);

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	/**
	 * The protected SQL fields and the template are visible to subclasses; selectMaxSendRawId
	 * stays private.
	 */
	protected String selectTodaySchdlId;
	protected String selectNewSchdlId;
	protected String insertTodaySchdl;
	protected String selectMinMaxId;

	private String selectMaxSendRawId;



	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {

		long baseId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.BASE_ID);
		String bizId = chunkContext.getStepContext().getStepExecution().getJobParameters().getString(JobParamConstrants.BIZ_ID);

		Map<String, Object> map = null;

		// queryForMap expects exactly one row; zero or several rows raise an exception from
		// JdbcTemplate.
		map = jdbcTemplate.queryForMap(selectMinMaxId, new Object[]{bizId});

		// 발송 대상 정보의 최소값과 최대값으로 데이터 조회 기준값으로 사용
		long min=0, max=0;
		// MAX_ID is read only when MIN_ID is non-null. An aggregate over no rows gives null for
		// MIN_ID, and then both values stay 0.
		if(map.get("MIN_ID") != null) {min=Long.parseLong(map.get("MIN_ID").toString());
			max=Long.parseLong(map.get("MAX_ID").toString());
		}
		if (logger.isDebugEnabled()) logger.debug("min :{}, max:{}" , min, max);


		// Written to the job execution context, not the step context, so later steps of the same
		// job can read these bounds.
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_QUE_ID, min);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_QUE_ID, max);

		int scheduleId = 0;

		List<Map<String, Object>> scheduleList = jdbcTemplate.queryForList(selectTodaySchdlId, new Object[] { baseId });

		// An empty result means no schedule exists yet for this base today, so one is created.
		if (scheduleList.size() == 0) {
			// 신규
			scheduleId = jdbcTemplate.queryForObject(selectNewSchdlId, Integer.class);
			// The base id is narrowed to int for the insert; values beyond the int range would
			// wrap.
			jdbcTemplate.update(insertTodaySchdl, new Object[] {scheduleId, (int)baseId});
			logger.info("new Schedule info {}", scheduleId);

		} else {
			// 기존
			scheduleId = Integer.parseInt(scheduleList.get(0).get("ID").toString());
		}

		logger.info("event push send scheduleId: {}",  scheduleId);

		// Stored as MIN_RAW_ID, so the largest raw id already sent becomes the lower bound for
		// this run.
		long startSendRawId = jdbcTemplate.queryForObject(selectMaxSendRawId, new Object[] {scheduleId}, Long.class);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MIN_RAW_ID, startSendRawId);
		// The int schedule id is widened to long for the context, under the same key
		// AspUpdateEventPushSendStateTasklet reads.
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
