/*
 * Maps a grouped count row to an AppGrpUserCount, reading the group id as text and the user count
 * as a long. Column names come from constants on AppGrpUserCount, so the query aliases must match
 * them.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AppGrpUserCount;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AppGrpUserCountRowMapper implements RowMapper<AppGrpUserCount> {
    @Override
    public AppGrpUserCount mapRow(ResultSet rs, int rowNum) throws SQLException {
        AppGrpUserCount appGrpUserCount = new AppGrpUserCount();
        appGrpUserCount.setGrpId(rs.getString(AppGrpUserCount.GRP_ID));
        appGrpUserCount.setUserCnt(rs.getLong(AppGrpUserCount.USER_CNT));
        return appGrpUserCount;
    }
}
