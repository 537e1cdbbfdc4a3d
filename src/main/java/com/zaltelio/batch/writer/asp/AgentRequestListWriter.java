/*
 * Writes a chunk of agent push requests. Each item is first sorted by whether it has an app user
 * and whether that user accepts normal or marketing pushes. Accepted items are inserted as send
 * rows, every item gets its processing flag updated and is logged through the agent service, and
 * rejected items are logged as failures grouped by reason. beforeStep must run before write, since
 * it fills the schedule id, message id and job parameters that write and its helpers bind into
 * SQL. When send rows were inserted, the send schedule is updated with their count, with timed
 * retries if that update touches no row.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.asp.AgentRequestRaw;
import com.zaltelio.batch.service.asp.impl.AgentServiceImpl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;

public class AgentRequestListWriter implements ItemWriter<AgentRequestRaw>, StepExecutionListener {

    private static Logger logger = LoggerFactory.getLogger(AgentRequestListWriter.class);

    private String insertAgentRequestSendRawSql;
    private String updateAgentRequestProcFlag;
    private String updateScheduleStatusSql;

    @Autowired
    protected AgentServiceImpl agentService;

    /**
     * Read from the job execution context in beforeStep and bound into every send-row insert;
     * schdlId also selects the schedule row to update.
     */
    private long schdlId;
    private long msgId;

    /**
     * Job parameters copied in beforeStep; clientId and appGrpKey go to the agent service logs,
     * while mktFlag chooses which consent flag write checks.
     */
    private String clientId;
    private String appGrpKey;
    private String mktFlag;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The retry loop stops once its counter passes this value, so at most six schedule updates run
     * in retrySendRequest.
     */
    private final int ALLOWED_RETRY_CNT = 5;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        schdlId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
        msgId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.MSG_ID);

        clientId = stepExecution.getJobParameters().getString(JobParamConstrants.AGENT_CLIENT_ID);
        appGrpKey = stepExecution.getJobParameters().getString(JobParamConstrants.APP_GRP_KEY);
        mktFlag = stepExecution.getJobParameters().getString(JobParamConstrants.MKT_FLAG);

        logger.debug("Start AgentRequestListWriter...");
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        logger.info("End AgentRequestListWriter...");
        // A null status leaves the step's exit status as it is.
        return null;
    }

    @Override
    public void write(List<? extends AgentRequestRaw> items) throws Exception {
        List<AgentRequestRaw> realTargetList = new ArrayList<AgentRequestRaw>();
        List<AgentRequestRaw> noPmsUserList = new ArrayList<AgentRequestRaw>();
        List<AgentRequestRaw> denyPushList = new ArrayList<AgentRequestRaw>();
        List<AgentRequestRaw> denyMktPushList = new ArrayList<AgentRequestRaw>();
        boolean isMktFlag = "Y".equals(mktFlag) ? true : false;

        for(AgentRequestRaw agentRequestRaw : items) {
            long appUserId = agentRequestRaw.getAppUserId();

            if(appUserId > 0) {
                // With the job's mktFlag not "Y", only the item's notiFlag is checked; with "Y",
                // only its mktFlag is. For example, in marketing mode an item with notiFlag "N"
                // and mktFlag "Y" still becomes a target.
                if(!isMktFlag && "N".equals(agentRequestRaw.getNotiFlag())) {
                    denyPushList.add(agentRequestRaw);
                } else if(isMktFlag && "N".equals(agentRequestRaw.getMktFlag())) {
                    denyMktPushList.add(agentRequestRaw);
                } else {
                    realTargetList.add(agentRequestRaw);
                }
            } else {
                // A user id of zero or below means the item has no app user, so it gets no send
                // row and is logged as a failure.
                noPmsUserList.add(agentRequestRaw);
            }
        }

        // The count is the number of batched statements, which equals the target list size, not
        // the affected row counts; it is zero when there are no targets.
        int targetCnt = updateSendRaw(realTargetList);

        // Every item of the chunk, including those rejected above, gets its processing flag
        // updated.
        updateProcFlag(items);

        agentService.logRegister(clientId, appGrpKey, msgId, items);

        agentService.logFail(clientId, appGrpKey, PushResponseConstants.NO_PMS_USER, noPmsUserList);
        agentService.logFail(clientId, appGrpKey, PushResponseConstants.DENY_PUSH, denyPushList);
        agentService.logFail(clientId, appGrpKey, PushResponseConstants.DENY_MKT_PUSH, denyMktPushList);

        logger.info("[Agent Request] log Fail... noPmsUserList: [{}], denyPushList: [{}], denyMktPushList: [{}]",
                    noPmsUserList.size(), denyPushList.size(), denyMktPushList.size());


        if(targetCnt > 0) {
            int uptResult = updateSendSchdlState(targetCnt);
            logger.info("[Agent Request] Update TB_SEND_SCHDL to be running... targetCnt: [" + targetCnt + "]");

            // Zero rows updated means no schedule row matched, so the update is retried.
            if(uptResult == 0) {
                retrySendRequest(targetCnt);
            }
        }
    }

    /**
     * Each attempt is followed by a one-minute sleep, including a successful attempt, so a call
     * holds the chunk for at least a minute. Attempts stop when one updates a row or when the
     * counter reaches 6; after six zero results the method returns without throwing.
     */
    private void retrySendRequest(int targetCnt) throws InterruptedException {

        boolean runFlag = true;
        int uptResult = 0, cnt = 0;

        do {
            uptResult = updateSendSchdlState(targetCnt);
            cnt++;
            logger.info("[Agent Request] Retry Update TB_SEND_SCHDL to be running... (" + cnt + ")");
            if(cnt > ALLOWED_RETRY_CNT) runFlag = false;
            Thread.sleep(1000*60);

        } while (uptResult == 0 && runFlag);
    }

    /**
     * Inserts one send row per target in a single JDBC batch; positions 1 to 7 must match the
     * placeholders of the configured insert SQL, and a null or empty list returns 0 without
     * touching the database.
     */
    private int updateSendRaw(final List<AgentRequestRaw> custIdList){
        if(CollectionUtils.isEmpty(custIdList)) return 0;

        int[] result = jdbcTemplate.batchUpdate(insertAgentRequestSendRawSql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                AgentRequestRaw agentRequestRaw = custIdList.get(i);

                ps.setInt(1, agentRequestRaw.getAppId());
                ps.setLong(2, agentRequestRaw.getAppUserId());
                ps.setString(3, agentRequestRaw.getPushToken());
                ps.setString(4, agentRequestRaw.getMsgTable());
                ps.setLong(5, schdlId);
                // The request id is bound as a string here, while updateProcFlag binds it as a
                // long.
                ps.setString(6, String.valueOf(agentRequestRaw.getRequestId()));
                ps.setLong(7, msgId);
            }

            @Override
            public int getBatchSize() {
                return custIdList.size();
            }
        });

        return result.length;
    }

    /**
     * Runs the configured flag update once per item, keyed by request id, as one batch; returns
     * the number of statements, or 0 for an empty list.
     */
    private int updateProcFlag(final List<? extends AgentRequestRaw> allList) {
        if(CollectionUtils.isEmpty(allList)) return 0;

        logger.info("updateProcFlag count: " + allList.size());
        int[] result = jdbcTemplate.batchUpdate(this.updateAgentRequestProcFlag, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                AgentRequestRaw agentRequestRaw =  allList.get(i);
                ps.setLong(1 , agentRequestRaw.getRequestId());
            }

            @Override
            public int getBatchSize() {
                return allList.size();
            }
        });
        return result.length;
    }

    private int updateSendSchdlState(final int targetCnt) {
        // Returns the affected row count; targetCnt is bound first and the schedule id second, so
        // the configured SQL must use that placeholder order.
        return jdbcTemplate.update(updateScheduleStatusSql, new PreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setInt(1, targetCnt);
                ps.setLong(2, schdlId);
            }
        });
    }

    public void setInsertAgentRequestSendRawSql(String insertAgentRequestSendRawSql) {
        this.insertAgentRequestSendRawSql = insertAgentRequestSendRawSql;
    }

    public void setUpdateAgentRequestProcFlag(String updateAgentRequestProcFlag) {
        this.updateAgentRequestProcFlag = updateAgentRequestProcFlag;
    }

    public void setUpdateScheduleStatusSql(String updateScheduleStatusSql) {
        this.updateScheduleStatusSql = updateScheduleStatusSql;
    }
}
