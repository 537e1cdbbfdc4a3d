/*
 * Marks device tokens from APNS feedback as inactive. Each item is bound as (grpId, token) into an
 * injected update statement. The chunk is sent as one JDBC batch first; if that fails, each item
 * is retried on its own and failures are logged and skipped.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.domain.ApnsFeedback;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class ApnsFeedbackItemWriter implements ItemWriter<ApnsFeedback> {
    private static final Logger    logger = LoggerFactory.getLogger(ApnsFeedbackItemWriter.class);
    protected static final String  USE    = "Y";

    @Autowired
    protected JdbcTemplate jdbcTemplate;


    private String                 updateUnAcitveToken;

    @Override
    public void write(final List<? extends ApnsFeedback> rawData) throws Exception {
        BatchPreparedStatementSetter feedbackRawSetter = new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // The binding order, group id then token, must match the placeholders in
                // updateUnAcitveToken.
                int psIdx = 1;
                ps.setLong(psIdx++, rawData.get(i).getGrpId());
                ps.setString(psIdx++, rawData.get(i).getToken());
            }

            @Override
            public int getBatchSize() {
                // The batch size equals the chunk size, so each feedback item produces one
                // statement.
                return rawData.size();
            }
        };

        try {
            int[] updateIds = jdbcTemplate.batchUpdate(updateUnAcitveToken, feedbackRawSetter);
            // This logs the number of statements in the batch, not the number of rows they
            // changed.
            logger.info("APNS Feedback Update Count :{}", updateIds == null ? 0 : updateIds.length);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("APNS Feedback Batch Update fail : {}", e);
            // Each item is retried alone, so one bad row does not drop the rest of the chunk, and
            // write does not rethrow update failures.
            for (ApnsFeedback feedback : rawData) {
                try {
                    jdbcTemplate.update(updateUnAcitveToken, feedback.getGrpId(), feedback.getToken());
                } catch (Exception e1) {
                    logger.error("APNS Feedback err [grpId:{}, token:{}]", feedback.getGrpId(), feedback.getToken());
                }
            }

        }
    }

    public void setUpdateUnAcitveToken(String updateUnAcitveToken) {
        this.updateUnAcitveToken = updateUnAcitveToken;
    }



}
