/*
 * Maps an expiry notice row to an ExpireUserEmail holding the recipient address and name. It also
 * holds a map of every column's text value, keyed by column name.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.ExpireUserEmail;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class BeforeExpireUserRowMapper implements RowMapper<ExpireUserEmail> {

    private static final Logger logger = LoggerFactory.getLogger(BeforeExpireUserRowMapper.class);

    @Override
    public ExpireUserEmail mapRow(ResultSet rs, int rownum) throws SQLException {

        ExpireUserEmail emailInfo = new ExpireUserEmail();
        emailInfo.setUserEmail(rs.getString("USER_EMAIL"));
        emailInfo.setUserName(rs.getString("USER_NAME"));
        Map<String, String> toMap = new HashMap<>();

        ResultSetMetaData rsmd = rs.getMetaData();
        int size = rsmd.getColumnCount();
        // JDBC columns are 1-based, so the loop runs from 1 to the column count. Each value is
        // logged at info level, and if two columns share a name, the later one replaces the
        // earlier one in the map.
        for(int i = 1; i <= size; i++) {
            logger.info("column : {}, data:{}", rsmd.getColumnLabel(i), rs.getString(i));
            toMap.put(rsmd.getColumnName(i), rs.getString(i));
        }

        emailInfo.setMapping(toMap);

        return emailInfo;
    }
}
