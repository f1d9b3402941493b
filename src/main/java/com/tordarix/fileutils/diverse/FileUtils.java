package com.tordarix.fileutils.diverse;

import java.text.DecimalFormat;

public class FileUtils {

	public static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/** @return the size in bytes of value in the unit UNITS[unitIndex] */
	public static long getFileSize(long value, int unitIndex) {
		return value << (10 * unitIndex);
	}

	public static String readableFileSize(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
	}
}
