/*
 * Resends realtime pushes through commonPushSendService.resendGcm, extending the realtime send
 * writer but with the stop check, the today-send insert and the user-message insert switched off.
 * When the resend property is off, nothing is sent and every row gets a fallback code instead.
 * Rows of a message whose push type lacks "P" are marked NO_SEND. One-to-one messages are resent
 * group by group, and other messages are resent as one batch.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.util.PushMsgUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

public class RealtimePushResendWriter extends RealtimePushSendWriter{
	
	private static final Logger logger = LoggerFactory.getLogger(RealtimePushResendWriter.class);
	
	/**
	 * When false, execute sends nothing and only assigns the timeout or TTL-expired codes; read
	 * from the use.realtime.private.timeout.resend.gcm property.
	 */
	@Value("${use.realtime.private.timeout.resend.gcm}")
	private  boolean usePrivateTimeoutResendGcm;
	
	@Override
	protected boolean isSendStop() throws NoSuchJobExecutionException, JobExecutionNotRunningException {
		// 발송 중지 체크 안 함
		return false;
	}
	
	/**
	 * Empty override, so resent rows never reach the parent's today-send filter insert, whatever
	 * its property says.
	 */
	@Override
	protected void insertTodaySendRaw(List<? extends SendRawUser> rawData) {
		//do not nothing
	}
	
	@Override
	protected void insertUserMsg(List<? extends SendRawUser> rawData) {
		//do not nothing
	}

	@Override
	protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap, List<? extends SendRawUser> rawData) {
		List<PushResult> resList = new ArrayList<PushResult>();
		
		// 재전송 미사용 시 재전송 철회 ErrorCode 설정
		if(!usePrivateTimeoutResendGcm){
			// Resend disabled: a row still marked SENDING gets PRIVATE_FEEDBACK_TIMEOUT and any
			// other row gets TTL_EXPIRED, e.g. rows coded SENDING and anything else give
			// [PRIVATE_FEEDBACK_TIMEOUT, TTL_EXPIRED].
			int size = rawData.size();
			for (int i = 0; i < size; i++) {
				if(PushResponseConstants.SENDING.equals(rawData.get(i).getPushResultCd())){//3000:푸시 재전송 대상건
					resList.add(new PushResult(PushResponseConstants.PRIVATE_FEEDBACK_TIMEOUT, rawData.get(i))); //noRetryRes
				}else{
					resList.add(new PushResult(PushResponseConstants.TTL_EXPIRED, rawData.get(i))); //noTimeToLiveRes
					
				}
			}
			return resList;
		}
		
		if (msgInfo == null || StringUtils.isEmpty(msgInfo.getMsgPushType()) || msgInfo.getMsgPushType().indexOf("P") < 0) {
    		// P 설정된 메시지가 아닌 경우 처리 무시 코드 설정
    		resList = new ArrayList<PushResult>();
    		// A null message, or a push type that is null, empty or has no "P" (e.g. "S"), sends
    		// nothing and returns NO_SEND for each row.
    		int size = rawData.size();
    		for (int i = 0; i < size; i++) {
				resList.add(new PushResult(PushResponseConstants.NO_SEND, rawData.get(i)));
			}
    		return resList;
    	}
		
		// one2one 발송
		if(PushMsgUtils.isOneToOne(msgInfo)){
			PushMsg realtimeMsgInfo = null;
			List<SendRawUser> realtimeBulkList = null;
			List<PushResult> gcmResendList = null;
			// Each key is a message id, and the first row's PushMsg supplies the content for the
			// whole group.
			for (Long msgId : msgGroupMap.keySet()) {
				
				realtimeBulkList = msgGroupMap.get(msgId);
				realtimeMsgInfo = ((RealtimeSendRaw) realtimeBulkList.get(0)).getPushMsgInfo();
				logger.info("one2one sendCount:{} msgId:{} ", realtimeBulkList.size(), msgId);
				gcmResendList =  commonPushSendService.resendGcm(appInfo.getGcmApiKey(), realtimeBulkList, realtimeMsgInfo.getPushMsg(), 
						realtimeMsgInfo.getTitle(), realtimeMsgInfo.getPushImg(), realtimeMsgInfo.getRichPushMsg(), 
						realtimeMsgInfo.getMsgType(), realtimeMsgInfo.getPushKey(), realtimeMsgInfo.getPushValue(), 
						realtimeMsgInfo.getPushTimeToLiveSec(), msgId, realtimeMsgInfo.getPopupFlag());
				
				// When the result count differs from the rows sent, answered rows are removed from
				// the group list (mutating the list held in msgGroupMap) and the rest get NO_SEND,
				// e.g. 5 sent and 3 answered give 3 results plus 2 NO_SEND.
				if(realtimeBulkList.size() != gcmResendList.size()){
					logger.error("one2one not equals response size [sendCount:{}, resCount:{}]", realtimeBulkList.size(), gcmResendList.size());
					for (PushResult result : gcmResendList) {
						resList.add(result);
						// 응답받은 list만 지움.
						realtimeBulkList.remove(result.getRealtimeSendRaw()); 
					}

					// gcm응답이 없는 건은 8000 코드 처리
					for (SendRawUser remainUser : realtimeBulkList) {
						logger.info("no send response user custId:{}", remainUser.getCustId());
						resList.add(new PushResult(PushResponseConstants.NO_SEND, remainUser));
					} 
					continue;
				}
				
				resList.addAll(gcmResendList);
			}
			
			return resList;
		}
		
		// 동일 메시지 발송
		logger.debug("bulk message : {}", msgInfo.getPushMsg());
		// Resends only the rows grouped under msgInfo's id, with msgInfo's content for all of
		// them; the service result is returned as is, without the size check used above.
		List<SendRawUser> realtimeBulkList = msgGroupMap.get(msgInfo.getId());
		// 발송 처리
		resList = commonPushSendService.resendGcm(appInfo.getGcmApiKey(), realtimeBulkList, msgInfo.getPushMsg(), 
				msgInfo.getTitle(), msgInfo.getPushImg(), msgInfo.getRichPushMsg(), 
				msgInfo.getMsgType(), msgInfo.getPushKey(), msgInfo.getPushValue(), 
				msgInfo.getPushTimeToLiveSec(),msgInfo.getId(),
				msgInfo.getPopupFlag());
		
		return resList;
	}
	
	/**
	 * send schedule push stat update
	 */
	@Override
	protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, int pushFiltedCount, int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {
		logger.info(
				"update send schedule [grpId:{}, scheduleId:{}, sendCount:{}, successCnt:{}, failCnt:{}, filteredCnt:{}, denyCnt:{}, privateInflightCnt:{}], deleteAppCount:{}, androidSentCount{}, iosSentCount{}",
				grpId, scheduleId, pushSendCount, successCount, pushFailCount, pushFiltedCount, denyCount, privateInflightCnt, deleteAppCount, androidSuccessCount, iosSuccessCount);
		// Only the fail count (bound to the first two parameters), the filtered and deny counts
		// and scheduleId reach updatePushStatInfo; the other counts are only logged.
		jdbcTemplate.update(updatePushStatInfo, pushFailCount, pushFailCount, pushFiltedCount, denyCount, scheduleId);
	}
}
