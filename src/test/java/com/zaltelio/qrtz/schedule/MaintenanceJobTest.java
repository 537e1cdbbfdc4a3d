/*
 * Fires the maintenance jobs and checks what each one removes or rewrites: old send schedules with
 * their raws, expired user messages, old batch history, today's send and push-target tables,
 * expired send-queue rows, old send raws, duplicate push tokens, and web-user contracts. The two
 * removeSendScheduleJob runs go through fireInNextBucket. The TRUNCATE run switches fields on two
 * shared beans and restores them in a finally block. The helpers build schedules with their raws,
 * build Spring Batch instances and executions back-dated by days, and count a job's runs of one
 * step.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import com.zaltelio.batch.decision.DeleteSendRawDecider;
import com.zaltelio.batch.tasklet.TruncateSendRawPartitionTasklet;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The maintenance jobs, each fired through its CronJobScheduler JobDetail (whose runs are told apart by a 4-second time bucket).
 * The truncate run has a raw at 2160000001, past the first send-raw partition and past 2^31.
 */
public class MaintenanceJobTest extends AbstractJobTest {

	/**
	 * Shared singletons from the test context; the TRUNCATE test rewrites their fields and must
	 * put them back.
	 */
	@Autowired
	private DeleteSendRawDecider deleteSendRawDecider;
	@Autowired
	private TruncateSendRawPartitionTasklet truncateSendRawPartitionTasklet;

	@Test
	public void removeSendScheduleJobDeletesTheRawRangeThenEachOldSchedule() throws Exception {
		// Three schedules are 31 to 40 days old and one was made today; only the new one and its
		// raw 13006 should remain.
		schedule(13001, 40, 13001, 13002);
		schedule(13002, 35, 13003, 13004);
		schedule(13003, 31, 13005);
		schedule(13004, 0, 13006);

		// 4000 is the 4-second bucket width in milliseconds, passed so that this run starts in a
		// bucket of its own.
		JobExecution run = fireInNextBucket("removeSendScheduleJobDetail", "removeSendScheduleJob", 4000);

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[13004]", rows("SELECT ID FROM TB_SEND_SCHDL WHERE ID BETWEEN 13000 AND 13999"));
		assertEquals("[13006]", rows("SELECT ID FROM TB_SEND_RAW WHERE SCHDL_ID BETWEEN 13000 AND 13999"));
		// The job records the removed ids as a comma list in its execution context, and
		// removeSendScheduleStep runs once per id, so the two counts must agree.
		String removed = run.getExecutionContext().getString("remove.schedule.ids");
		assertTrue(removed, removed.contains("13001,13002,13003"));
		assertEquals(removed.split(",").length, stepRuns(run, "removeSendScheduleStep"));
		// Under the default DELETE type the partition-truncate step does not run.
		assertEquals(0, stepRuns(run, "truncateSendRawPartitionStep"));
	}

	/** Switches the two beans that read raw.data.delete.type to TRUNCATE for this run only: the context is shared. */
	@Test
	public void removeSendScheduleJobOnTruncateLogsThePartitionsAndKeepsTheRaws() throws Exception {
		// 2160000001 exceeds 2^31 (2147483648), so it must be passed as a long; it falls in a
		// different partition from raw 13011.
		schedule(13011, 40, 13011, 2160000001L);
		// Captures the tasklet's log lines, because the test checks the logged TRUNCATE statements
		// while the raws themselves stay in place.
		ListAppender<ILoggingEvent> log = new ListAppender<ILoggingEvent>();
		log.start();
		Logger logger = (Logger) LoggerFactory.getLogger(TruncateSendRawPartitionTasklet.class);
		logger.addAppender(log);
		// The decider's truncate permission and delete type and the tasklet's delete type are all
		// switched; the finally block restores false and DELETE so that later tests in the shared
		// context see the defaults.
		ReflectionTestUtils.setField(deleteSendRawDecider, "isPermissionTableTruncate", true);
		ReflectionTestUtils.setField(deleteSendRawDecider, "deleteType", "TRUNCATE");
		ReflectionTestUtils.setField(truncateSendRawPartitionTasklet, "deleteType", "TRUNCATE");
		JobExecution run;
		try {
			run = fireInNextBucket("removeSendScheduleJobDetail", "removeSendScheduleJob", 4000);
		} finally {
			logger.detachAppender(log);
			ReflectionTestUtils.setField(deleteSendRawDecider, "isPermissionTableTruncate", false);
			ReflectionTestUtils.setField(deleteSendRawDecider, "deleteType", "DELETE");
			ReflectionTestUtils.setField(truncateSendRawPartitionTasklet, "deleteType", "DELETE");
		}

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		// With TRUNCATE the row-delete step is skipped, so both raws remain even though their
		// schedule is removed.
		assertEquals(0, stepRuns(run, "deleteSendRawStep"));
		assertEquals("[13011, 2160000001]", rows("SELECT ID FROM TB_SEND_RAW WHERE SCHDL_ID = 13011 ORDER BY ID"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_SEND_SCHDL WHERE ID = 13011"));
		List<String> logged = new ArrayList<String>();
		for (ILoggingEvent event : log.list) {
			logged.add(event.getFormattedMessage());
		}
		// One statement for each partition holding a raw, each named by a 14-digit zero-padded
		// number: one for 13011 and one for 2160000001.
		assertTrue(logged.contains("execute TRUNCATE TABLE TB_SEND_RAW_P00000000000001"));
		assertTrue(logged.contains("execute TRUNCATE TABLE TB_SEND_RAW_P00002150000001"));
	}

	@Test
	public void removeUserMsgJobDeletesTheExpiredMessagesOfEachTable() throws Exception {
		// Messages 13001 and 13002 are 40 and 31 days old and 13003 is new; user messages 13001
		// (table 00) and 13003 (table 01) point at the old ones, so each table keeps only its row
		// for the new message.
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, REG_DATE) VALUES (13001, now() - INTERVAL '40 days'), "
				+ "(13002, now() - INTERVAL '31 days'), (13003, now())");
		jdbcTemplate.update("INSERT INTO TB_USER_MSG (ID, MSG_TABLE, MSG_ID) VALUES (13001, '00', 13001), (13002, '00', 13003), (13003, '01', 13002), (13004, '01', 13003)");

		JobExecution run = fire("removeUserMsgJobDetail", "removeUserMsgJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[13002]", rows("SELECT ID FROM TB_USER_MSG_00 WHERE ID BETWEEN 13000 AND 13999"));
		assertEquals("[13004]", rows("SELECT ID FROM TB_USER_MSG_01 WHERE ID BETWEEN 13000 AND 13999"));
		// deleteUserMsgStep runs once for each of the two message tables.
		assertEquals(2, stepRuns(run, "deleteUserMsgStep"));
	}

	@Test
	public void removeBatchJobHistoryJobDeletesOldExecutionsAndTheirLastInstance() throws Exception {
		// Instance gone has only a 40-day-old execution; instance kept has a 40-day-old and a
		// 1-day-old one. Both old executions go, gone loses its instance because none of its
		// executions remain, and kept survives through keptNew.
		long gone = instance();
		long goneExecution = execution(gone, 40);
		long kept = instance();
		long keptOld = execution(kept, 40);
		long keptNew = execution(kept, 1);

		JobExecution run = fire("removeBatchJobHistoryJobDetail", "removeBatchJobHistoryJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[" + kept + "]", rows("SELECT JOB_INSTANCE_ID FROM BATCH_JOB_INSTANCE WHERE JOB_INSTANCE_ID IN ("
				+ gone + ", " + kept + ")"));
		assertEquals("[" + keptNew + "]", rows("SELECT JOB_EXECUTION_ID FROM BATCH_JOB_EXECUTION WHERE JOB_EXECUTION_ID IN ("
				+ goneExecution + ", " + keptOld + ", " + keptNew + ")"));
		assertEquals("[" + keptNew + "]", rows("SELECT JOB_EXECUTION_ID FROM BATCH_STEP_EXECUTION WHERE JOB_EXECUTION_ID IN ("
				+ goneExecution + ", " + keptOld + ", " + keptNew + ")"));
	}

	@Test
	public void truncateTableJobEmptiesTodaysSendsAndPushTargets() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_TODAY_SEND_RAW (GRP_ID, APP_USER_ID, CUST_ID) VALUES (13001, 13001, 'c13')");
		jdbcTemplate.update("INSERT INTO TB_PUSH_TARGET (TARGET_ID, CUST_ID) VALUES (13001, 'c13')");

		JobExecution run = fire("truncateTableJobDetail", "truncateTableJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		// The counts cover the whole tables, so the job must empty both, not only this test's
		// rows.
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM TB_TODAY_SEND_RAW) + (SELECT COUNT(*) FROM TB_PUSH_TARGET)"));
	}

	@Test
	public void removeExpireSendQueJobClosesExpiredRowsWith7000Or7500() throws Exception {
		// An SQL expression, not a value, spliced into the insert below to give a YYYYMMDDHH24MISS
		// time one hour ago.
		String past = "to_char(now() - INTERVAL '1 hour', 'YYYYMMDDHH24MISS')";
		// Expired rows with TARGET_YN Y and N go to the log with codes 7000 and 7500; the row with
		// an empty EXPIRE_TIME and the one expiring in an hour stay queued.
		jdbcTemplate.update("INSERT INTO TB_SEND_QUE (BIZ_ID, REQ_UID, CUST_ID, TARGET_YN, EXPIRE_TIME) VALUES "
				+ "('maint13', 'sent', 'c1', 'Y', " + past + "), ('maint13', 'unsent', 'c2', 'N', " + past + "), "
				+ "('maint13', 'no-expiry', 'c3', 'Y', ''), "
				+ "('maint13', 'waiting', 'c4', 'N', to_char(now() + INTERVAL '1 hour', 'YYYYMMDDHH24MISS'))");

		JobExecution run = fire("removeExpireSendQueJobDetail", "removeExpireSendQueJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[no-expiry, waiting]", rows("SELECT REQ_UID FROM TB_SEND_QUE WHERE BIZ_ID = 'maint13' ORDER BY REQ_UID"));
		assertEquals("[sent c1 S 7000, unsent c2 S 7500]", rows(
				"SELECT CONCAT_WS(' ', REQ_UID, CUST_ID, RTN_TYPE, RES_CD) FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'maint13' ORDER BY REQ_UID"));
	}

	@Test
	public void midnightDeleteSendRawJobDeletesRawsOlderThanSixMonths() throws Exception {
		// Raw 13021 is 7 months old and is deleted; raw 13022, at 5 months, stays.
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, REG_DATE) VALUES "
				+ "(13021, 13020, now() - INTERVAL '7 months'), (13022, 13020, now() - INTERVAL '5 months')");

		JobExecution run = fire("midnightDeleteSendRawJobDetail", "midnightDeleteSendRawJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[13022]", rows("SELECT ID FROM TB_SEND_RAW WHERE SCHDL_ID = 13020"));
	}

	@Test
	public void appUserCleansingJobFlagsOlderDuplicateTokensAndRecounts() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID) VALUES (13001)");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID) VALUES (13001, 13001, 1), (13002, 13001, 2)");
		// Users 13001 and 13002 share token tk-a on app 13001, user 13003 has tk-b with
		// notifications off, and user 13004 reuses tk-a on the other app, 13002.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, PUSH_TOKEN, NOTI_FLAG) VALUES (13001, 13001, 'tk-a', 'Y'), "
				+ "(13002, 13001, 'tk-a', 'Y'), (13003, 13001, 'tk-b', 'N'), (13004, 13002, 'tk-a', 'Y')");

		JobExecution run = fire("appUserCleansingJobDetail", "appUserCleansingJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[13001]", rows("SELECT ID FROM TB_APP_USER WHERE ID BETWEEN 13000 AND 13999 AND DEL_YN = 'N'"));
		// App 13001 counts 2 of its 3 users once the duplicate tk-a is dropped, one of them
		// denying notifications; app 13002 keeps its single user because its tk-a is on another
		// app; the group sums to 3.
		assertEquals("[13001 2 1, 13002 1 0]", rows("SELECT CONCAT_WS(' ', ID, USER_CNT, NOTI_DENY_CNT) FROM TB_APP WHERE GRP_ID = 13001 ORDER BY ID"));
		assertEquals(3, count("SELECT USER_CNT FROM TB_APP_GRP WHERE ID = 13001"));
	}

	@Test
	public void aspDailyBatchJobRechargesContractsAndExpiresPastDueOnes() throws Exception {
		// User 13001 is not yet due and recharges to 1000 from RECHARGE_SEND_COUNT. Among the
		// past-due users, 13002 (no recharge) expires and 13003 (recharge) goes pending, both
		// dropping to 0. User 13004 has no app group row and is left ACTIVE with 5.
		jdbcTemplate.update("INSERT INTO TB_WEB_USER (ID, USER_STATUS, RECHARGE_FLAG, RECHARGE_SEND_COUNT, REMAIN_CNT, DUE_DATE) VALUES "
				+ "(13001, 'ACTIVE', 'Y', 1000, 5, CURRENT_DATE + INTERVAL '1 year'), "
				+ "(13002, 'ACTIVE', 'N', 1000, 5, CURRENT_DATE - 1), "
				+ "(13003, 'ACTIVE', 'Y', 1000, 5, CURRENT_DATE - 1), "
				+ "(13004, 'ACTIVE', 'N', 1000, 5, CURRENT_DATE - 1)");
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, WEB_USER_ID, LICENSE_STATUS) VALUES (13002, 13002, 'ACTIVE'), "
				+ "(13003, 13003, 'ACTIVE')");

		JobExecution run = fire("aspDailyBatchJobDetail", "aspDailyBatchJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		assertEquals("[13001 ACTIVE 1000, 13002 EXPIRED 0, 13003 PENDING 0, 13004 ACTIVE 5]",
				rows("SELECT CONCAT_WS(' ', ID, USER_STATUS, REMAIN_CNT) FROM TB_WEB_USER WHERE ID BETWEEN 13000 AND 13999 ORDER BY ID"));
		// Each group takes the status of its web user.
		assertEquals("[13002 EXPIRED, 13003 PENDING]", rows("SELECT CONCAT_WS(' ', ID, LICENSE_STATUS) FROM TB_APP_GRP WHERE ID IN (13002, 13003) ORDER BY ID"));
	}

	/** A schedule registered daysAgo days ago, with its raws. */
	private void schedule(long id, int daysAgo, long... rawIds) {
		// BASE_INFO_ID is 0 and REG_DATE is now minus daysAgo days; each raw id becomes a
		// TB_SEND_RAW row on this schedule.
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, REG_DATE) VALUES (?, 0, now() - ? * INTERVAL '1 day')",
				id, daysAgo);
		for (long rawId : rawIds) {
			jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID) VALUES (?, ?)", rawId, id);
		}
	}

	private long instance() {
		// The instance id comes from BATCH_JOB_SEQ, and the JOB_KEY is built from it so keys
		// differ from one instance to the next.
		long id = jdbcTemplate.queryForObject("SELECT nextval('BATCH_JOB_SEQ')", Long.class);
		jdbcTemplate.update("INSERT INTO BATCH_JOB_INSTANCE (JOB_INSTANCE_ID, VERSION, JOB_NAME, JOB_KEY) "
				+ "VALUES (?, 0, 'maintenanceOldJob', ?)", id, "k" + id);
		return id;
	}

	/** An execution created daysAgo days ago, with its parameter, its step and both contexts. */
	private long execution(long instanceId, int daysAgo) {
		// Creates one execution with one identifying parameter, one step execution and both
		// context rows, so every batch history table holds a row tied to this execution.
		long id = jdbcTemplate.queryForObject("SELECT nextval('BATCH_JOB_EXECUTION_SEQ')", Long.class);
		jdbcTemplate.update("INSERT INTO BATCH_JOB_EXECUTION (JOB_EXECUTION_ID, VERSION, JOB_INSTANCE_ID, CREATE_TIME, STATUS) "
				+ "VALUES (?, 1, ?, now() - ? * INTERVAL '1 day', 'COMPLETED')", id, instanceId, daysAgo);
		jdbcTemplate.update("INSERT INTO BATCH_JOB_EXECUTION_PARAMS (JOB_EXECUTION_ID, TYPE_CD, KEY_NAME, LONG_VAL, IDENTIFYING) "
				+ "VALUES (?, 'LONG', 'time', 1, 'Y')", id);
		jdbcTemplate.update("INSERT INTO BATCH_JOB_EXECUTION_CONTEXT (JOB_EXECUTION_ID, SHORT_CONTEXT) VALUES (?, '{}')", id);
		long step = jdbcTemplate.queryForObject("SELECT nextval('BATCH_STEP_EXECUTION_SEQ')", Long.class);
		jdbcTemplate.update("INSERT INTO BATCH_STEP_EXECUTION (STEP_EXECUTION_ID, VERSION, STEP_NAME, JOB_EXECUTION_ID, START_TIME) "
				+ "VALUES (?, 1, 'oldStep', ?, now())", step, id);
		jdbcTemplate.update("INSERT INTO BATCH_STEP_EXECUTION_CONTEXT (STEP_EXECUTION_ID, SHORT_CONTEXT) VALUES (?, '{}')", step);
		return id;
	}

	/**
	 * Counts the run's step executions with this name; the result is 0 when the step was skipped.
	 */
	private static int stepRuns(JobExecution run, String stepName) {
		int runs = 0;
		for (StepExecution step : run.getStepExecutions()) {
			runs += step.getStepName().equals(stepName) ? 1 : 0;
		}
		return runs;
	}
}
