/*
 * Resends realtime push for ASP apps and records the failures. beforeStep sets the paid flag from
 * the app's pay status without looking at the send type. updateSendSchdlStat writes the failure
 * statistics only when something failed or was denied, and for a paid app it passes the failure
 * count to the payment service.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.asp.AspApp;
import com.zaltelio.batch.service.asp.PaymentService;
import com.zaltelio.batch.writer.RealtimePushResendWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ASP용 realtime PUSH 재발송 ItemWriter
 */
public class AspRealtimePushResendWriter extends RealtimePushResendWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspRealtimePushResendWriter.class);

    @Autowired
    private PaymentService paymentService;

    private volatile boolean isPaidApp = false;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        super.beforeStep(stepExecution);
        // Unlike the multicast writers, sendType is not checked here, so a paid ASP app counts as
        // paid for every send type.
        if (appInfo instanceof AspApp) {
            logger.info("appInfo instanceof AspApp true [payStatus:{}]", ((AspApp) appInfo).getPayStatus());
            isPaidApp = AspApp.PAID.equals(((AspApp) appInfo).getPayStatus());
        }
        else {
            logger.info("appInfo instanceof AspApp false");
        }

    }

    @Override
    protected void updateSendSchdlStat(int pushSendCount, int successCount, int pushFailCount, int pushFiltedCount,int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {

        // Nothing is written when there are no failures and no denials; e.g. fail 0, deny 0 and
        // filtered 4 skips both the update and the payment call.
        if (pushFailCount + denyCount > 0) {

            // Values are bound in order: fail plus deny, fail, filtered, send, deny, deleted-app,
            // then scheduleId.
            jdbcTemplate.update(updatePushStatInfo, new Object[]{
                    pushFailCount + denyCount, pushFailCount, pushFiltedCount,
                    pushSendCount, denyCount, deleteAppCount, scheduleId
            });

            logger.info("Realtime resend push failed [grpId:{}, scheduleId:{}, failCount:{}]", grpId, scheduleId, pushFailCount);
            if (isPaidApp) {
                paymentService.increateAmountByScheduleId((int) scheduleId, pushFailCount);
            }
        }

    }
}
