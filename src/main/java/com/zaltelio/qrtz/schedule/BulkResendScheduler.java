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
 * Launches one batch job per resend schedule from the schedule service. A schedule is skipped if
 * its job instance already exists or the service reports it as running.
 */
public class BulkResendScheduler extends AbstractScheduler<BulkSendSchedule> {

    protected static Logger logger = LoggerFactory.getLogger(BulkResendScheduler.class);

    @Override
    protected void scheduleExecute(JobExecutionContext context) {
        // This merged map is shared by every pass of the loop, so each key has to be written on
        // every pass. Otherwise the previous schedule's value goes into the next job's parameters.
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);
        List<BulkSendSchedule> scheduleIds = scheduleService.getScheduleList();
        
        if (logger.isDebugEnabled()){
            logger.debug("Multicast-Resend schedule size :{}", scheduleIds.size());
        }

        for (BulkSendSchedule schedule : scheduleIds) {
            long jobId =-1;
            jobDataMap.put("schedule.id", schedule.getId());
            // This one is also put on the execution context, which the bulk send scheduler does
            // not do.
            context.put("schedule.id", schedule.getId());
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
            jobDataMap.put("resend.end.flag", schedule.getResendEndFlag()); //재전송 마지막 플래그
            jobDataMap.put("p.time.to.live.sec", schedule.getPushTimeToLiveSec());
            jobDataMap.put("proc.type", schedule.getProcType());

            // Minute bucket: 60,000 ms and 119,999 ms both give 1. Two fires for the same schedule
            // within one minute build identical parameters, and the instance check skips the
            // second.
            jobDataMap.put("time", System.currentTimeMillis() / 60000);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("Multicast-Resend JobParam[{}]", jobParameters.toString());
            }

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // The instance check only matches identical parameters, including the time bucket.
            // isRunning catches a run that started in an earlier bucket.
            if (!isExist && !scheduleService.isRunning(schedule.getId())) {
                try {
                    JobExecution jobExecution = jobLauncher.run(
                            jobLocator.getJob(jobName), jobParameters);
                    jobId = jobExecution.getJobId();

                    // "30" is written only after the launcher returns, and "41" only on a
                    // JobExecutionException. An unchecked exception leaves the loop, and the
                    // remaining schedules wait for the next fire.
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
