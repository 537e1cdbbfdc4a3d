/*
 * Deletes Spring Batch job metadata for each job execution row in the chunk using six injected
 * DELETE statements, each run as one JDBC batch over the whole chunk. Five statements are bound
 * with the row's job execution ID and the last with its job instance ID, one parameter each. They
 * run in the order step execution context, job execution context, step execution, job parameters,
 * job execution and then job instance. This follows the Spring Batch schema, where child rows must
 * go before the rows they reference.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.domain.BatchJobExeRow;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JdbcBatchJobRemover
 * 배치 Job 실행 정보 삭제
 * 
 *
 */
public class JdbcBatchJobRemover implements ItemWriter<BatchJobExeRow> {

	Logger logger = LoggerFactory.getLogger(JdbcBatchJobRemover.class);

	@Autowired
	private JdbcTemplate jdbcTemplate;

    private String deleteBatchJobExecutionContext;
    private String deleteBatchJobExecutionParam;
    private String deleteBatchJobExecution;
    private String deleteBatchJobInstance;
    private String deleteStepExecutionContext;
    private String deleteStepExecution;

    /**
     * delete batch job execution and instance data
     *
     * @param rawData
     * @throws Exception
     */
    @Override
    public void write(List<? extends BatchJobExeRow> rawData) throws Exception {

        logger.debug("JdbcBatchJobRemover start");

        // Final alias so the anonymous setters below can read the chunk.
        final List<? extends BatchJobExeRow> removeJobInfoList = rawData;
        // Produces one batch entry per item and binds that item's job execution ID as the only
        // parameter.
        BatchPreparedStatementSetter jobExecutionSetter = new BatchPreparedStatementSetter() {

            @Override
            public int getBatchSize() {
                return removeJobInfoList.size();
            }

            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setLong(1, removeJobInfoList.get(i).getJobExecutionId());
            }

        };

        // Uses the same batch size but binds the job instance ID. If two rows share an instance,
        // that ID appears twice in the batch.
        BatchPreparedStatementSetter jobInstanceSetter = new BatchPreparedStatementSetter() {
            @Override
            public int getBatchSize() {
                return removeJobInfoList.size();
            }

            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setLong(1, removeJobInfoList.get(i).getJobInstanceId());
            }

        };
        // Each statement finishes for the whole chunk before the next one starts. All six run
        // inside the step's chunk transaction, because Spring Batch calls write within it.
        jdbcTemplate.batchUpdate(deleteStepExecutionContext, jobExecutionSetter);
        jdbcTemplate.batchUpdate(deleteBatchJobExecutionContext, jobExecutionSetter);
        jdbcTemplate.batchUpdate(deleteStepExecution, jobExecutionSetter);
        jdbcTemplate.batchUpdate(deleteBatchJobExecutionParam, jobExecutionSetter);
        jdbcTemplate.batchUpdate(deleteBatchJobExecution, jobExecutionSetter);
        // The instance goes last, after every execution row that points to it has already been
        // deleted above.
        jdbcTemplate.batchUpdate(deleteBatchJobInstance, jobInstanceSetter);

        logger.debug("JdbcBatchJobRemover commit!");
    }

    public void setDeleteStepExecutionContext(String deleteStepExecutionContext) {
        this.deleteStepExecutionContext = deleteStepExecutionContext;
    }

    public void setDeleteStepExecution(String deleteStepExecution) {
        this.deleteStepExecution = deleteStepExecution;
    }

    public void setDeleteBatchJobExecutionContext(String deleteBatchJobExecutionContext) {
        this.deleteBatchJobExecutionContext = deleteBatchJobExecutionContext;
    }

    public void setDeleteBatchJobExecution(String deleteBatchJobExecution) {
        this.deleteBatchJobExecution = deleteBatchJobExecution;
    }

    public void setDeleteBatchJobInstance(String deleteBatchJobInstance) {
        this.deleteBatchJobInstance = deleteBatchJobInstance;
    }

    public void setDeleteBatchJobExecutionParam(String deleteBatchJobExecutionParam) {
        this.deleteBatchJobExecutionParam = deleteBatchJobExecutionParam;
    }

}
