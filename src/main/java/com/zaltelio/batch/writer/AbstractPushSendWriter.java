/*
 * Abstract Spring Batch item writer for push sends that is also its own step listener. beforeStep
 * reads the job parameters and the schedule id, loads the app and message for them, and
 * initialises the shared send service. write then pushes each chunk through a fixed chain of
 * abstract steps: group, insert, send, record responses, handle failures, update schedule stats,
 * and optionally log agent results. afterStep closes the send service. SQL text for the steps is
 * injected through setters, and subclasses supply every step body.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.ProcType;
import com.zaltelio.batch.comm.SendType;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.SendService;
import com.zaltelio.batch.service.asp.impl.AgentServiceImpl;
import com.zaltelio.batch.service.asp.impl.AspIheartSmsService;
import com.zaltelio.rainboots.datastore.DataStore;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractPushSendWriter<T> implements ItemWriter<T>, StepExecutionListener {
    private static final Logger logger = LoggerFactory.getLogger(AbstractPushSendWriter.class);

    /**
     * Separate logger named "sendTraceLog", used by subclasses to write one trace line per send
     * result.
     */
    protected Logger  sendTraceLogger  = LoggerFactory.getLogger("sendTraceLog");

    protected static final String     USE                    = "Y";

    @Value("${un.active.publish}")
    protected boolean                 unActivePublish;
    @Value("${fail.gcm.resend}")
    protected boolean                 gcmResend;
    @Value("${use.realtime.wakeup.gcm}")
    protected boolean                 useWakeupGcm;

    protected boolean                   useTodaySendFilter  = true;

    @Autowired
    protected DataStore redisDataStore;

    protected App                       appInfo;
    /**
     * Set through the required setter, initialised with appInfo in beforeStep and closed in
     * afterStep, so one instance serves the whole step.
     */
    protected SendService               commonPushSendService;
    @Autowired
    protected JdbcTemplate              jdbcTemplate;
    @Autowired
    protected AspIheartSmsService       smsService;
    @Autowired
    protected PushInfoService<App, PushMsg>       pushInfoService;
    @Autowired
    protected AgentServiceImpl        agentService;


    // Batch parameter
    protected String                    sendType;
    /**
     * These batch fields are filled once per step in beforeStep and read by every chunk written
     * afterwards.
     */
    protected long                      grpId;
    protected long                      scheduleId;
    protected String                    fromPhone;
    protected String                    procType;
    /**
     * Stays "N" when the job parameter is absent, because beforeStep uses the same value as its
     * default.
     */
    protected String                    smsResendFlag          = "N";

    /**
     * The SQL strings below come from the setters; updateChangeToken takes the changed token and
     * then the request id, as bound in resetGCMPushToken.
     */
    protected String                    updateChangeToken;
    protected String                    updatePushStatInfo;
    protected String                    updateSendState;
    protected String                    updateSendTime;
    protected String                    insertTodaySendRaw;
    protected String                    insertUserMsg;
    protected PushMsg                   msgInfo;
    /**
     * Kept so subclasses can reach the running step after beforeStep has run.
     */
    protected StepExecution             stepExecution;
    @Value("${use.change.gcm.token.update}")
    protected boolean                   useChangeGcmToken;

    @Override
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        grpId = stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
        sendType = stepExecution.getJobParameters().getString(JobParamConstrants.SEND_TYPE, SendType.REALTIME);
        // The schedule id is read from the job execution context, not from the job parameters, so
        // it must already be stored there; ExecutionContext.getLong fails when the key is absent.
        scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
        // Defaults are applied here: sendType falls back to REALTIME, the resend flag to "N" and
        // procType to WEB.
        smsResendFlag = stepExecution.getJobParameters().getString(JobParamConstrants.SMS_RESEND_FLAG, "N");
        fromPhone = stepExecution.getJobParameters().getString(JobParamConstrants.FROM_PHONE);
        procType = stepExecution.getJobParameters().getString(JobParamConstrants.PROC_TYPE, ProcType.WEB);

        // App info has to be loaded before init, because init receives it.
        appInfo = pushInfoService.getAppInfo(grpId, true);
        msgInfo = pushInfoService.getMsgInfo(scheduleId);
        commonPushSendService.init(appInfo);
    }

    /**
     * Checked at the start of every chunk; returning true makes write skip the whole chunk.
     */
    protected abstract boolean isSendStop() throws NoSuchJobExecutionException, JobExecutionNotRunningException;


    protected abstract Map<Long, List<T>> classifyRawDataByMsgId(List<? extends T> rawData);
    protected abstract void insertUserMsg(List<? extends T> rawData);
    protected abstract void insertTodaySendRaw(List<? extends T> rawData);
    protected abstract List<PushResult> execute(Map<Long, List<T>> msgGroupMap, List<? extends T> rawData);

    @Override
    public void write(List<? extends T> rawData) throws Exception {
        logger.debug("start isSendStop()");

        // The stop check comes before any insert, so a stopped job leaves no rows for that chunk.
        if (isSendStop()) {
            logger.info("jobId {} is stop");
            return;
        }

        // Grouping runs first; execute receives both the per-message groups and the original list.
        Map<Long, List<T>> msgGroupMap = classifyRawDataByMsgId(rawData);
        insertUserMsg(rawData);
        insertTodaySendRaw(rawData);
        List<PushResult> resList = execute(msgGroupMap, rawData);
        // Only the failures returned here reach doFailResultList, while the schedule stats below
        // count the full result list.
        List<PushResult> failList =  updateSendRawResponse(resList);
        doFailResultList(failList);
        updateSendSchdlStat(resList);
        // Agent result logging happens only when procType is an agent send type.
        if(ProcType.isAgentSendType(procType)){
        	loggingAgentSendResult(resList);
        }
    }
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        logger.info("[afterStep] : {}", stepExecution.getExitStatus());
		// Guards against a service that was never injected before calling close.
		if (commonPushSendService != null) {
			commonPushSendService.close();
        }

        // The step's exit status is passed back unchanged.
        return stepExecution.getExitStatus();
    }
    protected abstract List<PushResult> updateSendRawResponse(List<PushResult> resList);
    protected abstract void doFailResultList(List<PushResult> failList);
    protected abstract void updateSendSchdlStat(List<PushResult> result);
    protected abstract void loggingAgentSendResult(List<PushResult> resList);

    /**
     * Does nothing unless the change-token flag is set; when it is, the bean's changed token is
     * written for its request id.
     */
    protected void resetGCMPushToken(PushResult bean){
        if(useChangeGcmToken) {
            jdbcTemplate.update(updateChangeToken,bean.getChangedToken(),bean.getRequestId());
            logger.info("change push token [pushToken:{}, sendRawId:{}]",bean.getChangedToken(),bean.getRequestId());
        }
    }

    public abstract void processSendResultInterfaceTable(List<PushResult> pushResList);

    public void setUpdateSendState(String updateSendState) {
        this.updateSendState = updateSendState;
    }

    public void setUpdatePushStatInfo(String updatePushStatInfo) {
        this.updatePushStatInfo = updatePushStatInfo;
    }

    public void setUpdateChangeToken(String updateChangeToken) {
        this.updateChangeToken = updateChangeToken;
    }

    public void setUpdateSendTime(String updateSendTime) {
        this.updateSendTime = updateSendTime;
    }

    public void setInsertTodaySendRaw(String insertTodaySendRaw) {
        this.insertTodaySendRaw = insertTodaySendRaw;
    }

    /**
     * Marked as required for container injection, because beforeStep and afterStep both depend on
     * this service.
     */
    @Required
    public void setCommonPushSendService(SendService commonPushSendService) {
        this.commonPushSendService = commonPushSendService;
    }

    public void setInsertUserMsg(String insertUserMsg) {
        this.insertUserMsg = insertUserMsg;
    }

}
