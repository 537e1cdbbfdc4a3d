/*
 * Deletes each chunk of DummyUser items from four tables as a Spring Batch writer. Two parameter
 * lists are built once per chunk, with one single-value row per item: one holds the item's id and
 * the other its customer id. Each configured delete then runs as one JDBC batch over the matching
 * list.
 */
package test.com.humuson.batch.writer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import test.com.humuson.batch.domain.DummyUser;

public class DeleteDummyUserWriter implements ItemWriter<DummyUser>{
	private static final Logger logger = LoggerFactory.getLogger(DeleteDummyUserWriter.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String deleteAppUserData;
	private String deleteAppUserMeta;

	private String deleteAppUser	;
	private String deleteUserSessRaw;
	
	@Override
	public void write(List<? extends DummyUser> items) throws Exception {
		  List<Object[]> appUserIdParams= new ArrayList<Object[]>();
		  List<Object[]> custIdParams= new ArrayList<Object[]>();
		  
		  for(DummyUser user:items) {
			  appUserIdParams.add(new Object[] {user.getId()});
			  custIdParams.add(new Object[] {user.getCustId()});
		  }
		  // The deletes run in a fixed order: meta rows by id first, then user data and session
		  // raw rows by customer id, and app user rows by id last.
		  jdbcTemplate.batchUpdate(deleteAppUserMeta,appUserIdParams);
		  jdbcTemplate.batchUpdate(deleteAppUserData,custIdParams );
		  jdbcTemplate.batchUpdate(deleteUserSessRaw,custIdParams );
		  jdbcTemplate.batchUpdate(deleteAppUser, appUserIdParams );
	}


	public void setDeleteAppUserData(String deleteAppUserData) {
		this.deleteAppUserData = deleteAppUserData;
	}

	public void setDeleteAppUserMeta(String deleteAppUserMeta) {
		this.deleteAppUserMeta = deleteAppUserMeta;
	}

	public void setDeleteAppUser(String deleteAppUser) {
		this.deleteAppUser = deleteAppUser;
	}


	public void setDeleteUserSessRaw(String deleteUserSessRaw) {
		this.deleteUserSessRaw = deleteUserSessRaw;
	}

}
