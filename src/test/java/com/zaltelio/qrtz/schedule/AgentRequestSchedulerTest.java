/*
 * Fires agentRequestJob through its Quartz job detail. It checks the base, message, schedule,
 * target and send rows that the job makes or extends from agent requests, and the agent log rows
 * it writes per target. One test then fires the bulk send job and follows those rows on. The
 * checks read whole tables and rely on AbstractJobTest emptying them first.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * Agent campaigns of app group 10001 (a private Android app, users cust1 and cust2) whose requests become send rows.
 * Campaign n's requests are n + 1...
 */
public class AgentRequestSchedulerTest extends AbstractJobTest {

	@Before
	public void setUp() {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, APP_GRP_KEY) VALUES (10001, 'agent-grp')");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1, PRIVATE_FLAG) VALUES (10001, 10001, 1, 'agent-app', 'gcm-key', 'Y')");
		// Both users keep their messages in table 01; a target such as nobody has no user row at
		// all.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN, MSG_TABLE) VALUES (10001, 10001, 'cust1', 'token1', '01'), (10002, 10001, 'cust2', 'token2', '01')");
	}

	@Test
	public void newCampaignGetsBaseAndScheduleAndSendRowsThatTheBulkJobSends() throws Exception {
		campaign(10010, null, "N", "cust1", "cust2", "nobody");

		assertEquals(BatchStatus.COMPLETED, fire("agentRequestJobDetail", "agentRequestJob").getStatus());

		// Expects one new base with PROC_TYPE T and SEND_TYPE C and a non-marketing message. Its
		// schedule is at SEND_FLAG 20 with target 2, since nobody matches no user, plus target
		// state 40 and targeting sequence 1.
		assertEquals("TC Title/N 20 target=2 40 seq=1", row("SELECT B.PROC_TYPE || B.SEND_TYPE || ' ' || M.PUSH_TITLE || '/' || M.MKT_FLAG"
				+ " || ' ' || S.SEND_FLAG || ' target=' || S.TARGET_CNT || ' ' || T.TARGET_STATE || ' seq=' || C.TARGETING_SEQ FROM TB_AGENT_CAMP C"
				+ " JOIN TB_SEND_BASE_INFO B ON B.ID = C.BASE_ID JOIN TB_MSG M ON M.ID = B.MSG_ID JOIN TB_SEND_SCHDL S ON S.BASE_INFO_ID = B.ID"
				+ " JOIN TB_TARGET_SCHDL T ON T.ID = S.TARGET_ID AND T.SEND_SCHEDULE_ID = S.ID WHERE C.ID = 10010"));
		// REQ_UID carries the request id: cust1 is request 10011 and cust2 is 10012, both waiting
		// at 00, while nobody (10013) gets no send row.
		assertEquals(Arrays.asList("cust1/10011/00", "cust2/10012/00"), raws());
		// One G row for each matched user, one G row with no customer id, and an A row with 5000
		// for the unmatched target.
		assertEquals(Arrays.asList("G/cust1/", "G/cust2/", "G//", "A/nobody/5000"), logs());
		assertEquals(0, count("SELECT COUNT(*) FROM TB_AGENT_REQUEST WHERE PROC_FLAG = 'N'"));

		fire("bulkSendJobDetail", "multicastPushSendJob");
		// The bulk send takes both rows to 30, and their G log rows become S with 3000; the other
		// two log rows stay as they were.
		assertEquals(Arrays.asList("cust1/10011/30", "cust2/10012/30"), raws());
		assertEquals(Arrays.asList("S/cust1/3000", "S/cust2/3000", "G//", "A/nobody/5000"), logs());
	}

	@Test
	public void campaignWithABaseAddsItsRequestsToTheBaseSchedule() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, PUSH_TITLE, PUSH_MSG) VALUES (10020, 'T', 'Title', 'Hello')");
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE, PROC_TYPE, AGENT_CAMP_ID) VALUES (10020, 10001, 10020, 'C', 'T', 10020)");
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG, RESERVE_DATE, TARGET_CNT) VALUES (10020, 10020, '40', now(), 5)");
		campaign(10020, 10020, "N", "cust1");

		assertEquals(BatchStatus.COMPLETED, fire("agentRequestJobDetail", "agentRequestJob").getStatus());

		// No second base is made; the schedule returns to SEND_FLAG 20, and its target count grows
		// from 5 to 6 by the one request.
		assertEquals("1 20 target=6", row("SELECT (SELECT COUNT(*) FROM TB_SEND_BASE_INFO) || ' ' || SEND_FLAG || ' target=' || TARGET_CNT"
				+ " FROM TB_SEND_SCHDL WHERE ID = 10020"));
		assertEquals("[cust1/10021/00]", rows("SELECT CUST_ID || '/' || REQ_UID || '/' || SEND_STATE FROM TB_SEND_RAW WHERE SCHDL_ID = 10020 AND MSG_ID = 10020"));
	}

	@Test
	public void marketingCampaignSkipsUsersWhoRefuseMarketing() throws Exception {
		// Only cust2 (user 10002) gets MKT_FLAG Y; cust1's flag stays as setUp inserted it.
		jdbcTemplate.update("UPDATE TB_APP_USER SET MKT_FLAG = 'Y' WHERE ID = 10002");
		campaign(10030, null, "Y", "cust1", "cust2");

		fire("agentRequestJobDetail", "agentRequestJob");

		assertEquals(Arrays.asList("cust2/10032/00"), raws());
		// cust1 gets an A log row with 4401 and no send row.
		assertEquals(Arrays.asList("G/cust1/", "G/cust2/", "A/cust1/4401"), logs());
		// The only message row carries the campaign's MKT_FLAG Y.
		assertEquals("Y", row("SELECT MKT_FLAG FROM TB_MSG"));
	}

	/** An agent campaign of group 10001 (with its base, or none) and one request per target, ids campaign + 1... */
	private void campaign(int id, Integer baseId, String mktFlag, String... targets) {
		// A null baseId inserts a campaign without a base; client, group, message type and texts
		// are the same in every test.
		jdbcTemplate.update("INSERT INTO TB_AGENT_CAMP (ID, CLIENT_ID, GRP_ID, BASE_ID, MKT_FLAG, MSG_TYPE, PUSH_TITLE, PUSH_MSG, MSG_TEXT, RICH_PUSH_MSG, USER_LOGIN)"
				+ " VALUES (?, 'client', 10001, ?, ?, 'T', 'Title', 'Hello', 'text', 'rich', 'admin')", id, baseId, mktFlag);
		for (int i = 0; i < targets.length; i++) {
			// Request ids run from campaign + 1 in target order: campaign 10010 with three targets
			// gives 10011, 10012 and 10013.
			jdbcTemplate.update("INSERT INTO TB_AGENT_REQUEST (ID, CAMP_ID, MESSAGE_KEY, SEND_KEY, TARGET) VALUES (?, ?, 'mk', 'sk', ?)", id + 1 + i, id, targets[i]);
		}
	}

	private List<String> raws() {
		return jdbcTemplate.queryForList("SELECT CUST_ID || '/' || REQ_UID || '/' || SEND_STATE FROM TB_SEND_RAW ORDER BY ID", String.class);
	}

	private List<String> logs() {
		// A null RESULT_CD shows as an empty last part, as in G/cust1/.
		return jdbcTemplate.queryForList("SELECT LOG_TYPE || '/' || CUST_ID || '/' || COALESCE(RESULT_CD, '') FROM TB_AGENT_LOG ORDER BY ID", String.class);
	}
}
