package com.tordarix.prog;

import com.tordarix.base.DRConst;

public class ProgInfo {

	public static final ProgInfo INST = new ProgInfo();

	private static final String[] NAMES = { "PC Cleaner", "Duplicate Remover", "Disk Usage Analyzer", "Disk Cleanup" };

	private static final String VERSION = "1.0";

	/** @return the product name and version */
	public String getFullName() {
		return NAMES[DRConst.progType] + " " + VERSION;
	}

	/** @return true: the program is paid */
	public boolean isPrice() {
		return true;
	}
}
