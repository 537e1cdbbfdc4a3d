package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * Push retries of send rows queued in TB_RESEND_RAW: an Android app on the private server (its in-process stand-in
 * answers SUCCESS) and an iOS app without a certificate. Users and rows: schedule * 1000 + n. The scheduler's runs of one
 * group are told apart by a 10-second bucket, so each test fires in a bucket of its own.
 */
public class ReSendSchedulerTest extends AbstractJobTest {

	@Before
	public void setUp() {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, APP_GRP_KEY) VALUES (7101, 'retry-grp')");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1, PRIVATE_FLAG) VALUES (7101, 7101, 1, 'retry-app', 'gcm-key', 'Y')");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, PUSH_CERT, ENC_2_PA, PRIVATE_FLAG) VALUES (7102, 7101, 2, 'no-such.p12', 'none', 'Y')");
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, MSG_PUSH_TYPE, PUSH_TITLE, PUSH_MSG) VALUES (7101, 'T', 'PM', 'Title', 'Hello')");
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE) VALUES (7110, 7101, 7101, 'C')");
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG) VALUES (7110, 7110, '40')");
		// rows 1 and 3 on the Android app, row 2 on the iOS app
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN) SELECT 7110000 + N, 7101 + (N + 1) % 2, 'cust' || N, 'token' || N"
				+ " FROM generate_series(1, 3) N");
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, APP_ID, APP_USER_ID, TO_TOKEN, MSG_TABLE, SEND_STATE, PUSH_RESULT_CD)"
				+ " SELECT ID, 7110, 7101, APP_ID, ID, PUSH_TOKEN, '01', '41', '8500' FROM TB_APP_USER WHERE ID BETWEEN 7110001 AND 7110003");
	}

	@Test
	public void retryJobResendsEachRowAndRecordsItsOwnResult() throws Exception {
		retry(7110001, "P", 2);
		retry(7110002, "A", 2);
		retry(7110003, "P", 2);

		assertEquals(BatchStatus.COMPLETED, fireInNextBucket("reSendJobDetail", "pushReSendJob", 10000).getStatus());

		// the private server's results come after the APNs one, in reverse order: each is written to its own row
		assertEquals(Arrays.asList("7110001 40/3000/s 2", "7110002 41/1111/s 2", "7110003 40/3000/s 2"), retries());
	}

	@Test
	public void rowNotSentIsQueuedAgainWhileItHasRetriesLeft() throws Exception {
		// no private server for the group, and no GCM resend (fail.gcm.resend): Android rows are not sent (8000)
		jdbcTemplate.update("UPDATE TB_APP SET PRIVATE_FLAG = 'N' WHERE GRP_ID = 7101");
		retry(7110001, "P", 2);
		retry(7110003, "P", 1);

		fireInNextBucket("reSendJobDetail", "pushReSendJob", 10000);

		assertEquals(Arrays.asList("7110001 90/8000/s 2", "7110003 90/8000/s 1", "7110001 00// 1"), retries());
	}

	private void retry(long sendRawId, String rtyTarget, int remainRtyCnt) {
		jdbcTemplate.update("INSERT INTO TB_RESEND_RAW (SEND_RAW_ID, RTY_TARGET, WORKDAY, REMAIN_RTY_CNT) VALUES (?, ?, to_char(now(), 'YYYYMMDD'), ?)",
				sendRawId, rtyTarget, remainRtyCnt);
	}

	private List<String> retries() {
		return jdbcTemplate.queryForList("SELECT SEND_RAW_ID || ' ' || MSG_STAT || '/' || COALESCE(RESULT_CD, '') || '/' || CASE WHEN ELAPSED_SEC >= 0 THEN 's' ELSE '' END"
				+ " || ' ' || REMAIN_RTY_CNT FROM TB_RESEND_RAW ORDER BY RESEND_ID", String.class);
	}
}
