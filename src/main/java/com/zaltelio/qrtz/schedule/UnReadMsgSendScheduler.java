package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.schedule.UnReadMsgSchedule;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scheduler typed on UnReadMsgSchedule; a trigger firing launches no job and updates no schedule.
 */
public class UnReadMsgSendScheduler extends AbstractScheduler<UnReadMsgSchedule> {
	
    protected static Logger logger = LoggerFactory.getLogger(UnReadMsgSendScheduler.class);

	@Override
	@SuppressWarnings("unchecked")
	protected void scheduleExecute(JobExecutionContext context) {
	}
}
