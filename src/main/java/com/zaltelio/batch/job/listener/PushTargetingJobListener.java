/*
 * Job listener that marks a targeting schedule as failed. After the job, when the final status is
 * FAILED or UNKNOWN, it sets status "41" on the schedule whose id is the TARGET_ID job parameter.
 * beforeJob does nothing and no running flag is kept, so successful or stopped runs leave the
 * schedule as the job left it.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.TargetSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;

public class PushTargetingJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(PushTargetingJobListener.class);

    ScheduleService<TargetSchedule> targetScheduleService;

    @Override
    public void beforeJob(JobExecution jobExecution) {

    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        Long targetId = jobExecution.getJobParameters().getLong(JobParamConstrants.TARGET_ID);
        if(jobExecution.getStatus() == BatchStatus.FAILED || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
            logger.info("====> PUSH_TARGETING (SCHEDULE:" + targetId + ") IS FAIL");
            targetScheduleService.updateScheduleStatus(targetId, "41");
        }
    }

    /**
     * As a bean property this setter is exposed as pushTargetService, not targetScheduleService.
     */
    public void setPushTargetService(ScheduleService<TargetSchedule> targetScheduleService) {
        this.targetScheduleService = targetScheduleService;
    }
}
