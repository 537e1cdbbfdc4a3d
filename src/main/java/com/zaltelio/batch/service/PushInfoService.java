package com.zaltelio.batch.service;

import com.zaltelio.batch.domain.App;

/**
 * T is the app type getAppInfo returns; C is the message info type getMsgInfo returns.
 */
public interface PushInfoService<T extends App, C> {

	// select
	public T getAppInfo(long bizId, boolean isTest);
	
	// select
	public C getMsgInfo(Long msgGrpId);

	// insert
    public long insertMsgInfo(String clientId, String appGroupKey, String messageKey
			, String sendKey, long appCatalogId, String userId, long msgId, String target, String pushType
			, int toPush, String msgChnCode, String msgTitle, String msgBody, String linkUrl
			, String imgUrl1, String pushValue, String pushKey, String scheduleType);
	
	// insert
	public int insertClickInfo(long appId, long appCatalogId, int msgId,  String msgGrpKey, long seqNo, String timestamp);
	/**
	 * Takes an app group key and returns a boxed Long.
	 */
	public Long selectMsgId(String appGrpKey);

	}
