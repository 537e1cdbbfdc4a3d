package com.zaltelio.batch.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 실시간 예약 발송 서비스 hook 클래스
 */
public class ZaltelioRealtimeScheduleService extends RealtimeScheduleService {
	Logger logger = LoggerFactory.getLogger(ZaltelioRealtimeScheduleService.class);
	
	private int MAX_RUNNING_COUNT = 3;

	/**
	 * 아직 구현되지 않은 api로 항상 1을 반환
	 */
	@Override
	public int updateScheduleStatus(Long id, String status) {
		// Reports one updated row without touching the database.
		return 1;
	}

	@Override
	protected int getMaxRunningCount() {
		// Fixed at 3, because the field is never reassigned.
		return MAX_RUNNING_COUNT;
	}


}
