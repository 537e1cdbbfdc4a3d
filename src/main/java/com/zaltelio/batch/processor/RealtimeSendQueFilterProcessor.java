/*
 * Screens realtime send-queue entries before sending. An entry is dropped when it lacks a message
 * table, push token or message flag. When the scheduled message is one-to-one, it is also dropped
 * if it lacks its own body or title. A dropped entry is deleted from the queue, logged with a
 * failure code and filtered out. beforeStep loads the schedule id, biz id, message info and
 * processing type once per step, and process depends on all of them. Entries without a message uid
 * get a random UUID first, kept or dropped alike.
 */
package com.zaltelio.batch.processor;

import com.zaltelio.batch.comm.ProcType;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.domain.SendQueLog;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.asp.impl.AgentServiceImpl;
import com.zaltelio.batch.util.PushMsgUtils;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class RealtimeSendQueFilterProcessor implements ItemProcessor<RealtimeUser, RealtimeUser>, StepExecutionListener {
	private static Logger logger = LoggerFactory.getLogger(RealtimeSendQueFilterProcessor.class);
	
	@Autowired
	protected JdbcTemplate jdbcTemplate;

	protected long scheduleId;

	protected String bizId;

	protected String deleteSendQue;

	protected String insertSendQueLog;

	/**
	 * Passed to PushMsgUtils.isOneToOne, which decides whether the per-entry body and title check
	 * applies.
	 */
	protected PushMsg msgInfo;
	
	/**
	 * Falls back to ProcType.WEB when the job parameter is absent. An agent-send type adds a
	 * failure call to the agent service for each dropped entry.
	 */
	protected String procType;
	
	@Autowired
	protected PushInfoService<App, PushMsg> pushInfoService;

	@Autowired
	protected AgentServiceImpl agentService;

	@Override
	public RealtimeUser process(RealtimeUser item) throws Exception {
		if(StringUtils.isEmpty(item.getMsgUid())){
			item.setMsgUid(UUID.randomUUID().toString());
		}
		String pushResultCode = null;
		String sendState = null;
			
		// The recipient check wins: when it fails, the content check is skipped, so an entry
		// missing both reports NO_PMS_USER, not WRONG_PARAM.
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
				logger.debug("realtime send filter [send_que_id : {}, custId:{}]", item.getId(), item.getCustId());
			}
			// The log insert binds bizId, request uid, customer id, SendQueLog.SEND_RESULT and the
			// result code in that order, which the injected statement's placeholders must match.
			jdbcTemplate.update(deleteSendQue, item.getId());
			jdbcTemplate.update(insertSendQueLog, new Object[] { bizId, item.getReqUid(), item.getCustId(), SendQueLog.SEND_RESULT, pushResultCode, });
			
			if(ProcType.isAgentSendType(procType)){
				agentService.logFail(bizId, item, pushResultCode);
			}
			
			// Returning null filters the entry in Spring Batch. It is not written, and it is
			// counted in the step's filter count, which afterStep logs.
			return null;
		}
		return item;
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		// Read from the job execution context rather than the job parameters, so it must already
		// be stored there when this step starts.
		this.scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
		this.bizId = stepExecution.getJobParameters().getString(JobParamConstrants.BIZ_ID);
		this.msgInfo = pushInfoService.getMsgInfo(scheduleId);
		this.procType = stepExecution.getJobParameters().getString(JobParamConstrants.PROC_TYPE, ProcType.WEB);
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
