/*
 * Maps a row to a TagReport with a tag ID, ACT value, workday and action count.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.TagReport;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TagReportRowMapper implements RowMapper<TagReport> {

	@Override
	public TagReport mapRow(ResultSet rs, int rowNum) throws SQLException {
		TagReport tagReport = new TagReport();
		
		tagReport.setTagId(rs.getInt("TAG_ID"));
		tagReport.setAct(rs.getString("ACT"));
		tagReport.setWorkday(rs.getString("WORKDAY"));
		// ACTION_CNT is read as int, so NULL becomes 0.
		tagReport.setActionCnt(rs.getInt("ACTION_CNT"));

		return tagReport;
	}

}
