package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.schedule.BulkSendSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * Launches bulk send jobs and records schedule status: 30 after a launch, and 41 after a failed
 * launch or when the target state is already 41.
 */
public class AspZaltelioBulkSendScheduler extends AbstractScheduler<BulkSendSchedule> {

	protected static Logger logger = LoggerFactory.getLogger(AspZaltelioBulkSendScheduler.class);
	
	@Override
	protected void scheduleExecute(JobExecutionContext context) {
		Map<String, Object> jobDataMap	= context.getMergedJobDataMap();
		String jobName 	= (String) jobDataMap.get(JOB_NAME);
		logger.debug("AspZaltelioBulkSendScheduler...");
		
        final List<BulkSendSchedule> scheduleList = scheduleService.getScheduleList();
        logger.debug("Zaltelio Multicast-Send schedule size :" + scheduleList.size());
        for (BulkSendSchedule schedule : scheduleList) {
            // Stays -1 unless a launch returns an execution.
            long jobId = -1;
            
            // Schedules whose target state is 41 are marked 41 and never launched.
            if("41".equals(schedule.getTargetState())){
            	scheduleService.updateScheduleStatus(schedule.getId(), "41");
            	continue;
            }
            
            // The map is shared between schedules, so a key set for only some schedules would keep
            // the previous schedule's value for the others.
            jobDataMap.put("schedule.id", 				schedule.getId());
            jobDataMap.put("grp.id", 					schedule.getGrpId());
            jobDataMap.put("msg.id",					schedule.getMsgId());
            jobDataMap.put("msg.push.type",				schedule.getMsgPushType());
            jobDataMap.put("msg.type",					schedule.getMsgType());
            jobDataMap.put("f.na",						schedule.getFromName());
            jobDataMap.put("f.phone",					schedule.getFromPhone());
            jobDataMap.put("srv.id",					schedule.getServerId());
            jobDataMap.put("sms.flag",					schedule.getSmsSendFlag());
            
            jobDataMap.put("sms.resend.flag",			schedule.getSmsResendFlag());
            jobDataMap.put("sms.resend.schdl.flag", 	schedule.getSmsResendSchdlFlag());
            	
            jobDataMap.put("msg.grp.id", 				schedule.getMsgGrpId());
            jobDataMap.put("msg.grp.cd",				schedule.getMsgGrpCd());
            jobDataMap.put("target.id", 				schedule.getTargetId());
            
            jobDataMap.put("divide.cnt", 				schedule.getDivideCnt());
            jobDataMap.put("divide.cycle.time", 		schedule.getDivideCycleTime());
            
            jobDataMap.put("target.cnt",				schedule.getTargetCnt());
            jobDataMap.put("auto.block.flag", 			schedule.getAutoBlockFlag());
            
            jobDataMap.put("block.s.h", 				schedule.getBlockStartHour());
            jobDataMap.put("block.e.h", 				schedule.getBlockEndHour());
            jobDataMap.put("s.type", 					schedule.getSendType());
            
            jobDataMap.put("today.send.filter.flag",	schedule.getTodaySendFilterFlag());
            jobDataMap.put("p.time.to.live.sec"		, schedule.getPushTimeToLiveSec());
            // This is a five-second bucket. 1,000,000,000 ms and 1,000,004,999 ms both give
            // 200000, so a schedule fired twice within the bucket gets equal parameters and the
            // second launch is skipped.
            jobDataMap.put("time",						System.currentTimeMillis() / 5000L );

			
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
           
            if(logger.isDebugEnabled()) logger.debug("Zaltelio Multicast-Send JobParam[{}]" , jobParameters.toString());
            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // The running check is keyed by schedule id here.
            if (isExist || scheduleService.isRunning(schedule.getId())) {
            	if(logger.isDebugEnabled()) logger.debug("Zaltelio Multicast-Send Skip [jobName:{}, scheduleId:{}]", jobName,schedule.getId());
                continue;
            }
            
            try {
				JobExecution jobExecution = jobLauncher.run(jobLocator.getJob(jobName),jobParameters);
				jobId = jobExecution.getJobId();
				// Status 30 is written only after run returns without a JobExecutionException.
				scheduleService.updateScheduleStatus(schedule.getId(), "30");
				logger.info("Zaltelio Multicast-Send launched param[jobId:{}, schedule:{}, status:{}]", jobId, schedule.getId() , "30");
			} catch (JobExecutionException e) {
				logger.error("Zaltelio Multicast-Send execute job error",e);
				// Other exceptions are not caught and end the loop for the remaining schedules.
				scheduleService.updateScheduleStatus(schedule.getId(), "41");
			}
		}

	}
	
}
