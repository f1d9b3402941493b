package com.tordarix.base;

public class DRConst {

	/** PC Cleaner: the tools are chosen from the menu */
	public static int progType = ProgTypeConst.PROG_TYPE_PC_CLEANER;

	/**
	 * Resource name, read relative to IImgProg for the window icon.
	 */
	public static String icoFile = "dr.ico";
}
