/*
 * Maps a row to an AppRegistStat holding only the integer GRP_ID. Every other column is ignored,
 * and a NULL group id becomes 0.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.AppRegistStat;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AppRegistStatMapper implements RowMapper<AppRegistStat> {
    @Override
    public AppRegistStat mapRow(ResultSet rs, int rowNum) throws SQLException {
        AppRegistStat appRegistStat = new AppRegistStat();
        appRegistStat.setGrpId(rs.getInt("GRP_ID"));
        return appRegistStat;
    }
}
