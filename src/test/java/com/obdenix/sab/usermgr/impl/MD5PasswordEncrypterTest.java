/*
 * Checks that MD5PasswordEncrypter returns the Base64 text of the password's MD5 digest, against a
 * value computed independently.
 */
package com.obdenix.sab.usermgr.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5PasswordEncrypterTest {

	@Test
	public void encryptsToBase64OfTheMd5Digest() throws Exception {
		// MD5("secret1") Base64-encoded, computed outside the project
		assertEquals("5S1WiSsJeuK1XHfI89z7IH==", new MD5PasswordEncrypter().encryptPassword("secret1"));
	}
}
