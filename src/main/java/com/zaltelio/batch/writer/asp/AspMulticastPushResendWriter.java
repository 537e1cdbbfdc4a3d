/*
 * Resends multicast push for ASP apps and records the resend failures. beforeStep decides once per
 * step whether the app is a paid ASP app. updateSendSchdlStat writes the failure counts to the
 * schedule and, for a paid app, passes the failed count to the payment service. beforeStep has to
 * run first, because updateSendSchdlStat reads the flag it sets.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.asp.AspApp;
import com.zaltelio.batch.service.asp.PaymentService;
import com.zaltelio.batch.writer.MulticastPushResendWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ASP용 Multicast PUSH 재발송 ItemWriter
 */
public class AspMulticastPushResendWriter extends MulticastPushResendWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspMulticastPushResendWriter.class);

    @Autowired
    private PaymentService paymentService;

    /**
     * Stays false unless beforeStep finds an AspApp whose pay status equals AspApp.PAID on a send
     * that is not TEST, so TEST sends skip the payment call.
     */
    private volatile boolean isPaidApp = false;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        super.beforeStep(stepExecution);

        if (appInfo instanceof AspApp && !SendType.TEST.equals(sendType)) {
            logger.info("appInfo instanceof AspApp true [payStatus:{}]", ((AspApp) appInfo).getPayStatus());
            isPaidApp = AspApp.PAID.equals(((AspApp) appInfo).getPayStatus());
        } else {
            logger.info("appInfo instanceof AspApp false");
        }
    }

    @Override
    protected void updateSendSchdlStat( int pushSendCount, int successCount, int pushFailCount,
            int pushFiltedCount, int denyCount, int deleteAppCount, int privateInflightCnt, int androidSuccessCount, int iosSuccessCount) {

        // Binds positional values to updatePushStatInfo, with scheduleId last; the first value
        // sums the fail, deny and filtered counts, e.g. 3 failed, 2 denied and 1 filtered give 6.
        jdbcTemplate.update(updatePushStatInfo, new Object[]{
                pushFailCount + denyCount + pushFiltedCount,
                pushFailCount, pushFiltedCount, denyCount,
                pushSendCount, deleteAppCount, androidSuccessCount, scheduleId
        });

        logger.info("multicast resend failed [grpId: {}, scheduleId:{}, failCount:{}]", grpId, scheduleId, pushFailCount);

        if (isPaidApp) {
            // Only the push failure count is passed, not the denied or filtered counts, and
            // scheduleId is cast to int.
            paymentService.increateAmountByScheduleId((int) scheduleId, pushFailCount);
        }

    }
}
