/*
 * Runs the whole program through DuplicateRemover.main on the test thread and checks its window
 * from a runnable posted to that thread's display: title, menus, tabs, About text, splash, log and
 * status bar, and switching tools through the radio menu. A helper thread waits until main has
 * made the shell, then posts the checks. A failure on the display thread is stored and rethrown on
 * the test thread once main returns, and the finally block closes the shell whether or not the
 * checks passed.
 */
package com.tordarix.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.SwtTestBase;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.diverse.RegistryUtils;
import com.tordarix.prog.ProgressLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MainWindowTest {

	/**
	 * The tab titles of the main folder in order.
	 */
	private static List<String> tabs() {
		List<String> tabs = new ArrayList<>();
		for (TabItem ti : DuplicateRemover.mainFolder.getItems()) {
			tabs.add(ti.getText());
		}
		return tabs;
	}

	/**
	 * Joins the text of every Label in the control's tree, depth first, each followed by a
	 * newline, so a check can match several lines with contains.
	 */
	private static String texts(Control control) {
		String texts = control instanceof Label label ? label.getText() + "\n" : "";
		for (Control child : control instanceof Composite comp ? comp.getChildren() : new Control[0]) {
			texts += texts(child);
		}
		return texts;
	}

	private static void selectMenu(String text) {
		for (MenuItem item : DuplicateRemover.listRadioMenuItem) {
			// Menu texts carry the & mnemonic prefix; the radio selection is set before the click
			// because click does not change it.
			if (item.getText().equals("&" + text)) {
				item.setSelection(true);
				SwtTestBase.click(item);
			}
		}
	}

	/**
	 * Runs on the display thread, so each wait pumps the program's own events.
	 */
	private static void useTheWindow() {
		Shell shell = DuplicateRemover.shell;
		SwtTestBase.runUntil(shell::isVisible);
		// the status bar lies inside the window
		SwtTestBase.runUntil(() -> shell.getClientArea().union(ProgressLog.statusBar.getBounds()).equals(shell.getClientArea()));
		assertEquals("PC Cleaner 1.0 (UNREGISTERED VERSION)", shell.getText());
		assertNotNull(shell.getImage());
		assertEquals("&Cleaner &Tools", shell.getMenuBar().getItem(0).getText() + " " + shell.getMenuBar().getItem(1).getText());
		// need_log was set to 1 before main ran, and the Log tab is expected first.
		assertEquals(List.of("Log", "Search", "Search result", "About"), tabs());
		assertTrue(texts(DuplicateRemover.mainFolder.getItem(3).getControl()).contains("PC Cleaner 1.0\nUnregistered version"));

		// the splash goes by itself
		assertTrue(texts(shell.getDisplay().getShells()[1]).contains("Unregistered version"));
		// Reading getShells()[1] above needs the splash still open; this wait lasts until it
		// closes by itself.
		SwtTestBase.runUntil(() -> shell.getDisplay().getShells().length == 1);

		// what a tool logs shows in the Log tab and on the status bar
		EventLog.OUT.log("Searching... /a");
		// Two events: the status label must show only the latest, while the log keeps both in
		// order.
		EventLog.OUT.log("Searching... /b");
		// The Log tab is item 0 and holds a Text; the status bar's second child is the label with
		// the text.
		Text log = (Text) DuplicateRemover.mainFolder.getItem(0).getControl();
		Label status = (Label) ProgressLog.statusBar.getChildren()[1];
		SwtTestBase.runUntil(() -> log.getText().contains("Searching... /b") && status.getText().equals("Searching... /b"));
		assertTrue(log.getText().startsWith("Searching... /a"));

		// With need_log gone, the tab lists after each switch come without the Log tab.
		RegistryUtils.PREFS.remove("need_log");
		Control search = DuplicateRemover.mainFolder.getItem(1).getControl();
		selectMenu("Disk Usage Analyzer");
		assertEquals(List.of("Analyzer", "About"), tabs());
		// The old tool's controls are disposed, not hidden.
		assertTrue(search.isDisposed());
		selectMenu("Duplicate Remover");
		assertEquals(List.of("Search", "Search result", "About"), tabs());

		// no switch while an action runs
		ProgressLog.statusBar.setVisible(true);
		// A visible status bar stands for a running action; the switch must then show one message
		// box and leave the tabs as they were.
		int[] answered = SwtTestBase.answerMessageBoxes(1);
		selectMenu("Disk Usage Analyzer");
		// The box is modal, so selectMenu returns only after the timer pressed its button, and the
		// count is already 1.
		assertEquals(1, answered[0]);
		assertEquals(List.of("Search", "Search result", "About"), tabs());
		ProgressLog.statusBar.setVisible(false);

		selectMenu("Disk Cleanup");
		assertEquals(List.of("Search", "Search result", "About"), tabs());
		// Waits until the Disk Cleanup search tab has been laid out.
		SwtTestBase.runUntil(() -> DuplicateRemover.mainFolder.getItem(0).getControl().getSize().x > 1);
	}

	@Test
	void startMenuLogAboutAndStatusBar() throws Throwable {
		// Set before main so the program starts with the Log tab.
		RegistryUtils.PREFS.putInt("need_log", 1);
		final Thread mainThread = Thread.currentThread();
		// An assertion error thrown on the display thread is kept here and rethrown on the test
		// thread.
		final Throwable[] failure = { null };
		new Thread(() -> {
			// the display is ready once main has made the shell
			while (DuplicateRemover.shell == null) {
				Thread.onSpinWait();
			}
			// findDisplay with main's thread gives the display that main created; asyncExec runs
			// the checks once main's event loop dispatches.
			Display.findDisplay(mainThread).asyncExec(() -> {
				try {
					useTheWindow();
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					// Closed in every case, so the window does not stay open after a failed check.
					DuplicateRemover.shell.close();
				}
			});
		}).start();
		try {
			DuplicateRemover.main(new String[0]);
		} finally {
			// Removed even if main throws, so the setting does not carry over to later runs.
			RegistryUtils.PREFS.remove("need_log");
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}
}
