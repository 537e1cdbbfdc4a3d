/*
 * Validates one outgoing text message, picks short or long form by its EUC-KR byte length, and
 * stores it with JDBC inserts whose SQL is injected by setters. The generated key of the stored
 * row becomes the response's sms key. request(AbstractSmsRequest) runs its checks in a fixed order
 * and returns on the first failure, and the array and list overloads call it once per element.
 * InsertSmsResultRaw later joins failed push results with those responses by id and batch-inserts
 * one record per match, filling in an expiry day when none is usable. The four query setters must
 * run before any request or insert call.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.comm.SmsConstants;
import com.zaltelio.batch.domain.AbstractSmsRequest;
import com.zaltelio.batch.domain.PushResult;
import com.zaltelio.batch.domain.SmsResponse;
import com.zaltelio.batch.domain.asp.AspZaltelioRealtimeSendRaw;
import com.zaltelio.batch.domain.asp.AspSmsRequest;
import com.zaltelio.batch.service.impl.AbstractSmsService;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.StringUtils;

public class AspIheartSmsService extends AbstractSmsService {

    /**
     * Logger looked up by name, not by class; each request that passes validation writes one line
     * to it.
     */
    private final Logger sendTraceLogger = LoggerFactory.getLogger("smsTraceLog");

    private final String IHEART_CHARSET = "EUC-KR";
    /**
     * Inclusive upper bound in bytes: a message of exactly 90 EUC-KR bytes is still sent as SMS,
     * and 91 bytes goes the long route.
     */
    private final int SMS_MAX_SIZE = 90;
    private final int DEFAULT_EXPIRE_TERM = 7; // 7일

    /**
     * SQL strings supplied through the setters below stay null until set, and the bind positions
     * used in this class fix the placeholder order each query must have.
     */
    private String smsRequestQuery;
    private String lmsRequestQuery;
    private String lmsInsertContentsQuery;
    private String insertApiSmsRaw;

    @Override
    public SmsResponse request(final AbstractSmsRequest smsRequest) {
        // The cast requires an AspSmsRequest; any other subtype throws ClassCastException out of
        // this method and out of the batch overloads.
        AspSmsRequest aspSmsRequest = (AspSmsRequest) smsRequest;
        SmsResponse smsResponse = new SmsResponse();
        // The id is copied into the response before any check, so even early rejections can be
        // matched back by mergeSmsResponse.
        final long id = aspSmsRequest.getId();
        smsResponse.setId(id);
        final String content = aspSmsRequest.getContent();
        String sender = aspSmsRequest.getSender();
        String receiver = aspSmsRequest.getReceiver();

        // Checks run sender, then receiver, then content; the first empty one sets its code and
        // returns with requested left at its default and no database access.
        if(StringUtils.isEmpty(sender)) {
            smsResponse.setResultCode(SmsConstants.EMPTY_SENDER_PHONE);
            return smsResponse;
        }

        if(StringUtils.isEmpty(receiver)) {
            smsResponse.setResultCode(SmsConstants.EMPTY_RECEIVER_PHONE);
            return smsResponse;
        }

        if(StringUtils.isEmpty(content)) {
            smsResponse.setResultCode(SmsConstants.EMPTY_CONTENT);
            return smsResponse;
        }

        // Dashes are stripped before the numeric check, so 12-345-6789 becomes 123456789 and
        // passes, while a number containing spaces or parentheses is rejected.
        sender = sender.replaceAll("-", "");
        receiver = receiver.replaceAll("-", "");

        if(!isNum(sender)) {
            smsResponse.setResultCode(SmsConstants.WRONG_SENDER_PHONE);
            return smsResponse;
        }

        if(!isNum(receiver)) {
            smsResponse.setResultCode(SmsConstants.WRONG_RECEIVER_PHONE);
            return smsResponse;
        }

        // Length is measured on the content as given, in EUC-KR, where ASCII takes one byte and
        // encodable Hangul syllables take two; 45 such syllables give 90 bytes and go as SMS,
        // while 46 give 92 and go long.
        int byteSize = 0;
        try {
            byteSize = getBytesSize(content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            smsResponse.setResultCode(SmsConstants.UNSUPPORTED_ENCODING_CONTENT);
            return smsResponse;
        }
        final boolean isSms = isSMS(byteSize);

        // -1 marks failure; any exception from the inserts is printed and leaves it at -1, so a
        // key of 0 or more is the only success signal.
        int returnMsgSeq = -1;
        try{
            if (isSms) {
                returnMsgSeq = requestSMS(id, receiver, sender, content);
            } else {
                returnMsgSeq = requestLMSMMS(id, receiver, sender, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean result = false;
        if (returnMsgSeq > -1) {
            result = true;
        }

        // Logged for every request that reached this point, whether or not it was stored; anything
        // not SMS is labelled LMS.
        sendTraceLogger.info("send sms [sender:{}, receiver:{}, sendType:{}, contentSize:{}]",
                new Object[]{sender, receiver, isSms ? "SMS" : "LMS", byteSize});

        // smsKey holds the generated key of the request row, or -1 when nothing was stored.
        smsResponse.setRequested(result);
        smsResponse.setSmsKey(returnMsgSeq);
        smsResponse.setResultCode(result ? SmsConstants.REQUESTED : SmsConstants.FAIL);
        return smsResponse;
    }

    /**
     * Inserts one row binding id, receiver, sender and content in that order, and returns the
     * generated key as an int when exactly one row was written, otherwise -1.
     */
    private int requestSMS(final long id, final String receiver, final String sender, final String content) {
        KeyHolder keyHolder = new GeneratedKeyHolder();

        int row = jdbcTemplate.update(new PreparedStatementCreator() {
                                          @Override
                                          public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
                                              PreparedStatement ps = con.prepareStatement(smsRequestQuery, Statement.RETURN_GENERATED_KEYS);
                                              ps.setLong(1, id);
                                              ps.setString(2, receiver);
                                              ps.setString(3, sender);
                                              ps.setString(4, content);
                                              return ps;
                                          }
                                      }, keyHolder
        );

        if(row == 1) {
            return keyHolder.getKey().intValue();
        }

        return -1;
    }

    /**
     * Two dependent inserts: the content goes in first, and its generated key is bound as the
     * fourth parameter of the request row, linking the two; returns the request row's generated
     * key, or -1 if either insert did not write exactly one row.
     */
    private int requestLMSMMS(final long id, final String receiver, final String sender, final String content) {
        KeyHolder keyHolder = new GeneratedKeyHolder();

        int row = jdbcTemplate.update(new PreparedStatementCreator() {
                                          @Override
                                          public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
                                              PreparedStatement ps = con.prepareStatement(lmsInsertContentsQuery, Statement.RETURN_GENERATED_KEYS);
                                              ps.setString(1, content);
                                              return ps;
                                          }
                                      }, keyHolder
        );

        if(row == 1) {
            final int contSeq = keyHolder.getKey().intValue();
            KeyHolder msgSeqKeyHolder = new GeneratedKeyHolder();

            row = jdbcTemplate.update(new PreparedStatementCreator() {
                                          @Override
                                          public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
                                              PreparedStatement ps = con.prepareStatement(lmsRequestQuery, Statement.RETURN_GENERATED_KEYS);
                                              ps.setLong(1, id);
                                              ps.setString(2, receiver);
                                              ps.setString(3, sender);
                                              ps.setInt(4, contSeq);
                                              return ps;
                                          }
                                      }, msgSeqKeyHolder
            );

            if(row == 1) {
                return msgSeqKeyHolder.getKey().intValue();
            }
        }

        return -1;
    }

    /**
     * Results keep the input order, one response per element, and an empty array gives an empty
     * result; the declared exception does not arise here because request handles encoding failures
     * itself.
     */
    @Override
    public SmsResponse[] request(AbstractSmsRequest[] smsRequest) throws UnsupportedEncodingException {
        SmsResponse[] result = new SmsResponse[smsRequest.length];

        for(int i=0; i<result.length; i++) {
            result[i] = request(smsRequest[i]);
        }

        return result;
    }

    /**
     * List variant with the same one-to-one, in-order mapping; a null list throws
     * NullPointerException in the loop.
     */
    public List<SmsResponse> request(List<? extends AbstractSmsRequest> smsRequest) {
        List<SmsResponse> result = new ArrayList<SmsResponse>();

        for(AbstractSmsRequest abstractSmsRequest : smsRequest) {
            result.add(request(abstractSmsRequest));
        }

        return result;
    }

    /**
     * Byte length of the content encoded as EUC-KR, the unit that isSMS compares against
     * SMS_MAX_SIZE.
     */
    public int getBytesSize(String content) throws UnsupportedEncodingException {
        return content.getBytes(IHEART_CHARSET).length;
    }

    public boolean isSMS(int byteSize) {
        if(byteSize <= SMS_MAX_SIZE) {
            return true;
        }
        return false;
    }

    /**
     * The check succeeds only for what Long.parseLong accepts. That means an optional leading
     * sign and digits whose value fits in a long. Spaces or other characters make it fail.
     */
    public boolean isNum(String phoneNumber) {
        try {
            Long.parseLong(phoneNumber);
        }catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when failList is empty; otherwise records one row per failed push that has a
     * response with the same id, all in a single JDBC batch with bizId bound into every row.
     */
    public void InsertSmsResultRaw(final String bizId, List<PushResult> failList, List<SmsResponse> smsResponses) {
        if(CollectionUtils.isEmpty(failList)) {
            return;
        }

        final List<AspZaltelioRealtimeSendRaw> smsSwitchResponseList = mergeSmsResponse(failList, smsResponses);
        if(CollectionUtils.isEmpty(smsSwitchResponseList)) {
            return;
        }

        // Parameter 9 is always null and parameter 10 is a yyyyMMdd day taken from the expire
        // time; index i walks the merged list, whose size also sets the batch size.
        jdbcTemplate.batchUpdate(insertApiSmsRaw,
                new BatchPreparedStatementSetter() {
                    public void setValues(PreparedStatement ps, int i) throws SQLException {
                        AspZaltelioRealtimeSendRaw raw = smsSwitchResponseList.get(i);

                        ps.setLong(1, raw.getMsgId());
                        ps.setString(2, bizId);
                        ps.setString(3, raw.getReqUid());
                        ps.setLong(4, raw.getAppUserId());
                        ps.setString(5, raw.getCustId());
                        ps.setString(6, raw.getName());
                        ps.setString(7, raw.getPhone());
                        ps.setString(8, raw.getSmsResultCode());
                        ps.setString(9, null);
                        ps.setString(10, getYMD(raw.getExpireTime()));
                        ps.setString(11, raw.getEtc1());
                        ps.setString(12, raw.getEtc2());
                        ps.setString(13, raw.getEtc3());
                        ps.setString(14, raw.getEtc4());
                        ps.setInt(15, raw.getSmsKey());
                    }

                    public int getBatchSize() {
                        return smsSwitchResponseList.size();
                    }
                }
        );
    }

    /**
     * For each failed push, scans the responses for the first whose id equals the push's raw id,
     * copies its sms key and result code onto that raw object in place, and keeps it; pushes with
     * no matching response are dropped, and raw.getId() must be non-null.
     */
    private List<AspZaltelioRealtimeSendRaw> mergeSmsResponse(List<PushResult> failList, List<SmsResponse> smsResponses) {
        if(CollectionUtils.isEmpty(failList) || CollectionUtils.isEmpty(smsResponses)) {
            return Collections.emptyList();
        }

        List<AspZaltelioRealtimeSendRaw> result = new ArrayList<AspZaltelioRealtimeSendRaw>();
        for (PushResult pushResult : failList) {
            AspZaltelioRealtimeSendRaw raw = pushResult.getAspZaltelioRealtimeSendRaw();

            for (SmsResponse smsResponse : smsResponses) {
                if (smsResponse.getId() != raw.getId().longValue()) {
                    continue;
                }

                raw.setSmsKey(smsResponse.getSmsKey());
                raw.setSmsResultCode(smsResponse.getResultCode());
                result.add(raw);
                break;
            }
        }

        return result;
    }

    /**
     * Keeps the first eight characters, so a 14-character value yields characters 1 to 8; empty
     * input, or input shorter than eight characters such as 1234567 whose substring throws, falls
     * back to the default expiry.
     */
    private String getYMD(String time) {
        if (StringUtils.isEmpty(time)) {
            return getDefaultExpireDate();
        }

        try {
            return time.substring(0, 8);
        } catch (Exception e) {
            return getDefaultExpireDate();
        }
    }

    /**
     * Today plus DEFAULT_EXPIRE_TERM days in the JVM default time zone, formatted yyyyMMdd with a
     * new formatter on each call.
     */
    private String getDefaultExpireDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, DEFAULT_EXPIRE_TERM);
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(cal.getTime());
    }

    public void setSmsRequestQuery(String smsRequestQuery) {
        this.smsRequestQuery = smsRequestQuery;
    }

    public void setLmsRequestQuery(String lmsRequestQuery) {
        this.lmsRequestQuery = lmsRequestQuery;
    }

    public void setLmsInsertContentsQuery(String lmsInsertContentsQuery) {
        this.lmsInsertContentsQuery = lmsInsertContentsQuery;
    }

    public void setInsertApiSmsRaw(String insertApiSmsRaw) {
        this.insertApiSmsRaw = insertApiSmsRaw;
    }

    /**
     * Prints a byte count and the SMS decision for a sample message. The last line prints false
     * because the space makes parseLong reject the input.
     */
    public void testByte() throws UnsupportedEncodingException {
        String m = "안녕하세요. 40바이트입니다. 오타쩌네요... 90바이트를 맞추기 위해 글씨를 좀 더 써보겠습니다.";
        System.out.println(getBytesSize(m));
        System.out.println(isSMS(getBytesSize(m)));
        System.out.println(isNum("2 3458709"));
    }
}
