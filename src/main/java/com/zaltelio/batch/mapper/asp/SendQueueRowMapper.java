/*
 * Maps a row of the send queue into a new SendQue, copying identifiers, recipient details, message
 * content, push options and timing columns by name. The mapper has no state, and the query must
 * select every column listed.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.SendQue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SendQueueRowMapper implements RowMapper<SendQue> {
    @Override
    public SendQue mapRow(ResultSet rs, int rowNum) throws SQLException {
        SendQue queue = new SendQue();
        queue.setId(rs.getLong("ID"));
        queue.setBizId(rs.getString("BIZ_ID"));
        queue.setReqUid(rs.getString("REQ_UID"));
        queue.setCustId(rs.getString("CUST_ID"));
        // Here INFO_NA and INFO_CP go into setters named after the columns, not into name and
        // phone fields as in the event mappers.
        queue.setInfoNa(rs.getString("INFO_NA"));
        queue.setInfoCp(rs.getString("INFO_CP"));
        queue.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
        queue.setMsgType(rs.getString("MSG_TYPE"));
        queue.setPushTitle(rs.getString("PUSH_TITLE"));
        queue.setPushMsg(rs.getString("PUSH_MSG"));
        queue.setPopupContent(rs.getString("POPUP_CONTENT"));
        queue.setInappContent(rs.getString("INAPP_CONTENT"));
        queue.setPushImg(rs.getString("PUSH_IMG"));
        queue.setPushKey(rs.getString("PUSH_KEY"));
        queue.setPushValue(rs.getString("PUSH_VALUE"));
        queue.setMap1(rs.getString("MAP1"));
        queue.setMap2(rs.getString("MAP2"));
        queue.setMap3(rs.getString("MAP3"));
        // RESERVE_TIME and EXPIRE_TIME are kept as strings exactly as returned; no date parsing
        // happens here, so a malformed value passes through unchanged.
        queue.setReserveTime(rs.getString("RESERVE_TIME"));
        queue.setMsgUid(rs.getString("MSG_UID"));
        queue.setExpireTime(rs.getString("EXPIRE_TIME"));
        queue.setTargetYn(rs.getString("TARGET_YN"));
        // Apart from ID, this is the only numeric column, and NULL becomes 0.
        queue.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
        return queue;
    }
}
