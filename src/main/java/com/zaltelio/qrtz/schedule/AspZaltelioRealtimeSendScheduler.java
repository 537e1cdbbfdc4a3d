/*
 * Launches the realtime-send batch job for each schedule returned by the service. Schedules with a
 * target count of zero are skipped without any status change. For the rest, the schedule's fields
 * go into the shared merged job data map, together with a five-second TIME bucket, and are
 * converted to job parameters. The launch is skipped when an identical instance exists or the
 * service reports the base id as running. Status is recorded against the base id: "30" after a
 * launch, "41" on failure.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.RealtimeSendSchedule;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class AspZaltelioRealtimeSendScheduler extends AbstractScheduler<RealtimeSendSchedule> {

	private static Logger logger = LoggerFactory.getLogger(AspZaltelioRealtimeSendScheduler.class);
		
	@Override
	protected void scheduleExecute(JobExecutionContext context) {
		Map<String, Object> jobDataMap	= context.getMergedJobDataMap();
		String jobName = (String) jobDataMap.get(JOB_NAME);
		List<RealtimeSendSchedule> scheduleList = scheduleService.getScheduleList();
		logger.debug("Zaltelio Realtime-Send scheduleCount:{}",scheduleList.size());
		
		for (RealtimeSendSchedule schedule  : scheduleList) {
			// Skipped schedules keep their status, so they are considered again on the next firing
			// if the service still returns them.
			if (schedule.getTargetCnt() == 0) {
				if ( logger.isDebugEnabled()) {
					logger.debug("Skip TargetCnt is 0 [scheduleId:{}]",schedule.getId());
				}
				continue;
			}
			// This value is computed once per schedule and used both as the TIME parameter and in
			// the log lines.
			long startTime = System.currentTimeMillis() / 5000L;
			jobDataMap.put(JobParamConstrants.BASE_ID	,	schedule.getBaseId()	);	 	
			jobDataMap.put(JobParamConstrants.GRP_ID		,	schedule.getGrpId()		);
			jobDataMap.put(JobParamConstrants.MSG_ID		,	schedule.getMsgId()		);
			jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE	,	schedule.getMsgPushType()	);
			jobDataMap.put(JobParamConstrants.MSG_TYPE	,	schedule.getMsgType()	);
			jobDataMap.put(JobParamConstrants.FROM_NAME		,	schedule.getFromName()	);
			// FROM_PHONE goes through StringUtil.validString with an empty default before entering
			// the map. A null would otherwise be dropped from the job parameters.
			jobDataMap.put(JobParamConstrants.FROM_PHONE	,	StringUtil.validString(schedule.getFromPhone(), "")	);
			jobDataMap.put(JobParamConstrants.SERVER_ID		,	schedule.getServerId()	);
			jobDataMap.put(JobParamConstrants.SMS_FLAG	,	schedule.getSmsSendFlag());
			jobDataMap.put(JobParamConstrants.MSG_GRP_ID	,	schedule.getMsgGrpId());
			jobDataMap.put(JobParamConstrants.MSG_GRP_CD	,	schedule.getMsgGrpCd());
			jobDataMap.put(JobParamConstrants.BIZ_ID  	, 	schedule.getBizId()		);
			jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG , schedule.getSmsResendFlag());
			
			jobDataMap.put(JobParamConstrants.SEND_TYPE , schedule.getSendType());
			
			
			jobDataMap.put(JobParamConstrants.SCHEDULE_ID,	schedule.getId());
			jobDataMap.put(JobParamConstrants.TIME		, 	startTime);


			JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
			if ( logger.isDebugEnabled()) {
				logger.debug("Zaltelio Realtime-Send param[{}]" , jobParameters.toString());	
			}
			boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
			// Both the running check and the status updates below use the base id, not the
			// schedule id.
			if (isExist || scheduleService.isRunning(schedule.getBaseId())) {
				logger.info("Zaltelio Realtime-Send [baseId:{}, startTime:{}] aleady running",schedule.getBaseId(), startTime);
				continue;
			}
			
			try {
				// The returned JobExecution is not used. Status "30" is written once run returns
				// without throwing.
				jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
				scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
				logger.info("Zaltelio Realtime-Send job launch param[baseId:{}, startTime:{}]",schedule.getBaseId(),startTime);
				
			} catch (JobExecutionException e) {
				logger.error("Could not execute job.",e);
				scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
			} 

		} 
	} 
}
