/*
 * Sends realtime push chunks through commonPushSendService, then logs the results and removes them
 * from the realtime queue tables. beforeStep must run first, since it sets the scheduleId bound by
 * the sends and the bizId bound by the table writes. In execute, messages without push type "P"
 * are marked NO_SEND, one-to-one messages are sent per message group with single-row groups pooled
 * into one request, and other messages go as one request for the whole chunk. Service errors
 * become empty result lists, which mergeResList turns into NO_SEND rows on the one-to-one path.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.util.PushMsgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class RealtimePushSendWriter extends BasePushSendWriter<RealtimeSendRaw> {
	
	private static final Logger logger = LoggerFactory.getLogger(RealtimePushSendWriter.class);

	/**
	 * SQL for the queue log insert (bound to bizId, result code and request id) and the queue
	 * delete (bound to bizId, reqUid and custId), supplied through the setters.
	 */
	protected String insertSendQueLog;
	protected String deleteSendQue;
	
	/**
	 * Taken from the BIZ_ID job parameter in beforeStep; it is the first parameter of every log
	 * and delete row.
	 */
	protected String bizId;

	@Value("${use.realtime.today.send.filter}")
	private  boolean useRealtimeTodaySendFilter;
	
	@Override
	public void beforeStep(StepExecution stepExecution) {
		logger.debug("RealtimePushSendWriter before");
		
		super.beforeStep(stepExecution);
		bizId = stepExecution.getJobParameters().getString(JobParamConstrants.BIZ_ID);
		scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
		// Assigned after super.beforeStep, so this false replaces whatever the base setup put
		// there.
		useTodaySendFilter = false;
	}
	
	
	@Override
	protected void insertTodaySendRaw(List<? extends SendRawUser> rawData) {
		// realtime은 설정된 경우에만 금일 중복 필터링
		if(useRealtimeTodaySendFilter)
			super.insertTodaySendRaw(rawData);
	}
	
	@Override
	protected boolean isSendStop() throws NoSuchJobExecutionException, JobExecutionNotRunningException {
		// 발송 중지 체크 안 함
		return false;
	}
	
	@Override
	protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap, List<? extends SendRawUser> rawData) {
		List<PushResult> resList = new ArrayList<PushResult>();
		
		// P 설정된 메시지가 아닌 경우 처리 무시 코드 설정
		if (msgInfo == null || StringUtils.isEmpty(msgInfo.getMsgPushType()) || msgInfo.getMsgPushType().indexOf("P") < 0) {
    		resList = new ArrayList<PushResult>();
    		int size = rawData.size();
    		for (int i = 0; i < size; i++) {
				resList.add(new PushResult(PushResponseConstants.NO_SEND, rawData.get(i)));
			}
    		return resList;
    	}
		
		// one2one 발송
		if(PushMsgUtils.isOneToOne(msgInfo)){
			
			List<SendRawUser> realtimeBulkList = null;
			List<PushResult> realtimeResultList = null;
			// Collects the rows of groups of exactly one, so many single-recipient messages share
			// one request instead of one call each.
			List<RealtimeSendRaw> one2oneList = new ArrayList<RealtimeSendRaw>();
			
			for (Long msgId : msgGroupMap.keySet()) {
				realtimeBulkList = msgGroupMap.get(msgId);
				RealtimeSendRaw realtimeSendRaw = (RealtimeSendRaw)realtimeBulkList.get(0);
				PushMsg realtimeMsgInfo = realtimeSendRaw.getPushMsgInfo();
				
				// 한건인 경우 one2one으로 처리
				if(realtimeBulkList.size() == 1){
					one2oneList.add(realtimeSendRaw);
					continue;
				}
				
				// 메시지별 발송
				try{
					// A failed call yields an empty list; mergeResList then sees a size mismatch
					// and marks every row of this group NO_SEND.
					realtimeResultList = commonPushSendService.request(scheduleId, appInfo.getGcmAppKey(), realtimeMsgInfo, realtimeBulkList, sendType, gcmResend, unActivePublish, useWakeupGcm);
				}catch(Exception e){
					logger.error("error ", e);
					realtimeResultList = new ArrayList<PushResult>();
				}
				
				mergeResList(resList, realtimeBulkList, realtimeResultList);
			}// end for msgGroup
			
			if(!one2oneList.isEmpty()){
				try{
					logger.info("one2one sendCount:{}", one2oneList.size());
					// Unlike the per-group call, this call passes no PushMsg, scheduleId or
					// sendType.
					realtimeResultList = commonPushSendService.request(appInfo.getGcmAppKey(), one2oneList, gcmResend, unActivePublish, useWakeupGcm);
				}catch(Exception e){
					e.printStackTrace();
					logger.error("error ", e);
					realtimeResultList = new ArrayList<PushResult>();
				}
				mergeResList(resList, one2oneList, realtimeResultList);
			}// end if oneList
					
			return resList;
		}
		
		// 동일 메세지 발송
		try{
			// Sends the whole chunk as one message; on error an empty immutable list is returned,
			// so no row of the chunk gets a result.
			resList = commonPushSendService.request(scheduleId, appInfo.getGcmAppKey(), msgInfo, rawData, sendType, gcmResend, unActivePublish, useWakeupGcm);
		}catch(Exception e){
			e.printStackTrace();
			logger.error("error ", e);
			resList = Collections.emptyList();
		}
			
		
		return resList;
	}
	
	/**
	 * Appends realtimeResultList to resList as is when its size matches the rows sent, without
	 * matching results to rows. On a mismatch, each answered row is removed by equals from
	 * realtimeBulkList (mutating the caller's list) and every row left gets NO_SEND, e.g. 4 rows
	 * and 1 result add that result plus 3 NO_SEND.
	 */
	protected void mergeResList(List<PushResult> resList, List<? extends SendRawUser> realtimeBulkList, List<PushResult> realtimeResultList){
		if(realtimeBulkList.size() != realtimeResultList.size()){
			logger.error("one2one not equals response size [sendCount:{}, resCount:{}]", realtimeBulkList.size(), realtimeResultList.size());
			for (PushResult result : realtimeResultList) {
				resList.add(result);
				// 응답받은 list만 지움.
				realtimeBulkList.remove(result.getRealtimeSendRaw()); 
			}

			// gcm응답이 없는 건은 8000 코드 처리
			for (SendRawUser remainUser : realtimeBulkList) {
				logger.info("no send response user custId:{}", remainUser.getCustId());
				resList.add(new PushResult(PushResponseConstants.NO_SEND, remainUser));
			} 
			return;
		}
		
		resList.addAll(realtimeResultList);
	}

	@Override
	public void processSendResultInterfaceTable(List<PushResult> resList) {
		// realtime 테이블 정보 update 처리
		List<Object[]> insertQueLogList = new ArrayList<Object[]>();
		List<Object[]> deleteQueList = new ArrayList<Object[]>();
		// insertQueLogList and deleteQueList grow together, so index i is the same result in both,
		// which the retry loop relies on.
		for (PushResult result : resList) {
			// 발송 결과가 재시도 대상건의 경우 로그 적재 및 대상 삭제하지 않음
			if(PushResponseConstants.SENDING.equals(result.getReturnCode()) || PushResponseConstants.MQ_SENDING.equals(result.getReturnCode()))
				continue;
			
			logger.debug("REALTIME Send [SendRawId:{}, Result:{}]", result.getRequestId(), result.getReturnCode());
			// "0000" result code push success
			if (PushResponseConstants.CHANGED_SUCCESSFUL.equals(result.getReturnCode())) {
				// CHANGED_SUCCESSFUL is written to the log as SUCCESSFUL, and other codes are
				// written as returned.
				insertQueLogList.add(new Object[]{bizId, PushResponseConstants.SUCCESSFUL, result.getRequestId()});
			} else {
				insertQueLogList.add(new Object[]{bizId, result.getReturnCode(), result.getRequestId()});
			}
			
			deleteQueList.add(new Object[]{bizId, result.getReqUid(), result.getCustId()});
		}

		// Holds the per-row insert counts, which the retry loop reuses instead of inserting again.
		int[] logged = null;
		try {
			// 로그 테이블 적재
			logged = jdbcTemplate.batchUpdate(insertSendQueLog, insertQueLogList);
			
			// 대상 테이블 삭제
			jdbcTemplate.batchUpdate(deleteSendQue, deleteQueList);
			
		} catch (Exception e) {
			logger.error("INSERT SEND QUE LOG FAIL : {}", e);
			logger.info("insert retry start");
			int cnt = 0;
			Object[] objs = null;
			int size = insertQueLogList.size();
			// After a batch failure each row is retried alone. Its delete runs only if its insert
			// changed a row (the log batch's count for it, when only the delete batch failed), and a
			// failing row is logged and skipped.
			for (int i = 0; i < size; i++) {
				try {
					// For example, if only the delete batch failed and logged[i] is 1, row i is
					// deleted without a second insert, while a count of 0 skips its delete.
					cnt = logged != null ? logged[i] : jdbcTemplate.update(insertSendQueLog, insertQueLogList.get(i));
					if(cnt > 0)
						jdbcTemplate.update(deleteSendQue, deleteQueList.get(i));
				} catch (Exception ex) {
					logger.error("exeception :{}", ex);
					objs = insertQueLogList.get(i);
					logger.error("Realtime SendQueLog failed param [bizId:{}, reqUid:{}, custId:{}]", objs[0], objs[1], objs[2]);
				} 
			}
			logger.info("insert retry end");
		}
	}

	/**
	 * Receives the SQL that processSendResultInterfaceTable uses for the queue log insert.
	 */
	public void setInsertSendQueLog(String insertSendQueLog) {
		this.insertSendQueLog = insertSendQueLog;
	}

	public void setDeleteSendQue(String deleteSendQue) {
		this.deleteSendQue = deleteSendQue;
	}

}
