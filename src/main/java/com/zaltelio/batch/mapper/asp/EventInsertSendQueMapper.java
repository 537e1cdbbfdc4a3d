/*
 * Maps a row from the event send query to a SendQue. It carries the app user, business and
 * customer ids, the contact name and phone from INFO_NA and INFO_CP, and the push title, message,
 * image, popup and in-app content. It also carries the group code, the map and push key fields,
 * time to live and message uid.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.SendQue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class EventInsertSendQueMapper implements RowMapper<SendQue> {

    @Override
    public SendQue mapRow(ResultSet rs, int rownum) throws SQLException {
        SendQue bean = new SendQue();
        bean.setAppUserId(rs.getLong("APP_USER_ID"));
        bean.setBizId(rs.getString("BIZ_ID"));
        bean.setCustId(rs.getString("CUST_ID"));
        bean.setInfoNa(rs.getString("INFO_NA"));
        bean.setInfoCp(rs.getString("INFO_CP"));
        bean.setPushImg(rs.getString("PUSH_IMG"));

        bean.setPushTitle(rs.getString("PUSH_TITLE"));
        bean.setReqUid(rs.getString("REQ_UID"));
        bean.setMsgType(rs.getString("MSG_TYPE"));
        bean.setPushMsg(rs.getString("PUSH_MSG"));
        bean.setPopupContent(rs.getString("POPUP_CONTENT"));
        bean.setInappContent(rs.getString("INAPP_CONTENT"));
        bean.setMsgGrpCd(rs.getString("MSG_GRP_CD"));

        bean.setMap1(rs.getString("MAP1"));
        bean.setMap2(rs.getString("MAP2"));
        bean.setMap3(rs.getString("MAP3"));
        bean.setPushKey(rs.getString("PUSH_KEY"));
        bean.setPushValue(rs.getString("PUSH_VALUE"));
        // PUSH_TIME_TO_LIVE_SEC is read with getInt, so a NULL value becomes 0 rather than null.
        // APP_USER_ID behaves the same way with getLong.
        bean.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
        bean.setMsgUid(rs.getString("MSG_UID"));

        return bean;
    }
}
