package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AbstractJobTest {

	@Test
	public void rootContextConnectsToTheDatabaseAndStartsQuartz() throws Exception {
		assertEquals("Y", jdbcTemplate.queryForObject("SELECT IF(1 = 1, 'Y', 'N')", String.class));
		assertTrue(quartzScheduler.isStarted());
	}
}
