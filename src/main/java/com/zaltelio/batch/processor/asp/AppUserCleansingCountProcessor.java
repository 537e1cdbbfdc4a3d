/*
 * Fills in per-app counts. For each group and app pair it runs two scalar queries, one for total
 * users and one for users denying notifications, and stores both on the same item before passing
 * it on.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.asp.AppUserCount;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AppUserCleansingCountProcessor implements ItemProcessor<AppUserCount, AppUserCount> {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private String selectAppUserCount;
	
	private String selectDenyAppUserCount;
	
	@Override
	public AppUserCount process(AppUserCount appUserCount) throws Exception {
		// queryForObject expects exactly one row, so no row throws rather than yielding zero. A
		// null column value is stored as null.
		Long userCnt = jdbcTemplate.queryForObject(selectAppUserCount, Long.class, appUserCount.getGrpId(), appUserCount.getAppId());
		appUserCount.setUserCnt(userCnt);
		
		Long notiDenyCnt = jdbcTemplate.queryForObject(selectDenyAppUserCount, Long.class, appUserCount.getGrpId(), appUserCount.getAppId());
		appUserCount.setNotiDenyCnt(notiDenyCnt);
		
		return appUserCount;
	}

	public void setSelectAppUserCount(String selectAppUserCount) {
		this.selectAppUserCount = selectAppUserCount;
	}

	public void setSelectDenyAppUserCount(String selectDenyAppUserCount) {
		this.selectDenyAppUserCount = selectDenyAppUserCount;
	}

}
