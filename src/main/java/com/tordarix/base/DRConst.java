package com.tordarix.base;

public class DRConst {

	/** 0 = PC Cleaner: the tools are chosen from the menu */
	public static int progType = 0;

	public static String icoFile = "dr.ico";
}
