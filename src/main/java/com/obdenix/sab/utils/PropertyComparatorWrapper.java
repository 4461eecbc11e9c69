/*
 * Compares two beans by one named property, read through commons-beanutils PropertyUtils, and
 * hands the two property values to a given Comparator or to DefaultComparator.
 */
package com.obdenix.sab.utils;

import java.util.Comparator;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * 
 * 按照对象的属性来对两个对象进行比较
 * 
 * 
 */
public class PropertyComparatorWrapper implements Comparator {
	private static final Logger LOGGER = Logger.getLogger(PropertyComparatorWrapper.class);

	protected String propertyName;

	protected Comparator comparator;

	public static final Comparator DEFAULT_COMPARATOR = new DefaultComparator();

	public PropertyComparatorWrapper(String propertyName, Comparator comparator) {
		this.propertyName = propertyName;
		this.comparator = comparator;
	}

	public PropertyComparatorWrapper(String propertyName) {
		this.propertyName = propertyName;
		this.comparator = DEFAULT_COMPARATOR;
	}

	public int compare(Object o1, Object o2) {
		return comparator.compare(this.getProperty(o1), this.getProperty(o2));
	}

	private Object getProperty(Object o) {
		try {
			// A missing or unreadable property is logged and yields null, so the pair is still
			// compared instead of the sort failing.
			return PropertyUtils.getProperty(o, propertyName);
		} catch (Exception e) {
			LOGGER.warn("获得属性[" + propertyName + "]失败", e);
			return null;
		}
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Comparator getComparator() {
		return comparator;
	}

	protected static class DefaultComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			// Unless both values are Comparable, which also covers either being null, the pair
			// counts as equal and 0 is returned.
			if (o1 instanceof Comparable && o2 instanceof Comparable) {
				Comparable c1 = (Comparable) o1;
				return c1.compareTo(o2);
			} else {
				return 0;
			}
		}

	}
}
