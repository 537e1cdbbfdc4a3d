/*
 * Post-send bookkeeping for push results: updates send status, deletes queue rows, writes queue
 * log rows and updates a schedule, each with a named-parameter statement supplied by a setter. The
 * single-row methods bind parameters from the payload's toMap(). The batch methods pass the
 * objects to SqlParameterSourceUtils.createBatch, which binds from bean properties. Each
 * statement's parameter names must therefore resolve both ways. The batch methods and
 * updateSendSchedule each run in a new transaction of their own.
 */
package com.zaltelio.batch.service.impl;

import com.zaltelio.batch.domain.UserDataJsonPayload;
import com.zaltelio.batch.domain.schedule.Schedule;
import com.zaltelio.batch.service.PushResultService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 발송이 끝난후 후처리를 위한 DAO
 */

public class PushResultServiceImpl implements PushResultService {

    private static final Logger log = LoggerFactory.getLogger(PushResultServiceImpl.class);

    private String deleteSendQue;
    private String insertSendQueLog;
    private String updateSendStatus;
    private String updateSendSchedule;

    @Autowired
    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public int updateSendStatus(UserDataJsonPayload pushResult) {
        // Returns the number of rows the statement changed for this one payload.
        return namedParameterJdbcTemplate.update(updateSendStatus, pushResult.toMap());
    }

    /**
     * Runs in its own new transaction, independent of the caller's. The catch below logs a
     * failure and rethrows it, so the whole batch rolls back and the caller sees the exception.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Throwable.class)
    public int[] batchUpdateSendStatus(List<UserDataJsonPayload> list) {
        // One parameter source is built per list element, in list order. The returned array holds
        // one update count per element at the same index, and an empty list gives an empty batch.
        SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(list.toArray());
        int[] result = null;
        try {
            result = namedParameterJdbcTemplate.batchUpdate(updateSendStatus, params);
        } catch (Exception e) {
            log.error("batch update TB_SEND_RAW failed", e);
            throw e;
        }
        return result;
    }

    @Override
    public int deleteSendQue(UserDataJsonPayload pushResult) {
        return namedParameterJdbcTemplate.update(deleteSendQue, pushResult.toMap());
    }

    /**
     * Same contract as batchUpdateSendStatus: own transaction, rolled back and rethrown on failure.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Throwable.class)
    public int[] batchDeleteSendQue(List<UserDataJsonPayload> list) {
        SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(list.toArray());
        int[] result = null;
        try {
            result = namedParameterJdbcTemplate.batchUpdate(deleteSendQue, params);
        } catch (Exception e) {
            log.error("batch delete TB_SEND_QUE failed", e);
            throw e;
        }
        return result;
    }

    @Override
    public int insertSendQueLog(UserDataJsonPayload result) {
        return namedParameterJdbcTemplate.update(insertSendQueLog, result.toMap());
    }

    /**
     * Same contract as batchUpdateSendStatus: own transaction, rolled back and rethrown on failure.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Throwable.class)
    public int[] batchInsertSendQueLogList(List<UserDataJsonPayload> list) {
        SqlParameterSource[] params = SqlParameterSourceUtils.createBatch(list.toArray());
        int[] result = null;
        try {
            result = namedParameterJdbcTemplate.batchUpdate(insertSendQueLog, params);
        } catch (Exception e) {
            log.error("batch insert TB_SEND_QUE_LOG failed", e);
            throw e;
        }

        return result;
    }

    /**
     * REQUIRES_NEW makes the schedule update commit or roll back on its own, apart from any caller
     * transaction. As with the batch methods, the annotation takes effect only when the call goes
     * through the Spring proxy, not from inside this class.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Throwable.class)
    public int updateSendSchedule(Schedule schedule) {
        return namedParameterJdbcTemplate.update(updateSendSchedule, schedule.toMap());
    }


    /**
     * Each setter stores raw SQL text, which Spring configuration must supply before the method
     * that runs it is called.
     */
    public void setDeleteSendQue(String deleteSendQue) {
        this.deleteSendQue = deleteSendQue;
    }

    public void setInsertSendQueLog(String insertSendQueLog) {
        this.insertSendQueLog = insertSendQueLog;
    }

    public void setUpdateSendStatus(String updateSendStatus) {
        this.updateSendStatus = updateSendStatus;
    }

    public void setUpdateSendSchedule(String updateSendSchedule) {
        this.updateSendSchedule = updateSendSchedule;
    }

}
