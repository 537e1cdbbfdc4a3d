/*
 * Maps a file-based send target row to a SendRawUser with its identity, app, token and contact
 * fields.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FileTargetListRowMapper implements RowMapper<SendRawUser> {

    @Override
    public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {

        SendRawUser bean = new SendRawUser();

        bean.setAppUserId(rs.getLong("APP_USER_ID"));
        bean.setCustId(rs.getString("CUST_ID"));
        bean.setMsgTable(rs.getString("MSG_TABLE"));
        bean.setAppId(rs.getInt("APP_ID"));
        bean.setToken(rs.getString("PUSH_TOKEN"));
        // INFO_NA and INFO_CP fill the name and phone fields.
        bean.setName(rs.getString("INFO_NA"));
        bean.setPhone(rs.getString("INFO_CP"));
        // The bean id comes from TMP_ID, the temporary row key, rather than from an ID column.
        bean.setId(rs.getLong("TMP_ID"));

        return bean;
    }
}
