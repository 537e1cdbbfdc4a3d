/*
 * Maps one line of the SMS target file, already split into named tokens by a Spring Batch line
 * tokenizer, to a SendRawUser holding id, name, phone and message id.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

/**
 *
 * FileName    : SmsSendListFileRowDataMapper.java
 * Description : sms 발송대상자 파일을 도메인클래스에 mapping
 *
 */
public class SmsSendListFileRowDataMapper implements FieldSetMapper<SendRawUser> {

    private static final Logger logger = LoggerFactory.getLogger(SmsSendListFileRowDataMapper.class);

    private static final String MSG_ID = "msgId";
    private static final String PHONE = "phone";
    private static final String NAME = "name";
    private static final String ID = "id";

    @Override
    public SendRawUser mapFieldSet(FieldSet fieldSet) {

        SendRawUser bean = new SendRawUser();
        // The id token is parsed with Long.parseLong, so a blank or non-numeric value throws
        // NumberFormatException and fails that item.
        bean.setId(Long.parseLong(fieldSet.readString(ID)));
        bean.setName(fieldSet.readString(NAME));
        bean.setPhone(fieldSet.readString(PHONE));
        bean.setMsgId(fieldSet.readLong(MSG_ID));

        // The guard skips building the toString text when debug logging is off.
        if(logger.isDebugEnabled()){
            logger.debug("Sms Send List [{}]", bean.toString());
        }
        return bean;
    }
}
