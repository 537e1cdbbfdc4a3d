/*
 * Recomputes one realtime report's delivery counts from per-result-code totals, returned by an
 * injected query keyed on the report id. Each row's count is added to the send total and to one
 * bucket, chosen by the first PushResponseClassify test that accepts its code. Codes that no test
 * accepts count as failures.
 */
package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.comm.PushResponseClassify;
import com.zaltelio.batch.domain.asp.TempRealtimeReportRevision;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class TempRealtimeReportRevisionProccessor 
		implements ItemProcessor<TempRealtimeReportRevision, TempRealtimeReportRevision>{

	
	@Autowired
    private JdbcTemplate jdbcTemplate;
	
	
	private String selectResultCount;



	@Override
	public TempRealtimeReportRevision process(TempRealtimeReportRevision item) throws Exception {
		
		
		// 전송요청건에 대한 발송 상세결과 건수 조회
		List<Map<String, Object>> countMapList =  jdbcTemplate.queryForList(selectResultCount,
				new Object[]{Long.valueOf(item.getId())});
		// Success, deny, deleted, filtered and private-inflight counts are added onto whatever the
		// item already holds, while send and fail counts are totalled here and overwrite the
		// item's values.
		long sendCnt = 0;
		long failCnt = 0;
		for (Map<String, Object> countMap : countMapList) {
			String returnCode = MapUtils.getString(countMap, "PUSH_RESULT_CD");
			// A missing or null CNT counts as 0.
			long count = MapUtils.getLongValue(countMap, "CNT", 0);
			sendCnt += count;
			
			// Order matters, since a code accepted by several tests lands only in the first.
			// Example: rows of 10 with a completed code and 3 with an unrecognised code give
			// sendCnt 13, successCnt raised by 10 and failCnt 3.
			if (PushResponseClassify.isCompletedToSend(returnCode)){
				item.setSuccessCnt(item.getSuccessCnt() + count);
			}else if(PushResponseClassify.isDeny(returnCode)){
				item.setDenyCnt(item.getDenyCnt() + count);
			}else if(PushResponseClassify.isDeleted(returnCode)){
				item.setDeleteAppCnt(item.getDeleteAppCnt() + count);
			}else if(PushResponseClassify.isFiltered(returnCode)){
				item.setFilterCnt(item.getFilterCnt() + count);
			}else if(PushResponseClassify.isPrivateInflight(returnCode)){
				item.setPrivateInflightCnt(item.getPrivateInflightCnt() + count);
			}else{
				failCnt += count;
			}
		}


		// 실패건수 설정
		item.setFailCnt(failCnt);
		item.setSendCnt(sendCnt);
		
		return item;
	}



	public void setSelectResultCount(String selectResultCount) {
		this.selectResultCount = selectResultCount;
	}

	

}
