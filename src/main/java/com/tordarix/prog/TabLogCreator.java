/*
 * Builds the read-only Log text and replaces EventLog.LOG so that events from any thread are
 * buffered and appended on the display thread in batches.
 */
package com.tordarix.prog;

import com.tordarix.fileutils.EventLog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/** The Log tab: all that EventLog.LOG is told */
public class TabLogCreator {

	// the events not appended yet
	private static final StringBuilder buffer = new StringBuilder();

	public static Control create(Composite parent) {
		final Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		final Display display = parent.getDisplay();
		final Runnable append = new Runnable() {
			@Override
			public void run() {
				String s;
				// Taking and clearing under the lock keeps events logged meanwhile for the next
				// run.
				synchronized (buffer) {
					s = buffer.toString();
					buffer.setLength(0);
				}
				if (!text.isDisposed()) {
					text.append(s);
				}
			}
		};
		EventLog.LOG = new EventLog() {
			@Override
			public void log(String event) {
				synchronized (buffer) {
					// An empty buffer means no append is queued, so only the first event of a
					// batch schedules one, e.g. three quick events cause a single append of three
					// lines.
					if (buffer.length() == 0) {
						display.asyncExec(append);
					}
					buffer.append(event).append(Text.DELIMITER);
				}
			}
		};
		return text;
	}
}
