/*
 * Drops raw send records whose today-send value is not "N", but only when the job's today-send
 * filter flag is anything other than "N". Each dropped record is updated in the database with a
 * state and the TODAY_SEND_FILTER result code instead of being passed on. beforeStep reads the
 * flag and the schedule id. afterStep writes the step's filter count back against that schedule.
 */
package com.zaltelio.batch.processor;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.SendRawUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class TodaySendListFilterProcessor implements ItemProcessor<SendRawUser, SendRawUser>, StepExecutionListener {
	private static Logger logger = LoggerFactory.getLogger(TodaySendListFilterProcessor.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String updateTodaySendFilterSendRaw;
	
	private String updateFilterCnt;
	
	/**
	 * Stays false unless beforeStep sees a flag value other than "N". A missing parameter defaults
	 * to "N", so filtering is off by default.
	 */
	private boolean isTodaySendFilter =  false;
	
	private static final String NO_USE = "N";  

	private long scheduleId;
	
	@Override
	public SendRawUser process(SendRawUser item) throws Exception {
		if(isTodaySendFilter){
			// A null today-send value is also not "N", so such records are filtered too.
			if(!NO_USE.equals(item.getTodaySend())){
				logger.debug("filtered raw : {}", item.toString());
				jdbcTemplate.update(updateTodaySendFilterSendRaw, "90",PushResponseConstants.TODAY_SEND_FILTER, item.getId());
				return null;
			}
		}
		return item;
	}

	public void setUpdateTodaySendFilterSendRaw(String updateTodaySendFilterSendRaw) {
		this.updateTodaySendFilterSendRaw = updateTodaySendFilterSendRaw;
	}

	public void setUpdateFilterCnt(String updateFilterCnt) {
		this.updateFilterCnt = updateFilterCnt;
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		String todaySendFilter = stepExecution.getJobParameters().getString(JobParamConstrants.TODAY_SEND_FILTER_FLAG, "N");
		this.scheduleId = stepExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
		if("N".equals(todaySendFilter)){
			isTodaySendFilter =  false;
		}else{
			isTodaySendFilter =  true;
		}
		
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("filtered count : {}", stepExecution.getFilterCount());
		// Bound as filter count, then schedule id, so the injected update must take its
		// placeholders in that order.
		jdbcTemplate.update(updateFilterCnt, stepExecution.getFilterCount(), scheduleId);
		return stepExecution.getExitStatus();
	}

}
