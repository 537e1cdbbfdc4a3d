/*
 * Each test inserts a send schedule of app group 6001 with schedule(), and its users and send rows
 * with users(). It fires a bulk send job through its Quartz job detail and checks the rows'
 * SEND_STATE/PUSH_RESULT_CD and the schedule's counters. Settings read by the step-scoped writers,
 * and the JVM's default time zone, are changed around a single fire() only and restored in finally
 * blocks. Redis is reached directly to seed and read the subscriber set.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Value;

import redis.clients.jedis.Jedis;

/**
 * Bulk sends of an Android app on the private push server (the in-process stand-in answers each push
 * SUCCESS, so rows end in-flight: 30/3000); iOS and GCM sends reach the GCM/APNs stand-in (stubs/gateways.sh).
 * Users and rows: schedule * 1000 + n.
 */
public class BulkSendSchedulerTest extends AbstractJobTest {

	/**
	 * Redis host and port from the program's settings, used to seed and read the subscriber set.
	 */
	@Value("${redis.host}")
	private String redisHost;
	@Value("${redis.port}")
	private int redisPort;
	/**
	 * Answer files of the GCM and APNs gateways, filled for one test at a time through answer().
	 */
	@Value("${gateways.gcm.answers}")
	private String gcmAnswers;
	@Value("${gateways.apns.invalid}")
	private String apnsInvalid;

	@Before
	public void setUp() {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, APP_GRP_KEY) VALUES (6001, 'bulk-grp')");
		// PLAT_ID 1 with PRIVATE_FLAG Y, which one test clears to send through GCM instead.
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1, PRIVATE_FLAG) VALUES (6001, 6001, 1, 'bulk-app', 'gcm-key', 'Y')");
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, MSG_PUSH_TYPE, PUSH_TITLE, PUSH_MSG, MKT_FLAG) VALUES (6001, 'T', 'PM', 'Title', 'Hello', 'N')");
	}

	@Test
	public void bulkSendJobSendsAndCountsEveryRow() throws Exception {
		schedule(6010, "W", 0, "N");
		users(6010, 4);
		// Only row 6010004 has no message table, and it is the one that ends 41/5000.
		jdbcTemplate.update("UPDATE TB_SEND_RAW SET MSG_TABLE = NULL WHERE ID = 6010004");

		assertEquals(BatchStatus.COMPLETED, fire("bulkSendJobDetail", "multicastPushSendJob").getStatus());

		assertEquals("[30/3000, 30/3000, 30/3000, 41/5000]", sendStates(6010));
		// Three rows in flight and one failed: success and android are 3, fail is 1, and SEND_FLAG
		// goes from 20 to 40.
		assertEquals("40 send=4 success=3 fail=1 inflight=3 android=3", counters(6010));
		// TB_USER_MSG and TB_TODAY_SEND_RAW get all four rows, the failed one included.
		assertEquals(4, count("SELECT COUNT(*) FROM TB_USER_MSG WHERE SCHDL_ID = 6010"));
		assertEquals(4, count("SELECT COUNT(*) FROM TB_TODAY_SEND_RAW WHERE GRP_ID = 6001"));
	}

	@Test
	public void zaltelioBulkSendJobAnswersTheApiRows() throws Exception {
		// PROC_TYPE A here, where the other tests use W.
		schedule(6060, "A", 0, "N");
		users(6060, 2);
		// API rows for both customers of message 6001.
		jdbcTemplate.update("INSERT INTO TB_API_PUSH_RAW (MSG_ID, CUST_ID) VALUES (6001, 'cust1'), (6001, 'cust2')");

		assertEquals(BatchStatus.COMPLETED, fire("aspZaltelioBulkSendJobDetail", "aspZaltelioMulticastPushSendJob").getStatus());

		assertEquals("[30/3000, 30/3000]", sendStates(6060));
		assertEquals("40 send=2 success=2 fail=0 inflight=2 android=2", counters(6060));
		// Each API row gets push result 3000 and the SENDING detail.
		assertEquals("[3000/SENDING, 3000/SENDING]",
				rows("SELECT PUSH_RESULT_CD || '/' || SEND_STATE_DETAIL FROM TB_API_PUSH_RAW WHERE MSG_ID = 6001 ORDER BY CUST_ID"));
	}

	@Test
	public void dividedSendGoesOnAtTheNextReserveTimeUntilNoRowIsLeft() throws Exception {
		// DIVIDE_CNT 20 for 40 rows, with the DIVIDE_CYCLE_TIME 10 that schedule() sets.
		schedule(6020, "W", 20, "N");
		users(6020, 40);

		fire("bulkSendJobDetail", "multicastPushSendJob");
		// The first run sends 20 rows, leaves 20 at 00, and keeps SEND_FLAG at 20.
		assertEquals(20, count("SELECT COUNT(*) FROM TB_SEND_RAW WHERE SCHDL_ID = 6020 AND SEND_STATE = '00'"));
		assertEquals("20 send=20 success=20 fail=0 inflight=20 android=20", counters(6020));
		// The reserve date moves more than nine minutes ahead, in line with the cycle time of 10.
		assertEquals(1, count("SELECT COUNT(*) FROM TB_SEND_SCHDL WHERE ID = 6020 AND RESERVE_DATE > now() + interval '9 minutes'"));

		// the next reserve time has come, in a later five-second bucket of the scheduler
		jdbcTemplate.update("UPDATE TB_SEND_SCHDL SET RESERVE_DATE = now() WHERE ID = 6020");
		fireInNextBucket("bulkSendJobDetail", "multicastPushSendJob", 5000);
		// The second run sends the last 20, so all 40 rows end 30/3000 and SEND_FLAG becomes 40.
		assertEquals(Collections.nCopies(40, "30/3000").toString(), sendStates(6020));
		assertEquals("40 send=40 success=40 fail=0 inflight=40 android=40", counters(6020));
	}

	@Test
	public void stopRequestStopsTheSendAt32() throws Exception {
		schedule(6030, "W", 0, "N");
		users(6030, 150);
		Future<JobExecution> execution;
		try (Connection lock = jdbcTemplate.getDataSource().getConnection()) {
			// hold the first chunk at its first row, ask to stop, then let it go
			lock.setAutoCommit(false);
			lock.createStatement().execute("SELECT ID FROM TB_SEND_RAW WHERE ID = 6030001 FOR UPDATE");
			// fire() runs on another thread, because this thread must keep the lock and then
			// release it.
			execution = Executors.newSingleThreadExecutor().submit(() -> fire("bulkSendJobDetail", "multicastPushSendJob"));
			// Waits up to 600 × 100 ms = 60 s for a session of this database to wait on a lock,
			// which is taken as the job reaching row 6030001.
			for (int i = 0; i < 600 && count("SELECT COUNT(*) FROM pg_stat_activity WHERE datname = current_database() AND wait_event_type = 'Lock'") == 0; i++) {
				Thread.sleep(100);
			}
			// SEND_FLAG 31 is set while the job is held, so the stop request is in place before
			// its first chunk goes on.
			jdbcTemplate.update("UPDATE TB_SEND_SCHDL SET SEND_FLAG = '31' WHERE ID = 6030");
			// The rollback drops the row lock and lets the held job go on; the try block then
			// closes the connection.
			lock.rollback();
		}

		assertEquals(BatchStatus.STOPPED, execution.get().getStatus());
		// The run sends 100 of the 150 rows before stopping, ends at SEND_FLAG 32, and leaves 50
		// rows at 00.
		assertEquals("32 send=100 success=100 fail=0 inflight=100 android=100", counters(6030));
		assertEquals(50, count("SELECT COUNT(*) FROM TB_SEND_RAW WHERE SCHDL_ID = 6030 AND SEND_STATE = '00'"));
	}

	@Test
	public void deniedAndAlreadyPushedTodayUsersAreNotPushed() throws Exception {
		// TODAY_SEND_FILTER_FLAG is Y, so users already pushed today are held back.
		schedule(6040, "W", 0, "Y");
		users(6040, 3);
		// a notice message (MKT_FLAG 'N') to a user who refuses notices; a user pushed earlier today
		jdbcTemplate.update("UPDATE TB_APP_USER SET NOTI_FLAG = 'N' WHERE ID = 6040001");
		jdbcTemplate.update("INSERT INTO TB_TODAY_SEND_RAW (GRP_ID, APP_USER_ID) VALUES (6001, 6040002)");

		fire("bulkSendJobDetail", "multicastPushSendJob");

		// User 6040001 is denied (45/4400), 6040002 is held back as pushed today (90/9000), and
		// only 6040003 is sent.
		assertEquals("[45/4400, 90/9000, 30/3000]", sendStates(6040));
		assertEquals("40 send=2 success=1 fail=0 inflight=1 android=1", counters(6040));
		// Each of the two filters is counted once on the schedule.
		assertEquals("deny=1 today=1", row("SELECT 'deny=' || DENY_CNT || ' today=' || TODAY_FILTER_CNT FROM TB_SEND_SCHDL WHERE ID = 6040"));
	}

	@Test
	public void paidAppPaysItsSuccessesFromItsBalance() throws Exception {
		// The balance starts at 100 remaining, with USED_CNT left unset.
		jdbcTemplate.update("INSERT INTO TB_WEB_USER (ID, REMAIN_CNT) VALUES (6001, 100)");
		jdbcTemplate.update("UPDATE TB_APP_GRP SET PAY_STATUS = 'PAID', WEB_USER_ID = 6001 WHERE ID = 6001");
		schedule(6050, "W", 0, "N");
		users(6050, 3);

		fire("bulkSendJobDetail", "multicastPushSendJob");

		// Three successes move 3 from remaining to used: 100 - 3 = 97, and the used payment and
		// the schedule record the same 3 and 97.
		assertEquals("97/3", row("SELECT REMAIN_CNT || '/' || USED_CNT FROM TB_WEB_USER WHERE ID = 6001"));
		assertEquals(3, count("SELECT USED_CNT FROM TB_USED_PAYMENT WHERE SCHDL_ID = 6050"));
		assertEquals(97, count("SELECT REMAIN_CNT FROM TB_SEND_SCHDL WHERE ID = 6050"));
	}

	@Test
	public void iosUserWithAnInvalidTokenIsQueuedForTheFilterAndLeavesTheSubscribers() throws Exception {
		// A second app of the group with PLAT_ID 2, holding the client certificate and its
		// password encrypted by the program's own encryptor.
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, PUSH_CERT, ENC_2_PA) VALUES (6002, 6001, 2, 'apns-client.p12', ?)",
				apnsClientPassword);
		schedule(6070, "W", 0, "N");
		users(6070, 2);
		// Row 6070001 gets a token of 64 hex digits and row 6070002 the token bad.
		jdbcTemplate.update("UPDATE TB_SEND_RAW SET APP_ID = 6002, TO_TOKEN = CASE WHEN ID = 6070001 THEN repeat('ab', 32) ELSE 'bad' END WHERE SCHDL_ID = 6070");
		// the APNs stand-in refuses the first token too, but javapns reads its error packet only when the connection
		// stops, after the row is recorded: the row keeps 1000
		answer(apnsInvalid, "ab".repeat(32));
		try (Jedis jedis = new Jedis(redisHost, redisPort)) {
			// User 6070002 starts in the subscriber set keyed by APP_KEY bulk-app.
			jedis.sadd("subscriber:bulk-app", "6070002");

			fire("bulkSendJobDetail", "multicastPushSendJob");

			// The bad-token user has left the subscriber set after the send.
			assertFalse(jedis.sismember("subscriber:bulk-app", "6070002"));
		}
		// Row 6070001 ends 40/1000 and 6070002 fails with 1002; the app is iOS, so android stays 0
		// and nothing stays in flight.
		assertEquals("[40/1000, 41/1002]", sendStates(6070));
		assertEquals("40 send=2 success=1 fail=1 inflight=0 android=0", counters(6070));
		assertEquals(1, count("SELECT COUNT(*) FROM TB_APP_USER_FILTER WHERE APP_ID = 6002 AND APP_USER_ID = 6070002"));
	}

	@Test
	public void androidAppOffThePrivateServerIsSentThroughGcm() throws Exception {
		// PRIVATE_FLAG N takes the Android app off the private server.
		jdbcTemplate.update("UPDATE TB_APP SET PRIVATE_FLAG = 'N' WHERE ID = 6001");
		schedule(6080, "W", 0, "N");
		users(6080, 2);
		// Only row 6080002's token is answered NotRegistered.
		jdbcTemplate.update("UPDATE TB_SEND_RAW SET TO_TOKEN = 'bulk-not-registered' WHERE ID = 6080002");
		answer(gcmAnswers, "bulk-not-registered NotRegistered");
		// the writer reaches GCM only with fail.gcm.resend (false by default); it is step-scoped, so each run makes it
		// anew from the setting: set the setting for this run only
		String gcmResend = System.setProperty("fail.gcm.resend", "true");
		try {
			fire("bulkSendJobDetail", "multicastPushSendJob");
		} finally {
			// gcmResend holds the value from before this test; null means the property was not
			// set, so it is cleared rather than set back.
			if (gcmResend == null) {
				System.clearProperty("fail.gcm.resend");
			} else {
				System.setProperty("fail.gcm.resend", gcmResend);
			}
		}

		// The registered row succeeds through GCM with 1000 and nothing stays in flight; the
		// NotRegistered row ends 41/2006 and counts as neither success nor fail.
		assertEquals("[40/1000, 41/2006]", sendStates(6080));
		assertEquals("40 send=2 success=1 fail=0 inflight=0 android=1", counters(6080));
		assertEquals(1, count("SELECT COUNT(*) FROM TB_APP_USER_FILTER WHERE APP_ID = 6001 AND APP_USER_ID = 6080002"));
	}

	@Test
	public void autoBlockFromMidnightHoldsTheSendAtMidnight() throws Exception {
		schedule(6090, "W", 0, "N");
		users(6090, 1);
		// AUTO_BLOCK_START 0 and AUTO_BLOCK_END 2 give the blocked span that the send has to fall
		// into.
		jdbcTemplate.update("UPDATE TB_SEND_BASE_INFO SET AUTO_BLOCK_FLAG = 'Y', AUTO_BLOCK_START = '0', AUTO_BLOCK_END = '2' WHERE ID = 6090");
		// A reserve date one day back, so the schedule is due whatever the local time.
		jdbcTemplate.update("UPDATE TB_SEND_SCHDL SET RESERVE_DATE = now() - INTERVAL '1 day' WHERE ID = 6090");
		// the writer takes the hour in the JVM's zone: run in a zone where it is now between 00:00 and 00:59
		TimeZone zone = TimeZone.getDefault();
		// For UTC hour h the offset is -h when h is 12 or less, and 24 - h above that: at 05 UTC
		// the zone is UTC-5, at 20 UTC it is UTC+4, and the local hour is 0 either way.
		int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour <= 12 ? -hour : 24 - hour)));
		try {
			fire("bulkSendJobDetail", "multicastPushSendJob");
		} finally {
			// The default zone is restored even if fire() throws, so later tests run in the JVM's
			// own zone.
			TimeZone.setDefault(zone);
		}

		// The row stays unsent and SEND_FLAG stays 20.
		assertEquals("[00/]", sendStates(6090));
		assertEquals("20", row("SELECT SEND_FLAG FROM TB_SEND_SCHDL WHERE ID = 6090"));
	}

	/** A campaign send schedule of app group 6001, due now. */
	private void schedule(int id, String procType, int divideCnt, String todaySendFilterFlag) {
		// PROC_TYPE, the today-send filter flag and DIVIDE_CNT change from test to test; SEND_FLAG
		// 20 and DIVIDE_CYCLE_TIME 10 are the same for every schedule.
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE, PROC_TYPE, TODAY_SEND_FILTER_FLAG) VALUES (?, 6001, 6001, 'C', ?, ?)",
				id, procType, todaySendFilterFlag);
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG, RESERVE_DATE, DIVIDE_CNT, DIVIDE_CYCLE_TIME) VALUES (?, ?, '20', now(), ?, 10)",
				id, id, divideCnt);
	}

	/** count app users (cust1, cust2...) of app 6001 and their send rows, as targeting leaves them. */
	private void users(int scheduleId, int count) {
		// Ids are scheduleId * 1000 + N: users(6010, 4) makes users and rows 6010001 to 6010004,
		// with tokens token1 to token4.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN) SELECT ? * 1000 + N, 6001, 'cust' || N, 'token' || N FROM generate_series(1, ?) N",
				scheduleId, count);
		// The send rows leave SEND_STATE and PUSH_RESULT_CD unset and all use message table 01.
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, APP_ID, APP_USER_ID, TO_TOKEN, MSG_TABLE) "
				+ "SELECT ? * 1000 + N, ?, 6001, 6001, ? * 1000 + N, 'token' || N, '01' FROM generate_series(1, ?) N", scheduleId, scheduleId, scheduleId, count);
	}

	private String counters(int scheduleId) {
		return row("SELECT SEND_FLAG || ' send=' || SEND_CNT || ' success=' || SUCCESS_CNT || ' fail=' || FAIL_CNT"
				+ " || ' inflight=' || PRIVATE_INFLIGHT_CNT || ' android=' || ANDROID_SUCCESS_CNT FROM TB_SEND_SCHDL WHERE ID = ?", scheduleId);
	}
}
