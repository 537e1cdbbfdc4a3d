/*
 * Maps each target list row to a SendRawUser holding the app user, customer, message table, app
 * id, push token and contact fields.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 *
 * FileName    : TargetListRowMapper.java
 *
 */
public class TargetListRowMapper implements RowMapper<SendRawUser> {
	Logger logger = LoggerFactory.getLogger(TargetListRowMapper.class);
	
	public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {
		SendRawUser bean = new SendRawUser();
		try {
			bean.setAppUserId(rs.getLong("APP_USER_ID"));
			bean.setCustId(rs.getString("CUST_ID"));
			bean.setMsgTable(rs.getString("MSG_TABLE"));
			// APP_ID is read as text and then parsed, so a NULL or non-numeric value throws
			// NumberFormatException, which the SQLException handler below does not catch.
			bean.setAppId(Integer.parseInt(rs.getString("APP_ID")));
			bean.setToken(rs.getString("PUSH_TOKEN"));
			bean.setName(rs.getString("INFO_NA"));
			bean.setPhone(rs.getString("INFO_CP"));
			return bean;
		} catch (SQLException e) {
			// Column read failures are logged and then rethrown unchanged.
			logger.error("error : {}", e);
			throw e;
		}
	}
}
