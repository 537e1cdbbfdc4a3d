package com.zaltelio.batch.service.asp;

import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.domain.asp.AgentRequestRaw;

import java.util.List;

/**
 * Records each stage of an agent send: registration, send result, arrival and failure.
 */
public interface AgentService  {
	/**
	 * 유저 단위 등록
	 * @param clientId
	 * @param appGroupKey
	 * @param msgId
	 * @param result
	 */
	void logRegister(String clientId, String appGroupKey, long msgId, List<? extends AgentRequestRaw> result);
	
	/**
	 * 실시간 연동할때 사용하는 등록 유저 로깅
	 * @param bizId
	 * @param result
	 */
	void logRegister(String bizId, List<? extends RealtimeUser> result);
	
	/**
	 * 유저단위 발송 결과 로깅
	 * @param pushResultList
	 */
	void logSwitchSend(List<PushResult> pushResultList);

	/**
	 * 도착 결과 로깅
	 * arriveFlag를 변경하는 함수
	 * @param feedbackList
	 */
	void logArrive(List<Feedback> feedbackList);
	
	/**
	 * 발송 결과 로깅
	 * arriveFlag를 변경하는 함수
	 * @param pushResultList
	 */
	void logSwitchArrive(List<PushResult> pushResultList);

	/**
	 * 실시간 연동할때 사용하는 실패 로깅 함수
	 * @param bizId
	 * @param result
	 * @param returnCode
	 */
	void logFail(String bizId, RealtimeUser result, String returnCode);

	/**
	 * 호출하는 메시지키와 토큰에 대해서 실패로 넣어줌
	 * @param clientId
	 * @param appGroupKey
	 * @param resultCode
	 * @param result
	 */
	void logFail(String clientId, String appGroupKey, String resultCode, List<? extends AgentRequestRaw> result);
	
}
