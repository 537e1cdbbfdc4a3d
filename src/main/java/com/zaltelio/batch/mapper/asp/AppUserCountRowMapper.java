/*
 * Maps a row to an AppUserCount with the group and app ids read as text, using column names from
 * the constants on AppUserCount.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AppUserCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AppUserCountRowMapper implements RowMapper<AppUserCount> {
    @Override
    public AppUserCount mapRow(ResultSet rs, int rowNum) throws SQLException {
        AppUserCount appUserCount =new AppUserCount();
        appUserCount.setGrpId(rs.getString(AppUserCount.GRP_ID));
        appUserCount.setAppId(rs.getString(AppUserCount.APP_ID));
        // Both counts start at zero for each row; neither is read from the result set.
        appUserCount.setNotiDenyCnt(0L);
        appUserCount.setUserCnt(0L);
        return appUserCount;
    }
}
