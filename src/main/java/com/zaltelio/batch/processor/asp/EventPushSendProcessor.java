/*
 * Screens event-push send-queue entries for one schedule. An entry is dropped when it lacks a
 * message table, push token or message flag. When the scheduled message is one-to-one, it is also
 * dropped if it lacks its own body or title. A dropped entry is deleted from the queue, logged
 * with a failure code and filtered out; others pass through unchanged. beforeStep loads the
 * schedule id, biz id and message info that process relies on, and afterStep logs the filtered
 * count.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.SendQueLog;
import com.zaltelio.batch.domain.asp.EventUser;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.util.PushMsgUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class EventPushSendProcessor implements ItemProcessor<EventUser, EventUser>, StepExecutionListener {
	private static Logger logger = LoggerFactory.getLogger(EventPushSendProcessor.class);
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;

	protected long scheduleId;

	protected String bizId;

	protected String deleteSendQue;

	protected String insertSendQueLog;

	protected PushMsg msgInfo;
	
	@Autowired
	protected PushInfoService<App, PushMsg> pushInfoService;

	@Override
	public EventUser process(EventUser item) throws Exception {
		String pushResultCode = null;
		String sendState = null;
			
		// The recipient check takes precedence: a failing entry gets NO_PMS_USER even if its body
		// and title are also missing.
		if (StringUtils.isEmpty(item.getMsgTable()) || StringUtils.isEmpty(item.getPushToken()) || StringUtils.isEmpty(item.getMsgFlag())) {
			pushResultCode = PushResponseConstants.NO_PMS_USER;
			sendState = "41";
		} else {

			if (PushMsgUtils.isOneToOne(msgInfo)) {
				if (StringUtils.isEmpty(item.getPushMsg()) || StringUtils.isEmpty(item.getPushTitle())) {
					pushResultCode = PushResponseConstants.WRONG_PARAM;
					sendState = "41";
				}
			}
		}

		// Both values are always set together, so either test alone would select the same entries.
		if (pushResultCode != null || sendState != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("event push send filter [send_que_id : {}, custId:{}]", item.getId(), item.getCustId());
			}
			jdbcTemplate.update(deleteSendQue, item.getId());
			// A null customer id is logged as "--". The app user id is bound sixth, so the
			// injected insert must take six placeholders in this order.
			jdbcTemplate.update(insertSendQueLog, new Object[] { bizId, item.getReqUid(), item.getCustId() == null ? "--" : item.getCustId(), SendQueLog.SEND_RESULT, pushResultCode, item.getAppUserId() });
			
			// Null filters the entry, so it is not written and is counted in the filter count
			// logged by afterStep.
			return null;
		}
		return item;
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		// Read from the job execution context, so it must already be present there when this step
		// starts.
		this.scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
		this.bizId = stepExecution.getJobParameters().getString(JobParamConstrants.BIZ_ID);
		this.msgInfo = pushInfoService.getMsgInfo(scheduleId);
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		logger.info("filtered count : {}", stepExecution.getFilterCount());
		return stepExecution.getExitStatus();
	}

	public void setDeleteSendQue(String deleteSendQue) {
		this.deleteSendQue = deleteSendQue;
	}

	public void setInsertSendQueLog(String insertSendQueLog) {
		this.insertSendQueLog = insertSendQueLog;
	}

}
