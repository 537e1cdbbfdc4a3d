package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * The event family's jobs, each launched by its scheduler. The app is on the private push server (its in-process
 * stand-in answers 3000 for each user).
 */
public class EventSchedulersTest extends AbstractJobTest {

	@Test
	public void eventPushSendsTheQueuedUsersFromACopyOfTheMessage() throws Exception {
		app(11001);
		user(11001, 11001, "tok-1", 0);
		user(11002, 11001, "tok-2", 0);
		user(11003, 11001, "", 0);
		base(11001, null);
		for (int i = 1; i <= 3; i++) {
			jdbcTemplate.update("INSERT INTO TB_SEND_QUE (BIZ_ID, REQ_UID, CUST_ID, APP_USER_ID) VALUES ('ev11-11001', ?, ?, ?)", "u" + i, "ev11-c" + (11000 + i), 11000 + i);
		}

		assertEquals(BatchStatus.COMPLETED, fire("eventPushSendJobDetail", "aspEventPushSendJob").getStatus());

		assertEquals("[30 3000 ev11-c11001 in-app map1 Y N, 30 3000 ev11-c11002 in-app map1 Y N]", rows("SELECT R.SEND_STATE || ' ' || R.PUSH_RESULT_CD || ' ' || R.CUST_ID "
				+ "|| ' ' || M.MSG_TEXT || ' ' || M.MAP1 || ' ' || M.POPUP_FLAG || ' ' || M.MKT_FLAG FROM TB_SEND_RAW R JOIN TB_MSG M ON M.ID = R.MSG_ID "
				+ "WHERE M.PARENT_MSG_ID = 11001 ORDER BY R.ID"));
		assertEquals("[40 2 2 40]", rows("SELECT S.SEND_FLAG || ' ' || TARGET_CNT || ' ' || SEND_CNT || ' ' || B.SEND_FLAG "
				+ "FROM TB_SEND_SCHDL S JOIN TB_SEND_BASE_INFO B ON B.ID = S.BASE_INFO_ID WHERE B.ID = 11001"));
		assertEquals("[u1 Y, u2 Y]", rows("SELECT REQ_UID || ' ' || TARGET_YN FROM TB_SEND_QUE WHERE BIZ_ID = 'ev11-11001' ORDER BY ID"));
		assertEquals("[u3 5000 11003]", rows("SELECT REQ_UID || ' ' || RES_CD || ' ' || APP_USER_ID FROM TB_SEND_QUE_LOG WHERE BIZ_ID = 'ev11-11001'"));
	}

	/** 30 days: a user unused for 40 days is queued; one unused for 5 days, or sent to since his last session, is not. */
	@Test
	public void longTermQueuesOnlyUsersPastThePeriod() throws Exception {
		app(11101);
		user(11101, 11101, "tok-1", 40);
		user(11102, 11101, "tok-2", 5);
		user(11103, 11101, "tok-3", 40);
		base(11101, "30");
		jdbcTemplate.update("INSERT INTO TB_SEND_QUE_LOG (BIZ_ID, APP_USER_ID, RES_CD, RES_DATE) "
				+ "VALUES ('ev11-11101', 11103, '1000', to_char(now() - INTERVAL '10 days', 'YYYYMMDDHH24MISS'))");

		assertEquals(BatchStatus.COMPLETED, fire("longTermUnusedUsersJobDetail", "aspLongTermUnusedUsersJob").getStatus());

		assertEquals("[11101 ev11-c11101 title push N]", rows("SELECT APP_USER_ID || ' ' || CUST_ID || ' ' || PUSH_TITLE || ' ' || PUSH_MSG || ' ' || TARGET_YN "
				+ "FROM TB_SEND_QUE WHERE BIZ_ID = 'ev11-11101'"));
		assertEquals("[30]", rows("SELECT SEND_FLAG FROM TB_SEND_BASE_INFO WHERE ID = 11101"));
	}

	/** An Android app (group = id) on the private push server. */
	private void app(int id) {
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1, PRIVATE_FLAG) VALUES (?, ?, 1, 'ev11-app', 'ev11-key', 'Y')", id, id);
	}

	/** A user of the app whose last session was that many days ago. */
	private void user(int id, int appId, String token, int daysUnused) {
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN, MSG_TABLE, MSG_FLAG, NOTI_FLAG, MKT_FLAG) "
				+ "VALUES (?, ?, ?, ?, '00', 'Y', 'Y', 'Y')", id, appId, "ev11-c" + id, token);
		jdbcTemplate.update("INSERT INTO TB_APP_USER_DATA (APP_USER_ID, CUST_ID, LAST_SESS_DATE) VALUES (?, ?, to_char(CURRENT_DATE - ?, 'YYYYMMDD'))",
				id, "ev11-c" + id, daysUnused);
	}

	/** An event base (app group = id) and its message; a long-term one when daysUnused is given. */
	private void base(int id, String daysUnused) {
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, MSG_TYPE, MSG_PUSH_TYPE, PUSH_TITLE, PUSH_MSG, MSG_TEXT, MAP1, POPUP_FLAG, MKT_FLAG) "
				+ "VALUES (?, 'T', 'P', 'title', 'push', 'in-app', 'map1', 'Y', 'N')", id);
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, SEND_TYPE, BIZ_ID, TRIGGER_TYPE_DETAIL) VALUES (?, ?, ?, 'E', ?, ?)",
				id, id, id, "ev11-" + id, daysUnused);
	}
}
