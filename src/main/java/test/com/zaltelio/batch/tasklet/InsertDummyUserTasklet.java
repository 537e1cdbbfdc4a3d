/*
 * Clears and refills dummy users for one group as a Spring Batch step. It first runs three
 * configured delete statements with grpId, logging any failure and going on. It then inserts
 * gengerateUserCount rows in JDBC batches of up to commitCount through insertAppUser. Each row
 * gets grpId, appId and three strings built from a running index that starts at 0. The SQL texts,
 * counts and ids come from setters.
 */
package test.com.humuson.batch.tasklet;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class InsertDummyUserTasklet implements Tasklet {
	private static Logger logger = LoggerFactory.getLogger(InsertDummyUserTasklet.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate; 
	private String insertDummyUser;
	private String deleteDummyUser;
	private String deleteAppUserData;
	private String deleteAppUserMeta;

	/**
	 * By default, 500000 users are written in batches of 1000 unless the setters change these
	 * values.
	 */
	private int gengerateUserCount=500000;
	private int commitCount=1000;
	
	private int grpId=0;
	private int appId=0;
	
	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		logger.info("Start InsertDummyUserTask");
		int startIdx=0;
		 try {
			 // Meta rows are deleted before user data rows. A failure in either try block is only
			 // logged, so the step still reaches the inserts.
			 jdbcTemplate.update(this.deleteAppUserMeta, new Object[] { grpId });
			 int cnt= jdbcTemplate.update(this.deleteAppUserData, new Object[] { grpId });
			 logger.info("delete dummy app user Data : {}", cnt);

		} catch (Exception e) {
			logger.error("error : {}", e);
		}
		 try {
			 int cnt= jdbcTemplate.update(this.deleteDummyUser, new Object[] { grpId } );
			 logger.info("delete dummy date : {}", cnt);

		} catch (Exception e) {
			logger.error("error : {}", e);
		}
	
		logger.info("insert dummy app user");
		// A batch runs when i is a multiple of commitCount and at the last user, so a trailing
		// remainder gets a smaller batch. With 2500 users and a commitCount of 1000, three batches
		// run. A commitCount of 0 throws on the modulo.
		for (int i = 1; i <= this.gengerateUserCount; i++) {
			if (i > 0 && (i % this.commitCount == 0 || i == this.gengerateUserCount)) {
				try {
					// The batch start index rounds i - 1 down to a multiple of commitCount. With
					// commitCount 1000, i = 1000 gives 0, and i = 2500 gives 2000.
					insertAppUser((i - 1) / this.commitCount * this.commitCount);
					// startIdx is only incremented after this check, so it logs i - 1, for example
					// 999 for the first batch.
					logger.info("insert app user : {}", startIdx);
				} catch (Exception e) {
					logger.error("error : {}",e);
					throw e;
				}
			}
			startIdx++;
		}
		// Every batch was inserted (a failed one ends the step), so the loop count is the number of users.
		logger.info(" insert app user count : {}", startIdx);
		return RepeatStatus.FINISHED;
	}

	/**
	 * Runs one JDBC batch in which row k uses index startIdx + k. With startIdx 2000, row k = 0
	 * gets cust_id2000, uuid-2000 and test_token_2000.
	 */
	private void insertAppUser(final int startIdx) {
		BatchPreparedStatementSetter dummyUserSetter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setInt(1, grpId);
				ps.setInt(2, appId);
				ps.setString(3, new StringBuilder("cust_id").append(startIdx + i).toString());
				ps.setString(4, new StringBuilder("uuid-").append(startIdx + i).toString());
				ps.setString(5, new StringBuilder("test_token_").append(startIdx + i).toString());
			}

			public int getBatchSize() {
				// Caps the last batch at the users left. With 2500 users, a batch starting at
				// index 2000 gives min(1000, 500) = 500 rows.
				return Math.min(commitCount, gengerateUserCount - startIdx);
			}
		};

		jdbcTemplate.batchUpdate(this.insertDummyUser, dummyUserSetter);
	}

	public void setInsertDummyUser(String insertDummyUser) {
		this.insertDummyUser = insertDummyUser;
	}

	public void setGengerateUserCount(int gengerateUserCount) {
		this.gengerateUserCount = gengerateUserCount;
	}

	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}

	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setDeleteDummyUser(String deleteDummyUser) {
		this.deleteDummyUser = deleteDummyUser;
	}

	public void setDeleteAppUserData(String deleteAppUserData) {
		this.deleteAppUserData = deleteAppUserData;
	}

	public void setDeleteAppUserMeta(String deleteAppUserMeta) {
		this.deleteAppUserMeta = deleteAppUserMeta;
	}
}
