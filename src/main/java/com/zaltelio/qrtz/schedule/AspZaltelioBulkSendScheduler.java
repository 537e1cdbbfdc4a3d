/*
 * Launches the bulk-send batch job for each schedule returned by the service, and records progress
 * through status codes keyed by schedule id. A schedule whose target state is "41" is only marked
 * "41" and never launched. Every other schedule has its fields copied into the shared merged job
 * data map, together with a TIME value in five-second buckets. The launch is skipped when an
 * identical job instance exists or the schedule is already running. A successful launch sets
 * status "30", and a failure sets "41", the same code used for the skipped target state.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.BulkSendSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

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
            // jobId stays -1 unless the launch succeeds, and it is only used in the log line.
            long jobId = -1;
            
            // This check runs before the map is touched, so such schedules never get parameters
            // built or a launch attempted.
            if("41".equals(schedule.getTargetState())){
            	scheduleService.updateScheduleStatus(schedule.getId(), "41");
            	continue;
            }
            
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, 				schedule.getId());
            jobDataMap.put(JobParamConstrants.GRP_ID, 					schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.MSG_ID,					schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE,				schedule.getMsgPushType());
            jobDataMap.put(JobParamConstrants.MSG_TYPE,					schedule.getMsgType());
            // A null value here is dropped when the map is converted, so the job sees the
            // parameter as absent rather than empty.
            jobDataMap.put(JobParamConstrants.FROM_NAME,						schedule.getFromName());
            jobDataMap.put(JobParamConstrants.FROM_PHONE,					schedule.getFromPhone());
            jobDataMap.put(JobParamConstrants.SERVER_ID,					schedule.getServerId());
            jobDataMap.put(JobParamConstrants.SMS_FLAG,					schedule.getSmsSendFlag());
            
            jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG,			schedule.getSmsResendFlag());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_SCHDL_FLAG, 	schedule.getSmsResendSchdlFlag());
            	
            jobDataMap.put(JobParamConstrants.MSG_GRP_ID, 				schedule.getMsgGrpId());
            jobDataMap.put(JobParamConstrants.MSG_GRP_CD,				schedule.getMsgGrpCd());
            jobDataMap.put(JobParamConstrants.TARGET_ID, 				schedule.getTargetId());
            
            jobDataMap.put(JobParamConstrants.DIVIDE_CNT, 				schedule.getDivideCnt());
            jobDataMap.put(JobParamConstrants.DIVIDE_CYCLE_TIME, 		schedule.getDivideCycleTime());
            
            jobDataMap.put(JobParamConstrants.TARGET_CNT,				schedule.getTargetCnt());
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_FLAG, 			schedule.getAutoBlockFlag());
            
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_START, 				schedule.getBlockStartHour());
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_END, 				schedule.getBlockEndHour());
            jobDataMap.put(JobParamConstrants.SEND_TYPE, 					schedule.getSendType());
            
            jobDataMap.put(JobParamConstrants.TODAY_SEND_FILTER_FLAG,	schedule.getTodaySendFilterFlag());
            jobDataMap.put(JobParamConstrants.PUSH_TIME_TO_LIVE_SEC		, schedule.getPushTimeToLiveSec());
            // The value is a five-second bucket, for example 1,700,000,003,000 ms / 5000 =
            // 340,000,000, the same up to ...004,999. A second firing in the same bucket with
            // unchanged fields matches the existing instance and is skipped.
            jobDataMap.put(JobParamConstrants.TIME,						System.currentTimeMillis() / 5000L );

			
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
           
            if(logger.isDebugEnabled()) logger.debug("Zaltelio Multicast-Send JobParam[{}]" , jobParameters.toString());
            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // Unlike the other schedulers, the running check here uses the schedule id.
            if (isExist || scheduleService.isRunning(schedule.getId())) {
            	if(logger.isDebugEnabled()) logger.debug("Zaltelio Multicast-Send Skip [jobName:{}, scheduleId:{}]", jobName,schedule.getId());
                continue;
            }
            
            try {
				JobExecution jobExecution = jobLauncher.run(jobLocator.getJob(jobName),jobParameters);
				jobId = jobExecution.getJobId();
				// Status "30" is written only after run returns a JobExecution.
				scheduleService.updateScheduleStatus(schedule.getId(), "30");
				logger.info("Zaltelio Multicast-Send launched param[jobId:{}, schedule:{}, status:{}]", jobId, schedule.getId() , "30");
			} catch (JobExecutionException e) {
				logger.error("Zaltelio Multicast-Send execute job error",e);
				// Any launch or job lookup failure leaves the schedule at status "41".
				scheduleService.updateScheduleStatus(schedule.getId(), "41");
			}
		}

	}
	
}
