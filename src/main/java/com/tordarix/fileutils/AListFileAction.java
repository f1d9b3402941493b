/*
 * Callback that receives a whole list of found files at once.
 */
package com.tordarix.fileutils;

import java.util.List;

public abstract class AListFileAction {
	public abstract void action(List<CLFile> list);
}
