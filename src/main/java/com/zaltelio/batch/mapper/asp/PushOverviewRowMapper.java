/*
 * Converts one row of a push summary query into a PushOverview, copying group, workday, send type,
 * counts and rates by column name. Each call creates a new object, and the mapper keeps no state.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.PushOverview;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PushOverviewRowMapper implements RowMapper<PushOverview> {
    @Override
    public PushOverview mapRow(ResultSet rs, int rowNum) throws SQLException {
        PushOverview pushOverview = new PushOverview();
        pushOverview.setGrpId(rs.getInt("GRP_ID"));
        pushOverview.setWorkday(rs.getString("WORKDAY"));
        pushOverview.setSendType(rs.getString("SEND_TYPE"));
        // Counts are read as long and rates as float; SQL NULL in any of them becomes 0 rather
        // than null.
        pushOverview.setTargetCnt(rs.getLong("TARGET_CNT"));
        pushOverview.setSendCnt(rs.getLong("SEND_CNT"));
        pushOverview.setSuccessCnt(rs.getLong("SUCCESS_CNT"));
        pushOverview.setReadCnt(rs.getLong("READ_CNT"));
        pushOverview.setFailCnt(rs.getLong("FAIL_CNT"));
        // The rates are copied as the query returns them and are not recomputed from the counts
        // here.
        pushOverview.setSuccessRate(rs.getFloat("SUCCESS_RATE"));
        pushOverview.setReadRate(rs.getFloat("READ_RATE"));
        pushOverview.setFailRate(rs.getFloat("FAIL_RATE"));
        pushOverview.setSendTypeName(rs.getString("SEND_TYPE_NAME"));
        return pushOverview;
    }
}
