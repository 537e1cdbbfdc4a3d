package com.zaltelio.batch.comm;

/**
 * Several values reuse push response numbers with another meaning. "1000" or "0000" passed to
 * PushResponseClassify would read as sent, and "3000" as in flight ("30"), so keep SMS results
 * apart from that classifier.
 */
public class SmsConstants {
	//성공
	public static final String   REQUESTED	 		= "0000"; // 요청됨
	public static final String   SUCCESS        	= "1000"; // 성공
	
	//실패
	public static final String   SERVICE_UNAVAILABLE 	= "5000"; // 서비스를 이용할 수 없음
	public static final String   INVALID_REQUEST		= "3000"; // 잘못된 요청건
	public static final String   EMPTY_RESPONSE			= "2000"; // 수신된 응답이 없음
	public static final String   FAIL			  		= "4000"; // 실패
	/**
	 * 4010 to 4015 describe empty or malformed request input, while 5001 to 5018 are delivery
	 * results.
	 */
	public static final String   EMPTY_SENDER_PHONE 	= "4010"; // 발신번호가 빈공백
	public static final String   EMPTY_RECEIVER_PHONE 	= "4011"; // 수신번호가 빈공백
	public static final String   EMPTY_CONTENT 			= "4012"; // 메시지 내용이 빈공백 (내부에서 처리 - 로그남김)
	public static final String   WRONG_SENDER_PHONE 	= "4013"; // 잘못된 발신번호 입니다.
	public static final String   WRONG_RECEIVER_PHONE 	= "4014"; // 잘못된 수신번호 입니다.
	public static final String   UNSUPPORTED_ENCODING_CONTENT 	= "4015"; // 지원되지 않는 캐릭터셋의 인코딩 (내부에서 처리 - 로그남김)
	
	public static final String   TIME_OUT	 			= "5001"; // 전송결과 TIME_OUT
	public static final String   PROCCESSING_CALL 		= "5002"; // 전송결과 진행중인 콜이 있으므로 해당번호를 일정기간 차단
	public static final String   SHADED_AREA 			= "5003"; // 전송결과 음영지역으로 전송되지 않음
	public static final String   POWER_OFF 				= "5004"; // 전송결과 전원이 꺼져 있음
	/**
	 * Several result codes apply to only one carrier, as their comments note.
	 */
	public static final String   EXCEED_IN_MSG_CAPACITY = "5005"; // 전송결과 메시지 함 용량을 초과하여 수신이 되지 않음. SKT만 있음
	public static final String   WRONG_PHONE_NUMBER 	= "5006"; // 전송결과 잘못된 번호입니다.
	public static final String   TEMPORARY_PAUSE_SERVICE= "5007"; //전송결과 App 수신 일시정지 서비스 실행 중/고객의 요청에 의해 메시지를 수신할 수 없습니다.(KT만 해당)
	public static final String   ETC_MOBILE_PROBLEM 	= "5008"; // 전송결과 수신단말 기타 사유로 실패
	public static final String   CALL_REJECTION 	= "5009"; // 전송결과 수신거부 & 스팸등록이 설정된 망서비스를 이용하는 고객과 스팸등록 개별 설정한 고객에게 발송이 거부
	public static final String   SMC_FORMAT_ERROR 	= "5010"; // 전송결과 SMC상 내용 또는 전송형식에 에러가 있어 전송불가 
	public static final String   SPAM 	= "5011"; // 전송결과 스팸 (KT)
	public static final String   ETC_MSG_RECEIPT_FAIL 	= "5012"; // 전송결과 기타사유로 응답 받지 못한 경우(타임아웃 제외)
	public static final String   IHEART_FORMAT_ERROR 	= "5013"; // 전송결과 아이핫이용 단말에서 전송 포멧 에러
	public static final String   MSG_SERVICE_UNAVAILABLE 	= "5014"; // 메시지  서비스 장애 혹은 사용불가 단말(LGU만 있음)
	public static final String   DISABLE_PROCCESSING_CALL 	= "5015"; // DISABLE된 상태에서 통화중으로 전송실패 (SKT만 있음)
	public static final String   SMC_AMDIN_DELETED_MSG 	= "5016"; // SMC Admin에서 삭제된 메지지로 전송실패 (SKT만 있음)
	public static final String   TELE_QUEUE_FULL 	= "5017"; // 텔레컴 Queue가 full 상태
	public static final String   ETC 	= "5018"; 
}
