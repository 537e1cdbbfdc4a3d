package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.schedule.RealtimeSendSchedule;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * Launches realtime send jobs per schedule and marks status 30 or 41, keyed by base id.
 */
public class AspZaltelioRealtimeSendScheduler extends AbstractScheduler<RealtimeSendSchedule> {

	private static Logger logger = LoggerFactory.getLogger(AspZaltelioRealtimeSendScheduler.class);
		
	@Override
	protected void scheduleExecute(JobExecutionContext context) {
		Map<String, Object> jobDataMap	= context.getMergedJobDataMap();
		String jobName = (String) jobDataMap.get(JOB_NAME);
		List<RealtimeSendSchedule> scheduleList = scheduleService.getScheduleList();
		logger.debug("Zaltelio Realtime-Send scheduleCount:{}",scheduleList.size());
		
		for (RealtimeSendSchedule schedule  : scheduleList) {
			// Zero-target schedules are skipped without any status change.
			if (schedule.getTargetCnt() == 0) {
				if ( logger.isDebugEnabled()) {
					logger.debug("Skip TargetCnt is 0 [scheduleId:{}]",schedule.getId());
				}
				continue;
			}
			// This is a five-second bucket computed per schedule. For example, 10,000 to 14,999 ms
			// all give 2.
			long startTime = System.currentTimeMillis() / 5000L;
			jobDataMap.put("base.id"	,	schedule.getBaseId()	);	 	
			jobDataMap.put("grp.id"		,	schedule.getGrpId()		);
			jobDataMap.put("msg.id"		,	schedule.getMsgId()		);
			jobDataMap.put("msg.push.type"	,	schedule.getMsgPushType()	);
			jobDataMap.put("msg.type"	,	schedule.getMsgType()	);
			jobDataMap.put("f.na"		,	schedule.getFromName()	);
			jobDataMap.put("f.phone"	,	StringUtil.validString(schedule.getFromPhone(), "")	);
			jobDataMap.put("srv.id"		,	schedule.getServerId()	);
			jobDataMap.put("sms.flag"	,	schedule.getSmsSendFlag());
			jobDataMap.put("msg.grp.id"	,	schedule.getMsgGrpId());
			jobDataMap.put("msg.grp.cd"	,	schedule.getMsgGrpCd());
			jobDataMap.put("biz.id"  	, 	schedule.getBizId()		);
			jobDataMap.put("sms.resend.flag" , schedule.getSmsResendFlag());
			
			jobDataMap.put("s.type" , schedule.getSendType());
			
			
			// schedule.id and time together make each parameter set distinct per schedule and per
			// bucket.
			jobDataMap.put("schedule.id",	schedule.getId());
			jobDataMap.put("time"		, 	startTime);


			JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
			if ( logger.isDebugEnabled()) {
				logger.debug("Zaltelio Realtime-Send param[{}]" , jobParameters.toString());	
			}
			boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
			// The running check and the status updates use base id, not schedule id.
			if (isExist || scheduleService.isRunning(schedule.getBaseId())) {
				logger.info("Zaltelio Realtime-Send [baseId:{}, startTime:{}] aleady running",schedule.getBaseId(), startTime);
				continue;
			}
			
			try {
				jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
				scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
				logger.info("Zaltelio Realtime-Send job launch param[baseId:{}, startTime:{}]",schedule.getBaseId(),startTime);
				
			} catch (JobExecutionException e) {
				// The failure is logged and marked 41, and the loop continues with the next
				// schedule.
				logger.error("Could not execute job.",e);
				scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
			} 

		} 
	} 
}
