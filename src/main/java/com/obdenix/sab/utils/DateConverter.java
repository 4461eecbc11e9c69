/*
 * BeanUtils converter that parses yyyy-MM-dd text into a Date when the target type is Date or a
 * subtype; null input and blank text give null. Text that fails to parse, and every non-Date
 * target, get the input object back unchanged.
 */
package com.obdenix.sab.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.Converter;
import org.apache.log4j.Logger;

public class DateConverter implements Converter {

	public static final String DatePartten = "yyyy-MM-dd";

	public static final SimpleDateFormat FORMATER = new SimpleDateFormat(
			DatePartten);
	
	private static final Logger LOGGER = Logger
			.getLogger(DateConverter.class);

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Class type, Object obj) {
		if (obj == null) {
			return (null);
		}
		if (Date.class.isAssignableFrom(type)) {
			String value = obj.toString();
			if (value.trim().length() == 0) {
				return (null);
			}
			// The shared parser is not thread-safe, so threads take turns.
			try {
				synchronized (FORMATER) {
					return (FORMATER.parse(value.trim()));
				}
			} catch (Exception ex) {
				// A parse failure is not raised; the caller receives the unconverted value
				// instead.
				return (obj);
			}
		}
		return (obj);
	}
}
