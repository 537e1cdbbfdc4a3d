/*
 * Writes realtime send-raw rows for ASP Zaltelio requests. beforeStep loads the schedule, message,
 * base and group ids and the message info without calling the parent's beforeStep, and it forces
 * one-to-one mode. insertSendRawList batch-inserts one row per user. If the batch fails, it
 * retries row by row so that rows that can be inserted are still stored.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.writer.RealtimeSendRawWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;

/**
 * <PRE>ASP Zaltelio realtime SendRaw 쓰기</PRE>
 */
public class AspZaltelioRealtimeSendRawWriter extends RealtimeSendRawWriter {

    private static final Logger logger = LoggerFactory.getLogger(AspZaltelioRealtimeSendRawWriter.class);

    @Override
    public void beforeStep(StepExecution stepExecution) {
        // The schedule id comes from the job execution context, while the message, base and group
        // ids come from job parameters.
        this.scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
        this.msgId = stepExecution.getJobParameters().getLong(JobParamConstrants.MSG_ID);
        this.baseId = stepExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        this.grpId = stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
        this.msgInfo = pushInfoService.getMsgInfo(this.scheduleId);
        // A fresh map is created for each step, so entries from an earlier step are not carried
        // over.
        msgHashCodeMap = new ConcurrentHashMap<>();
        isOne2One = true;
        logger.debug("AspZaltelioRealtimeSendRawWriter... set up isOne2One is true!");
    }

    /**
     * Synchronized, so only one call per writer instance runs at a time; the result is the number
     * of rows counted as inserted.
     */
    @Override
    protected synchronized int insertSendRawList(List<? extends RealtimeUser> rawData, List<Long> msgIds) {
        long startTime = System.currentTimeMillis();
        int insertCount = 0;

        try {
            List<Object[]> params = new ArrayList<Object[]>();
            // idx pairs each user with the message id at the same position in msgIds, so a
            // non-empty msgIds needs at least as many entries as rawData.
            int idx = 0;
            for (RealtimeUser user : rawData) {

                // An empty msgIds means every row uses the step's msgId.
                if (msgIds.isEmpty()) {
                    params.add(new Object[]{user.getAppId(), user.getAppUserId(), user.getName(),
                            user.getToken(), user.getMsgTable(), scheduleId, user.getReqUid(), msgId});
                }
                else {
                    params.add(new Object[]{user.getAppId(), user.getAppUserId(), user.getName(),
                            user.getToken(), user.getMsgTable(), scheduleId, user.getReqUid(), msgIds.get(idx)});
                }

                idx++;
            }

            try {
                int[] res = jdbcTemplate.batchUpdate(insertSendRaw, params);
                // The count is the number of statements in the batch, not the sum of their update
                // counts.
                insertCount = res.length;
            } catch (Exception e) {
                logger.error("sendRaw batch insert fail");
                insertCount = 0;

                // After a batch failure, each row is retried on its own and only the successful
                // updates are added; e.g. 5 rows with the third failing give 4.
                for (Object[] param : params) {
                    try {
                        insertCount += jdbcTemplate.update(insertSendRaw, param);
                    } catch (Exception e2) {
                        StringBuilder sb = new StringBuilder();
                        logger.error("insert error", e2);
                        // The logged fields are appId, appUserId, scheduleId, reqUid and msgId,
                        // taken from their fixed positions in the parameter array.
                        sb.append("appId:").append(param[0]);
                        sb.append("appUserId:").append(param[1]);
                        sb.append("scheduleId:").append(param[5]);
                        sb.append("reqUid:").append(param[6]);
                        sb.append("msgId:").append(param[7]);

                        logger.error("insert fail tb_send_raw param[{}]", sb.toString());
                    }
                }
            }
        } finally {
            // Runs even if an exception escapes, logging the elapsed milliseconds and the count
            // reached so far.
            logger.info("insert TB_SEND_RAW elapsedTime:{} count:{}", (System.currentTimeMillis() - startTime), insertCount);
        }

        return insertCount;
    }

}
