/*
 * Extends the from clause kept in the job execution context with a segment subquery. It reads the
 * schedule id from that context and fetches the schedule's segment target query text with
 * selectSegmentTargetQuery. It then qualifies the query's TB_ table names with the configured
 * database name and puts the result into the inner-query template at the
 * _REPLACE_SEGMENT_TARGET_QUERY_ marker. An earlier step must already have stored the schedule id
 * and the from clause in the job execution context.
 */
package com.zaltelio.batch.tasklet;

import com.zaltelio.batch.domain.JobParamConstrants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class AddSegmentFromClauseTasklet implements Tasklet {

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String selectSegmentTargetQuery;
	
	private String segmentInnerQueryFromCaluse;
	
	private String databaseName;
	
	private static Logger logger = LoggerFactory.getLogger(AddSegmentFromClauseTasklet.class);
	
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		ExecutionContext exeContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
		Long schdlId = exeContext.getLong(JobParamConstrants.SCHEDULE_ID);
		
		logger.debug("AddSegmentFromClauseTasklet... sechdlId: {}", schdlId);
		
		// queryForObject expects exactly one row, so a schedule with no stored target query, or
		// with several, makes this call throw.
		String segmentTargetQuery = jdbcTemplate.queryForObject(selectSegmentTargetQuery, String.class, new Object[] {schdlId});
		segmentTargetQuery = addDatabaseName(segmentTargetQuery);
		logger.debug("segmentTargetQuery ==> {}", segmentTargetQuery);
		String segmentInnerQueryFromCaluse = this.segmentInnerQueryFromCaluse.replace("_REPLACE_SEGMENT_TARGET_QUERY_", segmentTargetQuery);
		logger.debug("segmentInnerQueryFromCaluse ==> {}", segmentInnerQueryFromCaluse);
		
		String fromClause = exeContext.getString(JobParamConstrants.FROM_CLAUSE);
		// The subquery is appended to the stored clause, so running this step twice in one job
		// execution appends it twice.
		exeContext.put(JobParamConstrants.FROM_CLAUSE, fromClause+segmentInnerQueryFromCaluse);
		
		return RepeatStatus.FINISHED;
	}

	private String addDatabaseName(String segmentTargetQuery) {
		// Trimming writes back to the field, so every later call sees the trimmed name.
		databaseName = databaseName.trim();
		// If the database name already appears anywhere in the query, the query is returned
		// unchanged so the prefix is never doubled; otherwise, with name DB, "TB_A" becomes
		// "DB.TB_A".
		if (StringUtils.countOccurrencesOf(segmentTargetQuery,databaseName) > 0){
			return segmentTargetQuery;
		}
		return segmentTargetQuery.replaceAll("TB_",databaseName+".TB_");
	}
	
	public void setSelectSegmentTargetQuery(String selectSegmentTargetQuery) {
		this.selectSegmentTargetQuery = selectSegmentTargetQuery;
	}
	
	public void setSegmentInnerQueryFromCaluse(String segmentInnerQueryFromCaluse) {
		this.segmentInnerQueryFromCaluse = segmentInnerQueryFromCaluse;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
}
