/*
 * Builds one EventUser per row of an event send-queue query, copying identifiers, device token,
 * message texts and push options by column name. It holds no fields, so one instance can be reused
 * for every row and query.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.EventUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Compared with EventPushSendRawRowMapper, this reads POPUP_CONTENT, INAPP_CONTENT, MSG_GRP_ID,
 * MSG_GRP_CD and MSG_UID, but no schedule, etiquette, app-version or marketing columns other than
 * MSG_MKT_FLAG.
 */
public class SendQueEventListRowMapper implements RowMapper<EventUser>{
	@Override
	public EventUser mapRow(ResultSet rs, int rownum) throws SQLException {
		EventUser bean = new EventUser();
		// ID, APP_USER_ID, APP_ID and MSG_GRP_ID come from getLong or getInt, so NULL in any of
		// them becomes 0.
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
		// A NULL time-to-live is read as 0 seconds.
		bean.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
		bean.setMsgFlag(rs.getString("MSG_FLAG"));
		bean.setNotiFlag(rs.getString("NOTI_FLAG"));
		bean.setSmsContent(rs.getString("SMS_CONTENT"));
		bean.setMsgUid(rs.getString("MSG_UID"));
		bean.setMsgMktFlag(rs.getString("MSG_MKT_FLAG"));
		
		return bean;
	}
}
