/*
 * Applies delivery feedback to send-raw rows and totals the outcomes for one schedule. write
 * updates each feedback's send-raw row, and only if a row was updated does it delete the feedback
 * row and count it. afterStep writes the step's received and failed totals to the schedule. The
 * counters span every chunk of a step, so beforeStep, the writes and afterStep must run in that
 * order.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.domain.Feedback;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * feedback에서 받은 결과를 send-raw에 업데이트 한다.<br>
 * 최종 수신 건수를 send-schedule에 업데이트<br>
 */
public class UpdateFeedbackStateWriter implements ItemWriter<Feedback>, StepExecutionListener {
    private static final Logger log = LoggerFactory.getLogger(UpdateFeedbackStateWriter.class);
    private String updateSendRawResult;
    private String updateSendSchedule;

    private String deleteFeedbackRaw;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * These totals are kept across chunks and grow only after a send-raw row was actually updated.
     */
    private volatile long recvedCount = 0;
    private volatile long failCount = 0;

    /**
     * Set through setScheduleId rather than read from the step, and used as the key in afterStep.
     */
    private long scheduleId;

    @Override
    public void write(List<? extends Feedback> rawData) throws Exception {
        String recvTime = null;
        String sendState = null;
        int waitForSendRawStateCount = 0;
        // Each feedback is handled on its own. An exception is logged and the loop continues, and
        // that feedback is then neither deleted nor counted.
        for (Feedback feedback : rawData) {
            try {
                recvTime = feedback.getRecvTime();
                if (StringUtils.isEmpty(recvTime)) {
                    recvTime = "";
                }

                // Return code 1000 maps to state "40" and any other code to "41". A blank receive
                // time is stored as an empty string.
                long returnCode = feedback.getReturnCode();
                if (1000L == returnCode) {
                    sendState = "40";
                } else {
                    sendState = "41";
                }
                // 받은 결과를 send-raw에 업데이트
                int uptCnt = jdbcTemplate.update(updateSendRawResult, new Object[] { sendState, String.valueOf(returnCode), recvTime, feedback.getSendRawId() });
                if (uptCnt > 0) {
                    // 받은 결과를 FEEDBACK_RAW에서 삭제
                    jdbcTemplate.update(deleteFeedbackRaw, new Object[] { feedback.getId() });
                    if (1000L == returnCode) {
                        recvedCount++;
                    } else {
                        failCount++;
                    }
                } else {
                    // No send-raw row matched, so the feedback row is kept and only counted as
                    // waiting.
                    waitForSendRawStateCount++;
                    if (log.isDebugEnabled()) {
                        log.debug("updateSendRawResult count:{} param[feedback:{}]", uptCnt, feedback.toString());
                    }
                }

            } catch (Exception e) {
                log.error("UpdateFeedbackStateWriter error ", e);
            }
        }

        if (waitForSendRawStateCount > 0) {
            log.info("wait for sendRaw sendState... count:{}", waitForSendRawStateCount);
        }
    }

    public void setUpdateSendRawResult(String updateSendRawResult) {
        this.updateSendRawResult = updateSendRawResult;
    }

    public void setUpdateSendSchedule(String updateSendSchedule) {
        this.updateSendSchedule = updateSendSchedule;
    }

    public void setDeleteFeedbackRaw(String deleteFeedbackRaw) {
        this.deleteFeedbackRaw = deleteFeedbackRaw;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        log.info("feedback scheduleId:{}, recv count : {}, fail count : {}", scheduleId, recvedCount, failCount);
        // send-schedule table에 최종 결과 업데이트
        if (recvedCount > 0l || failCount > 0l) {
            // Runs only if something was counted. The parameters are failCount twice, then
            // recvedCount twice, then scheduleId.
            jdbcTemplate.update(updateSendSchedule, new Object[] { failCount, failCount, recvedCount, recvedCount, scheduleId });
        }
        // A null ExitStatus leaves the step's exit status unchanged.
        return null;
    }

    @Override
    public void beforeStep(StepExecution stepExecution) {
        // reset feedback step count
        recvedCount = 0;
        failCount = 0;

    }
}
