/*
 * Runs one configured SQL statement through the autowired JdbcTemplate as a single-pass tasklet
 * step.
 */
package com.zaltelio.batch.tasklet.asp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 *
 * 단순 query 실행 Tasklet
 */


public class SimpleJDBCTasklet implements Tasklet {

	Logger logger = LoggerFactory.getLogger(SimpleJDBCTasklet.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Set through setSql before execute. No parameters are bound, so the text must be a complete
	 * statement.
	 */
	private String sql;

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		logger.debug("Run SimpleJDBCTasklet...");
		// Any SQL error propagates as a DataAccessException and fails the step.
		jdbcTemplate.execute(this.sql);

		return RepeatStatus.FINISHED;
	}

}
