/*
 * Turns one send-queue result row into a RealtimeUser by copying each named column into its
 * matching setter. It suits a Spring JdbcTemplate query or JDBC cursor reader, which calls mapRow
 * once per row. The mapper keeps no state, so one instance can serve any number of rows, and the
 * row number argument is ignored.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.RealtimeUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 *
 * FileName    : SendQueListRowMapper.java
 *
 */
public class SendQueListRowMapper implements RowMapper<RealtimeUser> {
	/**
	 * Numeric columns read with getLong or getInt come back as 0 when the SQL value is NULL, while
	 * string columns stay null. A column name missing from the select list throws SQLException.
	 */
	public RealtimeUser mapRow(ResultSet rs, int rownum) throws SQLException {
		RealtimeUser bean = new RealtimeUser();
        bean.setId(rs.getLong("ID"));
		bean.setAppUserId(rs.getLong("APP_USER_ID"));
		bean.setCustId(rs.getString("CUST_ID"));
		bean.setAppId(rs.getInt("APP_ID"));
		bean.setToken(rs.getString("TO_TOKEN"));
		bean.setName(rs.getString("INFO_NA"));
		bean.setPhone(rs.getString("INFO_CP"));
		bean.setPushImg(rs.getString("PUSH_IMG"));
		bean.setPushTitle(rs.getString("PUSH_TITLE"));
		bean.setMsgTable(rs.getString("MSG_TABLE"));
		bean.setReqUid(rs.getString("REQ_UID"));
		bean.setMsgType(rs.getString("MSG_TYPE"));
		bean.setPushMsg(rs.getString("PUSH_MSG"));
		bean.setPopupContent(rs.getString("POPUP_CONTENT"));
		bean.setInAppContent(rs.getString("INAPP_CONTENT"));
		bean.setMsgGrpId(rs.getLong("MSG_GRP_ID"));
		bean.setMap1(rs.getString("MAP1"));
		bean.setMap2(rs.getString("MAP2"));
		bean.setMap3(rs.getString("MAP3"));
		bean.setPushKey(rs.getString("PUSH_KEY"));
		bean.setPushValue(rs.getString("PUSH_VALUE"));
		bean.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
		bean.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
        bean.setMsgFlag(rs.getString("MSG_FLAG"));
        bean.setNotiFlag(rs.getString("NOTI_FLAG"));
        bean.setSmsContent(rs.getString("SMS_CONTENT"));
        bean.setMsgUid(rs.getString("MSG_UID"));
        bean.setMsgMktFlag(rs.getString("MSG_MKT_FLAG"));
        bean.setClientId(rs.getString("CLIENT_ID"));
        bean.setMessageKey(rs.getString("MESSAGE_KEY"));
        bean.setSendKey(rs.getString("SEND_KEY"));
		return bean;
	}
}
