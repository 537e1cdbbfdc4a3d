/*
 * Turns each input id into the list of ids returned by the injected query, bound with that id as
 * its only parameter. An empty list is still returned and written, since only null filters an
 * item.
 */
package com.zaltelio.batch.processor.asp;

import java.util.List;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AppUserCleansingProcessor implements ItemProcessor<Long, List<Long>> {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String getDeletedAppUserQuery;

	@Override
	public List<Long> process(Long item) throws Exception {
		return jdbcTemplate.queryForList(getDeletedAppUserQuery, Long.class, item);
	}

	public void setGetDeletedAppUserQuery(String getDeletedAppUserQuery) {
		this.getDeletedAppUserQuery = getDeletedAppUserQuery;
	}
}
