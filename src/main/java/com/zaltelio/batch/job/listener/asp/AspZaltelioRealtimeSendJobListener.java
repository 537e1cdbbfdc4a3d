/*
 * Job listener for realtime push jobs that keeps the schedule for the BASE_ID job parameter
 * flagged as running for the life of the job. When the job ends as FAILED or UNKNOWN, it also
 * writes the status code "41" to that schedule before clearing the flag. beforeJob and afterJob
 * must see the same BASE_ID so that the flag set at the start is the one released at the end. The
 * schedule service is set through its setter before any job runs.
 */
package com.zaltelio.batch.job.listener.asp;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.RealtimeSendSchedule;
import com.zaltelio.batch.job.listener.RealtimeSendJobListener;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParameters;

public class AspZaltelioRealtimeSendJobListener implements JobExecutionListener {

    Logger logger =  LoggerFactory.getLogger(RealtimeSendJobListener.class);
    ScheduleService<RealtimeSendSchedule> zaltelioRealtimeScheduleService;

    /**
     * Logs once for each instance the container creates.
     */
    public AspZaltelioRealtimeSendJobListener() {
        logger.info("GENERATE AspZaltelioRealtimeSendJobListener");
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        // Flags the schedule as busy for the whole job, until afterJob clears it.
        zaltelioRealtimeScheduleService.setRunning(baseId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        //바로푸시 전송이 실패시
        if(jobExecution.getStatus() == BatchStatus.FAILED || jobExecution.getStatus() == BatchStatus.UNKNOWN){
            logger.info("====> REALTIME PUSH (BASE ID :" + baseId + ") " + "IS FAIL");
            // Only FAILED and UNKNOWN reach this line; COMPLETED, STOPPED and any other status
            // leave the stored schedule status as it was.
            zaltelioRealtimeScheduleService.updateScheduleStatus(baseId, "41");
        }

        // Runs on every outcome after any status write, so a failed job still releases its
        // schedule; if updateScheduleStatus throws, this line is skipped and the flag stays set.
        zaltelioRealtimeScheduleService.setRunning(baseId, false);
    }

    public void setZaltelioRealtimeScheduleService(ScheduleService<RealtimeSendSchedule> zaltelioRealtimeScheduleService) {
        this.zaltelioRealtimeScheduleService = zaltelioRealtimeScheduleService;
    }
}
