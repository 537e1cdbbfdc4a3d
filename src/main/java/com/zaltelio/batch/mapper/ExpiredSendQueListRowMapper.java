/*
 * Builds a RealtimeUser from an expired send queue row, copying the numeric ID and the BIZ_ID,
 * CUST_ID and REQ_UID strings.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.RealtimeUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ExpiredSendQueListRowMapper implements RowMapper<RealtimeUser> {

	@Override
	public RealtimeUser mapRow(ResultSet rs, int rownum) throws SQLException {

		RealtimeUser bean = new RealtimeUser();
		// A NULL ID maps to 0; the string columns keep their NULL values.
		bean.setId(rs.getLong("ID"));
		bean.setBizId(rs.getString("BIZ_ID"));
		bean.setCustId(rs.getString("CUST_ID"));
		bean.setReqUid(rs.getString("REQ_UID"));
		return bean;
	}
}
