package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;

/**
 * The app-user filter job, launched by CronJobScheduler, over users that the send writers queued. Ids 6900-6999.
 */
public class AppUserFilterJobTest extends AbstractJobTest {

	@Test
	public void filterJobUpdatesQueuedUsersAndEmptiesTheQueue() throws Exception {
		jdbcTemplate.update("DELETE FROM TB_APP_USER WHERE ID BETWEEN 6900001 AND 6900003");
		jdbcTemplate.update("DELETE FROM TB_APP WHERE ID = 6900");
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID) VALUES (6900, 6900, 1)");
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID) VALUES (6900001, 6900), (6900002, 6900), (6900003, 6900)");
		jdbcTemplate.update("INSERT INTO TB_APP_USER_FILTER (GRP_ID, APP_ID, APP_USER_ID) VALUES (6900, 6900, 6900001), (6900, 6900, 6900002)");

		assertEquals(BatchStatus.COMPLETED, fire("appUserFilterJobDetail", "appUserFilterJob").getStatus());

		assertEquals(Arrays.asList("N", "N", "Y"), jdbcTemplate.queryForList(
				"SELECT DEL_YN FROM TB_APP_USER WHERE ID BETWEEN 6900001 AND 6900003 ORDER BY ID", String.class));
		assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("SELECT FILTER_CNT FROM TB_APP WHERE ID = 6900", Integer.class));
		assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM TB_APP_USER_FILTER", Integer.class));
	}
}
