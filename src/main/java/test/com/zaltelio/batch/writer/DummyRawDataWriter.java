/*
 * Writes two rows per DummyUser into two tables as a Spring Batch writer, and each table gets one
 * JDBC batch sized to the chunk. The JdbcTemplate comes from JdbcDaoSupport, so a DataSource or
 * template must be set on the bean before write runs. grpId and the two SQL texts come from
 * setters, and grpId defaults to 0.
 */
package test.com.humuson.batch.writer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

import test.com.humuson.batch.domain.DummyUser;

public class DummyRawDataWriter  extends JdbcDaoSupport implements ItemWriter<DummyUser> {


	private String insertAppUserData;

	private String insertUserSessRaw;
	
	private int grpId=0;
	
	@Override
	 public void write(final List<? extends DummyUser> rawData) throws Exception {

		// rawData is final so these anonymous setters can read it. Row i binds grpId, then the
		// customer id of item i to both the second and third parameters.
		BatchPreparedStatementSetter appUserSetter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setInt(1, grpId);
				ps.setString(2, rawData.get(i).getCustId());
				ps.setString(3, rawData.get(i).getCustId());
			}

			public int getBatchSize() {
				return rawData.size();
			}
		};
		this.getJdbcTemplate().batchUpdate(this.insertAppUserData, appUserSetter);
		
		
		// This batch runs only after the first one returns, and it binds grpId and the customer id
		// of the same item.
		BatchPreparedStatementSetter userSessRawSetter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setInt(1, grpId);
				ps.setString(2, rawData.get(i).getCustId());
			}

			public int getBatchSize() {
				return rawData.size();
			}
		};
		
		
		this.getJdbcTemplate().batchUpdate(this.insertUserSessRaw, userSessRawSetter);
	}


	public void setInsertAppUserData(String insertAppUserData) {
		this.insertAppUserData = insertAppUserData;
	}


	public void setInsertUserSessRaw(String insertUserSessRaw) {
		this.insertUserSessRaw = insertUserSessRaw;
	}


	public void setGrpId(int grpId) {
		this.grpId = grpId;
	}

}
