/*
 * Inserts each string of a chunk as a targeting user row through one configured SQL statement. A
 * JDBC batch is tried first; if it fails on a duplicate key, every item is inserted again one at a
 * time, and items that hit a duplicate key are skipped, so the chunk completes even when some rows
 * already exist.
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
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class AmcApiTargetingWriter implements ItemWriter<String>, StepExecutionListener {

	private static final Logger logger = LoggerFactory.getLogger(AmcApiTargetingWriter.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String insertAmcTargetUserList;
	private StepExecution stepExecution;

	@Override
	public void write(final List<? extends String> rawData) throws Exception {
		logger.debug("AmcApiTargetingWriter RawData: {}", rawData);
		long startTime = System.currentTimeMillis();
		try{
			// Each string is the single bound parameter of the insert, and the batch holds the
			// whole chunk.
			jdbcTemplate.batchUpdate(insertAmcTargetUserList, new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setString(1, rawData.get(i));
				}
	
				@Override
				public int getBatchSize() {
					return rawData.size();
				}
			});
		}catch(DuplicateKeyException e){
			// Only duplicate-key failures are caught, and any other exception fails the chunk. The
			// fallback goes through all items again and relies on the per-row catch below for
			// those already present.
			logger.error("AmcApiTargetingWriter batch insert Fail  =>  one2one insert error");
			for(String param : rawData){
				try{
					jdbcTemplate.update(insertAmcTargetUserList, new Object[]{param});
				}
				catch(DuplicateKeyException e1){
					// rows that already exist are skipped
				}
			}
		}
		// The elapsed time includes any one-by-one fallback inserts.
		logger.info("AmcApiTargetingWriter insert success - elapseTime : {}", (System.currentTimeMillis() - startTime));
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
		logger.info("Start AmcApiTargetingWriter...");
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("End AmcApiTargetingWriter...");
		// Returning the step's own exit status leaves it unchanged.
		return stepExecution.getExitStatus();
	}

	public void setInsertAmcTargetUserList(String insertAmcTargetUserList) {
		this.insertAmcTargetUserList = insertAmcTargetUserList;
	}
}
