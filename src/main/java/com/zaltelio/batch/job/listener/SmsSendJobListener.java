/*
 * Job listener for the SMS resend job that acts only after the job. When the final status is
 * FAILED or UNKNOWN, it logs and sets status "41" on the schedule named by the SCHEDULE_ID
 * parameter. It keeps no running flag, and successful or stopped runs change nothing.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.UnReadMsgSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;

public class SmsSendJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(SmsSendJobListener.class);

    ScheduleService<UnReadMsgSchedule> unreadMsgService;

    @Override
    public void beforeJob(JobExecution jobExecution) {

    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        Long scheduleId = jobExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        if(jobExecution.getStatus() == BatchStatus.FAILED
                || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
            logger.info("====> SMS RESEND (SCHEDULE:" + scheduleId + ") IS FAIL");
            unreadMsgService.updateScheduleStatus(scheduleId, "41");
        }

    }

    /**
     * The UnReadMsgSchedule service must be set here before afterJob can write a failure status.
     */
    public void setUnreadMsgService(ScheduleService<UnReadMsgSchedule> unreadMsgService) {
        this.unreadMsgService = unreadMsgService;
    }
}
