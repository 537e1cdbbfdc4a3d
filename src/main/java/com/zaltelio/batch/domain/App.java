/*
 * Holds one app group's push settings for Android and iOS sending: APNs certificate and password,
 * GCM keys, sound, auto-block hours, a private flag and a denied app version, plus a per-app map
 * from app id to OS id. The static strings are key names for these settings, and ANDROID and iOS
 * are the int codes 1 and 2. Values arrive only through setters, so each field keeps its default
 * until it is filled.
 */
package com.zaltelio.batch.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class App {
	
	public static final String ID = "ID";
	public static final String GRP_ID = "GRP_ID";
	public static final String PLAT_ID = "PLAT_ID";
	public static final String PUSH_CERT = "PUSH_CERT";
	/**
	 * The constant's name and its key string differ, so look this setting up through the constant
	 * rather than through a literal built from the name.
	 */
	public static final String PUSH_PWD = "ENC_2_PA";
	public static final String PUSH_SOUND = "PUSH_SOUND";
	
	public static final String GCM_API_KEY1 = "GCM_API_KEY1";
	public static final String GCM_API_KEY2 = "GCM_API_KEY2";
	public static final String GCM_API_KEY3 = "GCM_API_KEY3";
	
	public static final String APP_KEY = "APP_KEY";

	public static final String AUTO_BLOCK_START_HOUR = "AUTO_BLOCK_START";
	public static final String AUTO_BLOCK_END_HOUR = "AUTO_BLOCK_END";
	public static final String PRIVATE_FLAG = "PRIVATE_FLAG";
	
	
	public static final String DENY_APP_VER = "DENY_APP_VER";
	public static final String APP_GRP_KEY = "APP_GRP_KEY";

	public static final int ANDROID = 1;
	public static final int iOS = 2;
	private long grpId;
	private String appGrpKey;
	private String apnsPushCert;
	private String apnsPushPwd;
	private String gcmApiKey;
	private String secondGcmApiKey;

	public String getSecondGcmApiKey() {
		return secondGcmApiKey;
	}

	public void setSecondGcmApiKey(String secondGcmApiKey) {
		this.secondGcmApiKey = secondGcmApiKey;
	}




	private String gcmAppKey;

	private String pushSound;
	
	private int autoBlockStartHour;
	private int autoBlockEndHour;
	/**
	 * privateFlag starts as "N" and denyAppVersion as "" until set; the two auto-block hours start
	 * at 0.
	 */
	private String privateFlag = "N";
	private String denyAppVersion = "";
	
	// app id -> os id
	private Map<Integer, Integer> appOsMap = new ConcurrentHashMap<Integer, Integer>();
	
	/**
	 * Each instance gets its own ConcurrentHashMap, which lets several threads call putOsInfo and
	 * getOsInfo at once.
	 */
	public App() {
		this.appOsMap = new ConcurrentHashMap<Integer, Integer>();
	}
	public void setGrpId(long grpId) {
		this.grpId = grpId;
	}
	
	public long getGrpId() {
		return grpId;
	}

	public String getApnsPushCert() {
		return apnsPushCert;
	}

	public void setApnsPushCert(String apnsPushCert) {
		this.apnsPushCert = apnsPushCert;
	}

	public String getApnsPushPwd() {
		return apnsPushPwd;
	}

	public void setApnsPushPwd(String apnsPushPwd) {
		this.apnsPushPwd = apnsPushPwd;
	}

	public String getGcmApiKey() {
		return gcmApiKey;
	}

	public void setGcmApiKey(String gcmApiKey) {
		this.gcmApiKey = gcmApiKey;
	}

	public String getGcmAppKey() {
		return gcmAppKey;
	}

	public void setGcmAppKey(String gcmAppKey) {
		this.gcmAppKey = gcmAppKey;
	}

	/**
	 * A second put for the same appId replaces the earlier OS id.
	 */
	public void putOsInfo(int appId, int osId) {
		appOsMap.put(appId, osId);
	}
	
	/**
	 * Returns null for an app id that was never put, so unboxing the result straight to int throws
	 * NullPointerException.
	 */
	public Integer getOsInfo(int appId) {
		return appOsMap.get(appId);
	}
	
	public String getPushSound() {
		return pushSound;
	}
	
	public void setPushSound(String pushSound) {
		this.pushSound = pushSound;
	}
	
	public int getAutoBlockStartHour() {
		return autoBlockStartHour;
	}
	
	public void setAutoBlockStartHour(int autoBlockStartHour) {
		this.autoBlockStartHour = autoBlockStartHour;
	}
	
	public int getAutoBlockEndHour() {
		return autoBlockEndHour;
	}
	
	public void setAutoBlockEndHour(int autoBlockEndHour) {
		this.autoBlockEndHour = autoBlockEndHour;
	}
	
	public String getPrivateFlag() {
		return privateFlag;
	}
	
	public void setPrivateFlag(String privateFlag) {
		this.privateFlag = privateFlag;
	}
	public String getDenyAppVersion() {
		return denyAppVersion;
	}
	public void setDenyAppVersion(String denyAppVersion) {
		this.denyAppVersion = denyAppVersion;
	}
	public String getAppGrpKey() {
		return appGrpKey;
	}
	public void setAppGrpKey(String appGrpKey) {
		this.appGrpKey = appGrpKey;
	}
}
