/*
 * Points SpringInitializerUtil at this class's static init method with one string argument. It
 * checks that afterPropertiesSet followed by init invokes that method exactly once, with that
 * argument.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SpringInitializerUtilTest {
	static String received;
	static int calls;

	public static void init(String value) {
		received = value;
		calls++;
	}

	@Test
	public void callsStaticMethodOnce() throws Exception {
		// Reset at the start because both fields are static and outlive any test instance.
		calls = 0;
		received = null;
		SpringInitializerUtil util = new SpringInitializerUtil();
		util.setTargetClassName(SpringInitializerUtilTest.class.getName());
		util.setTargetInitMethod("init");
		util.setArgList(Arrays.asList("cfg.xml"));
		util.afterPropertiesSet();
		util.init();
		assertEquals(1, calls);
		assertEquals("cfg.xml", received);
	}
}
