/*
 * Sends push notifications for one app: to iOS devices over a single APNS connection, and to
 * Android devices through a private push server (rainboots), GCM, or both, returning one
 * PushResult per handled user. init reads the App settings to build the deny-version set, the GCM
 * senders and the APNS connection, and the injected setters must already have supplied the
 * encryption key, rich headers and QoS levels. Both request families first filter each user, send
 * iOS users one at a time, and collect Android users in a map keyed by raw id. That map is shared
 * with sendRainboots, which removes each user it settles, so whatever remains is then either sent
 * through GCM or reported as not sent. The APNS manager and the GCM senders are shared fields, and
 * the methods that use them directly are synchronized on this instance.
 */
package com.zaltelio.batch.service.impl;

import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushPayload;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.service.RainbootsService;
import com.zaltelio.batch.service.SendService;
import com.zaltelio.batch.util.EtiquetteTimeChecker;
import com.zaltelio.comm.security.ZaltelioDecryptor;
import com.zaltelio.comm.util.FileUtil;
import com.zaltelio.comm.util.StringUtil;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushRequest;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushRequest.PushType;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushRequest.QosLevel;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushResponse;
import com.zaltelio.rainboots.proto.messages.PushProtos.PushResponse.ResultType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javapns.devices.exceptions.DuplicateDeviceException;
import javapns.devices.exceptions.InvalidDeviceTokenFormatException;
import javapns.devices.exceptions.NullDeviceTokenException;
import javapns.devices.exceptions.NullIdException;
import javapns.devices.exceptions.UnknownDeviceException;
import javapns.devices.implementations.basic.BasicDevice;
import javapns.notification.AppleNotificationServer;
import javapns.notification.AppleNotificationServerBasicImpl;
import javapns.notification.PushNotificationManager;
import javapns.notification.PushNotificationPayload;
import javapns.notification.PushedNotification;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.StringUtils;

/**
 * One instance serves one App once init has run; close releases its APNS connection.
 */
public class CommonPushSendService implements SendService{

	private Logger logger = LoggerFactory.getLogger(CommonPushSendService.class);
	
	/**
	 * Alias sent to the private push server when the no-argument constructor is used.
	 */
	private static final String DEFAULT_SERVER_NAME = "PMS-BATCH-01";
	
	// apple push server connection
	protected PushNotificationManager pushManager;
	
	// google push server connection
	protected Sender gcmSender;
	/**
	 * Optional sender built from the app's second GCM API key; a token that gcmSender answers with
	 * MismatchSenderId is sent again through this one.
	 */
	protected Sender secondeGcmSender;
	
	// rainboots client
	protected RainbootsService<PushResponse, PushRequest> rainbootsService;
	
	// push server info
	protected App appInfo;

	// is rainboots used
	protected boolean isUseRainboots = false;
	
	// encrypt key
	protected String encKey;
	
	// is increase apns badge count
	protected String isApnsNewBadgeCnt;
	
	// rich contents charset header
	protected String richCharsetHeader;
	
	// rich message id header
	protected String richMsgIdHeader;
	
	// rich push type header
	protected String richPushTypeHeader;
	
	// is send server name
	protected String serverName;
	
	// campaign message qos level
	protected int campaignQosLevel;
	
	// realtime message qos level
	protected int realtimeQosLevel;
	
	/**
	 * Used as a set of refused app versions, filled by init from the comma-separated deny list.
	 * Each entry is the exact text between commas with no trimming, so "1.0, 1.1" stores "1.0" and
	 * " 1.1" with its leading space.
	 */
	protected Map<String, Boolean> denyAppVersionMap = new ConcurrentHashMap<String, Boolean>();
	
	public CommonPushSendService() {
		this.serverName = DEFAULT_SERVER_NAME;
		logger.debug("CommonPushSendService :{} instance generate hashCode:{}", serverName, hashCode());
	}
	
	public CommonPushSendService(String serverName) {
		
		this.serverName = serverName;
		logger.debug("CommonPushSendService :{} instance generate hashCode:{}", serverName, hashCode());
	}
	
	/**
	 * Must run after setEnckey, because the APNS password is decrypted with encKey. GCM senders
	 * are built only when the primary API key is non-null, and the second sender only alongside
	 * it. Any exception outside the APNS step ends init at that point and is only logged, so the
	 * later steps are skipped.
	 */
	@Override
	public void init(App appInfo){
		try {
			this.appInfo = appInfo;
			// 거부 할 앱버전 설정
			String[] denyVersionArr = null;
			// Each comma-separated entry becomes a key; duplicate versions collapse into one
			// entry.
			denyVersionArr = appInfo.getDenyAppVersion().split(",");
			for(String denyAppVer : denyVersionArr){
				denyAppVersionMap.put(denyAppVer, true);
			}
			
			String apnsCert = appInfo.getApnsPushCert();
			String apnsPwd = appInfo.getApnsPushPwd();
			String gcmApiKey = appInfo.getGcmApiKey();

			// GCM Sender 구성
			if(gcmApiKey != null) {
				gcmSender = new Sender(gcmApiKey);
				if(!StringUtils.isEmpty(appInfo.getSecondGcmApiKey())) {
					logger.info("second set gcm sender [grpId:{}]", appInfo.getGrpId());
					secondeGcmSender = new Sender(appInfo.getSecondGcmApiKey());
				}
			}
			
			// APNS opens only when both the cert path and the password are present and the cert
			// file passes FileUtil.isValidFile. Otherwise pushManager stays null, and iOS users
			// later get APNS_UNKNOWN_ERROR.
			if(apnsCert != null && apnsPwd != null) {
				// apns cretification file check
				if(FileUtil.isValidFile(apnsCert)) {
					try {
						// The decrypted password only replaces the local copy; a decrypt or open
						// failure is logged here and does not stop init.
						apnsPwd = ZaltelioDecryptor.decrypt(apnsPwd, encKey);
						openApnsConnection(apnsCert, apnsPwd, true);
					}catch( Exception e) {
						logger.error("apns init exception", e);
					}
				}else {
					logger.error("APNS Cert File {} is not valid ", apnsCert);
				}
			}else {
				logger.info("APNS Cert is Null or ApnsPwd is Null");
			}
			
		}catch(Exception e) {
			logger.error("APNS & GCM init error", e);
		}
	} 
	
	/**
	 * Stops the APNS connection if one was opened and logs any error. pushManager keeps its
	 * reference afterwards, and openApnsConnection only opens a connection when that field is
	 * null.
	 */
	@Override
	public void close(){
		try {
			if(pushManager != null){
				pushManager.stopConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("error : {}", e);
		}
	}
		
	/**
	 * Opens the APNS connection once; a non-null pushManager makes this a no-op. isReal is passed
	 * to AppleNotificationServerBasicImpl to choose the production server. On any failure the
	 * half-built manager is stopped and nulled, so sendApnsMessage sees no connection rather than
	 * a broken one.
	 */
	protected void openApnsConnection(String apnsCertPath, String password, boolean isReal){
		if(pushManager == null) {
			try {
				AppleNotificationServer server = new AppleNotificationServerBasicImpl(apnsCertPath, password, isReal);
				
				pushManager = new PushNotificationManager();
				
				// apple server connection open.
				pushManager.initializeConnection(server);
				
			} catch (Exception e) {
				logger.error("error : {}", e);
				try {
					if(pushManager != null) {
						pushManager.stopConnection();
					}
				}catch(Exception e1) {
					// stop connection error
				}finally {
					// Nulling in finally keeps the null-means-no-connection rule even when
					// stopConnection itself throws.
					pushManager = null;
				}
			}
		}
	}
	
	/**
	 * Realtime send without deactivated-token publishing or GCM wakeup.
	 */
	@Override
	public List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> list, boolean isGcmReSend) throws Exception{
		return request(androidAppKey, list, isGcmReSend, false, false);
	}
	
	@Override
	public List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> list, boolean isGcmReSend, boolean unActivePublish) throws Exception{
		return request(androidAppKey, list, isGcmReSend, unActivePublish, false);
	}
	
	/**
	 * Realtime path: each raw carries its own message, so Android payloads are built per user.
	 * Each user is tested in order for notice opt-out, marketing opt-out, missing message table,
	 * denied app version and etiquette time; the first match records its code and skips the user.
	 * The private server is used only when isUseRainboots is on and the app's private flag is "Y".
	 * useWakeupGcm is accepted, but this path always passes false to sendRainboots.
	 */
	@Override
	public List<PushResult> request(String androidAppKey, List<? extends RealtimeSendRaw> list, boolean isGcmReSend, boolean unActivePublish, boolean useWakeupGcm)throws Exception{
		
		// Android 발송정보 관리
		Map<Long, SendRawUser> reqAndroidUserMap = new HashMap<Long, SendRawUser>();
		
		// 발송결과 관리
		List<PushResult> pushResultList = new ArrayList<PushResult>();
		
		// rainboots Request
		PushRequest.Builder builder = PushRequest.newBuilder();
		PushRequest.Payload.Builder payloadBuilder = null;
		
    	// The request header is filled only when a GCM app key exists, but the androidAppKey
    	// argument is what goes in as the appkey. QoS comes from realtimeQosLevel.
    	if(isUseRainboots && appInfo.getGcmAppKey() != null && "Y".equals(appInfo.getPrivateFlag())) {
        	builder.setAppkey(androidAppKey);
        	builder.setAlias(serverName);
        	builder.setType(PushType.ONE2ONE);
        	builder.setQosLevel(QosLevel.valueOf(realtimeQosLevel));
			builder.setUnActivePublish(unActivePublish);
        }
		
		boolean isNotiMsg = true;
		String appVer = null;
		int denyAppVerCount = 0;
		
		// sending user
		for(RealtimeSendRaw realtimeRaw: list) {
			
			// isNotiMsg ends up true only when the raw's marketing flag is exactly "N"; null or
			// any other value marks the message as marketing.
			isNotiMsg = true;
			// is notice message
			isNotiMsg = "N".equals(realtimeRaw.getMsgMktFlag()) ? true : false;
			// 광고성 메시지, 구분
			if(isUserDenyNoticeMsg(isNotiMsg, realtimeRaw.getNotiFlag())){
				pushResultList.add(new PushResult(PushResponseConstants.DENY_PUSH, realtimeRaw));
				continue;
			}else if(isUserDenyMarketingMsg(!isNotiMsg, realtimeRaw.getMktFlag())){
				pushResultList.add(new PushResult(PushResponseConstants.DENY_MKT_PUSH, realtimeRaw));
				continue;
			}
			
			// 메시지 테이블 구분 정보가 없을 경우.
			if(StringUtils.isEmpty(realtimeRaw.getMsgTable())){
				pushResultList.add(new PushResult(PushResponseConstants.NO_PMS_USER, realtimeRaw));
				continue;
			}
			
			// 에플리케이션 버전이 거부 클라이언트 버전일 경우.
			appVer = realtimeRaw.getAppVer();
			// Exact string match against the deny set; a null or empty version is never denied.
			if(!StringUtils.isEmpty(appVer) && denyAppVersionMap.containsKey(appVer)){
				denyAppVerCount++;
				if(logger.isDebugEnabled()){
					logger.debug("deny app version user : {}", realtimeRaw.toString());
				}
				pushResultList.add(new PushResult(PushResponseConstants.DENY_APP_VERSION, realtimeRaw));

				continue;
			}
			
			// etiquettet time check
			if(EtiquetteTimeChecker.isEtiquetteTime(realtimeRaw)){
				pushResultList.add(new PushResult(PushResponseConstants.ETIQUETTE_TIME, realtimeRaw));
				continue;
			}
			
			// getOsInfo picks the channel from the raw's app id; anything that is not iOS takes
			// the Android path.
			if(appInfo.getOsInfo(realtimeRaw.getAppId()) == App.iOS){
				// Marks the raw as iOS before it is wrapped in its PushResult.
				realtimeRaw.setOs(App.iOS);
				// apns
				PushResult apnsResult = sendApnsMessage(realtimeRaw.getPushTitle(), realtimeRaw.getPushMsg(), realtimeRaw, realtimeRaw.getMsgId(), realtimeRaw.getMsgType(),  realtimeRaw.getPushKey(), realtimeRaw.getPushValue(), appInfo.getPushSound());
				pushResultList.add(apnsResult);
			}else{
				// GCM
				// custom payload setting
				payloadBuilder = PushRequest.Payload.newBuilder();
				
                // private일 경우 body setting
                if(isUseRainboots && "Y".equals(appInfo.getPrivateFlag())){
                    // The payload id has the form sendType_scheduleId_rawId, for example "X_7_42".
                    // sendRainboots splits the response id on "_" to find the raw again, so no
                    // part may contain an underscore of its own.
                    payloadBuilder.setId(new StringBuilder(String.valueOf(realtimeRaw.getSendType()))
                    		.append("_").append(realtimeRaw.getScheduleId()).append("_").append(realtimeRaw.getId()).toString());
                    // The private server is addressed by the app user id, not by the device token.
                    payloadBuilder.setToken(String.valueOf(realtimeRaw.getAppUserId()));
                    payloadBuilder.setTimeToLive(realtimeRaw.getPushTimeToLiveSec());
    				// Folds the message id into 0..65534; for example, 70000 % 65535 = 4465.
    				payloadBuilder.setMsgId((int)(realtimeRaw.getMsgId()%65535));
    				
    				String realTimeRainbootsMsg = makeRainbootsMessage(realtimeRaw.getPushMsg(), realtimeRaw.getPushTitle(), realtimeRaw.getPushImg(), 
    						realtimeRaw.getRichPushMsg(), realtimeRaw.getMsgType(), realtimeRaw.getPushKey(), realtimeRaw.getPushValue(), realtimeRaw.getMsgId(), realtimeRaw.getPopupFlag());
    				logger.debug("realtime rainboots send message : {}", realTimeRainbootsMsg);
    				payloadBuilder.setMessage(realTimeRainbootsMsg);
    				
                    logger.debug("payloadBuilder : {}", payloadBuilder.getTimeToLive());
                }
				
				// Every Android user enters the map whether or not rainboots is used. The key is
				// the raw id, so a repeated id keeps only the last raw.
				reqAndroidUserMap.put(realtimeRaw.getId(), realtimeRaw);
				if(isUseRainboots && "Y".equals(appInfo.getPrivateFlag())){
					builder.addPayload(payloadBuilder.build());
				}
			}
		}
		
		if(denyAppVerCount > 0){
			logger.info("deny app version filter count : {}", denyAppVerCount);
		}
		
		// Only Android users reach this block; iOS results are already in the list.
		if(reqAndroidUserMap.size() > 0){
			// rainboots send
			if(isUseRainboots && "Y".equals(appInfo.getPrivateFlag())){
				long startTime = System.currentTimeMillis();
				logger.debug("rainboots reqeust : {}", builder.build());
				// sendRainboots removes from reqAndroidUserMap each user it settles, so the size
				// checks below see only the users still open.
				List<PushResult> rainbootsResult = sendRainboots(reqAndroidUserMap, builder.build(), isGcmReSend, false);
				pushResultList.addAll(rainbootsResult);
				logger.debug("SEND PUSH RAINBOOTS REQUEST DURATION TIME :{}", (System.currentTimeMillis()-startTime));
			}
			// gcm send 
			if(reqAndroidUserMap.size() > 0 && isGcmReSend){
				Collection<SendRawUser> androidList = reqAndroidUserMap.values();
				for(SendRawUser user : androidList) {
					if(user instanceof RealtimeSendRaw){
						PushResult gcmSendResult = sendGcmMessage((RealtimeSendRaw)user);
						logger.debug("gcm result : {}", gcmSendResult.toString());
						pushResultList.add(gcmSendResult);
					}
				}
			} else if(reqAndroidUserMap.size() > 0){
				// The remaining users are reported NO_SEND; with rainboots off and resend off,
				// this is every Android user.
				logger.error("reqAndroidUserMap size :{} gcmReSendFlag:{}", reqAndroidUserMap.size(), isGcmReSend);
				
				Collection<SendRawUser> androidList = reqAndroidUserMap.values();
				for(SendRawUser sendRawUser : androidList) {
					pushResultList.add(new PushResult(PushResponseConstants.NO_SEND, sendRawUser));
				}
			}
		}
		
		return pushResultList;
	}

	@Override
	public List<PushResult> request(long scheduleId, String appKey, PushMsg msg, List<? extends SendRawUser> list, String sendType, boolean isGcmReSend) throws Exception {
		return request(scheduleId, appKey, msg, list, sendType, isGcmReSend, false);
	}
	
	@Override
	public List<PushResult> request(long scheduleId, String appKey, PushMsg msg, List<? extends SendRawUser> list, String sendType, boolean isGcmReSend, boolean unActivePublish) throws Exception {
		return request(scheduleId, appKey, msg, list, sendType, isGcmReSend, unActivePublish, false);
	}
	
	/**
	 * Campaign path: one PushMsg is shared by all users, and the filters run in the same order as
	 * in the realtime path. The rainboots request is ONE2ONE with msg id 0 for realtime send
	 * types, and BROADCAST otherwise, with the shared message set once at request level. QoS
	 * always comes from campaignQosLevel here. Unlike the realtime overloads, this one passes
	 * useWakeupGcm through to sendRainboots.
	 */
	@Override
	public List<PushResult> request(long scheduleId, String appKey, PushMsg msg, List<? extends SendRawUser> list, String sendType, boolean isGcmReSend, boolean unActivePublish, boolean useWakeupGcm) throws Exception {

		// Android 발송정보 관리
		Map<Long, SendRawUser> reqAndroidUserMap = new HashMap<Long, SendRawUser>();

		// 발송결과 관리
		List<PushResult> pushResultList = new ArrayList<PushResult>();

		// rainboots Request
		PushRequest.Builder builder = PushRequest.newBuilder();
		PushRequest.Payload.Builder payloadBuilder = null;
		String rainbootsBulkMsg = null;

    	if(isUseRainboots && appInfo.getGcmAppKey() != null && "Y".equals(appInfo.getPrivateFlag())) {
	        // The appkey here is the app's own GCM app key.
	        builder.setAppkey(appInfo.getGcmAppKey());
	        builder.setAlias(serverName);
	        if(isRealtimeSendType(sendType)) {
	        	builder.setType(PushType.ONE2ONE);
	        	builder.setMsgId(0);
	        }else {
	        	// campaign setting
	        	builder.setType(PushType.BROADCAST);
	        	// Folds the campaign message id into 0..32766; for example, 40000 % 32767 = 7233.
	        	builder.setMsgId((int)(msg.getId()%32767));
	        }
	        builder.setQosLevel(QosLevel.valueOf(campaignQosLevel));
	        builder.setUnActivePublish(unActivePublish);
	        // A time to live of 0 means unset and falls back to DEFAULT_PUSH_LIVE_TIME.
	        builder.setTimeToLive(msg.getPushTimeToLiveSec() == 0 ? DEFAULT_PUSH_LIVE_TIME : msg.getPushTimeToLiveSec());
	        // bulk message
			rainbootsBulkMsg = makeRainbootsMessage(msg.getPushMsg(),  msg.getTitle(), msg.getPushImg(), msg.getRichPushMsg(), msg.getMsgType(), msg.getPushKey(), msg.getPushValue(),msg.getId(), msg.getPopupFlag());

			if(builder.getType() == PushType.BROADCAST) {
				builder.setMessage(rainbootsBulkMsg);
			}
        }

		boolean isNotiMsg = true;
		String appVer = null;
		int denyAppVerCount = 0;
		
		// sending user
		isNotiMsg = "N".equals(msg.getMktFlag()) ? true : false;
		for(SendRawUser sendRawUser: list) {

			// 광고성 메시지 발송 허용 에 Y값 N값인 유저 필터링
			if(isUserDenyNoticeMsg(isNotiMsg, sendRawUser.getNotiFlag())){
				pushResultList.add(new PushResult(PushResponseConstants.DENY_PUSH, sendRawUser));
				continue;
			}else if(isUserDenyMarketingMsg(!isNotiMsg, sendRawUser.getMktFlag())){
				pushResultList.add(new PushResult(PushResponseConstants.DENY_MKT_PUSH, sendRawUser));
				continue;
			}
			
			// 메시지 테이블 구분 정보가 없을 경우.
			if(StringUtils.isEmpty(sendRawUser.getMsgTable())){
				pushResultList.add(new PushResult(PushResponseConstants.NO_PMS_USER, sendRawUser));
				continue;
			}
			
			// 에플리케이션 버전이 거부 클라이언트 버전일 경우.
			appVer = sendRawUser.getAppVer(); 
			if(!StringUtils.isEmpty(appVer) && denyAppVersionMap.containsKey(appVer)){
				denyAppVerCount++;
				
				if(logger.isDebugEnabled()){
					logger.debug("deny app version user : {}", sendRawUser.toString());
				}
				pushResultList.add(new PushResult(PushResponseConstants.DENY_APP_VERSION, sendRawUser));
				continue;
			}
			
			// we should filter etiquette time user
			if(EtiquetteTimeChecker.isEtiquetteTime(sendRawUser)){
				pushResultList.add(new PushResult(PushResponseConstants.ETIQUETTE_TIME, sendRawUser));
				continue;
			}
			
			if(appInfo.getOsInfo(sendRawUser.getAppId()) == App.iOS){
				sendRawUser.setOs(App.iOS);
				// apns
				PushResult apnsResult = sendApnsMessage(msg.getTitle(), msg.getPushMsg(), sendRawUser, sendRawUser.getMsgId(), msg.getMsgType(),  msg.getPushKey(), msg.getPushValue(), appInfo.getPushSound());
				pushResultList.add(apnsResult);
			} else {
				// GCM
				// custom payload setting
				payloadBuilder = PushRequest.Payload.newBuilder();
				
                // Uses the same sendType_scheduleId_rawId id format that sendRainboots parses
                // back.
                payloadBuilder.setId(new StringBuilder(String.valueOf(sendType)).append("_").append(scheduleId).append("_").append(sendRawUser.getId()).toString());
                payloadBuilder.setToken(String.valueOf(sendRawUser.getAppUserId()));

				reqAndroidUserMap.put(sendRawUser.getId(), sendRawUser);

				if(isUseRainboots && "Y".equals(appInfo.getPrivateFlag())) {
                    // 1 to 1 type
                    if(builder.getType()  == PushType.ONE2ONE) {
                    	payloadBuilder.setMessage(rainbootsBulkMsg);
                    	// if user time to live value is zero then set default
                    	payloadBuilder.setTimeToLive(((RealtimeSendRaw)sendRawUser).getPushTimeToLiveSec() == 0 ? DEFAULT_PUSH_LIVE_TIME : ((RealtimeSendRaw)sendRawUser).getPushTimeToLiveSec());
                    }  
					builder.addPayload(payloadBuilder.build());
				}
			}
		}
		
		if(denyAppVerCount > 0){
			logger.info("deny app version [scheduleId:{}, filterCount:{}]", scheduleId, denyAppVerCount);
		}
		
		if(reqAndroidUserMap.size() > 0){
			// rainboots send
			if(isUseRainboots && "Y".equals(appInfo.getPrivateFlag())){	
				long startTime = System.currentTimeMillis();
				// Same shared-map contract as the realtime path; the logged count is the number of
				// payloads sent, not the number of successes.
				List<PushResult> rainbootsResult = sendRainboots(reqAndroidUserMap, builder.build(), isGcmReSend, useWakeupGcm);
				pushResultList.addAll(rainbootsResult);
				logger.info("send rainboots [scheduleId:{}, count:{}, elapsedTime:{}]", scheduleId, builder.getPayloadCount(), (System.currentTimeMillis()-startTime));
			}

			// gcm send 
			if(reqAndroidUserMap.size() > 0 && isGcmReSend){
				Collection<SendRawUser> androidList = reqAndroidUserMap.values();
				try {
					SendRawUser[] rawUser = new SendRawUser[androidList.size()];
					androidList.toArray(rawUser);
						long startTime = System.currentTimeMillis();
						// gcm message building
						Message gcmBulkMessage = makeGcmMessage(msg.getPushMsg(), msg.getTitle(), msg.getPushImg(), msg.getRichPushMsg(), msg.getMsgType(), msg.getPushKey(), msg.getPushValue(), appInfo.getPushSound(), msg.getPushTimeToLiveSec(), msg.getId(), msg.getPopupFlag());
						// send
						List<PushResult> gcmSendResult = multicastSend(rawUser, gcmBulkMessage);
						logger.info("send GCM [scheduleId:{}, count:{}, elpasedTime:{}]", scheduleId, androidList.size(), (System.currentTimeMillis()-startTime));
						pushResultList.addAll(gcmSendResult);

				}catch(Exception e) {
					// Any failure while building or sending marks every remaining user
					// UNKNOWN_FAIL, so each user still gets a result.
					logger.error("GCM Send Error", e);
					for(SendRawUser sendRawUser : androidList) {
						pushResultList.add(new PushResult(PushResponseConstants.UNKNOWN_FAIL, sendRawUser));
					}
				}
			}else if(reqAndroidUserMap.size() > 0){
				logger.error("reqAndroidUserMap size :{} gcmReSendFlag:{}", reqAndroidUserMap.size(), isGcmReSend);
				
				Collection<SendRawUser> androidList = reqAndroidUserMap.values();
				
				for(SendRawUser sendRawUser : androidList) {
					pushResultList.add(new PushResult(PushResponseConstants.NO_SEND, sendRawUser));
				}
				return pushResultList;
			}
		}
		return pushResultList;
	}	
	
	// send rainboots
	protected List<PushResult> sendRainboots(Map<Long, SendRawUser> androidMap ,PushRequest pushRequest, boolean isGcmReSend, boolean useWakeupGcm) throws Exception{

		long startTime = System.currentTimeMillis();
		
		List<PushResult> pushResultList = new ArrayList<PushResult>();
		
		// Copied before any removal, so the wakeup below reaches every Android user of the
		// request, settled or not.
		Collection<SendRawUser> wakeupGcmList = androidMap.values();
		SendRawUser[] wakeupSendRaw = new SendRawUser[wakeupGcmList.size()];
		wakeupGcmList.toArray(wakeupSendRaw);
		
		// send rainboots
		PushResponse response = rainbootsService.request(pushRequest);
		
		// A null response is treated like a whole-request failure.
		if (response != null && response.getResult() == ResultType.SUCCESS) {
			logger.debug("private server send result : {}", response.toString());
			
			int payloadSize = response.getPayloadCount();
			// Walks the payloads from last to first, so results are added in reverse payload
			// order.
			for (int i=payloadSize - 1; i >= 0; i--) {
				
				// Takes the raw id field of the payload id; for example, "X_7_42" splits into [X,
				// 7, 42] with raw id 42. A non-numeric field throws NumberFormatException out of
				// this method.
				Long sendRawId = Long.parseLong((response.getPayload(i).getId().split("_")[SEND_RAW_IDX]));
				// result code judge
				if (response.getPayload(i).getResult() == ResultType.SUCCESS) {
					
					// success report
					pushResultList.add(new PushResult(PushResponseConstants.SENDING, androidMap.get(sendRawId), true));
					
					// success remove.
					androidMap.remove(sendRawId);
				} else {
					
					// With GCM resend off, a failed payload is settled here and removed from the
					// map; a result other than the two token ones is reported as 3101. With it on,
					// the user stays in the map so the caller sends it through GCM.
					if (!isGcmReSend) {
						// invalid remove.
						if (response.getPayload(i).getResult() == ResultType.UNACTIVED_TOKEN) {
							pushResultList.add(new PushResult(PushResponseConstants.PRIVATE_UNACTIVED_TOKEN, androidMap.get(sendRawId), true));
						} else if (response.getPayload(i).getResult() == ResultType.INVALID_TOKEN) {
							pushResultList.add(new PushResult(PushResponseConstants.PRIVATE_INVALID_TOKEN, androidMap.get(sendRawId), true));
						} else {
							pushResultList.add(new PushResult(PushResponseConstants.PRIVATE_SEND_FAILED, androidMap.get(sendRawId), true));
						}
						
						androidMap.remove(sendRawId);
					}
					logger.debug("return code : {}", response.getPayload(i).toString());
				}
			}
		} else {
			// Whole-request failure: with resend off, every open user is reported
			// PRIVATE_SERVER_ERROR and the map is cleared so the caller sends nothing more; with
			// resend on, the map is left whole for GCM.
			logger.info("private server send fail result : {}", response == null ? "null" : response.getResult().toString());
			if (!isGcmReSend) {
				Set<Long> sendRawIdSet = androidMap.keySet(); 
				for(Long rawId : sendRawIdSet) {
					pushResultList.add(new PushResult(PushResponseConstants.PRIVATE_SERVER_ERROR, androidMap.get(rawId), true));
				}
				androidMap.clear();
			}
		}
		// Measured before the wakeup, so the wakeup time can be derived by subtraction; for
		// example, a 900 ms total minus 300 ms here gives 600 ms.
		long rainbootsElapsedTime = System.currentTimeMillis()-startTime;
		logger.info("rainboots send [sendCount:{}, elapsedTime:{}]", pushRequest.getPayloadCount(), (System.currentTimeMillis()-startTime));

		// gcm wakeup
		if(useWakeupGcm) {
			Message.Builder builder = new Message.Builder();
			// The collapse key comes from the hash of the current time's text, so wakeups sent in
			// different milliseconds get different keys.
			builder.collapseKey(String.valueOf(String.valueOf(System.currentTimeMillis()).hashCode()));
			builder.timeToLive(DEFAULT_PUSH_LIVE_TIME);
			builder.delayWhileIdle(true);
			builder.priority(Message.Priority.HIGH);
			// The wakeup carries no data and its results are discarded; because it goes through
			// multicastSend, the second sender may be tried as well.
			multicastSend(wakeupSendRaw, builder.build());
			long gcmWakeUpPushElapsedTime = (System.currentTimeMillis()-startTime)-rainbootsElapsedTime;
			logger.info("gcm wakeup push count : {} elapsedTime : {}", pushRequest.getPayloadCount(), gcmWakeUpPushElapsedTime);
		}
		return pushResultList;
	}

	// send to apns
    public synchronized PushResult sendApnsMessage(String title, String message, SendRawUser user, long msgId, String msgType, String key, String value, String sound){
    	
    	if(pushManager == null) {
    		
    		// No connection, because init skipped APNS or the open failed, gives
    		// APNS_UNKNOWN_ERROR without any attempt to send.
    		return new PushResult(PushResponseConstants.APNS_UNKNOWN_ERROR, user);
    	}
    	
    	try {
    		// payload create
    		PushNotificationPayload payload = PushNotificationPayload.alert(message);
    		
    		// default sound setting
    		if(sound == null) {
    			// A null sound falls back to DEFAULT_SOUND; an empty string is passed on as it is.
    			payload.addSound(DEFAULT_SOUND);
    		}else {
    			payload.addSound(sound);
    		}
    		
    		// isApnsNewBadgeCnt process 
    		if("Y".equals(isApnsNewBadgeCnt)) {
    			// The badge is set to NEW_MSG_CNT only when the badge flag is exactly "Y".
    			payload.addBadge(NEW_MSG_CNT);
    		}
    		
    		// msgType add t
    		payload.addCustomDictionary(PushPayload.MSG_TYPE, msgType);
    		
    		// msgId add i
    		payload.addCustomDictionary(PushPayload.MSG_ID, String.valueOf(msgId));
    		
    		// The message type and message id are already in the payload at this point, so the
    		// size check below counts them.
    		logger.debug("apns payload add before size:{} payload:{}", payload.getPayloadSize(), payload.toString());
    		
    		// add the custom key-value only if it still fits in the payload
    		if(!StringUtils.isEmpty(key) && payload.estimatePayloadSizeAfterAdding(key, value) < payload.getMaximumPayloadSize()) {
    			// private key-value add
           		payload.addCustomDictionary(key, value);
           		// Adding the custom pair when its estimated size reaches the maximum is skipped
           		// without notice, and the notification still goes out without it.
           		logger.debug("apns payload push key add after size:{} payload:{}", payload.getPayloadSize(), payload.toString());
    		}
    		
    		// set device
    		BasicDevice device = new BasicDevice(user.getPushToken());
    		
    		// send apns
    		PushedNotification notification = pushManager.sendNotification(device, payload, false);
    		// false is javapns's closeAfter flag, so the connection stays open for the next call.
    		String returnCode = null;
    		// result code
    		if(notification.isSuccessful()) {
    			returnCode = PushResponseConstants.SUCCESSFUL;
    		}else {
    			returnCode = PushResponseConstants.APNS_UNKNOWN_ERROR;
    			if(notification.getException() != null) {
	    			// Classifies by the text before the first ":" of the exception's toString,
	    			// which starts with the class name; for example, "x.y.UnknownDeviceException:
	    			// t" yields "x.y.UnknownDeviceException", matched by contains. A name that
	    			// matches nothing keeps APNS_UNKNOWN_ERROR.
	    			String[] responseParts = notification.getException().toString().split(":");
	    			String err = responseParts[0];
	    			notification.getException().printStackTrace();
	    			logger.error("APNS error : {}", notification.getException());
	    			if(err.contains(PushResponseConstants.DUPLICATE_DEVICE_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_DUPLICATE_DEVICE_EXCEPTION;
	    			}else if(err.contains(PushResponseConstants.INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION;
	    			}else if(err.contains(PushResponseConstants.NULL_DEVICE_TOKEN_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_NULL_DEVICE_TOKEN_EXCEPTION;
	    			}else if(err.contains(PushResponseConstants.NULL_ID_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_NULL_ID_EXCEPTION;
	    			}else if(err.contains(PushResponseConstants.UNKNOWN_DEVICE_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_UNKNOWN_DEVICE_EXCEPTION;
	    			}else if(err.contains(PushResponseConstants.PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION)) {
	    				returnCode = PushResponseConstants.APNS_PAYLOAD_MAX_SIZE_EXCEEDED_EXCEPTION;
	    			}
    			}
    		}
    		
    		return new PushResult(returnCode, user);
    	} catch (Exception e) {
    		logger.error("APNS Send Error - {}", e.getClass().getName());
    		
    		// Exceptions thrown by the send itself map by type to the same codes as the failures
    		// it returns.
    		if(e instanceof InvalidDeviceTokenFormatException){
    			return new PushResult(PushResponseConstants.APNS_INVALID_DEVICE_TOKEN_FORMAT_EXCEPTION, user);
    		}else if(e instanceof DuplicateDeviceException){
    			return new PushResult(PushResponseConstants.APNS_DUPLICATE_DEVICE_EXCEPTION, user);
    		}else if(e instanceof NullDeviceTokenException){
    			return new PushResult(PushResponseConstants.APNS_NULL_DEVICE_TOKEN_EXCEPTION, user);
    		}else if(e instanceof NullIdException){
    			return new PushResult(PushResponseConstants.APNS_NULL_ID_EXCEPTION, user);
    		}else if(e instanceof UnknownDeviceException){
    			return new PushResult(PushResponseConstants.APNS_UNKNOWN_DEVICE_EXCEPTION, user);
    		}else{
    			return new PushResult(PushResponseConstants.APNS_UNKNOWN_ERROR, user);
    		}
    	}
    }

	/**
	 * Realtime gcm 단건 발송 처리 해야됨.
	 */
	protected synchronized PushResult sendGcmMessage(RealtimeSendRaw raw) {
		
		Message gcmMessage = makeGcmMessage(raw.getPushMsg(), raw.getPushTitle(), raw.getPushImg(), raw.getRichPushMsg(), 
				raw.getMsgType(),  raw.getPushKey(), raw.getPushValue(), appInfo.getPushSound(), raw.getPushTimeToLiveSec(), 
				raw.getMsgId(),  raw.getPopupFlag());
		
		Result result = null;
		try{		
			result = gcmSender.send(gcmMessage, raw.getPushToken(), 5);
		}catch(Exception e){
			logger.error("exception in realtime send gcm : {}", e);
		}
		PushResult pushResult = getGcmPushResult(result, raw);
		if(secondeGcmSender != null && PushResponseConstants.ERROR_MISMATCH_SENDER_ID.equals(pushResult.getReturnCode())) {
			try {
				result = secondeGcmSender.send(gcmMessage, raw.getPushToken(), 1);
			}catch(Exception e) { 
				logger.error("exception in realtime send second gcm : {}", e);
			}
			pushResult = getGcmPushResult(result, raw);
		}
		return pushResult;
	}

	/**
	 * Resends the message to the given users via GCM multicast.
	 */
	@Override
	public synchronized List<PushResult> resendGcm(String gcmApiKey, List<? extends SendRawUser> rawList, String pushMsg, String title, String pushImg, String richMsg, String msgType, String pushKey, String pushValue, int timeToLiveSec, long msgId, String popupFlag) {
		
		long startTime = System.currentTimeMillis();
		
		List<PushResult> resList = null;
		
		try {
		
			// form message
			Message gcmMessage = makeGcmMessage(pushMsg, title, pushImg, richMsg, msgType, pushKey, pushValue, null, timeToLiveSec, msgId, popupFlag);
			
			// rawList to array
			SendRawUser[] rawUsers = new SendRawUser[rawList.size()];
			rawList.toArray(rawUsers);
			
			// send
			resList = multicastSend(rawUsers, gcmMessage);
		}finally {
			logger.info("GCM Resend count:{}, elapsed time : {}", rawList.size(), (System.currentTimeMillis()-startTime));
		}
		return resList;
	}

	// make rainboots message
	protected String makeRainbootsMessage(String message, String title, String pushImg, String richContent, String msgType, String key, String value, long msgId) {
		String popupFlag="Y";
		if(StringUtils.isEmpty(richContent)) 
			popupFlag = "N";
		return makeRainbootsMessage(message, title, pushImg, richContent, msgType, key, value, msgId, popupFlag);
	}
	// make rainboots message
	protected String makeRainbootsMessage(String message, String title, String pushImg, String richContent, String msgType, String key, String value, long msgId, String popupFlag){
		
		JSONObject messageJson = new JSONObject();
		 
		try {

			messageJson.put(PushPayload.PUSH_NOTI_MSG, message == null ? "" : message);
			messageJson.put(PushPayload.PUSH_NOTI_TITLE, title == null ? "" : title);
			
			// An image that is exactly HTTP_URL with nothing after it counts as no image; a real
			// URL starting with it is kept.
			if(!StringUtils.isEmpty(pushImg) && pushImg.startsWith(HTTP_URL) && HTTP_URL.length() == pushImg.length()){
				pushImg = "";
			}
			
			StringBuilder richContentBuf = new StringBuilder();
			// HTML rich content gets the charset, message-id and push-type headers spliced in
			// right after the first HEAD marker; for other types the rich content is sent empty.
			if(PushMsg.HTML.equals(msgType) && !StringUtils.isEmpty(richContent)){
				String richHeadBefore = richContent.substring(0,richContent.indexOf(HEAD)+HEAD.length());
				richContentBuf.append(richHeadBefore).append("\n");
				
				richContentBuf.append(richCharsetHeader);
				richContentBuf.append("\n");
				// replaceAll treats MAPPING_MSG_ID_KEYWORD as a regex and puts the message id in
				// place of each match.
				richContentBuf.append(richMsgIdHeader.replaceAll(MAPPING_MSG_ID_KEYWORD, String.valueOf(msgId)));
				richContentBuf.append("\n");
				richContentBuf.append(richPushTypeHeader);
				
				String richHeadAfter = richContent.substring(richContent.indexOf(HEAD)+HEAD.length(), richContent.length());
				richContentBuf.append(richHeadAfter);
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("makeRainbootsMessage richContentBuf : {}", richContentBuf.toString());	
			}
			 
			messageJson.put(PushPayload.PUSH_NOTI_IMG, pushImg == null ? "" : pushImg);
			messageJson.put(PushPayload.PUSH_RICH_CONTENT, richContentBuf.toString());
			messageJson.put(PushPayload.MSG_TYPE, msgType);
			messageJson.put(PushPayload.MSG_ID, String.valueOf(msgId));
			
			JSONObject json = new JSONObject();
			// The custom pair is nested as a JSON string under PUSH_DATA; for example, key "page"
			// with a null value gives {"page":""}.
			if(!StringUtil.isNull(key)){
				json.put(key, value == null ? "" : value);
			}
			messageJson.put(PushPayload.POPUP_FLAG, popupFlag);
			// Sound comes from the app settings and falls back to DEFAULT_SOUND.
			if(!StringUtil.isNull(appInfo.getPushSound())){
				messageJson.put(PushPayload.PUSH_SOUND, appInfo.getPushSound());
			}else {
				messageJson.put(PushPayload.PUSH_SOUND, DEFAULT_SOUND);
			}
			messageJson.put(PushPayload.PUSH_DATA, json.toString());
			
		} catch (Exception e) {
			logger.error("exception in makeRainboots messaage", e);
		}
	    return messageJson.toString();
	}

	// make GCM message with timeToLive
	protected Message makeGcmMessage(String pushMsg, String pushTitle, String pushImage, String richContent, String msgType, String key, String value, String pushSound, int timeToLiveSec, long msgId) {
		String popupFlag = "Y";
		if(StringUtils.isEmpty(richContent)) 
			popupFlag = "N"; 
		return makeGcmMessage(pushMsg, pushTitle, pushImage, richContent, msgType, key, value, pushSound, timeToLiveSec, msgId, popupFlag);
	}
	// make GCM message with timeToLive
	protected Message makeGcmMessage(String pushMsg, String pushTitle, String pushImage, String richContent, String msgType, String key, String value, String pushSound, int timeToLiveSec, long msgId, String popupFlag){
		Message.Builder builder = new Message.Builder();
		builder.addData(PushPayload.PUSH_NOTI_MSG, pushMsg);
		builder.addData(PushPayload.PUSH_NOTI_TITLE, pushTitle == null ? "" : pushTitle);
		builder.priority(Message.Priority.HIGH);
		
		if(pushImage != null && pushImage.startsWith(HTTP_URL) && HTTP_URL.length() == pushImage.length()){
			pushImage = "";
		}
		
		StringBuilder richContentBuf = new StringBuilder();
		if(PushMsg.HTML.equals(msgType) && !StringUtils.isEmpty(richContent)){
			String richHeadBefore = richContent.substring(0, richContent.indexOf(HEAD)+HEAD.length());
			richContentBuf.append(richHeadBefore).append("\n");
			
			richContentBuf.append(richCharsetHeader);
			richContentBuf.append("\n");
			richContentBuf.append(richMsgIdHeader.replaceAll(MAPPING_MSG_ID_KEYWORD, String.valueOf(msgId)));
			richContentBuf.append("\n");
			richContentBuf.append(richPushTypeHeader);
			
			String richHeadAfter = richContent.substring(richContent.indexOf(HEAD)+HEAD.length(), richContent.length());
			richContentBuf.append(richHeadAfter);

			if(logger.isDebugEnabled()){
				logger.debug("makeGcmMessage richContentBuf : {}", richContentBuf.toString());
			}
		}
		
		builder.addData(PushPayload.PUSH_NOTI_IMG, pushImage == null ? "" : pushImage);
		builder.addData(PushPayload.PUSH_RICH_CONTENT, richContentBuf.toString());
		builder.addData(PushPayload.MSG_TYPE, msgType);
		builder.addData(PushPayload.MSG_ID, String.valueOf(msgId));
		JSONObject json = new JSONObject();
		if(!StringUtils.isEmpty(key)){
			json.put(key, value == null ? "" : value);
		}
		builder.addData(PushPayload.POPUP_FLAG, popupFlag);
		builder.addData(PushPayload.PUSH_DATA, json.toString());

		if(!StringUtils.isEmpty(pushSound)){
			builder.addData(PushPayload.PUSH_SOUND, pushSound);
		} else {
			builder.addData(PushPayload.PUSH_SOUND, DEFAULT_SOUND);
		}

		// Sends with the same message id share a collapse key; for example, msgId 5 uses
		// "5".hashCode(), which is 53.
		builder.collapseKey(String.valueOf(String.valueOf(msgId).hashCode()));
		builder.timeToLive(timeToLiveSec);
		builder.delayWhileIdle(false);
		
		// custom key-value
		if(!StringUtils.isEmpty(key)){
			// The pair also goes in at top level, besides its copy inside PUSH_DATA.
			builder.addData(key, value);
		}
		
		return builder.build();
	}
	
	/**
	 * Multicasts one message to the users' tokens with 1 retry, then maps each GCM result back to
	 * its user by position. Users with an empty token are logged and left out of the send, and
	 * they appear in the results only when the whole send fails.
	 */
	protected synchronized List<PushResult> multicastSend(SendRawUser[] rawUser, Message msg) {
		
		MulticastResult multicastResult = null;
		List<String> partialDevices = new ArrayList<String>();
		// users whose token was sent, in the same order as partialDevices
		List<SendRawUser> sentUsers = new ArrayList<SendRawUser>();
		// make token list
		for(SendRawUser user : rawUser) {
			if(StringUtils.isEmpty(user.getPushToken())) {
				logger.error("GCM empty token is {}", user.getAppUserId());
			}else {
				partialDevices.add(user.getPushToken());
				// sentUsers grows in step with partialDevices, so result i belongs to
				// sentUsers.get(i).
				sentUsers.add(user);
			}
		}

		try {
			// Any exception is treated as no response.
			multicastResult = gcmSender.send(msg, partialDevices, 1);
		}catch(Exception e) {
			logger.error("multicate send gcm error", e);
			multicastResult = null;
		}
		
		// result class
		List<PushResult> resultList = new ArrayList<PushResult>();
		
		if(multicastResult != null) {
			List<Result> results = multicastResult.getResults();
			int size = results.size();
			PushResult pushResult = null;
			
			// second gcm send process
			List<SendRawUser> resendList = new ArrayList<SendRawUser>();
			List<String> resendTokenList = new ArrayList<String>();
			
			for(int i = 0 ; i < size ; i++) {
				// get gcm push result return code (0000: canonicalRegistrationId, 1000: success, errorCode)
				pushResult = getGcmPushResult(results.get(i), sentUsers.get(i));
				
				// MismatchSenderId이 리턴될 경우 두번쨰 GCM 서버로 다시 전송 처리
				if(secondeGcmSender != null && PushResponseConstants.ERROR_MISMATCH_SENDER_ID.equals(pushResult.getReturnCode())) {
					resendList.add(sentUsers.get(i));
					resendTokenList.add(sentUsers.get(i).getToken());
				}else {
					resultList.add(pushResult);
				}
			}
			
			if(!resendList.isEmpty()) {
				results = null;
				multicastResult = null;
				
				logger.info("second gcm send list [size:{}]", resendList.size());
				
				try {
					// The second multicast reuses the same message; its results map to resendList
					// by position.
					multicastResult = secondeGcmSender.send(msg, resendTokenList, 1);
					results = multicastResult.getResults();
					size = results.size();
					for(int i = 0 ; i < size ; i++) {
						// get gcm push result return code (0000: canonicalRegistrationId, 1000: success, errorCode)
						resultList.add(getGcmPushResult(results.get(i), resendList.get(i)));
					}
				}catch(Exception e) {
					// A failure here marks only the held-back users UNKNOWN_FAIL; the first
					// batch's results stand.
					multicastResult = null;
					logger.error("second gcm send error", e);
					for(SendRawUser user : resendList) {
						resultList.add(new PushResult(PushResponseConstants.UNKNOWN_FAIL, user));
					}
				}
			}
		}else {
			//multicastResult is null
			for(SendRawUser user : rawUser) {
				// With no response at all, every input user is marked UNKNOWN_FAIL, including
				// those with empty tokens.
				resultList.add(new PushResult(PushResponseConstants.UNKNOWN_FAIL, user));
			}
		}
		return resultList;
	}
	
	/**
	 * Maps one GCM Result to a return code. A null result, meaning the send threw, gives
	 * ERROR_UNAVAILABLE. A message id means delivered: SUCCESSFUL, or CHANGED_SUCCESSFUL with the
	 * canonical registration id carried as the new token. Without a message id, the error code
	 * name is matched exactly, and unknown names are logged and reported as ERROR_UNAVAILABLE.
	 */
	protected PushResult getGcmPushResult(Result result, SendRawUser user) {
		
		// responseResult get
		String changedToken = null;
		String resultCode = PushResponseConstants.SUCCESSFUL;
		
		if(result == null){
			return new PushResult(PushResponseConstants.ERROR_UNAVAILABLE, changedToken, user);
		}else{
			String messageId = result.getMessageId();
			
			if(messageId != null) {
				// 1.first inform canonical replace
				if(result.getCanonicalRegistrationId() != null) {
					changedToken = result.getCanonicalRegistrationId();
					resultCode = PushResponseConstants.CHANGED_SUCCESSFUL;
				}
				// else return successful
			}else {
				// fail or retry
				String error = result.getErrorCodeName();
				// error format
				if (error.equals("NotRegistered")) {
					resultCode = PushResponseConstants.ERROR_NOT_REGISTERED; // invalid token
				}else if (error.equals("QuotaExceeded")) {
					// retry need
					resultCode = PushResponseConstants.ERROR_QUOTA_EXCEEDED;
				}else if (error.equals("DeviceQuotaExceeded")) {
					resultCode = PushResponseConstants.ERROR_DEVICE_QUOTA_EXCEEDED;
				}else if (error.equals("MissingRegistration")) {
					resultCode = PushResponseConstants.ERROR_MISSING_REGISTRATION;
				}else if (error.equals("InvalidRegistration")) {
					resultCode = PushResponseConstants.ERROR_INVALID_REGISTRATION;
				}else if (error.equals("MismatchSenderId")) {
					resultCode = PushResponseConstants.ERROR_MISMATCH_SENDER_ID;
				}else if (error.equals("MessageTooBig")) {
					resultCode = PushResponseConstants.ERROR_MESSAGE_TOO_BIG;
				}else if (error.equals("MissingCollapseKey")) {
					resultCode = PushResponseConstants.ERROR_MISSING_COLLAPSE_KEY;
				}else {
					// google server error
					resultCode = PushResponseConstants.ERROR_UNAVAILABLE;
					logger.error("gcm response is unavaliable : {}", result.toString());
				}
			}
		
			return new PushResult(resultCode, changedToken, user);
		}

	}
	
	
	
	/**
	 * True only for a notice message sent to a user whose notice flag equals PUSH_DENY; a null
	 * flag never denies.
	 */
	private boolean isUserDenyNoticeMsg(boolean isNoticeMsg, String userNotiFlag){
		
		if(isNoticeMsg && PUSH_DENY.equals(userNotiFlag)){
			return true;
		}
		return false;
	}
	
	/**
	 * True only for a marketing message sent to a user whose marketing flag equals PUSH_DENY.
	 */
	private boolean isUserDenyMarketingMsg(boolean isMktMsg, String userMktFlag){
		
		if(isMktMsg && PUSH_DENY.equals(userMktFlag)){
			return true;
		}
		return false;
	}
	
	/**
	 * REALTIME and API_REALTIME are realtime types; null or anything else counts as a campaign and
	 * gets BROADCAST.
	 */
	private boolean isRealtimeSendType(String sendType){
		
		if(sendType == null){
			return false;
		}
		
		if(sendType.equals(SendType.REALTIME)){
			return true;
		}else if(sendType.equals(SendType.API_REALTIME)){
			return true;
		}
		return false;
	}
	
	/**
	 * Looked up with QosLevel.valueOf on each request; a number the enum lacks gives null, which
	 * the protobuf builder rejects with a NullPointerException.
	 */
	@Required
	public void setCampaignQosLevel(int level) {
		this.campaignQosLevel = level;
	}
	
	@Required
	public void setRealtimeQosLevel(int level) {
		this.realtimeQosLevel = level;
	}
	
	@Override
	@Required
	public void setEnckey(String encKey){
		this.encKey = encKey;
	}
	
	@Override
	@Required
	public void setUseRainboots(String useFlag) {
		// Case-insensitive match against RAINBOOTS_RUN; anything else, null included, turns the
		// private server off.
		if(RAINBOOTS_RUN.equalsIgnoreCase(useFlag))
			isUseRainboots = true;
		else
			isUseRainboots = false;
	}
	
	@Override
	@Required
	public void setApnsBadgeCount(String useFlag) {
		// Only exactly "Y" turns on the APNS badge.
		this.isApnsNewBadgeCnt = useFlag;
	}
	
	@Override
	@Required
	public void setRichCharsetHeader(String richCharsetHeader){
		// Inserted right after the HEAD marker of HTML rich content by both message builders.
		this.richCharsetHeader = richCharsetHeader;
	}
	
	@Override
	@Required
	public void setRichMsgIdHeader(String richMsgIdHeader){
		// The message id appears only where this header contains MAPPING_MSG_ID_KEYWORD.
		this.richMsgIdHeader = richMsgIdHeader;
	}
	
	public String getRichMsgIdHeader(){
		return richMsgIdHeader;
	}
	
	@Override
	@Required
	public void setRichPushTypeHeader(String richPushTypeHeader){
		this.richPushTypeHeader = richPushTypeHeader;
	}
	
	/**
	 * The rainboots branches call this service without a null check, so it has to be set whenever
	 * the private server is enabled.
	 */
	public void setRainbootsService(RainbootsService<PushResponse, PushRequest> rainbootsService) {
		this.rainbootsService = rainbootsService;
	}
	
	public static void main(String[] args) {
	}
}
