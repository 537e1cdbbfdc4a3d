/*
 * Reads long-term-unused-user schedules through an injected SQL query, maps each row from four
 * columns into a bean, and updates a schedule's status by id. Running flags are kept only in
 * memory, in a concurrent map keyed by schedule id, so they belong to this instance alone and
 * start empty.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.domain.schedule.LongTermUnusedUsersSchedule;
import com.zaltelio.batch.service.ScheduleService;
import com.zaltelio.batch.service.impl.TargetScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class AspLongTermUnusedUsersService implements ScheduleService<LongTermUnusedUsersSchedule> {

    private static Logger logger = LoggerFactory.getLogger(TargetScheduleService.class);

    /**
     * Written by setRunning and read by isRunning; an id that was never set counts as not running.
     */
    ConcurrentHashMap<Long, Boolean> runningScheduleMap = new ConcurrentHashMap<Long, Boolean>();

    private String selectLongTermUnusedUsersSendBaseSql;
    private String updateScheduleSql;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<LongTermUnusedUsersSchedule> getScheduleList() {
        // Runs the base query with no bind parameters, so used this way the query must contain no
        // placeholders.
        return getScheduleList(new Object[] {});
    }


    @Override
    public int updateScheduleStatus(Long id, String status) {
        // Binds status first and id second, so the update's placeholders must follow that order;
        // returns the affected row count.
        return jdbcTemplate.update(updateScheduleSql, status, id);
    }

    @Override
    public boolean isRunning(Long id) {
        Boolean isRun = runningScheduleMap.get(id);
        if (isRun == null) {
            return false;
        }
        return isRun;
    }

    @Override
    public void setRunning(Long id, boolean isRun) {
        runningScheduleMap.put(id, isRun);
    }


    public void setSelectLongTermUnusedUsersSendBaseSql(String selectLongTermUnusedUsersSendBaseSql) {
        this.selectLongTermUnusedUsersSendBaseSql = selectLongTermUnusedUsersSendBaseSql;
    }

    public void setUpdateScheduleSql(String updateScheduleSql) {
        this.updateScheduleSql = updateScheduleSql;
    }

    @Override
    public List<LongTermUnusedUsersSchedule> getScheduleList(Object[] params) {

        List<LongTermUnusedUsersSchedule> list = null;

        // Any query or mapping exception is logged by message only, and the method then returns
        // null rather than an empty list, so callers must handle null.
        try {
            list = jdbcTemplate.query(selectLongTermUnusedUsersSendBaseSql, params, new RowMapper<LongTermUnusedUsersSchedule>() {
                @Override
                public LongTermUnusedUsersSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                    LongTermUnusedUsersSchedule bean = new LongTermUnusedUsersSchedule();
                    bean.setBaseId(rs.getLong("BASE_ID"));
                    bean.setGrpId(rs.getInt("GRP_ID"));
                    bean.setBizId(rs.getString("BIZ_ID"));
                    bean.setTriggerTypeDetail(rs.getString("TRIGGER_TYPE_DETAIL"));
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
        // Always 0 in this class.
        return 0;
    }
}
