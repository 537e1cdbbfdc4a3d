/*
 * Prepares an agent-triggered push send and hands its ids to later steps. When the job has no base
 * id, it creates message, send base, target schedule and send schedule rows, then links the base
 * to the agent campaign. Each new id is taken from a sequence. It then registers the message
 * content with the AMC server. Otherwise it looks up the existing schedule and message ids. Either
 * way it marks the send schedule ready, failing the job if no row changes, and stores the
 * campaign's min/max ids plus schedule and message ids in the job ExecutionContext.
 */
package com.zaltelio.batch.tasklet.asp;

import com.zaltelio.amc.client.AmcClient;
import com.zaltelio.amc.client.constant.ContentType;
import com.zaltelio.amc.client.model.Response;
import com.zaltelio.amc.client.model.request.ContentRequest;
import com.zaltelio.amc.client.model.response.Result;
import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.JobParamConstrants;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.UnexpectedJobExecutionException;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.transaction.annotation.Transactional;

/**
 * PushPia 배치의 초기 작업을 담당하는 Tasklet<br>
 * 1. 발송 스케줄 상태 변경 <br>
 * 2. 발송 건 시작아이디 - 종료아이디 조회<br>
 * 3. ExecutionContext에 min/max pk 값 저장 <br>
 */
public class InitAgentRequestTasklet implements Tasklet {
	
	protected Logger logger = LoggerFactory.getLogger(InitAgentRequestTasklet.class);
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	/**
	 * SQL texts supplied by the setters below. Each must declare its placeholders in the order the
	 * calling method binds them, and all must be set before execute runs.
	 */
	private String selectMinMaxId;
	private String updateSendSchdlReady;
	private String insertMsgByAgent;
	private String insertSendBaseByAgent;
	private String insertSendSchdlByAgent;
	private String selectSchdlIdMsgIdByAgent;
	private String updateBaseIdInfoAgentCamp;
	private String insertTargetSchdlByAgent;
	private String selectAppKeyInfo;
	private String selectMsgInfo;
	
	/**
	 * Base URI of the AMC server, read from the amc.base.url property. It is used only when new
	 * rows are created.
	 */
	@Value("${amc.base.url}")
	private String amcBaseUrl;
	
	
	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
		long _grpId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.GRP_ID);
		long _agentCampId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.AGENT_CAMP_ID);
		long _baseId = chunkContext.getStepContext().getStepExecution().getJobParameters().getLong(JobParamConstrants.BASE_ID);
		String mktFlag = chunkContext.getStepContext().getStepExecution().getJobParameters().getString(JobParamConstrants.MKT_FLAG);
		String popupFlag = chunkContext.getStepContext().getStepExecution().getJobParameters().getString(JobParamConstrants.POPUP_FLAG);
		// Ids are narrowed to int for the helpers below, so a value above Integer.MAX_VALUE wraps
		// in the cast.
		int grpId = (int) _grpId;
		int agentCampId = (int) _agentCampId;
		int baseId = (int) _baseId;
		long schdlId = 0;
		long msgId = 0;
		// A base id of zero or less means no send base exists yet, so the chain is built in
		// dependency order. The message id feeds the base, and the base id then feeds the target
		// schedule, the send schedule and the campaign link.
		if(baseId <= 0) {
			/* 1. MSG 생성 */
			msgId = registerMsg(agentCampId, popupFlag, mktFlag);
			/* 2. BASE 생성 */
			baseId = registerSendBase(agentCampId, grpId, msgId);
			registerTargetSchdl(baseId);
			/* 3. SCHDL 생성 */
			schdlId = registerSendSchdl(agentCampId, baseId);
			/* 4. AGENT_CAMP의 BASE_ID 업데이트 */
			updateAgentCamp(agentCampId, baseId);
			// AMC failures, including a null column reaching toString, are only logged and do not
			// fail the step.
			try {
				/* 5. AMC Msg Regist */
				List<Map<String, Object>> appKeyList = selectAppKeyInfo(grpId);
				Map<String, Object> msgInfoMap = selectMsgInfo(baseId);
				AmcClient client = AmcClient.newBuilder().setBaseUri(amcBaseUrl).setUseSecurity(false).build();
				ContentRequest req = new ContentRequest();
				// Every app key of the group becomes a channel key; an empty list adds none.
				for(Map<String,Object> appKeyMap : appKeyList) {
					req.addChannelKey(MapUtils.getString(appKeyMap, "APP_KEY"));
				}
				req.setContent(new StringBuilder(msgInfoMap.get("MSG_TEXT").toString())
						.append(" /** PUSH DELIMITER **/ ").append(msgInfoMap.get("RICH_PUSH_MSG").toString()).toString());
				req.setMsgKey(Long.toString(msgId));
				req.setTitle(new StringBuilder(msgInfoMap.get("PUSH_TITLE").toString()).append(" ").append(msgInfoMap.get("PUSH_MSG").toString()).toString());
				req.addParam("clientId", "pushpia");
				req.addParam("userId", msgInfoMap.get("USER_LOGIN").toString());
				req.setContentType(ContentType.PUSH);
				req.setTimeout(3000);
				
				// The returned result is logged but not inspected, so an error response still lets
				// the job proceed.
				Response<Result> amcResult = client.content.regist(req);
				logger.debug("[Agent Request] AMC Msg Regist : {}", req);
				logger.info("[Agent Response] AMC Msg Regist : {}", amcResult);
			} catch(Exception e) {
				logger.error("Agent AMC Msg Regist Error: {}",e);
			}
		} else {
			// queryForMap requires exactly one row for this base id and throws otherwise.
			// getLongValue yields 0 for a missing or non-numeric column.
			Map<String, Object> ids = selectSchdlIdMsgIdByAgent(baseId);
			msgId = MapUtils.getLongValue(ids, "MSG_ID");
			schdlId = MapUtils.getLongValue(ids, "SCHDL_ID");
			
		}

		/* 1. Check & update send_schdl status */
		int updateCnt = jdbcTemplate.update(updateSendSchdlReady, baseId);
		// Zero updated rows means the schedule for this base could not move to ready. The job then
		// stops with UnexpectedJobExecutionException before any ids are stored.
		if(updateCnt == 0)
		{
			throw new UnexpectedJobExecutionException(
                new StringBuilder("[Agent Request Init] Send schedule can not be run. Maybe now sending or so... baseId: [")
                .append(baseId).append("]").toString()
			);
		}
		
		/*  2. Get min/max id. */
		Map<String, Object> map = jdbcTemplate.queryForMap(selectMinMaxId, agentCampId);
		// Both ids default to 0 and keep that value only if the returned row map is empty;
		// otherwise each column is parsed from its string form.
		long minId = 0;
		long maxId = 0;
		if(MapUtils.isNotEmpty(map)) {
			minId = Long.parseLong(map.get("MIN_ID").toString());
			maxId = Long.parseLong(map.get("MAX_ID").toString());
		}
		// The ids go into the job-level ExecutionContext, not the step's, so other steps of this
		// job execution can read them.
		logger.debug("min :{}, max:{}",minId, maxId);
		
		/* 3. Set to executionContext */
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong("min.id", minId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong("max.id", maxId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.SCHEDULE_ID, schdlId);
		chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext().putLong(JobParamConstrants.MSG_ID, msgId);
		
		// FINISHED makes the tasklet run once per step execution.
		return RepeatStatus.FINISHED;
	}

	@Transactional
	private long registerMsg(final int agentCampId, final String popupFlag, final String mktFlag) throws Exception {
		// The id is drawn from the sequence before the insert so it can be bound into the row and
		// returned to link the base row.
		long nextId = jdbcTemplate.queryForObject("SELECT nextval('SEQ_MSG')", Long.class);
		int row = jdbcTemplate.update(insertMsgByAgent, new PreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setLong(1, nextId);
				ps.setString(2, popupFlag);
				ps.setString(3, mktFlag);
				ps.setInt(4, agentCampId);
			}
			
		});
		// Anything other than exactly one inserted row throws a bare Exception, failing the step
		// before later rows are created.
		if (row == 1) {
			return nextId;
		} else {
			throw new Exception();
		}
	}
	
	@Transactional
	private int registerSendBase(final int agentCampId, final int grpId,final long msgId) throws Exception {
		int nextId = jdbcTemplate.queryForObject("SELECT nextval('SEQ_SEND_BASE')", Integer.class);
		int row = jdbcTemplate.update(insertSendBaseByAgent, new PreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setInt(1, nextId);
				ps.setInt(2, grpId);
				ps.setInt(3, agentCampId);
				ps.setString(4, SendType.CAMPAIGN);
				ps.setLong(5, msgId);
			}
		});
		if (row == 1) {
			return nextId;
		} else {
			throw new Exception();
		}
	}
	
	@Transactional
	private long registerSendSchdl(final int agentCampId, final int baseId) throws Exception {
		long nextId = jdbcTemplate.queryForObject("SELECT nextval('SEQ_SEND_SCHDL')", Long.class);
		int row = jdbcTemplate.update(insertSendSchdlByAgent, new PreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setLong(1, nextId);
				ps.setInt(2, baseId);
				ps.setInt(3, agentCampId);
			}
		});
		if (row == 1) {
			return nextId;
		} else {
			throw new Exception();
		}
	}
	
	private void registerTargetSchdl(final int baseId) {
		// The affected-row count is not checked here, so inserting zero target rows passes
		// silently.
		jdbcTemplate.update(insertTargetSchdlByAgent, new PreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps) throws SQLException {
				ps.setLong(1, baseId);
			}
		});
	}
	
	private Map<String, Object> selectSchdlIdMsgIdByAgent(final int baseId) {
		return jdbcTemplate.queryForMap(selectSchdlIdMsgIdByAgent, baseId);
	}
	
	private void updateAgentCamp(final int agentCampId, final int baseId) throws Exception {
		// The base id is bound first and the agent campaign id second, so the SQL must take the
		// base id as its first placeholder. Zero updated rows throws.
		int row = jdbcTemplate.update(updateBaseIdInfoAgentCamp,baseId, agentCampId);
		if (row == 0) {
			throw new Exception();
		}
	}
	
	private List<Map<String, Object>> selectAppKeyInfo(final int grpId) {
		return jdbcTemplate.queryForList(selectAppKeyInfo, grpId);
	}
	
	private Map<String,Object> selectMsgInfo(final int baseId) {
		// This throws unless exactly one message row matches the base; the exception is caught by
		// the AMC block in execute.
		return jdbcTemplate.queryForMap(selectMsgInfo, baseId);
	}
	
	public void setSelectMinMaxId(String selectMinMaxId) {
		this.selectMinMaxId = selectMinMaxId;
	}

	public void setUpdateSendSchdlReady(String updateSendSchdlReady) {
		this.updateSendSchdlReady = updateSendSchdlReady;
	}
	
	public void setUpdateBaseIdInfoAgentCamp(String updateBaseIdInfoAgentCamp) {
		this.updateBaseIdInfoAgentCamp = updateBaseIdInfoAgentCamp;
	}

	public void setInsertMsgByAgent(String insertMsgByAgent) {
		this.insertMsgByAgent = insertMsgByAgent;
	}

	public void setInsertSendBaseByAgent(String insertSendBaseByAgent) {
		this.insertSendBaseByAgent = insertSendBaseByAgent;
	}

	public void setInsertSendSchdlByAgent(String insertSendSchdlByAgent) {
		this.insertSendSchdlByAgent = insertSendSchdlByAgent;
	}
	
	public void setSelectSchdlIdMsgIdByAgent(String selectSchdlIdMsgIdByAgent) {
		this.selectSchdlIdMsgIdByAgent = selectSchdlIdMsgIdByAgent;
	}

	public void setInsertTargetSchdlByAgent(String insertTargetSchdlByAgent) {
		this.insertTargetSchdlByAgent = insertTargetSchdlByAgent;
	}

	public void setSelectAppKeyInfo(String selectAppKeyInfo) {
		this.selectAppKeyInfo = selectAppKeyInfo;
	}

	public void setSelectMsgInfo(String selectMsgInfo) {
		this.selectMsgInfo = selectMsgInfo;
	}

	
	
}
