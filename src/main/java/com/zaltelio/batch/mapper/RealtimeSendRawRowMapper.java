/*
 * Maps a realtime send row to a RealtimeSendRaw and returns it typed as SendRawUser. Callers and
 * subclasses can rely on the concrete type being RealtimeSendRaw. The query must select every
 * column read here. NULL numeric columns map to 0, and string columns keep null.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class RealtimeSendRawRowMapper implements RowMapper<SendRawUser> {

    @Override
    public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {

        // Built as RealtimeSendRaw rather than SendRawUser so that the realtime-only fields such
        // as msgFlag and smsContent have a place to go.
        RealtimeSendRaw row = new RealtimeSendRaw();
        row.setId(rs.getLong("ID"));
        row.setAppUserId(rs.getLong("APP_USER_ID"));
        row.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
        row.setScheduleId(rs.getLong("SCHDL_ID"));
        row.setCustId(rs.getString("CUST_ID"));

        row.setAppId(rs.getInt("APP_ID"));
        // The device token comes from the TO_TOKEN column.
        row.setToken(rs.getString("TO_TOKEN"));
        row.setName(rs.getString("INFO_NA"));
        row.setPhone(rs.getString("INFO_CP"));
        row.setMsgTable(rs.getString("MSG_TABLE"));
        row.setReqUid(rs.getString("REQ_UID"));

        row.setMsgId(rs.getLong("MSG_ID"));
        row.setPushMsg(rs.getString("PUSH_MSG"));
        row.setPushTitle(rs.getString("PUSH_TITLE"));
        row.setMsgType(rs.getString("MSG_TYPE"));
        row.setMsgText(rs.getString("MSG_TEXT"));
        row.setPushKey(rs.getString("PUSH_KEY"));
        row.setPushValue(rs.getString("PUSH_VALUE"));
        row.setMap1(rs.getString("MAP1"));
        row.setMap2(rs.getString("MAP2"));
        row.setMap3(rs.getString("MAP3"));
        row.setRichPushMsg(rs.getString("RICH_PUSH_MSG"));
        row.setPushImg(rs.getString("PUSH_IMG"));
        row.setNotiFlag(rs.getString("NOTI_FLAG"));
        row.setMsgFlag(rs.getString("MSG_FLAG"));

        row.setSendType(rs.getString("SEND_TYPE"));
        // Read as int, so a NULL time to live becomes 0.
        row.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
        // SMS text is carried with the row next to the push fields.
        row.setSmsContent(rs.getString("SMS_CONTENT"));
        row.setAppVer(rs.getString("APP_VER"));
        // A NULL minimum or maximum etiquette time reads as 0.
        row.setEtiquetteMinTime(rs.getInt("ETIQUETTE_MIN_TIME"));
        row.setEtiquetteMaxTime(rs.getInt("ETIQUETTE_MAX_TIME"));
        row.setMktFlag(rs.getString("MKT_FLAG"));

        // MSG_MKT_FLAG is stored apart from MKT_FLAG, so both values stay on the row.
        row.setMsgMktFlag(rs.getString("MSG_MKT_FLAG"));
        row.setPopupFlag(rs.getString("POPUP_FLAG"));
        row.setMsgUid(rs.getString("MSG_UID"));

        return row;
    }
}
