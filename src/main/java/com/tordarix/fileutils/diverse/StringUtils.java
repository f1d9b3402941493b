/*
 * Tests whether a string is null or has length zero.
 */
package com.tordarix.fileutils.diverse;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
