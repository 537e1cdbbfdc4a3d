/*
 * Sends app push messages by publishing them to a Kafka topic instead of contacting APNs or GCM
 * directly, overriding the send methods of its push-sending base class. The iOS send, the single
 * Android send, the resend and the multicast paths each turn a user into an AppPushPayload through
 * makePushPayload and hand it to sendKafka. sendKafka returns an MQ_SENDING result on success or
 * UNKNOWN_FAIL on any exception. The biz id, schedule id and request and report topics are
 * per-instance settings supplied through setters, and the send methods are synchronized on the
 * instance.
 */
package com.zaltelio.batch.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gcm.server.Message;
import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.PushPayload;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeSendRaw;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.UserDataJsonPayload;
import com.zaltelio.tas.sender.client.KafkaService;
import com.zaltelio.tas.sender.model.push.AppPushPayload;
import com.zaltelio.tas.sender.model.push.Device;
import com.zaltelio.tas.sender.model.push.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class TasPushSendService extends CommonPushSendService  {
  private static final Logger log = LoggerFactory.getLogger(TasPushSendService.class);

  private KafkaService<AppPushPayload> appPushSendService;

  private String bizId;
  private int scheduleId;
  private String requestQueue;
  private String reportQueue;


  private ObjectMapper mapper = new ObjectMapper();

  @Override
  protected void openApnsConnection(String apnsCertPath, String password, boolean isReal) {
    log.info("use kafka mq skip apns connection");
  }

  @Override
  public void close() {
    log.info("use kafka mq skip apns connection close");
  }

  @Override
  public synchronized PushResult sendApnsMessage(String title, String message, SendRawUser user, long msgId, String msgType, String key, String value, String sound) {
    AppPushPayload payload = makePushPayload(title, message, Platform.iOS, msgId, msgType, key, value, sound, user);
    return sendKafka(payload, user);
  }

  private AppPushPayload makePushPayload(String title, String message, Platform platform, long msgId, String msgType, String key, String value, String sound, SendRawUser user) {
    AppPushPayload payload = new AppPushPayload();
    String appGrpKey = appInfo.getAppGrpKey();
    Device device = new Device();
    // Converts the app user id to a string and back, so its text must read as a decimal long or
    // parseLong throws NumberFormatException.
    device.setId(Long.parseLong(String.valueOf(user.getAppUserId())));
    device.setAppId(user.getAppId());
    device.setNotiFlag(user.getNotiFlag());
    device.setPlatform(platform);
    device.setToken(user.getPushToken());
    payload.setDevice(device);
    payload.setAppGrpKey(appGrpKey);

    payload.setMsgId(String.valueOf(msgId));
    payload.setMsgType(msgType);
    payload.setPushKey(key);
    payload.setPushValue(value);
    payload.setTitle(title);
    payload.setMessage(message);

    payload.setCustId(user.getCustId());
    payload.setRequestUid(user.getReqUid());
    payload.setReportQueue(reportQueue);
    payload.setBizId(bizId);
    // StringUtils.isEmpty is true for null or "", so a user without a message uid gets the message
    // id as its uid; for example, msgId 42 gives msgUid "42".
    if (!StringUtils.isEmpty(user.getMsgUid())) {
      payload.setMsgUid(user.getMsgUid());
    } else {
      payload.setMsgUid(String.valueOf(msgId));
    }

    // The user data map carries the send-raw row id, app user id, request uid, biz id and schedule
    // id along with the payload.
    UserDataJsonPayload userData = new UserDataJsonPayload();
    userData.setAppUserId(user.getAppUserId());
    userData.setSendRawId(user.getId());
    userData.setReqUid(user.getReqUid());
    userData.setBizId(bizId);
    userData.setScheduleId(scheduleId);
    payload.setUserData(userData.toMap());
    return payload;
  }

  @Override
  protected synchronized PushResult sendGcmMessage(RealtimeSendRaw raw) {
    // The single Android send takes its sound from the app info rather than from the raw record,
    // and passes the raw record itself as the user.
    AppPushPayload payload = makePushPayload(raw.getPushTitle(), raw.getPushMsg(), Platform.ANDROID, raw.getMsgId(), raw.getMsgType(), raw.getPushKey(), raw.getPushValue(), appInfo.getPushSound(), raw);
    return sendKafka(payload, raw);
  }


  private PushResult sendKafka(AppPushPayload payload, SendRawUser user) {
    PushResult pushResult;
    try {
      // sendSync publishes to requestQueue before the payload is logged; a failure anywhere in
      // this try block yields UNKNOWN_FAIL for that user instead of propagating.
      appPushSendService.sendSync(requestQueue, payload);
      log.info("send kafka [requestTopic:{}. payload:{}]", requestQueue, mapper.writeValueAsString(payload));
      pushResult = new PushResult(PushResponseConstants.MQ_SENDING, user);
    } catch (Exception e) {
      log.error("Kafka MQ send failed", e);
      pushResult = new PushResult(PushResponseConstants.UNKNOWN_FAIL, user);
    }
    return pushResult;
  }

  @Override
  public synchronized List<PushResult> resendGcm(String gcmApiKey, List<? extends SendRawUser> rawList, String pushMsg, String title, String pushImg, String richMsg, String msgType, String pushKey, String pushValue, int timeToLiveSec, long msgId, String popupFlag) {
    List<PushResult> resList = new ArrayList<>();
    for (SendRawUser sendRawUser : rawList) {
      // Builds one payload and makes one Kafka send per user, with no sound, so the result list
      // has the same order and size as rawList.
      AppPushPayload payload = makePushPayload(title, pushMsg, Platform.ANDROID, msgId, msgType, pushKey, pushValue, null, sendRawUser);
      resList.add(sendKafka(payload, sendRawUser));
    }
    return resList;
  }

  @Override
  protected synchronized List<PushResult> multicastSend(SendRawUser[] rawUser, Message msg) {
    List<PushResult> resList = new ArrayList<>();
    Map<String,String> map = msg.getData();
    String title = map.get(PushPayload.PUSH_NOTI_TITLE);
    String message = map.get(PushPayload.PUSH_NOTI_MSG);
    String msgType = map.get(PushPayload.MSG_TYPE);
    // MSG_ID in the message data must be a parseable long, or NumberFormatException leaves this
    // method before any user is sent.
    long msgId = Long.parseLong(map.get(PushPayload.MSG_ID));
    String sound = map.get(PushPayload.PUSH_SOUND);
    String jsonStr = map.get(PushPayload.PUSH_DATA);

    String key = null;
    String value = null;

    // When PUSH_DATA is a JSON object, only the first key in its key set and that key's value
    // become the push key and value, and the value must be a JSON string; with no PUSH_DATA both
    // stay null.
    if (!StringUtils.isEmpty(jsonStr)) {
      JSONObject obj = (JSONObject) JSONValue.parse(jsonStr);
      Object[] jsonKeyObjs = obj.keySet().toArray();
      key = (String) jsonKeyObjs[0];
      value = (String) obj.get(key);
    }


    for (SendRawUser raw : rawUser) {
      AppPushPayload payload = makePushPayload(title, message, Platform.ANDROID, msgId, msgType, key, value, sound, raw);
      resList.add(sendKafka(payload, raw));
    }
    return resList;
  }

  public void setAppPushSendService(KafkaService<AppPushPayload> appPushSendService) {
    this.appPushSendService = appPushSendService;
  }

  public void setBizId(String bizId) {
    this.bizId = bizId;
  }

  public void setScheduleId(int scheduleId) {
    this.scheduleId = scheduleId;
  }

  public void setRequestQueue(String requestQueue) {
    this.requestQueue = requestQueue;
  }

  public void setReportQueue(String reportQueue) {
    this.reportQueue = reportQueue;
  }
}
