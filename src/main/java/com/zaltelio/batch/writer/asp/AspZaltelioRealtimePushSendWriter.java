/*
 * Sends realtime push for ASP Zaltelio requests and turns push failures into SMS. execute groups
 * raw items by message id: groups of several items go out in bulk with their shared message, and
 * all single-item groups are pooled into one one-to-one request. Failed results reach
 * doFailResultList. When the job's SMS resend flag is on, it looks up each item's queue row,
 * builds SMS requests and records the responses. It then moves every failed item from the send
 * queue into its log. beforeStep must run first, because it reads the sender phone and the resend
 * flag used later.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendQueSmsInfo;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.SmsResponse;
import com.zaltelio.batch.domain.asp.AspZaltelioRealtimeSendRaw;
import com.zaltelio.batch.domain.asp.AspSmsRequest;
import com.zaltelio.batch.writer.RealtimePushSendWriter;
import com.zaltelio.comm.security.ZaltelioDecryptor;
import com.zaltelio.comm.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.RowMapper;

/**
 * ASP용 휴머슨 Push 발송 ItemWriter
 */
public class AspZaltelioRealtimePushSendWriter extends RealtimePushSendWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspZaltelioRealtimePushSendWriter.class);

    /**
     * Switch read from configuration; when false, switchSms sends nothing and returns an empty
     * list, which doFailResultList still records.
     */
    @Value("${use.sms.iheart}")
    protected boolean useSmsIheart;

    /**
     * Sender number taken from the job's FROM_PHONE parameter; switchSms pairs it with each queue
     * row's own FROM_PHONE.
     */
    private String smsFromPhone;
    /**
     * Compared with USE in doFailResultList; any other value, including null, skips the SMS step
     * but not the archiving.
     */
    private String smsResendFlag;

    /**
     * Set through setSelectSendQue; this SQL must take bizId, reqUid and custId as its three
     * parameters and return one row with the columns read in getSendQueSmsInfo.
     */
    protected String selectSendQue;
    protected String insertApiSmsRaw;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        super.beforeStep(stepExecution);
        smsFromPhone = getBatchParameterValue(stepExecution, JobParamConstrants.FROM_PHONE);
        smsResendFlag = getBatchParameterValue(stepExecution, JobParamConstrants.SMS_RESEND_FLAG);
        logger.debug("AspZaltelioRealtime set-up info... [smsFromPhone: {}, smsResendFlag: {}]", smsFromPhone, smsResendFlag);
    }

    @Override
    protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap, List<? extends SendRawUser> rawData) {

        List<PushResult> resList = new ArrayList<>();

        // When the step-level msgInfo is null, no push is sent and each raw item gets a NO_SEND
        // result instead.
        if (msgInfo != null) {
            //일반 푸시 발송 처리
            List<SendRawUser> realtimeBulkList = null;
            List<PushResult> realtimeResultList = null;
            List<RealtimeSendRaw> one2oneList = new ArrayList<>();

            // Each group holds the raw items that share one message id; the group's first item is
            // cast to RealtimeSendRaw and supplies the push message for the whole group.
            for (Long msgId : msgGroupMap.keySet()) {
                realtimeBulkList = msgGroupMap.get(msgId);
                RealtimeSendRaw realtimeSendRaw = (RealtimeSendRaw) realtimeBulkList.get(0);
                PushMsg realtimeMsgInfo = realtimeSendRaw.getPushMsgInfo();

                // A group of one is held back so that every single-recipient message goes in one
                // call; e.g. groups of sizes 3, 1 and 1 give one bulk request of 3 and one
                // one-to-one request of 2.
                if (realtimeBulkList.size() == 1) {
                    one2oneList.add(realtimeSendRaw);
                } else {
                    try {
                        realtimeResultList = commonPushSendService.request(scheduleId, appInfo.getGcmAppKey(),
                                realtimeMsgInfo, realtimeBulkList, sendType, gcmResend, unActivePublish, useWakeupGcm);
                    } catch (Exception e) {
                        // A failed request is logged and replaced by an empty result list, so the
                        // group still passes through mergeResList and the remaining groups are
                        // still sent.
                        logger.error("error ", e);
                        realtimeResultList = new ArrayList<>();
                    }
                    mergeResList(resList, realtimeBulkList, realtimeResultList);
                }

            }

            if (!one2oneList.isEmpty()) {
                try {
                    logger.info("one2one sendCount:{}", one2oneList.size());
                    // This overload takes no scheduleId or message, because each raw item carries
                    // its own message.
                    realtimeResultList = commonPushSendService.request(appInfo.getGcmAppKey(), one2oneList, gcmResend, unActivePublish, useWakeupGcm);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("error ", e);
                    realtimeResultList = new ArrayList<>();
                }
                mergeResList(resList, one2oneList, realtimeResultList);
            }
        } else {

            // 메시지 정보가 없는 경우 모든 건을 8000 리턴코드로 처리합니다.
            resList = new ArrayList<>();
            int size = rawData.size();
            for (int i = 0; i < size; i++) {
                // Results follow rawData order, one per item.
                resList.add(new PushResult(PushResponseConstants.NO_SEND, rawData.get(i)));
            }
        }


        return resList;
    }

    @Override
    protected void doFailResultList(List<PushResult> failList) {

        // Null or empty input returns at once, before any SMS or archiving.
        if (CollectionUtils.isEmpty(failList)) {
            return;
        }

        // SMS goes out only when the job flag equals USE; in either case archiveQue then runs for
        // every failed result.
        if (USE.equals(smsResendFlag)) {
            List<SmsResponse> smsResponses = switchSms(failList);
            // The schedule's SMS result is updated first, then the per-item SMS results are
            // inserted under bizId, both from the same response list.
            smsService.updateSchdlSmsResult(scheduleId, smsResponses);
            smsService.InsertSmsResultRaw(bizId, failList, smsResponses);
            logger.info("SMS sent... [{}/{}]", smsResponses.size(), failList.size());
        } else {
            logger.debug("AspZaltelioRealtime... smsResendFlag is OFF...");
        }


        //fail 메시지를 이력에 insert하고 SEND_QUE에서 delete한다.
        archiveQue(failList);
    }

    /**
     * Push 발송 실패건을 SMS로 전환하여 발송한다.
     */
    private List<SmsResponse> switchSms(List<PushResult> failList) {

        if (!useSmsIheart) {
            logger.debug("AspZaltelioRealtime... useSmsIheart use flag is OFF...");
            return Collections.emptyList();
        }

        List<AspSmsRequest> smsRequests = new ArrayList<>();

        // One queue lookup per failed result; queryForObject throws when the row is missing or not
        // unique, and nothing in this method catches it.
        for (PushResult pushResult : failList) {
            AspZaltelioRealtimeSendRaw aspZaltelioRealtimeSendRaw = pushResult.getAspZaltelioRealtimeSendRaw();
            SendQueSmsInfo sendQueSmsInfo = getSendQueSmsInfo(aspZaltelioRealtimeSendRaw);
            String eachSmsSendFlag = sendQueSmsInfo.getSmsSendFlag();

            // The row's own SMS_SEND_FLAG must also equal USE, otherwise that item gets no SMS.
            if (!USE.equals(eachSmsSendFlag)) {
                logger.debug("AspZaltelioRealtime... eachSmsSendFlag is OFF... [appUserId: {}]", aspZaltelioRealtimeSendRaw.getAppUserId());
                continue;
            }

            Long rawId = aspZaltelioRealtimeSendRaw.getId();
            String content = aspZaltelioRealtimeSendRaw.getSmsContent();
            String fromPhone = sendQueSmsInfo.getFromPhone();
            String toPhone = sendQueSmsInfo.getToPhone();
            String expireTime = sendQueSmsInfo.getExpireTime();
            String etc1 = sendQueSmsInfo.getEtc1();
            String etc2 = sendQueSmsInfo.getEtc2();
            String etc3 = sendQueSmsInfo.getEtc3();
            String etc4 = sendQueSmsInfo.getEtc4();
            // The queue row's phone, extra fields and expiry are copied onto the raw item before
            // decryption, so the raw item keeps the phone value as stored.
            aspZaltelioRealtimeSendRaw.setPhone(toPhone);
            aspZaltelioRealtimeSendRaw.setEtc1(etc1);
            aspZaltelioRealtimeSendRaw.setEtc2(etc2);
            aspZaltelioRealtimeSendRaw.setEtc3(etc3);
            aspZaltelioRealtimeSendRaw.setEtc4(etc4);
            aspZaltelioRealtimeSendRaw.setExpireTime(expireTime);

            // The row's sender and the raw item's SMS content are each paired with a second
            // source: the job's FROM_PHONE parameter and the push message text.
            fromPhone = StringUtil.validString(fromPhone, smsFromPhone);
            content = StringUtil.validString(content, pushResult.getPushMsg());

            try {
                // If decryption throws but the stored value already parses as a number, it is used
                // as is, e.g. "12-345"; otherwise the item is logged and skipped.
                toPhone = ZaltelioDecryptor.decrypt(toPhone);
            } catch (Exception e) {
                if (!isPhoneNumber(toPhone)) {
                    e.printStackTrace();
                    logger.error("Decrypt toPhone error... [rawId: {}, toPhone: {}]", rawId, toPhone);
                    continue;
                }
            }

            // Each request carries the raw item's id along with the sender, receiver and content.
            AspSmsRequest aspSmsRequest = new AspSmsRequest();
            aspSmsRequest.setId(rawId);
            aspSmsRequest.setSender(fromPhone);
            aspSmsRequest.setReceiver(toPhone);
            aspSmsRequest.setContent(content);

            smsRequests.add(aspSmsRequest);
        }

        logger.info("Switch to send SMS/LMS [sendSchdlId: {}, count: {}]", scheduleId, smsRequests.size());
        // Called even when every item was skipped, in which case it gets an empty list.
        return smsService.request(smsRequests);
    }

    /**
     * <PRE>문자열이 전화번호인지 판별한다.</PRE>
     */
    public boolean isPhoneNumber(String phoneNumber){

        try {
            // Dashes are removed and the rest must parse as a long: "12-345" gives true, while
            // "12a", an empty string or null give false because the exception is caught; a leading
            // plus or minus sign also parses.
            Long.parseLong(phoneNumber.replaceAll("-", ""));
            return true;
        } catch ( Exception e ) {
            return false;
        }
    }

    private SendQueSmsInfo getSendQueSmsInfo( AspZaltelioRealtimeSendRaw raw ) {

        // Maps the send-queue row for one raw item, reading SMS_SEND_FLAG, FROM_PHONE, TO_PHONE,
        // EXPIRE_TIME and ETC1 to ETC4 as strings.
        RowMapper<SendQueSmsInfo> rowMapper = new RowMapper<SendQueSmsInfo>() {

            @Override
            public SendQueSmsInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
                SendQueSmsInfo sendQueSmsInfo = new SendQueSmsInfo();
                sendQueSmsInfo.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
                sendQueSmsInfo.setFromPhone(rs.getString("FROM_PHONE"));
                sendQueSmsInfo.setToPhone(rs.getString("TO_PHONE"));
                sendQueSmsInfo.setExpireTime(rs.getString("EXPIRE_TIME"));
                sendQueSmsInfo.setEtc1(rs.getString("ETC1"));
                sendQueSmsInfo.setEtc2(rs.getString("ETC2"));
                sendQueSmsInfo.setEtc3(rs.getString("ETC3"));
                sendQueSmsInfo.setEtc4(rs.getString("ETC4"));
                return sendQueSmsInfo;
            }
        };

        // The parameter order must match selectSendQue: bizId, then the raw item's reqUid, then
        // its custId.
        Object args[] = {bizId, raw.getReqUid(), raw.getCustId() };
		return jdbcTemplate.queryForObject(selectSendQue, args, rowMapper);
    }

    private void archiveQue(List<PushResult> failList){

        // Two parallel batches are built in the same order from failList, with one row each per
        // failed result.
        List<Object[]> insertQueLogList = new ArrayList<>();
        List<Object[]> deleteQueList = new ArrayList<>();

        for(PushResult pushResult : failList){
            // The log row takes bizId, the result's return code and its request id; the delete row
            // takes bizId, reqUid and custId.
            insertQueLogList.add(new Object[]{bizId, pushResult.getReturnCode(), pushResult.getRequestId()});
            deleteQueList.add(new Object[]{bizId, pushResult.getReqUid(), pushResult.getCustId()});
        }

        // The log insert runs before the delete, so queue entries are recorded before they are
        // removed.
        jdbcTemplate.batchUpdate(insertSendQueLog, insertQueLogList);
        jdbcTemplate.batchUpdate(deleteSendQue, deleteQueList);
    }

    /**
     * Left empty, so this writer writes no send results to the interface table.
     */
    @Override
    public void processSendResultInterfaceTable(List<PushResult> resList) {}

    /**
     * Returns false, turning off the after-send filter for this writer.
     */
    @Override
    public boolean isUseFilterForAfter() {
        return false;
    }


    /**
     * Setter for the queue lookup SQL used by getSendQueSmsInfo.
     */
    public void setSelectSendQue(String selectSendQue) {
        this.selectSendQue = selectSendQue;
    }

    public void setInsertApiSmsRaw(String insertApiSmsRaw) {
        this.insertApiSmsRaw = insertApiSmsRaw;
    }

}
