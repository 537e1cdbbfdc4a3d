/*
 * Gives SMS services the array forms of request and the schedule counter update, while each single
 * request is left to the concrete service. Both array forms go through the single request, and the
 * counter update goes through the autowired jdbcTemplate. The counter SQL must be given through
 * setUpdateSchdlSmsResult before updateSchdlSmsResult runs.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.AbstractSmsRequest;
import com.zaltelio.batch.domain.SmsResponse;
import com.zaltelio.batch.service.SmsService;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Shared part of the SMS services: the array forms run the single request one by one, and the
 * schedule's SMS counters are updated through the injected updateSchdlSmsResult SQL
 * (requested count, failed count, schedule id).
 */
public abstract class AbstractSmsService implements SmsService {

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	/**
	 * Null until setUpdateSchdlSmsResult is called; updateSchdlSmsResult hands it to
	 * jdbcTemplate.update as it is.
	 */
	private String updateSchdlSmsResult;

	@Override
	public SmsResponse[] request(AbstractSmsRequest[] smsRequests) throws Exception {
		// One response per request, at the same index; a request that throws ends the loop, and
		// its exception leaves this method, so no partial array is returned.
		SmsResponse[] smsResponses = new SmsResponse[smsRequests.length];
		for (int i = 0; i < smsRequests.length; i++) {
			smsResponses[i] = request(smsRequests[i]);
		}
		return smsResponses;
	}

	@Override
	public SmsResponse[] request(AbstractSmsRequest[] smsRequests, String sckey, String messageKey,
			Map<Long, String> msgMap) throws Exception {
		SmsResponse[] smsResponses = request(smsRequests);
		for (SmsResponse smsResponse : smsResponses) {
			// Keys the map by response id, so a duplicate id keeps only the last result code;
			// sckey and messageKey are not read here.
			msgMap.put(smsResponse.getId(), smsResponse.getResultCode());
		}
		return smsResponses;
	}

	@Override
	public void updateSchdlSmsResult(long schdlId, SmsResponse smsResponse) {
		updateSchdlSmsResult(schdlId, Collections.singletonList(smsResponse));
	}

	@Override
	public void updateSchdlSmsResult(long schdlId, List<SmsResponse> smsResponseList) {
		// With a null or empty list no SQL runs, and the schedule's counters stay as they are.
		if (CollectionUtils.isEmpty(smsResponseList)) {
			return;
		}
		int requestedCnt = 0;
		for (SmsResponse smsResponse : smsResponseList) {
			if (smsResponse.isRequested()) {
				requestedCnt++;
			}
		}
		// Every response that was not requested counts as failed: for 5 responses with 3
		// requested, the SQL gets 3, 2 and the schedule id.
		jdbcTemplate.update(updateSchdlSmsResult, requestedCnt, smsResponseList.size() - requestedCnt, schdlId);
	}

	public void setUpdateSchdlSmsResult(String updateSchdlSmsResult) {
		this.updateSchdlSmsResult = updateSchdlSmsResult;
	}
}
