package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.TargetSchedule;

import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecutionException;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;

/**
 * targeting 을 위한 스케줄러
 */
public class TargetingScheduler extends AbstractScheduler<TargetSchedule> {
	
	private static Logger logger = LoggerFactory.getLogger(TargetingScheduler.class);

	/**
	 * Launches a targeting job per schedule. Unlike the send schedulers, there is no target-count
	 * check and no isRunning check.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void scheduleExecute(JobExecutionContext context) {
        
        Map<String,Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String)jobDataMap.get(JOB_NAME);
        
        List<TargetSchedule> targetScheduleList =  scheduleService.getScheduleList();
        if (logger.isDebugEnabled()) {
			logger.debug("Targeting scheduleCount:{}", targetScheduleList.size());
		}
        for (TargetSchedule bean : targetScheduleList) {
            jobDataMap.put(JobParamConstrants.TARGET_ID, bean.getId());
            jobDataMap.put(JobParamConstrants.REQ_TARGETING_FLAG, bean.getReqTargetFlag());
            // target.state is put only when the state is "35"; any other state removes the entry
            // that an earlier schedule of this run left in the shared map.
            if ("35".equals(bean.getTargetState())) {
            	// target state 정보가 있는 경우 해당 타겟팅 작업을 이어서 진행하기 위해 넣어준다.
            	jobDataMap.put(JobParamConstrants.TARGET_STATE, bean.getTargetState());
            } else {
            	jobDataMap.remove(JobParamConstrants.TARGET_STATE);
            }
            // One-minute bucket: runs within the same minute build equal parameters and are
            // skipped as existing instances.
            jobDataMap.put(JobParamConstrants.TIME, System.currentTimeMillis()/60000);
            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            
            if (logger.isDebugEnabled()) {
    			logger.debug("Targeting param[{}]", jobParameters.toString());
    		}
            
        	boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);
        	// 이미 실행 중이 아닌 경우에만 배치를 실행하도록 한다.
        	if (!isExist) {
        		try {
        			jobLauncher.run(jobLocator.getJob(jobName), jobParameters);
        			// 실행 중이지 않은 경우에는 배치를 실행한 후, message base의 상태값을 변경해준다.
        			scheduleService.updateScheduleStatus(bean.getId(), "30");
        			logger.info("Targeting job launch param[baseId:{}]", bean.getId());
        		} catch (JobExecutionAlreadyRunningException ale) {
					// JobExecutionAlreadyRunningException is a JobExecutionException subclass, so
					// it has to be caught first; this path leaves the status unchanged.
					logger.error("Targeting execute error ", ale);
				} catch (JobExecutionException e) {
					logger.error("Targeting execute error ", e);
					scheduleService.updateScheduleStatus(bean.getId(), "41");
				}	
        	} else {
        		logger.info("Targeting skip [baseId:{}] aleady running", bean.getId());
        	}
        }
	}
}
