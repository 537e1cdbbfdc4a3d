/*
 * Handles a chunk of unread-message SMS targets for one schedule without sending any SMS.
 * beforeStep sets the schedule status to "30". write sets each send-raw row's state to "30",
 * writes a result code for every row and updates the schedule's SMS statistics. Because the result
 * is fixed to SmsConstants.FAIL and the result map becomes null, every row gets SmsConstants.FAIL
 * and the statistics are written with a count of zero.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.SmsConstants;
import com.zaltelio.batch.domain.App;
import com.zaltelio.batch.domain.JobParamConstrants;
import com.zaltelio.batch.domain.PushMsg;
import com.zaltelio.batch.domain.SendRawUser;
import com.zaltelio.batch.domain.schedule.UnReadMsgSchedule;
import com.zaltelio.batch.service.PushInfoService;
import com.zaltelio.batch.service.ScheduleService;
import com.zaltelio.batch.service.impl.AbstractSmsService;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class UnReadSmsSendWriter implements ItemWriter<SendRawUser>, StepExecutionListener {
    private static final Logger logger = LoggerFactory.getLogger(UnReadSmsSendWriter.class);
    private String updateSendTimeSql;
    private String updateSendStateSql;
    private String updateSmsStatInfo;

    @Autowired
    private PushInfoService<App, PushMsg> pushInfoService;

    private long scheduleId;

    /**
     * Not autowired: it must be supplied through setUnreadMsgService before the step starts, since
     * beforeStep calls it.
     */
    ScheduleService<UnReadMsgSchedule> unreadMsgService;
    private String fromPhone;

    @Autowired
    private AbstractSmsService smsService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * scheduleId is read from the job parameters, and the schedule status is changed before any
     * chunk is written.
     */
    @Override
    public void beforeStep(StepExecution stepExecution) {
        scheduleId = stepExecution.getJobParameters().getLong(JobParamConstrants.SCHEDULE_ID);
        unreadMsgService.updateScheduleStatus(scheduleId, "30");
        fromPhone = stepExecution.getJobParameters().getString(JobParamConstrants.FROM_PHONE);
    }

    @Override
    public void write(final List<? extends SendRawUser> rawData) throws Exception {
        // 메세지 정보
        PushMsg msgInfo = pushInfoService.getMsgInfo(scheduleId);
        logger.debug(new StringBuilder("sms msg is : ").append(msgInfo.getTitle()).toString());

        long startTime = System.currentTimeMillis();

        // ini data
        preSendProcess(rawData);
        long insertSmsTime = System.currentTimeMillis();
        logger.debug(new StringBuilder("send time update : ").append(insertSmsTime - startTime).toString());

        // 수신자 목록 생성
        List<String> recvList = new ArrayList<String>();
        List<String> recvIdList = new ArrayList<String>();
        List<String> recvNameList = new ArrayList<String>();
        for (SendRawUser user : rawData) {
            recvList.add(user.getPhone());
            recvIdList.add(String.valueOf(user.getId()));
            recvNameList.add(user.getName());
        }
        // SMS 발송은 수행하지 않고 기본 결과 코드(4000)로 처리
        Map<Long, String> smsResultMap = new HashMap<Long, String>();
        // res is fixed to SmsConstants.FAIL, so the condition always holds and smsResultMap
        // becomes null. As a result, updateSendResult binds SmsConstants.FAIL for every row and
        // smsResendCount below stays 0.
        String res = SmsConstants.FAIL;
        if (res.equalsIgnoreCase(SmsConstants.FAIL) || smsResultMap.isEmpty()) {
            smsResultMap = null;
        }

        // 발송 결과 업데이트
        updateSendResult(smsResultMap, rawData);
        long updateSendResultTime;
        updateSendResultTime = System.currentTimeMillis();
        logger.debug(new StringBuilder("send raw update time : ").append(updateSendResultTime - insertSmsTime).toString());

        int smsResendCount = 0;
        if (smsResultMap != null) {
            smsResendCount = smsResultMap.size();
        }

        // A failing statistics update is only logged, so write returns normally and the row
        // updates made above stand.
        try {
            // SMS 발송 결과 업데이트
            jdbcTemplate.update(updateSmsStatInfo, new Object[] { "30", smsResendCount, smsResendCount, scheduleId });
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("SMS RESEND SEND RESULT UPDATE FAIL", e);
        }

    }

    /**
     * Binds the code stored in smsResultMap under the row's id. It falls back to SmsConstants.FAIL
     * when the map is null or empty or has no entry for that id, and binds the row id as parameter
     * 2.
     */
    private void updateSendResult(final Map<Long, String> smsResultMap, final List<? extends SendRawUser> sendList) {
        BatchPreparedStatementSetter sendListSetter = new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                if (smsResultMap != null && !smsResultMap.isEmpty()) {
                    String returnCode = smsResultMap.get(sendList.get(i).getId());
                    if (returnCode == null) {
                        ps.setString(1, SmsConstants.FAIL);
                    } else {
                        ps.setString(1, returnCode);
                    }
                } else {
                    ps.setString(1, SmsConstants.FAIL);
                }
                ps.setLong(2, sendList.get(i).getId());

            }

            @Override
            public int getBatchSize() {
                return sendList.size();
            }

        };
        jdbcTemplate.batchUpdate(updateSendStateSql, sendListSetter);
    }

    /**
     * Sets state "30" on every row through updateSendTimeSql in one batch, before any result is
     * written for it.
     */
    private void preSendProcess(final List<? extends SendRawUser> sendList) {
        BatchPreparedStatementSetter updateSendRawSetter = new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, "30");
                ps.setLong(2, sendList.get(i).getId());
            }

            @Override
            public int getBatchSize() {
                return sendList.size();
            }
        };

        jdbcTemplate.batchUpdate(updateSendTimeSql, updateSendRawSetter);

    }

    public void setUpdateSendStateSql(String updateSendStateSql) {
        this.updateSendStateSql = updateSendStateSql;
    }

    public void setUpdateSmsStatInfo(String updateSmsStatInfo) {
        this.updateSmsStatInfo = updateSmsStatInfo;
    }

    public void setUpdateSendTimeSql(String updateSendTimeSql) {
        this.updateSendTimeSql = updateSendTimeSql;
    }

    public void setUnreadMsgService(ScheduleService<UnReadMsgSchedule> unreadMsgService) {
        this.unreadMsgService = unreadMsgService;
    }

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        return stepExecution.getExitStatus();
    }

}
