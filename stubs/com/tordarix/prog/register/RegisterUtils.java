package com.tordarix.prog.register;

/**
 * Stand-in for the licence check: its server and key scheme can't be had, so no copy is registered.
 */
public class RegisterUtils {

	public static boolean isRegistered() {
		return false;
	}
}
