/*
 * Job listener for the resend batch that sets the running flag of ReSendScheduleService around
 * each run, always under id 0 rather than an id from the job parameters. A failed or unknown run
 * gets no extra handling, so the flag is cleared after every run whatever its status.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.service.impl.ReSendScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 재전송 배치에서 사용하는 jobListener
 *
 *
 */
public class ReSendJobListener implements JobExecutionListener {
    Logger logger = LoggerFactory.getLogger(ReSendJobListener.class);

    @Autowired
    private ReSendScheduleService reSendScheduleService;

    public ReSendJobListener() {
        logger.info("GENERATE ReSendJobListener");
    }

    /**
     * 재전송 배치의 시작 바로 전
     */
    @Override
    public void beforeJob(JobExecution jobExecution) {
        reSendScheduleService.setRunning(0L, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        if (jobExecution.getStatus() == BatchStatus.FAILED
                || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
            // 실패 시 별도 처리 없음
        }
        reSendScheduleService.setRunning(0L, false);
    }

}
