/*
 * Reads unread-message schedules, including their unread cycle time, with a configurable select
 * statement and updates schedule status with a configurable update statement. It records a per-id
 * running flag in an in-memory map.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.schedule.UnReadMsgSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class UnReadMsgScheduleService implements ScheduleService<UnReadMsgSchedule> {
    ConcurrentHashMap<Long, Boolean> runningScheduleMap =new ConcurrentHashMap<>();

    private String selectScheduleSql;
    private String updateScheduleSql;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<UnReadMsgSchedule> getScheduleList() {
        // The empty argument array means the select SQL run here must take no parameters.
        return getScheduleList(new Object[0]);
    }

    @Override
    public int updateScheduleStatus(Long id, String status) {
        // Status is bound before id, so the update SQL's placeholders must follow that order; the
        // return value is the number of rows updated.
        return jdbcTemplate.update(updateScheduleSql, status, id);
    }

    @Override
    public boolean isRunning(Long id) {
        Boolean isRun = runningScheduleMap.get(id);

        if (isRun == null) return false;
        else return isRun;
    }

    @Override
    public void setRunning(Long id, boolean isRun) {
        // Stores false rather than removing the id, so stopped ids keep an entry, and nothing caps
        // how many run at once.
        runningScheduleMap.put(id,isRun);
    }

    public void setSelectScheduleSql(String selectScheduleSql) {
        this.selectScheduleSql = selectScheduleSql;
    }

    public void setUpdateScheduleSql(String updateScheduleSql) {
        this.updateScheduleSql = updateScheduleSql;
    }

    @Override
    public List<UnReadMsgSchedule> getScheduleList(Object[] params) {
        // Maps each row to one schedule; numeric columns that are SQL NULL come back as 0, so a
        // NULL UNREAD_CYCLE_TIME reads as 0. Unlike the target schedule query, exceptions here
        // propagate to the caller.
        return jdbcTemplate.query(selectScheduleSql, params, new RowMapper<UnReadMsgSchedule>() {
            @Override
            public UnReadMsgSchedule mapRow(ResultSet rs, int rowNum) throws SQLException {
                UnReadMsgSchedule bean = new UnReadMsgSchedule();
                bean.setId(rs.getLong("ID"));
                bean.setGrpId(rs.getInt("GRP_ID"));
                bean.setBaseId(rs.getLong("BASE_INFO_ID"));
                bean.setMsgId(rs.getLong("MSG_ID"));
                bean.setFromName(rs.getString("FROM_NAME"));
                bean.setFromPhone(rs.getString("FROM_PHONE"));
                bean.setSendFlag(rs.getString("SEND_FLAG"));
                bean.setUnreadCycleTime(rs.getLong("UNREAD_CYCLE_TIME"));

                return bean;
            }
        });
    }

    @Override
    public int getCurrentScheduleId() {
        return 0;
    }
}
