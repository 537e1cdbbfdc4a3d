/*
 * Deletes rows by ID, running the injected deleteUsersRaw statement once for each Long in the
 * chunk as a single JDBC batch. It relies on the JdbcTemplate from JdbcDaoSupport, so a DataSource
 * or JdbcTemplate must be set on it first.
 */
package com.zaltelio.batch.writer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * JdbcUsersRawRemover
 * 데이터 삭제
 *
 */
public class JdbcUsersRawRemover extends JdbcDaoSupport implements ItemWriter<Long> {

    Logger logger = LoggerFactory.getLogger(JdbcUsersRawRemover.class);

    private String deleteUsersRaw;

    /**
     * delete users data
     *
     * @param rawData
     * @throws Exception
     */
    @Override
    public void write(List<? extends Long> rawData) throws Exception {
        logger.debug("deleteUsersRaw start");

        // Final alias so the anonymous setter can read the chunk; the batch size equals the number
        // of IDs.
        final List<? extends Long> removeRowIds = rawData;
        BatchPreparedStatementSetter rowIdSetter = new BatchPreparedStatementSetter() {

            @Override
            public int getBatchSize() {
                return removeRowIds.size();
            }

            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                // The ID is the only parameter. setLong unboxes it, so a null element fails with a
                // NullPointerException.
                ps.setLong(1, removeRowIds.get(i));
            }
        };
        // An empty chunk gives a batch of size zero, and the statement deletes nothing.
        getJdbcTemplate().batchUpdate(deleteUsersRaw, rowIdSetter);

        logger.debug("deleteUsersRaw commit!");
    }

    public void setDeleteUsersRaw(String deleteUsersRaw) {
        this.deleteUsersRaw = deleteUsersRaw;
    }
}
