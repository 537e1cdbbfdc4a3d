/*
 * Reads agent request schedules through a JdbcTemplate, using SQL injected by setters, and maps
 * each row to an AgentRequestSchedule. isRunning queries the schedule's status with
 * selectScheduleStatus and counts only the value "30" as running. setRunning only records the flag
 * in an in-memory map.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.domain.schedule.AgentRequestSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AgentRequestScheduleService implements ScheduleService<AgentRequestSchedule> {
	
	ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap<>();
	private String selectRequestSql, selectScheduleStatus;

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public List<AgentRequestSchedule> getScheduleList() {
		// Passes an empty parameter array, so for this form selectRequestSql must contain no
		// placeholders.
		return getScheduleList(new Object[] {});
	}

	@Override
	public List<AgentRequestSchedule> getScheduleList(Object[] params) {
		return jdbcTemplate.query(selectRequestSql, params, new RowMapper<AgentRequestSchedule>() {
			@Override
			public AgentRequestSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
				AgentRequestSchedule bean = new AgentRequestSchedule();
				// ID, GRP_ID, BASE_ID and TARGETING_SEQ are read with getInt, so a SQL NULL in any
				// of them becomes 0.
				bean.setId(rs.getInt("ID"));
				bean.setClientId(rs.getString("CLIENT_ID"));
				bean.setAppGrpKey(rs.getString("APP_GRP_KEY"));
				bean.setReqType(rs.getString("REQ_TYPE"));
				bean.setGrpId(rs.getInt("GRP_ID"));
				bean.setBaseId(rs.getInt("BASE_ID"));
				bean.setMktFlag(rs.getString("MKT_FLAG"));
				bean.setPopupFlag(rs.getString("POPUP_FLAG"));
				bean.setTargetingSeq(rs.getInt("TARGETING_SEQ"));
				return bean;
			}
		});
	}

	@Override
	public int updateScheduleStatus(Long id, String status) {
		return 0;
	}

	@Override
	public boolean isRunning(Long id) {
		// queryForObject needs exactly one row: none throws EmptyResultDataAccessException and
		// more than one throws IncorrectResultSizeDataAccessException; a NULL flag makes the check
		// below return false.
		String sendFlag = jdbcTemplate.queryForObject(selectScheduleStatus, String.class, id);
		// "30" : 발송중
		if("30".equals(sendFlag)) return true;
		return false;
	}

	@Override
	public void setRunning(Long id, boolean isRun) {
		runningScheduleMap.put(id, isRun);
	}

	@Override
	public int getCurrentScheduleId() {
		return 0;
	}
	/**
	 * selectRequestSql and selectScheduleStatus stay null until these setters run, so both must be
	 * set before getScheduleList or isRunning is called.
	 */
	public void setSelectRequestSql(String selectRequestSql) {
		this.selectRequestSql = selectRequestSql;
	}
	public void setSelectScheduleStatus(String selectScheduleStatus) {
		this.selectScheduleStatus = selectScheduleStatus;
	}

	
	

}
