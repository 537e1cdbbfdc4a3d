/*
 * Launches the job named under JOB_NAME once for each long-term unused users schedule returned by
 * scheduleService. Each launch uses parameters built from the schedule's base, group and business
 * ids, its trigger detail and a five-second time bucket. A launch needs no existing instance with
 * those parameters and no running job for the base id. The base id's status becomes "30" after
 * launching and "41" on failure.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.LongTermUnusedUsersSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class LongTermUnusedUsersScheduler extends AbstractScheduler<LongTermUnusedUsersSchedule> {

    private static Logger logger = LoggerFactory.getLogger(LongTermUnusedUsersScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<LongTermUnusedUsersSchedule> scheduleList = scheduleService.getScheduleList();

        if (logger.isDebugEnabled()) {
            logger.debug("Long-term Event schedule count :{}", scheduleList.size());
        }

        for (LongTermUnusedUsersSchedule schedule : scheduleList) {
            // Five-second buckets: 20,000 ms through 24,999 ms all give 4, so repeated firings in
            // that span rebuild identical parameters for the same schedule.
            long startTime = System.currentTimeMillis() / 5000;
            jobDataMap.put(JobParamConstrants.BASE_ID, schedule.getBaseId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.BIZ_ID, schedule.getBizId());
            jobDataMap.put(JobParamConstrants.TRIGGER_TYPE_DETAIL, schedule.getTriggerTypeDetail());
            jobDataMap.put(JobParamConstrants.TIME, startTime);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()) {
                logger.debug("Long-Term Unused Users queing param[{}]", jobParameters.toString());
            }

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // Keyed by base id, so a still-running job for that base blocks new launches even
            // after the time bucket has moved on.
            if (!isExist && !scheduleService.isRunning(schedule.getBaseId())) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);

                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
                    logger.info("Long-Term Unused Users queing job launch param[baseId:{}, startTime:{}]", schedule.getBaseId(), startTime);

                } catch (JobExecutionException e) {
                    logger.error("Could not execute job.", e);

                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
                }
            } else {
                // Also logged when only the repository check failed, with no running job involved.
                logger.info("Realtime-Send [baseId:{}, startTime:{}] aleady running", schedule.getBaseId(), startTime);
            }
        }
    }
}
