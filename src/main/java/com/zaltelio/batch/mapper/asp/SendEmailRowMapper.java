/*
 * Maps one row of an email query into a SendEmail carrying type, recipient, sender, subject and
 * body, all read as strings.
 */
package com.zaltelio.batch.mapper.asp;

import com.zaltelio.batch.domain.asp.SendEmail;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class SendEmailRowMapper  implements RowMapper<SendEmail> {
    @Override
    public SendEmail mapRow(ResultSet rs, int rownum) throws SQLException {
        SendEmail emailInfo = new SendEmail();
        // getString passes SQL NULL through, so an empty column leaves the SendEmail field null,
        // not an empty string.
        emailInfo.setEmailType(rs.getString("EMAIL_TYPE"));
        emailInfo.setUserEmail(rs.getString("USER_EMAIL"));
        emailInfo.setUserName(rs.getString("USER_NAME"));
        emailInfo.setFromEmail(rs.getString("FROM_EMAIL"));
        emailInfo.setFromName(rs.getString("FROM_NAME"));
        emailInfo.setSubject(rs.getString("SUBJECT"));
        emailInfo.setContent(rs.getString("CONTENT"));

        return emailInfo;
    }
}
