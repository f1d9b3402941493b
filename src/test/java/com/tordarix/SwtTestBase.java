/*
 * Builds for the SWT tests a window laid out like the program's, with the shell and tab folder put
 * in DuplicateRemover's static fields and the status bar made through ProgressLog. The helpers
 * wait by pumping the display's event loop on the test thread until a condition holds, so timers
 * and work posted by the tools run during a wait. Other helpers fire selection events, write files
 * into a JUnit temporary folder and press message box buttons through GTK calls.
 */
package com.tordarix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.prog.ProgressLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.io.TempDir;

/** The main window's frame for a tool's tabs: a shell with the tab folder and the status bar, opened once the tabs are in */
public abstract class SwtTestBase {

	/**
	 * JUnit gives each test method a new temporary folder here; write() puts its files under it.
	 */
	@TempDir
	protected Path dir;

	protected static TabFolder createMainWindow() {
		Display display = Display.getDefault();
		DuplicateRemover.shell = new Shell(display);
		DuplicateRemover.shell.setSize(900, 700);
		DuplicateRemover.shell.setLayout(new GridLayout(1, false));
		DuplicateRemover.mainFolder = new TabFolder(DuplicateRemover.shell, SWT.NONE);
		// Made after the tab folder, so the one-column grid layout puts the status bar below the
		// tabs.
		ProgressLog.createProgressBar(DuplicateRemover.shell);
		return DuplicateRemover.mainFolder;
	}

	public static void runUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		// The 30 s limit makes a condition that never holds fail with "timed out" instead of
		// hanging the run.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			// readAndDispatch runs one pending event or posted runnable; when none is left, sleep
			// blocks until something arrives, so the loop does not spin.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	public static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// An empty timer wakes display.sleep() when ms have passed; without it the wait could
		// sleep past the end with nothing to wake it.
		Display.getCurrent().timerExec((int) ms, () -> { });
		runUntil(() -> System.currentTimeMillis() >= end);
	}

	public static void click(Widget widget) {
		// Calls the listeners directly without changing the widget's state, so callers set a
		// button's selection first where the handler reads it.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Starts a search and waits until the status bar hides */
	public static void runAction(Widget start) {
		click(start);
		// notifyListeners runs the handler before this returns, so a status bar the handler shows
		// is already visible when the wait starts.
		runUntil(() -> !ProgressLog.statusBar.isVisible());
	}

	/**
	 * Creates missing parent folders, so names such as "sub/deep/f.log" work, and wraps
	 * IOException so tests need no throws clause.
	 */
	protected Path write(String name, String content) {
		try {
			Path path = dir.resolve(name);
			Files.createDirectories(path.getParent());
			return Files.writeString(path, content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Presses the last button, Yes or OK, of each of the next count message boxes; returns how many it pressed */
	public static int[] answerMessageBoxes(final int count) {
		// An array, so the timer's runnable can raise the count and the test reads it after its
		// event loop has run the timers.
		final int[] answered = { 0 };
		final Display display = Display.getCurrent();
		// The first look comes 200 ms later, after the caller's click has opened the box; a modal
		// box runs its own event loop, which still runs this timer.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				// The GTK list of top-level windows is walked for a visible message dialog and
				// freed afterwards.
				long list = GTK.gtk_window_list_toplevels();
				boolean found = false;
				for (long l = list; l != 0 && !found; l = OS.g_list_next(l)) {
					long window = OS.g_list_data(l);
					if ("GtkMessageDialog".equals(Converter.cCharPtrToJavaString(GTK.gtk_widget_get_name(window), false))
							&& GTK.gtk_widget_get_visible(window)) {
						found = GTK.gtk_widget_activate(lastButton(window));
					}
				}
				OS.g_list_free(list);
				if (found) {
					answered[0]++;
				}
				if (answered[0] < count) {
					// After a press it waits 500 ms before looking for the next box; when none was
					// found it looks again every 100 ms, until count presses are done.
					display.timerExec(found ? 500 : 100, this);
				}
			}
		});
		// Returns at once; answered[0] grows only while the caller's event loop runs.
		return answered;
	}

	/**
	 * Depth-first search that returns the widget itself when it is a button, else the last button
	 * found among its children, or 0 when there is none.
	 */
	private static long lastButton(long widget) {
		if (GTK.GTK_IS_BUTTON(widget)) {
			return widget;
		}
		long button = 0;
		if (GTK.GTK_IS_CONTAINER(widget)) {
			long list = GTK3.gtk_container_get_children(widget);
			for (long l = list; l != 0; l = OS.g_list_next(l)) {
				long b = lastButton(OS.g_list_data(l));
				// A later child's button replaces an earlier one, so the last in order wins.
				button = b != 0 ? b : button;
			}
			OS.g_list_free(list);
		}
		return button;
	}
}
