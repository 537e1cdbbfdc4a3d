/*
 * Marks app users as deleted by running a configured update once per user id. Each chunk item is a
 * list of ids, and each of these lists is sent as its own JDBC batch.
 */
package com.zaltelio.batch.writer.asp;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

public class AppUserCleansingWriter implements ItemWriter<List<Long>>, StepExecutionListener {

	private static Logger logger = LoggerFactory.getLogger(AppUserCleansingWriter.class);
	private String updateDeletedAppUserQuery;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public void beforeStep(StepExecution stepExecution) {
		logger.info("Start App User Cleansing...");
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("End App User Cleansing...");
		// Null keeps the step's exit status unchanged.
		return null;
	}

	@Override
	public void write(List<? extends List<Long>> items) throws Exception {
		for (List<Long> list : items) {
			// The batch size is the inner list's size, so each inner list forms one batch. For
			// example, a chunk of three lists of 100 ids gives three batches of 100 updates.
			jdbcTemplate.batchUpdate(updateDeletedAppUserQuery, list, list.size(),
					new ParameterizedPreparedStatementSetter<Long>() {
						@Override
						public void setValues(PreparedStatement ps, Long appUserId) throws SQLException {
							// The user id is the query's only parameter.
							ps.setLong(1, appUserId);
						}
					});
		}

	}

	public void setUpdateDeletedAppUserQuery(String updateDeletedAppUserQuery) {
		this.updateDeletedAppUserQuery = updateDeletedAppUserQuery;
	}

}
