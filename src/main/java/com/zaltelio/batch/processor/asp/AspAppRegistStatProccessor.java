/*
 * Builds daily app-registration statistics per group, using only the group id from the incoming
 * item. It first finds the last workday already recorded for the group. It then queries
 * registration counts with the group id and that workday as parameters, and maps each result row
 * to a new AppRegistStat. A group with no result rows is filtered out.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.asp.AppRegistStat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class AspAppRegistStatProccessor implements ItemProcessor<AppRegistStat, List<AppRegistStat>> {
	
	private String selectLastWorkdayStat;
	
	private String selectAppRegistStat;
	
	private final String MIN_DATE = "20150100"; //이전 통계가 없을 때 사용하는 기준 일자
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public List<AppRegistStat> process(AppRegistStat item) throws Exception {
		int grpId = item.getGrpId();
		String lastWorkday = getLastWorkday(grpId);
		
		List<Map<String, Object>> regCntList = getAppRegistStat(grpId, lastWorkday);
		// Returning null rather than an empty list keeps groups without rows away from the writer.
		if(CollectionUtils.isEmpty(regCntList)) return null;
		
		List<AppRegistStat> result = new ArrayList<>();
		for(Map<String, Object> regCntMap : regCntList) {
			String workday = MapUtils.getString(regCntMap, "WORKDAY");
			// Missing or unconvertible count columns default to 0. WORKDAY has no default and may
			// be null.
			int androidCnt = MapUtils.getInteger(regCntMap, "ANDROID_CNT", 0);
			int iosCnt = MapUtils.getInteger(regCntMap, "IOS_CNT", 0);
			int totalCnt = MapUtils.getInteger(regCntMap, "TOTAL_CNT", 0);
			
			AppRegistStat appRegistStat = new AppRegistStat();
			appRegistStat.setGrpId(grpId);
			appRegistStat.setWorkday(workday);
			appRegistStat.setAndroidCnt(androidCnt);
			appRegistStat.setIosCnt(iosCnt);
			appRegistStat.setTotalCnt(totalCnt);
			
			result.add(appRegistStat);
		}

		return result;
	}
	
	/**
	 * Falls back to MIN_DATE when the query finds no row and when it returns null or an empty
	 * string, so the caller always gets a non-empty value.
	 */
	private String getLastWorkday(int grpId) {
		try {
			String lastWorkday = jdbcTemplate.queryForObject(selectLastWorkdayStat, String.class, grpId);
			if(StringUtils.isEmpty(lastWorkday)) {
				lastWorkday = MIN_DATE;
			}
			return lastWorkday;
		} catch(EmptyResultDataAccessException e) {
			return MIN_DATE;
		}
	}
	
	private List<Map<String, Object>> getAppRegistStat(int grpId, String lastWorkday) {
		return jdbcTemplate.queryForList(selectAppRegistStat, grpId, lastWorkday);
	}

	public void setSelectLastWorkdayStat(String selectLastWorkdayStat) {
		this.selectLastWorkdayStat = selectLastWorkdayStat;
	}

	public void setSelectAppRegistStat(String selectAppRegistStat) {
		this.selectAppRegistStat = selectAppRegistStat;
	}

}
