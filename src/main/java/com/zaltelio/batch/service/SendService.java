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
	 * Both are regex patterns escaped to match the literal ${M_NAME} and ${MSG_ID} placeholders,
	 * for replaceAll.
	 */
	String PMS_USER_NAME = "\\$\\{M_NAME\\}";
	String MAPPING_MSG_ID_KEYWORD = "[$]\\{MSG_ID\\}";
	String PUSH_TEXT = "PUSH_TEXT";
	String PUSH_VALUE = "PUSH_VALUE";
	String PUSH_KEY = "PUSH_KEY";

	void init(App app);
	void close();

	/**
	 * Overloads add flags in order: isSaveLog, then isRainbootsOff.
	 */
	List<PushResult> request(String appGroupKey, List<? extends RealtimeSendRaw> sendRaws, boolean isMBulk)
			throws Exception;
	List<PushResult> request(String appGroupKey, List<? extends RealtimeSendRaw> sendRaws, boolean isMBulk, boolean isSaveLog)
			throws Exception;
	List<PushResult> request(String appGroupKey, List<? extends RealtimeSendRaw> sendRaws, boolean isMBulk
			, boolean isSaveLog, boolean isRainbootsOff) throws Exception;

	/**
	 * Per-message form: takes a bizId and PushMsg and returns a List of PushResult.
	 */
	List<PushResult> request(long bizId, String appGroupKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String tableIdx, boolean isSaveLog) throws Exception;
	List<PushResult> request(long bizId, String appGroupKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String tableIdx, boolean isSaveLog, boolean isSaveSendLog) throws Exception;
	List<PushResult> request(long bizId, String appGroupKey, PushMsg pushMsg, List<? extends SendRawUser> sendRawUsers,
                             String tableIdx, boolean isSaveLog, boolean isSaveSendLog, boolean isRainbootsOff) throws Exception;

	void setEnckey(String encKey);
	void setUseRainboots(String isRun);
	void setApnsBadgeCount(String badgeCount);
	/**
	 * Charset, message id and push type header values used for rich pushes.
	 */
	void setRichCharsetHeader(String charSetHeder);
	void setRichMsgIdHeader(String msgIdHeader);
	void setRichPushTypeHeader(String klType);
	
	List<PushResult> resendGcm(String appGroupKey, List<? extends SendRawUser> sendRawUsers, String pushType
			 , String jsonStr, String title, String pushText, String pushSound, String pushLinkUrl, String pushImageUrl
			 , int pushLiveTime, long upId, String tableIdx);

}
