/*
 * Maps one agent request row to an AgentRequestRaw, combining the request keys and target, the app
 * user and push token, and the message table with its notification and marketing flags.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AgentRequestRaw;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

/**
 *
 * FileName    : AgentRequestListRowMapper.java
 *
 */
public class AgentRequestListRowMapper implements RowMapper<AgentRequestRaw> {
    public AgentRequestRaw mapRow(ResultSet rs, int rownum) throws SQLException {
        AgentRequestRaw bean = new AgentRequestRaw();
        bean.setRequestId(rs.getLong("REQUEST_ID"));
        bean.setCampId(rs.getInt("CAMP_ID"));
        bean.setMessageKey(rs.getString("MESSAGE_KEY"));
        bean.setSendKey(rs.getString("SEND_KEY"));
        bean.setTarget(rs.getString("TARGET"));

        bean.setAppUserId(rs.getLong("APP_USER_ID"));
        // A NULL or empty CUST_ID becomes an empty string, so this field is never null. The column
        // is read twice: once for the test and once for the value.
        bean.setCustId(StringUtils.isEmpty(rs.getString("CUST_ID")) ? "":rs.getString("CUST_ID") );
        bean.setAppId(rs.getInt("APP_ID"));
        bean.setToken(rs.getString("PUSH_TOKEN"));

        bean.setMsgTable(rs.getString("MSG_TABLE"));
        bean.setNotiFlag(rs.getString("NOTI_FLAG"));
        bean.setMktFlag(rs.getString("MKT_FLAG"));

        return bean;
    }
}
