/*
 * Resends a multicast push step's users without redoing the first send's bookkeeping. It reuses
 * the parent writer's step setup and stop checks. It turns the user-message insert, the today-raw
 * insert and the interface-table step into no-ops, and it replaces the send itself. When
 * bulkResendFlag is false, every user gets a PRIVATE_FEEDBACK_TIMEOUT result with no network call;
 * when it is true, the users go back through resendGcm. Schedule counters are written through the
 * updatePushStatInfo SQL.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SendRawUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.beans.factory.annotation.Value;

/**
 * @see
 * multicast resend writer 구현 클래스
 * bulkResendFlag 가 false 이면 모든 대상을 7000 으로 처리하고, true 이면 gcm 재발송 처리.
 */
public class MulticastPushResendWriter extends MulticastPushSendWriter {

	private static final Logger logger = LoggerFactory.getLogger(MulticastPushResendWriter.class);

	/**
	 * Bound from the use.multicast.private.timeout.resend.gcm property; the setter can replace it
	 * after injection, and execute reads it again on each call.
	 */
	@Value("${use.multicast.private.timeout.resend.gcm}")
	private boolean bulkResendFlag;
	
	private String updateSendRawResult;
	protected String updatePushStatInfo;

	@Override
	public void beforeStep(StepExecution stepExecution) {
		logger.debug("MulticastPushResendWriter beforeStep()..");
		super.beforeStep(stepExecution);
	}

	@Override
	protected boolean isSendStop() throws NoSuchJobExecutionException,
			JobExecutionNotRunningException {
		logger.debug("MulticastPushResendWriter isSendStop()..");
		return super.isSendStop();
	}
	
	/**
	 * Empty override: no user message rows are inserted for a resend, so calls to this hook do
	 * nothing here.
	 */
	@Override
	protected void insertUserMsg(List<? extends SendRawUser> rawData) {
		//no implemention
	}
	
	@Override
	protected void insertTodaySendRaw(List<? extends SendRawUser> rawData){
		//no implemention
	}
	
	/**
	 * msgGroupMap is never read; both branches work on the flat rawData list, so the per-message
	 * grouping plays no part in a resend.
	 */
	@Override
	protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap,
			List<? extends SendRawUser> rawData) {
		logger.info("MulticastPushResendWriter execute()..");
		long beforeSendTime = System.currentTimeMillis();
		
		List<PushResult> resultList = null;
		// Example: three users in rawData give three results in the same order, each with code
		// PRIVATE_FEEDBACK_TIMEOUT and a null second argument; no elapsed time is measured on this
		// path.
		if(!bulkResendFlag)	{
			resultList = new ArrayList<PushResult>();
			for(SendRawUser user : rawData) {
				//전체 대상 7000 처리
				resultList.add(new PushResult(PushResponseConstants.PRIVATE_FEEDBACK_TIMEOUT, null, user));
			}
			logger.info("push re-send elapsed time : mark all with 7000");
		} else { 			//gcm 재발송 처리 로직
			// The key comes from appInfo's GCM API key and every message field from msgInfo, so
			// both must already be loaded by the step setup before write reaches here.
			resultList = commonPushSendService.resendGcm(appInfo.getGcmApiKey(), rawData, 
					msgInfo.getPushMsg(), msgInfo.getTitle(), msgInfo.getPushImg(), msgInfo.getRichPushMsg(), msgInfo.getMsgType(), msgInfo.getPushKey(),
					msgInfo.getPushValue(), msgInfo.getPushTimeToLiveSec(), msgInfo.getId(), msgInfo.getPopupFlag());
			logger.info(new StringBuilder("push re-send elapsed time :").append(System.currentTimeMillis() - beforeSendTime).toString());
		}
		return resultList;
	}

	@Override
	protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, 
			int pushFiltedCount, int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {
		logger.info("update send schedule [grpId:{}, scheduleId:{}, sendCount:{}, successCnt:{}, failCnt:{}, filteredCnt:{}, denyCnt:{}, privateInflightCnt:{}], deleteAppCount:{}, androidSentCount{}, iosSentCount{}"
				, grpId, scheduleId, pushSendCount, successCount,
				pushFailCount, pushFiltedCount, denyCount, privateInflightCnt, deleteAppCount, androidSuccessCount, iosSuccessCount);
		
		// Binds in the order fail, fail, filtered, deny, sendCount, scheduleId, so the
		// placeholders in updatePushStatInfo must follow that order; successCount, deleteAppCount,
		// privateInflightCnt and the per-platform counts reach only the log.
		jdbcTemplate.update(updatePushStatInfo, new Object[]{pushFailCount, pushFailCount, pushFiltedCount, denyCount, pushSendCount, scheduleId});
	}

	@Override
	public void processSendResultInterfaceTable(List<PushResult> resList){
		
	}

	public boolean getBulkResendFlag() {
		return bulkResendFlag;
	}

	public void setBulkResendFlag(boolean bulkResendFlag) {
		this.bulkResendFlag = bulkResendFlag;
	}
	public String getUpdateSendRawResult() {
		return updateSendRawResult;
	}
	public void setUpdateSendRawResult(String updateSendRawResult) {
		this.updateSendRawResult = updateSendRawResult;
	}

	public String getUpdatePushStatInfo() {
		return updatePushStatInfo;
	}

	@Override
	public void setUpdatePushStatInfo(String updatePushStatInfo) {
		this.updatePushStatInfo = updatePushStatInfo;
	}


}
