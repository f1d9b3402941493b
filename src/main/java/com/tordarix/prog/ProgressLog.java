/*
 * Builds the status bar, hidden at first: an indeterminate progress bar beside a label. It
 * replaces EventLog.OUT so that each event still reaches EventLog.LOG and the latest one shows in
 * the label. Worker threads log, but the label is set only on the display thread, and a burst of
 * events becomes one update.
 */
package com.tordarix.prog;

import com.tordarix.fileutils.EventLog;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/** The status bar: shown while an action runs, with the latest event of EventLog.OUT */
public class ProgressLog {

	public static Composite statusBar;

	private static Label labelEvent;

	// the event not shown yet, null when none
	private static final AtomicReference<String> eventToShow = new AtomicReference<>();

	public static Composite createProgressBar(Composite parent) {
		statusBar = new Composite(parent, SWT.NONE);
		statusBar.setLayout(new GridLayout(2, false));

		ProgressBar progressBar = new ProgressBar(statusBar, SWT.INDETERMINATE);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		gd.widthHint = 150;
		progressBar.setLayoutData(gd);

		labelEvent = new Label(statusBar, SWT.NONE);
		labelEvent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Display display = parent.getDisplay();
		final Runnable showEvent = new Runnable() {
			@Override
			public void run() {
				// Emptying the slot lets the next logged event schedule a fresh run.
				String event = eventToShow.getAndSet(null);
				// The window may close before a queued run executes.
				if (!labelEvent.isDisposed()) {
					labelEvent.setText(event);
				}
			}
		};
		EventLog.OUT = new EventLog() {
			@Override
			public void log(String event) {
				// EventLog.LOG is read on each call, so events reach the Log tab whether it was
				// built before or after this.
				EventLog.LOG.log(event);
				// Only an event that finds nothing pending schedules showEvent; later ones
				// overwrite it, so 100 events logged before the display thread runs give one
				// asyncExec and show the last.
				if (eventToShow.getAndSet(event) == null) {
					display.asyncExec(showEvent);
				}
			}
		};

		statusBar.setVisible(false);
		return statusBar;
	}
}
