/*
 * Annotation-based listener that, once the job finishes, runs an injected update statement with
 * the job's group id as its bound parameter and logs that id. It has no before-job method and does
 * not look at the job status.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.annotation.AfterJob;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class DeleteDeniedAndAppRemovedJobListener {

    private Logger logger = LoggerFactory.getLogger(DeleteDeniedAndAppRemovedJobListener.class);

    private String updateTargetAppFlag;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @AfterJob
    public void afterJob(JobExecution jobExecution) {
        long userGroupId = jobExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
        // The group id fills the statement's only placeholder.
        jdbcTemplate.update(updateTargetAppFlag, new Object[] {userGroupId});
        logger.info("Delete Denied And App Removed Job Target App Flag Update: {}", userGroupId);

    }

    public void setUpdateTargetAppFlag(String updateTargetAppFlag) {
        this.updateTargetAppFlag = updateTargetAppFlag;
    }
}
