/*
 * Binds a string item to the first parameter of a prepared statement, after parsing it as a long.
 */
package com.zaltelio.batch.setter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.batch.item.database.ItemPreparedStatementSetter;

public class AppUserIdFieldSetter implements ItemPreparedStatementSetter<String> {

	@Override
	public void setValues(String item, PreparedStatement ps) throws SQLException {
		// Text that is null or not numeric makes Long.parseLong throw NumberFormatException.
		ps.setLong(1, Long.parseLong(item));
	}
	
}
