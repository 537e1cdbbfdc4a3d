/*
 * Fetches IDs with an injected SQL query and tracks in memory whether each ID is being processed.
 * The no-argument getScheduleList delegates with an empty parameter array to the overload that
 * maps each row's ID column to a Long, while setRunning writes and isRunning reads the shared
 * runningScheduleMap; updateScheduleStatus performs no update.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class PushFeedbackUpdateScheduleService implements ScheduleService<Long>{
	/**
	 * Filled only through setRunning; concurrent reads and writes from several threads go through
	 * ConcurrentHashMap.
	 */
	ConcurrentHashMap<Long, Boolean> runningScheduleMap;
	/**
	 * DB에서 예약발송할 리스트를 가지고 오는 쿼리 설정 변수
	 */
	private String selectScheduleSql;
	/**
	 * JdbcTemplate 주입 변수
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	public PushFeedbackUpdateScheduleService(){
		runningScheduleMap = new ConcurrentHashMap<Long, Boolean>();
	};
	
	@Override
	public List<Long> getScheduleList() {
		return getScheduleList(new Object[0]);
	}

	@Override
	public int updateScheduleStatus(Long id, String status) {
		// Always -1; no row is changed.
		return -1;
	}


	@Override
	public boolean isRunning(Long id) {
		Boolean isRun = runningScheduleMap.get(id);
		// A missing entry means the ID has not been marked, so it is treated as not running.
		if(isRun == null) return false;
		else {
			return isRun.booleanValue();
		}
	}

	@Override
	public void setRunning(Long id, boolean isRun) {
		// A later call overwrites the earlier flag, and a null id throws NullPointerException.
		runningScheduleMap.put(id, isRun);
	}

	public void setSelectScheduleSql(String selectScheduleSql) {
		this.selectScheduleSql = selectScheduleSql;
	}

	@Override
	public List<Long> getScheduleList(Object[] params) {
		return jdbcTemplate.query(selectScheduleSql, params,
				new RowMapper<Long>() {
					@Override
					public Long mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getLong("ID");
					}
				});
	}

	public int getCurrentScheduleId() {
		return 0;
	}
}
