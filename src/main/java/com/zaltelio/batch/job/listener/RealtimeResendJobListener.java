/*
 * Job listener that brackets a realtime resend run with the running flag of the schedule named by
 * the BASE_ID job parameter, set true before the job and false after it. A FAILED or UNKNOWN run
 * is only logged; unlike the realtime send listener, it changes no schedule status.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.RealtimeSendSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;

public class RealtimeResendJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(RealtimeResendJobListener.class);

    /**
     * Must be set through setScheduleService before the job starts, since both callbacks use it
     * without a check.
     */
    private ScheduleService<RealtimeSendSchedule> scheduleService;

    public RealtimeResendJobListener() {
        logger.info("GENERATE RealtimeResendJobListener");
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        Long baseId = jobExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        if (logger.isDebugEnabled()) {
            logger.debug("Realtime Resend beforeJob [baseInfoId:{}]", baseId);
        }

        scheduleService.setRunning(baseId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        Long baseId = jobExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        if (logger.isDebugEnabled()) {
            logger.debug("Realtime Resend afterJob [baseInfoId:{}]", baseId);
        }
        // This branch only logs; the flag below is cleared for every final status.
        if(jobExecution.getStatus() == BatchStatus.FAILED
                || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
            logger.info("====> REALTIME RESEND PUSH (BASE ID :" + baseId + ") IS FAIL");
        }
        scheduleService.setRunning(baseId, false);
    }

    public void setScheduleService(ScheduleService<RealtimeSendSchedule> scheduleService) {
        this.scheduleService = scheduleService;
    }
}
