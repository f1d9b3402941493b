/*
 * Shows the files a Disk Cleanup search found in a checkable table, keeps a label with the row
 * count and the checked size, and deletes the checked files on Remove. create must run first,
 * because every other method works on the static table and label it builds; the search side fills
 * the table through removeAll and addResult. Remove hands the checked files to a FileAction that
 * deletes each one, and the list that FileAction passes back is taken off the table on the UI
 * thread.
 */
package com.tordarix.dc;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.FileAction;
import com.tordarix.fileutils.IFileAction;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.register.SplashCreater;
import com.tordarix.swt.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** The Search result tab of Disk Cleanup: the junk files found, checked, and Remove */
public class DiskCleanupResultCreater {

	public static Table tableResult;
	public static Label labelTotal;
	public static Button buttonRemove;
	public static FileAction fileAction;

	private static final String[] COLUMNS = { "Path", "File name", "Size", "Date modified", "Kind" };
	private static final int[] COLUMN_WIDTHS = { 400, 150, 100, 100, 120 };

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));

		buttonRemove = new Button(comp, SWT.PUSH);
		buttonRemove.setText("Remove");
		buttonRemove.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				remove();
			}
		});

		labelTotal = new Label(comp, SWT.RIGHT);
		FontUtils.bold(labelTotal);
		labelTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// CHECK puts a box on each row; the checked rows are the ones Remove deletes and the label
		// totals.
		tableResult = new Table(comp, SWT.BORDER | SWT.V_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
		tableResult.setHeaderVisible(true);
		tableResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn column = new TableColumn(tableResult, SWT.NONE);
			column.setText(COLUMNS[i]);
			column.setWidth(COLUMN_WIDTHS[i]);
		}
		// With SWT.CHECK a Selection event also comes when a box is ticked or cleared, so the
		// total follows every change of the checks.
		tableResult.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				calcTotal();
			}
		});

		calcTotal();
		return comp;
	}

	private static void remove() {
		final List<CLFile> listChecked = getListChecked();
		if (listChecked.isEmpty()) {
			return;
		}
		// Nothing is asked or deleted when no row is checked, since the return above comes first.
		MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		dialog.setText("Question");
		dialog.setMessage("Do you want to delete the files?");
		if (dialog.open() != SWT.YES) {
			return;
		}
		// With more than SplashCreater.MAX_FILES_UNREGISTERED checked files, the removal stops
		// when SplashCreater.create(false) returns true.
		if (listChecked.size() > SplashCreater.MAX_FILES_UNREGISTERED && SplashCreater.create(false)) {
			return;
		}
		ProgressLog.statusBar.setVisible(true);
		fileAction = new FileAction(listChecked, new IFileAction() {
			@Override
			public boolean action(CLFile f) {
				EventLog.OUT.log("Removing... " + f.getPath());
				// The result of delete is what the per-file action reports to FileAction.
				return new File(f.getPath()).delete();
			}
		}, new AListFileAction() {
			@Override
			public void action(final List<CLFile> list) {
				// The list callback runs its update on the UI thread through asyncExec; the
				// disposed check skips it if the tab was closed in the meantime.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!tableResult.isDisposed()) {
							ProgressLog.statusBar.setVisible(false);
							removeFromResult(list);
						}
					}
				});
			}
		});
		fileAction.run();
	}

	public static List<CLFile> getListChecked() {
		List<CLFile> result = new ArrayList<>();
		for (TableItem ti : tableResult.getItems()) {
			if (ti.getChecked()) {
				result.add((CLFile) ti.getData());
			}
		}
		return result;
	}

	public static void removeFromResult(List<CLFile> list) {
		// CLFile has no equals of its own, so the set matches the very objects stored as row data,
		// and each lookup is constant-time instead of a scan of the list per row.
		Set<CLFile> set = new HashSet<>(list);
		// getItems returns an array, so disposing rows during the loop does not disturb it.
		for (TableItem ti : tableResult.getItems()) {
			if (set.contains(ti.getData())) {
				ti.dispose();
			}
		}
		calcTotal();
	}

	public static void removeAll() {
		tableResult.removeAll();
		calcTotal();
	}

	public static void calcTotal() {
		// Example: 3 rows with two checked of 1000 and 500 bytes give "3 files, 2 selected (" plus
		// readableFileSize(1500) and ")".
		List<CLFile> listChecked = getListChecked();
		long selectedSize = 0;
		for (CLFile f : listChecked) {
			selectedSize += f.getSize();
		}
		labelTotal.setText(String.format("%d files, %d selected (%s)", tableResult.getItemCount(), listChecked.size(),
				FileUtils.readableFileSize(selectedSize)));
		// Laying out the parent lets the label take the width of its new text.
		labelTotal.getParent().layout();
	}

	public static void addResult(CLFile f, String kind) {
		TableItem item = new TableItem(tableResult, SWT.NONE);
		item.setText(new String[] { f.getFolder(), f.getFileName(), FileUtils.readableFileSize(f.getSize()),
				f.getLastModified().toString(), kind });
		item.setData(f);
		// New rows start checked, so everything found is marked for removal until unticked; each
		// call rescans all rows for the total.
		item.setChecked(true);
		calcTotal();
	}
}
