package com.zaltelio.qrtz.schedule;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobInstance;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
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
	/** ENC_2_PA of an iOS app whose PUSH_CERT is the APNs stand-in's client certificate apns-client.p12 */
	@Value("#{T(com.zaltelio.comm.security.ZaltelioEncryptor).encrypt('${gateways.apns.client.password}', '${enc.key}', true)}")
	protected String apnsClientPassword;

	/** The stand-in answer files that this test changed, with their content before (null: no file). */
	private final Map<Path, byte[]> answerFiles = new HashMap<>();

	/** Every test starts from empty project tables, since many jobs read whole tables. */
	@Before
	public void emptyTables() {
		jdbcTemplate.execute("DO $$ BEGIN EXECUTE (SELECT 'TRUNCATE ' || string_agg(tablename, ', ') FROM pg_tables"
				+ " WHERE schemaname = current_schema() AND tablename LIKE 'tb\\_%'); END $$");
	}

	@After
	public void restoreAnswerFiles() throws IOException {
		for (Map.Entry<Path, byte[]> file : answerFiles.entrySet()) {
			if (file.getValue() == null) {
				Files.deleteIfExists(file.getKey());
			} else {
				Files.write(file.getKey(), file.getValue());
			}
		}
	}

	/** Adds lines to a GCM/APNs stand-in's answer file (gateways.* settings) for this test only. */
	protected void answer(String file, String... lines) throws IOException {
		Path path = Paths.get(file);
		if (!answerFiles.containsKey(path)) {
			answerFiles.put(path, Files.exists(path) ? Files.readAllBytes(path) : null);
		}
		Files.write(path, ("\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	protected long count(String sql, Object... args) {
		return jdbcTemplate.queryForObject(sql, Long.class, args);
	}

	protected String row(String sql, Object... args) {
		return jdbcTemplate.queryForObject(sql, String.class, args);
	}

	/** The values of a one-column query, as "[a, b]". */
	protected String rows(String sql, Object... args) {
		return jdbcTemplate.queryForList(sql, String.class, args).toString();
	}

	/** SEND_STATE/PUSH_RESULT_CD of a schedule's send rows, by id. */
	protected String sendStates(long scheduleId) {
		return rows("SELECT SEND_STATE || '/' || COALESCE(PUSH_RESULT_CD, '') FROM TB_SEND_RAW WHERE SCHDL_ID = ? ORDER BY ID", scheduleId);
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

	/** fire() at the start of the next bucketMillis bucket: schedulers that tell runs apart by a time bucket refuse a second run in one. */
	protected JobExecution fireInNextBucket(String jobDetailName, String jobName, long bucketMillis) throws Exception {
		Thread.sleep(bucketMillis - System.currentTimeMillis() % bucketMillis);
		return fire(jobDetailName, jobName);
	}

	private long lastInstanceId(String jobName) {
		List<JobInstance> last = jobExplorer.findJobInstancesByJobName(jobName, 0, 1);
		return last.isEmpty() ? 0 : last.get(0).getInstanceId();
	}
}
