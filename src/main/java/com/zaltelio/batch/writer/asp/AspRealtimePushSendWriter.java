/*
 * Sends realtime push for ASP apps and records the statistics. beforeStep sets the paid flag from
 * the AspApp pay status for any send type. updateSendSchdlStat writes the counts, and when a row
 * was updated for a paid app, it passes the success count to the payment service.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.asp.AspApp;
import com.zaltelio.batch.service.asp.PaymentService;
import com.zaltelio.batch.writer.RealtimePushSendWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ASP용 Realtime PUSH 발송 ItemWriter
 */
public class AspRealtimePushSendWriter extends RealtimePushSendWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspRealtimePushSendWriter.class);

    @Autowired
    private PaymentService paymentService;

    private volatile boolean isPaidApp = false;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        super.beforeStep(stepExecution);
        // Apps that are not an AspApp keep isPaidApp false and so never reach the payment service.
        if (appInfo instanceof AspApp) {
            logger.info("appInfo instanceof AspApp true [payStatus:{}]", ((AspApp)appInfo).getPayStatus());
            isPaidApp = AspApp.PAID.equals(((AspApp) appInfo).getPayStatus());
        }
        else {
            logger.info("appInfo instanceof AspApp false");
        }
    }

    @Override
    protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, int pushFiltedCount,int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {
        logger.info("update send schedule [grpId:{}, scheduleId:{}, sendCount:{}, successCnt:{}, failCnt:{}, filteredCnt:{}, denyCnt:{}, privateInflightCnt:{}]", grpId, scheduleId, pushSendCount, successCount, pushFailCount, pushFiltedCount, denyCount, privateInflightCnt);

        // Values are bound in order: send, success, fail, filtered, private-inflight, deny,
        // deleted-app, then scheduleId as the key.
        int cnt = jdbcTemplate.update(updatePushStatInfo, new Object[]{
                pushSendCount, successCount, pushFailCount, pushFiltedCount, privateInflightCnt, denyCount, deleteAppCount, scheduleId
        });

        // cnt is the number of updated rows, so zero rows means no payment call even for a paid
        // app.
        if (cnt > 0 && isPaidApp) {
            paymentService.decreateAmountByScheduleId((int) scheduleId, successCount);
        }
    }
}
