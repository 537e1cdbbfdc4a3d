/*
 * Reads the ID column of each row as a Long, for queries that return only row keys.
 */
package com.zaltelio.batch.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class RowIdMapper implements RowMapper<Long> {

    private static final boolean isDebug = false;
    private static Logger logger = LoggerFactory.getLogger(RowIdMapper.class);

    private static final String ID = "ID";

    @Override
    public Long mapRow(ResultSet rs, int rownum) throws SQLException {
        // Read as a string and parsed, so a NULL ID or a value with a fraction or other text
        // throws NumberFormatException instead of yielding 0.
        return Long.parseLong(rs.getString(ID));
    }
}
