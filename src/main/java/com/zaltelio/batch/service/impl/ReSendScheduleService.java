/*
 * Tracks which resend schedules are running and loads resend schedules from the database. Running
 * ids live in a concurrent map that holds only ids marked true, because marking one false removes
 * its entry. isRunning caps concurrency by reporting every id as running once five are held.
 * updateScheduleStatus writes nothing and returns 0.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.ReSendSchedule;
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

public class ReSendScheduleService implements ScheduleService<ReSendSchedule> {

    /**
     * Values are always true; an absent id counts as not running.
     */
    ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap();

    private static final int MAX_RUNNING_COUNT = 5;

    Logger logger = LoggerFactory.getLogger(ReSendScheduleService.class);

    private String selectScheduleSql;

    @Autowired
    private JdbcTemplate jdbcTemplate;


    /**
     * Runs the statement with no arguments, so it must contain no placeholders.
     */
    @Override
    public List<ReSendSchedule> getScheduleList() {
        return getScheduleList(new Object[]{});
    }

    @Override
    public int updateScheduleStatus(Long id, String status) {
        return 0;
    }

    public void setSelectScheduleSql(String selectScheduleSql) {
        this.selectScheduleSql = selectScheduleSql;
    }

    @Override
    public boolean isRunning(Long id) {

        Boolean isRun = runningScheduleMap.get(id);

        // While the map holds fewer than 5 ids, an id's own state is returned. From 5 entries on,
        // every id, known or not, reads as running, so no more schedules start.
        if(runningScheduleMap.size()  <  MAX_RUNNING_COUNT) {
            if (isRun == null) return false;
            return isRun;
        }

        logger.info("re send schedule is max allow size :{} current size {}",MAX_RUNNING_COUNT,runningScheduleMap.size());
        return true;
    }

    /**
     * Example: ids 1 to 5 marked true make isRunning(6) return true; marking 3 false drops the
     * size to 4, and isRunning(6) is false again.
     */
    @Override
    public void setRunning(Long id, boolean isRun) {
        if(isRun) {
            runningScheduleMap.put(id, isRun);
        } else {
            runningScheduleMap.remove(id);
        }
    }

    @Override
    public List<ReSendSchedule> getScheduleList(Object[] params) {

        // Only GRP_ID, ID and TARGET_CNT are copied; any other columns the statement returns are
        // ignored.
        return jdbcTemplate.query(selectScheduleSql, params, new RowMapper<ReSendSchedule>(){
            public ReSendSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                ReSendSchedule bean = new ReSendSchedule();

                bean.setGrpId(rs.getInt("GRP_ID"));
                bean.setId(rs.getLong("ID"));
                bean.setTargetCnt(rs.getInt("TARGET_CNT"));
                return bean;
            }
        });
    }

    /**
     * ReSendSchedule에 맞추지 않고 default 0 만 리턴
     */
    @Override
    public int getCurrentScheduleId() {
        return 0;
    }
}
