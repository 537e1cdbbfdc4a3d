/*
 * Fires the three feedback jobs and checks how each one writes delivery results back to the send
 * tables. The push feedback job drains a Redis list of JSON results for one app key and updates
 * the send rows, the schedule counters, the agent log and the send queue. The update job applies
 * results staged in TB_FEEDBACK_RAW. The APNs job marks listed tokens of iOS apps inactive. The
 * Redis list is emptied before and after each test, and the helpers reuse one id across related
 * rows so each row can be looked up by the id it was created with.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;

/**
 * The feedback jobs as their schedulers launch them; app key fbtest-9001.
 */
public class FeedbackJobTest extends AbstractJobTest {

	/**
	 * Redis list read by the push feedback job for the app whose key is fbtest-9001.
	 */
	private static final String FEEDBACK_KEY = "feedback:fbtest-9001";

	@Value("${redis.host}")
	private String redisHost;
	@Value("${redis.port}")
	private int redisPort;
	@Value("${gateways.apns.uninstalled}")
	private String apnsUninstalled;

	/**
	 * Deleting the list before and after each test keeps entries from an earlier or failed run
	 * from being read as this test's feedback.
	 */
	@Before
	@After
	public void clean() {
		try (Jedis jedis = new Jedis(redisHost, redisPort)) {
			jedis.del(FEEDBACK_KEY);
		}
	}

	/**
	 * The base info row and the schedule row share one id, so a test passes a single number and
	 * the PROC_TYPE it wants.
	 */
	private void insertSchedule(long id, String procType) {
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, PROC_TYPE) VALUES (?, 9001, ?)", id, procType);
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID) VALUES (?, ?)", id, id);
	}

	/**
	 * The send row id doubles as its APP_USER_ID, and every row points at message 9001.
	 */
	private void insertSendRaw(long id, long scheduleId, String state, String code) {
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, APP_USER_ID, SEND_STATE, PUSH_RESULT_CD) VALUES (?, ?, 9001, ?, ?, ?)",
				id, scheduleId, id, state, code);
	}

	private Map<String, Object> sendRaw(long id) {
		return jdbcTemplate.queryForMap("SELECT SEND_STATE, PUSH_RESULT_CD, RCV_TIME FROM TB_SEND_RAW WHERE ID = ?", id);
	}

	private Map<String, Object> counters(long scheduleId) {
		return jdbcTemplate.queryForMap("SELECT FAIL_CNT, RECV_CNT FROM TB_SEND_SCHDL WHERE ID = ?", scheduleId);
	}

	@Test
	public void pushFeedbackJobAppliesDeliveredFeedbackFromRedis() throws Exception {
		// A private app in group 9001 whose key names the Redis list the job reads.
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, PRIVATE_FLAG) VALUES (9001, 9001, 1, 'fbtest-9001', 'Y')");
		insertSchedule(9001, "T");
		for (long id = 9001; id <= 9004; id++) {
			insertSendRaw(id, 9001, "30", "3000");
		}
		// Agent log row for message 9001 and user 9001 with type S; after the run it should carry
		// type A, the receive time and code 1000.
		jdbcTemplate.update("INSERT INTO TB_AGENT_LOG (MSG_ID, APP_USER_ID, LOG_TYPE) VALUES (9001, 9001, 'S')");
		jdbcTemplate.update("UPDATE TB_SEND_BASE_INFO SET BIZ_ID = 'fbtest' WHERE ID = 9001");
		// Send row 9003 and a queue row share BIZ_ID fbtest, REQ_UID and CUST_ID; the job is
		// expected to remove the queue row and write a log row for it.
		jdbcTemplate.update("UPDATE TB_SEND_RAW SET REQ_UID = 'req-9003', CUST_ID = 'cust-9003' WHERE ID = 9003");
		jdbcTemplate.update("INSERT INTO TB_SEND_QUE (BIZ_ID, REQ_UID, CUST_ID) VALUES ('fbtest', 'req-9003', 'cust-9003')");
		long recv = 1700000000000L;
		// Formatted in the JVM's default time zone with the pattern that the job's RCV_TIME values
		// must match.
		String recvTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(recv));
		try (Jedis jedis = new Jedis(redisHost, redisPort)) {
			// Three results carry status 1000, with request ids in the C_-prefixed, unprefixed and
			// R_-prefixed forms, and all three are expected to be applied alike.
			jedis.rpush(FEEDBACK_KEY,
					"{\"request_id\":\"C_9001_9001\",\"status\":\"1000\",\"recv_time\":\"" + recv + "\",\"send_time\":\"" + (recv - 1000) + "\"}",
					"{\"request_id\":\"9001_9002\",\"status\":\"1000\",\"recv_time\":\"" + recv + "\"}",
					"{\"request_id\":\"R_9001_9003\",\"status\":\"1000\",\"recv_time\":\"" + recv + "\"}",
					"{\"request_id\":\"C_9001_9004\",\"recv_time\":\"" + recv + "\"}");
		}

		JobExecution execution = fire("pushFeedbackJobDetail", "pushFeedbackJob");

		assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		for (long id = 9001; id <= 9003; id++) {
			assertEquals("40", sendRaw(id).get("SEND_STATE"));
			assertEquals("1000", sendRaw(id).get("PUSH_RESULT_CD"));
			assertEquals(recvTime, sendRaw(id).get("RCV_TIME"));
		}
		// no status: the reader's default 3105, which the collect step drops
		assertEquals("30", sendRaw(9004).get("SEND_STATE"));
		assertEquals("3000", sendRaw(9004).get("PUSH_RESULT_CD"));
		// The three delivered rows give RECV_CNT 3; the status-less row counts as neither received
		// nor failed.
		assertEquals(0, counters(9001).get("FAIL_CNT"));
		assertEquals(3, counters(9001).get("RECV_CNT"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_FEEDBACK_RAW WHERE SCHDL_ID = 9001"));
		assertEquals(Arrays.asList("A", recvTime, "1000"), Arrays.asList(jdbcTemplate.queryForMap(
				"SELECT LOG_TYPE, RECV_TIME, RESULT_CD FROM TB_AGENT_LOG WHERE MSG_ID = 9001").values().toArray()));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_SEND_QUE WHERE BIZ_ID = 'fbtest'"));
		assertEquals(Arrays.asList("req-9003", "S", "1000", recvTime), Arrays.asList(jdbcTemplate.queryForMap(
				"SELECT REQ_UID, RTN_TYPE, RES_CD, RES_DATE FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'fbtest'").values().toArray()));
		try (Jedis jedis = new Jedis(redisHost, redisPort)) {
			// The job leaves the list empty once it has read it.
			assertEquals(0, jedis.llen(FEEDBACK_KEY).longValue());
		}
	}

	@Test
	public void pushFeedbackUpdateJobCountsReceivedAndFailedAndKeepsWaitingRows() throws Exception {
		// A W-type schedule whose results are staged in TB_FEEDBACK_RAW below, with no Redis
		// entries.
		insertSchedule(9101, "W");
		insertSendRaw(9101, 9101, "30", "3000");
		insertSendRaw(9102, 9101, "30", "3000");
		insertSendRaw(9103, 9101, "00", null);
		// Raw 9101 is delivered with code 1000, raw 9102 has no receive time and code 3105, and
		// raw 9103 is delivered while its send row is still in state 00.
		jdbcTemplate.update("INSERT INTO TB_FEEDBACK_RAW (SCHDL_ID, SEND_RAW_ID, RCV_TIME, PUSH_RESULT_CD) VALUES "
				+ "(9101, 9101, '20240101120000', '1000'), (9101, 9102, NULL, '3105'), (9101, 9103, '20240101120000', '1000')");

		JobExecution execution = fire("pushFeedbackUpdateJobDetail", "pushFeedbackUpdateJob");

		assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		// The run carries the schedule it processed as the schedule.id job parameter.
		assertEquals(Long.valueOf(9101), execution.getJobParameters().getLong("schedule.id"));
		assertEquals("40", sendRaw(9101).get("SEND_STATE"));
		assertEquals("20240101120000", sendRaw(9101).get("RCV_TIME"));
		// Code 3105 moves the row to state 41 and counts toward FAIL_CNT, so the schedule ends
		// with one received and one failed.
		assertEquals("41", sendRaw(9102).get("SEND_STATE"));
		assertEquals("3105", sendRaw(9102).get("PUSH_RESULT_CD"));
		assertEquals("00", sendRaw(9103).get("SEND_STATE"));
		assertEquals(1, counters(9101).get("FAIL_CNT"));
		assertEquals(1, counters(9101).get("RECV_CNT"));
		// the row whose send is not yet in flight waits for a later run
		assertEquals(9103, count("SELECT SEND_RAW_ID FROM TB_FEEDBACK_RAW WHERE SCHDL_ID = 9101"));
	}

	@Test
	public void apnsFeedbackJobMarksTheListedTokensOfIosAppsWithACertificateInactive() throws Exception {
		// group 9201's certificate file is missing (skipped); group 9211's is the APNs stand-in's client certificate
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, PUSH_CERT, ENC_2_PA, GCM_API_KEY1) VALUES "
				+ "(9201, 9201, 2, NULL, 'fbtest-missing.p12', 'pwd', NULL), (9211, 9211, 2, NULL, 'apns-client.p12', ?, NULL), "
				+ "(9212, 9211, 1, 'fbtest-9212', NULL, NULL, 'key')", apnsClientPassword);
		// A 64-character token, reused for all three users so that only the app, not the token,
		// decides which user is marked.
		String token = "9211".repeat(16);
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, PUSH_TOKEN) VALUES (9201, 9201, ?), (9211, 9211, ?), (9212, 9212, ?)",
				token, token, token);
		// the stand-in's feedback service sends this line once, then removes it from the file
		answer(apnsUninstalled, token + " 2024-01-31T10:00:00Z");

		JobExecution execution = fire("apnsFeedbackJobDetail", "apnsFeedbackJob");

		assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		// Only the user of the iOS app whose certificate loaded is set to N; the Android user in
		// the same group and the user of the app without a certificate file keep Y.
		assertEquals("[9201 Y, 9211 N, 9212 Y]", rows("SELECT ID || ' ' || TOKEN_ACTIVE_FLAG FROM TB_APP_USER WHERE ID IN (9201, 9211, 9212) ORDER BY ID"));
	}
}
