/*
 * Runs once at the start of a job to seed the job-level execution context for processing the user
 * message tables. It reads the lowest and highest expired message ids with a configured query and
 * stores them under MIN_MSG_ID and MAX_MSG_ID. It also stores index 0 and the first configured
 * table name. TruncateUserMsgPartitionTasklet later reads MIN_MSG_ID and MAX_MSG_ID from the same
 * context.
 */
package com.zaltelio.batch.tasklet;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <pre>
 * Job 시작시에 Context 초기화
 * </pre>
 *
 */
public class InitUserMsgBackupTasklet implements Tasklet {

	private static Logger logger = LoggerFactory.getLogger(InitUserMsgBackupTasklet.class);

	private String[] userMsgTables;

	@Value("${db.delete.cycle}")
	private int dbDeleteCycle;

	private String selectMaxExpiredMsgId;
	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {

		// Values go into the job's context, not the step's, so later steps of the same job can
		// read them.
		ExecutionContext exeContext = chunkContext.getStepContext().getStepExecution().getJobExecution()
				.getExecutionContext();

		long minExpiredId = 0L;
		long maxExpiredId = 0L;
		// Both placeholders of the query are bound to the same delete-cycle value. queryForMap
		// needs exactly one result row, or it throws and fails the step.
		Map<String, Object> map = jdbcTemplate.queryForMap(selectMaxExpiredMsgId,
				new Object[]{dbDeleteCycle,dbDeleteCycle});
		// Going through toString accepts any numeric column type, but a null MIN_MSG_ID or
		// MAX_MSG_ID column throws NullPointerException here.
		minExpiredId = Long.parseLong(map.get("MIN_MSG_ID").toString());
		maxExpiredId = Long.parseLong(map.get("MAX_MSG_ID").toString());
		int startMsgTableIdx = 0;
		exeContext.putInt("USER_MSG_IDX", startMsgTableIdx);
		// userMsgTables must hold at least one name, or index 0 throws
		// ArrayIndexOutOfBoundsException.
		exeContext.putString("USER_MSG_TABLE", userMsgTables[startMsgTableIdx]);
		exeContext.putLong("MIN_MSG_ID", minExpiredId);
		exeContext.putLong("MAX_MSG_ID", maxExpiredId);
		logger.info("USER_MSG_TABLE {} MAX_ID :{}, MIN_ID :{}", userMsgTables[startMsgTableIdx], maxExpiredId,
				minExpiredId);
		return RepeatStatus.FINISHED;
	}


	public void setUserMsgTables(String[] userMsgTables) {
		this.userMsgTables = userMsgTables;
	}

	public void setSelectMaxExpiredMsgId(String selectMaxExpiredMsgId) {
		this.selectMaxExpiredMsgId = selectMaxExpiredMsgId;
	}

}
