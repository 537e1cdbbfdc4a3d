/*
 * Job listener that logs when the job starts and, after it ends, may run one SQL statement through
 * JdbcTemplate. The statement comes from setTruancateTable and runs only when the
 * use.truncate.app.user.filter.table property is true, whatever the job's final status.
 */
package com.zaltelio.batch.job.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

public class AppUserFilterJobListener implements JobExecutionListener {

    Logger logger = LoggerFactory.getLogger(AppUserFilterJobListener.class);

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * SQL text injected through the setter and passed unchanged to jdbcTemplate.update with no
     * bound parameters.
     */
    private String truancateTable;

    @Value("${use.truncate.app.user.filter.table}")
    private boolean useAppUserFilterTruncate;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        logger.info("AppUserFilterJob start");
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        logger.info("AppUserFilterJob after job [useAppUserFilterTruncate:{}]", useAppUserFilterTruncate);
        if (useAppUserFilterTruncate) {
            jdbcTemplate.update(truancateTable);
        }
    }

    public void setTruancateTable(String truancateTable) {
        this.truancateTable = truancateTable;
    }
}
