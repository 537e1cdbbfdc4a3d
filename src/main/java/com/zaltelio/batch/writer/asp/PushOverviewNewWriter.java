/*
 * Writes aggregated push statistics, where each chunk item is itself a list of PushOverviewNew
 * rows. Each inner list is sent as one JDBC batch of updatePushOverviewQuery. The setter binds
 * twenty parameters: four key fields (group id, send type, date type, workday), then the same five
 * counts and three rates twice.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.asp.PushOverviewNew;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

public class PushOverviewNewWriter implements ItemWriter<List<PushOverviewNew>> {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String updatePushOverviewQuery;
	
	@Override
	public void write(List<? extends List<PushOverviewNew>> items) throws Exception {

		for(List<PushOverviewNew> item : items){
			// The batch size is the list's own size, so each inner list goes out in a single
			// batch, and an empty list sends no statements.
			jdbcTemplate.batchUpdate(updatePushOverviewQuery, item, item.size(),
	    			new ParameterizedPreparedStatementSetter<PushOverviewNew>() {
	    				public void setValues (PreparedStatement ps, PushOverviewNew res) throws SQLException {
	    					
	    					ps.setInt(1, res.getGrpId());
	        				ps.setString(2, res.getSendType());
	        				ps.setString(3, res.getDateType());
	        				ps.setString(4, res.getWorkday());
	        				
	        				ps.setLong(5, res.getTargetCnt());
	        				ps.setLong(6, res.getSendCnt());
	        				ps.setLong(7, res.getSuccessCnt());
	        				ps.setLong(8, res.getReadCnt());
	        				ps.setLong(9, res.getFailCnt());
	        				
	        				ps.setFloat(10, res.getSuccessRate());
	        				ps.setFloat(11, res.getReadRate());
	        				ps.setFloat(12, res.getFailRate());
	        				
	        				
	        				// Positions 13–20 repeat the values in positions 5–12, so the query
	        				// must reference the counts and rates in two places.
	        				ps.setLong(13, res.getTargetCnt());
	        				ps.setLong(14, res.getSendCnt());
	        				ps.setLong(15, res.getSuccessCnt());
	        				ps.setLong(16, res.getReadCnt());
	        				ps.setLong(17, res.getFailCnt());
	        				
	        				ps.setFloat(18, res.getSuccessRate());
	        				ps.setFloat(19, res.getReadRate());
	        				ps.setFloat(20, res.getFailRate());
	    				}
	    			});
		}
	}

	public void setUpdatePushOverviewQuery(String updatePushOverviewQuery) {
		this.updatePushOverviewQuery = updatePushOverviewQuery;
	}

}
