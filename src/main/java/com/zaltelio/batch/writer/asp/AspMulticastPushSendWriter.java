/*
 * Sends multicast push for ASP apps and records the send statistics. beforeStep marks the step as
 * paid only for an AspApp with PAID status on a send that is not TEST. updateSendSchdlStat writes
 * every count to the schedule, and when the app is paid and a row was updated, it passes the
 * success count to the payment service.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.asp.AspApp;
import com.zaltelio.batch.service.asp.PaymentService;
import com.zaltelio.batch.writer.MulticastPushSendWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ASP용 Multicast PUSH 발송 ItemWriter
 */
public class AspMulticastPushSendWriter extends MulticastPushSendWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspMulticastPushSendWriter.class);

    @Autowired
    private PaymentService paymentService;

    /**
     * Read by updateSendSchdlStat; it is false until beforeStep sets it.
     */
    private volatile boolean isPaidApp = false;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        super.beforeStep(stepExecution);

        if (appInfo instanceof AspApp && !SendType.TEST.equals(sendType)) {

            logger.info("appInfo instanceof AspApp true [payStatus:{}]", ((AspApp) appInfo).getPayStatus());

            isPaidApp = AspApp.PAID.equals(((AspApp) appInfo).getPayStatus());
        }
        else {
            logger.info("appInfo instanceof AspApp false");
        }

    }

    @Override
    protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, int pushFiltedCount,int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {
        logger.info("update send schedule [grpId:{}, scheduleId:{}, sendCount:{}, successCnt:{}, failCnt:{}, filteredCnt:{}, denyCnt:{}, privateInflightCnt:{}], deleteAppCount:{}, androidSentCount{}, iosSentCount{}", grpId, scheduleId, pushSendCount, successCount, pushFailCount, pushFiltedCount, denyCount, privateInflightCnt, deleteAppCount, androidSuccessCount, iosSuccessCount);

        // Values are bound in this order: send, success, fail, filtered, private-inflight, deny,
        // deleted-app, Android success, iOS success, then scheduleId as the key.
        int cnt = jdbcTemplate.update(updatePushStatInfo, new Object[]{
                pushSendCount, successCount, pushFailCount, pushFiltedCount, privateInflightCnt, denyCount, deleteAppCount, androidSuccessCount, iosSuccessCount, scheduleId
        });

        // The payment call is skipped when the update matched no rows, so a schedule with no row
        // leaves the amount untouched; the count passed is successCount, e.g. 95 when 95 of 100
        // succeeded.
        if (cnt > 0 && isPaidApp) {
            paymentService.decreateAmountByScheduleId((int) scheduleId, successCount);
        }
    }
}
