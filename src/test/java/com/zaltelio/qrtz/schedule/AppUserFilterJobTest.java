/*
 * Fires appUserFilterJob through its Quartz job detail over a queue that holds two of an app's
 * three users. It then checks each user's DEL_YN, the app's FILTER_CNT and that the queue has been
 * emptied.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * The app-user filter job, launched by CronJobScheduler, over users that the send writers queued.
 */
public class AppUserFilterJobTest extends AbstractJobTest {

	@Test
	public void filterJobUpdatesQueuedUsersAndEmptiesTheQueue() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID) VALUES (6900, 6900, 1)");
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID) VALUES (6900001, 6900), (6900002, 6900), (6900003, 6900)");
		// Users 6900001 and 6900002 are queued; 6900003 is left out of the queue.
		jdbcTemplate.update("INSERT INTO TB_APP_USER_FILTER (GRP_ID, APP_ID, APP_USER_ID) VALUES (6900, 6900, 6900001), (6900, 6900, 6900002)");

		assertEquals(BatchStatus.COMPLETED, fire("appUserFilterJobDetail", "appUserFilterJob").getStatus());

		assertEquals("[N, N, Y]", rows("SELECT DEL_YN FROM TB_APP_USER WHERE ID BETWEEN 6900001 AND 6900003 ORDER BY ID"));
		// FILTER_CNT matches the two queued rows.
		assertEquals(2, count("SELECT FILTER_CNT FROM TB_APP WHERE ID = 6900"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_APP_USER_FILTER"));
	}
}
