/*
 * Names the key used to look up the shared search factory.
 */
package com.obdenix.sab.common;

public class Constants {
	public static final String KEY_SEARCH_FACTORY="searchFactory";
}
