/*
 * Shows the start-up splash and enforces the file limit on removals. A copy counts as unregistered
 * when the program is paid and not registered.
 */
package com.tordarix.prog.register;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.prog.ProgInfo;
import com.tordarix.swt.FontUtils;
import com.tordarix.swt.MFDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SplashCreater {

	public static final int MAX_FILES_UNREGISTERED = 20;

	/**
	 * @param start true at start: shows the splash, which closes itself;
	 *              false before more than MAX_FILES_UNREGISTERED files are removed
	 * @return true when the caller must stop: the unregistered version removes at most MAX_FILES_UNREGISTERED files at once
	 */
	public static boolean create(boolean start) {
		boolean unregistered = ProgInfo.INST.isPrice() && !RegisterUtils.isRegistered();
		if (start) {
			// Display.getCurrent() is null off the UI thread, so the start call must come from it.
			final Display display = Display.getCurrent();
			final Shell splash = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM);
			FillLayout fl = new FillLayout();
			fl.marginWidth = 60;
			fl.marginHeight = 40;
			splash.setLayout(fl);

			Label label = new Label(splash, SWT.CENTER);
			label.setText(ProgInfo.INST.getFullName() + (unregistered ? "\n\nUnregistered version" : ""));
			FontUtils.bold(label);
			// Shared by a click and the timer; the disposal check makes the later one do nothing,
			// e.g. a click at one second and then the timer at three.
			Listener close = new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (!splash.isDisposed()) {
						splash.dispose();
					}
				}
			};
			label.addListener(SWT.MouseDown, close);

			splash.pack();
			Rectangle screen = display.getPrimaryMonitor().getBounds();
			Rectangle bounds = splash.getBounds();
			// Centers on the primary monitor: a 1920x1080 screen and a 300x150 splash give (810,
			// 465).
			splash.setLocation((screen.width - bounds.width) / 2, (screen.height - bounds.height) / 2);
			splash.open();
			display.timerExec(3000, new Runnable() {
				@Override
				public void run() {
					// The listener ignores its event, so null is passed.
					close.handleEvent(null);
				}
			});
			// At start the caller never has to stop.
			return false;
		}
		// A later call from an unregistered copy tells the user the limit and returns true; a
		// registered copy returns false with no dialog.
		if (unregistered) {
			MFDialog.inform(DuplicateRemover.shell, "The unregistered version removes at most " + MAX_FILES_UNREGISTERED + " files at once.");
			return true;
		}
		return false;
	}
}
