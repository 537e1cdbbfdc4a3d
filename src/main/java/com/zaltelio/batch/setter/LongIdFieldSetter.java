/*
 * Binds a Long item to the first parameter of a prepared statement.
 */
package com.zaltelio.batch.setter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.batch.item.database.ItemPreparedStatementSetter;

public class LongIdFieldSetter implements ItemPreparedStatementSetter<Long> {

	@Override
	public void setValues(Long item, PreparedStatement ps) throws SQLException {
		// A null item fails here when it is auto-unboxed, with a NullPointerException.
		ps.setLong(1, item);
	}
	
}
