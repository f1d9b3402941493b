/*
 * Drives the Disk Cleanup search and result tabs through their static widgets in a window built
 * once for the class. The tests cover junk listed by kind, removal of the checked rows after a
 * confirmation, the limit while unregistered, refusal to start without a kind or a folder, and
 * stopping a search. Before each test the folder is set to the test's temporary folder and every
 * kind is checked again. The tests share one result table, so they compare counts with what the
 * table already held or with what a search replaced.
 */
package com.tordarix.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.SwtTestBase;
import com.tordarix.base.DuplicateRemover;
import com.tordarix.prog.ProgressLog;

import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiskCleanupTest extends SwtTestBase {

	/**
	 * Runs once, so the shell and both tabs stay for every test of the class.
	 */
	@BeforeAll
	static void createTabs() {
		// as DuplicateRemover.createTabs makes them
		TabItem tabSearch = new TabItem(createMainWindow(), SWT.NONE);
		tabSearch.setControl(DiskCleanupSearchCreater.create(tabSearch.getParent()));
		TabItem tabResult = new TabItem(tabSearch.getParent(), SWT.NONE);
		tabResult.setControl(DiskCleanupResultCreater.create(tabSearch.getParent()));
		DuplicateRemover.shell.open();
	}

	@BeforeEach
	void setFolder() {
		DiskCleanupSearchCreater.textFolder.setText(dir.toString());
		// A test may uncheck kinds, so all of them are checked again here.
		DiskCleanupSearchCreater.listKindButton.forEach(b -> b.setSelection(true));
	}

	/**
	 * Maps the file name in column 1 to column 4 followed by column 2, such as "Temporary files 5
	 * B"; the TreeMap makes row order irrelevant.
	 */
	private static Map<String, String> rows() {
		Map<String, String> rows = new TreeMap<>();
		for (TableItem ti : DiskCleanupResultCreater.tableResult.getItems()) {
			rows.put(ti.getText(1), ti.getText(4) + " " + ti.getText(2));
		}
		return rows;
	}

	@Test
	void searchListsJunkOfCheckedKindsThenRemoveDeletesIt() {
		// .tmp, upper-case .TEMP in a subfolder and a name starting with ~ are expected as
		// temporary files and .log two levels down as a log file; d.bak and e.old are not expected
		// once kind 1 is unchecked, and g.txt and tmp.txt match no kind.
		write("a.tmp", "12345");
		write("sub/b.TEMP", "1");
		write("~c.docx", "1");
		write("d.bak", "1");
		write("e.old", "1");
		write("sub/deep/f.log", "1");
		write("g.txt", "1");
		write("tmp.txt", "1");
		DiskCleanupSearchCreater.listKindButton.get(1).setSelection(false);

		runAction(DiskCleanupSearchCreater.startButton);

		assertEquals(Map.of("a.tmp", "Temporary files 5 B", "b.TEMP", "Temporary files 1 B", "~c.docx", "Temporary files 1 B",
				"f.log", "Log files 1 B"), rows());
		// The 8 B total is 5 + 1 + 1 + 1 over the four checked rows.
		assertEquals("4 files, 4 selected (8 B)", DiskCleanupResultCreater.labelTotal.getText());

		// The first row is unchecked, so its file stays and the other three go after one
		// confirmation.
		DiskCleanupResultCreater.tableResult.getItem(0).setChecked(false);
		String kept = DiskCleanupResultCreater.tableResult.getItem(0).getText(1);
		int[] answered = answerMessageBoxes(1);
		runAction(DiskCleanupResultCreater.buttonRemove);
		// The count is awaited as well, since the table can change after the status bar hides.
		runUntil(() -> DiskCleanupResultCreater.tableResult.getItemCount() == 1);

		assertEquals(1, answered[0]);
		assertEquals("1 files, 0 selected (0 B)", DiskCleanupResultCreater.labelTotal.getText());
		assertEquals(kept, DiskCleanupResultCreater.tableResult.getItem(0).getText(1));
		assertTrue(Files.exists(dir.resolve("d.bak")) && Files.exists(dir.resolve("g.txt")));
		// The kept row can be any of the four, so this only asserts that the two named files do
		// not both remain.
		assertFalse(Files.exists(dir.resolve("sub/deep/f.log")) && Files.exists(dir.resolve("a.tmp")));
	}

	@Test
	void moreThan20FilesAreNotRemovedWhileUnregistered() {
		// 21 files, one more than the 20 named in the test.
		for (int i = 0; i < 21; i++) {
			write(i + ".tmp", "1");
		}
		runAction(DiskCleanupSearchCreater.startButton);
		assertEquals(21, DiskCleanupResultCreater.getListChecked().size());

		int[] answered = answerMessageBoxes(2);
		click(DiskCleanupResultCreater.buttonRemove);
		// A plain click, because no action starts and the status bar never shows; the wait ends
		// after both boxes have been answered.
		runUntil(() -> answered[0] == 2);

		assertFalse(ProgressLog.statusBar.isVisible());
		assertEquals(21, DiskCleanupResultCreater.tableResult.getItemCount());
		assertTrue(Files.exists(dir.resolve("20.tmp")));
	}

	@Test
	void noKindCheckedOrNoFolderDoesNotStart() {
		write("a.tmp", "1");
		int rowCount = DiskCleanupResultCreater.tableResult.getItemCount();
		// First a start with no kind checked, then with all kinds checked again but a folder that
		// does not exist; each must give one message box.
		DiskCleanupSearchCreater.listKindButton.forEach(b -> b.setSelection(false));
		int[] answered = answerMessageBoxes(2);
		click(DiskCleanupSearchCreater.startButton);
		setFolder();
		DiskCleanupSearchCreater.textFolder.setText(dir.resolve("none").toString());
		click(DiskCleanupSearchCreater.startButton);

		assertEquals(2, answered[0]);
		assertFalse(ProgressLog.statusBar.isVisible());
		// Neither start may change the table.
		assertEquals(rowCount, DiskCleanupResultCreater.tableResult.getItemCount());
	}

	@Test
	void stopEndsTheSearch() {
		// The first click starts on the temporary folder and turns the button into Stop; the
		// second click stops the running search.
		click(DiskCleanupSearchCreater.startButton);
		assertEquals("Stop", DiskCleanupSearchCreater.startButton.getText());
		click(DiskCleanupSearchCreater.startButton);

		assertEquals("Start", DiskCleanupSearchCreater.startButton.getText());
		assertFalse(ProgressLog.statusBar.isVisible());
		// Waits for the worker thread to end.
		runUntil(() -> !DiskCleanupSearchCreater.taskAnalyzer.isAlive());
		// what the search posted before it saw the stop runs here, not in the next test
		runFor(200);
	}
}
