/*
 * Inserts app registration statistics, one row per AppRegistStat, using a configured insert query.
 * Each chunk item is a list of statistics, and each list is sent as one JDBC batch sized to that
 * list.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.asp.AppRegistStat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

public class AspAppRegistStatWriter implements ItemWriter<List<AppRegistStat>> {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String insertAppRegistStatQuery;
	

	@Override
	public void write(List<? extends List<AppRegistStat>> items) throws Exception {
		
		for (List<AppRegistStat> list : items) {
			// Positions 1 to 5 bind group id, workday, total count, Android count and iOS count,
			// and the configured query must expect them in that order.
			jdbcTemplate.batchUpdate(insertAppRegistStatQuery, list, list.size(), new ParameterizedPreparedStatementSetter<AppRegistStat>() {
				@Override
				public void setValues(PreparedStatement ps, AppRegistStat appRegistStat) throws SQLException {
					ps.setInt(1,appRegistStat.getGrpId());
					ps.setString(2,appRegistStat.getWorkday());
					ps.setInt(3,appRegistStat.getTotalCnt());
					ps.setInt(4,appRegistStat.getAndroidCnt());
					ps.setInt(5,appRegistStat.getIosCnt());
				}
			});
		}
	}

	public void setInsertAppRegistStatQuery(String insertAppRegistStatQuery) {
		this.insertAppRegistStatQuery = insertAppRegistStatQuery;
	}
}
