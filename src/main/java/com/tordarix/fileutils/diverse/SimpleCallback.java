/*
 * A callback with no arguments and no result, run through ok().
 */
package com.tordarix.fileutils.diverse;

public interface SimpleCallback {
	void ok();
}
