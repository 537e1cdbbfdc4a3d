/*
 * Marks the agent request schedule for the job's base id as running when a job starts and clears
 * that mark when it ends, then runs an injected SQL update bound to the job's campaign id. The
 * update runs after every job end, whatever the exit status. The schedule service and the SQL text
 * arrive through setters and the JdbcTemplate through autowiring, so all three must be in place
 * before the first job runs.
 */
package com.zaltelio.batch.job.listener.asp;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.schedule.AgentRequestSchedule;
import com.zaltelio.batch.service.ScheduleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobExecutionListener;
import org.springframework.batch.core.JobParameters;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Holds the send base from the "base.id" job parameter (the key the scheduler asks with) in the
 * running state while the job lives, then runs a configured update for the campaign.
 */
public class AgentRequestJobListener implements JobExecutionListener {
    private Logger logger = LoggerFactory.getLogger(AgentRequestJobListener.class);

    private ScheduleService<AgentRequestSchedule> agentRequestScheduleService;
    /**
     * SQL statement run in afterJob with exactly one bind argument, the AGENT_CAMP_ID job
     * parameter, so it needs one positional placeholder.
     */
    private String updateAgentTargetingSeq;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        // Both callbacks key the schedule by the same BASE_ID parameter, so the flag set here is
        // the one cleared in afterJob.
        agentRequestScheduleService.setRunning(jobParameters.getLong(JobParamConstrants.BASE_ID), true);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        JobParameters jobParameters = jobExecution.getJobParameters();
        // Read from the job parameters, so the campaign id is fixed when the job is launched and
        // is not derived from anything the job itself does.
        Long agentCampId = jobParameters.getLong(JobParamConstrants.AGENT_CAMP_ID);

        // Cleared before the update so that an exception thrown by the update still leaves the
        // schedule no longer running.
        agentRequestScheduleService.setRunning(jobParameters.getLong(JobParamConstrants.BASE_ID), false);

        logger.info("Agent Request job is stopped... (agentCampId:" + agentCampId + ")");

        // Runs for COMPLETED, FAILED and every other final status alike, since no status check
        // comes before it.
        jdbcTemplate.update(updateAgentTargetingSeq, agentCampId);

    }

    public void setAgentRequestScheduleService(ScheduleService<AgentRequestSchedule> agentRequestScheduleService) {
        this.agentRequestScheduleService = agentRequestScheduleService;
    }

    public void setUpdateAgentTargetingSeq(String updateAgentTargetingSeq) {
        this.updateAgentTargetingSeq = updateAgentTargetingSeq;
    }

}
