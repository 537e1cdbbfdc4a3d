/*
 * Maps a denied or app-removed user row to a SendRawUser, taking its column names from the
 * constants in DeniedAndAppRemoveUserInfo. Only the user id, push token, app version and message
 * table are filled in.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.asp.DeniedAndAppRemoveUserInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DeniedAndAppRemoveUserRowMapper implements RowMapper<SendRawUser> {

	@Override
	public SendRawUser mapRow(ResultSet rs, int rowNum) throws SQLException {
        
		SendRawUser bean = new SendRawUser();		
        
		// The row's ID column becomes the app user id, not the bean's own id, which stays unset.
		bean.setAppUserId(rs.getLong(DeniedAndAppRemoveUserInfo.ID));
        bean.setToken(rs.getString(DeniedAndAppRemoveUserInfo.PUSH_TOKEN));
        bean.setAppVer(rs.getString(DeniedAndAppRemoveUserInfo.APP_VER));
        bean.setMsgTable(rs.getString(DeniedAndAppRemoveUserInfo.MSG_TABLE));
        
        return bean;
	}
}
