/*
 * Maps each result-set row to a DummyUser using only the ID and CUST_ID columns; the row number is
 * ignored and the user's other fields are left unset.
 */
package test.com.humuson.batch.mapper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

import test.com.humuson.batch.domain.DummyUser;

public class DummyUserMapper implements RowMapper<DummyUser> {
    @Override
    public DummyUser mapRow(ResultSet rs, int rownum) throws SQLException {

        DummyUser user = new DummyUser();
        user.setId(rs.getLong("ID"));
        user.setCustId(rs.getString("CUST_ID"));

        return user;
    }
}
