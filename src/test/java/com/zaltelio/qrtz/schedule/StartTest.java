package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AbstractJobTest {

	@Test
	public void rootContextConnectsToTheDatabaseAndStartsQuartz() throws Exception {
		assertEquals(Long.valueOf(1), jdbcTemplate.queryForObject("SELECT IF(1 = 1, 1, 2)", Long.class));
		assertTrue(quartzScheduler.isStarted());
	}
}
