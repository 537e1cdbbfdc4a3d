/*
 * Wraps each event push job so that its schedule, found by the BASE_ID job parameter, is flagged
 * as running from start to end. A job that ends FAILED or UNKNOWN has its schedule status set to
 * "41" before the flag is dropped. The schedule service comes from the setter and must be set
 * before the listener is used.
 */
package com.zaltelio.batch.job.listener.asp;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.EventPushSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParameters;

public class EventPushSendJobListener implements JobExecutionListener {

    Logger logger =  LoggerFactory.getLogger(EventPushSendJobListener.class);
    ScheduleService<EventPushSchedule> eventPushScheduleService;

    public EventPushSendJobListener() {
        // Logged once for each listener instance that is created.
        logger.info("GENERATE EventPushSendJobFailureListener");
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        // Same key as in afterJob, so the running mark set here is the one cleared later.
        eventPushScheduleService.setRunning(baseId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        //이벤트 전송 실패시
        if(jobExecution.getStatus() == BatchStatus.FAILED || jobExecution.getStatus() == BatchStatus.UNKNOWN){
            logger.info("====> Event PUSH (BASE ID :" + baseId + ") " + "IS FAIL");
            // Written only for FAILED or UNKNOWN; a COMPLETED or STOPPED job keeps its existing
            // schedule status.
            eventPushScheduleService.updateScheduleStatus(baseId, "41");
        }

        // Follows the status write on purpose, so the schedule is released only after its failure
        // code is stored; an exception from that write leaves it marked running.
        eventPushScheduleService.setRunning(baseId, false);
    }

    public void setEventPushScheduleService(ScheduleService<EventPushSchedule> eventPushScheduleService) {
        this.eventPushScheduleService = eventPushScheduleService;
    }
}
