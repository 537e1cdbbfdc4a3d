/*
 * Maps a tokenized line of the target file to a SendRawUser by reading the tokens named appUserId,
 * custId, msgTable, appId, token, name and phone, which the tokenizer must define.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

/**
 *
 * FileName    : TargetFileRowDataMapper.java
 *
 */
public class TargetFileRowDataMapper implements FieldSetMapper<SendRawUser> {
    @Override
    public SendRawUser mapFieldSet(FieldSet fieldSet) {
        SendRawUser userDataBean = new SendRawUser();
		// readLong and readInt throw NumberFormatException when the token isn't numeric, which
		// fails that line.
		userDataBean.setAppUserId(fieldSet.readLong("appUserId"));
        userDataBean.setCustId(fieldSet.readString("custId"));
        userDataBean.setMsgTable(fieldSet.readString("msgTable"));
        userDataBean.setAppId(fieldSet.readInt("appId"));
        userDataBean.setToken(fieldSet.readString("token"));
        userDataBean.setName(fieldSet.readString("name"));
        userDataBean.setPhone(fieldSet.readString("phone"));
        return userDataBean;
    }
}
