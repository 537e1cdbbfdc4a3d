/*
 * Builds a ReSendRaw from one resend row. The row carries the recipient, the full message content
 * and the retry bookkeeping, so the query must select every column named here; any missing one
 * makes getLong, getInt or getString throw SQLException. Numeric columns that hold SQL NULL come
 * back as 0, while string columns stay null.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.ReSendRaw;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ReSendRawRowMapper implements RowMapper<ReSendRaw> {

    @Override
    public ReSendRaw mapRow(ResultSet rs, int rownum) throws SQLException {
        ReSendRaw row = new ReSendRaw();
        row.setId(rs.getLong("ID"));
        row.setAppUserId(rs.getLong("APP_USER_ID"));
        row.setScheduleId(rs.getLong("SCHDL_ID"));
        row.setCustId(rs.getString("CUST_ID"));

        row.setAppId(rs.getInt("APP_ID"));
        // The push token is read from TO_TOKEN.
        row.setToken(rs.getString("TO_TOKEN"));
        row.setName(rs.getString("INFO_NA"));
        row.setPhone(rs.getString("INFO_CP"));
        row.setMsgTable(rs.getString("MSG_TABLE"));
        row.setReqUid(rs.getString("REQ_UID"));

        // The message content fields that follow are copied unchanged with no checks, so empty or
        // null values reach the sender as they are.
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
        // Retry settings kept as strings; the code reads them here but does not interpret them.
        row.setRtyTarget(rs.getString("RTY_TARGET"));
        row.setWorkday(rs.getString("WORKDAY"));
        // RESEND_ID is kept apart from ID, so the row keeps both its own key and the resend
        // request it belongs to.
        row.setReSendId(rs.getLong("RESEND_ID"));
        row.setSendType(rs.getString("SEND_TYPE"));
        // A NULL count reads as 0, the same as no retries left.
        row.setRemainRtyCnt(rs.getInt("REMAIN_RTY_CNT"));
        return row;
    }
}
