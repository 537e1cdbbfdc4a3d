/*
 * Fires the unread-message SMS, SMS result, expiry-notice mail, queued-mail and SMS test jobs,
 * then checks what each one wrote to its tables. For the mail jobs, it also checks the messages
 * the in-process SMTP server received. The server is a JUnit rule, so it is started afresh around
 * each test, and getReceivedMessages holds only that test's mail.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.time.LocalDate;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.beans.factory.annotation.Value;

/**
 * The SMS and e-mail jobs, each launched by its scheduler. Mail goes to an in-process SMTP server on smtp.port.
 */
public class SmsMailJobTest extends AbstractJobTest {

	/**
	 * Integer.getInteger returns null when smtp.port is unset, and unboxing it into ServerSetup's
	 * port would then throw, so the property must be set.
	 */
	@Rule
	public GreenMailRule smtpServer = new GreenMailRule(new ServerSetup(Integer.getInteger("smtp.port"), "localhost", "smtp"));

	/**
	 * The due dates below are placed exactly this many days ahead, which is the distance the
	 * expiry mail picks.
	 */
	@Value("${expire.notice.days}")
	private int expireNoticeDays;

	@Test
	public void unReadMsgSmsSendJobMarksTheUnreadRowsAndEndsTheScheduleAt40() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_MSG (ID, PUSH_TITLE) VALUES (12001, 'Title')");
		jdbcTemplate.update("INSERT INTO TB_SEND_BASE_INFO (ID, GRP_ID, MSG_ID, FROM_PHONE, SMS_SEND_FLAG_UNCHECK, UNREAD_CYCLE_TIME)"
				+ " VALUES (12001, 12001, 12001, '0212345678', 'Y', 30)");
		// Schedule 12001 started 31 minutes ago, just past the base's 30-minute UNREAD_CYCLE_TIME.
		// Schedule 12002 started 29 minutes ago, is not yet due and is left untouched.
		jdbcTemplate.update("INSERT INTO TB_SEND_SCHDL (ID, BASE_INFO_ID, SEND_FLAG, SEND_START_DATE)"
				+ " VALUES (12001, 12001, '40', now() - interval '31 minutes'), (12002, 12001, '40', now() - interval '29 minutes')");
		// Of schedule 12001's rows, only 12001 is both sent (40) and unread. Row 12002 was read
		// and row 12003 is still in state 30. Row 12004 belongs to the schedule that is not yet
		// due.
		jdbcTemplate.update("INSERT INTO TB_SEND_RAW (ID, SCHDL_ID, MSG_ID, INFO_CP, SEND_STATE, READ_TIME) VALUES"
				+ " (12001, 12001, 12001, '01011112222', '40', NULL), (12002, 12001, 12001, '01011113333', '40', '20240101120000'),"
				+ " (12003, 12001, 12001, '01011114444', '30', NULL), (12004, 12002, 12001, '01011115555', '40', NULL)");

		assertEquals(BatchStatus.COMPLETED, fire("unReadMsgSendJobDetail", "unReadMsgSmsSendJob").getStatus());

		// Only row 12001 gets SMS state 30 and result 4000; the other rows keep empty SMS columns.
		assertEquals("[12001 30 4000, 12002  , 12003  , 12004  ]", rows(
				"SELECT ID || ' ' || COALESCE(SMS_SEND_STATE, '') || ' ' || COALESCE(SMS_RESULT_CD, '') FROM TB_SEND_RAW ORDER BY ID"));
		// Schedule 12001 ends its unread SMS run at 40 with a count of 0, while 12002 gets no
		// state at all.
		assertEquals("[12001 40 0, 12002 - 0]", rows(
				"SELECT ID || ' ' || COALESCE(UNREAD_SMS_STATE, '-') || ' ' || UNREAD_SMS_CNT FROM TB_SEND_SCHDL ORDER BY ID"));
	}

	@Test
	public void aspSmsResultJobCopiesTheAgentsResultsToTheApiSmsRows() throws Exception {
		// The agent has result 0 for SMS 12001 and no result yet for 12003. The LMS table holds
		// request 12002 with result 2.
		jdbcTemplate.update("INSERT INTO TB_SMS_AGENT_REQUEST (MSG_SEQ, REF_ID, RSLT_CODE2) VALUES (12001, 1, '0'), (12003, 3, NULL)");
		jdbcTemplate.update("INSERT INTO TB_LMS_AGENT_REQUEST (MSG_SEQ, REF_ID, RSLT_CODE2) VALUES (12002, 2, '2')");
		// API row 12004 has SMS key 0, which matches no agent request.
		jdbcTemplate.update("INSERT INTO TB_API_SMS_RAW (ID, SMS_KEY, SMS_RESULT_CD) VALUES"
				+ " (12001, 12001, '0000'), (12002, 12002, '0000'), (12003, 12003, '0000'), (12004, 0, '4011')");

		assertEquals(BatchStatus.COMPLETED, fire("aspSmsResultJobDetail", "aspSmsResultJob").getStatus());

		// Rows whose agent request has a result get a new code and a detail naming RSLT_CODE2. Row
		// 12003, with a null result, keeps 0000, and row 12004, with no request, keeps 4011.
		assertEquals("[1000 Success (RSLT_CODE2: 0), 5006 Wrong phone number (RSLT_CODE2: 2), 0000 -, 4011 -]",
				rows("SELECT SMS_RESULT_CD || ' ' || COALESCE(RESULT_DETAIL, '-') FROM TB_API_SMS_RAW ORDER BY ID"));
	}

	@Test
	public void aspBeforeExpireEmailJobMailsTheUsersWhoseTermEndsSoon() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_EMAIL_TEMPLATE (EMAIL_TYPE, SUBJECT, CONTENT) VALUES ('BEFORE_EXPIRE',"
				+ " 'Your ${EXPIRE_TYPE} ends on ${DUE_DATE}', '<p>Dear ${USER_NAME}, ${REMAIN_DAYS} days left.</p>')");
		// All three users fall near the notice window. Kim is ACTIVE and due exactly
		// expireNoticeDays ahead, so only Kim is mailed. Lee is due one day later, and Park is
		// EXPIRED. Kim has no PAY_UID, and the subject shows EXPIRE_TYPE filled as "trial".
		jdbcTemplate.update("INSERT INTO TB_WEB_USER (ID, PAY_UID, USER_STATUS, DUE_DATE, USER_EMAIL, USER_NAME) VALUES"
				+ " (12001, NULL, 'ACTIVE', CURRENT_DATE + ?, 'trial@localhost', 'Kim'),"
				+ " (12002, 'pay-1', 'ACTIVE', CURRENT_DATE + ? + 1, 'later@localhost', 'Lee'),"
				+ " (12003, 'pay-2', 'EXPIRED', CURRENT_DATE + ?, 'expired@localhost', 'Park')", expireNoticeDays, expireNoticeDays, expireNoticeDays);

		assertEquals(BatchStatus.COMPLETED, fire("aspBeforeExpireEmailJobDetail", "aspBeforeExpireEmailJob").getStatus());

		MimeMessage[] mails = smtpServer.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("Kim <trial@localhost>", mails[0].getHeader("To", ","));
		assertEquals("Push Batch <noreply@localhost>", mails[0].getHeader("From", ","));
		// DUE_DATE is filled in LocalDate's ISO form, so the subject ends with a date like
		// 2025-03-09.
		assertEquals("Your trial ends on " + LocalDate.now().plusDays(expireNoticeDays), mails[0].getSubject());
		assertEquals("<p>Dear Kim, " + expireNoticeDays + " days left.</p>", GreenMailUtil.getBody(mails[0]));
	}

	@Test
	public void aspSendEmailJobSendsTheWaitingMailsOnce() throws Exception {
		// Rows 12001 and 12003 wait in state 00. Row 12002 is already at 40 and must not be sent
		// again. Row 12003 has no recipient name and no sender.
		jdbcTemplate.update("INSERT INTO TB_EMAIL_QUE (ID, EMAIL_TYPE, USER_EMAIL, USER_NAME, FROM_EMAIL, FROM_NAME, SUBJECT, CONTENT, SEND_STATE)"
				+ " VALUES (12001, 'NOTICE', 'to@localhost', 'To', 'from@localhost', 'From', 'Hello', '<b>Hi</b>', '00'),"
				+ " (12002, 'NOTICE', 'old@localhost', 'Old', 'from@localhost', 'From', 'Sent before', 'x', '40'),"
				+ " (12003, 'BEFORE_EXPIRE', 'bare@localhost', NULL, NULL, NULL, 'No names', 'y', '00')");

		assertEquals(BatchStatus.COMPLETED, fire("aspSendEmailJobDetail", "aspSendEmailJob").getStatus());

		MimeMessage[] mails = smtpServer.getReceivedMessages();
		assertEquals(2, mails.length);
		assertEquals("To <to@localhost>", mails[0].getHeader("To", ","));
		assertEquals("From <from@localhost>", mails[0].getHeader("From", ","));
		assertEquals("Hello", mails[0].getSubject());
		assertEquals("<b>Hi</b>", GreenMailUtil.getBody(mails[0]));
		// Without names, the To header is the bare address, and the sender falls back to
		// noreply@localhost.
		assertEquals("bare@localhost", mails[1].getHeader("To", ","));
		assertEquals("noreply@localhost", mails[1].getHeader("From", ","));
		// Both waiting rows move to 40, and the row sent before stays at 40.
		assertEquals("[40, 40, 40]", rows("SELECT SEND_STATE FROM TB_EMAIL_QUE ORDER BY ID"));
	}

	@Test
	public void aspSmsTestJobRequestsTheSmsFromTheAgent() throws Exception {
		jdbcTemplate.update("INSERT INTO TB_SMS_TEST (ID, SENDER, RECEIVER, CONTENT) VALUES (12001, '02-1234-5678', '010-1111-2222', 'test sms')");

		assertEquals(BatchStatus.COMPLETED, fire("aspSmsTestJobDetail", "aspSmsTestJob").getStatus());

		// The agent request takes the test row's id as REF_ID and both numbers with their dashes
		// removed.
		assertEquals("[12001 01011112222 0212345678 test sms]",
				rows("SELECT REF_ID || ' ' || RECEIVER || ' ' || SENDER || ' ' || CONTENT FROM TB_SMS_AGENT_REQUEST"));
		// The test row is marked as sent.
		assertEquals("[Y]", rows("SELECT SEND_YN FROM TB_SMS_TEST"));
	}
}
