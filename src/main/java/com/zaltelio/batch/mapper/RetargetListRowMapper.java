/*
 * Maps a retarget target row to a RetargetSendRawUser, declaring that subtype as its return type
 * while still working as a RowMapper of SendRawUser. Besides the user and contact fields, it
 * carries the two change markers MASTER_FLAG_CHANGED and CUST_ID_CHANGED as strings.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.RetargetSendRawUser;
import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class RetargetListRowMapper implements RowMapper<SendRawUser> {

    Logger logger =  LoggerFactory.getLogger(RetargetListRowMapper.class);
    
    @Override
    public RetargetSendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {

        RetargetSendRawUser bean = new RetargetSendRawUser();

        try {
            bean.setAppUserId(rs.getLong("APP_USER_ID"));
            bean.setCustId(rs.getString("CUST_ID"));
            bean.setMsgTable(rs.getString("MSG_TABLE"));
            
            // APP_ID is read as text and parsed; a NULL or non-numeric value throws
            // NumberFormatException, which the SQLException handler below does not catch or log.
            bean.setAppId(Integer.parseInt(rs.getString("APP_ID")));            
            
            bean.setToken(rs.getString("PUSH_TOKEN"));
            bean.setName(rs.getString("INFO_NA"));
            bean.setPhone(rs.getString("INFO_CP"));
            bean.setMasterFlagChanged(rs.getString("MASTER_FLAG_CHANGED"));
            bean.setCustIdChanged(rs.getString("CUST_ID_CHANGED"));
            
        } catch (SQLException e) {
            // Only SQLException is logged; it is rethrown unchanged, so the reader still sees the
            // failure.
            logger.error("error : {}", e);
            throw e;
        }
        return bean;
    }
}
