package com.zaltelio.batch.service;

import com.zaltelio.batch.domain.AbstractSmsRequest;
import com.zaltelio.batch.domain.SmsResponse;

import java.util.List;
import java.util.Map;

/**
 * SMS 발송 서비스
 */
public interface SmsService {
	/**
	 * 단건 메시지 전송
	 * @param smsRequest SMS 요청 객체 상속
	 * @return SMS응답객체
	 * @throws Exception 예외처리
	 */
	SmsResponse request(AbstractSmsRequest smsRequest) throws Exception;
	/**
	 * Array form of the single request.
	 */
	SmsResponse[] request(AbstractSmsRequest[] smsRequests) throws Exception;
	/**
	 * Also takes sckey, messageKey and a Long-keyed message map.
	 */
	SmsResponse[] request(AbstractSmsRequest[] smsRequests, String sckey, String messageKey
			, Map<Long, String> msgMap) throws Exception;
	
	/**
	 * 파라미터로 값이 들어오지 않은 것은 null로 던져지게 한다.
	 * @param schdlId
	 * @param smsResponse
	 */
	void updateSchdlSmsResult(long schdlId, SmsResponse smsResponse);
	/**
	 * Both overloads take the schdlId first; the second argument's type picks between the
	 * single-response form and this list form.
	 */
	void updateSchdlSmsResult(long schdlId, List<SmsResponse> smsResponseList);

	
}
