/*
 * Reads an app group's push credentials and a scheduled message from the database, and records new
 * messages and link clicks, all through the shared JdbcTemplate. Every SQL statement arrives as
 * text through a setter, so each must be set before the method that runs it. The positional
 * arguments each method passes must line up with that statement's placeholders. insertMsgInfo
 * relies on selectMsgId to recover an existing id when its insert hits a duplicate key.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.asp.AspApp;
import com.zaltelio.batch.service.PushInfoService;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * PushInfoService 구현 DAO
 *
 */
public class PushInfoServiceImpl implements PushInfoService<App, PushMsg> {

    private static final Logger logger = LoggerFactory.getLogger(PushInfoServiceImpl.class);

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    /**
     * Run by getAppInfo with the group id as its only argument; its result must carry the columns
     * that method reads, such as ID, PLAT_ID, PUSH_CERT and APP_KEY.
     */
    protected String selectPushCertInfo;
    private String selectMsgInfoSql;
    /**
     * Joined with File.separator in front of each iOS PUSH_CERT file name, e.g. "/certs" and
     * "a.p12" give "/certs/a.p12" where the separator is "/".
     */
    protected String iosCertPath;

    private String selectMsgId;
    private String selectNewMsgId;
    private String insertMsgInfo;
    private String insertClickInfo;


    /**
     * Returns null on any failure, including no row or more than one row, because queryForObject
     * throws in those cases and the catch turns every exception into null.
     */
    @Override
    public Long selectMsgId(String msgUid) {
        try {
            return jdbcTemplate.queryForObject(selectMsgId, Long.class, msgUid);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Folds every row for the group into one AspApp, and each row adds its app id and platform to
     * the OS map. Fields that every row sets, such as privateFlag or the app group key, keep the
     * last row's value. With no rows, only grpId is set.
     */
    @Override
    public App getAppInfo(final long grpId, boolean isRealtime) {

        AspApp pushAppInfo = new AspApp();

        List<Map<String, Object>> pushCertList = jdbcTemplate.queryForList(selectPushCertInfo, grpId);

        for (Map<String, Object> map : pushCertList) {

            // ID and PLAT_ID are parsed from their text, so a null column throws
            // NullPointerException and a non-numeric one NumberFormatException.
            int appId = Integer.parseInt(map.get("ID").toString());
            // PLAT_ID 2 : iOS, otherwise Android
            if ((Integer.parseInt(map.get("PLAT_ID").toString())) == App.iOS) {
                String pushCert = iosCertPath.concat(File.separator).concat(map.get("PUSH_CERT").toString());
                pushAppInfo.setApnsPushCert(pushCert);
                pushAppInfo.setApnsPushPwd(map.get("ENC_2_PA").toString());
                pushAppInfo.putOsInfo(appId, App.iOS);
            } else {
                // The second GCM key is used only for realtime sends and only when present;
                // otherwise the first key is read, and it must not be null.
                if(isRealtime && map.get("GCM_API_KEY2") != null) {
                    pushAppInfo.setGcmApiKey(map.get("GCM_API_KEY2").toString());
                }else {
                    pushAppInfo.setGcmApiKey(map.get("GCM_API_KEY1").toString());
                }
                pushAppInfo.setSecondGcmApiKey((String) map.get("GCM_API_KEY3"));
                pushAppInfo.setGcmAppKey(map.get("APP_KEY").toString());
                pushAppInfo.putOsInfo(appId, App.ANDROID);
                pushAppInfo.setDenyAppVersion(map.get("DENY_APP_VER") == null ? "" : map.get("DENY_APP_VER").toString());
            }
            // Set on every row, defaulting to "N" when the column is null, whereas a null
            // PUSH_SOUND below leaves an earlier row's sound in place.
            String privateFlag = "N";
            if(map.get("PRIVATE_FLAG") != null){
                privateFlag = map.get("PRIVATE_FLAG").toString();
            }
            pushAppInfo.setPrivateFlag(privateFlag);
            pushAppInfo.setAppGrpKey((String) map.get("APP_GRP_KEY"));
            pushAppInfo.setPayStatus((String) map.get("PAY_STATUS"));
            if( map.get("PUSH_SOUND") != null ) {
                pushAppInfo.setPushSound(map.get("PUSH_SOUND").toString());
            }
        }
        pushAppInfo.setGrpId(grpId);
        return pushAppInfo;
    }

    /**
     * Maps every row the statement returns for the schedule id but keeps only the first, and
     * returns null when there is none. Numeric columns read with getLong or getInt come back as 0
     * when the column is SQL NULL.
     */
    @Override
    public PushMsg getMsgInfo(final Long scheduleId) {

        List<PushMsg> list = jdbcTemplate.query(selectMsgInfoSql, new RowMapper<PushMsg>() {
            @Override
            public PushMsg mapRow(ResultSet rs, int rowNum) throws SQLException {
                PushMsg msgInfo = new PushMsg();

                msgInfo.setId(rs.getLong("ID"));
                String msgType = rs.getString("MSG_TYPE");
                msgInfo.setPushMsg(rs.getString("PUSH_MSG"));
                msgInfo.setPushImg(rs.getString("PUSH_IMG"));
                msgInfo.setRichPushMsg(rs.getString("RICH_PUSH_MSG"));
                msgInfo.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
                msgInfo.setTitle(rs.getString("PUSH_TITLE"));
                msgInfo.setMsgType(msgType);
                msgInfo.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
                msgInfo.setMsgGrpId(rs.getLong("MSG_GRP_ID"));
                msgInfo.setPushKey(rs.getString("PUSH_KEY"));
                msgInfo.setPushValue(rs.getString("PUSH_VALUE"));
                msgInfo.setPushTimeToLiveSec(rs.getInt("PUSH_TIME_TO_LIVE_SEC"));
                msgInfo.setSmsContent(rs.getString("SMS_CONTENT"));
                msgInfo.setMsgUid(rs.getString("MSG_UID"));
                msgInfo.setMktFlag(rs.getString("MKT_FLAG"));
                msgInfo.setPopupFlag(rs.getString("POPUP_FLAG"));
                msgInfo.setInAppMessage(rs.getString("MSG_TEXT"));
                msgInfo.setMap1(rs.getString("MAP1"));
                msgInfo.setMap2(rs.getString("MAP2"));
                msgInfo.setMap3(rs.getString("MAP3"));
                return msgInfo;
            }
        }, scheduleId);

        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * synchronized so that, within one instance, fetching a new id and inserting with it happen
     * for one caller at a time. A null or empty msgUid is replaced by the new id as text, e.g. id
     * 1234 gives msgUid "1234".
     */
    @Override
    public synchronized long insertMsgInfo(String pushTitle, String pushMsg, String popupMessage, String inAppMessage, long msgGrpId, String msgType, long msgId,
                                           String pushKey, String pushValue, int timeToLive, String pushImg, String map1, String map2, String map3, String smsContent, String msgUid,
                                           String popupFlag, String msgMktFlag) {
        Long lMsgId = 0L;
        lMsgId = jdbcTemplate.queryForObject(selectNewMsgId, Long.class);
        if (msgUid == null || "".equals(msgUid)) {
            msgUid = lMsgId + "";
        }
        try {
            // The insertMsgInfo statement's placeholders must follow this array order, with
            // inAppMessage ahead of popupMessage and msgId last.
            jdbcTemplate.update(insertMsgInfo, new Object[]{lMsgId, msgGrpId, msgType, pushTitle, pushMsg, inAppMessage, popupMessage,
                pushKey, pushValue, pushImg, map1, map2, map3, timeToLive, smsContent, msgUid, popupFlag, msgMktFlag, msgId});
        } catch (DuplicateKeyException e) {
            // On a duplicate key, the id stored under msgUid is returned instead of the freshly
            // fetched one; when no single id is found there, the duplicate key error stands.
            lMsgId = selectMsgId(msgUid);
            if (lMsgId == null) throw e;
        }
        return lMsgId;
    }

    /**
     * Any failure is logged and yields 0, the same value as an update count of 0. msgId goes first
     * and grpId last, matching insertClickInfo's placeholder order.
     */
    @Override
    public int insertClickInfo(long grpId, long msgId, int linkSeq, String link, long baseId, String pushType) {
        int insertCount = 0;
        try {
            insertCount = jdbcTemplate.update(insertClickInfo, new Object[]{msgId, linkSeq, link, baseId, pushType, grpId});
        } catch (Exception e) {
            logger.error("exception : {}", e);
        }
        return insertCount;
    }

    public void setInsertClickInfo(String insertClickInfo) {
        this.insertClickInfo = insertClickInfo;
    }

    public void setSelectPushCertInfo(String selectPushCertInfo) {
        this.selectPushCertInfo = selectPushCertInfo;
    }

    public void setSelectMsgInfoSql(String selectMsgInfoSql) {
        this.selectMsgInfoSql = selectMsgInfoSql;
    }

    public void setIosCertPath(String iosCertPath) {
        this.iosCertPath = iosCertPath;
    }

    public void setInsertMsgInfo(String insertMsgInfo) {
        this.insertMsgInfo = insertMsgInfo;
    }

    public void setSelectMsgId(String selectMsgId) {
        this.selectMsgId = selectMsgId;
    }

    public void setSelectNewMsgId(String selectNewMsgId) {
        this.selectNewMsgId = selectNewMsgId;
    }
}
