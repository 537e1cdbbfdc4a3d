/*
 * Deletes rows by ID, running the injected deleteRaw statement once for each Long in the chunk as
 * a single JDBC batch. It uses the JdbcTemplate held by JdbcDaoSupport, so a DataSource or
 * JdbcTemplate must be set on it before write runs.
 */
package com.zaltelio.batch.writer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * JdbcRawRemover
 * raw data 삭제
 *
 */
public class JdbcRawRemover extends JdbcDaoSupport implements ItemWriter<Long> {

	Logger logger = LoggerFactory.getLogger(JdbcRawRemover.class);
	
	private String deleteRaw;
	
	public void setDeleteRaw(String deleteRaw) {
		this.deleteRaw = deleteRaw;
	}

	/**
	 * delete raw data
	 * 
	 * @param rawData
	 * @throws Exception
	 */
	@Override
	public void write(List<? extends Long> rawData) throws Exception {
		
		logger.debug("deleteRaw start..");
		final List<? extends Long> removeRowIds = rawData;
		BatchPreparedStatementSetter rowIdSetter = new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				// The ID is the only parameter. setLong unboxes it, so a null element fails with a
				// NullPointerException.
				ps.setLong(1, removeRowIds.get(i));
			}

			@Override
			public int getBatchSize() {
				return removeRowIds.size();
			}
		};
		
		// An empty chunk gives a batch of size zero, and no rows are deleted.
		getJdbcTemplate().batchUpdate(deleteRaw, rowIdSetter);
		logger.debug("deleteRaw end..");
	}
}
