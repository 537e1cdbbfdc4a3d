/*
 * Reads an ID, sender, receiver and content from each row into a new AspSmsRequest, keeping no
 * state between rows.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AspSmsRequest;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SmsTestRowMapper implements RowMapper<AspSmsRequest> {
    @Override
    public AspSmsRequest mapRow(ResultSet rs, int rowNum) throws SQLException {
        AspSmsRequest aspSmsRequest = new AspSmsRequest();
        // getLong cannot return null, so a NULL ID arrives as 0.
        aspSmsRequest.setId(rs.getLong("ID"));
        aspSmsRequest.setSender(rs.getString("SENDER"));
        aspSmsRequest.setReceiver(rs.getString("RECEIVER"));
        aspSmsRequest.setContent(rs.getString("CONTENT"));
        return aspSmsRequest;
    }
}
