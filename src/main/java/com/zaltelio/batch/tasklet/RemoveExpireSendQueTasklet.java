/*
 * Removes expired entries from the send queue and records each removal in a log. Expired rows are
 * selected with a configured query and mapped to RealtimeUser objects. For each one, the queue row
 * is deleted by id, and only if that delete changed a row is a log entry inserted. The log entry
 * holds the business id, request uid, customer id, SendQueLog.SEND_RESULT and the feedback-timeout
 * code.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.domain.SendQueLog;
import com.zaltelio.batch.service.impl.AbstractSmsService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class RemoveExpireSendQueTasklet implements Tasklet {

	private static final String USE = "Y";

	protected Logger logger = LoggerFactory.getLogger(RemoveExpireSendQueTasklet.class);
	/**
	 * The JdbcTemplate.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String selectExpireSendQueList;

	private String insertSendQueLog;

	private String deleteSendQue;
	@Autowired
	protected AbstractSmsService smsService;

	

	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		// expire sendQue 조회
		List<RealtimeUser> expireList = jdbcTemplate.query(this.selectExpireSendQueList,
				new RowMapper<RealtimeUser>() {
					// Copies the columns into a RealtimeUser: INFO_CP becomes the phone and
					// INFO_NA the name. Under JDBC, getLong returns 0 for a SQL NULL in ID,
					// SEND_RAW_ID or SCHEDULE_ID.
					@Override
					public RealtimeUser mapRow(ResultSet rs, int rowNum) throws SQLException {
						RealtimeUser user = new RealtimeUser();
						user.setId(rs.getLong("ID"));
						user.setSendRawId(rs.getLong("SEND_RAW_ID"));
						user.setScheduleId(rs.getLong("SCHEDULE_ID"));
						user.setBizId(rs.getString("BIZ_ID"));
						user.setReqUid(rs.getString("REQ_UID"));
						user.setCustId(rs.getString("CUST_ID"));
						user.setPhone(rs.getString("INFO_CP"));
						user.setFromPhone(rs.getString("FROM_PHONE"));
						user.setName(rs.getString("INFO_NA"));
						user.setPushMsg(rs.getString("PUSH_MSG"));
						user.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
						user.setSmsSendFlagFail(rs.getString("SMS_SEND_FLAG_FAIL"));
						return user;
					}

				}, new Object[] { "" });
		// send que 삭제
		if (!expireList.isEmpty()) {
			// Rows are handled one at a time. A failure in a delete or insert stops the loop, and
			// the later users in the list are not processed.
			for (RealtimeUser user : expireList) {
				// 삭제
				if (jdbcTemplate.update(this.deleteSendQue, new Object[] { user.getId() }) > 0) {
					// Runs only when the delete affected a row, so a queue row already gone
					// between the select and the delete gets no log entry.
					jdbcTemplate.update(this.insertSendQueLog, new Object[] { user.getBizId(), user.getReqUid(),
							user.getCustId(), SendQueLog.SEND_RESULT, PushResponseConstants.PRIVATE_FEEDBACK_TIMEOUT });
				}
			}
		}
		return RepeatStatus.FINISHED;
	}
	
	protected void process(List<? extends RealtimeUser> expireList) {
	}
	

	public void setSelectExpireSendQueList(String selectExpireSendQueList) {
		this.selectExpireSendQueList = selectExpireSendQueList;
	}

	public void setInsertSendQueLog(String insertSendQueLog) {
		this.insertSendQueLog = insertSendQueLog;
	}

	public void setDeleteSendQue(String deleteSendQue) {
		this.deleteSendQue = deleteSendQue;
	}

}
