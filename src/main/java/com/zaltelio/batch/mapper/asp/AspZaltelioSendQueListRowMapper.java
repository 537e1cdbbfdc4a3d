/*
 * Maps a send queue row to a RealtimeUser with the same column-to-field copy as
 * SendQueListRowMapper, plus the SMS send flag, SMS content and sender phone. It doesn't read the
 * marketing flag, client id, message key or send key columns.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.RealtimeUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 *
 * FileName    : AspZaltelioSendQueListRowMapper.java
 *
 */
public class AspZaltelioSendQueListRowMapper implements RowMapper<RealtimeUser> {
	/**
	 * String columns keep SQL NULL as null and numeric columns turn it into 0. Any column missing
	 * from the select list raises SQLException.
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

        // The SMS flag and sender phone are read directly from the queue row, whereas
        // AspZaltelioRealtimeRowMapper sets both to null.
        bean.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
        bean.setSmsContent(rs.getString("SMS_CONTENT"));
        bean.setFromPhone(rs.getString("FROM_PHONE"));
		return bean;
	}
}
