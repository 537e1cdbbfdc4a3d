/*
 * For each group and app pair listed by scheduleService, launches the job named under JOB_NAME at
 * most once per calendar day. The pair and the current date are written into the merged job data
 * map, turned into JobParameters, and checked against the job repository before launching. Launch
 * failures are logged per pair, and the loop moves on to the next entry.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.DeleteDeniedAndAppRemoveSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;

public class DeleteDeniedAndAppRemovedUserScheduler extends AbstractScheduler<DeleteDeniedAndAppRemoveSchedule>{
    
    private static Logger logger = LoggerFactory.getLogger(DeleteDeniedAndAppRemovedUserScheduler.class);

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
    
    /**
     * Declares Quartz's JobExecutionException, which is a different type from the Spring Batch
     * launch exceptions caught inside the loop.
     */
    @Override
    protected void scheduleExecute(JobExecutionContext context) throws JobExecutionException{
        // job parameter setting
        Map<String, Object> jobDataMap = context.getMergedJobDataMap();
        String jobName = (String) jobDataMap.get(JOB_NAME);

        List<DeleteDeniedAndAppRemoveSchedule> deletePushDenyAppUserScheduleList
            = scheduleService.getScheduleList();

        for (DeleteDeniedAndAppRemoveSchedule bean : deletePushDenyAppUserScheduleList) {

            int grpId = bean.getGrpId();
            long appId = bean.getAppId();

            jobDataMap.put(JobParamConstrants.GRP_ID, grpId);
            jobDataMap.put(JobParamConstrants.APP_ID, appId);
            // The date string changes only when the calendar day changes. Every firing on the same
            // day therefore gives the same eight-digit value, so an already-launched pair finds
            // its instance in the existence check below and is skipped.
            jobDataMap.put(JobParamConstrants.TIME, sdf.format(new Date()));

            JobParameters jobParameters = getJobParametersFromJobMap(jobDataMap);
            logger.info(new StringBuilder("JobParameters: {}").append(jobParameters).toString());

            if (logger.isDebugEnabled()) {
                logger.debug("Delete Denied And App Removed User param[{}]", jobParameters.toString());
            }

            try {
                // Only the repository existence check guards this launch; unlike the send
                // schedulers, there is no isRunning lookup. Each of the five catch clauses logs
                // the pair and lets the loop continue.
                boolean isExist = jobRepository.isJobInstanceExists(jobName, jobParameters);

                if (!isExist) {
                    JobExecution jobExecution = jobLauncher.run(jobLocator.getJob(jobName), jobParameters);

                    // getId on a JobExecution is the execution's id, which is what this log line
                    // reports as jobId.
                    long jobId = jobExecution.getId();

                    logger.info("Delete Denied And App Removed User job Launcher [jobId: {}]", jobId);
                } else {
                    logger.info("Delete Denied And App Removed User skip [GRP_ID: {}, APP_ID: {}] aleady running", grpId, appId);
                }
            } catch (JobExecutionAlreadyRunningException e) {
                logger.error("Delete Denied And App Removed User launch error [GRP_ID: {}, APP_ID: {}]", grpId, appId, e);
            } catch (JobRestartException e) {
                logger.error("Delete Denied And App Removed User launch error [GRP_ID: {}, APP_ID: {}]", grpId, appId, e);
            } catch (JobInstanceAlreadyCompleteException e) {
                logger.error("Delete Denied And App Removed User launch error [GRP_ID: {}, APP_ID: {}]", grpId, appId, e);
            } catch (JobParametersInvalidException e) {
                logger.error("Delete Denied And App Removed User launch error [GRP_ID: {}, APP_ID: {}]", grpId, appId, e);
            } catch (NoSuchJobException e) {
                logger.error("Delete Denied And App Removed User launch error [GRP_ID: {}, APP_ID: {}]", grpId, appId, e);
            }
        }
    }
}
