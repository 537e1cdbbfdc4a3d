/*
 * Maps one session-count row to a SessionTimeStat holding group, workday, a DATE_TYPE and
 * DATE_VALUE pair, and two counts.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.SessionTimeStat;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SessionTimeStatMapper implements RowMapper<SessionTimeStat> {
    @Override
    public SessionTimeStat mapRow(ResultSet rs, int rowNum) throws SQLException {
        SessionTimeStat sessionTimeStat = new SessionTimeStat();
        sessionTimeStat.setGrpId(rs.getLong("GRP_ID"));
        sessionTimeStat.setWorkday(rs.getString("WORKDAY"));
        sessionTimeStat.setDateType(rs.getString("DATE_TYPE"));
        sessionTimeStat.setDateValue(rs.getString("DATE_VALUE"));
        // SESS_CNT and UQ_SESS_CNT are read as long, so a NULL count becomes 0.
        sessionTimeStat.setSessCnt(rs.getLong("SESS_CNT"));
        sessionTimeStat.setUqSessCnt(rs.getLong("UQ_SESS_CNT"));
        return sessionTimeStat;
    }
}
