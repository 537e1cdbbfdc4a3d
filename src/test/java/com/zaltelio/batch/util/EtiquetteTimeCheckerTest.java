/*
 * Checks isEtiquetteTime with windows so wide, inverted or empty that the current time cannot
 * change the answer.
 */
package com.zaltelio.batch.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltelio.batch.domain.SendRawUser;

import org.junit.Test;

public class EtiquetteTimeCheckerTest {

	/**
	 * Builds a user that has only its etiquette window set.
	 */
	private static SendRawUser user(int minTime, int maxTime) {
		SendRawUser user = new SendRawUser();
		user.setEtiquetteMinTime(minTime);
		user.setEtiquetteMaxTime(maxTime);
		return user;
	}

	@Test
	public void windowAroundNowIsEtiquetteTimeAndItsWrappedMirrorIsNot() {
		// -1 .. 2400 holds every HHmm of the day; swapped, it wraps past midnight and is inverted.
		assertTrue(EtiquetteTimeChecker.isEtiquetteTime(user(-1, 2400)));
		assertFalse(EtiquetteTimeChecker.isEtiquetteTime(user(2400, -1)));
	}

	@Test
	public void emptyWindowIsNeverEtiquetteTime() {
		// Equal bounds at 2400, past every HHmm value, leave no time inside the window.
		assertFalse(EtiquetteTimeChecker.isEtiquetteTime(user(2400, 2400)));
	}
}
