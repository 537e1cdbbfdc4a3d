/*
 * Writes push feedback records, keeping only those whose return code is 1000; all others are
 * counted and dropped. For a kept record of the REALTIME send type, processRealtimeQueLog looks up
 * the matching send-queue row and deletes it, and when the delete hits a row it inserts a queue
 * log entry. The return code passes through that step unchanged. insertFeedbackRaw then inserts
 * the kept records together, falling back to one insert per record when the batch fails.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.batch.domain.RealtimeUser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * @see
 * 1000으로 return 된 feedback 일 경우 insert 그 외의 경우 버림
 * 1000: success
 */
public class PushFeedbackItemWriter implements ItemWriter<Feedback> {
	
	private static final Logger logger = LoggerFactory.getLogger(PushFeedbackItemWriter.class);
	
	protected static final String USE = "Y";
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	
	/**
	 * SQL statements set through the setters below and passed straight to JdbcTemplate.
	 */
	protected String insertFeedbackList;
	protected String insertSendQueLog;
	protected String deleteSendQue;
	
	protected String selectSendQueInfo;
	protected String selectResendUserInfo;

	@Override
	public void write(List<? extends Feedback> rawData) throws Exception {
		logger.debug("feedback write size : {}", rawData.size());
		List<Feedback> resultList = new ArrayList<Feedback>();
		int size = rawData.size();
		
		int successCount = 0;
		int failCount = 0;
		for(int i = 0; i < size; i++) {
			Feedback feedback = rawData.get(i);
			// Compared against a long literal; any other code, whether a failure or a no-send,
			// only raises failCount and is never written.
			if(1000L == feedback.getReturnCode()) {				//성공 1000 이외 (fail, no-send) 모두 버림
				successCount++; //only list returnCode 1000
				long returnCode = feedback.getReturnCode();
				//realtime 발송의 경우 que 처리
				if(SendType.REALTIME.equals(feedback.getSendType())) {
					// processRealtimeQueLog returns the code it read from the feedback, so the
					// setReturnCode below writes back the same 1000.
					returnCode = processRealtimeQueLog(feedback);
				}
				feedback.setReturnCode(returnCode);
				resultList.add(feedback);
			} else {
				failCount++;
			}
		}
		
		//success feedback insert
		insertFeedbackRaw(resultList);

		logger.info("feedback summary[success:{}, fail:{}]", successCount, failCount);
	}
	protected long processRealtimeQueLog(Feedback feedback) {
		long pushReturnCode = feedback.getReturnCode();
		//TODO RealtimeUser to User Object 관리 필요
		//realtime 이면 send용 que 정보 삭제 후 que log 적재 처리
		RealtimeUser user = null;
		try {
			// queryForObject throws unless exactly one row matches; the catch leaves user null,
			// and the queue handling is then skipped.
			user = jdbcTemplate.queryForObject(selectSendQueInfo, feedbackSendRowMapper, feedback.getSendRawId());
		} catch(Exception e) {
			logger.error("delete send_que table error", e);
		}
		if(user != null) {
			// Deletes by the bizId, reqUid and custId of the looked-up row; the log insert runs
			// only when at least one row was deleted.
			int updateCnt = jdbcTemplate.update(deleteSendQue, user.getBizId(), user.getReqUid(), user.getCustId());
			if(updateCnt > 0) {
				try {
					// The log row binds bizId, reqUid, custId, the fixed "S", the return code as
					// text and the receive time. A failure here is logged and does not stop the
					// feedback insert.
					jdbcTemplate.update(insertSendQueLog, 
							user.getBizId(),
							user.getReqUid(),
							user.getCustId(),
							"S",
							String.valueOf(pushReturnCode),
							feedback.getRecvTime());
				} catch(Exception e) {
					logger.error("Feedback insert SendQueLog fail Param[bizId:{}, reqUid:{}, custId:{}, returnCode:{}, recvTime:{}]"
							, user.getBizId(), user.getReqUid(), user.getCustId(), pushReturnCode, feedback.getRecvTime(), e);
				}
			} else {
				if(user != null && feedback != null) {
					logger.error("delete send queue error : param[user:{}, feedback:{}]", user.toString(), feedback.toString());
				}
			}
		}
		return pushReturnCode;
	}
	
	@Pointcut
	protected void insertFeedbackRaw(List<? extends Feedback> resultList) {
		
		List<Object[]> params = new ArrayList<Object[]>();
		for(Feedback feedback : resultList) {
			params.add(new Object[]{
					feedback.getScheduleId(),
					feedback.getSendRawId(),
					feedback.getSendTime(),
					feedback.getRecvTime(),
					1000L == feedback.getReturnCode() ? PushResponseConstants.SUCCESSFUL : String.valueOf(feedback.getReturnCode())
			});
		}
		try {
			jdbcTemplate.batchUpdate(insertFeedbackList, params);
		} catch(Exception e) { //batch 실패 시 개별 처리
			logger.error("insert FeedbackList error", e);
			for(Object[] param : params) {
				try {
					jdbcTemplate.update(insertFeedbackList, param);
				} catch(Exception e2) {
					logger.error("insert feedback error skip param[scheduleId:{}, sendRawId:{}, returnCode:{}]", param[0], param[1], param[4]);
				}
			}
		}
	}
	
	protected RowMapper<RealtimeUser> feedbackSendRowMapper = new RowMapper<RealtimeUser>(){
		@Override
		public RealtimeUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			return getSendRaw(rs);
		}
	};
	
	/**
	 * Maps only BIZ_ID, CUST_ID and REQ_UID, so the selectSendQueInfo query must return those
	 * columns.
	 */
	protected RealtimeUser getSendRaw(ResultSet rs) throws SQLException {
		RealtimeUser user = new RealtimeUser();
		user.setBizId(rs.getString("BIZ_ID"));
		user.setCustId(rs.getString("CUST_ID"));
		user.setReqUid(rs.getString("REQ_UID"));
		return user;
	}
	public void setInsertFeedbackList(String insertFeedbackList) {
		this.insertFeedbackList = insertFeedbackList;
	}
	public void setInsertSendQueLog(String insertSendQueLog) {
		this.insertSendQueLog = insertSendQueLog;
	}
	public void setDeleteSendQue(String deleteSendQue) {
		this.deleteSendQue = deleteSendQue;
	}
	public void setSelectSendQueInfo(String selectSendQueInfo) {
		this.selectSendQueInfo = selectSendQueInfo;
	}
	public void setSelectResendUserInfo(String selectResendUserInfo) {
		this.selectResendUserInfo = selectResendUserInfo;
	}

}
