/*
 * Sends a chunk of event push send-raw rows and records each result in the send-queue log.
 * beforeStep runs the base class setup, then reads the business id and schedule id and turns off
 * the same-day send filter. execute sends one request for each message group of two or more rows
 * and one combined request for all single-row groups. Any row left without a response is marked
 * NO_SEND. processSendResultInterfaceTable then logs each final result and deletes that row from
 * the send queue.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.asp.EventSendRaw;
import com.zaltelio.batch.writer.BasePushSendWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.util.StringUtils;

/**
 * ASP 이벤트 푸시 발송
 */
public class AspEventPushSendWriter extends BasePushSendWriter<EventSendRaw> {
    
    private static final Logger logger = LoggerFactory.getLogger(AspEventPushSendWriter.class);
    
    /**
     * Insert binding the business id, the result code and the request id.
     */
    protected String insertSendQueLog;
    
    /**
     * Delete binding the business id, the request uid and the app user id.
     */
    protected String deleteSendQue;
    
    protected String bizId;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        logger.debug("EventPushSendWriter before");
        
        // 기본 셋팅
        super.beforeStep(stepExecution);
        
        bizId = stepExecution.getJobParameters().getString(JobParamConstrants.BIZ_ID);
        
        scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);

        // ASP 이벤트 푸시 발송은 당일 발송체크 안함
        useTodaySendFilter = false;
    }

    /**
     * Left empty, so event pushes record nothing for the same-day check.
     */
    @Override
    protected void insertTodaySendRaw(List<? extends SendRawUser> rawData) {
    }

    /**
     * Always false, so this writer never stops a send midway.
     */
    @Override
    protected boolean isSendStop() throws NoSuchJobExecutionException, JobExecutionNotRunningException {
        return false;
    }

    @Override
    protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap, List<? extends SendRawUser> rawData) {
        List<PushResult> resList = new ArrayList<PushResult>();
        
        // If the message is missing or its push type lacks P, no request is made and every row
        // gets NO_SEND.
        if (msgInfo == null || StringUtils.isEmpty(msgInfo.getMsgPushType()) || msgInfo.getMsgPushType().indexOf("P") < 0) {
            // 푸시 발송 대상이 아니면 전체를 8000 결과로 처리
            resList = new ArrayList<PushResult>();
            int size = rawData.size();
            for(int i = 0; i < size; i++) {
                resList.add(new PushResult(PushResponseConstants.NO_SEND, rawData.get(i)));
            }
            return resList;
        }

        PushMsg eventPushMsgInfo = null;
        List<SendRawUser> eventPushBulkList = null;
        List<PushResult> eventPushResultList = null; 
        
        List<EventSendRaw> one2oneList = new ArrayList<EventSendRaw>();

        for(Long msgId : msgGroupMap.keySet()) {
            eventPushBulkList = msgGroupMap.get(msgId);
            // The group's push content comes from its first row, so every row under one message id
            // shares it.
            eventPushMsgInfo = ((EventSendRaw)eventPushBulkList.get(0)).getPushMsgInfo();
            // 일대일 메시지 인 경우
            if(eventPushBulkList.size() == 1) {
                one2oneList.add((EventSendRaw)eventPushBulkList.get(0));
                continue;
            }
            try {
                // 메시지 별로 요청
                eventPushResultList = commonPushSendService.request(scheduleId, appInfo.getGcmAppKey(), eventPushMsgInfo
                        , eventPushBulkList, sendType, gcmResend, unActivePublish, useWakeupGcm);
            } catch(Exception e) {
                logger.error("error ", e);
                // An empty result list makes mergeResList mark every row of the group NO_SEND.
                eventPushResultList = new ArrayList<PushResult>();
            }

            mergeResList(resList, eventPushBulkList, eventPushResultList);
        }
        
        if(!one2oneList.isEmpty()) {
            try {
                logger.info("one2one sendCount:{}", one2oneList.size());
                // 일대일 메시지로 요청
                eventPushResultList = commonPushSendService.request(appInfo.getGcmAppKey(), one2oneList, gcmResend, unActivePublish, useWakeupGcm);
            } catch(Exception e) {
                e.printStackTrace();
                logger.error("error ", e);
                eventPushResultList = new ArrayList<PushResult>();
            }
            mergeResList(resList, one2oneList, eventPushResultList);
        }
        
        return resList;
    }

    /**
     * When the counts match, the results are passed through unchanged. Otherwise each returned
     * result's user is removed from the request list, which edits the caller's list, and every
     * remaining user gets NO_SEND. For example, 3 sent and 1 answered give 1 real result plus 2
     * NO_SEND.
     */
    private void mergeResList(List<PushResult> resList, List<? extends SendRawUser> eventPushBulkList, List<PushResult> eventPushResultList) {
        // 요청 수와 응답 수가 다른 경우 응답 없는 건은 8000 결과로 처리
        if(eventPushBulkList.size() != eventPushResultList.size()) {
            logger.error("one2one not equals response size [sendCount:{}, resCount:{}]", eventPushBulkList.size(), eventPushResultList.size());
            for(PushResult result : eventPushResultList) {
                resList.add(result);
                eventPushBulkList.remove(result.getSendRawUser());
            }
            
            for(SendRawUser remainUser : eventPushBulkList) {
                logger.info("no send response user custId:{}", remainUser.getCustId());
                resList.add(new PushResult(PushResponseConstants.NO_SEND, remainUser));
            }
            return;
        } 
        resList.addAll(eventPushResultList);
    }

    @Override
    public void processSendResultInterfaceTable(List<PushResult> resList) {
                
        List<Object[]> insertQueLogList = new ArrayList<Object[]>();
        List<Object[]> deleteQueList = new ArrayList<Object[]>();
        // Position i in insertQueLogList and deleteQueList always describes the same result, and
        // the per-row retry depends on this.
        for(PushResult result : resList) {
            
            // 발송 큐에서 해당건 삭제(3000 응답은 제외)
            if(PushResponseConstants.SENDING.equals(result.getReturnCode())) {
                // Results still in SENDING are neither logged nor deleted, so they stay in the
                // send queue.
                continue;
            }
            
            logger.debug("Event Push Send [SendRawId:{}, Result:{}]", result.getRequestId(), result.getReturnCode());
            
            // CHANGED_SUCCESSFUL is stored as SUCCESSFUL.
            if(PushResponseConstants.CHANGED_SUCCESSFUL.equals(result.getReturnCode())) {
                insertQueLogList.add(new Object[] {bizId, PushResponseConstants.SUCCESSFUL, result.getRequestId()});
            } else {
                insertQueLogList.add(new Object[] {bizId, result.getReturnCode(), result.getRequestId()});
            }
            deleteQueList.add(new Object[] {bizId, result.getReqUid(), result.getAppUserId()});
        }
        
        // This stays null unless the insert batch returned, which lets the retry tell an insert
        // failure from a delete failure.
        int[] logged = null;
        try {
            logged = jdbcTemplate.batchUpdate(insertSendQueLog, insertQueLogList);
            jdbcTemplate.batchUpdate(deleteSendQue, deleteQueList);
        } catch(Exception e) {
            // 발송큐 로그 인터페이스 한건씩 처리
            logger.error("INSERT SEND QUE LOG FAIL : {}", e);
            logger.info("insert retry start");
            int size = insertQueLogList.size();
            int cnt;
            for(int i=0;i<size;i++) {
                try {
                    // When only the delete batch failed, the log rows are in: take their counts, insert none again.
                    cnt = logged != null ? logged[i] : jdbcTemplate.update(insertSendQueLog, insertQueLogList.get(i));
                    // A row is deleted from the queue only after its log insert reports at least
                    // one row.
                    if(cnt > 0) {
                        jdbcTemplate.update(deleteSendQue, deleteQueList.get(i));
                    }
                } catch(Exception e2) {
                    logger.error("exeception :{}", e2);
                    Object[] objs = insertQueLogList.get(i);
                    logger.error("Event Push SendQueLog failed param [bizId:{}, reqUid:{}, custId:{}]", objs[0], objs[1], objs[2]);
                }
            }
            logger.info("insert retry end");
        }
    }
    
    public void setInsertSendQueLog(String insertSendQueLog) {
        this.insertSendQueLog = insertSendQueLog;
    }

    public void setDeleteSendQue(String deleteSendQue) {
        this.deleteSendQue = deleteSendQue;
    }
}
