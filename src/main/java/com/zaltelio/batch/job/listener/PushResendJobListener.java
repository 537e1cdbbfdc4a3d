/*
 * Job listener that brackets a push resend run with the schedule's running flag. It reads the
 * schedule id from the SCHEDULE_ID job parameter, sets the flag true before the job and false
 * after it, whatever the final status. The ScheduleService must be injected through
 * setSendScheduleService before the job runs, since both methods call it directly.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.BulkSendSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;

public class PushResendJobListener implements JobExecutionListener {
    private Logger logger = LoggerFactory.getLogger(PushResendJobListener.class);

    private ScheduleService<BulkSendSchedule> sendScheduleService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        Long scheduleId = jobExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        // The guard skips building the debug call when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Push Resend beforeJob [scheduleId:{}]", scheduleId);
        }
        sendScheduleService.setRunning(scheduleId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        Long scheduleId = jobExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        if (logger.isDebugEnabled()) {
            logger.debug("Push Resend afterJob [scheduleId:{}]", scheduleId);
        }
        sendScheduleService.setRunning(scheduleId, false);
    }

    public void setSendScheduleService(ScheduleService<BulkSendSchedule> sendScheduleService) {
        this.sendScheduleService = sendScheduleService;
    }

}
