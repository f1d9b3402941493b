/*
 * Lists the largest files found in the selected tree item and all its descendants, at most 100
 * rows sorted by size descending. Each row shows name, folder, readable size, percent and
 * modification time. getFullList gathers the files recursively into a fresh list, which is then
 * sorted and summed before rows are added. The fourth column is drawn as a percent bar.
 */
package com.tordarix.dua.filetable;

import com.tordarix.dua.TreeItemData;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public class FileListTableCreatorTop100 extends AFileListTableCreator {

	public final static FileListTableCreatorTop100 INST = new FileListTableCreatorTop100();

	@Override
	protected void createColumns() {
		TableColumn column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("File name");
		column.setWidth(150);
		column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("Folder");
		column.setWidth(150);
		column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("Size");
		column.setWidth(100);
		column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("Percent");
		column.setWidth(100);
		column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("Date modified");
		column.setWidth(100);
	}

	/**
	 * Index 3 matches the Percent column, the fourth one added in createColumns.
	 */
	private static Set<Integer> setPercentColumn = new HashSet<>(Arrays.asList(3));
	@Override
	public Set<Integer> getSetPercentColumn() {
		return setPercentColumn;
	}

	@Override
	public void updateFileList(final TreeItem treeItem) {
		final List<CLFile> list = getFullList(treeItem);
		Collections.sort(list, new Comparator<CLFile>() {
			@Override
			public int compare(final CLFile o1, final CLFile o2) {
				// Negating Long.compare puts the largest first; equal sizes keep their gathered
				// order because Collections.sort is stable.
				return -1 * Long.compare(o1.getSize(), o2.getSize());
			}
		});

		// The total sums every gathered file, not just the first 100, so each percent is a share
		// of the whole subtree and the shown rows may add up to less than 100.
		long total = 0;
		for (final CLFile f : list) {
			total += f.getSize();
		}

		// count starts at 1 and the loop breaks once it passes 100, so 150 files yield 100 rows.
		int count = 1;
		for (final CLFile f : list) {
			if (count > 100) {
				break;
			}
			final TableItem i = new TableItem(tableFiles, SWT.NONE);
			i.setText(0, f.getFileName());
			i.setText(1, f.getFolder());
			i.setText(2, FileUtils.readableFileSize(f.getSize()));
			i.setText(3, String.valueOf(MathUtils.round(100.0 * f.getSize() / total, 2)));
			i.setText(4, f.getLastModified().toString());
			i.setData(f);
			count++;
		}

	}

	/**
	 * Needs a non-null tree item whose data is a TreeItemData; the base update only calls in with
	 * a non-null item. Copying into a new ArrayList lets the sort run without touching the tree
	 * item's own list.
	 */
	protected List<CLFile> getFullList(final TreeItem treeItem) {
		final TreeItemData data = (TreeItemData) treeItem.getData();
		final List<CLFile> result = new ArrayList<>(data.getList());
		for (final TreeItem i : treeItem.getItems()) {
			result.addAll(getFullList(i));
		}
		return result;
	}

}
