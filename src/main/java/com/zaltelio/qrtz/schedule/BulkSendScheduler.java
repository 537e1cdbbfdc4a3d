/*
 * Launches one Spring Batch send job for each bulk-send schedule returned by scheduleService when
 * the Quartz trigger fires. Schedules whose target state is "41" get status "41" and are never
 * launched. Every other schedule has its fields copied into the shared merged job data map, which
 * is converted to JobParameters for the job named under JOB_NAME. The job is started only if no
 * instance with those parameters exists and the schedule is not reported running. Status becomes
 * "30" after a launch and "41" if launching throws.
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

public class BulkSendScheduler extends AbstractScheduler<BulkSendSchedule> {

    protected static Logger logger = LoggerFactory.getLogger(BulkSendScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // The map is shared across iterations and is never cleared, so keys written for an earlier
        // schedule remain until the next schedule overwrites them.
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<BulkSendSchedule> scheduleIds = scheduleService.getScheduleList();

        if (logger.isDebugEnabled()){
            logger.debug("Multicast-Send schedule size :"+scheduleIds.size());
        }

        for (BulkSendSchedule schedule : scheduleIds) {
            // Set only after a successful launch, and used only in the info log.
            long jobId =-1;

            // target state 41: mark the schedule as failed and skip it
            if("41".equals(schedule.getTargetState())){
                scheduleService.updateScheduleStatus(schedule.getId(), "41");
                continue;
            }

            // A schedule skipped above leaves the map untouched. From here on, each field of the
            // current schedule replaces the value written by the previous launched schedule.
            jobDataMap.put(JobParamConstrants.SCHEDULE_ID, schedule.getId());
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
            jobDataMap.put(JobParamConstrants.PUSH_TIME_TO_LIVE_SEC, schedule.getPushTimeToLiveSec());
            jobDataMap.put(JobParamConstrants.PROC_TYPE, schedule.getProcType());

            // Five-second buckets since the epoch: 10,000 ms and 14,999 ms both give 2, and 15,000
            // ms gives 3. Firings inside one bucket rebuild the same map contents, and the
            // existence check below then skips them.
            jobDataMap.put(JobParamConstrants.TIME, System.currentTimeMillis() / 5000);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("Multicast-Send JobParam[{}]", jobParameters.toString());
            }
            // The repository lookup needs the exact parameter set. The isRunning check is keyed by
            // schedule id only, so a schedule whose earlier job is still running is skipped even
            // in a new time bucket.
            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            if (!isExist && !scheduleService.isRunning(schedule.getId())) {
                try {
                    JobExecution jobExecution = jobLauncher.run(
                            jobLocator.getJob(jobName), jobParameters);
                    jobId = jobExecution.getJobId();

                    // The status is written only after jobLauncher.run returns without throwing.
                    scheduleService.updateScheduleStatus(schedule.getId(), "30");
                    logger.info("Multicast-Send launched param[jobId:{}, schedule:{}, status:{}]", jobId, schedule.getId(), "30");

                } catch (JobExecutionException e) {
                    logger.error("Multicast-Send execute job error", e);
                    // Any JobExecutionException, including an unknown job name from getJob, marks
                    // this schedule "41" and the loop continues with the next one.
                    scheduleService.updateScheduleStatus(schedule.getId(), "41");
                }
            } else {
                if (logger.isDebugEnabled()){
                    logger.debug("Multicast-Send Skip [jobName:{}, scheduleId:{}]", jobName, schedule.getId());
                }
            }
        }
    }
}
