/*
 * Declares the operations for building, refreshing from an SWT TreeItem, clearing and disposing a
 * file list inside a parent Composite.
 */
package com.tordarix.dua.filetable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public interface IFileListCreator {
	void create(Composite parent);
	void update(TreeItem treeItem);
	void removeAll();
	void dispose();
}
