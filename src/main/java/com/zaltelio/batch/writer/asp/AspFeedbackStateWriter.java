/*
 * Records the final state of each received feedback on its send-raw row, then cleans up and
 * reports per schedule. One batch update sets each send-raw row to state "40" when the return code
 * is 1000 and "41" otherwise, and returns one row count per feedback. Only feedbacks whose count
 * is nonzero go on: their feedback rows are deleted, their results are tallied per schedule, and
 * agent-type ones go to the agent service. Each schedule's tally is then written with one update.
 * As a step listener, it zeroes the step-wide totals before the step and logs them after it.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.ProcType;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.batch.service.asp.impl.AgentServiceImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class AspFeedbackStateWriter implements ItemWriter<Feedback>, StepExecutionListener {

	private static Logger logger = LoggerFactory.getLogger(AspFeedbackStateWriter.class);
	
	/**
	 * SQL text injected through the setters below; all three must be set before write runs.
	 */
	private String updateSendRawResult;
	private String updateSendSchedule;
	private String deleteFeedbackRaw;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	protected AgentServiceImpl agentService;
	
	/**
	 * Running totals for the whole step, accumulated across every chunk by countFeedbackResult.
	 */
	private volatile long recvedCount;
	private volatile long failCount;
	
	@Override
	public void write(List<? extends Feedback> rawData) throws Exception {
        // Keyed by schedule id, so many feedbacks for one schedule collapse into one schedule
        // update; e.g. codes 1000, 1000 and 500 for schedule 7 give successCnt 2 and failCnt 1.
        Map<Long, FeedbackReport> schdlMap = new HashMap<>();
		int waitForSendRawStateCount = 0;
		// Null only for a null or empty chunk, in which case nothing is deleted, logged to the
		// agent service or written to schedules.
		int[] result = updateSendRawFeedbackResult(rawData);
		
		if (result != null) {
			List<Long> UpdatedFeedBackIdList = new ArrayList<>();
			List<Feedback> UpdatedAgentFeedBackList = new ArrayList<>();
			
			// result[i] lines up with rawData.get(i) because the batch setter binds
			// feedbackList.get(i) as statement i and the batch size is the list size.
			for (int i = 0; i < result.length; i++) {
				// no send raw row updated yet: its send state is not ready
				if (result[i] == 0) {
					waitForSendRawStateCount++;
				} else {
					Feedback feedback = rawData.get(i);
					
					UpdatedFeedBackIdList.add(feedback.getId());
					schdlMap = countFeedbackResult(schdlMap, feedback);
					
					if (ProcType.isAgentSendType(feedback.getProcType())) {
						UpdatedAgentFeedBackList.add(feedback);
					}
				}
			}

			// Only feedbacks whose send-raw row was updated are deleted; the ones counted as
			// waiting are not touched here.
			deleteFeedbackRaw(UpdatedFeedBackIdList);
			
			if (!CollectionUtils.isEmpty(UpdatedAgentFeedBackList)) {
				logger.debug("Feedback Agent logging...");
				agentService.logArrive(UpdatedAgentFeedBackList);
			}
		}
		
		if (waitForSendRawStateCount > 0) {
			logger.info("wait for sendRaw sendState... count:{}", waitForSendRawStateCount);
		}
		
		for ( FeedbackReport feedbackReport : schdlMap.values() ) {
			logger.info("update send schdl count - fail cnt : {}, recv cnt : {}, schedule id : {}", feedbackReport.failCnt, feedbackReport.successCnt, feedbackReport.schdlId);
			// Parameters are bound in the order fail, fail, success, success, schedule id, so each
			// count appears twice in the statement.
			jdbcTemplate.update(updateSendSchedule, feedbackReport.failCnt, feedbackReport.failCnt, feedbackReport.successCnt,
					feedbackReport.successCnt, feedbackReport.schdlId);
		}
	}
	
	/**
	 * Looks up or creates the schedule's tally, adds one success or one fail, and also bumps the
	 * matching step-wide total. It returns the same map it was given.
	 */
	private Map<Long, FeedbackReport> countFeedbackResult(Map<Long, FeedbackReport> schdlMap, Feedback feedback) {
		FeedbackReport feedbackReport = schdlMap.get(feedback.getScheduleId());
		if (feedbackReport == null) {
			feedbackReport =  new FeedbackReport();
			feedbackReport.schdlId = feedback.getScheduleId();
		}
		
		if (isSuccessCode(feedback.getReturnCode())) {
			feedbackReport.successCnt++;
			recvedCount++;
		} else {
			feedbackReport.failCnt++;
			failCount++;
		}
		
		schdlMap.put(feedback.getScheduleId(), feedbackReport);
		return schdlMap;
	}
	
	private int[] updateSendRawFeedbackResult(final List<? extends Feedback> feedbackList) {
		if (CollectionUtils.isEmpty(feedbackList)) {
			return null;
		}

		return jdbcTemplate.batchUpdate(updateSendRawResult, new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				Feedback feedback = feedbackList.get(i);

				String sendState = null;
				long returnCode = feedback.getReturnCode();
				if (isSuccessCode(returnCode)) {
					sendState = "40";
				} else {
					sendState = "41";
				}
				
				String recvTime = feedback.getRecvTime();
				// A null or empty receive time is bound as an empty string, so parameter 3 is
				// never null.
				if (StringUtils.isEmpty(recvTime)) {
					recvTime = "";
				}

				ps.setString(1, sendState);
				ps.setString(2, String.valueOf(returnCode));
				ps.setString(3, recvTime);
				// The fifth parameter is always the SENDING constant, whatever the feedback holds.
				ps.setLong(4, feedback.getSendRawId());
				ps.setString(5, PushResponseConstants.SENDING);
			}
			
			@Override
			public int getBatchSize() {
				return feedbackList.size();
			}
		});
	}
	
	private void deleteFeedbackRaw(final List<Long> feedBackIdList) {
		
		if (CollectionUtils.isEmpty(feedBackIdList)) {
			return;
		}
		
		jdbcTemplate.batchUpdate(deleteFeedbackRaw, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setLong(1, feedBackIdList.get(i));
			}
			
			@Override
			public int getBatchSize() {
				return feedBackIdList.size();
			}
		});
		
	}

	/**
	 * Only code 1000 counts as success, and every other code counts as failure. The comparison
	 * unboxes the argument, so a null code throws NullPointerException.
	 */
	private boolean isSuccessCode(Long feedbackReturnCode) {
		if (1000L == feedbackReturnCode) {
			return true;
		}

		return false;
	}
	
	public void setUpdateSendRawResult(String updateSendRawResult) {
		this.updateSendRawResult = updateSendRawResult;
	}
	
	public void setUpdateSendSchedule(String updateSendSchedule) {
		this.updateSendSchedule = updateSendSchedule;
	}
	
    public void setDeleteFeedbackRaw(String deleteFeedbackRaw) {
        this.deleteFeedbackRaw = deleteFeedbackRaw;
    }
	
    /**
     * Per-schedule tally for a single write call, discarded when the call ends.
     */
    class FeedbackReport {
        protected long schdlId;
        protected int successCnt;
        protected int failCnt;
    }


    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
	    logger.info("feedback recv count : {}, fail count : {}", recvedCount, failCount);
        // Returning null leaves the step's exit status unchanged.
        return null;
    }

    @Override
    public void beforeStep(StepExecution stepExecution) {
        recvedCount = 0;
        failCount = 0;
    }
}
