/*
 * Checks that CodeUtil.getCodeFromException searches an exception's cause chain for a
 * code-carrying exception and otherwise falls back to the given default.
 */
package com.obdenix.sab.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.obdenix.sab.exception.ObdenixIllegalValueException;

public class CodeUtilTest {

	@Test
	public void codeOfFirstICodeInCauseChain() {
		Exception ex = new RuntimeException(new IllegalStateException(new ObdenixIllegalValueException("bad")));
		// The code sits two causes deep and is still found.
		assertEquals("01010001", CodeUtil.getCodeFromException(ex, "9999"));
	}

	@Test
	public void defaultsWithoutICode() {
		Exception ex = new RuntimeException(new IllegalStateException());
		assertEquals("9999", CodeUtil.getCodeFromException(ex, "9999"));
		// A null default gives 01010001, the same code the cause chain gave above; a null
		// exception gives the default.
		assertEquals("01010001", CodeUtil.getCodeFromException(ex, null));
		assertEquals("9999", CodeUtil.getCodeFromException(null, "9999"));
	}
}
