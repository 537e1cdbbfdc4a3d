/*
 * Writes a chunk of event push recipients into the send-raw table for one send schedule and
 * prepares the message rows they point to. beforeStep must run before write: it loads the
 * schedule's message and picks one-to-one or bulk mode. In bulk mode it also inserts one new copy
 * of the message, plus its HTML click links, and every row shares that id. write flags the chunk
 * in the send queue, resolves a message id per recipient in one-to-one mode, inserts the rows and
 * passes the inserted count to the schedule update. afterStep puts the schedule's highest send-raw
 * id into the job execution context.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.asp.EventUser;
import com.zaltelio.batch.service.PushInfoService;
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
 * ASP 이벤트 푸시 데이터 write
 */
public class AspEventPushSendRawWriter implements ItemWriter<EventUser>, StepExecutionListener {
    
    private static final Logger logger = LoggerFactory.getLogger(AspEventPushSendRawWriter.class);
    
    /**
     * SQL run once per item, binding the item id as its only parameter.
     */
    protected String updateSendQue;
    
    /**
     * SQL binding the chunk's inserted count and then the schedule id.
     */
    protected String updateSendSchdl;
    
    /**
     * Insert binding nine values in this order: app id, app user id, name, phone, token, message
     * table, schedule id, request uid and message id.
     */
    protected String insertSendRaw;
    
    /**
     * Query binding the schedule id and read as one long in afterStep.
     */
    protected String selectMaxSendRawId;
    
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    
    @Autowired
    protected PushInfoService<App, PushMsg> pushInfoService;
	
    /** 메시지 정보 */
    protected PushMsg msgInfo;
    
    /** 발송스케줄 식별번호 */
    protected long scheduleId;
    
    /** 메시지 식별번호 */
    protected long msgId;
    
    /** 메시지그룹 식별번호 */
    protected long baseId;
    
    /** 메시지그룹 고객사순번 */
    protected long grpId;
    
    /** 이벤트 일대일 구분 */
    protected boolean isOne2One;
    
    /** 메시지별 일대일 메시지 관리용 해쉬맵 */
    protected Map<String, Long> msgHashCodeMap;
    
    public AspEventPushSendRawWriter() {
        isOne2One = false;
    }
	
    /**
     * send_que 대상 플래그 업데이트
     */
	protected void updateSendQueTargetFlag(final List<? extends EventUser> rawData) {
		// One JDBC batch with one statement per item. The elapsed time is logged in finally even
		// when the batch throws, and the exception still reaches write.
		long startTime = System.currentTimeMillis();
        try {
            BatchPreparedStatementSetter sendQueSetter = new BatchPreparedStatementSetter() {
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    logger.debug("{}, {}", updateSendQue, rawData.get(i).getId());
                    ps.setLong(1, rawData.get(i).getId());
                }

                public int getBatchSize() {
                    return rawData.size();
                }
            };
            jdbcTemplate.batchUpdate(updateSendQue, sendQueSetter);
        } finally {
            logger.info("update TB_SEND_QUE elapsedTime:{} count:{}"
                    , (System.currentTimeMillis() - startTime), rawData.size());
        }

	}
	
    /**
     * TB_SEND_RAW 테이블에 데이터 insert
     */
    protected synchronized int insertSendRawList(final List<? extends EventUser> rawData, final List<Long> msgIds) {
        // This method is synchronized on the writer, so concurrent chunks insert one at a time.
        long startTime = System.currentTimeMillis();
        int insertCount = 0;
        try {
            List<Object[]> params = new ArrayList<Object[]>();

            int idx = 0;
            for (EventUser user : rawData) {
                // An empty id list means bulk mode, and every row gets msgId. Otherwise the id at
                // the item's own position is used, so msgIds must hold one id per item in rawData
                // order, as write builds it.
                if (msgIds.isEmpty()) {
                    params.add(new Object[] { user.getAppId(), user.getAppUserId(), user.getName(), user.getPhone(), user.getToken(), 
                            user.getMsgTable(), scheduleId, user.getReqUid(), msgId});
                } else {
                    params.add(new Object[] { user.getAppId(), user.getAppUserId(), user.getName(), user.getPhone(), user.getToken(), 
                            user.getMsgTable(), scheduleId, user.getReqUid(), msgIds.get(idx)});
                }
                idx++;
            }

            try {
                int[] res = jdbcTemplate.batchUpdate(insertSendRaw, params);
                // This is the number of statements in the batch, not the sum of affected rows; a
                // 100-item chunk reports 100.
                insertCount = res.length;
                return insertCount;
            } catch (Exception e) {
                logger.error("sendRaw batch insert fail");
                
                // After a batch failure the rows are retried one by one and their affected counts
                // are summed, so a rejected row is logged and skipped rather than failing the
                // chunk. For example, 100 rows with 2 rejected give 98.
                insertCount = 0;
                for (Object[] param : params) {
                    try {
                        insertCount += jdbcTemplate.update(insertSendRaw, param);
                    } catch (Exception e2) {
                        // The log keeps identifying values only and leaves out name, phone and
                        // token.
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
            logger.info("insert TB_SEND_RAW elapsedTime:{} count:{}"
                    , (System.currentTimeMillis() - startTime), insertCount);
        }
    }
	
	/**
	 * 발송데이터 insert 후 발송스케줄에 해당 발송데이터 수 업데이트
	 */
	@Override
	public void write(List<? extends EventUser> rawData) throws Exception {
		// The queue flags are updated first. An exception there, or a message id of 0 or less,
		// stops the chunk before any send-raw row is inserted or the schedule count changes.
		int insertCnt = 0;
		
		// send_que 대상 플래그 업데이트
		updateSendQueTargetFlag(rawData);
		List<Long> newMsgList = new ArrayList<Long>();

        if (isOne2One) {
            long newMsgId = -1;
            for (EventUser user : rawData) {
				newMsgId = getCachedMsgId(user);

				// A non-positive id means no message row was found or created. The chunk fails
				// instead of inserting rows with it.
				if (newMsgId <= 0) {
					throw new Exception("new msgId is 0!!!");
				}

				newMsgList.add(newMsgId);

            }

            logger.info("msgHashCodeMap size:{}", msgHashCodeMap.size());
            if(rawData.size() != newMsgList.size()) {
                logger.error("event send raw size : {} != msgIds size : {}", rawData.size(), newMsgList.size());
            }
        } else {
            logger.info("=========>BULK MESSAGE");
        }
		
		// tb_send_raw에 insert
		insertCnt = insertSendRawList(rawData, newMsgList);
		
		// The schedule id is bound as an int. The update also runs when insertCnt is 0.
		int updateCount = jdbcTemplate.update(updateSendSchdl, new Object[] {insertCnt , (int) scheduleId});
		logger.debug("updateCount : {} insertCnt : {} ", updateCount, insertCnt);
	}

    /**
     * Collects each anchor's href in document order, keyed from 1. The opening quote (double,
     * single or none) is captured, and the same quote must close the value. The value stops at a
     * quote, > or whitespace. Matching is case-sensitive, and . excludes newlines, so link text
     * that spans lines is missed. Example: <a href="p1">A</a><a href=p2>B</a> gives {1=p1, 2=p2}.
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
     * Runs after all chunks. The id goes into the job execution context, not the step's context,
     * so later steps of the job can read it under MAX_RAW_ID. The exit status is returned
     * unchanged.
     */
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        long maxSendRawId = jdbcTemplate.queryForObject(selectMaxSendRawId, new Object[] {scheduleId}, Long.class);
        stepExecution.getJobExecution().getExecutionContext().putLong(JobParamConstrants.MAX_RAW_ID, maxSendRawId);
        logger.debug("scheduleId:{}, max send raw id:{}", scheduleId, maxSendRawId);
        return stepExecution.getExitStatus();
    }

    @Override
    public void beforeStep(StepExecution stepExecution) {	    
        // The schedule id must already be in the job execution context. The message, base and
        // group ids come from job parameters.
        scheduleId = stepExecution.getJobExecution().getExecutionContext().getLong(JobParamConstrants.SCHEDULE_ID);
        msgId = stepExecution.getJobParameters().getLong(JobParamConstrants.MSG_ID);
        baseId = stepExecution.getJobParameters().getLong(JobParamConstrants.BASE_ID);
        grpId = stepExecution.getJobParameters().getLong(JobParamConstrants.GRP_ID);
        
        /* 메시지 정보 조회 */
        msgInfo = pushInfoService.getMsgInfo(scheduleId);
        // One-to-one mode keeps the msgId job parameter and creates messages per recipient later.
        // Bulk mode replaces msgId with the id of the inserted copy.
        if (PushMsgUtils.isOneToOne(msgInfo)) {
            isOne2One = true;
        } else {
            isOne2One = false;
	        // 조회한 메시지 정보로 새 메시지 정보 INSERT
			msgId = pushInfoService.insertMsgInfo(msgInfo.getTitle(), msgInfo.getPushMsg(), msgInfo.getRichPushMsg()
					, msgInfo.getInAppMessage(), msgInfo.getMsgGrpId(), msgInfo.getMsgType()
					, msgInfo.getId(), msgInfo.getPushKey(), msgInfo.getPushValue(), msgInfo.getPushTimeToLiveSec(), msgInfo.getPushImg()
					, msgInfo.getMap1(), msgInfo.getMap2(), msgInfo.getMap3(), msgInfo.getSmsContent(), msgInfo.getMsgUid()
					, msgInfo.getPopupFlag(), msgInfo.getMktFlag());
			logger.info("new msg id : {}", msgId);
	        
	        // Each link in the rich push body and in the in-app body gets a click-info row under
	        // the new id, tagged push-only or inbox.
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
		
        // Rebuilt on every beforeStep, so ids cached in one step execution are not reused in the
        // next.
        msgHashCodeMap = new ConcurrentHashMap<String, Long>();
    }
    
    /**
     * Looks in the cache first, then for an existing message with the recipient's uid. Only when
     * neither exists does it insert a new message from the recipient's own content, using the
     * schedule message's id and popup flag.
     */
    private Long getCachedMsgId(EventUser user) {
    	Long newMsgId = msgHashCodeMap.get(user.getMsgUid());
    	if (newMsgId == null) {
    		newMsgId = pushInfoService.selectMsgId(user.getMsgUid());
    		if (newMsgId == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Not Exist MsgUid:{}", user.getMsgUid());
                }
                
            	newMsgId = pushInfoService.insertMsgInfo(user.getPushTitle(), user.getPushMsg(), user.getPopupContent(), user.getInAppContent(), user.getMsgGrpId(), user.getMsgType()
						, msgInfo.getId(), user.getPushKey(), user.getPushValue(), user.getPushTimeToLiveSec(), user.getPushImg()
						, user.getMap1(), user.getMap2(), user.getMap3(), user.getSmsContent(), user.getMsgUid(), msgInfo.getPopupFlag(), user.getMsgMktFlag());
    		}
    		
			// Only positive ids are cached. Found and newly inserted messages both reach this
			// block and get click-info rows, while a cache hit skips it, so links are not added
			// again for an already cached uid.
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
	                
	                return newMsgId;
	            }
			}
    	}
    	
    	return newMsgId;
    }

    /**
     * These setters only store the SQL text, and nothing checks it until the statement first runs.
     */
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
