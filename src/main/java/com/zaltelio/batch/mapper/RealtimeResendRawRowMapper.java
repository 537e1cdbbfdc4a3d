/*
 * Adds the PUSH_RESULT_CD column, read as a string, to the row that the realtime send mapper
 * builds.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RealtimeResendRawRowMapper extends RealtimeSendRawRowMapper {

    @Override
    public SendRawUser mapRow(ResultSet rs, int rownum) throws SQLException {
        // The parent does all other mapping, so the query must also supply every column the parent
        // reads.
        SendRawUser row = super.mapRow(rs, rownum);
        row.setPushResultCd(rs.getString("PUSH_RESULT_CD"));
        return row;
    }
}
