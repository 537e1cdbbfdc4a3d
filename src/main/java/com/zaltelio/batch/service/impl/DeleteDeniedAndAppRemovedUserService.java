/*
 * Loads group and app ID pairs with an injected SQL query and serves them through the
 * ScheduleService contract, while the other contract methods return fixed values.
 * getScheduleList() passes an empty bind-parameter array to the parameterized overload, which runs
 * selectGrpIdSql and maps each row.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.DeleteDeniedAndAppRemoveSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class DeleteDeniedAndAppRemovedUserService implements ScheduleService<DeleteDeniedAndAppRemoveSchedule>{
	private static final String ID = "ID";
	private static final String APP_ID = "APP_ID";
	
	/**
	 * Must be set through setSelectGrpIdSql before getScheduleList runs, and the query must return
	 * ID and APP_ID columns for the row mapper below.
	 */
	private String selectGrpIdSql;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap<Long, Boolean>();
	
	public void setSelectGrpIdSql(String selectGrpIdSql) {
		this.selectGrpIdSql = selectGrpIdSql;
	}

	@Override
	public List<DeleteDeniedAndAppRemoveSchedule> getScheduleList(Object[] params) {
		return jdbcTemplate.query(selectGrpIdSql, params,
				new RowMapper<DeleteDeniedAndAppRemoveSchedule>() {
					@Override
					public DeleteDeniedAndAppRemoveSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
						DeleteDeniedAndAppRemoveSchedule bean = new DeleteDeniedAndAppRemoveSchedule();
						// The row's ID column fills grpId, read as an int.
						bean.setGrpId(rs.getInt(ID));
						bean.setAppId(rs.getLong(APP_ID));
						return bean;
					}
				});
	}

	@Override
	public int updateScheduleStatus(Long id, String status) {
		// Reports 0 rows updated and writes no status.
		return 0;
	}

	@Override
	public List<DeleteDeniedAndAppRemoveSchedule> getScheduleList() {
		return getScheduleList(new Object[0]);
	}

	@Override
	public boolean isRunning(Long id) {
		// Every id reads as running regardless of earlier setRunning calls, which store nothing.
		return true;
	}

	@Override
	public void setRunning(Long id, boolean isRun) {
		//do nothing
	}

	@Override
	public int getCurrentScheduleId() {
		return 0;
	}

}
