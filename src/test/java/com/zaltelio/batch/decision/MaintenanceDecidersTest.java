/*
 * Checks that three flow deciders each answer STOPPED for a step that completed but skipped one
 * item in processing.
 */
package com.zaltelio.batch.decision;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.test.MetaDataInstanceFactory;

public class MaintenanceDecidersTest {

	@Test
	public void aStepThatSkippedItemsStopsEachDecider() {
		StepExecution step = MetaDataInstanceFactory.createStepExecution();
		step.setExitStatus(ExitStatus.COMPLETED);
		// On an otherwise COMPLETED step, the one process skip is the only sign of trouble given
		// to the deciders.
		step.setProcessSkipCount(1);
		// Schedule ids 3 and 5 stay in the job context and the user-message decider has two
		// tables, so STOPPED is expected while work is still listed.
		step.getJobExecution().getExecutionContext().putString("remove.schedule.ids", "3,5");
		NextUserMsgDecider nextUserMsgDecider = new NextUserMsgDecider();
		nextUserMsgDecider.setUserMsgTables(new String[] {"TB_USER_MSG_01", "TB_USER_MSG_02"});

		assertEquals("STOPPED", new DeleteSendRawDecider().decide(step.getJobExecution(), step).getName());
		assertEquals("STOPPED", new NextRemoveSendScheduleDecider().decide(step.getJobExecution(), step).getName());
		assertEquals("STOPPED", nextUserMsgDecider.decide(step.getJobExecution(), step).getName());
	}
}
