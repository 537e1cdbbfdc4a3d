/*
 * Maps one row of the realtime send queue to an AspZaltelioRealtimeSendRaw. It covers the queue
 * and schedule ids, the recipient identity and push token, message text and rich content, the push
 * key-value and map fields, the flags, time to live, app version and the etiquette time window.
 * Like the other row mappers it holds no state and is called once per row by a Spring JDBC query
 * or reader.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AspZaltelioRealtimeSendRaw;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * SEND Que 테이블을 조회하여 java 클래스로 Setting하는 클래스
 */
public class AspZaltelioRealtimeRowMapper implements RowMapper<AspZaltelioRealtimeSendRaw> {

    @Override
    public AspZaltelioRealtimeSendRaw mapRow(ResultSet rs, int rowNum) throws SQLException {
        AspZaltelioRealtimeSendRaw row = new AspZaltelioRealtimeSendRaw();

        row.setId(rs.getLong("ID"));
        row.setAppUserId(rs.getLong("APP_USER_ID"));
        row.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
        // The schedule id comes from the SCHDL_ID column. A NULL value here becomes 0, as does a
        // NULL in any numeric column in this method.
        row.setScheduleId(rs.getLong("SCHDL_ID"));
        row.setCustId(rs.getString("CUST_ID"));

        row.setAppId(rs.getInt("APP_ID"));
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

        row.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));

        row.setSmsContent(rs.getString("SMS_CONTENT"));
        row.setAppVer(rs.getString("APP_VER"));
        // Both etiquette bounds are read as plain ints, so a NULL minimum or maximum also reads as
        // 0 and can't be told apart from a stored zero.
        row.setEtiquetteMinTime(rs.getInt("ETIQUETTE_MIN_TIME"));
        row.setEtiquetteMaxTime(rs.getInt("ETIQUETTE_MAX_TIME"));

        row.setMktFlag(rs.getString("MKT_FLAG"));
        row.setMsgMktFlag(rs.getString("MSG_MKT_FLAG"));

        // The sender phone and SMS send flag are set to null on every row rather than read from
        // the query.
        row.setFromPhone(null);
        row.setSendSmsFlag(null);

        return row;
    }
}
