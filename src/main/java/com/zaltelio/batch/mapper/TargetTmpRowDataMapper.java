/*
 * Maps a tokenized temporary target line to a SendRawUser that carries only the customer id, name
 * and phone.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

/**
 *
 * FileName    : TargetTmpRowDataMapper.java
 *
 */
public class TargetTmpRowDataMapper implements FieldSetMapper<SendRawUser> {
    @Override
    public SendRawUser mapFieldSet(FieldSet fieldSet) {
        SendRawUser userDataBean = new SendRawUser();
		// The token named id is stored as the customer id, not in the numeric id field.
		userDataBean.setCustId(fieldSet.readString("id"));
        userDataBean.setName(fieldSet.readString("name"));
        userDataBean.setPhone(fieldSet.readString("phone"));
        return userDataBean;
    }
}
