/*
 * Maps one schedule row to a TargetSchedule, copying the ids, the app id for each platform, the
 * target type, the start and end dates as strings, and the all-target and platform flags.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.schedule.TargetSchedule;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class TargetScheduleRowMapper implements RowMapper<TargetSchedule> {

    @Override
    public TargetSchedule mapRow(ResultSet rs, int rownum) throws SQLException {
        // getRow returns 0 when the cursor has no current row, so a null ResultSet or an
        // unpositioned cursor yields null instead of an object, and callers must allow for a null
        // result.
        if(rs == null || rs.getRow() == 0){
            return null;
        }
        TargetSchedule bean = new TargetSchedule();
        bean.setId(rs.getLong("ID"));
        bean.setMsgId(rs.getLong("MSG_ID"));
        bean.setRegisterId(rs.getString("REGISTER_ID"));
        bean.setGrpId(rs.getInt("GRP_ID"));
        bean.setBaseId(rs.getInt("BASE_ID"));

        bean.setAndroidAppId(rs.getInt("ANDROID_APP_ID"));
        bean.setIosAppId(rs.getInt("IOS_APP_ID"));

        bean.setTargetType(rs.getString("TARGET_TYPE"));

        bean.setStartDate(rs.getString("START_DATE"));
        bean.setEndDate(rs.getString("END_DATE"));

        bean.setAllTargetFlag(rs.getString("USE_ALL_TARGET"));

        bean.setUsePlatform(rs.getString("USE_PLATFORM"));

        return bean;
    }

}
