package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the folders of a FileCriteria in its own thread. Every getSuspendTime() ms, and once more at the end,
 * the method works on the files found so far, and the files that have a group go to the list action.
 * At the end the function is called; after stop() neither is.
 */
public class FindDuplicate {

	private final ADuplicateMethod duplicateMethod;
	private final AListFileAction listFileAction;
	private final Function finish;
	private Thread thread;

	public FindDuplicate(ADuplicateMethod duplicateMethod, AListFileAction listFileAction, Function finish) {
		this.duplicateMethod = duplicateMethod;
		this.listFileAction = listFileAction;
		this.finish = finish;
	}

	public void find(final FileCriteria fileCriteria) {
		thread = new Thread(new Runnable() {
			private final List<CLFile> listAll = new ArrayList<>();
			private long lastSuspend = System.currentTimeMillis();

			@Override
			public void run() {
				fileCriteria.walk(new IFileAction() {
					@Override
					public boolean action(CLFile f) {
						listAll.add(f);
						if (System.currentTimeMillis() - lastSuspend >= duplicateMethod.getSuspendTime()) {
							suspend();
							lastSuspend = System.currentTimeMillis();
						}
						return true;
					}
				});
				suspend();
				if (!duplicateMethod.stop.get()) {
					finish.execute();
				}
			}

			private void suspend() {
				duplicateMethod.getFiles(listAll);
				if (!duplicateMethod.stop.get()) {
					listFileAction.action(duplicateMethod.suspend(listAll));
				}
			}
		}, "FindDuplicate");
		thread.start();
	}

	public void stop() {
		duplicateMethod.stop();
		thread.interrupt();
	}
}
