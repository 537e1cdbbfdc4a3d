/*
 * Turns one result set row into an AppUserFilterRow, reading ID and APP_USER_ID as longs and
 * GRP_ID and APP_ID as ints.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.AppUserFilterRow;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class AppUserFilterRowMapper implements RowMapper<AppUserFilterRow> {

    Logger logger = LoggerFactory.getLogger(AppUserFilterRowMapper.class);

    @Override
    public AppUserFilterRow mapRow(ResultSet rs, int rownum) throws SQLException {
        AppUserFilterRow bean = new AppUserFilterRow();
        try {
            // A SQL NULL in any of these columns arrives as 0, because JDBC getLong and getInt
            // return 0 for NULL.
            bean.setId(rs.getLong("ID"));
            bean.setAppUserId(rs.getLong("APP_USER_ID"));
            bean.setGrpId(rs.getInt("GRP_ID"));
            bean.setAppId(rs.getInt("APP_ID"));
        } catch (SQLException e) {
            // The error is logged and then rethrown as is, so the calling JdbcTemplate or reader
            // still fails on a missing column or a bad conversion.
            logger.error("error : {}", e);
            throw e;
        }
        return bean;
    }
}
