/*
 * Fires the three test-data jobs for group 16000 and checks the rows they leave. The insert job
 * replaces the group's users with four new ones and drops their data rows. The generating job
 * writes five users, each with one data row and one session row. The delete job clears all four
 * user tables for the group. Tests that draw ids from SEQ_APP_USER set the sequence first.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * The test-data jobs on group 16000 (test.properties: 4 users inserted in batches of 2; 5 users generated from id 16000).
 */
public class DummyUserJobTest extends AbstractJobTest {

	@Test
	public void insertDummyUserJobReplacesTheGroupsUsersNumberedFromZero() throws Exception {
		// A leftover user and its data row that the insert job must remove: afterwards only the
		// four new users and no data rows remain for the group.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, GRP_ID, APP_ID, CUST_ID) VALUES (16999, 16000, 16000, 'old')");
		jdbcTemplate.update("INSERT INTO TB_APP_USER_DATA (APP_USER_ID, GRP_ID, CUST_ID) VALUES (16999, 16000, 'old')");
		// the job's ids come from the sequence: keep them in this test's range
		jdbcTemplate.queryForObject("SELECT setval('SEQ_APP_USER', 16500)", Long.class);

		assertEquals(BatchStatus.COMPLETED, fire("insertDummyUserJobDetail", "insertDummyUserJob").getStatus());
		// Ordered by sequence id, the four users carry suffixes 0 to 3 in insertion order, each
		// with a matching cust id, uuid and token.
		assertEquals("[cust_id0 uuid-0 test_token_0, cust_id1 uuid-1 test_token_1, cust_id2 uuid-2 test_token_2, cust_id3 uuid-3 test_token_3]",
				rows("SELECT CUST_ID || ' ' || UUID || ' ' || PUSH_TOKEN FROM TB_APP_USER WHERE GRP_ID = 16000 AND APP_ID = 16000 ORDER BY ID"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_APP_USER_DATA WHERE GRP_ID = 16000"));
	}

	@Test
	public void dummyUserJobWritesUsersWithOneDataAndSessionRowEach() throws Exception {
		// Set below 16000 so that the final last_value check shows the job itself moved the
		// sequence; the users then get ids 16000 to 16004.
		jdbcTemplate.queryForObject("SELECT setval('SEQ_APP_USER', 15990)", Long.class);

		assertEquals(BatchStatus.COMPLETED, fire("dummyUserJobDetail", "dummyUserJob").getStatus());
		assertEquals("[16000 custId-16000 16000, 16001 custId-16001 16001, 16002 custId-16002 16002, 16003 custId-16003 16003, "
				+ "16004 custId-16004 16004]", rows("SELECT U.ID || ' ' || U.CUST_ID || ' ' || D.APP_USER_ID FROM TB_APP_USER U"
						+ " JOIN TB_APP_USER_DATA D ON D.CUST_ID = U.CUST_ID AND D.GRP_ID = 16000 WHERE U.GRP_ID = 16000 ORDER BY U.ID"));
		assertEquals(5, count("SELECT COUNT(*) FROM TB_USER_SESS_RAW WHERE GRP_ID = 16000"));
		// the sequence was advanced to startUserId
		assertEquals(16000, count("SELECT last_value FROM SEQ_APP_USER"));
	}

	@Test
	public void deleteDummyUserJobRemovesTheGroupsUsersAndTheirRows() throws Exception {
		// Two users, each with one row in every table the delete job clears.
		for (int id = 16010; id <= 16011; id++) {
			jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, GRP_ID, APP_ID, CUST_ID) VALUES (?, 16000, 16000, ?)", id, "custId-" + id);
			jdbcTemplate.update("INSERT INTO TB_APP_USER_META (APP_USER_ID) VALUES (?)", id);
			jdbcTemplate.update("INSERT INTO TB_APP_USER_DATA (APP_USER_ID, GRP_ID, CUST_ID) VALUES (?, 16000, ?)", id, "custId-" + id);
			jdbcTemplate.update("INSERT INTO TB_USER_SESS_RAW (GRP_ID, CUST_ID) VALUES (16000, ?)", "custId-" + id);
		}

		assertEquals(BatchStatus.COMPLETED, fire("deleteDummyUserJobDetail", "deleteDummyUserJob").getStatus());
		// The four counts are summed, so a row left in any of the tables fails the check.
		assertEquals(0, count("SELECT (SELECT COUNT(*) FROM TB_APP_USER WHERE GRP_ID = 16000)"
				+ " + (SELECT COUNT(*) FROM TB_APP_USER_META WHERE APP_USER_ID IN (16010, 16011))"
				+ " + (SELECT COUNT(*) FROM TB_APP_USER_DATA WHERE GRP_ID = 16000)"
				+ " + (SELECT COUNT(*) FROM TB_USER_SESS_RAW WHERE GRP_ID = 16000)"));
	}
}
