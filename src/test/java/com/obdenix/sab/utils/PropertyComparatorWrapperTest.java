/*
 * Sorts small beans with PropertyComparatorWrapper by their getter-backed code property, first in
 * natural order and then in reversed order. It also checks that naming a property the bean lacks
 * makes every pair compare equal instead of failing.
 */
package com.obdenix.sab.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PropertyComparatorWrapperTest {

	public static class Stock {
		private final String code;

		public Stock(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	@Test
	public void sortsBeansByProperty() {
		// The codes are strings, so ordering is lexicographic: 000001 < 000002 < 600000.
		List<Stock> stocks = new ArrayList<Stock>(Arrays.asList(new Stock("600000"), new Stock("000002"), new Stock("000001")));
		Collections.sort(stocks, new PropertyComparatorWrapper("code"));
		assertEquals("000001", stocks.get(0).getCode());
		assertEquals("000002", stocks.get(1).getCode());
		assertEquals("600000", stocks.get(2).getCode());
		// The second argument orders the property values; reverseOrder puts 600000 first.
		Collections.sort(stocks, new PropertyComparatorWrapper("code", Collections.reverseOrder()));
		assertEquals("600000", stocks.get(0).getCode());
	}

	@Test
	public void missingPropertyComparesEqual() {
		assertEquals(0, new PropertyComparatorWrapper("name").compare(new Stock("1"), new Stock("2")));
	}
}
