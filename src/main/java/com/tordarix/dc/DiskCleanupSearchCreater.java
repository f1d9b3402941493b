/*
 * Lets the user pick a folder and the kinds of junk files, then walks the folder on a background
 * thread and sends each match to the result table. The Start button doubles as Stop: the status
 * bar being visible is what marks a search as running, and controlsForStart switches it together
 * with the button text and the enabled state of the groups. Found files are posted to the UI
 * thread one by one through asyncExec, each tagged with the name of its kind.
 */
package com.tordarix.dc;

import com.tordarix.base.DuplicateRemover;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.IFileAction;
import com.tordarix.prog.ProgressLog;
import com.tordarix.swt.MFDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/** The Search tab of Disk Cleanup: the folder to clean up and the kinds of junk files */
public class DiskCleanupSearchCreater {

	/** the kinds of junk files: name and masks */
	public static final String[][] KINDS = { { "Temporary files", "*.tmp;*.temp;~*" }, { "Backup files", "*.bak;*.old" },
			{ "Log files", "*.log" } };

	public static Thread taskAnalyzer;

	public static Text textFolder;

	public static Button startButton;

	public static Group groupFolder;

	public static Group groupKind;

	/**
	 * One check box per KINDS entry in the same order, so index i of this list and of KINDS name
	 * the same kind; create clears it so a second create leaves no stale buttons.
	 */
	public static final List<Button> listKindButton = new ArrayList<>();

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));

		groupFolder = new Group(comp, SWT.NONE);
		groupFolder.setText("Folder to clean up");
		groupFolder.setLayout(new GridLayout(2, false));
		groupFolder.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		textFolder = new Text(groupFolder, SWT.BORDER);
		// The folder starts as the user's home directory.
		textFolder.setText(System.getProperty("user.home"));
		textFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button browseButton = new Button(groupFolder, SWT.PUSH);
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

		groupKind = new Group(comp, SWT.NONE);
		groupKind.setText("Files to clean up");
		groupKind.setLayout(new GridLayout(1, false));
		groupKind.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		listKindButton.clear();
		for (String[] kind : KINDS) {
			Button button = new Button(groupKind, SWT.CHECK);
			button.setText(kind[0] + " (" + kind[1] + ")");
			button.setSelection(true);
			listKindButton.add(button);
		}

		createStart(comp);
		GridData gd = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		gd.minimumWidth = 100;
		startButton.setLayoutData(gd);

		return comp;
	}

	static void controlsForStart(boolean start) {
		ProgressLog.statusBar.setVisible(start);
		startButton.setText(start ? "Stop" : "Start");
		groupFolder.setEnabled(!start);
		groupKind.setEnabled(!start);
	}

	private static void createStart(Composite parent) {
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText("Start");
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A visible status bar means a search is running, so this press stops it: the
				// thread is interrupted and the controls are reset here rather than by the thread.
				if (ProgressLog.statusBar.isVisible()) {
					taskAnalyzer.interrupt();
					controlsForStart(false);
					return;
				}
				String folder = textFolder.getText().trim();
				if (!new File(folder).isDirectory()) {
					MFDialog.inform(DuplicateRemover.shell, "The folder does not exist: " + folder);
					return;
				}

				// one criteria for each checked kind, one for the walk with all their masks
				final List<String> listKindName = new ArrayList<>();
				final List<FileCriteria> listKindCriteria = new ArrayList<>();
				final FileCriteria fileCriteria = new FileCriteria();
				fileCriteria.addPath(folder);
				for (int i = 0; i < KINDS.length; i++) {
					if (listKindButton.get(i).getSelection()) {
						FileCriteria kindCriteria = new FileCriteria();
						kindCriteria.addMask(KINDS[i][1]);
						listKindName.add(KINDS[i][0]);
						listKindCriteria.add(kindCriteria);
						fileCriteria.addMask(KINDS[i][1]);
					}
				}
				// With every box unticked the walk would have no mask, so the search is refused.
				if (listKindName.isEmpty()) {
					MFDialog.inform(DuplicateRemover.shell, "You need to check some kinds of files");
					return;
				}

				controlsForStart(true);
				// The previous result rows are cleared before the new walk adds any.
				DiskCleanupResultCreater.removeAll();

				final Display display = Display.getDefault();
				taskAnalyzer = new Thread(new Runnable() {
					@Override
					public void run() {
						fileCriteria.walk(new IFileAction() {
							@Override
							public boolean action(final CLFile f) {
								int i = 0;
								// The kind is the first checked kind, in KINDS order, whose own
								// criteria matches the name, so a name that fits two checked kinds
								// is listed under the earlier one.
								while (!listKindCriteria.get(i).isMatchMask(f.getFileName())) {
									i++;
								}
								final String kind = listKindName.get(i);
								// addResult touches widgets, so it is posted to the UI thread; the
								// disposed check drops rows that arrive after the table is gone.
								display.asyncExec(new Runnable() {
									@Override
									public void run() {
										if (!DiskCleanupResultCreater.tableResult.isDisposed()) {
											DiskCleanupResultCreater.addResult(f, kind);
										}
									}
								});
								return true;
							}
						});
						// After a Stop the button has already reset the controls, so only a walk
						// that ends uninterrupted resets them itself.
						if (!Thread.currentThread().isInterrupted()) {
							display.asyncExec(new Runnable() {
								@Override
								public void run() {
									if (!startButton.isDisposed()) {
										controlsForStart(false);
									}
								}
							});
						}
					}
				}, "DiskCleanup");
				taskAnalyzer.start();
			}
		});
	}
}
