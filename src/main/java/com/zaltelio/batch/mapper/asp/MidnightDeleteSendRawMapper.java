/*
 * Maps each result row to a new MidnightDeleteSendRaw that holds only the row ID and its REG_DATE.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.MidnightDeleteSendRaw;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class MidnightDeleteSendRawMapper implements RowMapper<MidnightDeleteSendRaw> {
    @Override
    public MidnightDeleteSendRaw mapRow(ResultSet rs, int rowNum) throws SQLException {
        MidnightDeleteSendRaw midnightDeleteSendRaw = new MidnightDeleteSendRaw();
        midnightDeleteSendRaw.setId(rs.getLong("ID"));
        // getDate returns a java.sql.Date without time of day, or null when REG_DATE is NULL.
        midnightDeleteSendRaw.setRegDate(rs.getDate("REG_DATE"));
        return midnightDeleteSendRaw;
    }
}
