/*
 * Runs one Spring Batch step that reads a single id with a configured query, reruns that query a
 * number of times fixed by its gap to startUserId, and logs the last value read. Both properties
 * come from setters before the step runs.
 */
package test.com.humuson.batch.tasklet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class InitDummyUserTasklet implements Tasklet {
	private static Logger logger = LoggerFactory.getLogger(InitDummyUserTasklet.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate; 
	
	private String selectAppUserId;
	private long startUserId;
	
	/**
	 * 조회된 appUserId부터 startUserId에 이를 때까지 selectAppUserId 쿼리를 반복 실행한다.
	 */
	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		long startId=jdbcTemplate.queryForObject(selectAppUserId, Long.class);
		// The bound comes only from the first result, because reassigning startId inside the loop
		// does not move i. If the first query returns 10 and startUserId is 13, three more queries
		// run. If it returns 13 or more, none do.
		for(long i=startId; i<startUserId; i++) {
			startId=jdbcTemplate.queryForObject(selectAppUserId, Long.class);
		}
		logger.info("dummy user start appUserId:{}", startId);
		return RepeatStatus.FINISHED;
	}

	public void setStartUserId(long startUserId) {
		this.startUserId = startUserId;
	}

	public void setSelectAppUserId(String selectAppUserId) {
		this.selectAppUserId = selectAppUserId;
	}
	

}
