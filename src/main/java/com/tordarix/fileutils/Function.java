/*
 * A callback with no arguments and no result, run when a search finishes.
 */
package com.tordarix.fileutils;

public interface Function {
	void execute();
}
