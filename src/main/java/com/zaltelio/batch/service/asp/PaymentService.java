package com.zaltelio.batch.service.asp;

/**
 * Decrease and increase take a schedule id and an int amount.
 */
public interface PaymentService {
	
	int decreateAmountByScheduleId(int scheduleId, int amount);
	int increateAmountByScheduleId(int scheduleId, int amount);
	
	void setUppateSendScheduelRemainCnt(String uppateSendScheduelRemainCnt);

	void setUpdateWebUserSendCount(String updateWebUserSendCount);

	void setDuplicateOnUpdateUsedPayment(String duplicateOnUpdateUsedPayment);
	
}
