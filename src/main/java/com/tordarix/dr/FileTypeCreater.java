/*
 * Runs a modal dialog that edits a working copy of the file types and, on OK, saves it, remaps the
 * selected type indexes of the search tab and calls back. The table rows follow list by index, so
 * fillTable runs after each change to keep them in step. Add, Edit and Remove share one listener
 * that tells them apart by the widget that fired, and row 0 is never edited or removed. Cancel
 * drops the working copy, leaving FileTypeHelper's list as it was.
 */
package com.tordarix.dr;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.diverse.SimpleCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/** The modal "File types" dialog: adds, edits and removes file types; the all files type at index 0 stays */
public class FileTypeCreater {

	public static Shell dialog;
	public static Table table;
	public static Text textName;
	public static Text textMask;
	public static Button buttonAdd;
	public static Button buttonEdit;
	public static Button buttonRemove;
	public static Button buttonOk;

	private static List<FileTypeHelper.Pair> list;

	// the types as the dialog found them, so that the checks follow their types
	private static List<FileTypeHelper.Pair> listFirst;

	public static void create(final SimpleCallback callback) {
		// New Pair objects, so edits in the dialog do not touch the saved list before OK.
		list = new ArrayList<>();
		for (FileTypeHelper.Pair p : FileTypeHelper.getList()) {
			list.add(new FileTypeHelper.Pair(p.type, p.name, p.mask));
		}
		// listFirst holds the same Pair objects as list, and Pair has no equals, so indexOf finds
		// a type by reference even after Edit changed its name or mask.
		listFirst = new ArrayList<>(list);

		dialog = new Shell(DuplicateRemover.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText("File types");
		dialog.setLayout(new GridLayout(4, false));

		table = new Table(dialog, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd.heightHint = 150;
		table.setLayoutData(gd);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Name");
		column.setWidth(150);
		column = new TableColumn(table, SWT.NONE);
		column.setText("Mask");
		column.setWidth(350);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The row index is the list index, since fillTable writes one row per Pair in
				// order.
				FileTypeHelper.Pair p = list.get(table.getSelectionIndex());
				textName.setText(p.name);
				textMask.setText(p.mask);
			}
		});

		new Label(dialog, SWT.NONE).setText("Name");
		textName = new Text(dialog, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(dialog, SWT.NONE).setText("Mask");
		textMask = new Text(dialog, SWT.BORDER);
		textMask.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite compButtons = new Composite(dialog, SWT.NONE);
		compButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		compButtons.setLayout(new GridLayout(5, true));

		SelectionAdapter changeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				int index = table.getSelectionIndex();
				String name = textName.getText().trim();
				String mask = textMask.getText().trim();
				if (event.widget == buttonRemove) {
					// index > 0 protects row 0 and also skips the -1 given when no row is
					// selected; the same rule guards Edit below.
					if (index > 0) {
						list.remove(index);
					}
				} else if (name.isEmpty() || mask.isEmpty()) {
					return;
				} else if (event.widget == buttonAdd) {
					// Added types get type 0, the one for other files.
					list.add(new FileTypeHelper.Pair(0, name, mask));
				} else if (index > 0) {
					list.get(index).name = name;
					list.get(index).mask = mask;
				}
				fillTable();
			}
		};
		buttonAdd = createButton(compButtons, "Add", changeListener);
		buttonEdit = createButton(compButtons, "Edit", changeListener);
		buttonRemove = createButton(compButtons, "Remove", changeListener);

		buttonOk = createButton(compButtons, "OK", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileTypeHelper.setList(list);
				// Each selected index points into listFirst; it is mapped to where that Pair now
				// sits in list, and removed types give -1 and are dropped. Example: selected {0,
				// 2} with the type at 1 removed gives {0, 1}.
				SearcheCreater.setSelectedMaskIndex = SearcheCreater.setSelectedMaskIndex.stream().map(i -> list.indexOf(listFirst.get(i)))
						.filter(i -> i >= 0).collect(Collectors.toCollection(HashSet::new));
				// When every selected type was removed, type 0 is selected so the set is never
				// empty.
				if (SearcheCreater.setSelectedMaskIndex.isEmpty()) {
					SearcheCreater.setSelectedMaskIndex.add(0);
				}
				((GridLayout) SearcheCreater.groupFileType.getLayout()).numColumns = list.size() + 1;
				dialog.dispose();
				// The dialog is disposed before the callback runs.
				callback.ok();
			}
		});
		createButton(compButtons, "Cancel", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				dialog.dispose();
			}
		});

		fillTable();
		dialog.pack();
		dialog.open();
	}

	private static Button createButton(Composite parent, String text, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(listener);
		return button;
	}

	private static void fillTable() {
		table.removeAll();
		for (FileTypeHelper.Pair p : list) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { p.name, p.mask });
		}
	}
}
