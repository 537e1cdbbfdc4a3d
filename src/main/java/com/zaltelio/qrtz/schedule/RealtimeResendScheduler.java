/*
 * Polls the schedule service for realtime resend schedules and launches one Spring Batch job for
 * each schedule that has targets, using the job name held in the Quartz merged job data map. For
 * each schedule, its fields are copied into that one shared map, which is then turned into
 * JobParameters. A job starts only when no job instance with exactly those parameters exists and
 * the service does not report the schedule's base id as running. A failed launch is logged, and no
 * schedule status is written in this class.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.RealtimeResendSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * <p>실시간 재발송 배치 실행을 위한 스케줄러.</p>
 */
public class RealtimeResendScheduler extends AbstractScheduler<RealtimeResendSchedule> {

	private static Logger logger = LoggerFactory.getLogger(RealtimeResendScheduler.class);
	
	@Override
	@SuppressWarnings("unchecked")
	protected void scheduleExecute(JobExecutionContext context) {
        
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String)jobDataMap.get(JOB_NAME);
        
        // Times only the getScheduleList call for the debug log; the same variable is reused as
        // the time bucket inside the loop.
        long startTime = System.currentTimeMillis();
        List<RealtimeResendSchedule> scheduleList =  scheduleService.getScheduleList();
        if (logger.isDebugEnabled()) {
			logger.debug("Realtime-Resend [scheduleCount:{}, elapsedTime:{}]", scheduleList.size(), System.currentTimeMillis() - startTime);
		}
        for (RealtimeResendSchedule schedule : scheduleList) {
        	// Schedules with no targets get no job and no parameters written for them.
        	if (schedule.getTargetCnt() == 0) {
        		continue;
        	}
        	// Dividing the millisecond clock by 10000 gives a 10-second bucket that goes into the
        	// job parameters as TIME. For example, 1,700,000,004,999 ms and 1,700,000,009,999 ms
        	// both give 170,000,000, so a second trigger inside the same window builds identical
        	// parameters, finds that instance in the repository and skips.
        	startTime = System.currentTimeMillis()/10000;
            // The same keys are overwritten on every iteration, so the values of one schedule are
            // replaced before the next schedule's parameters are built.
            jobDataMap.put(JobParamConstrants.BASE_ID, schedule.getBaseId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.MSG_ID, schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE, schedule.getMsgPushType());
            jobDataMap.put(JobParamConstrants.MSG_TYPE, schedule.getMsgType());
            jobDataMap.put(JobParamConstrants.FROM_NAME, schedule.getFromName());
            jobDataMap.put(JobParamConstrants.FROM_PHONE, schedule.getFromPhone());
            jobDataMap.put(JobParamConstrants.SERVER_ID, schedule.getServerId());
            jobDataMap.put(JobParamConstrants.SMS_FLAG, schedule.getSmsSendFlag());
            jobDataMap.put(JobParamConstrants.MSG_GRP_ID, schedule.getMsgGrpId());
            jobDataMap.put(JobParamConstrants.MSG_GRP_CD, schedule.getMsgGrpCd());
            jobDataMap.put(JobParamConstrants.BIZ_ID, schedule.getBizId());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG, schedule.getSmsResendFlag());
            jobDataMap.put(JobParamConstrants.SEND_TYPE, schedule.getSendType());
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            jobDataMap.put(JobParamConstrants.EXPIRE_AT, schedule.getExpiredAt());
            jobDataMap.put(JobParamConstrants.PROC_TYPE, schedule.getProcType());
            jobDataMap.put(JobParamConstrants.TIME, startTime);
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()) {
    			logger.debug("Realtime-Resend param[{}]", jobParameters.toString());
    		}
            
        	// The repository lookup matches the job name plus the full parameter set, so it only
        	// blocks a relaunch within the same TIME bucket; across buckets, the isRunning check
        	// on the base id is the only guard here.
        	boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
        	// 현재 실행 중이 아니면서, 재발송 중이 아닐때만 발송 작업을 수행한다.
        	if (!isExist && !scheduleService.isRunning(schedule.getBaseId())) {
        		try {
					jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
					logger.info("Realtime-Resend job launch param[baseId:{}, startTime:{}]", schedule.getBaseId(), startTime);
				} catch (JobExecutionException e) {
					logger.error("Realtime-Resend job execute job error", e);
				}	
        	} else {
        		logger.info("Realtime-Resend [baseId:{}, startTime:{}] aleady running", schedule.getBaseId(), startTime);
        	}
        	
        }
	}
}
