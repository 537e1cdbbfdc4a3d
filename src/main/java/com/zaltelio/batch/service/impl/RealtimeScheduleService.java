/*
 * Loads realtime send schedules from the database with a configurable select statement and writes
 * their status back with a configurable update statement. It also tracks which schedule ids are
 * running in an in-memory map. setRunning(id, true) adds an id and setRunning(id, false) removes
 * it, so the map holds only running ids, and isRunning uses the map's size to cap concurrent
 * schedules at getMaxRunningCount(). Both SQL strings must be set through their setters before the
 * query methods are called.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.RealtimeSendSchedule;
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

public class RealtimeScheduleService implements ScheduleService<RealtimeSendSchedule> {
    /**
     * Keys are schedule ids and values are always true, because setRunning removes an id instead
     * of storing false, so size() counts running schedules.
     */
    ConcurrentHashMap<Long, Boolean> runningScheduleMap =new ConcurrentHashMap<>();
    private final int MAX_RUNNING_COUNT = 10;
    Logger logger = LoggerFactory.getLogger(RealtimeScheduleService.class);

    private String selectScheduleSql;
    private String updateScheduleSql;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<RealtimeSendSchedule> getScheduleList() {
        // Passes an empty argument array, so the select SQL must contain no placeholders when
        // called this way.
        return getScheduleList(new Object[0]);
    }

    @Override
    public int updateScheduleStatus(Long id, String status) {
        // Binds status as the first parameter and id as the second, so the update SQL must put the
        // status placeholder before the id placeholder; returns the number of rows updated.
        return jdbcTemplate.update(updateScheduleSql, status, id);
    }

    public void setSelectScheduleSql(String selectScheduleSql) {
        this.selectScheduleSql = selectScheduleSql;
    }

    public void setUpdateScheduleSql(String updateScheduleSql) {
        this.updateScheduleSql = updateScheduleSql;
    }

    /**
     * Protected so a subclass can change the cap that isRunning compares the map size against.
     */
    protected int getMaxRunningCount() {
        return MAX_RUNNING_COUNT;
    }

    /**
     * 실행 중인 스케줄 수가 getMaxRunningCount() 이상이면 return true,
     * 이외의 경우 해당 id 의 실행 여부를 반환한다.
     */
    @Override
    public boolean isRunning(Long id) {
        Boolean isRun = runningScheduleMap.get(id);
        logger.debug("runningScheduleMap size : {}" , runningScheduleMap.size());
        // With MAX_RUNNING_COUNT 10, ids are checked one by one while the map holds 0 to 9
        // entries. At 10 or more, every id reads as running, so nothing new starts until entries
        // are removed.
        if (runningScheduleMap.size() < getMaxRunningCount()) {
            if (isRun == null) return false;
            return isRun;
        } else {
            logger.info("runningScheduleMap : {}" , runningScheduleMap.toString());
            logger.info("realtime send schedule is max allow size :{} current size {}", getMaxRunningCount(),runningScheduleMap.size());
            return true;
        }
    }

    @Override
    public void setRunning(Long id, boolean isRun) {
        // Removing the id rather than storing false keeps a stopped schedule from counting toward
        // the limit in isRunning; setting the same id true twice still leaves a single entry.
        if(isRun) {
            runningScheduleMap.put(id,isRun);
        } else {
            runningScheduleMap.remove(id);
        }
    }

    public static void main(String[] args) {
        RealtimeScheduleService service = new RealtimeScheduleService();
        service.setRunning(0L,true);
        service.setRunning(0L,true);
        service.isRunning(0L);
    }

    @Override
    public List<RealtimeSendSchedule> getScheduleList(Object[] params) {
        // Each result row becomes one schedule; getLong and getInt yield 0 for SQL NULL columns.
        return jdbcTemplate.query(selectScheduleSql, params, new RowMapper<RealtimeSendSchedule>() {
            @Override
            public RealtimeSendSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                RealtimeSendSchedule bean = new RealtimeSendSchedule();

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

                // The SMS_SEND_FLAG_FAIL column fills the resend flag, not SMS_SEND_FLAG.
                bean.setSmsResendFlag(rs.getString("SMS_SEND_FLAG_FAIL"));
                bean.setSendType(rs.getString("SEND_TYPE"));
                bean.setProcType(rs.getString("PROC_TYPE"));

                bean.setRequestQueue(rs.getString("REQUEST_QUEUE"));
                bean.setReportQueue(rs.getString("REPORT_QUEUE"));

                return bean;
            }
        });
    }

    @Override
    public int getCurrentScheduleId() {
        return 0;
    }
}
