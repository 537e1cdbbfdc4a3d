/*
 * Declares the bookkeeping for send results carried as UserDataJsonPayload: updating send status,
 * deleting from the send queue and inserting a send-queue log. Each has a single form returning
 * int and a list form returning int[], plus one schedule update.
 */
package com.zaltelio.batch.service;

import com.zaltelio.batch.domain.UserDataJsonPayload;
import com.zaltelio.batch.domain.schedule.Schedule;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface PushResultService {

	// update
	public int updateSendStatus(UserDataJsonPayload userData);
	public int[] batchUpdateSendStatus(List<UserDataJsonPayload> userDataList);

	// delete
	public int deleteSendQue(UserDataJsonPayload userData);
	public int[] batchDeleteSendQue(List<UserDataJsonPayload> userDataList);
	
	// insert
	public int insertSendQueLog(UserDataJsonPayload userData);
	public int[] batchInsertSendQueLogList(List<UserDataJsonPayload> userDataList);
	
	// update
	public int updateSendSchedule(Schedule schedule);
	
}
