/*
 * Drives the folder analyzer's tab through real SWT widgets. A one-time setup adds the analyzer
 * tab to the main window, opens the shell and keeps the views tab folder in the static
 * tabFolderViews, which every test then reads. Each test writes files under dir, starts the
 * analysis and reads results back from the tree's size column, the view tables and the map
 * canvas's hover popup. Selection, paint and hover events are sent straight to the widgets with
 * notifyListeners.
 */
package com.tordarix.dua;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tordarix.SwtTestBase;
import com.tordarix.base.DuplicateRemover;
import com.tordarix.prog.ProgressLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnalyzerTest extends SwtTestBase {

	private static TabFolder tabFolderViews;

	@BeforeAll
	static void createTab() {
		TabItem tabAnalyzer = new TabItem(createMainWindow(), SWT.NONE);
		tabAnalyzer.setControl(AnalyzerCreater.create(tabAnalyzer.getParent()));
		DuplicateRemover.shell.open();
		// The views tab folder is found by position, as the second child of the tree's parent, so
		// it depends on the order in which the tab builds its controls.
		tabFolderViews = (TabFolder) AnalyzerCreater.tree.getParent().getChildren()[1];
	}

	private void analyze() {
		AnalyzerCreater.textFolder.setText(dir.toString());
		runAction(AnalyzerCreater.startButton);
		// Results arrive only while events are processed, so the loop keeps running until the tree
		// holds its single root item.
		runUntil(() -> AnalyzerCreater.tree.getItemCount() == 1);
	}

	private static void select(TreeItem item) {
		AnalyzerCreater.tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		// Tree.setSelection sends no Selection event, so one is sent here with the item filled in,
		// as a user's click would.
		AnalyzerCreater.tree.notifyListeners(SWT.Selection, event);
	}

	private static Table table(int viewIndex) {
		// Each view tab's control is a Composite whose first child is that view's table.
		return (Table) ((Composite) tabFolderViews.getItem(viewIndex).getControl()).getChildren()[0];
	}

	private static List<String> column(int viewIndex, int column) {
		List<String> result = new ArrayList<>();
		for (TableItem ti : table(viewIndex).getItems()) {
			result.add(ti.getText(column));
		}
		return result;
	}

	private static TreeItem child(TreeItem item, String name) {
		for (TreeItem i : item.getItems()) {
			if (i.getText().equals(name)) {
				return i;
			}
		}
		// A missing child fails the test with the name it looked for.
		throw new AssertionError(name);
	}

	@Test
	void treeSumsSizesAndViewsShowTheSelectedFolder() {
		write("a.bin", "x".repeat(50));
		write("sub/b.bin", "x".repeat(300));
		write("sub/c.bin", "x".repeat(100));
		write("sub/deep/d.bin", "x".repeat(500));
		write("same/e.bin", "x".repeat(20));
		write("same/f.bin", "x".repeat(20));
		analyze();

		TreeItem root = AnalyzerCreater.tree.getItem(0);
		TreeItem sub = child(root, "sub");
		// The root adds up every file: 50 + 300 + 100 + 500 + 20 + 20 = 990. The sub folder adds
		// its nested files too: 300 + 100 + 500 = 900.
		assertEquals("990 B", root.getText(1));
		assertEquals("900 B", sub.getText(1));
		assertEquals("500 B", child(sub, "deep").getText(1));

		select(sub);
		assertEquals(List.of("b.bin", "c.bin"), column(0, 0).stream().sorted().toList());
		// View 0 lists only the files directly in sub, as shares of their 400 B: 100/400 = 25.0
		// and 300/400 = 75.0.
		assertEquals(List.of("25.0", "75.0"), column(0, 2).stream().sorted().toList());
		assertEquals(List.of("d.bin", "b.bin", "c.bin"), column(1, 0));
		// View 1 includes deep/d.bin and sorts largest first, with shares of sub's 900 B: 500/900
		// = 55.56, 300/900 = 33.33 and 100/900 = 11.11.
		assertEquals(List.of("55.56", "33.33", "11.11"), column(1, 3));

		// a painted percent cell hands the GC back its own colors
		GC gc = new GC(new Image(tabFolderViews.getDisplay(), 10, 10));
		gc.setForeground(tabFolderViews.getDisplay().getSystemColor(SWT.COLOR_RED));
		gc.setBackground(tabFolderViews.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		Event paint = new Event();
		paint.gc = gc;
		paint.index = 2;
		paint.item = table(0).getItem(0);
		table(0).notifyListeners(SWT.PaintItem, paint);
		assertEquals(List.of(new RGB(255, 0, 0), new RGB(0, 0, 255)), List.of(gc.getForeground().getRGB(), gc.getBackground().getRGB()));

		// the map: c.bin takes the first quarter of the canvas's longer side, b.bin the rest
		tabFolderViews.setSelection(2);
		runFor(300);
		Canvas canvas = (Canvas) ((Composite) tabFolderViews.getItem(2).getControl()).getChildren()[0];
		canvas.redraw();
		runFor(300);
		// c.bin is 100 of the 400 B, so it covers the first quarter. A point at 0.2 falls in
		// c.bin, while 0.3 and 0.9 fall in b.bin.
		assertTrue(hint(canvas, 0.2).startsWith("file name: c.bin"));
		assertTrue(hint(canvas, 0.3).startsWith("file name: b.bin"));
		assertTrue(hint(canvas, 0.9).startsWith("file name: b.bin"));

		// the map starts at the canvas's corner wherever the canvas sits
		((GridLayout) canvas.getParent().getLayout()).marginWidth = 10;
		((GridLayout) canvas.getParent().getLayout()).marginHeight = 10;
		canvas.getParent().layout();
		runFor(300);
		// Margins move the canvas inside its parent, yet the point at 0 must still hit the first
		// rectangle.
		assertTrue(hint(canvas, 0).startsWith("file name: c.bin"));

		// two files of one size get a half each
		select(child(root, "same"));
		runFor(300);
		// e.bin and f.bin are 20 B each. A point at 0.25 and one at 0.75 land in different halves,
		// so both names must appear.
		String hints = hint(canvas, 0.25) + hint(canvas, 0.75);
		assertTrue(hints.contains("e.bin") && hints.contains("f.bin"));
	}

	private static String hint(Canvas canvas, double part) {
		Event event = new Event();
		Point size = canvas.getSize();
		// The hover point sits at the given fraction along the canvas's longer side and halfway
		// across the shorter one.
		event.x = size.x > size.y ? (int) (size.x * part) : size.x / 2;
		event.y = size.x > size.y ? size.y / 2 : (int) (size.y * part);
		canvas.notifyListeners(SWT.MouseHover, event);
		for (Shell shell : canvas.getShell().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getChildren()[0] instanceof Label label) {
				return label.getText();
			}
		}
		// With no popup shown, the empty result makes the caller's startsWith check fail.
		return "";
	}

	@Test
	void top100ShowsTheBiggestFilesOfAllSubFolders() {
		for (int i = 1; i <= 101; i++) {
			// Files alternate between folders 0 and 1 with sizes of 1 to 101 bytes. Across both
			// folders, the top 100 run from 101.bin down to 2.bin, and 1.bin is left out.
			write((i % 2) + "/" + i + ".bin", "x".repeat(i));
		}
		analyze();
		select(AnalyzerCreater.tree.getItem(0));

		List<String> names = column(1, 0);
		assertEquals(100, names.size());
		assertEquals("101.bin", names.get(0));
		assertEquals("2.bin", names.get(99));
	}

	@Test
	void noFolderOrMissingFolderSaysSoAndDoesNotStart() {
		int[] answered = answerMessageBoxes(2);
		AnalyzerCreater.textFolder.setText("");
		click(AnalyzerCreater.startButton);
		AnalyzerCreater.textFolder.setText(dir.resolve("none").toString());
		click(AnalyzerCreater.startButton);

		assertEquals(2, answered[0]);
		assertFalse(ProgressLog.statusBar.isVisible());
	}

	@Test
	void stopEndsTheAnalysis() {
		AnalyzerCreater.textFolder.setText(dir.toString());
		click(AnalyzerCreater.startButton);
		// While an analysis runs, the start button reads Stop. A second click ends the analysis
		// and hides the status bar.
		assertEquals("Stop", AnalyzerCreater.startButton.getText());
		click(AnalyzerCreater.startButton);
		assertEquals("Start", AnalyzerCreater.startButton.getText());
		assertFalse(ProgressLog.statusBar.isVisible());
	}
}
