/*
 * Launches the job named under JOB_NAME once for each schedule id returned by scheduleService. The
 * id and a 20-second time bucket are written into the shared merged job data map. A launch needs
 * no existing instance with those parameters and no running job for that id; otherwise the id is
 * logged as already running.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobParameters;

public class PushFeedbackUpdateScheduler extends AbstractScheduler<Long>{

    private static Logger logger = LoggerFactory.getLogger(PushFeedbackUpdateScheduler.class);

    public PushFeedbackUpdateScheduler(){
        super();
    }

    @Override
    protected void scheduleExecute(JobExecutionContext context){
         // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        
        List<Long> scheduleList = scheduleService.getScheduleList();
        // Computed once before the loop and used only in log messages; the map value is recomputed
        // below.
        long startTime = System.currentTimeMillis()/20000;
        
        logger.info("scheduleList:{}", scheduleList.size());
        
        for (Long scheduleId : scheduleList) {
            // Recomputed on each iteration, so if the loop crosses a 20-second boundary, later ids
            // get a TIME value different from the logged startTime.
            jobDataMap.put(JobParamConstrants.TIME, System.currentTimeMillis()/20000);
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, scheduleId);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            if (!isExist && !scheduleService.isRunning(scheduleId)) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
                    logger.info("private feedback updator job launch param[scheduleId:{}, startTime:{}]", scheduleId, startTime);
                } catch (Exception e) {
                    logger.error("private feedback updator job execute job error", e);
                }
            } else {
                logger.info("private feedback updator [scheduleId:{}, startTime:{}] aleady running", scheduleId, startTime);
            }
        }


    }
}
