/*
 * Integer codes for four program types, numbered 0 to 3; the fields are not final.
 */
package com.tordarix.base;

public class ProgTypeConst {

	public static int PROG_TYPE_PC_CLEANER = 0;
	public static int PROG_TYPE_DUPLICATE_REMOVER = 1;
	public static int PROG_TYPE_DISK_USAGE_ANALYZER = 2;
	public static int PROG_TYPE_DISK_CLEANUP = 3;
}
