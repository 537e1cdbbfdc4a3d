/*
 * Runs the realtime push jobs through their Quartz job details and checks the rows each one leaves
 * behind: the plain realtime send, the resend that closes private pushes still in flight, and the
 * send that turns a failed push into an SMS request. Each test seeds its own apps, users, a send
 * base and TB_SEND_QUE rows with the helpers at the end. The queue rows reach the base through its
 * BIZ_ID, "rt8-" plus the base id, which every assertion on TB_SEND_QUE and TB_SEND_QUE_LOG
 * filters by.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * The realtime family's jobs, each launched by its scheduler.
 */
public class RealtimeSchedulersTest extends AbstractJobTest {

	@Test
	public void realtimeSendPutsThePushesOnTheRequestQueue() throws Exception {
		// App 8001 is platform 2 in group 8001. Its third user has an empty push token, so only
		// two pushes reach the topic file, and u3 goes to the queue log instead.
		app(8001, 8001, 2);
		user(8001, 8001, "rt8-c1", "tok-1");
		user(8002, 8001, "rt8-c2", "tok-2");
		user(8003, 8001, "rt8-c3", "");
		base(8001, "R", "N");
		que(8001, "u1", "rt8-c1", null, null);
		que(8001, "u2", "rt8-c2", null, null);
		que(8001, "u3", "rt8-c3", null, null);
		// The request queue named on the base, rt8-req, is read back as a JSON-lines file under
		// tas.kafka.dir. Deleting it first keeps lines from an earlier run out of the count of 2.
		Path topic = Paths.get(System.getProperty("tas.kafka.dir"), "rt8-req.jsonl");
		Files.deleteIfExists(topic);

		assertEquals(BatchStatus.COMPLETED, fire("realtimeSendJobDetail", "realtimePushSendJob").getStatus());

		// Only the two users with a token get send rows, both in state 31 with 3001.
		assertEquals("[31 3001 rt8-c1, 31 3001 rt8-c2]", rows("SELECT SEND_STATE || ' ' || PUSH_RESULT_CD || ' ' || CUST_ID FROM TB_SEND_RAW "
				+ "WHERE SCHDL_ID IN (SELECT ID FROM TB_SEND_SCHDL WHERE BASE_INFO_ID = 8001) ORDER BY ID"));
		// The schedule and its base both end at 40, with 2 targeted and 2 sent.
		assertEquals("[40 2 2 40]", rows("SELECT S.SEND_FLAG || ' ' || TARGET_CNT || ' ' || SEND_CNT || ' ' || B.SEND_FLAG "
				+ "FROM TB_SEND_SCHDL S JOIN TB_SEND_BASE_INFO B ON B.ID = S.BASE_INFO_ID WHERE B.ID = 8001"));
		// Queue rows of pushes that went out stay in TB_SEND_QUE, marked TARGET_YN Y, while the
		// token-less u3 is moved to the log with 5000.
		assertEquals("[u1 Y, u2 Y]", rows("SELECT REQ_UID || ' ' || TARGET_YN FROM TB_SEND_QUE WHERE BIZ_ID = 'rt8-8001' ORDER BY ID"));
		assertEquals("[u3 5000]", rows("SELECT REQ_UID || ' ' || RES_CD FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'rt8-8001'"));
		List<String> payloads = Files.readAllLines(topic);
		assertEquals(2, payloads.size());
		// one-to-one pushes go out in the order of the writer's message-id map, not of the queue
		assertTrue(payloads.toString(), payloads.stream().anyMatch(p -> p.contains("\"requestUid\":\"u1\"") && p.contains("\"reportQueue\":\"rt8-rep\"")));
	}

	@Test
	public void realtimeResendClosesPrivatePushesLeftInFlight() throws Exception {
		// One app, platform 1, on the private server. The schedule starts with 2 successes and 2
		// pushes in flight, and its two send rows were sent an hour earlier in state 30 with 3000.
		app(8101, 8101, 1);
		user(8101, 8101, "rt8-c1", "tok-1");
		user(8102, 8101, "rt8-c2", "tok-2");
		base(8101, "R", "N");
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG, SUCCESS_CNT, PRIVATE_INFLIGHT_CNT) VALUES (8101, 8101, '40', 2, 2)");
		for (int i = 1; i <= 2; i++) {
			jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, APP_ID, APP_USER_ID, CUST_ID, REQ_UID, MSG_TABLE, SEND_STATE, PUSH_RESULT_CD, "
					+ "SEND_DATE) VALUES (?, 8101, 8101, 8101, ?, ?, ?, '00', '30', '3000', now() - INTERVAL '1 hour')", 8100 + i, 8100 + i, "rt8-c" + i, "u" + i);
			que(8101, "u" + i, "rt8-c" + i, null, null);
		}
		// The queue rows are marked as targeted, as a send would have left them. The resend
		// removes them from TB_SEND_QUE and logs each one with 7000.
		jdbcTemplate.update("UPDATE TB_SEND_QUE SET TARGET_YN = 'Y' WHERE BIZ_ID = 'rt8-8101'");

		assertEquals(BatchStatus.COMPLETED, fire("realtimeResendJobDetail", "realtimePushResendJob").getStatus());

		// Both in-flight rows are closed as failures: SUCCESS_CNT drops from 2 to 0, FAIL_CNT
		// rises to 2 and PRIVATE_INFLIGHT_CNT reaches 0.
		assertEquals("[41/7000, 41/7000]", sendStates(8101));
		assertEquals("[0 2 0]", rows("SELECT SUCCESS_CNT || ' ' || FAIL_CNT || ' ' || PRIVATE_INFLIGHT_CNT FROM TB_SEND_SCHDL WHERE ID = 8101"));
		assertEquals("[]", rows("SELECT REQ_UID FROM TB_SEND_QUE WHERE BIZ_ID = 'rt8-8101'"));
		assertEquals("[u1 7000, u2 7000]", rows("SELECT REQ_UID || ' ' || RES_CD FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'rt8-8101' ORDER BY REQ_UID"));
	}

	/**
	 * Android goes to the private server; the iOS app has no certificate, so its push fails (1111) and, its queue
	 * row asking for it, becomes an SMS request to an 11-digit number.
	 */
	@Test
	public void zaltelioSendPushesPrivatelyAndTurnsAFailedPushIntoAnSms() throws Exception {
		// Group 8201 has app 8201 on platform 1 and app 8202 on platform 2. Each of the two users
		// is on its own app.
		app(8201, 8201, 1);
		app(8202, 8201, 2);
		user(8201, 8201, "rt8-c1", "tok-1");
		user(8202, 8202, "rt8-c2", "tok-2");
		base(8201, "AR", "Y");
		que(8201, "u1", "rt8-c1", null, null);
		// Only u2's queue row asks for an SMS and gives a phone number with dashes. The agent
		// request expects it as 01012345678, and the sender appears as 15881234, taken from the
		// queue row's 1588-1234 rather than the base's FROM_PHONE.
		que(8201, "u2", "rt8-c2", "Y", "010-1234-5678");

		assertEquals(BatchStatus.COMPLETED, fire("zaltelioRealtimeSendJobDetail", "aspZaltelioRealtimePushSendJob").getStatus());

		assertEquals("[30 3000 rt8-c1, 41 1111 rt8-c2]", rows("SELECT SEND_STATE || ' ' || PUSH_RESULT_CD || ' ' || CUST_ID FROM TB_SEND_RAW "
				+ "WHERE SCHDL_ID IN (SELECT ID FROM TB_SEND_SCHDL WHERE BASE_INFO_ID = 8201) ORDER BY ID"));
		// One SMS is requested and none fails, and the schedule still ends at 40.
		assertEquals("[40 1 0]", rows("SELECT SEND_FLAG || ' ' || SMS_REQUEST_CNT || ' ' || SMS_FAIL_CNT FROM TB_SEND_SCHDL WHERE BASE_INFO_ID = 8201"));
		assertEquals("[u1 Y]", rows("SELECT REQ_UID || ' ' || TARGET_YN FROM TB_SEND_QUE WHERE BIZ_ID = 'rt8-8201'"));
		assertEquals("[u2 1111]", rows("SELECT REQ_UID || ' ' || RES_CD FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'rt8-8201'"));
		// Joins the API SMS row to the agent request by SMS key and to the send row by REF_ID.
		// Requiring equal customer ids ties the SMS to u2's own push row.
		assertEquals("[01012345678 15881234 sms u2 0000]", rows("SELECT A.RECEIVER || ' ' || A.SENDER || ' ' || A.CONTENT || ' ' || S.SMS_RESULT_CD "
				+ "FROM TB_API_SMS_RAW S JOIN TB_SMS_AGENT_REQUEST A ON A.MSG_SEQ = S.SMS_KEY JOIN TB_SEND_RAW R ON R.ID = A.REF_ID "
				+ "WHERE S.BIZ_ID = 'rt8-8201' AND R.CUST_ID = S.CUST_ID"));
	}

	/** PLAT_ID 2 is iOS (its certificate file does not exist), else Android; both on the private server. */
	private void app(int id, int grpId, int platId) {
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, PUSH_CERT, ENC_2_PA, GCM_API_KEY1, PRIVATE_FLAG) "
				+ "VALUES (?, ?, ?, 'rt8-app', 'rt8-none.p12', 'x', 'rt8-key', 'Y')", id, grpId, platId);
	}

	private void user(int id, int appId, String custId, String token) {
		// Every user gets message table 00 and all three flags Y.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN, MSG_TABLE, MSG_FLAG, NOTI_FLAG, MKT_FLAG) "
				+ "VALUES (?, ?, ?, ?, '00', 'Y', 'Y', 'Y')", id, appId, custId, token);
	}

	/** A realtime base (app group = id) with a one-to-one message: each queue row brings its own title and text. */
	private void base(int id, String sendType, String smsWhenFailed) {
		// The message's title and text are the placeholders ${TITLE} and ${MSG}, and the queue
		// rows supply the values.
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, MSG_PUSH_TYPE, PUSH_TITLE, PUSH_MSG, MSG_UID) VALUES (?, 'T', 'P', '${TITLE}', '${MSG}', ?)",
				id, "rt8-msg-" + id);
		// The base id doubles as group id and message id. BIZ_ID "rt8-" plus the id is the key
		// that que uses for its rows.
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE, BIZ_ID, FROM_PHONE, SMS_SEND_FLAG_FAIL, REQUEST_QUEUE, REPORT_QUEUE) "
				+ "VALUES (?, ?, ?, ?, ?, '02-123-4567', ?, 'rt8-req', 'rt8-rep')", id, id, id, sendType, "rt8-" + id, smsWhenFailed);
	}

	private void que(int baseId, String reqUid, String custId, String smsFlag, String toPhone) {
		// Each queue row's push text and SMS content embed its request uid, "push u1" or "sms u2";
		// the SMS assertion reads "sms u2" back from the agent request.
		jdbcTemplate.update("INSERT INTO TB_SEND_QUE (BIZ_ID, REQ_UID, CUST_ID, PUSH_TITLE, PUSH_MSG, SMS_SEND_FLAG, TO_PHONE, FROM_PHONE, SMS_CONTENT) "
				+ "VALUES (?, ?, ?, 'title', ?, ?, ?, '1588-1234', ?)", "rt8-" + baseId, reqUid, custId, "push " + reqUid, smsFlag, toPhone, "sms " + reqUid);
	}
}
