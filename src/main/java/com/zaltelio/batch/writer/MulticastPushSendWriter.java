/*
 * Sends a multicast push step's chunk of users and first decides whether the job must stop.
 * beforeStep reads the auto-block flag and hour window from the job parameters, loads the group's
 * app info and sets the schedule status to "30". isSendStop checks the clock against that window
 * and then the database for a stop request; on either, it stops the job through JobOperator and
 * records a status in the job execution context. execute sends either one request per message-id
 * group or one request for all users, and fills in NO_SEND results for users whose response is
 * missing.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.schedule.BulkSendSchedule;
import com.zaltelio.batch.service.ScheduleService;
import com.zaltelio.batch.util.PushMsgUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class MulticastPushSendWriter extends BasePushSendWriter<SendRawUser> {

	private static final Logger logger = LoggerFactory.getLogger(MulticastPushSendWriter.class);

	/**
	 * Compared with USE in isSendStop; any other value, including null, turns the hour window off.
	 */
	protected String autoBlockFlag; // use sending blocking time parameter
	/**
	 * Hours 0 to 23 taken from the job parameters; equal start and end hours also turn blocking
	 * off.
	 */
	protected int blockStartHour;
	protected int blockEndHour;

	@Autowired
	private JobOperator jobOperator; // job stop

	/**
	 * SQL that counts rows for a schedule id and a status argument; a count above zero means a
	 * stop was requested.
	 */
	protected String checkStopSignal;
	
	protected ScheduleService<BulkSendSchedule> sendScheduleService;
	
	@Override
	public void beforeStep(StepExecution stepExecution) {
		logger.debug("MulticastPushSendWriter before");
		super.beforeStep(stepExecution);

		autoBlockFlag = stepExecution.getJobParameters().getString(
				JobParamConstrants.AUTO_BLOCK_FLAG);

		// The parameter defaults to "0", so a missing value gives 0. Only an explicitly empty
		// string skips the parse and keeps the current field value. A non-numeric value makes
		// Integer.parseInt throw and fails the step setup.
		if (!StringUtils.isEmpty(stepExecution.getJobParameters().getString(
				JobParamConstrants.AUTO_BLOCK_START, "0"))) {
			blockStartHour = Integer.parseInt(stepExecution.getJobParameters()
					.getString(JobParamConstrants.AUTO_BLOCK_START, "0"));
		}

		if (!StringUtils.isEmpty(stepExecution.getJobParameters().getString(
				JobParamConstrants.AUTO_BLOCK_END, "0"))) {
			blockEndHour = Integer.parseInt(stepExecution.getJobParameters()
					.getString(JobParamConstrants.AUTO_BLOCK_END, "0"));
		}
		
		appInfo = pushInfoService.getAppInfo(grpId, false); //group 별 app 정보 조회
		// Written after appInfo is loaded, so an exception from the app lookup leaves the schedule
		// status unchanged.
		sendScheduleService.updateScheduleStatus(scheduleId,  "30");
	}

	@Override
	protected boolean isSendStop() throws NoSuchJobExecutionException,
			JobExecutionNotRunningException {
		/*
		 * 자동차단 기능 체크 auto.block.flag, block.s.h, block.e.h 을 체크 하여 차단중일시 jobStop
		 */
		if (USE.equals(autoBlockFlag)) {
			// Pattern "H" yields the hour from 0 to 23 in the JVM's default time zone, so the
			// window is judged in that zone.
			SimpleDateFormat sdf = new SimpleDateFormat("H");
			int currentHour = Integer.parseInt(sdf.format(new Date(System
					.currentTimeMillis())));
			if (blockStartHour != blockEndHour) {
				// Window crossing midnight: with start 22 and end 5, hours 22, 23 and 0 to 4
				// block, while hour 5 does not.
				if (blockStartHour > blockEndHour) {// ex)22h~05h (block term crosses midnight)

					if (blockStartHour <= currentHour
							|| currentHour < blockEndHour) {
						try {
							logger.info("stepExecution.getJobExecutionId() : {}", stepExecution.getJobExecutionId());
							// Any exception from stop is swallowed, so the status below is still
							// recorded and true is still returned.
							jobOperator.stop(stepExecution.getJobExecutionId());// send
																				// stop
						} catch (Exception e) {
						}
						stepExecution.getJobExecution().getExecutionContext()
								.putString(JobParamConstrants.JOB_STATUS, "20"); // block term
						return true;
					}

				} else if (blockStartHour < blockEndHour) {// ex)(02h~07h
					// currentTime ( block.s.h <= currentTime < block.e.h )
					if (blockStartHour <= currentHour
							&& currentHour < blockEndHour) {
						try {
							logger.info("stepExecution.getJobExecutionId() : {}", stepExecution.getJobExecutionId());
							jobOperator.stop(stepExecution.getJobExecutionId());
						} catch (Exception e) {
						}
						stepExecution.getJobExecution().getExecutionContext()
								.putString(JobParamConstrants.JOB_STATUS, "20"); // block term
						return true;
					}
				}
			}
		}

		/*
		 * 정지 요청(31) 여부 조회 후 있으면 jobStop
		 */
		if (jdbcTemplate
				.queryForObject(checkStopSignal, Integer.class,
						new Object[] { scheduleId, "31" })
				.intValue() > 0) {
			// Reached when the stop-signal query counts at least one row for this schedule with
			// status "31". The hour check above runs first, so during a blocked hour this query is
			// never issued.
			try {
				logger.info("stepExecution.getJobExecutionId() : {}", stepExecution.getJobExecutionId());
				jobOperator.stop(stepExecution.getJobExecutionId());
			} catch (Exception e) {
			}
			stepExecution.getJobExecution().getExecutionContext()
					.putString(JobParamConstrants.JOB_STATUS, "32"); // send
													// stop
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected List<PushResult> execute(Map<Long, List<SendRawUser>> msgGroupMap, List<? extends SendRawUser> rawData) {
		List<PushResult> resList = new ArrayList<PushResult>();
		// One-to-one messages are sent per message-id group in msgGroupMap; otherwise the whole
		// rawData list goes out in a single request.
		if(PushMsgUtils.isOneToOne(msgInfo)) {
			List<SendRawUser> bulkList = null;
			List<PushResult> resultList = null;
			Iterator<Long> iterator = msgGroupMap.keySet().iterator();
			while(iterator.hasNext()) {
				Long msgId = iterator.next();
				bulkList = msgGroupMap.get(msgId);
				try {
					resultList =
							commonPushSendService
									.request(scheduleId, appInfo.getGcmAppKey(), msgInfo, bulkList, sendType, gcmResend,
											unActivePublish, useWakeupGcm);
				} catch(Exception e) {
					logger.error("error ", e);
					resultList = new ArrayList<PushResult>();
				} finally {
					if(resultList == null) {
						logger.info("resultList size is null");
					} else {
						logger.info("resultList size :{}", resultList.size());
					}
				}
				
				// Example: five users sent and three responses. The three results are kept, and
				// their users are removed from bulkList by equals, which changes the list held in
				// msgGroupMap. The two users left over get NO_SEND results.
				if(bulkList.size() != resultList.size()) {
					logger.error("multicast not equals response size [scheduleId:{}, sendCount:{}, resCount:{}]", scheduleId, bulkList.size(), resultList.size());
					for(PushResult result : resultList) {
						resList.add(result);
						bulkList.remove(result.getSendRawUser());
					}
					
					for(SendRawUser remainUser : bulkList) {
						logger.info("no send response user [scheduleId:{}, custId:{}]" ,scheduleId , remainUser.getCustId());
						resList.add(new PushResult(PushResponseConstants.NO_SEND, remainUser));
					}
				} else {
					resList.addAll(resultList);
				}
			}
		} else {
			logger.debug("bulk pushMsg : {}", msgInfo.getPushMsg());
			try {
				resList =
						commonPushSendService.request(scheduleId, appInfo.getGcmAppKey(), msgInfo, rawData, sendType,
								gcmResend, unActivePublish, useWakeupGcm);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("error ", e);
			}
		}
		return resList;
	}

	@Override
	public void processSendResultInterfaceTable(List<PushResult> resList) {

	}
	
	//--------------------------------------------------
	// setter
	//--------------------------------------------------

	public void setCheckStopSignal(String checkStopSignal) {
		this.checkStopSignal = checkStopSignal;
	}

	public void setSendScheduleService(
			ScheduleService<BulkSendSchedule> sendScheduleService) {
		this.sendScheduleService = sendScheduleService;
	}

}
