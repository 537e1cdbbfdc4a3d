/*
 * Writes agent push log rows through JdbcTemplate, using four SQL strings injected by setters:
 * register, log-type switch, failure result and arrive. Each list method returns at once on a null
 * or empty list. Otherwise it runs one batch with a statement per element and binds values by
 * fixed position. logSwitchSend and logSwitchArrive bind the new type first and REGISTER last, and
 * logArrive binds ARRIVE first and SEND last. The single-user logFail writes one row with a plain
 * update.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.comm.AgentLogType;
import com.zaltelio.batch.domain.Feedback;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.domain.asp.AgentRequestRaw;
import com.zaltelio.batch.service.asp.AgentService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;

public class AgentServiceImpl implements AgentService {
	/**
	 * Each SQL string must be set before the method that uses it runs, and its placeholders must
	 * follow the positional bindings below.
	 */
	private String logRegisterSql, switchLogTypeSql, logFailResultSql, logArriveSql;

	@Autowired
	protected JdbcTemplate jdbcTemplate;

	@Override
	public void logRegister(final String clientId, final String appGroupKey, final long msgId, final List<? extends AgentRequestRaw> result) {
		// CollectionUtils.isEmpty is true for null as well as for an empty list, so neither case
		// sends a batch.
		if(CollectionUtils.isEmpty(result)) return;
		// One batch entry per list element. Bind order must match logRegisterSql: clientId,
		// appGroupKey, message key, send key, type G, cust id, msgId, app user id.
		jdbcTemplate.batchUpdate(logRegisterSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				// getBatchSize returns result.size(), so i runs from 0 to size-1 and get(i) visits
				// each element once.
				AgentRequestRaw agentRequestRaw = result.get(i);
				ps.setString(1, clientId);
				ps.setString(2, appGroupKey);
				ps.setString(3, agentRequestRaw.getMessageKey());
				ps.setString(4, agentRequestRaw.getSendKey());
				ps.setString(5, AgentLogType.REGISTER);
				ps.setString(6, agentRequestRaw.getCustId());
				ps.setLong(7, msgId);
				ps.setLong(8, agentRequestRaw.getAppUserId());
				
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
	}
	@Override
	public void logRegister(final String bizId, final List<? extends RealtimeUser> result) {
		if(CollectionUtils.isEmpty(result)) return;
		// Same logRegisterSql as the other overload, but clientId and msgId come from each user and
		// slot 2 takes bizId.
		jdbcTemplate.batchUpdate(logRegisterSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				RealtimeUser realtimeUser = result.get(i);
				ps.setString(1, realtimeUser.getClientId());
				ps.setString(2, bizId);
				ps.setString(3, realtimeUser.getMessageKey());
				ps.setString(4, realtimeUser.getSendKey());
				ps.setString(5, AgentLogType.REGISTER);
				ps.setString(6, realtimeUser.getCustId());
				ps.setLong(7, realtimeUser.getMsgId());
				ps.setLong(8, realtimeUser.getAppUserId());
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
	}
	
	@Override
	public void logSwitchSend(final List<PushResult> result) {
		if(CollectionUtils.isEmpty(result)) return;
		// switchLogTypeSql is shared with logSwitchArrive; the two differ only in slot 1, which
		// takes SEND here and ARRIVE there.
		jdbcTemplate.batchUpdate(switchLogTypeSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				PushResult pushResult = result.get(i);
				ps.setString(1, AgentLogType.SEND);
				// The return code fills both slot 2 and slot 3.
				ps.setString(2, pushResult.getReturnCode());
				ps.setString(3, pushResult.getReturnCode());
				ps.setLong(4, pushResult.getMsgId());
				ps.setLong(5, pushResult.getAppUserId());
				ps.setString(6, AgentLogType.REGISTER);
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
	}
	

	@Override
	public void logSwitchArrive(final List<PushResult> result) {
		if(CollectionUtils.isEmpty(result)) return;
		jdbcTemplate.batchUpdate(switchLogTypeSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				PushResult pushResult = result.get(i);
				ps.setString(1, AgentLogType.ARRIVE);
				ps.setString(2, pushResult.getReturnCode());
				ps.setString(3, pushResult.getReturnCode());
				ps.setLong(4, pushResult.getMsgId());
				ps.setLong(5, pushResult.getAppUserId());
				ps.setString(6, AgentLogType.REGISTER);
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
	}
	

	
	@Override
	public void logFail(final String bizId, final RealtimeUser realtimeUser, final String pushResultCode) {
		// A null user is skipped, and this single-row form uses update rather than batchUpdate, so
		// it writes one statement.
		if(realtimeUser == null) return;
		jdbcTemplate.update(logFailResultSql, new PreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setString(1, realtimeUser.getClientId());
				ps.setString(2, bizId);
				ps.setString(3, realtimeUser.getMessageKey());
				ps.setString(4, realtimeUser.getSendKey());
				// Slot 5 takes ARRIVE in both logFail forms.
				ps.setString(5, AgentLogType.ARRIVE);
				ps.setString(6, realtimeUser.getCustId());
				// pushResultCode fills both slot 7 and slot 8.
				ps.setString(7, pushResultCode);
				ps.setString(8, pushResultCode);
			}
		});
		
	}
	
	@Override
	public void logFail(final String clientId, final String appGroupKey, final String resultCode, final List<? extends AgentRequestRaw> result) {
		if(CollectionUtils.isEmpty(result)) return;
		// Slots 1 and 2 take clientId and appGroupKey, where the single-user form binds the user's
		// clientId then bizId; slot 6 takes the target.
		jdbcTemplate.batchUpdate(logFailResultSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				AgentRequestRaw agentRequestRaw = result.get(i);
				ps.setString(1, clientId);
				ps.setString(2, appGroupKey);
				ps.setString(3, agentRequestRaw.getMessageKey());
				ps.setString(4, agentRequestRaw.getSendKey());
				ps.setString(5, AgentLogType.ARRIVE);
				ps.setString(6, agentRequestRaw.getTarget());
				// resultCode fills both result-code slots.
				ps.setString(7, resultCode);
				ps.setString(8, resultCode);
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
		
	}

	@Override
	public void logArrive(final List<Feedback> result) {
		if(CollectionUtils.isEmpty(result)) return;
		// Keyed by each feedback's send raw id in slot 5, this binds ARRIVE, the receive time and
		// the return code twice, with SEND last.
		jdbcTemplate.batchUpdate(logArriveSql, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				Feedback feedback = result.get(i);
				ps.setString(1, AgentLogType.ARRIVE);
				ps.setString(2, feedback.getRecvTime());
				// String.valueOf binds the return code as text, so 200 is bound as "200".
				ps.setString(3, String.valueOf(feedback.getReturnCode()));
				ps.setString(4, String.valueOf(feedback.getReturnCode()));
				ps.setLong(5, feedback.getSendRawId());
				ps.setString(6, AgentLogType.SEND);
			}
			
			@Override
			public int getBatchSize() {
				return result.size();
			}
		});
	}

	/**
	 * Each of these SQL setters must receive a statement whose placeholders match the positions
	 * bound by the methods that use it.
	 */
	public void setLogRegisterSql(String logRegisterSql) {
		this.logRegisterSql = logRegisterSql;
	}
	public void setLogFailResultSql(String logFailResultSql) {
		this.logFailResultSql = logFailResultSql;
	}
	public void setSwitchLogTypeSql(String switchLogTypeSql) {
		this.switchLogTypeSql = switchLogTypeSql;
	}
	
	public void setLogArriveSql(String logArriveSql) {
		this.logArriveSql = logArriveSql;
	}
	
}
