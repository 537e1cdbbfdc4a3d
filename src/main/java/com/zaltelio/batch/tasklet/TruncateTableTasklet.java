/*
 * Empties two tables through JdbcTemplate.execute, always in the same order: the today-send-raw
 * statement first, then the push-target statement. Both statements are injected, but the log lines
 * always name the same two tables, whatever SQL was set. If the first statement throws, the second
 * never runs and the step fails.
 */
package com.zaltelio.batch.tasklet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class TruncateTableTasklet implements Tasklet {

	protected Logger logger = LoggerFactory.getLogger(TruncateTableTasklet.class);
	
	private String truncateTodaySendRaw;
	
	private String truncatePushTarget;

	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.info("truncate table TB_TODAY_SEND_RAW");
		// Runs the configured string as-is with no bound parameters.
		jdbcTemplate.execute(this.truncateTodaySendRaw);
		logger.info("truncate table TB_PUSH_TARGET");
		jdbcTemplate.execute(this.truncatePushTarget);
		return RepeatStatus.FINISHED;
	}

	public void setTruncateTodaySendRaw(String truncateTodaySendRaw) {
		this.truncateTodaySendRaw = truncateTodaySendRaw;
	}

	public void setTruncatePushTarget(String truncatePushTarget) {
		this.truncatePushTarget = truncatePushTarget;
	}

}
