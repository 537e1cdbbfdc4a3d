/*
 * Reads target schedules (id, state and targeting-request flag) with a configurable select
 * statement and updates a schedule's status with a configurable update statement. It keeps a
 * per-id running flag in an in-memory map, with no limit on how many ids run at once.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.TargetSchedule;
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
import org.springframework.stereotype.Service;

@Service
public class TargetScheduleService implements ScheduleService<TargetSchedule> {
    private static Logger logger = LoggerFactory.getLogger(TargetScheduleService.class);
    ConcurrentHashMap<Long, Boolean> runningScheduleMap =new ConcurrentHashMap<>();

    private String selectScheduleSql;
    private String updateScheduleSql;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<TargetSchedule> getScheduleList() {
        // Uses an empty argument array, so the select SQL must have no placeholders when called
        // this way.
        return getScheduleList(new Object[0]);
    }

    @Override
    public int updateScheduleStatus(Long targetId, String status) {
        // Status binds first and targetId second, which is the placeholder order the update SQL
        // must use.
        return jdbcTemplate.update(updateScheduleSql, status, targetId);
    }

    @Override
    public boolean isRunning(Long id) {
        Boolean isRun = runningScheduleMap.get(id);

        if (isRun == null) return false;
        else return isRun;
    }

    @Override
    public void setRunning(Long id, boolean isRun) {
        // Stores false instead of removing the id, so entries stay in the map after a schedule
        // stops and isRunning reads them as not running.
        runningScheduleMap.put(id,isRun);
    }

    public void setSelectScheduleSql(String selectScheduleSql) {
        this.selectScheduleSql = selectScheduleSql;
    }

    public void setUpdateScheduleSql(String updateScheduleSql) {
        this.updateScheduleSql = updateScheduleSql;
    }

    @Override
    public List<TargetSchedule> getScheduleList(Object[] params) {
        List<TargetSchedule> list = null;
        // Any exception from the query is logged by message only and swallowed, so callers get
        // null rather than an empty list and must check for it.
        try {
             list = jdbcTemplate.query(selectScheduleSql, params, new RowMapper<TargetSchedule>() {
                 @Override
                 public TargetSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                     TargetSchedule bean = new TargetSchedule();
                     bean.setId(rs.getLong("ID"));
                     bean.setTargetState(rs.getString("TARGET_STATE"));
                     bean.setReqTargetFlag(rs.getString("REQ_TARGETING_FLAG"));

                     return bean;
                 }
             });
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return list;
    }

    @Override
    public int getCurrentScheduleId() {
        return 0;
    }
}
