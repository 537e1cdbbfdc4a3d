/*
 * Deletes one push-target row per item, bound as the injected target id and then the item's
 * customer id, and passes the same item on unchanged. The delete statement and target id must be
 * set through the setters before the step runs.
 */
package com.zaltelio.batch.processor;

import com.zaltelio.batch.domain.SendRawUser;

import org.springframework.batch.item.ItemProcessor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class PushTargetRemoveProcessor implements ItemProcessor<SendRawUser, SendRawUser>{

	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	private String deletePushTarget;
	
	private long targetId;
	
	@Override
	public SendRawUser process(SendRawUser item) throws Exception {
		
		jdbcTemplate.update(deletePushTarget, targetId, item.getCustId());
		
		return item;
	}

	public void setDeletePushTarget(String deletePushTarget) {
		this.deletePushTarget = deletePushTarget;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

}
