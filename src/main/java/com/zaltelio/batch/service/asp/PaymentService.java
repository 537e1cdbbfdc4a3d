package com.zaltelio.batch.service.asp;

/**
 * Decrease and increase take a billing user id and an int amount.
 */
public interface PaymentService {
	
	int decreateAmountByScheduleId(int billingUserId, int amount);
	int increateAmountByScheduleId(int billingUserId, int amount);
	
	void setUppateSendScheduelRemainCnt(String string);

	void setUpdateWebUserSendCount(String string);

	void setDuplicateOnUpdateUsedPayment(String string);
	
}
