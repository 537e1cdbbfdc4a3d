package com.zaltelio.qrtz.schedule;

import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The program's own root context (one cached context for every test) against the tests' database,
 * and a way to fire a Quartz job now, as its trigger would.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jobs/quartz-job-launcher-context.xml")
public abstract class AbstractJobTest {

	@Autowired
	protected JdbcTemplate jdbcTemplate;
	@Autowired
	protected Scheduler quartzScheduler;
	@Autowired
	protected JobExplorer jobExplorer;

	/** Every test starts from empty project tables, since many jobs read whole tables. */
	@Before
	public void emptyTables() {
		jdbcTemplate.execute("DO $$ BEGIN EXECUTE (SELECT 'TRUNCATE ' || string_agg(tablename, ', ') FROM pg_tables"
				+ " WHERE schemaname = current_schema() AND tablename LIKE 'tb\\_%'); END $$");
	}

	/**
	 * Fires the Quartz job named jobDetailName and waits until the run of the batch job jobName that
	 * it launched has ended; returns that run.
	 */
	protected JobExecution fire(String jobDetailName, String jobName) throws Exception {
		long lastInstanceId = lastInstanceId(jobName);
		quartzScheduler.triggerJob(JobKey.jobKey(jobDetailName));
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			if (lastInstanceId(jobName) > lastInstanceId) {
				JobExecution execution = jobExplorer.getLastJobExecution(
						jobExplorer.getLastJobInstance(jobName));
				if (execution != null && execution.getEndTime() != null) {
					return execution;
				}
			}
		}
		throw new AssertionError(jobName + " was not launched or did not end");
	}

	private long lastInstanceId(String jobName) {
		List<JobInstance> last = jobExplorer.findJobInstancesByJobName(jobName, 0, 1);
		return last.isEmpty() ? 0 : last.get(0).getInstanceId();
	}
}
