package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.schedule.EventPushSchedule;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;

/**
 * Launches one batch job per event push schedule that has targets. Running state and status are
 * tracked by base id, not schedule id.
 */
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
        for (EventPushSchedule schedule : scheduleList) {
            
            //Event Push 대상자가 없으면 그냥 Skip
            if(schedule.getTargetCnt() == 0){
                if (logger.isDebugEnabled()){
                    logger.debug("Skip TargetCnt is 0 [scheduleId:{}]", schedule.getId());
                }
                continue;
            }

            // Five-second bucket taken per schedule. Schedules in one fire can get different
            // values if the loop crosses a boundary.
            long startTime = System.currentTimeMillis()/5000;
            jobDataMap.put("base.id", schedule.getBaseId());
            jobDataMap.put("grp.id", schedule.getGrpId());
            jobDataMap.put("msg.id", schedule.getMsgId());
            jobDataMap.put("msg.push.type", schedule.getMsgPushType());
            jobDataMap.put("msg.type", schedule.getMsgType());
            jobDataMap.put("f.na", schedule.getFromName());
            jobDataMap.put("f.phone", StringUtil.validString(schedule.getFromPhone(),""));
            jobDataMap.put("srv.id", schedule.getServerId());
            jobDataMap.put("sms.flag", schedule.getSmsSendFlag());
            jobDataMap.put("msg.grp.id", schedule.getMsgGrpId());
            jobDataMap.put("msg.grp.cd", schedule.getMsgGrpCd());
            jobDataMap.put("biz.id", schedule.getBizId());
            jobDataMap.put("sms.resend.flag", schedule.getSmsResendFlag());
            jobDataMap.put("s.type", schedule.getSendType());

            // Both ids go into the parameters, but isRunning and the status updates use only the
            // base id.
            jobDataMap.put("schedule.id", schedule.getId());
            jobDataMap.put("time", startTime);

            // job parameter setting
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            if (logger.isDebugEnabled()){
                logger.debug("EventPush-Send param[{}]", jobParameters.toString());
            }

            boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
            // isRunning catches a run started under an earlier time bucket, which the instance
            // check would miss.
            if (!isExist && !scheduleService.isRunning(schedule.getBaseId())) {
                try {
                    jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
                    
                    // "30" only after the launcher returns, and "41" on a JobExecutionException.
                    // Other exceptions end the loop.
                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "30");
                    logger.info("EventPush-Send job launch param[baseId:{}, startTime:{}]", schedule.getBaseId(), startTime);
                    
                } catch (JobExecutionException e) {
                    logger.error("Could not execute job.", e);
                    
                    scheduleService.updateScheduleStatus(schedule.getBaseId(), "41");
                }
            } else {
                logger.info("EventPush-Send [baseId:{}, startTime:{}] aleady running", schedule.getBaseId(), startTime);
            }
        }
    }
}
