/*
 * Looks up a raw result code for each SMS by its key. It translates that code into an SmsConstants
 * code plus a readable detail string that embeds the raw code. An SMS with no matching row is
 * filtered out, and one whose code is null or empty passes through unchanged. Any code not listed
 * maps to SmsConstants.ETC.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.comm.SmsConstants;
import com.zaltelio.batch.domain.asp.AspSmsResult;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class AspZaltelioSmsResultProccessor implements ItemProcessor<AspSmsResult, AspSmsResult> {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String selectSmsResultQuery;
	
	@Override
	public AspSmsResult process(AspSmsResult item) throws Exception {
		try{
			// No matching row throws EmptyResultDataAccessException, caught below. More than one
			// row raises a broader size exception that is not caught and fails the item.
			String iheartResultCode = jdbcTemplate.queryForObject(selectSmsResultQuery, String.class, item.getSmsKey());
			return setZaltelioResultCode(item, iheartResultCode);
		} catch(EmptyResultDataAccessException e ) {
			// Null filters the item, so records with no result row are not written.
			return null;
		}
	}
	
	/**
	 * Mutates and returns the same instance, and the detail always ends with the raw code in
	 * parentheses. For example, code "C" gives POWER_OFF and "Power Off (RSLT_CODE2: C)".
	 */
	private AspSmsResult setZaltelioResultCode(AspSmsResult aspSmsResult, String iheartResultCode) {
		// A null or empty code leaves the result code and detail as they were, so the writer
		// receives the item untranslated.
		if(StringUtils.isEmpty(iheartResultCode)) {
			return aspSmsResult;
		}
		
		// Comparisons are case-sensitive: "a" and "A" map to different codes. Values such as "E"
		// or " c" fall through to ETC.
		if("0".equals(iheartResultCode)){ 
			aspSmsResult.setResultCode(SmsConstants.SUCCESS); 
			aspSmsResult.setResultDetail("Success (RSLT_CODE2: "+iheartResultCode+")");
		} else if("1".equals(iheartResultCode)){ //이동통신사 TimeOut 에러
			aspSmsResult.setResultCode(SmsConstants.TIME_OUT); 
			aspSmsResult.setResultDetail("Time Out (RSLT_CODE2: "+iheartResultCode+")");
		} else if("A".equals(iheartResultCode)){//호처리중
			aspSmsResult.setResultCode(SmsConstants.PROCCESSING_CALL);
			aspSmsResult.setResultDetail("Proccession Call (RSLT_CODE2: "+iheartResultCode+")");
		} else if("B".equals(iheartResultCode)){//음영지역
			aspSmsResult.setResultCode(SmsConstants.SHADED_AREA);
			aspSmsResult.setResultDetail("Shaded Area (RSLT_CODE2: "+iheartResultCode+")");
		} else if("C".equals(iheartResultCode)){//전원꺼짐
			aspSmsResult.setResultCode(SmsConstants.POWER_OFF);
			aspSmsResult.setResultDetail("Power Off (RSLT_CODE2: "+iheartResultCode+")");
		} else if("D".equals(iheartResultCode)){//메시지 저장용량 초과
			aspSmsResult.setResultCode(SmsConstants.EXCEED_IN_MSG_CAPACITY);
			aspSmsResult.setResultDetail("Exceed in msg capacity (RSLT_CODE2: "+iheartResultCode+")");
		} else if("2".equals(iheartResultCode)){//잘못된 번호
			aspSmsResult.setResultCode(SmsConstants.WRONG_PHONE_NUMBER);
			aspSmsResult.setResultDetail("Wrong phone number (RSLT_CODE2: "+iheartResultCode+")");
		} else if("a".equals(iheartResultCode)){//일시정지 서비스간 상태
			aspSmsResult.setResultCode(SmsConstants.TEMPORARY_PAUSE_SERVICE);
			aspSmsResult.setResultDetail("Temporary Pause Service (RSLT_CODE2: "+iheartResultCode+")");
		} else if("b".equals(iheartResultCode)){//etc 단말장애
			aspSmsResult.setResultCode(SmsConstants.ETC_MOBILE_PROBLEM);
			aspSmsResult.setResultDetail("etc. Mobile Problem (RSLT_CODE2: "+iheartResultCode+")");
		} else if("c".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.CALL_REJECTION);
			aspSmsResult.setResultDetail("Call Rejection (RSLT_CODE2: "+iheartResultCode+")");
		} else if("e".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.SMC_FORMAT_ERROR);
			aspSmsResult.setResultDetail("SMC Format Error (RSLT_CODE2: "+iheartResultCode+")");
		} else if("s".equals(iheartResultCode) || "n".equals(iheartResultCode) || "r".equals(iheartResultCode) || "t".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.SPAM);
			aspSmsResult.setResultDetail("Spam (RSLT_CODE2: "+iheartResultCode+")");
		} else if("Z".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.ETC_MSG_RECEIPT_FAIL);
			aspSmsResult.setResultDetail("ETC Message Receipt fail (RSLT_CODE2: "+iheartResultCode+")");
		} else if("f".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.IHEART_FORMAT_ERROR);
			aspSmsResult.setResultDetail("iHeart Format Error (RSLT_CODE2: "+iheartResultCode+")");
		}else if("g".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.MSG_SERVICE_UNAVAILABLE);
			aspSmsResult.setResultDetail("Unavailable Message Service Device (RSLT_CODE2: "+iheartResultCode+")");
		}else if("h".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.DISABLE_PROCCESSING_CALL);
			aspSmsResult.setResultDetail("Disable Proccesing Call (RSLT_CODE2: "+iheartResultCode+")");
		}else if("i".equals(iheartResultCode)){ // SMC 관리자 삭제
			aspSmsResult.setResultCode(SmsConstants.SMC_AMDIN_DELETED_MSG);
			aspSmsResult.setResultDetail("SMC Admin Deleted Message (RSLT_CODE2: "+iheartResultCode+")");
		}else if("j".equals(iheartResultCode)){
			aspSmsResult.setResultCode(SmsConstants.TELE_QUEUE_FULL);
			aspSmsResult.setResultDetail("Mobile Telecommunication's Message Queue is Full (RSLT_CODE2: "+iheartResultCode+")");
		}else {
			aspSmsResult.setResultCode(SmsConstants.ETC);
			aspSmsResult.setResultDetail("etc. (RSLT_CODE2: "+iheartResultCode+")");
		}
		
		return aspSmsResult;
	}

	public void setSelectSmsResultQuery(String selectSmsResultQuery) {
		this.selectSmsResultQuery = selectSmsResultQuery;
	}

}
