/*
 * Builds the Analyzer tab: a folder field, a Start/Stop button, a tree of the folder's sub-folders
 * with their total sizes, and tabs with file views of the selected folder. Start runs a
 * FindDuplicate walk whose comparison does nothing but hand every found file back, and the tree is
 * built from that list on the UI thread. Each IFileListCreator in FILE_LIST_CREATORS is told
 * through update which tree item to show, is emptied on Start and is disposed with the tab. As on
 * the other tabs, a visible status bar marks a running walk.
 */
package com.tordarix.dua;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.dua.filetable.FileListMapCreator;
import com.tordarix.dua.filetable.FileListTableCreatorThisFolder;
import com.tordarix.dua.filetable.FileListTableCreatorTop100;
import com.tordarix.dua.filetable.IFileListCreator;
import com.tordarix.fileutils.ADuplicateMethod;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FindDuplicate;
import com.tordarix.fileutils.Function;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.prog.ProgressLog;
import com.tordarix.swt.MFDialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/** The Analyzer tab: the tree of a folder's sub-folders with their sizes, and the views of the selected one */
public class AnalyzerCreater {

	public static FindDuplicate fileSearchThread;

	public static Text textFolder;

	public static Button startButton;

	public static Tree tree;

	/**
	 * FILE_LIST_CREATORS and FILE_LIST_NAMES are paired by index: the creator at i fills the tab
	 * titled with the name at i.
	 */
	public static final IFileListCreator[] FILE_LIST_CREATORS = { FileListTableCreatorThisFolder.INST,
			FileListTableCreatorTop100.INST, FileListMapCreator.INST };

	private static final String[] FILE_LIST_NAMES = { "This folder", "Top 100", "Map" };

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(4, false));

		new Label(comp, SWT.NONE).setText("Folder");
		textFolder = new Text(comp, SWT.BORDER);
		textFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button browseButton = new Button(comp, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dd = new DirectoryDialog(DuplicateRemover.shell);
				dd.setMessage("Select a folder");
				String dir = dd.open();
				if (dir != null) {
					textFolder.setText(dir);
				}
			}
		});

		createStart(comp);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.minimumWidth = 100;
		startButton.setLayoutData(gd);

		SashForm sashForm = new SashForm(comp, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

		tree = new Tree(sashForm, SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setText("Folder");
		column.setWidth(150);
		column = new TreeColumn(tree, SWT.NONE);
		column.setText("Size");
		column.setWidth(100);
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Every view follows the selected folder, not only the visible tab.
				for (IFileListCreator creator : FILE_LIST_CREATORS) {
					creator.update((TreeItem) event.item);
				}
			}
		});

		TabFolder tabFolder = new TabFolder(sashForm, SWT.NONE);
		for (int i = 0; i < FILE_LIST_CREATORS.length; i++) {
			Composite compFileList = new Composite(tabFolder, SWT.NONE);
			GridLayout gl = new GridLayout(1, false);
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			compFileList.setLayout(gl);
			FILE_LIST_CREATORS[i].create(compFileList);
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(FILE_LIST_NAMES[i]);
			tabItem.setControl(compFileList);
		}
		// The tree gets one third of the width and the views two thirds.
		sashForm.setWeights(new int[] { 1, 2 });

		// The views are disposed together with the tab.
		comp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (IFileListCreator creator : FILE_LIST_CREATORS) {
					creator.dispose();
				}
			}
		});
		return comp;
	}

	static void controlsForStart(boolean start) {
		ProgressLog.statusBar.setVisible(start);
		startButton.setText(start ? "Stop" : "Start");
		textFolder.setEnabled(!start);
	}

	private static void createStart(Composite parent) {
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText("Start");
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Stop ends the walk through FindDuplicate.stop and resets the controls right
				// away.
				if (ProgressLog.statusBar.isVisible()) {
					fileSearchThread.stop();
					controlsForStart(false);
					return;
				}
				final String folder = textFolder.getText().trim();
				// An empty field is checked first so it gets its own message instead of "The
				// folder does not exist".
				if (folder.isEmpty() || !new File(folder).isDirectory()) {
					MFDialog.inform(DuplicateRemover.shell, folder.isEmpty() ? "You need to choose a folder" : "The folder does not exist: " + folder);
					return;
				}
				controlsForStart(true);
				// update(null) leaves each view with no folder until the new tree is built.
				for (IFileListCreator creator : FILE_LIST_CREATORS) {
					creator.removeAll();
					creator.update(null);
				}
				tree.removeAll();

				// the walk hands all the files it found to the tree at the end
				ADuplicateMethod allFiles = new ADuplicateMethod() {
					@Override
					public int getSuspendTime() {
						return Integer.MAX_VALUE;
					}

					@Override
					public void getFiles(List<CLFile> list) {
					}

					@Override
					public List<CLFile> suspend(List<CLFile> list) {
						return list;
					}
				};
				AListFileAction addToTree = new AListFileAction() {
					@Override
					public void action(final List<CLFile> list) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!tree.isDisposed()) {
									// The root key is the absolute, normalized form of the typed
									// folder, so that it matches the parent paths the found files
									// carry.
									createTree(Paths.get(folder).toAbsolutePath().normalize().toString(), list);
								}
							}
						});
					}
				};
				Function finish = new Function() {
					@Override
					public void execute() {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!startButton.isDisposed()) {
									controlsForStart(false);
								}
							}
						});
					}
				};
				FileCriteria fileCriteria = new FileCriteria();
				fileCriteria.addPath(folder);
				fileSearchThread = new FindDuplicate(allFiles, addToTree, finish);
				fileSearchThread.find(fileCriteria);
			}
		});
	}

	private static void createTree(String folder, List<CLFile> list) {
		Map<String, TreeItem> mapItem = new HashMap<>();
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText(folder);
		root.setData(new TreeItemData());
		mapItem.put(folder, root);
		// Sorting by path makes sub-folders appear in path order, since each is created the first
		// time a file in it comes up.
		list.sort((f1, f2) -> f1.getPath().compareTo(f2.getPath()));
		for (CLFile f : list) {
			((TreeItemData) getTreeItem(mapItem, f.getFolder()).getData()).getList().add(f);
		}
		setSize(root);
		root.setExpanded(true);
		// setSelection raises no selection event, so the views are updated by hand to show the
		// whole folder at once.
		tree.setSelection(root);
		for (IFileListCreator creator : FILE_LIST_CREATORS) {
			creator.update(root);
		}
	}

	/**
	 * Finds the tree item of a folder, creating it and any missing parents on the way up. Example:
	 * with root C:\a and a file in C:\a\b\c, C:\a\b\c is missing, so the call recurses to C:\a\b,
	 * also missing, then to C:\a, the root; b is created under the root and c under b. Folders
	 * with no files, directly or below, get no row.
	 */
	private static TreeItem getTreeItem(Map<String, TreeItem> mapItem, String folder) {
		TreeItem item = mapItem.get(folder);
		if (item == null) {
			File file = new File(folder);
			item = new TreeItem(getTreeItem(mapItem, file.getParent()), SWT.NONE);
			item.setText(file.getName());
			item.setData(new TreeItemData());
			mapItem.put(folder, item);
		}
		return item;
	}

	/** Sets the total size of the folder and all its sub-folders on each row */
	private static long setSize(TreeItem item) {
		// Example: a folder holding files of 10 and 20 bytes with one sub-folder totaling 70 shows
		// 100; the return value feeds the parent's sum.
		long size = 0;
		for (CLFile f : ((TreeItemData) item.getData()).getList()) {
			size += f.getSize();
		}
		for (TreeItem child : item.getItems()) {
			size += setSize(child);
		}
		item.setText(1, FileUtils.readableFileSize(size));
		return size;
	}
}
