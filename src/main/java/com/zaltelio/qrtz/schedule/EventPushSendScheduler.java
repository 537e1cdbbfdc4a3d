/*
 * Launches one Spring Batch job for each event-push schedule returned by scheduleService when the
 * Quartz trigger fires. Schedules with a target count of zero are skipped. Every other schedule's
 * message, sender and group fields are written into the shared merged job data map, together with
 * its id and a five-second time bucket, and the map is converted to JobParameters for the job
 * named under JOB_NAME. Running checks and status updates use the schedule's base id: "30" after a
 * launch, "41" when launching throws.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.EventPushSchedule;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

public class EventPushSendScheduler extends AbstractScheduler<EventPushSchedule>{
    
    private static Logger logger = LoggerFactory.getLogger(EventPushSendScheduler.class);
    
    public EventPushSendScheduler(){
        super();
    }
    
    @Override
    protected void scheduleExecute(JobExecutionContext context){
        // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<EventPushSchedule> scheduleList = scheduleService.getScheduleList();

        if (logger.isDebugEnabled()){
            logger.debug("EventPush-Send scheduleCount:{}", scheduleList.size());
        }
        // Zero-target schedules reach continue before touching the map, so they leave the previous
        // schedule's values in place.
        for (EventPushSchedule schedule : scheduleList) {
            
            //Event Push 대상자가 없으면 그냥 Skip
            if(schedule.getTargetCnt() == 0){
                if (logger.isDebugEnabled()){
                    logger.debug("Skip TargetCnt is 0 [scheduleId:{}]", schedule.getId());
                }
                continue;
            }

            // Computed afresh for each schedule: 1,000,000 ms and 1,004,999 ms both give 200. Two
            // schedules handled within the same five seconds share a bucket but differ in their
            // other parameters.
            long startTime = System.currentTimeMillis()/5000;
            jobDataMap.put(JobParamConstrants.BASE_ID, schedule.getBaseId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.MSG_ID, schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE, schedule.getMsgPushType());
            jobDataMap.put(JobParamConstrants.MSG_TYPE, schedule.getMsgType());
            jobDataMap.put(JobParamConstrants.FROM_NAME, schedule.getFromName());
            jobDataMap.put(JobParamConstrants.FROM_PHONE, StringUtil.validString(schedule.getFromPhone(),""));
            jobDataMap.put(JobParamConstrants.SERVER_ID, schedule.getServerId());
            jobDataMap.put(JobParamConstrants.SMS_FLAG, schedule.getSmsSendFlag());
            jobDataMap.put(JobParamConstrants.MSG_GRP_ID, schedule.getMsgGrpId());
            jobDataMap.put(JobParamConstrants.MSG_GRP_CD, schedule.getMsgGrpCd());
            jobDataMap.put(JobParamConstrants.BIZ_ID, schedule.getBizId());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG, schedule.getSmsResendFlag());
            jobDataMap.put(JobParamConstrants.SEND_TYPE, schedule.getSendType());

            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            jobDataMap.put(JobParamConstrants.TIME, startTime);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("EventPush-Send param[{}]", jobParameters.toString());
            }

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // The running check uses getBaseId, not getId, so all schedules sharing a base id
            // block one another while one of them is running.
            if (!isExist && !scheduleService.isRunning(schedule.getBaseId())) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
                    
                    // Status is written against the base id, matching the key used by the
                    // isRunning check above.
                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
                    logger.info("EventPush-Send job launch param[baseId:{}, startTime:{}]", schedule.getBaseId(), startTime);
                    
                } catch (JobExecutionException e) {
                    logger.error("Could not execute job.", e);
                    
                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
                }
            } else {
                // Reached both when an identical instance exists and when the base id is reported
                // running; the message does not distinguish the two.
                logger.info("EventPush-Send [baseId:{}, startTime:{}] aleady running", schedule.getBaseId(), startTime);
            }
        }
    }
}
