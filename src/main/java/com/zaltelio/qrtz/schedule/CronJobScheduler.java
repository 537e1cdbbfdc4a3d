/*
 * Starts the job named under JOB_NAME each time the Quartz trigger fires. It builds parameters
 * from the merged job data map plus a time value, without reading any schedule list, checking for
 * existing instances or updating a schedule status.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.BaseSendSchedule;

import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class CronJobScheduler extends AbstractScheduler<BaseSendSchedule>{
    private static Logger logger = LoggerFactory.getLogger(CronJobScheduler.class);

    public CronJobScheduler(){
        super();
    }

    @Override
    protected void scheduleExecute(JobExecutionContext context){
        // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        // Four-second buckets: 8,000 ms and 11,999 ms both give 2. No existence check precedes the
        // launch, so a repeat within one bucket goes straight to jobLauncher. Any
        // JobExecutionException it throws is only logged.
        long time = System.currentTimeMillis()/4000;
        jobDataMap.put(JobParamConstrants.TIME, time);
        jobDataMap.put(JOB_NAME, jobName);

        JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);

        if (logger.isDebugEnabled()){
            logger.debug("jobName:{}, param[{}]", jobName, jobParameters.toString());
        }

        try {
            jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
        } catch (JobExecutionException e) {
            logger.error("CronJobScheduler execute job error", e);
        }
    }
}
