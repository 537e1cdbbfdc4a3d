/*
 * Base writer for push sends whose items are SendRawUser rows. It fills in the shared steps of the
 * abstract pipeline. Those steps group users by message id and batch-insert the user-message and
 * today-send rows. They map each push return code to a send state and write it back, with a batch
 * attempt followed by a per-row fallback. Unregistered or invalid tokens are collected for later
 * filtering, and schedule statistics are written. Stopping, the actual sending and the
 * interface-table handling are left to subclasses.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseClassify;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SendRawUser;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.util.StringUtils;

public abstract class BasePushSendWriter<T> extends AbstractPushSendWriter<SendRawUser> {
    private static final Logger logger = LoggerFactory.getLogger(BasePushSendWriter.class);

    /**
     * Update run for app users with dead tokens; it runs only when the after-filter flag is on and
     * this string is non-empty.
     */
    protected String            updateAppUserForFilter;
    @Value("${use.appuser.filter.for.after}")
    protected boolean           useFilterForAfter;
    @Value("${rainboots.use.flag}")
    protected String            useRainboots;


    @Override
    protected void insertUserMsg(final List<? extends SendRawUser> rawData) {
        List<Object[]> userMsgList = new ArrayList<Object[]>();
        for(SendRawUser user: rawData){
            // The bind order is message table, group id, app user id, customer id, message id,
            // schedule id and request uid, and it must match insertUserMsg.
            userMsgList.add(new Object[]{
                    user.getMsgTable(),
                    grpId,
                    user.getAppUserId(),
                    user.getCustId(),
                    user.getMsgId(),
                    scheduleId,
                    user.getReqUid()
            });
            // The guard avoids formatting seven arguments per user when debug logging is off.
            if(logger.isDebugEnabled()){
                logger.debug("params[{}, {}, {}, {}, {}, {}, {}]", user.getMsgTable(), grpId, user.getAppUserId(), user.getCustId(), user.getMsgId(), scheduleId, user.getReqUid());
            }
        }
        // An empty chunk skips the database call.
        if(userMsgList.size() > 0){
            jdbcTemplate.batchUpdate(insertUserMsg, userMsgList);
        }

    }

    @Override
    protected Map<Long,List<SendRawUser>> classifyRawDataByMsgId(final List<? extends SendRawUser> rawData) {
        // Users keep their input order within each message group; for example, message ids 5, 6, 5
        // give {5=[first, third], 6=[second]}.
        Map<Long, List<SendRawUser>> msgGroupMap = new ConcurrentHashMap<Long, List<SendRawUser>>();
        List<SendRawUser> msgBulkList = null;

        for (SendRawUser user : rawData) {
            long msgId = user.getMsgId();
            if (msgGroupMap.containsKey(msgId)) {
                msgBulkList = msgGroupMap.get(msgId);
                msgBulkList.add(user);
            } else {
                msgBulkList = new ArrayList<SendRawUser>();
                msgBulkList.add(user);
                msgGroupMap.put(user.getMsgId(), msgBulkList);
            }
        }


        return msgGroupMap;
    }

    /**
     * 오늘발송 데이터 Insert
     * @param rawData
     */
    @Override
    protected void insertTodaySendRaw(final List<? extends SendRawUser> rawData) {
        // Timing is logged in the finally block, so elapsed time is recorded even when the batch
        // throws, and the exception still propagates.
        long insertTodaySendStart = System.currentTimeMillis();
        try {
            BatchPreparedStatementSetter insertTodaySendSetter = new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    // Every row shares the job's group id; only the user id and the customer id
                    // vary per item.
                    ps.setLong(1, grpId);
                    ps.setLong(2, rawData.get(i).getAppUserId());
                    ps.setString(3, rawData.get(i).getCustId());
                }

                @Override
                public int getBatchSize() {
                    return rawData.size();
                }
            };

            jdbcTemplate.batchUpdate(insertTodaySendRaw, insertTodaySendSetter);
        } finally {
            logger.debug("scheduleId:{} insert today send raw count:{} elapseTime : {}", scheduleId, rawData.size(),
                    System.currentTimeMillis() - insertTodaySendStart);
        }
    }

    /**
     * 푸시 전송에 대한 결과 처리
     *
     * @param resList 푸시 결과 목록
     * @return 실패 결과 목록
     */
    @Override
    protected List<PushResult> updateSendRawResponse(List<PushResult> resList) {
        // A null result list produces an empty failure list, so the later steps see nothing to
        // fail.
        if(resList == null){
            return Collections.emptyList();
        }
        logger.debug("push send response size : {}", resList.size());

        List<PushResult> nonCampaignRestList = new ArrayList<PushResult>();
        List<Object[]> sendRawResList = new ArrayList<Object[]>();
        List<Object[]> filterListForAfter = new ArrayList<Object[]>();
        List<PushResult> failList = new ArrayList<PushResult>();
        for (PushResult pushResult : resList) {
            String returnCode = pushResult.getReturnCode();
            String sendState;
            // The first matching class wins, so the order of these checks decides the state. A
            // completed send becomes "40", and its stored code is rewritten to SUCCESSFUL.
            if (PushResponseClassify.isCompletedToSend(returnCode)) {
                sendState = "40";
                returnCode = PushResponseConstants.SUCCESSFUL;
            } else if (PushResponseClassify.isFiltered(returnCode)) {
                sendState = "90";
            } else if (PushResponseClassify.isDeny(returnCode)) {
                sendState = "45";
            } else if (PushResponseClassify.isPrivateInflight(returnCode)) {
                sendState = "30";
            } else if (PushResponseClassify.isMQInflight(returnCode)) {
                sendState = "31";
            } else {
                // Any unclassified code is state "41". It is also a filter candidate and is
                // returned as a failure.
                sendState = "41";
                addFilterUser(pushResult, filterListForAfter);
                failList.add(pushResult);
            }
            // Binds (state, return code, request id) for updateSendState.
            sendRawResList.add(new Object[] {sendState, returnCode, pushResult.getRequestId()});

            // This tests the original return code, not the rewritten one. Results without a
            // SendRawUser, or still SENDING, are not passed to the interface table.
            if (pushResult.getSendRawUser() != null && !PushResponseConstants.SENDING.equals(pushResult.getReturnCode())) {
                nonCampaignRestList.add(pushResult);
            }
            sendTraceLogger.info(
                    "SEND END [schedulId:{}, sendType:{}, state:{}, returnCd:{}, sendRawId:{}, appUserId:{}, custId:{}]",
                    scheduleId, sendType, sendState, returnCode, pushResult.getRequestId(),
                    pushResult.getAppUserId(), pushResult.getCustId());
        }

        if(sendRawResList.size() > 0){
            try {
                // A failed batch is retried row by row, each error is logged and skipped, and
                // nothing is rethrown.
                jdbcTemplate.batchUpdate(updateSendState, sendRawResList);
            } catch (Exception e) {
                logger.error("error UPDATE TB_SEND_RAW SEND_STATE", e);
                for(Object[] param : sendRawResList){
                    try {
                        jdbcTemplate.update(updateSendState, param);
                    } catch (Exception e2) {
                        logger.error("error skip UPDATE TB_SEND_RAW SEND_STATE", e2);
                    }
                }
            }
        }
        // 연동을 위한 처리 (캠페인잡이 아닌경우)
        if (nonCampaignRestList.size() > 0) {
            // The subclass hook receives only the qualifying results, and it runs before app users
            // are flagged.
            processSendResultInterfaceTable(nonCampaignRestList);
        }

        if(filterListForAfter.size() > 0){
            logger.info("schedule id : {} send count:{}, filter count : {}", scheduleId, resList.size(), filterListForAfter.size());
            updateAppUserFlag(filterListForAfter);
        }

        return failList;
    }


    /**
     * Only the four invalid or unregistered token codes qualify. Each adds (grpId, appId,
     * appUserId) for the app-user filter update.
     */
    protected void addFilterUser(PushResult pushResult, List<Object[]> filterListForAfter) {
        String returnCode = pushResult.getReturnCode();
        if (PushResponseConstants.ERROR_NOT_REGISTERED.equals(returnCode) || PushResponseConstants.ERROR_INVALID_REGISTRATION.equals(returnCode) || PushResponseConstants.APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION.equals(returnCode) || PushResponseConstants.APNS_NULL_DEVICE_TOKEN_EXCEPTION.equals(returnCode)) {

            filterListForAfter.add(new Object[] {appInfo.getGrpId(), pushResult.getSendRawUser().getAppId(),
                pushResult.getSendRawUser().getAppUserId()});

            if (USE.equalsIgnoreCase(useRainboots)) {
                try {
                    // A failure while removing the subscriber is only logged, so result processing
                    // continues.
                    redisDataStore.removeSubscriber(appInfo.getGcmAppKey(), String.valueOf(pushResult.getSendRawUser().getAppUserId()));
                } catch (Exception e) {
                    logger.error("private server remove subscriber error", e);
                }
            }
        }

    }

    protected void updateAppUserFlag(List<Object[]> filterListForAfter) {
        // Both the flag and a non-empty statement are needed; otherwise the collected rows are
        // dropped.
        if(isUseFilterForAfter() && !StringUtils.isEmpty(updateAppUserForFilter)){
            try {
                jdbcTemplate.batchUpdate(updateAppUserForFilter, filterListForAfter);
            } catch (Exception e) {
                for(Object[] param : filterListForAfter){
                    try {
                        jdbcTemplate.update(updateAppUserForFilter, param);
                    } catch (Exception e1) {
                        logger.error("exception in AppUserForFilter param[appUserId:{}, custId:{}, scheduleId:{}]", param[0], param[1], param[2], e1);
                    }
                }
            }
        }

    }

    /**
     * 스케줄 Update (전송현황)
     *
     * @param result 푸시 전송 결과 목록
     */
    @Override
    protected final void updateSendSchdlStat(List<PushResult> result){
        // Every result counts as sent, whatever its return code.
        int pushSendCount = result.size();
        int pushFailCount = 0;
        int pushFiltedCount = 0;
        int denyCount = 0;
        int privateInflightCnt = 0;
        int deleteAppCount = 0;
        int iosSuccessCount = 0;
        int androidSuccessCount = 0;

        for (PushResult bean : result) {
            String returnCode = bean.getReturnCode();
            if (PushResponseClassify.isSuccess(returnCode)) {
                // Only iOS successes are counted directly; the Android count is derived after the
                // loop.
                if(bean.getSendRawUser().getOs() == App.iOS){
                    iosSuccessCount++;
                }

                continue;
            }

            if (PushResponseClassify.isFiltered(returnCode)) {
                pushFiltedCount++;

                continue;
            }

            // Private in-flight results are counted but not subtracted from the success total
            // below.
            if (PushResponseClassify.isPrivateInflight(returnCode)){
                privateInflightCnt++;

                continue;
            }

            if (PushResponseClassify.isDeny(returnCode)) {
                denyCount++;

                continue;
            }

            if (PushResponseClassify.isDeleted(returnCode)) {
                deleteAppCount++;

                continue;
            }

            // A changed token triggers a token reset and is not counted as a failure, so it falls
            // into the derived success total.
            if (PushResponseClassify.isChangedGCMPushToken(returnCode)) {
                resetGCMPushToken(bean);

                continue;
            }


            pushFailCount++;
        }

        // Success is the total minus the failed, filtered, denied and deleted counts. For example,
        // 10 results with 2 fail, 1 filtered, 1 deny, 0 deleted and 1 private in-flight give 6,
        // and with 2 iOS successes Android is 4.
        int successCount=pushSendCount-pushFailCount-pushFiltedCount-denyCount-deleteAppCount;
        androidSuccessCount = successCount-iosSuccessCount;
        updateSendSchdlStat(pushSendCount, successCount, pushFailCount, pushFiltedCount, denyCount, deleteAppCount, privateInflightCnt, androidSuccessCount, iosSuccessCount);
    }


    protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, int pushFiltedCount,
        int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {
        logger.info(
                "update send schedule [grpId:{}, scheduleId:{}, sendCount:{}, successCnt:{}, failCnt:{}, filteredCnt:{}, denyCnt:{}, privateInflightCnt:{}]",
                grpId, scheduleId, pushSendCount, successCount, pushFailCount, pushFiltedCount, denyCount,
                privateInflightCnt);
        // The SQL bind order differs from the argument order: private in-flight comes before deny,
        // and schedule id comes last.
        jdbcTemplate.update(updatePushStatInfo, pushSendCount, successCount, pushFailCount, pushFiltedCount,
            privateInflightCnt, denyCount, deleteAppCount, scheduleId);
    }

    /**
     * Does nothing here, so failures are only recorded unless a subclass overrides this.
     */
    @Override
    protected void doFailResultList(List<PushResult> failList) {
    }


    @Override
    protected void loggingAgentSendResult(List<PushResult> result) {

	    // A null or empty list logs nothing.
	    if(CollectionUtils.isEmpty(result)){
	        return;
	    }

	    // Each result is logged on its own through one-element lists. Private sends go to
	    // logSwitchSend and all others to logSwitchArrive, and both calls run every time, one of
	    // them with an empty list.
	    for(PushResult pushResult : result){
            List<PushResult> gcmapnsList = new ArrayList<PushResult>();
	        List<PushResult> privateList = new ArrayList<PushResult>();
	        if(pushResult.isPrivateSent()){
	            privateList.add(pushResult);
	        }else{
	            gcmapnsList.add(pushResult);
	        }
	        agentService.logSwitchSend(privateList);
	        agentService.logSwitchArrive(gcmapnsList);
	    }
	}

    public String getUpdateAppUserForFilter() {
        return updateAppUserForFilter;
    }

    public void setUpdateAppUserForFilter(String updateAppUserForFilter) {
        this.updateAppUserForFilter = updateAppUserForFilter;
    }

    public boolean isUseFilterForAfter() {
        return useFilterForAfter;
    }

    /**
     * Convenience readers of string job parameters from any step execution, with or without a
     * default.
     */
    public String getBatchParameterValue(StepExecution stepExecution, String key){
        return stepExecution.getJobParameters().getString(key);
    }

    public String getBatchParameterValue(StepExecution stepExecution, String key, String defaultValue){
        return stepExecution.getJobParameters().getString(key, defaultValue);
    }
}
