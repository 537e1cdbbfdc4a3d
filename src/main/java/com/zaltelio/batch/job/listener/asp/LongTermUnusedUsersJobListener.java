/*
 * Tracks the long-term unused users queuing job against the schedule named by the BASE_ID job
 * parameter. The schedule is marked running in beforeJob and unmarked in afterJob. When the job
 * ends as FAILED or UNKNOWN, the status code "41" is written first. The service is supplied by
 * setter, and both callbacks depend on BASE_ID being present and the same in each.
 */
package com.zaltelio.batch.job.listener.asp;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.LongTermUnusedUsersSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParameters;

public class LongTermUnusedUsersJobListener implements JobExecutionListener {

    Logger logger =  LoggerFactory.getLogger(LongTermUnusedUsersJobListener.class);
    ScheduleService<LongTermUnusedUsersSchedule> longTermUnusedUsersService;

    public LongTermUnusedUsersJobListener() {
        // Logs once for each listener object that is built.
        logger.info("GENERATE LongTermUnusedUsersJobFailureListener");
    }

    @Override
    public void beforeJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        // Holds the running mark from the start of the job until afterJob clears it.
        longTermUnusedUsersService.setRunning(baseId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        Long baseId = jobParameters.getLong(JobParamConstrants.BASE_ID);

        //Long-Term Unused Users Event Queing 실패시
        if(jobExecution.getStatus() == BatchStatus.FAILED || jobExecution.getStatus() == BatchStatus.UNKNOWN){
            logger.info("====> Long-Term Unused Users Event Queing (BASE ID :" + baseId + ") " + "IS FAIL");
            // Any status other than FAILED or UNKNOWN, COMPLETED and STOPPED included, leaves the
            // schedule status untouched.
            longTermUnusedUsersService.updateScheduleStatus(baseId, "41");
        }

        // Runs whatever the outcome, after the optional failure write, so the schedule is freed
        // for the next run unless that write threw.
        longTermUnusedUsersService.setRunning(baseId, false);
    }

    public void setLongTermUnusedUsersService(ScheduleService<LongTermUnusedUsersSchedule> longTermUnusedUsersService) {
        this.longTermUnusedUsersService = longTermUnusedUsersService;
    }
}
