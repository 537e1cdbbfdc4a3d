/*
 * Marks an event push as finished by setting status "40" on both the schedule and the send base.
 * The schedule id comes from the job execution context, under the key
 * AspInitEventPushSendStateTasklet writes. The base id comes from the job parameters. The two
 * updates run in sequence, and the second runs even if the first matched no rows.
 */
package com.zaltelio.batch.tasklet.asp;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

 /**
 *
 * Description : 푸시 전송 후 스케쥴 정보의 상태를 업데이트 한다.<br/>
 *
 *
 */
public class AspUpdateEventPushSendStateTasklet implements Tasklet {
	private static Logger logger = LoggerFactory.getLogger(AspUpdateEventPushSendStateTasklet.class);

	private String updateScheduleStatusSql;
	private String updateSendBaseStatus;

	@Autowired
	private JdbcTemplate jdbcTemplate;


	@Override
	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		// Reading from the execution context means a preceding step must have stored SCHEDULE_ID
		// there, or this read fails.
		long scheduleId = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext()
				.getLong(JobParamConstrants.SCHEDULE_ID);

		long baseId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.BASE_ID);

		// Binds the status first and then the id; updateSendBaseStatus below uses the same order.
		int updateCount = jdbcTemplate.update(updateScheduleStatusSql, new Object[]{"40", scheduleId});
		logger.debug("update {}, count : {}, scheduleId : {}", updateScheduleStatusSql, updateCount, scheduleId);


		// updateCount is reused here, so the schedule update's count is only visible in the
		// earlier debug log.
		updateCount = jdbcTemplate.update(updateSendBaseStatus, new Object[] {"40", baseId});
		logger.debug("update {}, count : {} baseId : {}", updateSendBaseStatus, updateCount, baseId);

		return RepeatStatus.FINISHED;
	}

	public  void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
		this.updateScheduleStatusSql = updateScheduleStatusSql;
	}

	public void setUpdateSendBaseStatus(String updateSendBaseStatus) {
		this.updateSendBaseStatus = updateSendBaseStatus;
	}

}
