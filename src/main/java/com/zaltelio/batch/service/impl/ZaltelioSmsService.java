/*
 * Implements the SMS service contract with both request overloads returning null, so callers
 * receive no response objects. main only builds sample receiver numbers, ids and an empty result
 * map and sends nothing.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.AbstractSmsRequest;
import com.zaltelio.batch.domain.SmsResponse;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZaltelioSmsService extends AbstractSmsService {
	Logger logger = LoggerFactory.getLogger(ZaltelioSmsService.class);

	@Override
	public SmsResponse request(AbstractSmsRequest smsRequest) throws Exception {
		return null;
	}

	
	/**
	 * 문자 발송 적용을 위한 메소드
	 */
	@Override
	public SmsResponse[] request(AbstractSmsRequest[] smsRequest, String sendPhoneNumbers, String content,
			Map<Long, String> smsResultMap) throws Exception {
		// The caller's smsResultMap is left unchanged and the arguments are not read.
		return null;
		
	}
	
	
	public static void main(String args[]) {
		ZaltelioSmsService test = new ZaltelioSmsService();
		
		try {
			String recvs[] = {"01000000001","01000000002"};
			String ids[] = {"1","2"};
			Map<Long, String> smsResultMap = new HashMap<Long, String>();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
