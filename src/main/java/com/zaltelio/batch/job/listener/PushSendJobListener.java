/*
 * Job listener that keeps a bulk push schedule's running flag and status in step with its job.
 * Before the job it sets the running flag for the schedule id taken from the job parameters. After
 * it, a failed run gets status "41". A stopped, stopping or unknown run gets status "32" or, when
 * the job left status "20" with auto-block on, a reservation delay written by the injected SQL.
 * The running flag is then cleared. Both the ScheduleService and the reservation SQL come in
 * through setters.
 */
package com.zaltelio.batch.job.listener;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.BulkSendSchedule;
import com.zaltelio.batch.service.ScheduleService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 *
 * 대량 Push 의 동작에 따라 스키쥴 상태를 변경한다.
 *
 *
 */
public class PushSendJobListener implements JobExecutionListener {

    /**
     * Hours in a day, used to count forward across midnight.
     */
    private static final int MAX_HOUR = 24;
    private Logger logger = LoggerFactory.getLogger(PushSendJobListener.class);
    private ScheduleService<BulkSendSchedule> sendScheduleService;
    /**
     * SQL text run in afterJob with three bound values, in order: the status "20", the delay in
     * hours and the schedule id.
     */
    private String updateReserveSchedule;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Value of AUTO_BLOCK_FLAG that turns on rescheduling by the block window.
     */
    private static final String USE = "Y";

    @Override
    public void beforeJob(JobExecution jobExecution) {
        //running 체크
        Long scheduleId = jobExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        sendScheduleService.setRunning(scheduleId, true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        // 실패 또는 중지 상태에 따라 스키쥴 상태 변경
        Long scheduleId = jobExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        if(jobExecution.getStatus() == BatchStatus.FAILED) {
            logger.info("====> BULK PUSH SEND (SCHELDULE:" + scheduleId + ") IS FAILED ");
            sendScheduleService.updateScheduleStatus(scheduleId, "41");
            
        } else if(jobExecution.getStatus() == BatchStatus.STOPPING || jobExecution.getStatus() == BatchStatus.STOPPED || jobExecution.getStatus() == BatchStatus.UNKNOWN) {
        	// A missing JOB_STATUS entry counts as "32", which leads to the plain stop branch
        	// below.
        	String jobStatus        = jobExecution.getExecutionContext().getString(JobParamConstrants.JOB_STATUS, "32");
        	logger.info("jobStatus : {}", jobStatus);
        	String autoBlockFlag 	= jobExecution.getJobParameters().getString(JobParamConstrants.AUTO_BLOCK_FLAG);
        	if ("20".equals(jobStatus) && USE.equals(autoBlockFlag)) {
    			int blockStartHour 	= 0;
    	        int blockEndHour 	= 0;
    	        // 예약 시각을 위한 현재 시각.
        		int currentHour 	= 0;
            	// 자동 집행 중단 시작 시간.
            	if(!StringUtils.isEmpty(jobExecution.getJobParameters().getString(JobParamConstrants.AUTO_BLOCK_START, "0"))) {
    	        	// The "0" default covers an absent parameter, and the empty check keeps 0 for
    	        	// an empty one.
    	        	blockStartHour = Integer.parseInt(jobExecution.getJobParameters().getString(JobParamConstrants.AUTO_BLOCK_START, "0"));
            	}
            	// 자동 집행 중단 종료 시간.
            	if(!StringUtils.isEmpty(jobExecution.getJobParameters().getString(JobParamConstrants.AUTO_BLOCK_END, "0"))) {
    	        	blockEndHour = Integer.parseInt(jobExecution.getJobParameters().getString(JobParamConstrants.AUTO_BLOCK_END, "0"));
            	}
            	
            	// Pattern "H" gives the hour of day from 0 to 23, as the block hours are.
            	SimpleDateFormat sdf = new SimpleDateFormat("H");
            	// Formatted in the JVM's default time zone, so the block hours are compared in
            	// that zone.
            	currentHour = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));
            	
            	// 현재 시각이 종료 시간 전이거나 시작 시간 이후이면 예약 처리 함.
            	if (blockEndHour > currentHour || blockStartHour <= currentHour) {
            		int reserveDifHour = 0;
            		
            		// 중단 시작 시간이 종료 시간보다 클 때 (자정을 넘는 구간)
            		if (blockStartHour > blockEndHour) {
            			// 현재 시각이 시작 시간 이후일 때
            			if (blockStartHour <= currentHour) {
            				// The window wraps midnight and the current hour is before midnight:
            				// start 22, end 6 and current 23 give 6 + (24 - 23) = 7 hours.
            				reserveDifHour = blockEndHour + (MAX_HOUR - currentHour);	
            			// 현재 시각이 종료 시간 전일 때
            			} else if (currentHour < blockEndHour) {
            				// For example, start 22, end 6 and current 3 give 6 - 3 = 3 hours.
            				reserveDifHour = blockEndHour - currentHour;
            			}
            			
            		// 중단 시작 시간이 종료 시간보다 작을 때
            		} else if (blockStartHour < blockEndHour) {
            			if (blockStartHour <= currentHour && currentHour < blockEndHour) {
            				// For example, start 9, end 18 and current 12 give 18 - 12 = 6 hours.
            				reserveDifHour = blockEndHour - currentHour;
            			}
            		}
            		jdbcTemplate.update(updateReserveSchedule, new Object[] {"20", reserveDifHour, scheduleId});
            	}
            	
        	} else {
	            logger.info("====> BULK PUSH SEND (SCHELDULE:" + scheduleId + ") IS STOP ");
	            sendScheduleService.updateScheduleStatus(scheduleId, "32");	            
        	}
        }
        // Runs for every final status, including COMPLETED, which changes nothing else here.
        sendScheduleService.setRunning(scheduleId, false);
    }

    public void setSendScheduleService(ScheduleService<BulkSendSchedule> sendScheduleService) {
        this.sendScheduleService = sendScheduleService;
    }

	public void setUpdateReserveSchedule(String updateReserveSchedule) {
		this.updateReserveSchedule = updateReserveSchedule;
	}
    
}
