/*
 * Each test builds a sent campaign schedule with sent() and fires multicastPushResendJob through
 * its Quartz job detail. It then reads the rows' SEND_STATE/PUSH_RESULT_CD and the schedule's
 * counters. The cases are a paid group's refund, a divided schedule resent through GCM, and a row
 * not yet past its time to live.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.beans.factory.annotation.Value;

/**
 * Bulk resends of sent schedules whose rows are left in flight on the private server (30/3000) past their time to
 * live. Users and rows: schedule * 1000 + n.
 */
public class BulkResendSchedulerTest extends AbstractJobTest {

	/**
	 * Path of the GCM answer file that answer() adds lines to for a single test.
	 */
	@Value("${gateways.gcm.answers}")
	private String gcmAnswers;

	@Before
	public void setUp() {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, APP_GRP_KEY) VALUES (7001, 'resend-grp')");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1, PRIVATE_FLAG) VALUES (7001, 7001, 1, 'resend-app', 'gcm-key', 'Y')");
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, MSG_PUSH_TYPE, PUSH_TITLE, PUSH_MSG, MKT_FLAG) VALUES (7001, 'T', 'PM', 'Title', 'Hello', 'N')");
	}

	@Test
	public void resendJobClosesTheRowsLeftInFlightAndRefundsThem() throws Exception {
		// Balance before the run: 96 left and 4 used, which matches the used payment of 4 for
		// schedule 7010.
		jdbcTemplate.update("INSERT INTO TB_WEB_USER (ID, REMAIN_CNT, USED_CNT) VALUES (7001, 96, 4)");
		jdbcTemplate.update("UPDATE TB_APP_GRP SET PAY_STATUS = 'PAID', WEB_USER_ID = 7001 WHERE ID = 7001");
		jdbcTemplate.update("INSERT INTO TB_USED_PAYMENT (ID, SCHDL_ID, USED_CNT) VALUES ('u7010', 7010, 4)");
		sent(7010, "40", 0, "30", "30", "30", "40");

		assertEquals(BatchStatus.COMPLETED, fire("bulkResendJobDetail", "multicastPushResendJob").getStatus());

		// The three in-flight rows close as failed with 7000; the row already at 40 keeps 1000.
		assertEquals("[41/7000, 41/7000, 41/7000, 40/1000]", sendStates(7010));
		// sent() left success=4, android=4 and inflight=3; the three closed rows move from success
		// to fail, giving 1, 1 and 3, with inflight 0.
		assertEquals("40 send=4 success=1 fail=3 inflight=0 deleted=0 android=1", counters(7010));
		// The three failures are refunded: remaining 96 + 3 = 99, used 4 - 3 = 1, and REFUND_CNT
		// is 3.
		assertEquals("99/1 refund=3", row("SELECT W.REMAIN_CNT || '/' || W.USED_CNT || ' refund=' || P.REFUND_CNT"
				+ " FROM TB_WEB_USER W, TB_USED_PAYMENT P WHERE W.ID = 7001 AND P.SCHDL_ID = 7010"));
	}

	@Test
	public void gcmResendsTheFirstDivideCountOfADividedScheduleWhichStaysWaiting() throws Exception {
		// Only row 7020002's token is answered NotRegistered.
		answer(gcmAnswers, "resend-token-7020002 NotRegistered");
		// DIVIDE_CNT 2 over three in-flight rows and one unsent row.
		sent(7020, "20", 2, "30", "30", "30", "00");

		// the step-scoped writer reads use.multicast.private.timeout.resend.gcm at each run (a system property wins):
		// on for this run only, so that the other tests keep the setting's default (7000)
		System.setProperty("use.multicast.private.timeout.resend.gcm", "true");
		try {
			assertEquals(BatchStatus.COMPLETED, fire("bulkResendJobDetail", "multicastPushResendJob").getStatus());
		} finally {
			System.clearProperty("use.multicast.private.timeout.resend.gcm");
		}

		// Only the first two rows are resent: 7020001 succeeds with 1000 and 7020002 fails with
		// 2006, while 7020003 stays in flight and 7020004 stays unsent.
		assertEquals("[40/1000, 41/2006, 30/3000, 00/]", sendStates(7020));
		// From send=3, success=3 and inflight=3, the NotRegistered row leaves success and is
		// counted as deleted rather than failed: success=2, inflight=1, and SEND_FLAG stays 20.
		assertEquals("20 send=3 success=2 fail=0 inflight=1 deleted=1 android=2", counters(7020));
		// The unregistered user is queued for the app-user filter job.
		assertEquals(1, count("SELECT COUNT(*) FROM TB_APP_USER_FILTER WHERE APP_ID = 7001 AND APP_USER_ID = 7020002"));
	}

	@Test
	public void runWithNothingToResendEndsTheSchedule() throws Exception {
		sent(7030, "40", 0, "30");
		// in flight, but not yet for the message's time to live (0: 720 seconds)
		jdbcTemplate.update("UPDATE TB_SEND_RAW SET SEND_DATE = now() WHERE SCHDL_ID = 7030");

		assertEquals(BatchStatus.COMPLETED, fire("bulkResendJobDetail", "multicastPushResendJob").getStatus());

		// The row stays in flight, and the counters stay as sent() set them.
		assertEquals("[30/3000]", sendStates(7030));
		assertEquals("40 send=1 success=1 fail=0 inflight=1 deleted=0 android=1", counters(7030));
	}

	/**
	 * A campaign schedule of app group 7001 as the bulk send leaves it (rows in the given states, sent an hour ago;
	 * its counters), its resend date come.
	 */
	private void sent(int id, String sendFlag, int divideCnt, String... states) {
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE) VALUES (?, 7001, 7001, 'C')", id);
		// A RESEND_DATE one minute back makes the schedule due for resend; DIVIDE_CYCLE_TIME is
		// 60.
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG, RESERVE_DATE, RESEND_DATE, DIVIDE_CNT, DIVIDE_CYCLE_TIME)"
				+ " VALUES (?, ?, ?, now() + interval '1 hour', now() - interval '1 minute', ?, 60)", id, id, sendFlag, divideCnt);
		for (int n = 1; n <= states.length; n++) {
			// Row and user ids are schedule * 1000 + n: schedule 7010 gives 7010001 to 7010004.
			long rowId = id * 1000L + n;
			String state = states[n - 1];
			jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN) VALUES (?, 7001, ?, ?)", rowId, "cust" + n, "resend-token-" + rowId);
			// A SEND_DATE one hour back puts the in-flight rows past their time to live;
			// PUSH_RESULT_CD is 3000 for 30, 1000 for 40, and null for any other state.
			jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, APP_ID, APP_USER_ID, TO_TOKEN, MSG_TABLE, SEND_STATE, PUSH_RESULT_CD, SEND_DATE)"
					+ " VALUES (?, ?, 7001, 7001, ?, ?, '01', ?, ?, now() - interval '1 hour')", rowId, id, rowId, "resend-token-" + rowId, state,
					"30".equals(state) ? "3000" : "40".equals(state) ? "1000" : null);
		}
		// SEND_CNT, SUCCESS_CNT and ANDROID_SUCCESS_CNT become the count of rows not at 00, and
		// PRIVATE_INFLIGHT_CNT the count of rows at 30; for schedule 7020 both are 3.
		jdbcTemplate.update("UPDATE TB_SEND_SCHDL SET SEND_CNT = R.SENT, SUCCESS_CNT = R.SENT, ANDROID_SUCCESS_CNT = R.SENT, PRIVATE_INFLIGHT_CNT = R.INFLIGHT"
				+ " FROM (SELECT COUNT(*) FILTER (WHERE SEND_STATE <> '00') AS SENT, COUNT(*) FILTER (WHERE SEND_STATE = '30') AS INFLIGHT"
				+ " FROM TB_SEND_RAW WHERE SCHDL_ID = ?) R WHERE ID = ?", id, id);
	}

	private String counters(int scheduleId) {
		return row("SELECT SEND_FLAG || ' send=' || SEND_CNT || ' success=' || SUCCESS_CNT || ' fail=' || FAIL_CNT"
				+ " || ' inflight=' || PRIVATE_INFLIGHT_CNT || ' deleted=' || DELETE_APP_CNT || ' android=' || ANDROID_SUCCESS_CNT"
				+ " FROM TB_SEND_SCHDL WHERE ID = ?", scheduleId);
	}
}
