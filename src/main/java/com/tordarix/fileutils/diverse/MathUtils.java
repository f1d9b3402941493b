/*
 * Rounds to digits decimals: round(3.14159, 2) scales to 314.159, rounds to 314, gives 3.14.
 */
package com.tordarix.fileutils.diverse;

public class MathUtils {

	public static double round(double value, int digits) {
		double scale = Math.pow(10, digits);
		return Math.round(value * scale) / scale;
	}
}
