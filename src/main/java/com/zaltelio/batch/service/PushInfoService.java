/*
 * Declares the data access for push sending over an app type T and a message-info type C. It reads
 * app info by group id with a realtime flag, reads message info by schedule id, inserts message
 * and click rows, and looks up a message id from its UID.
 */
package com.zaltelio.batch.service;

import com.zaltelio.batch.domain.App;

public interface PushInfoService<T extends App, C> {

	// select
	public T getAppInfo(long grpId, boolean isRealtime);
	
	// select
	public C getMsgInfo(Long scheduleId);

	// insert
    public long insertMsgInfo(String pushTitle, String pushMsg, String popupMessage
			, String inAppMessage, long msgGrpId, String msgType, long msgId, String pushKey, String pushValue
			, int timeToLive, String pushImg, String map1, String map2, String map3
			, String smsContent, String msgUid, String popupFlag, String msgMktFlag);
	
	// insert
	public int insertClickInfo(long grpId, long msgId, int linkSeq,  String link, long baseId, String pushType);
	/**
	 * Takes a message UID and returns a boxed Long.
	 */
	public Long selectMsgId(String msgUid);

	}
