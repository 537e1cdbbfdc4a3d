/*
 * Runs as a Quartz job. It reads the batch job name from the merged data map and asks the schedule
 * service for the retry schedules. For each schedule it builds Spring Batch parameters from that
 * same map, with the group id and a ten-second time bucket, before the launch check.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.ReSendSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * Launches one push retry job per app group that has retry rows waiting, unless a job instance with
 * the same parameters exists or the service reports the schedule as running.
 */
public class ReSendScheduler extends AbstractScheduler<ReSendSchedule> {

    private static Logger logger = LoggerFactory.getLogger(ReSendScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<ReSendSchedule> scheduleList = scheduleService.getScheduleList();

        for (ReSendSchedule schedule : scheduleList) {
            // The one map is reused for every schedule, so each pass overwrites GRP_ID and TIME
            // before the parameters are built from it.
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            // Ten-second bucket: any time from 120,000 to 129,999 ms gives 12, so a second pass
            // for the same group within one bucket finds the instance and is skipped.
            jobDataMap.put(JobParamConstrants.TIME, System.currentTimeMillis() / 10000);
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            if (!isExist && !scheduleService.isRunning(schedule.getId())) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
                    logger.info("Push-Resend job launch param[grpId:{}, targetCnt:{}]", schedule.getGrpId(), schedule.getTargetCnt());
                } catch (JobExecutionException e) {
                    logger.error("Push-Resend execute job error", e);
                }
            } else {
                logger.info("Push-Resend [grpId:{}] already running", schedule.getGrpId());
            }
        }
    }
}
