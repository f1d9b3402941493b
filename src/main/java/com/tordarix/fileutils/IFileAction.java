package com.tordarix.fileutils;

public interface IFileAction {
	/** @return true when the action succeeded on the file */
	boolean action(CLFile f);
}
