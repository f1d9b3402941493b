/*
 * Holds the path parts, size and modified date of one found file, taken once from its attributes,
 * plus the duplicate group and result flag that searches set later.
 */
package com.tordarix.fileutils;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.time.ZoneId;

/** One file found by a search */
public class CLFile {

	private final String path;
	private final String fileName;
	private final String folder;
	private final long size;
	private final LocalDate lastModified;
	/**
	 * volatile, so a group set on one thread is seen by reads on another.
	 */
	private volatile int group = 0;
	private boolean inResult = false;

	public CLFile(Path path, BasicFileAttributes attrs) {
		this.path = path.toString();
		this.fileName = path.getFileName().toString();
		this.folder = path.getParent().toString();
		this.size = attrs.size();
		// Only the date in the system time zone is kept; the time of day is dropped.
		this.lastModified = LocalDate.ofInstant(attrs.lastModifiedTime().toInstant(), ZoneId.systemDefault());
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFolder() {
		return folder;
	}

	/** @return the extension without the dot, "" when there is none */
	public String getExt() {
		// Example: a.tar.gz gives gz, .profile gives profile, README gives an empty string.
		int i = fileName.lastIndexOf('.');
		return i < 0 ? "" : fileName.substring(i + 1);
	}

	public long getSize() {
		return size;
	}

	public LocalDate getLastModified() {
		return lastModified;
	}

	/** @return the group of duplicates, 0 for none */
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public boolean isInResult() {
		return inResult;
	}

	public void setInResult(boolean inResult) {
		this.inResult = inResult;
	}
}
