/*
 * Maps a send list row to a SendRawUser. Along the way it cleans the customer id, and it turns a
 * null or empty customer id or request uid into "". Other columns are copied as read, so NULL
 * numbers become 0 and NULL strings stay null. Any SQLException is logged and rethrown.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

public class SendListRowMapper implements RowMapper<SendRawUser> {

    Logger logger =  LoggerFactory.getLogger(SendListRowMapper.class);

    @Override
    public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {

        SendRawUser bean = new SendRawUser();

        try {
            // Negated character class: replaceAll with it removes every character not listed
            // inside the brackets.
            String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s-_=!@#$%^*()~`]";
            String custId = null;
            // A NULL CUST_ID skips the cleaning. Cleaning runs only when CR or LF is present;
            // other ids pass through unchanged.
            if(rs.getString("CUST_ID") != null && (rs.getString("CUST_ID").contains("\r") || rs.getString("CUST_ID").contains("\n"))){
                // The pattern strips unlisted characters, and the two replace calls then remove
                // every CR and LF whatever the pattern kept, so for example "AB12\r\n" becomes
                // "AB12".
                custId = rs.getString("CUST_ID").replaceAll(match, "").replace("\r", "").replace("\n", "");
            }else{
                custId = rs.getString("CUST_ID");
            }
            bean.setId(rs.getLong("ID"));
            bean.setAppUserId(rs.getLong("APP_USER_ID"));
            // A null id and an id left empty by cleaning are both stored as "", so later code
            // never sees null here.
            bean.setCustId(StringUtils.isEmpty(custId) ? "" : custId);
            bean.setAppId(rs.getInt("APP_ID"));
            bean.setToken(rs.getString("TO_TOKEN"));
            bean.setName(rs.getString("INFO_NA"));
            bean.setPhone(rs.getString("INFO_CP"));
            bean.setMsgTable(rs.getString("MSG_TABLE"));
            // The same null-to-"" rule applies to REQ_UID, which is read twice, once for the check
            // and once for the value.
            bean.setReqUid(StringUtils.isEmpty(rs.getString("REQ_UID")) ? "" : rs.getString("REQ_UID"));
            bean.setMsgId(rs.getLong("MSG_ID"));
            bean.setNotiFlag(rs.getString("NOTI_FLAG"));
            bean.setTodaySend(rs.getString("TODAY_SEND"));
            bean.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
            bean.setAppVer(rs.getString("APP_VER"));

            bean.setEtiquetteMinTime(rs.getInt("ETIQUETTE_MIN_TIME"));
            bean.setEtiquetteMaxTime(rs.getInt("ETIQUETTE_MAX_TIME"));
            bean.setMktFlag(rs.getString("MKT_FLAG"));
        } catch (SQLException e) {
            // Logged with the exception and then rethrown unchanged, so the failure still reaches
            // the calling reader.
            logger.error("error : {}", e);
            throw e;
        }
        return bean;
    }
}
