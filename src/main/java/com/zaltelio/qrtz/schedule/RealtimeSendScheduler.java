/*
 * Polls the schedule service for realtime send schedules and, for each one with targets, launches
 * the named Spring Batch job with parameters built from that schedule, including its request and
 * report queues. One merged Quartz job data map is reused for every schedule: its keys are
 * overwritten and then converted to JobParameters. A launch happens only if no job instance with
 * the same parameters exists and the base id is not reported as running. After a launch the base
 * is set to status "30"; if the launch throws a JobExecutionException, the base is set to "41"
 * instead.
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

/**
 * <p>실시간 발송 배치 실행을 위한 스케줄러.</p>
 * <p>실시간 발송 조건을 만족하는 작업이 있는 경우, 실시간 배치 작업을 생성하여 실행한다.</p>
 */
public class RealtimeSendScheduler extends AbstractScheduler<RealtimeSendSchedule> {
	
	private static Logger logger = LoggerFactory.getLogger(RealtimeSendScheduler.class);

	@Override
	@SuppressWarnings("unchecked")
	protected void scheduleExecute(JobExecutionContext context) {
        
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String)jobDataMap.get(JOB_NAME);
        
        List<RealtimeSendSchedule> scheduleList =  scheduleService.getScheduleList();
        if (logger.isDebugEnabled()) {
			logger.debug("Realtime-Send scheduleCount:{}", scheduleList.size());
		}
        for (RealtimeSendSchedule schedule : scheduleList) {
        	// Skipped schedules are neither launched nor given a status update.
        	if (schedule.getTargetCnt() == 0) {
        		if (logger.isDebugEnabled()) {
					logger.debug("Skip TargetCnt is 0 [scheduleId:{}]", schedule.getId());
				}
        		continue;
        	}
        	// Three-second bucket: 1,700,000,001,000 ms and 1,700,000,002,999 ms both divide to
        	// 566,666,667, so they share one job instance. 1,700,000,003,000 ms gives 566,666,668
        	// and counts as a new instance.
        	long startTime = System.currentTimeMillis()/3000;
            jobDataMap.put(JobParamConstrants.BASE_ID, schedule.getBaseId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.MSG_ID, schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE, schedule.getMsgPushType());
            jobDataMap.put(JobParamConstrants.MSG_TYPE, schedule.getMsgType());
            jobDataMap.put(JobParamConstrants.FROM_NAME, schedule.getFromName());
            // The sender phone passes through StringUtil.validString with an empty-string default
            // before it goes into the map.
            jobDataMap.put(JobParamConstrants.FROM_PHONE, StringUtil.validString(schedule.getFromPhone(), ""));
            jobDataMap.put(JobParamConstrants.SERVER_ID, schedule.getServerId());
            jobDataMap.put(JobParamConstrants.SMS_FLAG, schedule.getSmsSendFlag());
            jobDataMap.put(JobParamConstrants.MSG_GRP_ID, schedule.getMsgGrpId());
            jobDataMap.put(JobParamConstrants.MSG_GRP_CD, schedule.getMsgGrpCd());
            jobDataMap.put(JobParamConstrants.BIZ_ID, schedule.getBizId());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG, schedule.getSmsResendFlag());
            jobDataMap.put(JobParamConstrants.SEND_TYPE, schedule.getSendType());
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            jobDataMap.put(JobParamConstrants.PROC_TYPE, schedule.getProcType());
            jobDataMap.put(JobParamConstrants.TIME, startTime);
            jobDataMap.put(JobParamConstrants.REQUEST_QUEUE, schedule.getRequestQueue());
            jobDataMap.put(JobParamConstrants.REPORT_QUEUE, schedule.getReportQueue());
            
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()) {
    			logger.debug("Realtime-Send param[{}]", jobParameters.toString());
    		}
            
        	// The same job name and parameters within one 3-second bucket mean the instance
        	// already exists, so repeated triggers in that window are skipped.
        	boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
        	// 현재 실행 중이 아닌 경우에만 배치를 실행하도록 한다.
        	if (!isExist && !scheduleService.isRunning(schedule.getBaseId())) {
        		try {
					jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
					// 실행 중이지 않은 경우에는 배치를 실행한 후, message base의 상태값을 변경해준다.
					scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
					logger.info("Realtime-Send job launch param[baseId:{}, startTime:{}]", schedule.getBaseId(), startTime);
				} catch (JobExecutionException e) {
					// Only JobExecutionException and its subclasses reach this branch; any other
					// exception from the launch or from the status update ends the loop for the
					// remaining schedules.
					logger.error("Could not execute job.", e);
					scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
				}	
        	} else {
        		logger.info("Realtime-Send [baseId:{}, startTime:{}] aleady running", schedule.getBaseId(), startTime);
        	}
        	
        }
	}
}
