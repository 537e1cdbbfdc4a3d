package com.zaltelio.batch.service;

import java.util.List;

/**
 * 스케줄 서비스
 * 스케줄을 가져오고, 상태값을 업데이트 한다.
 * 
 * @param <T> 예약메시지(@see Schedule)타입
 */
public interface ScheduleService<T> {
	
	int updateScheduleStatus(Long schdlId, String sendFlag);
	List<T> getScheduleList();
	List<T> getScheduleList(Object[] params);
	/**
	 * The shown implementations differ: one reads status from the database, one uses an in-memory
	 * map.
	 */
	boolean isRunning(Long id);
	void setRunning(Long id, boolean isRun);
	int getCurrentScheduleId();
	
}
