package com.zaltelio.batch.comm;

/**
 * All values are distinct and are compared as whole strings with equals. Most are four-digit
 * numbers, but the Q exception values are names.
 */
public interface PushResponseConstants {
	String PENDING = "9999"; // 내부 pending

    //response code(main)---------------------------------------------------------------------
    String TODAY_SEND_FILTER    = "9000"; // 금일 전송여부 체크
    /**
     * Counted as completed along with SUCCESSFUL, so both map to send state "40".
     */
    String CHANGED_SUCCESSFUL 	= "0000"; // 새로운 토큰(SCP|C) 사용 성공 또는 기기등록성공, 자사 is_reserve사용시
    String SUCCESSFUL 			= "1000"; // 성공

    // Filter
    String UNKNOWN_FAIL 		= "4000"; // 정의되지 않은 실패
    String MSG_DENY      		= "4100"; // 메시지 허용하지 않음 : new message deny
    /**
     * DENY_PUSH, DENY_MKT_PUSH and DENY_APP_VERSION are the codes isDeny accepts, giving send
     * state "45".
     */
    String DENY_PUSH			= "4400"; // 수신차단 메시지(마스터,광고)수신을 거부 : state code
    String DENY_MKT_PUSH		= "4401"; // 수신차단 메시지(광고)수신을 거부 : mkt_state code
    String DENY_APP_VERSION 	= "4500"; // 고객의 APP 버전 기준 미달
    String NO_PMS_USER			= "5000"; // PMS상 사용자 정보 없음
    String WRONG_PARAM			= "6000"; // 전송 중 파라미터 문제
    String PRIVATE_FEEDBACK_TIMEOUT = "7000"; // PUSH FEEDBACK TIMEOUT
    String TTL_EXPIRED			= "7500"; // TTL 만료
    /**
     * Treated both as filtered (send state "90") and as not an exceptional failure.
     */
    String NO_SEND       		= "8000";
    String PRIVATE_SERVER_ERROR = "8500"; // Private Server Error(Not cumulated server)

    // 내부
    String SENDING       		= "3000"; //	PUSH 전송시도
    /**
     * Maps to send state "31", apart from SENDING's "30". Only SENDING counts in
     * isNotFailExceptively.
     */
    String MQ_SENDING       	= "3001"; //	PUSH 전송시도(MQ)
    String PRIVATE_SEND_FAILED	= "3101"; //	휴면Push request 실패
    String PRIVATE_UNACTIVED_TOKEN	= "3102"; // token has unactivated
    String PRIVATE_TIMEOUT	= "3103"; // client connection timeout
    String PRIVATE_REJECTED	= "3104"; // client connection has closed already
    String PRIVATE_UNKNOWN_ERROR	= "3105"; // client를 찾지 못함
    String PRIVATE_INVALID_TOKEN = "3106";
    
    //All(|C|B)
    String NO_EXIST_CERTIFICATION		= "1100"; // 인증서 없음

    /** APNS Response Code **/
    String APNS_DUPLICATE_DEVICE_EXCEPTION			= "1001"; // Q SCP|C(동일 Auth Key, 해당 메시지 전송 시 중복 발생)
    String APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION	= "1002"; // Q SCP|C
    String APNS_NULL_DEVICE_TOKEN_EXCEPTION			= "1003"; // Q SCP|C
    String APNS_NULL_ID_EXCEPTION					= "1004"; // Q SCP|C
    String APNS_UNKNOWN_DEVICE_EXCEPTION				= "1005"; // Q SCP|C
    String APNS_COMMUNICATION_EXCEPTION				= "1006"; // Q SCP|C
    String APNS_CONNECTION_ERROR					= "1007"; // Q SCP|C
    String APNS_MESSAGE_IS_EMPTY					= "1008"; // Q SCP|C
    String APNS_PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION	= "1009"; // Q SCP|C | SCP|C | SCP
    String APNS_UNKNOWN_ERROR						= "1111"; // APNS Break cuz error

    // Q
    String DUPLICATE_DEVICE_EXCEPTION				= "DuplicateDeviceException"; // 토큰 duplicate 에러
    String INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION	= "InvalidDeviceTokenFormatException"; // device token 포맷 에러
    String NULL_DEVICE_TOKEN_EXCEPTION				= "NullDeviceTokenException"; // 널 토큰 에러
    String NULL_ID_EXCEPTION						= "NullIdException"; // 널 아이디 에러
    String UNKNOWN_DEVICE_EXCEPTION					= "UnknownDeviceException"; // 알수없는 에러
    String PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION		= "PayloadMaxSizeExceededException"; // payload 사이즈 초과
    
    // All(|C|B)
    String NO_EXIST_AUTHOR_TOKEN				= "2100"; // 인증키 없음

    // Q C(Google exception Error code), B
    String ERROR_QUOTA_EXCEEDED     			= "2001";
    String ERROR_DEVICE_QUOTA_EXCEEDED 			= "2002";
    String ERROR_MISSING_REGISTRATION 			= "2003";
    String ERROR_INVALID_REGISTRATION 			= "2004";
    String ERROR_MISMATCH_SENDER_ID   			= "2005";
    /**
     * The only code isDeleted accepts.
     */
    String ERROR_NOT_REGISTERED      			= "2006";
    String ERROR_MESSAGE_TOO_BIG      			= "2007";
    String ERROR_MISSING_COLLAPSE_KEY 			= "2008";
    String ERROR_UNAVAILABLE 					= "2009";

    //----------------------------------------------------------------------------------------------
    // report 전송정보마스터 제외 처리 및 ETIQUETTE_TIME 처리
    //----------------------------------------------------------------------------------------------
    String MASTER_FLAG_CHANGED    = "3201";
    String CUST_ID_CHANGED        = "3202";
    /**
     * Maps to send state "90" through isFiltered, the same as NO_SEND.
     */
    String ETIQUETTE_TIME         = "3203";
}
