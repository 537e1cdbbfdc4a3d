/*
 * Seeds a delete-target group with one app and three users, has the GCM gateway answer
 * NotRegistered for two of their tokens, fires the delete job and checks three results: those two
 * ids are exported to a file, their rows are deleted, and the group's DELETE_TARGET_FLAG goes back
 * to N.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.beans.factory.annotation.Value;

/**
 * The delete job as DeleteDeniedAndAppRemovedUserScheduler launches it, against the GCM stand-in (stubs/gateways.sh).
 * The group id changes with the time of day, since the scheduler runs a group once a day.
 */
public class DeleteDeniedAndAppRemovedUserJobTest extends AbstractJobTest {

	@Value("${gateways.gcm.answers}")
	private String gcmAnswers;
	@Value("${export.delete.user.list.path}")
	private String exportPath;

	@Test
	public void notRegisteredUsersAreExportedAndDeletedAndTheFlagReset() throws Exception {
		// The number of seconds since midnight UTC is added to 14000000, so the id lies in
		// 14000000..14086399; at 01:00:00 UTC it is 14003600.
		int grpId = 14000000 + (int) (System.currentTimeMillis() / 1000 % 86400);
		jdbcTemplate.update("INSERT INTO TB_APP_GRP (ID, DELETE_TARGET_FLAG) VALUES (?, 'Y')", grpId);
		jdbcTemplate.update("INSERT INTO TB_APP (ID, GRP_ID, PLAT_ID, APP_KEY, GCM_API_KEY1) VALUES (14001, ?, 1, 'del-app', 'gcm-key')", grpId);
		jdbcTemplate.update("INSERT INTO TB_APP_USER (ID, APP_ID, PUSH_TOKEN, NOTI_FLAG) VALUES (14001, 14001, 'del-14001', 'Y'),"
				+ " (14002, 14001, 'del-14002', 'N'), (14003, 14001, 'del-14003', 'Y')");

		// User 14002 is answered NotRegistered even though its NOTI_FLAG is 'N', and del-14003
		// gets no answer, so only user 14003 should survive.
		answer(gcmAnswers, "del-14001 NotRegistered", "del-14002 NotRegistered");
		JobExecution run = fire("deleteDeniedAndAppRemovedUserJobDetail", "deleteDeniedAndAppRemovedUserJob");

		assertEquals(BatchStatus.COMPLETED, run.getStatus());
		String time = run.getJobParameters().getString("time");
		// The run's time parameter names both the folder and the file suffix; the ids are written
		// one per line with CRLF endings.
		Path export = Paths.get(exportPath, time, "deleteUserList_" + grpId + "_" + time + ".txt");
		assertEquals("14001\r\n14002\r\n", new String(Files.readAllBytes(export), StandardCharsets.UTF_8));
		assertEquals("[14003]", rows("SELECT ID FROM TB_APP_USER ORDER BY ID"));
		assertEquals("N", row("SELECT DELETE_TARGET_FLAG FROM TB_APP_GRP WHERE ID = ?", grpId));
	}
}
