/*
 * Account states stored as ints 1, 3, 4 and 5; no state uses 2.
 */
package com.obdenix.sab.usermgr;

public enum UserStatus {
	/**
	 * fromInt(2), like any other unlisted int, throws IllegalArgumentException.
	 */
	NORMAL(1), PASSWORD_OUTOFTIME(3), AUTOLOCKED(4), LOCEK(5);

	private int intValue;

	private UserStatus(int value) {
		intValue = value;
	}

	public static UserStatus fromInt(int intValue) throws IllegalArgumentException {
		for (UserStatus us : UserStatus.values()) {
			if (us.getIntValue() == intValue)
				return us;
		}

		throw new IllegalArgumentException("INT值[" + intValue + "]非法");
	}

	public int getIntValue() {
		return intValue;
	}
}
