package com.tordarix.fileutils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The base of the comparisons that a FindDuplicate runs on the files it finds */
public abstract class ADuplicateMethod {

	protected AtomicBoolean stop = new AtomicBoolean(false);

	/** the last group number given */
	protected int groupIndex = 0;

	/** @return how many ms the search goes on before it has the method work on the files found so far */
	public abstract int getSuspendTime();

	/** Reads what the method needs of the files it has not read yet */
	public abstract void getFiles(List<CLFile> list);

	/** @return the files that have a group now */
	public abstract List<CLFile> suspend(List<CLFile> list);

	public void stop() {
		stop.set(true);
	}

	/** Gives the files one group, the one that a file has from an earlier pass or a new one, and adds them to result */
	protected void setGroup(List<CLFile> group, List<CLFile> result) {
		int number = 0;
		for (CLFile f : group) {
			number = Math.max(number, f.getGroup());
		}
		if (number == 0) {
			number = ++groupIndex;
		}
		for (CLFile f : group) {
			f.setGroup(number);
			result.add(f);
		}
	}
}
