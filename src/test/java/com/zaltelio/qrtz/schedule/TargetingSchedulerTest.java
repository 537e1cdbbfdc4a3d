/*
 * Fires each targeting job type on a waiting target schedule (state 20), checks the send rows it
 * creates for message 5001, the schedule counters, and the final target state: 40, or 41 on
 * failure. The types are DB conditions, uploaded txt and xlsx files, a segment query, an AMC tag
 * file, and read or fail retargeting from a parent send. users() seeds five app users before each
 * test, each with a TB_APP_USER_DATA row carrying name, phone, last session and gender.
 * targetSchedule gives the send schedule and the target schedule one id, which sendRaws and
 * counters then query by.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;

/**
 * The targeting jobs as TargetingScheduler launches them, one per target type.
 * App users: 5001 F android, 5002 M android, 5003 F android (last session before the DB dates),
 * 5004 F iOS, 5005 F android but no longer master.
 */
public class TargetingSchedulerTest extends AbstractJobTest {

	@Before
	public void users() {
		// Every send schedule in these tests uses base 5001 and its message 5001, which is why
		// sendRaws filters on MSG_ID 5001.
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID) VALUES (5001, 5001, 5001)");
		user(5001, 5001, "F", "20240110", "Y");
		user(5002, 5001, "M", "20240110", "Y");
		user(5003, 5001, "F", "20231201", "Y");
		user(5004, 5002, "F", "20240110", "Y");
		user(5005, 5001, "F", "20240110", "N");
	}

	@Test
	public void dbTargetingSelectsTheUsersOfTheConditions() throws Exception {
		// The conditions are: female, customer in c5001/c5003/c5004, and app 5001. User 5004 is on
		// app 5002, and 5003 last had a session before the schedule's dates, so only 5001 is
		// targeted and none is filtered.
		targetSchedule(5101, "DB", "P", null, "N", "A");
		jdbcTemplate.update("INSERT INTO TB_TARGET_COND VALUES (5101, 'usr.gender', '=', 'F', 'USER'), (5101, 'au.cust_id', 'IN', 'c5001,c5003,c5004', 'APP'), (5101, 'au.app_id', '=', '5001', 'APP')");

		assertCompleted(5101, fire("targetingDbJobDetail", "pushTargetingDbJob"));
		assertEquals(Arrays.asList("5001 00 null name5001"), sendRaws(5101));
		assertEquals(Arrays.asList(1, 0), counters(5101));
	}

	@Test
	public void dbTargetingBindsConditionValuesThatHoldAQuote() throws Exception {
		// The doubled quote is SQL escaping, so both the stored customer id and the first IN value
		// are o'brien. The token condition then leaves only 5001, since 5002's token is token5002.
		jdbcTemplate.update("UPDATE TB_APP_USER SET CUST_ID = 'o''brien' WHERE ID = 5001");
		targetSchedule(5111, "DB", "P", null, "N", "A");
		jdbcTemplate.update("INSERT INTO TB_TARGET_COND VALUES (5111, 'au.cust_id', 'IN', 'o''brien,c5002', 'APP'), (5111, 'au.push_token', '=', 'token5001', 'APP')");

		assertCompleted(5111, fire("targetingDbJobDetail", "pushTargetingDbJob"));
		assertEquals(Arrays.asList("5001 00 null name5001"), sendRaws(5111));
	}

	/** A continued (35) schedule before a waiting one in the same run: the waiting one's job gets no target.state. */
	@Test
	public void aContinuedScheduleLeavesNoTargetStateToTheNextOne() throws Exception {
		// Two waiting DB schedules, the first set to 35, are picked up in the same run.
		targetSchedule(5112, "DB", "P", null, "A", null);
		targetSchedule(5113, "DB", "P", null, "A", null);
		jdbcTemplate.update("UPDATE TB_TARGET_SCHDL SET TARGET_STATE = '35' WHERE ID = 5112");

		JobExecution last = fire("targetingDbJobDetail", "pushTargetingDbJob");
		// Waits up to ten seconds, in 100 ms steps, for running executions of the job to finish
		// before reading the target states.
		for (int i = 0; i < 100 && !jobExplorer.findRunningJobExecutions("pushTargetingDbJob").isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The last execution belongs to 5113, and it carries no target.state parameter, although
		// the run before it handled a schedule in state 35.
		assertEquals(Long.valueOf(5113), last.getJobParameters().getLong("target.id"));
		assertNull(last.getJobParameters().getString("target.state"));
		assertEquals("40", targetState(5112));
		assertEquals("40", targetState(5113));
	}

	@Test
	public void fileTargetingLoadsTxtAndXlsxUploads() throws Exception {
		// Each upload line or sheet row holds a customer id, a name and a phone. The name from the
		// file replaces INFO_NA, as fileKim and fileLee show. The "nobody" row matches no user and
		// adds no send row.
		File upload = new File(System.getProperty("targeting.upload.dir"));
		upload.mkdirs();
		Files.write(new File(upload, "t5102a.txt").toPath(), "c5001,fileKim,0101\n".getBytes(StandardCharsets.UTF_8));
		// try-with-resources closes the stream and the workbook after the write.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(new File(upload, "t5102b.xlsx"))) {
			XSSFSheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("c5002");
			sheet.getRow(0).createCell(1).setCellValue("fileLee");
			sheet.getRow(0).createCell(2).setCellValue("0102");
			sheet.createRow(1).createCell(0).setCellValue("nobody");
			workbook.write(out);
		}
		targetSchedule(5102, "FILE", "P", null, "A", null);
		jdbcTemplate.update("INSERT INTO TB_TARGET_FILE VALUES (5102, 't5102a.txt'), (5102, 't5102b.xlsx')");

		assertCompleted(5102, fire("targetingFileJobDetail", "pushTargetingFileJob"));
		assertEquals(Arrays.asList("5001 00 null fileKim", "5002 00 null fileLee"), sendRaws(5102));
		assertEquals(Arrays.asList(2, 0), counters(5102));
		// The job leaves no TB_PUSH_TARGET rows and no temporary directory for the target.
		assertEquals(0, count("SELECT COUNT(*) FROM TB_PUSH_TARGET WHERE TARGET_ID = 5102"));
		assertFalse(new File(System.getProperty("targeting.tmp.dir"), "5102").exists());
	}

	@Test
	public void segmentTargetingUsesEachRunsOwnSegmentQuery() throws Exception {
		// Two runs in a row, each with its own query: gender M selects 5002, and a last session
		// before 20240101 selects 5003. Neither run reuses the other's query.
		targetSchedule(5103, "SEGMENT", "P", null, "A", null);
		jdbcTemplate.update("INSERT INTO TB_SEGMENT_TARGET VALUES (5103, 'SELECT APP_USER_ID FROM TB_APP_USER_DATA WHERE GENDER = ''M''')");
		assertCompleted(5103, fire("targetingSegmentJobDetail", "pushTargetingSegmentJob"));

		targetSchedule(5104, "SEGMENT", "P", null, "A", null);
		jdbcTemplate.update("INSERT INTO TB_SEGMENT_TARGET VALUES (5104, 'SELECT APP_USER_ID FROM TB_APP_USER_DATA WHERE LAST_SESS_DATE < ''20240101''')");
		assertCompleted(5104, fire("targetingSegmentJobDetail", "pushTargetingSegmentJob"));

		assertEquals(Arrays.asList("5002 00 null name5002"), sendRaws(5103));
		assertEquals(Arrays.asList("5003 00 null name5003"), sendRaws(5104));
	}

	@Test
	public void amcTargetingSelectsTheIdsOfItsOwnTagTarget() throws Exception {
		File amc = new File(System.getProperty("amc.data.dir"));
		amc.mkdirs();
		// The file lists C5001 in upper case and c5002, and users 5001 and 5002 are both targeted.
		// The TB_AMC_TARGET_USER row with c5004 is kept under target 5199 and does not reach this
		// schedule.
		Files.write(new File(amc, "site5105.txt").toPath(), "C5001\nc5002\n".getBytes(StandardCharsets.UTF_8));
		targetSchedule(5105, "AMC", "P", null, "A", null);
		jdbcTemplate.update("INSERT INTO TB_TARGET_AMC VALUES (5105, 'site5105', 'select_all_amc_tags', '20240101', '20240131', 'open', 'sso', 'intag')");
		jdbcTemplate.update("INSERT INTO TB_AMC_TARGET_USER VALUES (5199, 'c5004')");

		assertCompleted(5105, fire("targetingAmcJobDetail", "pushTargetingAmcJob"));
		assertEquals(Arrays.asList("5001 00 null name5001", "5002 00 null name5002"), sendRaws(5105));
		assertEquals(Arrays.asList(2, 0), counters(5105));
	}

	@Test
	public void readRetargetingMarksChangedCustomersAndMasters() throws Exception {
		// Parent send 5106 was read by 5001, by 5002 under the old customer id old5002, and by
		// 5005, who is no longer master.
		parentSendRaws();
		targetSchedule(5107, "DB", "R", 5106L, "A", null);

		assertCompleted(5107, fire("retargetingJobDetail", "pushRetargetingJob"));
		// All three readers get rows. User 5002 is closed with 41/3202 and 5005 with 41/3201, so 3
		// are targeted and 2 are filtered.
		assertEquals(Arrays.asList("5001 00 null name5001", "5002 41 3202 name5002", "5005 41 3201 name5005"), sendRaws(5107));
		assertEquals(Arrays.asList(3, 2), counters(5107));
	}

	@Test
	public void failRetargetingSelectsTheFailedSends() throws Exception {
		parentSendRaws();
		targetSchedule(5108, "DB", "F", 5106L, "A", null);

		assertCompleted(5108, fire("retargetingJobDetail", "pushRetargetingJob"));
		// Only user 5004, whose parent row ended at 41, is selected.
		assertEquals(Arrays.asList("5004 00 null name5004"), sendRaws(5108));
		assertEquals(Arrays.asList(1, 0), counters(5108));
	}

	@Test
	public void aMissingTargetFileFailsTheTargetSchedule() throws Exception {
		targetSchedule(5110, "FILE", "P", null, "A", null);
		jdbcTemplate.update("INSERT INTO TB_TARGET_FILE VALUES (5110, 'missing5110.txt')");

		// A missing upload fails the job, sets the target state to 41 and creates no send rows.
		assertEquals(BatchStatus.FAILED, fire("targetingFileJobDetail", "pushTargetingFileJob").getStatus());
		assertEquals("41", targetState(5110));
		assertEquals(Arrays.asList(), sendRaws(5110));
	}

	private void user(long id, int appId, String gender, String lastSessDate, String masterFlag) {
		// The customer id is "c" plus the user id and the token is "token" plus the user id; the
		// DB and AMC tests match users by these values.
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, CUST_ID, PUSH_TOKEN, MASTER_FLAG) VALUES (?, ?, ?, ?, ?)",
				id, appId, "c" + id, "token" + id, masterFlag);
		jdbcTemplate.update("INSERT INTO TB_APP_USER_DATA (APP_USER_ID, INFO_NA, INFO_CP, LAST_SESS_DATE, GENDER) VALUES (?, ?, ?, ?, ?)", id, "name" + id, "010" + id, lastSessDate, gender);
	}

	/** A finished send 5106: 5001, 5002 (then under another customer id) and 5005 read it; 5004's failed. */
	private void parentSendRaws() {
		// Parent ids come from SEQ_SEND_RAW.
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, APP_ID, APP_USER_ID, CUST_ID, SEND_STATE, READ_TIME) VALUES"
				+ " (nextval('SEQ_SEND_RAW'), 5106, 5001, 5001, 'c5001', '40', '20240110120000'), (nextval('SEQ_SEND_RAW'), 5106, 5001, 5002, 'old5002', '40', '20240110120000'),"
				+ " (nextval('SEQ_SEND_RAW'), 5106, 5001, 5005, 'c5005', '40', '20240110120000'), (nextval('SEQ_SEND_RAW'), 5106, 5002, 5004, 'c5004', '41', NULL)");
	}

	/** A waiting target schedule for the send schedule of the same id, apps 5001 (android) and 5002 (iOS). */
	private void targetSchedule(long id, String type, String retargetType, Long parentId, String allTarget, String platform) {
		// The send schedule shares the target's id and belongs to base 5001.
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID) VALUES (?, 5001)", id);
		// Every target schedule covers 20240101 to 20240131 and starts in state 20.
		jdbcTemplate.update("INSERT INTO TB_TARGET_SCHDL (ID, SEND_SCHEDULE_ID, REGISTER_ID, TARGET_TYPE, ANDROID_APP_ID, IOS_APP_ID,"
				+ " START_DATE, END_DATE, USE_ALL_TARGET, USE_PLATFORM, RETARGET_TYPE, RETARGET_PARENT_SCHDL_ID, TARGET_STATE)"
				+ " VALUES (?, ?, 'admin', ?, 5001, 5002, '20240101', '20240131', ?, ?, ?, ?, '20')",
				id, id, type, allTarget, platform, retargetType, parentId);
	}

	private void assertCompleted(long targetId, JobExecution execution) {
		assertEquals(BatchStatus.COMPLETED, execution.getStatus());
		assertEquals("40", targetState(targetId));
	}

	private String targetState(long targetId) {
		return row("SELECT TARGET_STATE FROM TB_TARGET_SCHDL WHERE ID = ?", targetId);
	}

	private List<String> sendRaws(long schdlId) {
		// A null PUSH_RESULT_CD is written as the text "null", so untouched rows read as "00
		// null".
		return jdbcTemplate.queryForList("SELECT APP_USER_ID || ' ' || SEND_STATE || ' ' || COALESCE(PUSH_RESULT_CD, 'null') || ' ' || INFO_NA"
				+ " FROM TB_SEND_RAW WHERE SCHDL_ID = ? AND MSG_ID = 5001 ORDER BY APP_USER_ID", String.class, schdlId);
	}

	/** TARGET_CNT and RETARGET_FILTER_CNT of the send schedule */
	private List<Integer> counters(long schdlId) {
		// getInt returns 0 for SQL NULL, so a counter the job never set also reads as 0.
		return jdbcTemplate.queryForObject("SELECT TARGET_CNT, RETARGET_FILTER_CNT FROM TB_SEND_SCHDL WHERE ID = ?",
				(rs, i) -> Arrays.asList(rs.getInt(1), rs.getInt(2)), schdlId);
	}
}
