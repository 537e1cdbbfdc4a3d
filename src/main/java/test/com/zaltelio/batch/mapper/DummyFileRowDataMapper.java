/*
 * Builds a SendRawUser from the custId, phone and name fields of one FieldSet row, so the
 * tokenizer feeding it must name those three fields.
 */
package test.com.humuson.batch.mapper;

import com.zaltelio.batch.domain.SendRawUser;

import org.springframework.batch.item.file.mapping.FieldSetMapper;
import org.springframework.batch.item.file.transform.FieldSet;

public class DummyFileRowDataMapper implements FieldSetMapper<SendRawUser> {
    @Override
    public SendRawUser mapFieldSet(FieldSet fieldSet) {
        SendRawUser userDataBean = new SendRawUser();
        userDataBean.setCustId(fieldSet.readString("custId"));
        userDataBean.setPhone(fieldSet.readString("phone"));
        userDataBean.setName(fieldSet.readString("name"));

        return userDataBean;
    }
}
