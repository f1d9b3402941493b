package com.tordarix.prog.promo;

/**
 * Stand-in for the maker's promotion (an ad): it shows nothing.
 */
public class PromoCreater {

	public static void create() {
	}
}
