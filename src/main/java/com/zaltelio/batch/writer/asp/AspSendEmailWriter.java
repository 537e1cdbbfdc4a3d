/*
 * Sends one templated email for each ExpireUserEmail item in a chunk, either by inserting a row
 * through postmanJdbcTemplate or by sending it directly through JavaMailSender. beforeStep loads
 * the subject and content templates once per step, and write fills both templates for each item
 * from that item's mapping. Because of this, beforeStep must run before write. The query strings,
 * sender identity and delivery path are set through the setters.
 */
package com.zaltelio.batch.writer.asp;

import com.zaltelio.batch.domain.asp.ExpireUserEmail;
import com.zaltelio.comm.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

public class AspSendEmailWriter implements ItemWriter<ExpireUserEmail>, StepExecutionListener{

	private static final Logger logger = LoggerFactory.getLogger(AspSendEmailWriter.class);

	@Autowired
	private JdbcTemplate postmanJdbcTemplate;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private JavaMailSender mailSender;

	private String selectEmailContent;

	private String insertPostmanEmail;

	private String senderEmailAddress;

	private String senderEmailName;

	/**
	 * This field is replaced as a whole by the row that beforeStep reads. Until then it is an
	 * empty map, so write depends on beforeStep having run first.
	 */
	private Map<String,Object> emailContentMap = new ConcurrentHashMap<String, Object>();

	private boolean usePostmanAspEmail;

	@Override
	public void beforeStep(StepExecution stepExecution) {

		// queryForMap expects selectEmailContent to return exactly one row. The row's columns
		// become the map keys that write reads.
		this.emailContentMap = jdbcTemplate.queryForMap(this.selectEmailContent);
		logger.info("emailContentMap : {}",emailContentMap.toString());
	}

	@Override
	public void write(List<? extends ExpireUserEmail> items) throws Exception {

		logger.info("send email item count :{}",items.size());

		String contentTemplate, subjectTemplate, msgContent, msgSubject;
		// The templates are read once per chunk and reused for every item. The row must contain
		// CONTENT and SUBJECT columns.
		contentTemplate = emailContentMap.get("CONTENT").toString();
		subjectTemplate = emailContentMap.get("SUBJECT").toString();

		for(ExpireUserEmail email : items){
			msgContent = StringUtil.parse(contentTemplate, email.getMapping());
			msgSubject = StringUtil.parse(subjectTemplate, email.getMapping());

			if(usePostmanAspEmail){
				// The arguments are bound in this order: recipient name, recipient address, sender
				// name, sender address, subject, body. The placeholders in insertPostmanEmail must
				// follow the same order.
				postmanJdbcTemplate.update(insertPostmanEmail, new Object[] {email.getUserName(), email.getUserEmail(), senderEmailName, senderEmailAddress, msgSubject, msgContent});
			}else {
				logger.info("email:{}, subject:{}", email.getUserEmail(), msgSubject);
				// The boolean result is ignored, so a failed send is logged inside sendEmail and
				// the loop goes on to the next item.
				sendEmail(senderEmailName, this.senderEmailAddress, email.getUserName(), email.getUserEmail(), msgSubject, msgContent);
			}
		}
	}

	/**
	 * Builds a single-part UTF-8 message with an HTML body. The display name is optional for both
	 * sender and recipient. Returns true after the send, or false if any exception is caught and
	 * logged.
	 */
	private boolean sendEmail(String fromName, String fromEmail, String toName, String toEmail, String subject, String content){
		try{

			logger.info("from : {} fromEmail:{}, to:{}, toEmail", fromName, fromEmail, toName, toEmail);
			//Email Message
		    MimeMessage msg = mailSender.createMimeMessage();
		    // false requests a non-multipart message, which is enough for a text-only body.
		    MimeMessageHelper helper = new MimeMessageHelper(msg, false, "UTF-8");
		    if(StringUtil.isNull(toName)){
		    	helper.setTo(toEmail);
		    }else{
		    	helper.setTo(new InternetAddress(toEmail, toName, "UTF-8"));
		    }
		    helper.setSubject(subject);
		    // true marks the body as HTML.
		    helper.setText(content, true);

		    if(StringUtil.isNull(fromName)){
		    	// With no sender name, an empty sender address falls back to the configured
		    	// senderEmailAddress.
		    	if(StringUtil.isNull(fromEmail)){
		    		fromEmail = this.senderEmailAddress;
		    	}

		    	helper.setFrom(fromEmail);

		    }else{
			    helper.setFrom(new InternetAddress(fromEmail, fromName, "UTF-8"));
		    }

		    logger.info(helper.toString());
		    mailSender.send(msg);
		    return true;
		}catch(Exception e){
			logger.error("send failed email", e);
			return false;
		}
	}

	@Override
	public ExitStatus afterStep(StepExecution stepExecution) {
		// Returning null leaves the step's exit status unchanged.
		return null;
	}

	public void setSelectEmailContent(String selectEmailContent) {
		this.selectEmailContent = selectEmailContent;
	}

	public void setInsertPostmanEmail(String insertPostmanEmail) {
		this.insertPostmanEmail = insertPostmanEmail;
	}

	public void setSenderEmailAddress(String senderEmailAddress) {
		this.senderEmailAddress = senderEmailAddress;
	}

	public void setSenderEmailName(String senderEmailName) {
		this.senderEmailName = senderEmailName;
	}

	public void setUsePostmanAspEmail(boolean usePostmanAspEmail) {
		this.usePostmanAspEmail = usePostmanAspEmail;
	}

}
