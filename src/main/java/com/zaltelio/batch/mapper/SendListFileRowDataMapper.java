/*
 * Maps one tokenized line of a send list file to a SendRawUser by field name. The tokenizer must
 * name every field read here, such as "id", "appUserId" and "msgId". Otherwise, the FieldSet
 * throws when a name is not found.
 */
package com.zaltelio.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

public class SendListFileRowDataMapper implements FieldSetMapper<SendRawUser> {

    @Override
    public SendRawUser mapFieldSet(FieldSet fieldSet) {

        SendRawUser bean = new SendRawUser();

        // The id is read as a string and parsed with Long.parseLong, unlike the other numbers that
        // use readLong; an empty field throws NumberFormatException.
        bean.setId(Long.parseLong(fieldSet.readString("id")));
        bean.setAppUserId(fieldSet.readLong("appUserId"));
        bean.setCustId(fieldSet.readString("custId"));
        bean.setToken(fieldSet.readString("token"));
        bean.setName(fieldSet.readString("name"));
        bean.setPhone(fieldSet.readString("phone"));
        bean.setMsgTable(fieldSet.readString("msgTable"));
        // App id and etiquette times are ints while user and message ids are longs, matching the
        // SendRawUser setters.
        bean.setAppId(fieldSet.readInt("appId"));        
        bean.setMsgId(fieldSet.readLong("msgId"));
        bean.setNotiFlag(fieldSet.readString("notiFlag"));
        // todaySend and msgPushType are copied as strings with no checking of their values.
        bean.setTodaySend(fieldSet.readString("todaySend"));
        bean.setMsgPushType(fieldSet.readString("msgPushType"));        
        bean.setAppVer(fieldSet.readString("appVer"));        
        bean.setEtiquetteMinTime(fieldSet.readInt("etiquetteMinTime"));        
        bean.setEtiquetteMaxTime(fieldSet.readInt("etiquetteMaxTime"));        
        bean.setMktFlag(fieldSet.readString("mktFlag"));        

        return bean;
    }
}
