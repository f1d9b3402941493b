/*
 * Fills the file table with the direct files of the selected tree item, one row per file with its
 * name, readable size, percent of those files' total size and modification time. The third column
 * is marked for drawing as a percent bar. getCLFileList also serves the treemap view, which reads
 * the same list.
 */
package com.tordarix.dua.filetable;

import com.tordarix.dua.TreeItemData;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public class FileListTableCreatorThisFolder extends AFileListTableCreator {
	public final static FileListTableCreatorThisFolder INST = new FileListTableCreatorThisFolder();

	public FileListTableCreatorThisFolder() {
	}

	@Override
	protected void createColumns() {
		TableColumn column = new TableColumn(tableFiles, SWT.NONE);
		column.setText("File name");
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
	 * Index 2 must match the position of the Percent column added in createColumns.
	 */
	private static Set<Integer> setPercentColumn = new HashSet<>(Arrays.asList(2));
	@Override
	public Set<Integer> getSetPercentColumn() {
		return setPercentColumn;
	}

	/**
	 * The tree item's data must be a TreeItemData; the list comes back as a read-only view, and
	 * null yields an empty list.
	 */
	public static List<CLFile> getCLFileList(final TreeItem treeItem) {
		if (treeItem == null) {
			return new ArrayList<>(0);
		}
		final TreeItemData data = (TreeItemData) treeItem.getData();
		return Collections.unmodifiableList(data.getList());
	}

	@Override
	protected void updateFileList(final TreeItem treeItem) {
		final List<CLFile> list = getCLFileList(treeItem);
		// The total covers only this folder's listed files, so files of 300 and 100 bytes give
		// 75.0 and 25.0.
		long total = 0;
		for (final CLFile f : list) {
			total += f.getSize();
		}

		for (final CLFile f : list) {
			final TableItem i = new TableItem(tableFiles, SWT.NONE);
			i.setText(0, f.getFileName());
			i.setText(1, FileUtils.readableFileSize(f.getSize()));
			// Only the rounded number goes in the cell, because the paint listener parses it with
			// Double.parseDouble.
			i.setText(2, String.valueOf(MathUtils.round(100.0 * f.getSize() / total, 2)));
			i.setText(3, f.getLastModified().toString());
			// Stores the file on the row so it can be read back from the TableItem.
			i.setData(f);
		}
	}


}
