/*
 * Base class for Quartz jobs that launch Spring Batch jobs. On each firing, executeInternal first
 * calls init, which pulls the batch infrastructure and the application context out of the Quartz
 * scheduler context. init then resolves the thread pool bean and, if a name is set, the
 * ScheduleService bean. Only after that does it hand control to the subclass's scheduleExecute.
 * Subclasses put schedule fields into the job data map and use getJobParametersFromJobMap to turn
 * that map into JobParameters.
 */
package com.zaltelio.qrtz.schedule;

import com.zaltelio.batch.service.ScheduleService;
import com.zaltelio.comm.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobLocator;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.quartz.QuartzJobBean;

public abstract class AbstractScheduler<T> extends QuartzJobBean {
	
	private static Logger logger = LoggerFactory.getLogger(AbstractScheduler.class);
	
	protected JobLocator jobLocator;
	protected JobLauncher jobLauncher;
	protected JobRepository jobRepository;
	protected JobOperator jobOperator;
	
	protected ThreadPoolTaskExecutor excutor = null;
	
	protected ScheduleService<T> scheduleService;
	
	protected String scheduleServiceName;
	
	
	protected ApplicationContext ctx;
	
	/**
	 * init looks these objects up in the scheduler context under these keys and casts them without
	 * checking, so each entry must hold the matching type.
	 */
	protected final static String JOB_LOCATOR_CONTEXT_KEY	= "jobLocator";
    protected final static String JOB_LAUNCHER_CONTEXT_KEY	= "jobLauncher";
    protected final static String JOB_REPOSITORY_CONTEXT_KEY= "jobRepository";
    protected final static String JOB_OPERATOR_CONTEXT_KEY	= "jobOperator";
    protected final static String APPLICATION_CONTEXT_KEY= "applicationContext";
    protected static final String JOB_NAME = "jobName";
       
    @SuppressWarnings("unchecked")
	public void init(JobExecutionContext context) throws JobExecutionException {
    	try {
	        jobLocator 		= (JobLocator) context.getScheduler().getContext().get(JOB_LOCATOR_CONTEXT_KEY);
	        jobLauncher 	= (JobLauncher) context.getScheduler().getContext().get(JOB_LAUNCHER_CONTEXT_KEY);
	        jobRepository 	= (JobRepository) context.getScheduler().getContext().get(JOB_REPOSITORY_CONTEXT_KEY);
	        ctx 			= (ApplicationContext) context.getScheduler().getContext().get(APPLICATION_CONTEXT_KEY);
	        excutor			= ctx.getBean("threadPoolTaskExecutor", ThreadPoolTaskExecutor.class);
	        if ( logger.isDebugEnabled() ) {
	        	// The value logged is the pool's active thread count.
	        	logger.debug("threadPoolTaskExecutor queue size :{}", excutor.getThreadPoolExecutor().getActiveCount());
	        }
	        // scheduleService is only resolved when a name has been set. Otherwise it keeps its
	        // previous value, which is null at first, and subclasses call it directly.
	        if (!StringUtil.isNull(scheduleServiceName) ) {
	        	scheduleService=	(ScheduleService<T>) ctx.getBean(scheduleServiceName);
	        }
    	} catch (SchedulerException e) {
    		logger.error("Scheduler init error", e);
		}     
    }
    
    protected abstract void scheduleExecute(JobExecutionContext context) throws JobExecutionException;
    
    /**	 Quartz.executeJob->QuartzJobBean.execute-> executeInternal **/
	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		// This order is required because scheduleExecute reads the fields that init fills.
		init(context);
		scheduleExecute(context);
	}
	
	
	/** QuartzJobMap ==> BatchParam **/
	protected JobParameters getJobParametersFromJobMap(Map<String, Object> jobDataMap) {
		JobParametersBuilder builder = new JobParametersBuilder();
		for (Map.Entry<String, Object> entry : jobDataMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// Strings other than jobName become string parameters. The jobName string falls
			// through to the last branch and is dropped. Example: {jobName:"j", grpId:5 (Integer),
			// TIME:28333333L} gives two long parameters, grpId=5 and TIME=28333333.
			if (value instanceof String && !key.equals(JOB_NAME)) {
				builder.addString(key, (String) value);
			} else if (value instanceof Float || value instanceof Double) {
				// Float values are widened to double and Integer values to long. Null, Boolean,
				// Short and other types reach the final branch and are left out of the parameters.
				builder.addDouble(key, ((Number) value).doubleValue());
			} else if (value instanceof Integer || value instanceof Long) {
				builder.addLong(key, ((Number) value).longValue());
			} else if (value instanceof Date) {
				builder.addDate(key, (Date) value);
			} else {
				logger.debug("JobDataMap contains values which are not job parameters " + "(ignoring). [key:{}, value:{}]", key, value);
			}
		}
		// Each added parameter counts toward identity by default, so the whole set decides which
		// job instance isJobInstanceExists matches.
		return builder.toJobParameters();
	}

	/**
	 * QuartzJobBean also sets bean properties from matching entries in the merged job data map
	 * before executeInternal runs. A scheduleServiceName entry there therefore reaches this
	 * setter.
	 */
	@Autowired
	public void setScheduleServiceName(String scheduleServiceName) {
		this.scheduleServiceName = scheduleServiceName;
	}

}
