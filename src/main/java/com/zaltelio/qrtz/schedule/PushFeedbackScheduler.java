/*
 * Each time the Quartz trigger fires, decides whether to launch the feedback job named under
 * JOB_NAME. The "useRainboots" value from the merged job data map is passed to the feedback
 * service fetched from the inherited ctx, and a value of "N" ends the run there. Otherwise the run
 * skips if the service reports itself running, or if the data store's feedback count is zero and
 * scheduleService returns no entries. In all other cases it launches once per 20-second bucket. No
 * schedule status is written.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.batch.service.impl.RainbootsFeedbackService;
import com.zaltelio.rainboots.datastore.DataStore;
import com.zaltelio.rainboots.proto.messages.FeedbackProtos;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class PushFeedbackScheduler extends AbstractScheduler<Long>{

    private static Logger logger = LoggerFactory.getLogger(PushFeedbackScheduler.class);

    /**
     * These three fields are reassigned from the job data map and ctx on every firing, so they
     * reflect only the latest call.
     */
    private RainbootsService<FeedbackProtos.FeedbackResponse, FeedbackProtos.FeedbackRequest> feedbackService;
    private String useRainboots;
    private DataStore dataStore;

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        feedbackService = (RainbootsFeedbackService) ctx.getBean("rainbootsfeedbackService");
        // The "useRainboots" key must be present; a missing value makes toString throw before
        // anything else runs.
        this.useRainboots = jobDataMap.get("useRainboots").toString();
        // The flag is handed to the service before the "N" check, so the service receives it even
        // on firings that return immediately.
        feedbackService.setUseFlag(this.useRainboots);
        if ("N".equals(this.useRainboots)) {
            return;
        }

        this.dataStore = (DataStore) ctx.getBean("redisDataStore");

        //jobName
        String jobName = (String) jobDataMap.get(JOB_NAME);

        //현재 배치가 동작중이면 Skip
        if(feedbackService.isRunning()){
            logger.info("feedback service is already running");
        } else{

            Long feedbackSize = dataStore.getFeedbackCount();
            List<Long> feedbackScheduleList = scheduleService.getScheduleList();

            // Skips only when both sources are empty; a nonzero count or at least one listed entry
            // is enough to launch. The count is unboxed for the comparison, so it must not be
            // null.
            if(feedbackSize == 0 && feedbackScheduleList.isEmpty()){ //스케줄과 피드백 카운트가 0이면 배치 돌지 않음.
                
                logger.info("feedback count is : {}, TB_FEEDBACK_RAW size:{} skip schedule!", feedbackSize, feedbackScheduleList.size());

                return;
            }
            // 20-second buckets: 40,000 ms and 59,999 ms both give 2, so a repeat firing in that
            // window finds the existing instance below.
            long startTime = System.currentTimeMillis()/20000;
            jobDataMap.put(JobParamConstrants.TIME, startTime );

            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            if (!isExist) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
                    if (logger.isDebugEnabled()){
                        logger.debug("feedback job is launch!!!");
                    }
                } catch (JobExecutionException e) {
                    logger.error("Could not execute job.", e);
                }
            } else{
                if (logger.isDebugEnabled()){
                    logger.debug("skip "+ jobName +" id : is running!!");
                }
            }
        }
    }
}
