/*
 * Keeps the ids of running realtime resend schedules in a concurrent map: setRunning(true) adds an
 * id, setRunning(false) removes it, and isRunning reads the map subject to a five-entry cap.
 * getScheduleList loads schedules through the configured select statement. updateScheduleStatus
 * writes a status back with the update statement, binding status first and the id second. The main
 * method touches only the map, since it builds the service without a JdbcTemplate.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.RealtimeResendSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class RealtimeResendScheduleService implements ScheduleService<RealtimeResendSchedule> {

    /**
     * Holds only true values; marking an id that is already present replaces its entry without
     * growing the map.
     */
    ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap();

    /**
     * Cap checked in isRunning. Up to 5 ids can be held before it blocks.
     */
    private static final int MAX_RUNNING_COUNT = 5;

    Logger logger = LoggerFactory.getLogger(RealtimeResendScheduleService.class);

    private String selectScheduleSql;
    private String updateScheduleSql;


    @Autowired
    private JdbcTemplate jdbcTemplate;


    @Override
    public List<RealtimeResendSchedule> getScheduleList() {
        return getScheduleList(new Object[]{});
    }

    @Override
    public int updateScheduleStatus(Long id, String status) {
        return jdbcTemplate.update(updateScheduleSql, status, id);
    }

    public void setSelectScheduleSql(String selectScheduleSql) {
        this.selectScheduleSql = selectScheduleSql;
    }

    public void setUpdateScheduleSql(String updateScheduleSql) {
        this.updateScheduleSql = updateScheduleSql;
    }

    @Override
    public boolean isRunning(Long id) {

        Boolean isRun = runningScheduleMap.get(id);

        logger.debug("runningScheduleMap size : {}", runningScheduleMap.size());

        // While the map holds fewer than 5 ids, an id's own state is returned. From 5 entries on,
        // every id reads as running.
        if (runningScheduleMap.size() < MAX_RUNNING_COUNT) {
            if (isRun == null) return false;
            return isRun;
        }
        // Logs the whole map only when the cap is reached.
        logger.info("runningScheduleMap : {}", runningScheduleMap.toString());
        logger.info("realtime resend schedule is max allow size :{} current size {}", MAX_RUNNING_COUNT, runningScheduleMap.size());
        return true;
    }

    @Override
    public void setRunning(Long id, boolean isRun) {
        if (isRun) {
            runningScheduleMap.put(id, isRun);
        } else {
            runningScheduleMap.remove(id);
        }
    }

    /**
     * Marking id 0 twice leaves one entry, so the size is 1, below the cap, and isRunning(0L)
     * returns true, a result that is discarded.
     */
    public static void main(String[] args) {
        RealtimeResendScheduleService service = new RealtimeResendScheduleService();
        service.setRunning(0L, true);
        service.setRunning(0L, true);

        service.isRunning(0L);

    }

    /**
     * params are bound positionally to the select statement; the no-argument overload passes an
     * empty array.
     */
    @Override
    public List<RealtimeResendSchedule> getScheduleList(Object[] params) {

        // Every column read here must be in the statement's result, since reading an absent column
        // label throws SQLException. SMS_SEND_FLAG_FAIL feeds smsResendFlag and BASE_INFO_ID feeds
        // baseId.
        return jdbcTemplate.query(selectScheduleSql, params, new RowMapper<RealtimeResendSchedule>() {
            public RealtimeResendSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                RealtimeResendSchedule bean = new RealtimeResendSchedule();

                bean.setId(rs.getLong("ID"));
                bean.setBaseId(rs.getLong("BASE_INFO_ID"));
                bean.setBizId(rs.getString("BIZ_ID"));
                bean.setGrpId(rs.getInt("GRP_ID"));
                bean.setMsgId(rs.getLong("MSG_ID"));
                bean.setMsgPushType(rs.getString("MSG_PUSH_TYPE"));
                bean.setMsgType(rs.getString("MSG_TYPE"));
                bean.setFromName(rs.getString("FROM_NAME"));
                bean.setFromPhone(rs.getString("FROM_PHONE"));
                bean.setSmsSendFlag(rs.getString("SMS_SEND_FLAG"));
                bean.setMsgGrpId(rs.getLong("MSG_GRP_ID"));
                bean.setMsgGrpCd(rs.getString("MSG_GRP_CD"));
                bean.setTargetCnt(rs.getInt("TARGET_CNT"));
                bean.setSmsResendFlag(rs.getString("SMS_SEND_FLAG_FAIL"));
                bean.setSendType(rs.getString("SEND_TYPE"));
                bean.setExpiredAt(rs.getString("EXPIRED_AT"));
                bean.setProcType(rs.getString("PROC_TYPE"));

                return bean;
            }
        });
    }

    /**
     * Always 0; no current schedule id is tracked.
     */
    @Override
    public int getCurrentScheduleId() {
        return 0;
    }
}
