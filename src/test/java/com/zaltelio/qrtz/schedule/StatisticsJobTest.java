/*
 * Fires each statistics job once against rows seeded by small helpers, then compares the aggregate
 * rows it writes. Row dates are SQL expressions spliced into the inserts (YESTERDAY, now(),
 * current_date minus n, or literals), so they follow the database clock, not the JVM's. Each test
 * uses its own group and row ids, so a job's sums pick up no rows from other tests. The rate
 * assertions also show how the rates are derived: success over sent, read over success, fail over
 * sent, and each comparison is this month's rate minus the month before.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;

/**
 * The statistics jobs, each fired through its CronJobScheduler JobDetail.
 */
public class StatisticsJobTest extends AbstractJobTest {

	/**
	 * Yesterday at 10:00, spliced into the SQL as an expression. The time sits inside yesterday,
	 * so the hour at which the test runs does not move the row to another day.
	 */
	private static final String YESTERDAY = "current_date - 1 + time '10:00'";

	@Test
	public void insertStatInfoCountsTheGroupsUsersByDeviceAndByOs() throws Exception {
		group(15001);
		// Apps 15001 and 15002 are in the same group, so two SM-G991/Android users and one
		// iPhone14/iOS user give the counts 2 and 1 for today's WORKDAY.
		app(15001, 15001, 1);
		app(15002, 15001, 2);
		user(15001, 15001, "SM-G991", "Android", "now()");
		user(15002, 15001, "SM-G991", "Android", "now()");
		user(15003, 15002, "iPhone14", "iOS", "now()");

		assertEquals(BatchStatus.COMPLETED, fire("insertStatInfoJobDetail", "insertStatInfoJob").getStatus());
		assertEquals("[SM-G991=2, iPhone14=1]", rows("SELECT DEVICE || '=' || USER_CNT FROM TB_DEVICE_STAT "
				+ "WHERE GRP_ID = 15001 AND WORKDAY = to_char(current_date, 'YYYYMMDD') ORDER BY DEVICE"));
		assertEquals("[Android=2, iOS=1]", rows("SELECT OS || '=' || USER_CNT FROM TB_OS_STAT "
				+ "WHERE GRP_ID = 15001 AND WORKDAY = to_char(current_date, 'YYYYMMDD') ORDER BY OS"));
	}

	@Test
	public void appRegistStatCountsEachWholeDayByOsAndSkipsAGroupWithoutRegistrations() throws Exception {
		group(15002);
		group(15003);
		app(15003, 15002, 1);
		app(15004, 15002, 2);
		// Two days ago, two users on the platform 1 app and one on the platform 2 app give 3/2/1.
		// Yesterday, one platform 2 user gives 1/0/1. The user registered today adds no row. Group
		// 15003 has no apps, so it gets no rows.
		user(15011, 15003, null, null, "current_date - 2");
		user(15012, 15003, null, null, "current_date - 2");
		user(15013, 15004, null, null, "current_date - 2");
		user(15014, 15004, null, null, "current_date - 1");
		user(15015, 15003, null, null, "now()");

		assertEquals(BatchStatus.COMPLETED, fire("appRegistStatJobDetail", "appRegistStatJob").getStatus());
		assertEquals("[3/2/1, 1/0/1]", rows("SELECT TOTAL_CNT || '/' || ANDROID_CNT || '/' || IOS_CNT FROM TB_APP_REGIST_STAT "
				+ "WHERE GRP_ID = 15002 AND WORKDAY >= to_char(current_date - 2, 'YYYYMMDD') ORDER BY WORKDAY"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_APP_REGIST_STAT WHERE GRP_ID = 15003"));
	}

	@Test
	public void pushOverviewSumsYesterdaysMonthAndComparesWithTheMonthBefore() throws Exception {
		group(15004);
		base(15001, 15004, "C");
		base(15002, 15004, "R");
		// Campaign schedule 15001 has five rows. The one with a null code is not counted as sent,
		// which leaves 4 sent: three successes and one failure, with one read, giving 75/33.33/25.
		raw(15001, 15001, "1000", "Y", YESTERDAY);
		raw(15002, 15001, "1000", "N", YESTERDAY);
		raw(15003, 15001, "0000", "N", YESTERDAY);
		raw(15004, 15001, "4000", "N", YESTERDAY);
		raw(15005, 15001, null, "N", YESTERDAY);
		// The realtime schedule adds one read success and one failure, 50/100/50. The group total
		// becomes 7 targeted, 6 sent, 4 succeeded, 2 read and 2 failed.
		raw(15006, 15002, "1000", "Y", YESTERDAY);
		raw(15007, 15002, "2006", "N", YESTERDAY);
		// Only the ALL row has a month before. Its rates are 60, 20 and 40.
		jdbcTemplate.update("INSERT INTO TB_PUSH_OVERVIEW (GRP_ID, WORKDAY, SEND_TYPE, SUCCESS_RATE, READ_RATE, FAIL_RATE) "
				+ "VALUES (15004, to_char(current_date - 1 - interval '1 month', 'YYYYMM'), 'ALL', 60, 20, 40)");

		assertEquals(BatchStatus.COMPLETED, fire("pushOverviewJobDetail", "pushOverviewJob").getStatus());
		String month = " FROM TB_PUSH_OVERVIEW WHERE GRP_ID = 15004 AND WORKDAY = to_char(current_date - 1, 'YYYYMM') AND SEND_TYPE = ";
		assertEquals("7/6/4/2/2", row("SELECT TARGET_CNT || '/' || SEND_CNT || '/' || SUCCESS_CNT || '/' || READ_CNT || '/' || FAIL_CNT" + month + "'ALL'"));
		// The ALL rates are 4/6 = 66.67, 2/4 = 50 and 2/6 = 33.33. Against last month's 60/20/40,
		// the comparisons are 6.67, 30 and -6.67.
		assertRates(month + "'ALL'", 66.67, 50, 33.33, 6.67, 30, -6.67);
		assertEquals("5/4/3/1/1 CAMPAIGN", row("SELECT TARGET_CNT || '/' || SEND_CNT || '/' || SUCCESS_CNT || '/' || READ_CNT || '/' || FAIL_CNT "
				+ "|| ' ' || SEND_TYPE_NAME" + month + "'C'"));
		// C and R have no row for the month before, so their comparison values equal their own
		// rates.
		assertRates(month + "'C'", 75, 33.33, 25, 75, 33.33, 25);
		assertRates(month + "'R'", 50, 100, 50, 50, 100, 50);
	}

	@Test
	public void tempPushOverviewComparesEveryMonthWithItsOwnMonthBefore() throws Exception {
		group(15005);
		base(15003, 15005, "C");
		// January has one success and one failure: 50/0/50, compared against nothing. February has
		// three successes and one failure: 75/0/25, compared against January's 50/0/50, giving 25,
		// 0 and -25.
		raw(15011, 15003, "1000", "N", "'2020-01-10'");
		raw(15012, 15003, "4000", "N", "'2020-01-10'");
		raw(15013, 15003, "1000", "N", "'2020-02-10'");
		raw(15014, 15003, "1000", "N", "'2020-02-11'");
		raw(15015, 15003, "1000", "N", "'2020-02-12'");
		raw(15016, 15003, "4000", "N", "'2020-02-12'");

		assertEquals(BatchStatus.COMPLETED, fire("tempPushOverviewJobDetail", "tempPushOverviewJob").getStatus());
		assertRates(" FROM TB_PUSH_OVERVIEW WHERE GRP_ID = 15005 AND WORKDAY = '202001' AND SEND_TYPE = 'ALL'", 50, 0, 50, 50, 0, 50);
		assertRates(" FROM TB_PUSH_OVERVIEW WHERE GRP_ID = 15005 AND WORKDAY = '202002' AND SEND_TYPE = 'ALL'", 75, 0, 25, 25, 0, -25);
		assertRates(" FROM TB_PUSH_OVERVIEW WHERE GRP_ID = 15005 AND WORKDAY = '202002' AND SEND_TYPE = 'C'", 75, 0, 25, 25, 0, -25);
	}

	@Test
	public void pushOverviewNewWritesYearMonthAndDayRowsAndSkipsAGroupWithoutSends() throws Exception {
		group(15006);
		group(15007);
		base(15004, 15006, "C");
		base(15005, 15006, "E");
		// On 20210305, two campaign rows give 2/2/1/1/1 and 50/100/50. On 20210306, one event row
		// gives 100/0/0. The month and year rows add both types up to 3/3/2/1/1, which is
		// 66.67/50/33.33.
		raw(15021, 15004, "1000", "Y", "'2021-03-05 10:00'");
		raw(15022, 15004, "4000", "N", "'2021-03-05 11:00'");
		raw(15023, 15005, "1000", "N", "'2021-03-06 10:00'");
		// a stale row of an earlier run: its day is the group's last one, so it is computed again
		jdbcTemplate.update("INSERT INTO TB_PUSH_OVERVIEW_NEW (GRP_ID, SEND_TYPE, DATE_TYPE, WORKDAY, TARGET_CNT) VALUES (15006, 'ALL', 'D', '20210305', 1)");

		// Only one D 20210305 ALL row remains, with TARGET_CNT 2, so the stale row is replaced
		// rather than added to. Send types C and E appear as CAMP and EVENT.
		assertEquals(BatchStatus.COMPLETED, fire("pushOverviewNewJobDetail", "pushOverviewNewJob").getStatus());
		assertEquals("[D 20210305 ALL 2/2/1/1/1 50/100/50, D 20210305 CAMP 2/2/1/1/1 50/100/50, D 20210306 ALL 1/1/1/0/0 100/0/0, "
				+ "D 20210306 EVENT 1/1/1/0/0 100/0/0, M 202103 ALL 3/3/2/1/1 66.67/50/33.33, M 202103 CAMP 2/2/1/1/1 50/100/50, "
				+ "M 202103 EVENT 1/1/1/0/0 100/0/0, Y 2021 ALL 3/3/2/1/1 66.67/50/33.33, Y 2021 CAMP 2/2/1/1/1 50/100/50, "
				+ "Y 2021 EVENT 1/1/1/0/0 100/0/0]",
				rows("SELECT DATE_TYPE || ' ' || WORKDAY || ' ' || SEND_TYPE || ' ' || TARGET_CNT || '/' || SEND_CNT || '/' || SUCCESS_CNT "
						+ "|| '/' || READ_CNT || '/' || FAIL_CNT || ' ' || SUCCESS_RATE || '/' || READ_RATE || '/' || FAIL_RATE "
						+ "FROM TB_PUSH_OVERVIEW_NEW WHERE GRP_ID = 15006 ORDER BY DATE_TYPE, WORKDAY, SEND_TYPE"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_PUSH_OVERVIEW_NEW WHERE GRP_ID = 15007"));
	}

	@Test
	public void sessionTimeStatCountsTheHourBeforeAndSkipsAGroupWithoutSessions() throws Exception {
		group(15008);
		group(15009);
		// the half hour of the hour before, taken once for the rows and the assertion (the job reads now() itself)
		String lastHour = "timestamp '" + LocalDateTime.now().truncatedTo(ChronoUnit.HOURS).minusMinutes(30) + "'";
		session(15008, "a", lastHour);
		session(15008, "a", lastHour);
		session(15008, "b", lastHour);
		// Customer c's session is in the current hour, so it is not counted. Group 15009's only
		// session is 90 minutes back, outside the hour before, so that group gets no row.
		session(15008, "c", "now()");
		session(15009, "d", lastHour + " - interval '1 hour'");

		assertEquals(BatchStatus.COMPLETED, fire("sessionTimeStatJobDetail", "sessionTimeStatJob").getStatus());
		// Three sessions by two distinct customers in the hour before give H 3/2.
		assertEquals("H 3/2", row("SELECT DATE_TYPE || ' ' || SESS_CNT || '/' || UQ_SESS_CNT FROM TB_SESSION_TIME_STAT WHERE GRP_ID = 15008 "
				+ "AND WORKDAY = to_char(" + lastHour + ", 'YYYYMMDD') AND DATE_VALUE = to_char(" + lastHour + ", 'HH24')"));
		assertEquals(0, count("SELECT COUNT(*) FROM TB_SESSION_TIME_STAT WHERE GRP_ID = 15009"));
	}

	@Test
	public void tempRealtimeReportRevisionAddsTheCodesOfACategory() throws Exception {
		// Group 15010 has no TB_APP_GRP row; the job needs only the schedule.
		base(15006, 15010, "R");
		String[] codes = { "1000", "1000", "0000", "4400", "4401", "2006", "8000", "3203", "3000", "4000", null };
		for (int i = 0; i < codes.length; i++) {
			// Ten of the eleven rows have a code and count as sent. Their codes split 3/2/1/2/1/1
			// over the six counters, which together add up to SEND_CNT.
			raw(15031 + i, 15006, codes[i], "N", "now()");
		}

		assertEquals(BatchStatus.COMPLETED, fire("tempRealtimeReportRevisionJobDetail", "tempRealtimeReportRevisionJob").getStatus());
		Map<String, Object> schedule = jdbcTemplate.queryForMap("SELECT * FROM TB_SEND_SCHDL WHERE ID = 15006");
		assertEquals("10/3/2/1/2/1/1", schedule.get("SEND_CNT") + "/" + schedule.get("SUCCESS_CNT") + "/" + schedule.get("DENY_CNT") + "/"
				+ schedule.get("DELETE_APP_CNT") + "/" + schedule.get("FILTER_CNT") + "/" + schedule.get("PRIVATE_INFLIGHT_CNT") + "/"
				+ schedule.get("FAIL_CNT"));
	}

	@Test
	public void tagReportCountsYesterdaysActionsByTagAndAction() throws Exception {
		String[][] tags = { { "15001", "OPEN", YESTERDAY }, { "15001", "OPEN", YESTERDAY }, { "15001", "CLICK", YESTERDAY },
				{ "15001", "OPEN", "now()" }, { "15002", "OPEN", "current_date - 2" } };
		for (String[] tag : tags) {
			// The date is spliced in as SQL, and the tag id and action are bound.
			jdbcTemplate.update("INSERT INTO TB_TAG_RAW (TAG_ID, ACT, REG_DATE) VALUES (?, ?, " + tag[2] + ")", Integer.valueOf(tag[0]), tag[1]);
		}

		assertEquals(BatchStatus.COMPLETED, fire("tagReportJobDetail", "tagReportJob").getStatus());
		// Yesterday's two OPEN rows and one CLICK row for tag 15001 are counted. Today's row and
		// the row from two days ago are not, so only two report rows exist in the id range.
		assertEquals("[15001 CLICK 1, 15001 OPEN 2]", rows("SELECT TAG_ID || ' ' || ACT || ' ' || ACTION_CNT FROM TB_TAG_REPORT "
				+ "WHERE TAG_ID BETWEEN 15000 AND 15999 AND WORKDAY = to_char(current_date - 1, 'YYYYMMDD') ORDER BY TAG_ID, ACT"));
		assertEquals(2, count("SELECT COUNT(*) FROM TB_TAG_REPORT WHERE TAG_ID BETWEEN 15000 AND 15999"));
	}

	private void group(int id) {
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID) VALUES (?)", id);
	}

	private void app(int id, int grpId, int platId) {
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID) VALUES (?, ?, ?)", id, grpId, platId);
	}

	private void user(long id, int appId, String device, String os, String regDate) {
		// regDate is an SQL expression spliced into the statement, so callers pass quoted literals
		// or expressions such as now().
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, DEVICE, OS, REG_DATE) VALUES (?, ?, ?, ?, " + regDate + ")", id, appId, device, os);
	}

	/** a send base and its one schedule, both with this id */
	private void base(int id, int grpId, String sendType) {
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, SEND_TYPE) VALUES (?, ?, ?)", id, grpId, sendType);
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID) VALUES (?, ?)", id, id);
	}

	private void raw(long id, long schdlId, String resultCd, String readYn, String regDate) {
		// A read is marked only by a non-null READ_TIME.
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, PUSH_RESULT_CD, READ_TIME, REG_DATE) VALUES (?, ?, ?, ?, " + regDate + ")",
				id, schdlId, resultCd, "Y".equals(readYn) ? "20200101000000" : null);
	}

	private void session(int grpId, String custId, String regDate) {
		jdbcTemplate.update("INSERT INTO TB_USER_SESS_RAW (GRP_ID, CUST_ID, REG_DATE) VALUES (?, ?, " + regDate + ")", grpId, custId);
	}

	private void assertRates(String fromWhere, double... rates) {
		Map<String, Object> row = jdbcTemplate.queryForMap("SELECT SUCCESS_RATE, READ_RATE, FAIL_RATE, COMPARE_LAST_SUCCESS_RATE, "
				+ "COMPARE_LAST_READ_RATE, COMPARE_LAST_FAIL_RATE" + fromWhere);
		int i = 0;
		// Spring's queryForMap keeps the columns in select order, so rates must list the three
		// rates and then the three comparisons. Fewer than six values throws an
		// ArrayIndexOutOfBoundsException. Each value is compared to within 0.01.
		for (Object value : row.values()) {
			assertEquals(rates[i++], ((Number) value).doubleValue(), 0.01);
		}
	}
}
