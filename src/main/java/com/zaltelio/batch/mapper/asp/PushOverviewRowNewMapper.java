/*
 * Maps a row to a PushOverviewNew holding a group ID and the three text columns LAST_YEAR,
 * LAST_MONTH and LAST_DAY.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.PushOverviewNew;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PushOverviewRowNewMapper implements RowMapper<PushOverviewNew> {

    @Override
    public PushOverviewNew mapRow(ResultSet rs, int rowNum) throws SQLException {
        PushOverviewNew pushOverviewNew = new PushOverviewNew();
        // A NULL GRP_ID comes back as 0 from getInt.
        pushOverviewNew.setGrpId(rs.getInt("GRP_ID"));
        // Read as strings, so their format is whatever the query produces.
        pushOverviewNew.setLastYear(rs.getString("LAST_YEAR"));
        pushOverviewNew.setLastMonth(rs.getString("LAST_MONTH"));
        pushOverviewNew.setLastDay(rs.getString("LAST_DAY"));
        return pushOverviewNew;
    }
}
