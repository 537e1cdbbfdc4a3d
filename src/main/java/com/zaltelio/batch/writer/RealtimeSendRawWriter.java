/*
 * Turns each chunk of realtime target users into send-raw rows for one schedule and picks the
 * message id each row points to. beforeStep loads the schedule's message and chooses a mode. For a
 * bulk message it inserts one new message up front, and every row shares that msgId. For a
 * one-to-one message, write resolves an id per user through a per-step msgUid cache. write then
 * flags the queue rows, inserts the raw rows, adds the insert count to the schedule and, for agent
 * proc types, registers the chunk with the agent service; afterStep publishes the schedule's
 * highest send-raw id.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.ProcType;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.RealtimeUser;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.asp.impl.AgentServiceImpl;
import com.zaltelio.batch.util.PushMsgUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Realtime Push sendRaw insert
 * 
 * PopupContent Html Link(a href) 추출 및 msgUid별 msgId 캐시
 */
public class RealtimeSendRawWriter implements ItemWriter<RealtimeUser>, StepExecutionListener {
    private static final Logger logger = LoggerFactory.getLogger(RealtimeSendRawWriter.class);

    protected String updateSendQue;
    protected String updateSendSchdl;
    protected String insertSendRaw;
    protected String selectMaxSendRawId;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected PushInfoService<App, PushMsg> pushInfoService;
    protected PushMsg msgInfo;

    protected long scheduleId;
    /**
     * Starts as the MSG_ID job parameter, and for a bulk message beforeStep replaces it with the
     * new message's id; it is bound to every raw row when no per-user ids were built.
     */
    protected long msgId;
    protected long baseId;
    protected long grpId;
    protected String sendType;
    protected String procType;
    protected String bizId;

    @Autowired
    protected AgentServiceImpl agentService;

    // msgUid -> msgId map
    protected Map<String, Long> msgHashCodeMap;
    // One2One Message인가
    protected boolean isOne2One = false;

    /**
     * Runs updateSendQue once per user in a single JDBC batch, binding only the user's id. The
     * elapsed time is logged even when the batch throws, and the exception still reaches write.
     */
    protected void updateSendQueTargetFlag(final List<? extends RealtimeUser> rawData) {
        final long startTime = System.currentTimeMillis();
        try {
            BatchPreparedStatementSetter sendQueSetter = new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    logger.debug("{}, {}", updateSendQue, rawData.get(i).getId());
                    ps.setLong(1, rawData.get(i).getId());
                }

                @Override
                public int getBatchSize() {
                    return rawData.size();
                }
            };
            jdbcTemplate.batchUpdate(updateSendQue, sendQueSetter);
        } finally {
            logger.info("update TB_SEND_QUE elapsedTime:{} count:{}", (System.currentTimeMillis() - startTime), rawData.size());
        }
    }

    /**
     * Builds one parameter array per user. An empty msgIds means every row gets the shared msgId,
     * otherwise the id at the same index is used, so msgIds needs one entry per user. The result
     * is the number of batch statements, or, after a batch failure, the sum of rows reported by
     * single updates.
     */
    protected synchronized int insertSendRawList(final List<? extends RealtimeUser> rawData, List<Long> msgIds) {
        final long startTime = System.currentTimeMillis();
        int insertCount = 0;
        try {
            List<Object[]> params = new ArrayList<Object[]>();
            int idx = 0;
            for (RealtimeUser user : rawData) {
                if (msgIds.isEmpty()) {
                    params.add(new Object[] { user.getAppId(), user.getAppUserId(), user.getName(), user.getPhone(), user.getToken(), user.getMsgTable(), scheduleId, user.getReqUid(), msgId });
                } else {
                    params.add(new Object[] { user.getAppId(), user.getAppUserId(), user.getName(), user.getPhone(), user.getToken(), user.getMsgTable(), scheduleId, user.getReqUid(), msgIds.get(idx) });
                }
                idx++;

            }
            try {
                int[] res = jdbcTemplate.batchUpdate(insertSendRaw, params);
                insertCount = res.length;
                return insertCount;
            } catch (Exception e) {
                // 일부 에러 발생시 여기서 1건씩 인서트(try/catch)
                logger.error("sendRaw batch insert fail");
                insertCount = 0;
                // Fallback after any batch failure: every row is retried on its own, and a row
                // that still fails is logged with its key columns and skipped. For example, 10
                // rows of which one is rejected give insertCount 9.
                for (Object[] param : params) {
                    try {
                        insertCount += jdbcTemplate.update(insertSendRaw, param);
                    } catch (Exception e2) {
                        StringBuilder sb = new StringBuilder();
                        logger.error("insert error", e2);
                        sb.append("appId:").append(param[0]);
                        sb.append("appUserId:").append(param[1]);
                        sb.append("scheduleId:").append(param[6]);
                        sb.append("reqUid:").append(param[7]);
                        sb.append("msgId:").append(param[8]);
                        logger.error("insert fail tb_send_raw param[{}]", sb.toString());
                    }
                }
                return insertCount;
            }
        } finally {
            logger.info("insert TB_SEND_RAW elapsedTime:{} count:{}", (System.currentTimeMillis() - startTime), insertCount);
        }

    }

    /**
     * Relies on beforeStep having set scheduleId, msgId, isOne2One and a fresh cache. Message ids
     * are resolved before the insert because each raw row stores one, and the schedule is then
     * updated with the real insert count.
     */
    @Override
    public void write(List<? extends RealtimeUser> rawData) throws Exception {
        int insertCnt = 0;

        //update send-que
        updateSendQueTargetFlag(rawData);

        List<Long> newMsgList = new ArrayList<Long>();
        // One id per user in rawData order, so insertSendRawList and the agent loop below can
        // match them by index. A non-positive id throws and aborts the chunk before any raw row is
        // inserted.
        if (isOne2One) {
            long newMsgId = -1L;
            for (RealtimeUser user : rawData) {
                newMsgId = getCachedMsgId(user);
                if (newMsgId <= 0) {
                    throw new Exception("new msgId is 0!!!");
                }
                newMsgList.add(newMsgId);
            }
            logger.debug("msgHashCodeMap size:{}", msgHashCodeMap.size());

            if (rawData.size() != newMsgList.size()) {
                logger.error("realtime send raw size : {} != msgIds size : {}", rawData.size(), newMsgList.size());
            }

        } else {
            // newMsgList stays empty here, which makes insertSendRawList and the agent loop use
            // the shared msgId.
            logger.info("=========>BULK MESSAGE");
            // 기존 msg 사용(bulk)
        }

        // insert send-raw
        insertCnt = insertSendRawList(rawData, newMsgList);

        // update send-schedule
        int updateCount = jdbcTemplate.update(updateSendSchdl, new Object[] { insertCnt, (int) scheduleId });
        logger.debug("updateCount : {} insertCnt : {} ", updateCount, insertCnt);

        // Agent proc types: each user is stamped with the message id its raw row received before
        // the list goes to agent log registration.
        if (ProcType.isAgentSendType(procType)) {
            for (int i = 0; i < rawData.size(); i++) {
                rawData.get(i).setMsgId(newMsgList.isEmpty() ? msgId : newMsgList.get(i));
            }
            agentService.logRegister(bizId, rawData);
            return;
        }
    }

    /**
     * Collects the href value of each anchor in match order, keyed 1, 2, 3 and so on. Group 1
     * takes an optional quote, and the backreference requires the same quote after the URL; group
     * 2 is the URL, which stops at a quote, '>' or whitespace. For example '<a href="x">A</a><a
     * href=y>B</a>' gives {1=x, 2=y}. Because '.' does not match line breaks here, an anchor whose
     * text spans lines is not collected.
     */
    public Map<Integer, String> getLinkFromHtml(String htmlStr) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Pattern p = Pattern.compile("<a\\s*href\\s*=\\s*([\"']*)([^\"'>\\s]+)\\1(.*?)>(.*?)</a>");
        Matcher m = p.matcher(htmlStr);
        int i = 1;
        while (m.find()) {
            map.put(i, m.group(2));
            i++;
        }
        return map;
    }

    /**
     * Stores the highest send-raw id for this schedule as MAX_RAW_ID in the job execution context,
     * where later steps can read it, and keeps the step's exit status.
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        long maxSendRawId = jdbcTemplate.queryForObject(selectMaxSendRawId, new Object[] { scheduleId }, Long.class);
        stepExecution.getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_RAW_ID, maxSendRawId);

        logger.debug("scheduleId:{}, max send raw id:{}", scheduleId, maxSendRawId);

        return stepExecution.getExitStatus();
    }

    /**
     * scheduleId comes from the job execution context, so an earlier step must have stored
     * SCHEDULE_ID there. The rest are job parameters, and procType defaults to ProcType.WEB.
     */
    @Override
    public void beforeStep(StepExecution stepExecution) {
        scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
        msgId = stepExecution.getJobParameters().getLong(JobParamConstrants.MSG_ID);
        baseId = stepExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        grpId = stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
        sendType = stepExecution.getJobParameters().getString(JobParamConstrants.SEND_TYPE);
        procType = stepExecution.getJobParameters().getString(JobParamConstrants.PROC_TYPE, ProcType.WEB);
        bizId = stepExecution.getJobParameters().getString(JobParamConstrants.BIZ_ID);

        msgInfo = pushInfoService.getMsgInfo(scheduleId);
        // insert MSG_INFO
        if (PushMsgUtils.isOneToOne(msgInfo)) {
            isOne2One = true;
        } else {
            // Bulk mode: the schedule's message is copied into a new record whose id replaces
            // msgId. For HTML messages, the links of the rich push body are stored as ONLY_PUSH
            // click info and those of the in-app message as INBOX_MSG click info.
            isOne2One = false;
            msgId = pushInfoService.insertMsgInfo(msgInfo.getTitle(), msgInfo.getPushMsg(), msgInfo.getRichPushMsg(), msgInfo.getInAppMessage(), msgInfo.getMsgGrpId(), msgInfo.getMsgType(),
                    msgInfo.getId(), msgInfo.getPushKey(), msgInfo.getPushValue(), msgInfo.getPushTimeToLiveSec(), msgInfo.getPushImg(), msgInfo.getMap1(), msgInfo.getMap2(), msgInfo.getMap3(),
                    msgInfo.getSmsContent(), msgInfo.getMsgUid(), msgInfo.getPopupFlag(), msgInfo.getMktFlag());
            logger.info("new msg id : {}", msgId);
            // Html 메시지는 pushMsg(P)와 InAppMessage(M)의 링크를 click info로 저장
            if (PushMsg.HTML.equals(msgInfo.getMsgType())) {
                logger.info("new click msg info [msgId:{}]", msgId);
                Map<Integer, String> clickInfo = getLinkFromHtml(msgInfo.getRichPushMsg());
                for (Integer linkSeq : clickInfo.keySet()) {
                    pushInfoService.insertClickInfo(grpId, msgId, linkSeq, clickInfo.get(linkSeq), baseId, PushMsg.ONLY_PUSH);
                }
                clickInfo = getLinkFromHtml(msgInfo.getInAppMessage());
                for (Integer linkSeq : clickInfo.keySet()) {
                    pushInfoService.insertClickInfo(grpId, msgId, linkSeq, clickInfo.get(linkSeq), baseId, PushMsg.INBOX_MSG);
                }
            }
        }

        // A new cache at every step start means message ids are reused only within one step.
        msgHashCodeMap = new ConcurrentHashMap<String, Long>();
    }

    /**
     * Looks in the step cache first, then for an existing message with this msgUid, and only then
     * inserts a message from the user's fields plus the schedule message's id and popup flag. Only
     * a positive id is cached, and at that moment the HTML click links are stored, so they are
     * written once per msgUid per step even for an existing message.
     */
    private Long getCachedMsgId(RealtimeUser user) {
        Long newMsgId = msgHashCodeMap.get(user.getMsgUid());
        if (newMsgId == null) {
            newMsgId = pushInfoService.selectMsgId(user.getMsgUid());
            if (newMsgId == null) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Not Exist MsgUid:{}", user.getMsgUid());
                }
                newMsgId = pushInfoService.insertMsgInfo(user.getPushTitle(), user.getPushMsg(), user.getPopupContent(), user.getInAppContent(), user.getMsgGrpId(), user.getMsgType(), msgInfo.getId(),
                        user.getPushKey(), user.getPushValue(), user.getPushTimeToLiveSec(), user.getPushImg(), user.getMap1(), user.getMap2(), user.getMap3(), user.getSmsContent(), user.getMsgUid(),
                        msgInfo.getPopupFlag(), user.getMsgMktFlag());
            }

            if (newMsgId > 0) {
                msgHashCodeMap.put(user.getMsgUid(), newMsgId);
                if (PushMsg.HTML.equals(user.getMsgType())) {
                    Map<Integer, String> clickInfo = getLinkFromHtml(user.getPopupContent());
                    for (Integer linkSeq : clickInfo.keySet()) {
                        pushInfoService.insertClickInfo(grpId, newMsgId, linkSeq, clickInfo.get(linkSeq), baseId, PushMsg.ONLY_PUSH);
                    }
                    clickInfo = getLinkFromHtml(user.getInAppContent());
                    for (Integer linkSeq : clickInfo.keySet()) {
                        pushInfoService.insertClickInfo(grpId, newMsgId, linkSeq, clickInfo.get(linkSeq), baseId, PushMsg.INBOX_MSG);
                    }
                }
            }
        }
        return newMsgId;
    }

    public void setUpdateSendQue(String updateSendQue) {
        this.updateSendQue = updateSendQue;
    }

    public void setUpdateSendSchdl(String updateSendSchdl) {
        this.updateSendSchdl = updateSendSchdl;
    }

    public void setInsertSendRaw(String insertSendRaw) {
        this.insertSendRaw = insertSendRaw;
    }

    public void setSelectMaxSendRawId(String selectMaxSendRawId) {
        this.selectMaxSendRawId = selectMaxSendRawId;
    }

}
