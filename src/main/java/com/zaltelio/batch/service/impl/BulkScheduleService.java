package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.BulkSendSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class BulkScheduleService implements ScheduleService<BulkSendSchedule> {
	/**
	 * Running flags keyed by schedule ID. A ConcurrentHashMap lets scheduler threads read and set
	 * flags without extra locking.
	 */
	ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap<Long, Boolean>();
	/**
	 * DB에서 예약발송할 리스트를 가지고 오는 쿼리 설정 변수
	 */
	private String selectScheduleSql;
	/**
	 * 예약발송 상태 업데이트를 위한 쿼리 설정 변수
	 */
	private String updateScheduleSql;
	/**
	 * JdbcTemplate 주입 변수
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * DB의 대량 예약발송을 가지고 오는 메소드
	 * @return 대량예약발송 리스트
	 */
	@Override
	public List<BulkSendSchedule> getScheduleList() {
		// Runs the configured select with no bind parameters, so that SQL must contain no
		// placeholders when called this way.
		return getScheduleList(new Object[0]);
	}

	/**
	 * 예약 발송 상태 업데이트 요청 메소드
	 * @param id 업데이트를 처리할 ID
	 * @param status 예약발송 상태 값
	 * @return 업데이트가 적용된 행 수
	 */
	@Override
	public int updateScheduleStatus(Long id, String status) {
		// Binds status first and id second, so the configured update SQL must place the status
		// placeholder before the ID placeholder.
		return jdbcTemplate.update(updateScheduleSql, status,id);
	}
	
	/**
	 * 예약발송중인지 아닌지 확인하는 메소드
	 * @param id
	 * @return 처리중이면 true, 아니면 false
	 */
	@Override
	public boolean isRunning(Long id) {
		Boolean isRun = runningScheduleMap.get(id);
		// An ID that was never set counts as not running.
		if(isRun == null) return false;
		else {
			return isRun.booleanValue();
		}
	}

	/**
	 * 현재 예약발송 중이면 running 상태값 true, 예약발송 처리가 끝났으면 false로 변경
	 * @param id 세팅할 대량예약 ID
	 */
	@Override
	public void setRunning(Long id, boolean isRun) {
		runningScheduleMap.put(id, isRun);
	}

	/**
	 * 예약발송 할 리스트를 쿼리 해올 sql 설정 set 메소드
	 * @param selectScheduleSql DB에 셋팅된 대량예약 발송 리스트를 가지고 오는 sql
	 */
	public void setSelectScheduleSql(String selectScheduleSql) {
		this.selectScheduleSql = selectScheduleSql;
	}

	/**
	 * 예약 발송 상태 업데이트 요청 메소드
	 * @param updateScheduleSql 대량및 실시간 예약발송 리스트의 발송완료, 처리중, 오류로 상태값을 변경하는 sql
	 */
	public void setUpdateScheduleSql(String updateScheduleSql) {
		this.updateScheduleSql = updateScheduleSql;
	}
	
	public int getCurrentScheduleId() {
		return 0;
	}

	@Override
	public List<BulkSendSchedule> getScheduleList(Object[] params) {
		// Each row becomes one BulkSendSchedule. The select SQL must return every column read
		// below under these exact labels, or the query fails. getLong and getInt turn SQL NULL
		// into 0.
		return jdbcTemplate.query(selectScheduleSql, params,
				new RowMapper<BulkSendSchedule>() {
					@Override
					public BulkSendSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
						BulkSendSchedule bean = new BulkSendSchedule();
						bean.setId(rs.getLong("ID"));
						bean.setGrpId(rs.getInt("GRP_ID"));
						bean.setBaseId(rs.getLong("BASE_INFO_ID"));
						bean.setTargetId(rs.getLong("TARGET_ID"));
						bean.setMsgId(rs.getLong("MSG_ID"));
						bean.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
						bean.setMsgType(rs.getString("MSG_TYPE"));
						bean.setFromName(rs.getString("FROM_NAME"));
						bean.setFromPhone(rs.getString("FROM_PHONE"));
						bean.setServerId(rs.getLong("SERVER_ID"));
						bean.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
						bean.setMsgGrpId(rs.getLong("MSG_GRP_ID"));
						bean.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
						bean.setDivideCnt(rs.getInt("DIVIDE_CNT"));
						bean.setDivideCycleTime(rs.getInt("DIVIDE_CYCLE_TIME"));
						bean.setSendFlag(rs.getString("SEND_FLAG"));
						bean.setTargetCnt(rs.getInt("TARGET_CNT"));
						// The resend flags are read from SMS_SEND_FLAG_FAIL and
						// SMS_SEND_FLAG_UNCHECK, whose labels differ from the setter names.
						bean.setSmsResendFlag(rs.getString("SMS_SEND_FLAG_FAIL"));
						bean.setSmsResendSchdlFlag(rs.getString("SMS_SEND_FLAG_UNCHECK"));
						bean.setAutoBlockFlag(rs.getString("AUTO_BLOCK_FLAG"));
						bean.setBlockStartHour(rs.getString("AUTO_BLOCK_START"));
						bean.setBlockEndHour(rs.getString("AUTO_BLOCK_END"));
						bean.setSendType(rs.getString("SEND_TYPE"));
						bean.setTodaySendFilterFlag(rs.getString("TODAY_SEND_FILTER_FLAG"));
						bean.setPushTimeToLiveSec(rs.getLong("PUSH_TIME_TO_LIVE_SEC"));
						bean.setProcType(rs.getString("PROC_TYPE"));
						bean.setTargetState(rs.getString("TARGET_STATE"));
						bean.setResendEndFlag(rs.getString("RESEND_END_FLAG"));
						return bean;
					}
				});
	}
}
