package com.zaltelio.batch.util;

import com.zaltelio.batch.domain.PushMsg;

import org.springframework.util.StringUtils;

/**
 * 푸시 메시지 관련 Util 클래스
 *
 */
public class PushMsgUtils {

	/**
	 * TITLE + PUSH_MSG 가 1:1 대칭인 건인지 확인
	 * @param pushMsg
	 */
	public static boolean isOneToOne(PushMsg pushMsg) {
		return isOneToOne(pushMsg.getTitle(), pushMsg.getPushMsg());
	}
	
	/**
	 * TITLE + PUSH_MSG 가 1:1 대칭인 건인지 확인
	 * 
	 * @param title
	 * @param msg
	 */
	public static boolean isOneToOne(String title, String msg) {
		// Returns true if either the title or the msg is a whole "${...}" placeholder; && binds
		// tighter than ||, and null or empty never matches.
		if (( ! StringUtils.isEmpty(title)) && title.startsWith("${") && title.endsWith("}")
				|| ( ! StringUtils.isEmpty(msg)) && msg.startsWith("${") && msg.endsWith("}")) {
			return true;
		}
		
		return false;
	}

}
