/*
 * Adjusts a schedule's send allowance through three injected SQL statements run in a fixed order.
 * The first update binds the amount four times and then the schedule id. Only when it changes a
 * row are a usage record keyed by a fresh random UUID written and the schedule's remaining count
 * updated.
 */
package com.zaltelio.batch.service.asp.impl;

import com.zaltelio.batch.service.asp.PaymentService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class AspPaymentService implements PaymentService {

	private String duplicateOnUpdateUsedPayment;
	private String updateWebUserSendCount;
	private String uppateSendScheduelRemainCnt;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Override
	public int decreateAmountByScheduleId(int scheduleId, int amount) {

		int cnt = 0;

		cnt = jdbcTemplate.update(updateWebUserSendCount, amount, amount,
				amount, amount, scheduleId);

		if (cnt > 0) {
			jdbcTemplate.update(duplicateOnUpdateUsedPayment, UUID
					.randomUUID().toString(), amount, scheduleId, amount,
					amount);

			jdbcTemplate.update(uppateSendScheduelRemainCnt, scheduleId);
		}
		// Returns the first update's row count only; the follow-up statements' counts are not
		// used.
		return cnt;
	}

	@Override
	public int increateAmountByScheduleId(int scheduleId, int amount) {
		// Increase reuses the decrease path with the amount negated, so 5 is bound as -5 in every
		// position.
		return decreateAmountByScheduleId(scheduleId, -amount);
	}

	@Override
	public void setDuplicateOnUpdateUsedPayment(
			String duplicateOnUpdateUsedPayment) {
		this.duplicateOnUpdateUsedPayment = duplicateOnUpdateUsedPayment;
	}

	@Override
	public void setUpdateWebUserSendCount(String updateWebUserSendCount) {
		this.updateWebUserSendCount = updateWebUserSendCount;
	}

	@Override
	public void setUppateSendScheduelRemainCnt(
			String uppateSendScheduelRemainCnt) {
		this.uppateSendScheduelRemainCnt = uppateSendScheduelRemainCnt;
	}

}
