/*
 * Builds a TempRealtimeReportRevision from only the ID column and sets its seven counters to zero,
 * so each selected row yields a record whose counts start empty.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.TempRealtimeReportRevision;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TempRealtimeReportRevisionMapper implements RowMapper<TempRealtimeReportRevision> {

    @Override
    public TempRealtimeReportRevision mapRow(ResultSet rs, int rowNum) throws SQLException {
        TempRealtimeReportRevision tempRealtimeReportRevision = new TempRealtimeReportRevision();
        // Only ID is read; any other column the query returns is ignored.
        tempRealtimeReportRevision.setId(rs.getLong("ID"));
        // The counters are set to 0L explicitly rather than left to the field defaults, so the
        // result does not depend on how TempRealtimeReportRevision initialises them.
        tempRealtimeReportRevision.setDeleteAppCnt(0L);
        tempRealtimeReportRevision.setFailCnt(0L);
        tempRealtimeReportRevision.setFilterCnt(0L);
        tempRealtimeReportRevision.setSendCnt(0L);
        tempRealtimeReportRevision.setSuccessCnt(0L);
        tempRealtimeReportRevision.setDenyCnt(0L);
        tempRealtimeReportRevision.setPrivateInflightCnt(0L);
        return tempRealtimeReportRevision;
    }
}
