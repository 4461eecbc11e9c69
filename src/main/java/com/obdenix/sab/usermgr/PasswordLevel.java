/*
 * Password strength levels stored as ints: HIGH 3, MIDDEL 2, LOW 1.
 */
package com.obdenix.sab.usermgr;

public enum PasswordLevel {
	HIGH(3), MIDDEL(2), LOW(1);

	private int intValue;

	private PasswordLevel(int value) {
		this.intValue = value;
	}

	/**
	 * Any int outside 1 to 3, for example 0, throws IllegalArgumentException.
	 */
	public static PasswordLevel fromInt(int intValue) throws IllegalArgumentException {
		for (PasswordLevel pl : PasswordLevel.values()) {
			if (pl.intValue == intValue)
				return pl;
		}

		throw new IllegalArgumentException("INT值[" + intValue + "]非法");
	}

	public int getIntValue() {
		return intValue;
	}
}
