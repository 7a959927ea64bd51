package com.valdanix.common.util;

public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

}
