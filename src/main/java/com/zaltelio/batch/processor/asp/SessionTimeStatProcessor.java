/*
 * Looks up session counts for the item's group with one injected query. It copies the counts and
 * the period fields of the returned row onto the item, or drops the item when both counts are
 * zero.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.SessionTimeStat;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class SessionTimeStatProcessor implements ItemProcessor<SessionTimeStat, SessionTimeStat>{

    @Autowired
    private JdbcTemplate jdbcTemplate;

	private String selectSessionCountQuery;

    @Override
    public SessionTimeStat process(SessionTimeStat item) throws Exception {
		// queryForMap expects exactly one row; the group id is bound as a Long.
		Map<String, Object> sessionCntMap = jdbcTemplate.queryForMap(selectSessionCountQuery,
				new Object[]{Long.valueOf(item.getGrpId())});


		Long sessCnt = MapUtils.getLong(sessionCntMap, "SESS_CNT");
		Long uqSessCnt = MapUtils.getLong(sessionCntMap, "UQ_SESS_CNT");
		
		// Returning null makes Spring Batch skip writing this item; a row with only one non-zero
		// count is kept.
		if(sessCnt == 0L && uqSessCnt == 0L){
			return null;
		}


		item.setWorkday(MapUtils.getString(sessionCntMap, "WORKDAY"));
		item.setDateType(MapUtils.getString(sessionCntMap, "DATE_TYPE"));
		item.setDateValue(MapUtils.getString(sessionCntMap, "DATE_VALUE"));
		item.setSessCnt(sessCnt);
		item.setUqSessCnt(uqSessCnt);
		
		return item;
	}


	public void setSelectSessionCountQuery(String selectSessionCountQuery) {
		this.selectSessionCountQuery = selectSessionCountQuery;
	}

	
}
