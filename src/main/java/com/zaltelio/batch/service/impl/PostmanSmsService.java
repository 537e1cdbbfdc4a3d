/*
 * Sends SMS messages by POSTing an EUC-KR form to a fixed HTTPS endpoint and turns the HTTP status
 * into an SmsResponse result code. The single-request method builds the form from fixed account
 * fields plus the request's id, name, phone and content, and post opens the connection and writes
 * the body before the status is checked. The array overload calls the single request once per
 * element, in order, and records each result code in the caller's map under the numeric id.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.comm.SmsConstants;
import com.zaltelio.batch.domain.AbstractSmsRequest;
import com.zaltelio.batch.domain.PostmanSmsRequest;
import com.zaltelio.batch.domain.SmsResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostmanSmsService extends AbstractSmsService{
	
	Logger logger = LoggerFactory.getLogger(PostmanSmsService.class);
	
	private static final String SMS_URL = "https://sms.example/open/auto_message_sender.jsp";
	static final String MAIL_CODE = "mail_code";
	static final String USER_ID = "user_id";
	static final String AUTH_KEY = "auth_key";
	static final String MEM_ID = "mem_id";
	static final String MEM_NAME = "mem_name";
	static final String MEM_PHONE = "mem_phone";
	static final String M1 = "M1";
	/**
	 * These three fixed values are sent as mail_code, user_id and auth_key in every request.
	 */
	static final String mailCode = "S0017";
	static final String userId = "postmaster";
	static final String authKey = "YOUR_AUTH_KEY";
	
	public PostmanSmsService() {}
	
	@Override
	public SmsResponse request(AbstractSmsRequest postmanSmsRequest) throws Exception {
		// Passing any other AbstractSmsRequest subtype throws ClassCastException here.
		PostmanSmsRequest smsRequest = (PostmanSmsRequest) postmanSmsRequest;
		SmsResponse smsResponse = new SmsResponse();
		
		StringBuilder requestBody = new StringBuilder();
		// Keys are written as they are and only values are URL-encoded; a null getter result is
		// sent as the text "null" because of String.valueOf, and an id of "1" gives mem_id=1.
		requestBody.append(MAIL_CODE).append("=").append(encodeFormValue(mailCode));
		requestBody.append('&').append(USER_ID).append("=").append(encodeFormValue(userId));
		requestBody.append('&').append(AUTH_KEY).append("=").append(encodeFormValue(authKey));
		requestBody.append('&').append(MEM_ID).append("=").append(encodeFormValue(smsRequest.getId()));
		requestBody.append('&').append(MEM_NAME).append("=").append(encodeFormValue(smsRequest.getName()));
		requestBody.append('&').append(MEM_PHONE).append("=").append(encodeFormValue(smsRequest.getRecvPhoneNumber()));
	    requestBody.append('&').append(M1).append("=").append(encodeFormValue(smsRequest.getContent()));
	    
	    // When post returns, the body has already been written; getResponseCode below then waits
	    // for the reply.
	    HttpURLConnection conn = this.post(SMS_URL, requestBody.toString());
	    
        try {
            int status = conn.getResponseCode();
            // A 503 maps to result code "5000" and any other non-200 status to "3000". Both return
            // before the body is opened; the outer finally still disconnects.
            if (status == 503) {
            	logger.error("Postman sms service is unavailable");
            	smsResponse.setResultCode(SmsConstants.SERVICE_UNAVAILABLE);
                return smsResponse;
            }
            if (status != 200) {
            	logger.error(("Postman sms InvalidRequestException status :") + status);
            	smsResponse.setResultCode(SmsConstants.INVALID_REQUEST);
            	return smsResponse;
            }
            // On a 200 reply the body stream is opened and closed in the finally block without
            // being read, and the result code is the literal "3000".
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            
            try {
    			smsResponse.setResultCode("3000");
            } finally {
                reader.close();
            }
           
        }finally {
            conn.disconnect();
        }
        return smsResponse;
	}

	@Override
	public SmsResponse[] request(AbstractSmsRequest[] postmanSmsRequest, String sendPhoneNumbers, String content,
			Map<Long, String> smsResultMap) throws Exception {
		
		// Responses keep input order, so smsResponseArr[i] answers postmanSmsRequest[i];
		// sendPhoneNumbers and content are not read, as each request supplies its own phone and
		// content.
		SmsResponse smsResponseArr[] = new SmsResponse[postmanSmsRequest.length];
		
		for (int i=0; i<postmanSmsRequest.length; i++) {
			PostmanSmsRequest smsRequest = (PostmanSmsRequest)postmanSmsRequest[i];
			SmsResponse smsResponse = request(smsRequest);
			smsResponseArr[i] = smsResponse;
			// A non-numeric id throws NumberFormatException here, after that message has already
			// been sent; a repeated id overwrites the earlier entry.
			smsResultMap.put(Long.parseLong(smsRequest.getId()), smsResponse.getResultCode());
		}
		
		return smsResponseArr;
		
	}
	
	private static String encodeFormValue(Object value) throws IOException {
		// Korean text such as "한글" becomes %-escaped EUC-KR bytes, so the finished body is plain
		// ASCII when post converts it to bytes.
		return URLEncoder.encode(String.valueOf(value), "euc-kr");
	}
	
	/**
     * Sends POST request to the given URL with x-www-form-urlencoded encoded
     * parameters.
     */
    protected HttpURLConnection post(String url, String body) throws IOException {
        // The declared charset matches the euc-kr used to encode the form values.
        return post(url, "application/x-www-form-urlencoded;accept-charset=euc-kr", body);
    }
	
    /**
     * Sends POST request to the given URL.
    * 
    */
   protected HttpURLConnection post(String url, String contentType, String body) throws IOException {
       
       if (url == null || body == null) {
           throw new IllegalArgumentException("arguments cannot be null");
       }
       if (!url.startsWith("https://")) {
           logger.warn("URL does not use https: " + url);
       }
       
       logger.debug("Sending POST to " + url);
       // auth_key 값은 로그에 남기지 않는다
       logger.debug("POST body: " + body.replaceAll("auth_key=[^&]*", "auth_key=****"));

       // The byte array is built first so setFixedLengthStreamingMode gets the exact length, which
       // must be set before getOutputStream is called.
       byte[] bytes = body.getBytes("euc-kr");
       HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
       conn.setDoOutput(true);
       conn.setUseCaches(false);
       conn.setFixedLengthStreamingMode(bytes.length);
       conn.setRequestMethod("POST");
       conn.setRequestProperty("Content-Type", contentType);
       // The caller owns the returned connection and must disconnect it, as request does in its
       // outer finally.
       OutputStream out = conn.getOutputStream();
       out.write(bytes);
       out.close();
       
       return conn;
	}

    /**
     * Sends one sample message through the single-request overload and prints the result map only
     * when the code equals SmsConstants.SUCCESS.
     */
    public static void main(String args[]) {
		PostmanSmsService test = new PostmanSmsService();
		try {
			String recvs[] = {"01000000001"};
			String ids[] = {"1"};
			Map<Long, String> smsResultMap = new HashMap<Long, String>();
			PostmanSmsRequest smsRequest = new PostmanSmsRequest();
			smsRequest.setId(ids[0]);
			smsRequest.setRecvPhoneNumber(recvs[0]);
			smsRequest.setContent("한글 테스트입니다.");
			smsRequest.setName("--");
			smsRequest.setEtcs(new String[] {});
			SmsResponse smsResponse = test.request(smsRequest);
			if(SmsConstants.SUCCESS.equals(smsResponse.getResultCode())) {
				System.out.println(smsResultMap.toString());
			}
			
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
