package com.tordarix.fileutils;

/**
 * An event log. OUT is what the program is doing now: the status bar shows it
 * and passes it on to LOG, the Log tab. Both are called from worker threads.
 */
public abstract class EventLog {

	public static EventLog LOG = new EventLog() {
		@Override
		public void log(String event) {
		}
	};

	public static EventLog OUT = new EventLog() {
		@Override
		public void log(String event) {
			LOG.log(event);
		}
	};

	public abstract void log(String event);
}
