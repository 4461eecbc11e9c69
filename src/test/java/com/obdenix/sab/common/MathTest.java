/*
 * Checks the null-tolerant arithmetic in com.obdenix.sab.common.Math, which shadows java.lang.Math
 * inside this package: a null operand, or division by zero, gives null instead of throwing.
 */
package com.obdenix.sab.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MathTest {

	@Test
	public void safeOperations() {
		assertEquals(5.5, Math.safeAdd(2.0, 3.5), 0.0);
		assertEquals(-1.5, Math.safeMinus(2.0, 3.5), 0.0);
		assertEquals(7.0, Math.safeMultiply(2.0, 3.5), 0.0);
		assertEquals(2.5, Math.safeDiv(5.0, 2.0), 0.0);
	}

	@Test
	public void nullOperandOrZeroDivisorGivesNull() {
		assertNull(Math.safeAdd(null, 1.0));
		assertNull(Math.safeMinus(1.0, null));
		assertNull(Math.safeMultiply(null, null));
		assertNull(Math.safeDiv(null, 2.0));
		assertNull(Math.safeDiv(5.0, null));
		// Division by 0.0 gives null, not Infinity.
		assertNull(Math.safeDiv(5.0, 0.0));
	}
}
