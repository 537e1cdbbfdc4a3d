/*
 * Maps each row of the SMS send list query to a SendRawUser with id, name from INFO_NA, phone from
 * INFO_CP and message id; a NULL ID or MSG_ID becomes 0.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 *
 * FileName    : SmsSendListRowMapper.java
 *
 */
public class SmsSendListRowMapper implements RowMapper<SendRawUser> {
	public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {
		SendRawUser bean = new SendRawUser();
		bean.setId(rs.getLong("ID"));
		bean.setName(rs.getString("INFO_NA"));
		bean.setPhone(rs.getString("INFO_CP"));
		bean.setMsgId(rs.getLong("MSG_ID"));
		return bean;
	}
}
