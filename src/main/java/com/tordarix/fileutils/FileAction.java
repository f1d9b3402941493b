package com.tordarix.fileutils;

import java.util.ArrayList;
import java.util.List;

/** Calls the file action on each file of the list in its own thread, then hands the files it succeeded on to the list action */
public class FileAction {

	private final List<CLFile> list;
	private final IFileAction fileAction;
	private final AListFileAction listFileAction;
	private Thread thread;

	public FileAction(List<CLFile> list, IFileAction fileAction, AListFileAction listFileAction) {
		this.list = list;
		this.fileAction = fileAction;
		this.listFileAction = listFileAction;
	}

	public void run() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<CLFile> listDone = new ArrayList<>();
				for (CLFile f : list) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					if (fileAction.action(f)) {
						listDone.add(f);
					}
				}
				listFileAction.action(listDone);
			}
		}, "FileAction");
		thread.start();
	}

	public void stop() {
		thread.interrupt();
	}
}
