/*
 * Turns each agent-request schedule returned by the service into a launch of the batch job named
 * in the job data map. For each schedule it writes the schedule's fields into the shared merged
 * map, builds parameters from the map, and skips the launch if an identical job instance already
 * exists or the service reports the schedule's base id as running. The TIME field counts minutes,
 * so the same schedule gets at most one job instance per minute. A launch failure is logged and
 * the loop moves on.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.AgentRequestSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class AgentRequestScheduler extends AbstractScheduler<AgentRequestSchedule> {

	protected static Logger logger = LoggerFactory.getLogger(AgentRequestScheduler.class);
	
	@Override
	protected void scheduleExecute(JobExecutionContext context) {
		// The same map is reused for every schedule, and each iteration overwrites the same keys
		// before building parameters.
		Map<String, Object> jobDataMap	= context.getMergedJobDataMap();
		String jobName 	= (String) jobDataMap.get(JOB_NAME);
		List<AgentRequestSchedule> scheduleList = scheduleService.getScheduleList();

		logger.debug("Agent Request schedule size :" + scheduleList.size());
		for (AgentRequestSchedule schedule : scheduleList) {
			jobDataMap.put(JobParamConstrants.AGENT_CAMP_ID		,	schedule.getId());	 	
			jobDataMap.put(JobParamConstrants.AGENT_CLIENT_ID	,	schedule.getClientId());	 	
			jobDataMap.put(JobParamConstrants.APP_GRP_KEY		,	schedule.getAppGrpKey());	 	
			jobDataMap.put(JobParamConstrants.REQ_TYPE		,	schedule.getReqType());
			jobDataMap.put(JobParamConstrants.GRP_ID				,	schedule.getGrpId());	 	
			jobDataMap.put(JobParamConstrants.BASE_ID			,	schedule.getBaseId());		 	
			jobDataMap.put(JobParamConstrants.MKT_FLAG			,	schedule.getMktFlag());		 	
			jobDataMap.put(JobParamConstrants.POPUP_FLAG			,	schedule.getPopupFlag());		 	
			jobDataMap.put(JobParamConstrants.TARGETING_SEQ		,	schedule.getTargetingSeq());
			// The value is the number of whole minutes since the epoch. For example,
			// 1,700,000,000,000 ms / 60,000 = 28,333,333. Two firings in the same minute with
			// unchanged fields produce identical parameters.
			jobDataMap.put(JobParamConstrants.TIME				, 	System.currentTimeMillis() / (60L * 1000L));

			JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
			logger.debug("Agent Request JobParam[{}]" , jobParameters.toString());
			boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
			logger.debug("Agent isExist:{}, isRunning:{}",isExist, scheduleService.isRunning((long) schedule.getBaseId()));
			// A schedule is skipped either when the repository already holds this exact parameter
			// set or when its base id is still marked running.
			if (isExist || scheduleService.isRunning((long) schedule.getBaseId())) {
				logger.info("Agent Request Skip [jobName:{}, scheduleId:{}]", jobName,schedule.getId());
				continue;
			}
			
			try {
				JobExecution jobExecution = jobLauncher.run(jobLocator.getJob(jobName),jobParameters);
				long jobId = jobExecution.getJobId();
				logger.info("Agent Request launched param[jobId:{}, baseId:{}]", jobId, schedule.getBaseId());
			} catch (JobExecutionException e) {
				logger.error("Agent Request execute job error",e);
			}
		}
		
	}

}
