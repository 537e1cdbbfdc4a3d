package com.zaltelio.batch.processor.asp;

import com.zaltelio.batch.domain.asp.MidnightDeleteSendRaw;

import java.util.Calendar;
import java.util.Date;

import org.springframework.batch.item.ItemProcessor;

public class MidnightDeleteSendRawProc implements ItemProcessor<MidnightDeleteSendRaw, MidnightDeleteSendRaw> {

	private final int DEFAULT_DELETE_MONTH_TERM = 6; 
	//삭제 기준 기간 6개월로 설정.
	
	@Override
	public MidnightDeleteSendRaw process(MidnightDeleteSendRaw item) throws Exception {
		Date regDate = item.getRegDate();
		// Only items registered more than six months before the current time reach the writer;
		// newer items return null and are filtered.
		if(isTimeToDelete(regDate)) {
			return item;
		}
		return null;
	}
	
	private boolean isTimeToDelete(Date regDate) {
		//현재부터 설정한 개월수 전으로 잡음.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1 * DEFAULT_DELETE_MONTH_TERM);
		Date compareDate = cal.getTime();
		//설정한 개월수 이전이면 (regDate가 compareDate보다 과거이면) 삭제 타겟으로 잡는다.
		return regDate.before(compareDate);
	}

}
