/*
 * Job listener that marks the injected feedback RainbootsService as running when the job starts
 * and as not running when it ends. Both calls go to the same service bean and the end call does
 * not depend on the job's outcome, so the flag brackets every run of the job.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.rainboots.proto.messages.FeedbackProtos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;

public class PushFeedbackJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(PushFeedbackJobListener.class);

    @Autowired
    private RainbootsService<FeedbackProtos.FeedbackResponse, FeedbackProtos.FeedbackRequest> rainbootsfeedbackService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        logger.debug("feedback job is start");
        rainbootsfeedbackService.setRunning(true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        logger.debug("feedback job is end");
        rainbootsfeedbackService.setRunning(false);
    }

}
