/*
 * Maps a push feedback row to a Feedback bean, renaming columns on the way: SCHDL_ID to
 * scheduleId, RCV_TIME to recvTime and PUSH_RESULT_CD to returnCode.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.Feedback;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class FeedbackRawRowMapper implements RowMapper<Feedback> {

    @Override
    public Feedback mapRow(ResultSet rs, int rownum) throws SQLException {
        Feedback bean = new Feedback();
        bean.setId(rs.getLong("ID"));
        bean.setScheduleId(rs.getLong("SCHDL_ID"));
        bean.setSendRawId(rs.getLong("SEND_RAW_ID"));
        // Send and receive times are kept as strings, so no date parsing or time zone conversion
        // happens here.
        bean.setSendTime(rs.getString("SEND_TIME"));
        bean.setRecvTime(rs.getString("RCV_TIME"));
        // Read as a long, so a NULL result code becomes 0.
        bean.setReturnCode(rs.getLong("PUSH_RESULT_CD"));
        bean.setProcType(rs.getString("PROC_TYPE"));

        return bean;
    }
}
