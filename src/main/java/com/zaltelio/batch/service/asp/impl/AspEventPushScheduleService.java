/*
 * Loads event push schedules through JdbcTemplate with injected select and update SQL, maps each
 * row to an EventPushSchedule, and updates a schedule's status. Running state is held only in an
 * in-memory map: setRunning(true) adds the id and setRunning(false) removes it. isRunning returns
 * the stored flag while fewer than five ids are held, and true for any id once five or more are
 * held. Callers must clear ids when their schedules finish, or new schedules stay reported as
 * running.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.domain.schedule.EventPushSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AspEventPushScheduleService implements ScheduleService<EventPushSchedule> {

	/**
	 * Holds only ids marked running, because setRunning(false) removes the key rather than storing
	 * false.
	 */
	ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap<>();
	/**
	 * The check is size < 5, so from five running ids on every id reads as running.
	 */
	private static final int MAX_RUNNING_COUNT = 5;
	Logger logger = LoggerFactory.getLogger(AspEventPushScheduleService.class);
	private String selectScheduleSql, updateScheduleSql;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public List<EventPushSchedule> getScheduleList() {
		return getScheduleList((new Object[]{}));
	}

	@Override
	public int updateScheduleStatus(Long id, String status) {
		// Binds status then id, so updateScheduleSql must place the status placeholder before the
		// id placeholder.
		return jdbcTemplate.update(updateScheduleSql, status, id);
	}

	public void setSelectScheduleSql(String selectScheduleSql) {
		this.selectScheduleSql = selectScheduleSql;
	}

	public void setUpdateScheduleSql(String updateScheduleSql) {
		this.updateScheduleSql = updateScheduleSql;
	}

	@Override
	public boolean isRunning(Long id) {
		Boolean isRun = runningScheduleMap.get(id);
		logger.debug("runningScheduleMap size : {}", runningScheduleMap.size());
		// Example: with ids 1 to 4 stored, the size is 4, so id 9 returns false and id 2 returns
		// true; once a fifth id is added, the size is 5 and every id returns true.
		if (runningScheduleMap.size() < MAX_RUNNING_COUNT) {
			// An id that was never marked running, or was removed, reads as not running.
			if (isRun == null) {
				return false;
			}
			return isRun;
		}
		logger.info("runningScheduleMap : {}", runningScheduleMap.toString());
		logger.info("event push send schedule is max allow size :{} current size {}", MAX_RUNNING_COUNT, runningScheduleMap.size());
		// At the cap every id, known or new, is reported running, so no further schedule starts
		// until one is removed.
		return true;
	}

	@Override
	public void setRunning(Long id, boolean isRun) {
		if(isRun) {
			runningScheduleMap.put(id, isRun);
		} else {
			runningScheduleMap.remove(id);
		}

	}

	@Override
	public List<EventPushSchedule> getScheduleList(Object[] params) {
		// params fill the placeholders of selectScheduleSql in order, and getScheduleList() passes
		// none.
		return jdbcTemplate.query(selectScheduleSql, params,
				new RowMapper<EventPushSchedule>() {
					@Override
					public EventPushSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
						EventPushSchedule bean = new EventPushSchedule();
						// Numeric columns read with getLong or getInt come back as 0 when the SQL
						// value is NULL.
						bean.setBaseId(rs.getLong("BASE_INFO_ID"));
						bean.setBizId(rs.getString("BIZ_ID"));
						bean.setGrpId(rs.getInt("GRP_ID"));
						bean.setMsgId(rs.getLong("MSG_ID"));
						bean.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
						bean.setMsgType(rs.getString("MSG_TYPE"));
						bean.setFromName(rs.getString("FROM_NAME"));
						bean.setFromPhone(rs.getString("FROM_PHONE"));
						bean.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
						bean.setMsgGrpId(rs.getLong("MSG_GRP_ID"));
						bean.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
						bean.setTargetCnt(rs.getInt("TARGET_CNT"));
						// The SMS_SEND_FLAG_FAIL column feeds smsResendFlag, while SMS_SEND_FLAG
						// above feeds smsSendFlag.
						bean.setSmsResendFlag(rs.getString("SMS_SEND_FLAG_FAIL"));
						bean.setSendType(rs.getString("SEND_TYPE"));
						return bean;
					}
				});
	}

	@Override
	public int getCurrentScheduleId() {
		return 0;
	}

}
