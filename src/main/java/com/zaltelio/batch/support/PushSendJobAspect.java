package com.zaltelio.batch.support;

import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Looks up running executions for configured job names that match the job in the first argument,
 * and lets the call go on only when there are none.
 */
public class PushSendJobAspect implements MethodInterceptor, InitializingBean {
	
	protected Logger logger = LoggerFactory.getLogger(PushSendJobAspect.class);

	private static final int JOB_IDX = 0;

	private List<String> jobNames;
	
	private JobExplorer jobExplorer;


	@Override
	public void afterPropertiesSet() throws Exception {
			// The explorer must be wired before use; a missing one fails at startup.
			Assert.notNull(jobExplorer);
	}
		
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object[] arguments = invocation.getArguments();
		
		// The first argument must be a Job, or the cast throws ClassCastException.
		Job job = (Job) arguments[JOB_IDX];
		
		for(String jobName : jobNames) {
			logger.error("jobName : {}", jobName);
			// Matching ignores case, but the lookup uses the configured spelling of the name.
			if (jobName.equalsIgnoreCase(job.getName())) {
				Set<JobExecution> jobExecutions = jobExplorer.findRunningJobExecutions(jobName);
				if(jobExecutions != null && !jobExecutions.isEmpty()) {
					throw new JobExecutionAlreadyRunningException("A job execution for this job is already running: " + jobName);
				}
			}
		}
		// Reached when no configured job of this name is running.
		return invocation.proceed();
	}
	
	public void setJobNames(List<String> jobNames) {
		this.jobNames = jobNames;
	}

	public void setJobExplorer(JobExplorer jobExplorer) {
		this.jobExplorer = jobExplorer;
	}

}
