/*
 * Keeps only the items with a non-empty customer ID and batch-inserts them into a temporary list
 * table using the SQL set through setInsertTmpListSql. The target ID is read from the job
 * parameters and the register ID from the job execution context, both through the StepExecution
 * that beforeStep stores. beforeStep must therefore run before write. The customer ID is stored
 * encrypted or plain depending on the cust.id.encrypt.use property.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.comm.security.ZaltelioEncryptor;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

/**
 * 파일에서 읽은 고객정보 중 고객 ID가 있는 건을 임시 대상 테이블에 저장
 * 
 *
 */
public class JdbcBatchTargetFileListWriter implements ItemWriter<SendRawUser>, StepExecutionListener {
	private static Logger logger = LoggerFactory.getLogger(JdbcBatchTargetFileListWriter.class);
	private String insertTmpListSql;

	private StepExecution stepExecution;
	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private ZaltelioEncryptor zaltelioEncryptor;

    @Value("${cust.id.encrypt.use}")
    protected boolean custIdEncryptUse;

    @Value("${cust.id.enc.key}")
    protected String pmsIdEncKey;

	/**
	 * insert rawdata
	 */
	@Override
	public void write(List<? extends SendRawUser> rawData) throws Exception {

		// isEmpty is true for both null and "". Example: a chunk of three items with one blank
		// customer ID gives a two-row batch.
		List<SendRawUser> readList = new ArrayList<SendRawUser>();

		for (SendRawUser user : rawData) {
			if (!StringUtils.isEmpty(user.getCustId())) {
				logger.debug("origin send raw user :" + user.toString());
				readList.add(user);
			} else {
				logger.debug("filtered send raw user :" + user.toString());
			}
		}

		// Both values are read again for every chunk rather than cached in beforeStep.
		Long targetId = stepExecution.getJobParameters().getLong(JobParamConstrants.TARGET_ID);
		String registerId = stepExecution.getJobExecution().getExecutionContext().getString(JobParamConstrants.REGISTER_ID);
		// An empty filtered list is still passed on, which produces a batch of zero rows.
		insertTmpList(targetId, registerId, readList);
	}

	/**
	 * insert tmp list by batch
	 *
	 * @param targetId
	 * @param registerId
	 * @param list
	 */
	public void insertTmpList(final Long targetId, final String registerId, final List<SendRawUser> list) {
		// Binds seven parameters per row. The target ID goes to 1 and 6, the customer ID to 2
		// (encrypted when enabled), name to 3, phone to 4 and register ID to 5. The customer ID is
		// bound again at 7, always in plain form.
		BatchPreparedStatementSetter sendListSetter = new BatchPreparedStatementSetter() {
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				ps.setLong(1, targetId);
                if(custIdEncryptUse) {
                    // Uses the static encrypt with the configured key; the injected encryptor
                    // field is not used for this call.
                    ps.setString(2, ZaltelioEncryptor.encrypt(list.get(i).getCustId(), pmsIdEncKey, false));
                } else {
                    ps.setString(2, list.get(i).getCustId());
                }
				ps.setString(3, list.get(i).getName());
				ps.setString(4, list.get(i).getPhone());
				ps.setString(5, registerId);
				ps.setLong(6, targetId);
				ps.setString(7, list.get(i).getCustId());
			}

			@Override
			public int getBatchSize() {
				return list.size();
			}
		};
		jdbcTemplate.batchUpdate(insertTmpListSql, sendListSetter);
	}

	public void setInsertTmpListSql(String insertTmpListSql) {
		this.insertTmpListSql = insertTmpListSql;
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		// Stored so that write can read job parameters and the execution context for each chunk.
		this.stepExecution = stepExecution;
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		return stepExecution.getExitStatus();
	}
}
