/*
 * Declares the common push-send contract, starting with init on an App and ending with close.
 * There are two request families, each returning a List of PushResult and allowed to throw. One is
 * a realtime form keyed by an Android app key over RealtimeSendRaw items. The other is a scheduled
 * form keyed by schedule id, app key and PushMsg over SendRawUser items. Setters supply the
 * encryption key, the rainboots flag, the badge count and the rich-push headers, and resendGcm
 * resends with the message passed as separate fields.
 */
package com.zaltelio.batch.service;

import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;

import java.util.List;

/**
 * 공통 발송처리
 */
public interface SendService {
	String HEAD = "<head>";
	String HTTP_URL = "http://";
	int SEND_RAW_IDX = 2;
	String PUSH_DENY = "N";
	String USE = "Y";
	int NEW_MSG_CNT = 1;
	String DEFAULT_SOUND = "default";
	int DEFAULT_PUSH_LIVE_TIME = 720;
	String RAINBOOTS_RUN = "Y";
	/**
	 * Regex for the literal placeholder ${M_NAME}; the backslashes escape the dollar sign and
	 * braces so the pattern can be given to replaceAll.
	 */
	String PMS_USER_NAME = "\\$\\{M_NAME\\}";
	/**
	 * Regex for the literal placeholder ${MSG_ID}; here the dollar sign is escaped with a
	 * character class instead of a backslash.
	 */
	String MAPPING_MSG_ID_KEYWORD = "[$]\\{MSG_ID\\}";
	String PUSH_TEXT = "PUSH_TEXT";
	String PUSH_VALUE = "PUSH_VALUE";
	String PUSH_KEY = "PUSH_KEY";

	void init(App app);
	void close();

	/**
	 * Overloads add flags in order: unActivePublish, then useWakeupGcm.
	 */
	List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> sendRaws, boolean isGcmReSend)
			throws Exception;
	List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> sendRaws, boolean isGcmReSend, boolean unActivePublish)
			throws Exception;
	List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> sendRaws, boolean isGcmReSend
			, boolean unActivePublish, boolean useWakeupGcm) throws Exception;

	/**
	 * Per-message form: takes a scheduleId and PushMsg and returns a List of PushResult.
	 */
	List<PushResult> request(long scheduleId, String appKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String sendType, boolean isGcmReSend) throws Exception;
	List<PushResult> request(long scheduleId, String appKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String sendType, boolean isGcmReSend, boolean unActivePublish) throws Exception;
	List<PushResult> request(long scheduleId, String appKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String sendType, boolean isGcmReSend, boolean unActivePublish, boolean useWakeupGcm) throws Exception;

	void setEnckey(String encKey);
	void setUseRainboots(String isRun);
	void setApnsBadgeCount(String badgeCount);
	void setRichCharsetHeader(String charSetHeder);
	void setRichMsgIdHeader(String msgIdHeader);
	void setRichPushTypeHeader(String richPushTypeHeader);
	
	/**
	 * Unlike request, it takes the message as separate fields with timeToLiveSec and msgId, and it
	 * has no flags for inactive publish or wakeup.
	 */
	List<PushResult> resendGcm(String gcmApiKey, List<? extends SendRawUser> sendRawUsers, String pushMsg
			 , String title, String pushImg, String richMsg, String msgType, String pushKey, String pushValue
			 , int timeToLiveSec, long msgId, String popupFlag);

}
