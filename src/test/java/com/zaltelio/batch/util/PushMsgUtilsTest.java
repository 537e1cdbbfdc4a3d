/*
 * Checks that isOneToOne holds when the title or the message is a whole ${...} placeholder, but
 * not for embedded or unclosed ones, nor for a null title with an empty message.
 */
package com.zaltelio.batch.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PushMsgUtilsTest {

	@Test
	public void oneToOneWhenTitleOrMessageIsAWholePlaceholder() {
		assertTrue(PushMsgUtils.isOneToOne("${name}", "hello"));
		assertTrue(PushMsgUtils.isOneToOne(null, "${msg}"));
		assertFalse(PushMsgUtils.isOneToOne("Hi ${name}", "hello ${x"));
		assertFalse(PushMsgUtils.isOneToOne(null, ""));
	}
}
