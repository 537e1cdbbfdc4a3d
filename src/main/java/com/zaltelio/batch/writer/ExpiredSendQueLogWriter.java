/*
 * Handles queued sends whose time to live has run out. For each user in the chunk, it deletes the
 * send queue row by ID. Only when that delete removed at least one row does it insert a log row
 * with the user's biz ID, request UID, customer ID and the TTL_EXPIRED code. Both SQL statements
 * are injected through the setters.
 */
package com.zaltelio.batch.writer;

import com.zaltelio.batch.comm.PushResponseConstants;
import com.zaltelio.batch.domain.RealtimeUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * ExpiredSendQueLog insert 
 * 
 *
 */
public class ExpiredSendQueLogWriter implements ItemWriter<RealtimeUser> {

    private static final Logger logger = LoggerFactory.getLogger(ExpiredSendQueLogWriter.class);

    private String deleteSendQue;
    private String insertSendQueLog;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void write(List<? extends RealtimeUser> rawData) throws Exception {
        for (RealtimeUser user : rawData) {
            try {
                int cnt = jdbcTemplate.update(deleteSendQue, new Object[] {user.getId()});
                // A count of zero means no queue row matched the ID, so no log row is written for
                // that user.
                if (cnt > 0)
                    jdbcTemplate.update(insertSendQueLog,
                        new Object[] {user.getBizId(), user.getReqUid(), user.getCustId(), PushResponseConstants.TTL_EXPIRED});
            } catch (Exception e) {
                // Any failure for one user is printed and logged, and the loop goes on to the next
                // user. A bad row therefore does not fail the whole chunk.
                e.printStackTrace();
                logger.error("delete error [sendQueId:{}, bizId:{}, reqUid:{}, custId:{}]", user.getId(),
                        user.getBizId(), user.getReqUid(), user.getCustId());
            }
        }
    }

    public void setDeleteSendQue(String deleteSendQue) {
        this.deleteSendQue = deleteSendQue;
    }

    public void setInsertSendQueLog(String insertSendQueLog) {
        this.insertSendQueLog = insertSendQueLog;
    }

}
