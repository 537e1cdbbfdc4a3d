/*
 * Launches one Spring Batch resend job for each bulk-send schedule that the inherited
 * scheduleService lists when the Quartz trigger fires. For each schedule, its fields are copied
 * into the trigger's merged job data map, and the map is turned into JobParameters for the job
 * named under JOB_NAME. A launch happens only when the repository has no instance with those
 * parameters and the service does not report the schedule as running. The schedule's status is
 * then set to "30", or to "41" when the launch throws.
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

public class BulkResendScheduler extends AbstractScheduler<BulkSendSchedule> {

    protected static Logger logger = LoggerFactory.getLogger(BulkResendScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // One map instance serves the whole loop, and every iteration rewrites the same keys, so
        // each schedule's values replace the previous schedule's before its parameters are built.
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<BulkSendSchedule> scheduleIds = scheduleService.getScheduleList();
        
        if (logger.isDebugEnabled()){
            logger.debug("Multicast-Resend schedule size :{}", scheduleIds.size());
        }

        for (BulkSendSchedule schedule : scheduleIds) {
            // Stays -1 unless the launch succeeds, and is read only by the log line after the
            // launch.
            long jobId =-1;
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            // The schedule id is also put on the Quartz execution context, where it can be read
            // through context.get for the rest of this firing; after the loop it holds the last
            // schedule's id.
            context.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
            jobDataMap.put(JobParamConstrants.GRP_ID, schedule.getGrpId());
            jobDataMap.put(JobParamConstrants.MSG_ID, schedule.getMsgId());
            jobDataMap.put(JobParamConstrants.MSG_PUSH_TYPE, schedule.getMsgPushType());
            jobDataMap.put(JobParamConstrants.MSG_TYPE, schedule.getMsgType());
            jobDataMap.put(JobParamConstrants.FROM_NAME, schedule.getFromName());
            jobDataMap.put(JobParamConstrants.FROM_PHONE, schedule.getFromPhone());
            jobDataMap.put(JobParamConstrants.SERVER_ID, schedule.getServerId());
            jobDataMap.put(JobParamConstrants.SMS_FLAG, schedule.getSmsSendFlag());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_FLAG, schedule.getSmsResendFlag());
            jobDataMap.put(JobParamConstrants.SMS_RESEND_SCHDL_FLAG, schedule.getSmsResendSchdlFlag());
            jobDataMap.put(JobParamConstrants.MSG_GRP_ID, schedule.getMsgGrpId());
            jobDataMap.put(JobParamConstrants.MSG_GRP_CD, schedule.getMsgGrpCd());
            jobDataMap.put(JobParamConstrants.TARGET_ID, schedule.getTargetId());
            jobDataMap.put(JobParamConstrants.DIVIDE_CNT, schedule.getDivideCnt());
            jobDataMap.put(JobParamConstrants.DIVIDE_CYCLE_TIME, schedule.getDivideCycleTime());
            jobDataMap.put(JobParamConstrants.TARGET_CNT, schedule.getTargetCnt());
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_FLAG, schedule.getAutoBlockFlag());
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_START, schedule.getBlockStartHour());
            jobDataMap.put(JobParamConstrants.AUTO_BLOCK_END, schedule.getBlockEndHour());
            jobDataMap.put(JobParamConstrants.SEND_TYPE, schedule.getSendType());
            jobDataMap.put(JobParamConstrants.TODAY_SEND_FILTER_FLAG, schedule.getTodaySendFilterFlag());
            jobDataMap.put(JobParamConstrants.RESEND_END_FLAG, schedule.getResendEndFlag()); //재전송 마지막 플래그
            jobDataMap.put(JobParamConstrants.PUSH_TIME_TO_LIVE_SEC, schedule.getPushTimeToLiveSec());
            jobDataMap.put(JobParamConstrants.PROC_TYPE, schedule.getProcType());

            // Counts whole minutes since the epoch: 125,000 ms and 179,999 ms both give 2. A
            // second firing within the same minute therefore rebuilds identical map contents,
            // which the existence check below uses to avoid relaunching that schedule.
            jobDataMap.put(JobParamConstrants.TIME, System.currentTimeMillis() / 60000);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("Multicast-Resend JobParam[{}]", jobParameters.toString());
            }

            // Either guard skips the launch: an existing job instance for exactly these
            // parameters, or scheduleService.isRunning reporting this schedule id as running.
            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            if (!isExist && !scheduleService.isRunning(schedule.getId())) {
                try {
                    // NoSuchJobException from getJob and the launcher's failures are all
                    // JobExecutionException subclasses, so they reach the catch below. Any other
                    // runtime exception escapes and ends the loop for the remaining schedules.
                    JobExecution jobExecution = jobLauncher.run(
                            jobLocator.getJob(jobName), jobParameters);
                    jobId = jobExecution.getJobId();

                    scheduleService.updateScheduleStatus(schedule.getId(), "30");
                    logger.info("Multicast-Resend launched param[jobId:{}, scheduleId:{}] : ", jobId, schedule.getId());

                } catch (JobExecutionException e) {
                    logger.error("Multicast-Resend execute job error", e);
                    scheduleService.updateScheduleStatus(schedule.getId(), "41");
                }
            } else{
                if (logger.isDebugEnabled()){
                    logger.debug("skip "+ jobName +" id :"+schedule.getId()+" is running!!");
                }
            }
        }
    }
}
