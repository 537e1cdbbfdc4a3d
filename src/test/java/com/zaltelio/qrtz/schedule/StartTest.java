package com.zaltelio.qrtz.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AbstractJobTest {

	@Test
	public void rootContextConnectsToTheDatabaseAndStartsQuartz() throws Exception {
		assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("SELECT COUNT(*) FROM TB_SEND_SCHDL", Integer.class));
		assertTrue(quartzScheduler.isStarted());
	}
}
