/*
 * Deletes rows by id, running the configured SQL once per item in a single JDBC batch with the id
 * bound as parameter 1.
 */
package com.zaltelio.batch.writer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * remove rows by row id with the configured sql<br>
 */
public class RowIdRemoveWriter implements ItemWriter<Long> {
    private static final Logger logger = LoggerFactory.getLogger(RowIdRemoveWriter.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;
    private String sql;

    @Override
    public void write(final List<? extends Long> items) throws Exception {
        final long startTime = System.currentTimeMillis();
        final List<? extends Long> rowIds = items;
        try {
            // The batch size equals the item count. The count and elapsed time are logged even if
            // the batch throws, and the exception still reaches the step.
            BatchPreparedStatementSetter rowIdSetter = new BatchPreparedStatementSetter() {

                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    ps.setLong(1, rowIds.get(i));

                }

                @Override
                public int getBatchSize() {
                    return rowIds.size();
                }
            };
            jdbcTemplate.batchUpdate(sql, rowIdSetter);

        } finally {
            logger.info("{} row delete elpaseTime:{}", rowIds.size(), (System.currentTimeMillis() - startTime));

        }
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
