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
 * Launches one batch job per bulk send schedule, with the same existence and running checks as the
 * resend scheduler.
 */
public class BulkSendScheduler extends AbstractScheduler<BulkSendSchedule> {

    protected static Logger logger = LoggerFactory.getLogger(BulkSendScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // This map is reused across iterations, so every key below must be set on each pass or the
        // last schedule's value leaks into the next job.
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<BulkSendSchedule> scheduleIds = scheduleService.getScheduleList();

        if (logger.isDebugEnabled()){
            logger.debug("Multicast-Send schedule size :"+scheduleIds.size());
        }

        for (BulkSendSchedule schedule : scheduleIds) {
            long jobId =-1;

            // target state 41: mark the schedule as failed and skip it
            if("41".equals(schedule.getTargetState())){
                // This runs before any key is written, so the skipped schedule neither launches
                // nor changes the shared map.
                scheduleService.updateScheduleStatus(schedule.getId(), "41");
                continue;
            }

            jobDataMap.put("schedule.id", schedule.getId());
            jobDataMap.put("grp.id", schedule.getGrpId());
            jobDataMap.put("msg.id", schedule.getMsgId());
            jobDataMap.put("msg.push.type", schedule.getMsgPushType());
            jobDataMap.put("msg.type", schedule.getMsgType());
            jobDataMap.put("f.na", schedule.getFromName());
            jobDataMap.put("f.phone", schedule.getFromPhone());
            jobDataMap.put("srv.id", schedule.getServerId());
            jobDataMap.put("sms.flag", schedule.getSmsSendFlag());
            jobDataMap.put("sms.resend.flag", schedule.getSmsResendFlag());
            jobDataMap.put("sms.resend.schdl.flag", schedule.getSmsResendSchdlFlag());
            jobDataMap.put("msg.grp.id", schedule.getMsgGrpId());
            jobDataMap.put("msg.grp.cd", schedule.getMsgGrpCd());
            jobDataMap.put("target.id", schedule.getTargetId());
            jobDataMap.put("divide.cnt", schedule.getDivideCnt());
            jobDataMap.put("divide.cycle.time", schedule.getDivideCycleTime());
            jobDataMap.put("target.cnt", schedule.getTargetCnt());
            jobDataMap.put("auto.block.flag", schedule.getAutoBlockFlag());
            jobDataMap.put("block.s.h", schedule.getBlockStartHour());
            jobDataMap.put("block.e.h", schedule.getBlockEndHour());
            jobDataMap.put("s.type", schedule.getSendType());
            jobDataMap.put("today.send.filter.flag", schedule.getTodaySendFilterFlag());
            jobDataMap.put("p.time.to.live.sec", schedule.getPushTimeToLiveSec());
            jobDataMap.put("proc.type", schedule.getProcType());

            // Five-second bucket: 1,000,000,000 ms and 1,000,004,999 ms both give 200,000. Repeat
            // fires inside one window reuse the parameters and are skipped.
            jobDataMap.put("time", System.currentTimeMillis() / 5000);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("Multicast-Send JobParam[{}]", jobParameters.toString());
            }
            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // isRunning covers a run launched under an earlier time bucket, which the instance
            // check cannot see.
            if (!isExist && !scheduleService.isRunning(schedule.getId())) {
                try {
                    JobExecution jobExecution = jobLauncher.run(
                            jobLocator.getJob(jobName), jobParameters);
                    jobId = jobExecution.getJobId();

                    // The status changes only after a successful launch. Launch failures of type
                    // JobExecutionException set "41", and other exceptions end the loop.
                    scheduleService.updateScheduleStatus(schedule.getId(), "30");
                    logger.info("Multicast-Send launched param[jobId:{}, schedule:{}, status:{}]", jobId, schedule.getId(), "30");

                } catch (JobExecutionException e) {
                    logger.error("Multicast-Send execute job error", e);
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
