/*
 * Maps an SMS result row to an AspSmsResult that holds only the row id and the integer SMS_KEY; a
 * NULL key reads as 0.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AspSmsResult;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 *
 * FileName    : AspZaltelioSmsResultRowMapper.java
 *
 */
public class AspZaltelioSmsResultRowMapper implements RowMapper<AspSmsResult> {
	public AspSmsResult  mapRow(ResultSet rs, int rownum) throws SQLException {
		AspSmsResult bean = new AspSmsResult();
        bean.setId(rs.getLong("ID"));
		bean.setSmsKey(rs.getInt("SMS_KEY"));

		return bean;
	}
}
