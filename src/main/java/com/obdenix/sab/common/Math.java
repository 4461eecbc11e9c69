package com.obdenix.sab.common;

/**
 * Shares its simple name with java.lang.Math, so in this package, or wherever it is imported, Math
 * means this class.
 */
public class Math {
	public static final int TEN=10;
	public static final int HANDRED=100;
	public static final int THOUSAND=1000;
	public static final int TEN_THOUSAND=10000;
	public static final int HANDRED_THOUSAND=100000;
	public static final int MILLION=1000000;
	/**
	 * 安全的加
	 * 
	 * @param n1
	 * @param n2
	 * @return 结果
	 */
	public static Double safeAdd(Double n1, Double n2) {
		// Each operation returns null when either operand is null, instead of throwing on
		// unboxing.
		Double _result = null;
		if (n1 != null) {
			if (n2 != null) {
				_result = n1 + n2;
			}
		}
		return _result;
	}

	/**
	 * 安全的减
	 * 
	 * @param n1
	 * @param n2
	 * @return 结果 n1-n2
	 */
	public static Double safeMinus(Double n1, Double n2) {
		Double _result = null;
		if (n1 != null) {
			if (n2 != null) {
				_result = n1 - n2;
			}
		}
		return _result;
	}

	/**
	 * 安全的乘
	 * 
	 * @param n1
	 * @param n2
	 * @return 结果 n1*n2
	 */
	public static Double safeMultiply(Double n1, Double n2) {
		Double _result = null;
		if (n1 != null) {
			if (n2 != null) {
				_result = n1 * n2;
			}
		}
		return _result;
	}

	/**
	 * 安全的除
	 * 
	 * @param n1
	 * @param n2
	 * @return 结果 n1/n2
	 */
	public static Double safeDiv(Double n1, Double n2) {
		Double _result = null;
		if (n1 != null) {
			// A zero divisor gives null, not Infinity or NaN. For example, safeDiv(5.0, 0.0) is
			// null.
			if (n2 != null && n2.doubleValue() != 0D) {
				_result = n1 / n2;
			}
		}
		return _result;
	}
}
