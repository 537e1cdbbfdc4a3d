/*
 * Polls the schedule service for unread-message schedules and launches one job per schedule;
 * unlike the realtime schedulers, it never skips a schedule based on its target count. The
 * schedule's ids, sender and unread cycle time are written into the shared merged job data map
 * together with a 5-second TIME bucket, then turned into JobParameters. The job is launched only
 * if no instance with those parameters exists and the schedule id, not the base id, is not
 * reported as running.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.UnReadMsgSchedule;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * Launches one unread-message SMS job per schedule, then marks the schedule "30" ("41" if the
 * launch throws).
 */
public class UnReadMsgSendScheduler extends AbstractScheduler<UnReadMsgSchedule> {
	
    protected static Logger logger = LoggerFactory.getLogger(UnReadMsgSendScheduler.class);

	@Override
	@SuppressWarnings("unchecked")
	protected void scheduleExecute(JobExecutionContext context) {

        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String)jobDataMap.get(JOB_NAME);

        List<UnReadMsgSchedule> scheduleList = scheduleService.getScheduleList();
        if (logger.isDebugEnabled()) {
			logger.debug("UnRead-SMS scheduleCount:{}", scheduleList.size());
		}
        for (UnReadMsgSchedule schedule : scheduleList) {
        	// Five-second bucket: every time from 1,700,000,000,000 to 1,700,000,004,999 ms gives
        	// 340,000,000, so triggers in that window produce identical parameters and the
        	// repository lookup skips all after the first.
        	long startTime = System.currentTimeMillis()/5000;
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.BASE_ID, schedule.getBaseId());
            jobDataMap.put(JobParamConstrants.MSG_ID, schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.FROM_NAME, schedule.getFromName());
            // The sender phone passes through StringUtil.validString with an empty-string default,
            // as in the realtime send scheduler.
            jobDataMap.put(JobParamConstrants.FROM_PHONE, StringUtil.validString(schedule.getFromPhone(), ""));
            jobDataMap.put(JobParamConstrants.UNREAD_CYCLE_TIME, schedule.getUnreadCycleTime());
            jobDataMap.put(JobParamConstrants.TIME, startTime);

            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()) {
    			logger.debug("UnRead-SMS param[{}]", jobParameters.toString());
    		}

        	boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
        	// The running check and both status updates use the schedule id, matching the
        	// SCHEDULE_ID key rather than BASE_ID.
        	if (!isExist && !scheduleService.isRunning(schedule.getId())) {
        		try {
					jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
					scheduleService.updateScheduleStatus(schedule.getId(), "30");
					logger.info("UnRead-SMS job launch param[scheduleId:{}, startTime:{}]", schedule.getId(), startTime);
				} catch (JobExecutionException e) {
					logger.error("UnRead-SMS execute job error", e);
					scheduleService.updateScheduleStatus(schedule.getId(), "41");
				}
        	} else {
        		logger.info("UnRead-SMS [scheduleId:{}, startTime:{}] aleady running", schedule.getId(), startTime);
        	}
        }
	}
}
