/*
 * Job listener for realtime push runs keyed by the BASE_ID job parameter. It sets that schedule's
 * running flag before the job. After the job it marks a FAILED or UNKNOWN run with status "41" and
 * then clears the flag, so stopped and completed runs only have the flag cleared.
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

public class RealtimeSendJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(RealtimeSendJobListener.class);

    ScheduleService<RealtimeSendSchedule> realtimeScheduleService;

    public RealtimeSendJobListener() {
        // The log text names RealtimeSendJobFailureListener rather than this class, so searching
        // logs by class name will not find it.
        logger.info("GENERATE RealtimeSendJobFailureListener");
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        Long baseId = jobExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        realtimeScheduleService.setRunning(baseId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        Long baseId = jobExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        if(jobExecution.getStatus() == BatchStatus.FAILED || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
            logger.info("====> REALTIME PUSH (BASE ID :" + baseId + ") IS FAIL");
            realtimeScheduleService.updateScheduleStatus(baseId, "41");
        }
        // The failure status is written before the flag is cleared.
        realtimeScheduleService.setRunning(baseId, false);
    }

    public void setRealtimeScheduleService(ScheduleService<RealtimeSendSchedule> realtimeScheduleService) {
        this.realtimeScheduleService = realtimeScheduleService;
    }
}
