/*
 * Loads the chunk's send targets into a send list and updates target counts for the schedule.
 * beforeStep reads the target ID and request-targeting flag from the job parameters, and the
 * schedule ID, message ID, target type and retarget type from the execution context. write first
 * deletes push targets by target ID and customer ID when the target type is FILE. It then inserts
 * with one of two statements chosen by the retarget type and passes the chunk size with the
 * schedule ID to the count statements. Items marked as changed are counted across the step and
 * written in afterStep.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.RetargetSendRawUser;
import com.zaltelio.batch.domain.SendRawUser;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 발송 대상 정보를 적재하고 대상 건수를 갱신
 * 
 *
 */
public class JdbcTargetRawDataWriter implements ItemWriter<SendRawUser>, StepExecutionListener {

	Logger logger = LoggerFactory.getLogger(JdbcTargetRawDataWriter.class);

	// useYn
	private static final String USE = "Y";
	private static final String CHANGED = "Y";

	/**
	 * Compared to targetType ignoring case, so file also matches.
	 */
	protected static final String FILE = "FILE";

	private String insertSendListSql;
	private String insertRetargetedSendListSql;
	private String updateTargetListCountSql;
	private String updateRealTargetListCountSql;
	private String deletePushTarget;
	private String updateRetargetFilteredCountSql;
	private long targetId;
	private long scheduleId;
	private long msgId;

	private String targetType;
	private String reqTargetingFlag;
	private String retargetType;

	/**
	 * Incremented inside setValues during the retarget insert and never reset. It accumulates over
	 * every chunk and is written once in afterStep.
	 */
	private int retargetFillteredCnt = 0;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public void write(List<? extends SendRawUser> rawData) throws Exception {
		final List<? extends SendRawUser> realSendList = rawData;
		int iInsertSuccessCnt = 0;
		if(FILE.equalsIgnoreCase(this.targetType)) {
			// FILE이거면 삭제 쿼리 실행
			BatchPreparedStatementSetter pushResultRemoveSetter =
					new BatchPreparedStatementSetter() {
						@Override
						public void setValues(PreparedStatement ps, int i) throws SQLException {
							// Each row binds the target ID and the item's customer ID, so existing
							// targets for these customers are removed before the insert.
							ps.setLong(1, targetId);
							ps.setString(2, realSendList.get(i).getCustId());
						}
						@Override
						public int getBatchSize() {
							return realSendList.size();
						}
					};
			jdbcTemplate.batchUpdate(deletePushTarget, pushResultRemoveSetter);
		}

		// This match is case-sensitive. Any other value, including null, takes the retargeted
		// insert in the else branch.
		if("P".equals(this.retargetType)) {
			BatchPreparedStatementSetter sendListSetter = new BatchPreparedStatementSetter() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setLong(1, realSendList.get(i).getAppId());
					ps.setLong(2, realSendList.get(i).getAppUserId());
					ps.setString(3, realSendList.get(i).getName());
					ps.setString(4, realSendList.get(i).getPhone());
					ps.setString(5, realSendList.get(i).getToken());
					ps.setString(6, realSendList.get(i).getMsgTable());
					ps.setLong(7, scheduleId);
					// A null request UID is stored as an empty string instead of NULL, in both
					// insert variants.
					if(realSendList.get(i).getReqUid() != null)
						ps.setString(8, realSendList.get(i).getReqUid());
					else
						ps.setString(8, "");
					ps.setLong(9, msgId);
				}

				@Override
				public int getBatchSize() {
					return realSendList.size();
				}
			};

			jdbcTemplate.batchUpdate(insertSendListSql, sendListSetter);
		}
		else {
			BatchPreparedStatementSetter sendListSetter = new BatchPreparedStatementSetter() {

				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					ps.setLong(1, realSendList.get(i).getAppId());
					ps.setLong(2, realSendList.get(i).getAppUserId());
					ps.setString(3, realSendList.get(i).getName());
					ps.setString(4, realSendList.get(i).getPhone());
					ps.setString(5, realSendList.get(i).getToken());
					ps.setString(6, realSendList.get(i).getMsgTable());
					ps.setLong(7, scheduleId);
					if(realSendList.get(i).getReqUid() != null)
						ps.setString(8, realSendList.get(i).getReqUid());
					else
						ps.setString(8, "");
					ps.setLong(9, msgId);

					// This branch casts every item to RetargetSendRawUser. A customer ID change
					// wins over a master flag change when both are Y. Example: three items with a
					// changed customer ID, a changed master flag and no change get
					// (CUST_ID_CHANGED, 41), (MASTER_FLAG_CHANGED, 41) and (null, 00), and the
					// counter rises by 2.
					if(CHANGED.equals(((RetargetSendRawUser) realSendList.get(i)).getCustIdChanged())) {

						ps.setString(10, PushResponseConstants.CUST_ID_CHANGED);
						ps.setString(11, "41");

						retargetFillteredCnt++;

					}
					else if(CHANGED.equals(((RetargetSendRawUser) realSendList.get(i)).getMasterFlagChanged())) {

						ps.setString(10, PushResponseConstants.MASTER_FLAG_CHANGED);
						ps.setString(11, "41");

						retargetFillteredCnt++;

					}
					else {

						ps.setString(10, null);
						ps.setString(11, "00");
					}
				}

				@Override
				public int getBatchSize() {
					return realSendList.size();
				}

			};
			jdbcTemplate.batchUpdate(insertRetargetedSendListSql, sendListSetter);
		}

		// 총 건수 갱신
		iInsertSuccessCnt = rawData.size();
		jdbcTemplate.update(updateTargetListCountSql, iInsertSuccessCnt, scheduleId);
		// Y면 target  건수 넣어줌
		if(USE.equalsIgnoreCase(this.reqTargetingFlag)) {
			jdbcTemplate.update(updateRealTargetListCountSql, iInsertSuccessCnt, scheduleId);
		}
	}

	public void setUpdateTargetListCountSql(String updateTargetListCountSql) {
		this.updateTargetListCountSql = updateTargetListCountSql;
	}

	public void setInsertSendListSql(String insertSendListSql) {
		this.insertSendListSql = insertSendListSql;
	}

	public void setInsertRetargetedSendListSql(String insertRetargetedSendListSql) {
		this.insertRetargetedSendListSql = insertRetargetedSendListSql;
	}

	public void setUpdateRealTargetListCountSql(String updateRealTargetListCountSql) {
		this.updateRealTargetListCountSql = updateRealTargetListCountSql;
	}

	public void setUpdateRetargetFilteredCountSql(String updateRetargetFilteredCountSql) {
		this.updateRetargetFilteredCountSql = updateRetargetFilteredCountSql;
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {

		// Spring Batch calls afterStep whatever the outcome, so the step-wide filtered count is
		// written even when the step failed.
		jdbcTemplate.update(updateRetargetFilteredCountSql, retargetFillteredCnt, scheduleId);

		return stepExecution.getExitStatus();
	}

	@Override
	public void beforeStep(StepExecution stepExecution) {
		// schedule.id, target.type, retarget.type and msg.id must already be in the job execution
		// context. req.targeting.flag and target.id are read from the job parameters instead.
		targetId = stepExecution.getJobParameters().getLong(JobParamConstrants.TARGET_ID);
		scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
		targetType = stepExecution.getJobExecution().getExecutionContext().getString(JobParamConstrants.TARGET_TYPE);
		retargetType = stepExecution.getJobExecution().getExecutionContext().getString(JobParamConstrants.RETARGET_TYPE);
		msgId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.MSG_ID);
		reqTargetingFlag = stepExecution.getJobExecution().getJobParameters().getString(JobParamConstrants.REQ_TARGETING_FLAG);
	}

	public void setDeletePushTarget(String deletePushTarget) {
		this.deletePushTarget = deletePushTarget;
	}

}
