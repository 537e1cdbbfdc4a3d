/*
 * Checks that the test context comes up: the schedule table can be queried and is empty, and the
 * Quartz scheduler has started.
 */
package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AbstractJobTest {

	@Test
	public void rootContextConnectsToTheDatabaseAndStartsQuartz() throws Exception {
		assertEquals(0, count("SELECT COUNT(*) FROM TB_SEND_SCHDL"));
		assertTrue(quartzScheduler.isStarted());
	}
}
