/*
 * Starts the SWT desktop window, builds one tool's tab set, and runs the event loop until the
 * window closes, then stops any background work that is still running. The shell, the tab folder,
 * the current tool type and the radio menu items are static and shared by every method here. In PC
 * cleaner mode a menu lets the user switch tools, and showTabs then disposes all tabs and rebuilds
 * them through createTabs. Other modes keep the tool set by DRConst.progType and have no menu.
 */
package com.tordarix.base;

import com.tordarix.dc.DiskCleanupResultCreater;
import com.tordarix.dc.DiskCleanupSearchCreater;
import com.tordarix.dr.ResultCreater;
import com.tordarix.dr.SearcheCreater;
import com.tordarix.dr.img.IImgProg;
import com.tordarix.dua.AnalyzerCreater;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.diverse.RegistryUtils;
import com.tordarix.prog.AboutCreater;
import com.tordarix.prog.ProgInfo;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.TabLogCreator;
import com.tordarix.prog.register.RegisterUtils;
import com.tordarix.prog.register.SplashCreater;
import com.tordarix.swt.MFDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class DuplicateRemover {

	public static Shell shell;
	public static TabFolder mainFolder;

	// prog type of the tabs chosen last from the menu
	public static int lastTabProgType = -1;

	public static List<MenuItem> listRadioMenuItem = new ArrayList<MenuItem>(); 

	public static void main(String[] args) throws IOException {
		final Display display = new Display();
		shell = new Shell(display);

		shell.setSize(900, 700);
		Rectangle screenSize = display.getPrimaryMonitor().getBounds();
		// Centres the 900x700 shell, e.g. on a 1920x1080 monitor the shell sits at (510, 190).
		shell.setLocation((screenSize.width - shell.getBounds().width) / 2, (screenSize.height - shell.getBounds().height) / 2);

		// The stream is closed once the image has been built from it.
		try (InputStream icon = IImgProg.class.getResourceAsStream(DRConst.icoFile)) {
			shell.setImage(new Image(display, icon));
		}

		create();

		createMenu();

		SplashCreater.create(true);

		// update caption 
		String unregistered = "";
		if (ProgInfo.INST.isPrice() && !RegisterUtils.isRegistered()) {
			unregistered = " (UNREGISTERED VERSION)";
		}
		shell.setText(ProgInfo.INST.getFullName() + unregistered);

		shell.open();
		// the first layout is made before the menu bar has its height
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				shell.layout();
			}
		});
		// The loop stops after the shell is disposed; background tasks are stopped only after the
		// display itself is gone.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();

		stopAll();
	}

	private static void stopAll() {

		// Each worker reference is null-checked before use; the disk cleanup task is interrupted
		// rather than given a stop call.
		if (SearcheCreater.findDuplicate != null) {
			SearcheCreater.findDuplicate.stop();
		}

		if (ResultCreater.fileAction != null) {
			ResultCreater.fileAction.stop();
		}

		if (AnalyzerCreater.fileSearchThread != null) {
			AnalyzerCreater.fileSearchThread.stop();
		}

		if (DiskCleanupSearchCreater.taskAnalyzer != null) {
			DiskCleanupSearchCreater.taskAnalyzer.interrupt();
		}
	}

	private static void create() {
		GridLayout gl = new GridLayout(1, false);
		shell.setLayout(gl);

		mainFolder = new TabFolder(shell, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainFolder.setLayoutData(gd);

		// PC cleaner mode starts on the disk cleanup tabs, which matches the menu item that
		// createMenu checks first.
		lastTabProgType = DRConst.progType != ProgTypeConst.PROG_TYPE_PC_CLEANER ? DRConst.progType : ProgTypeConst.PROG_TYPE_DISK_CLEANUP;
		createTabs(lastTabProgType);

		Composite bar = ProgressLog.createProgressBar(shell);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		bar.setLayoutData(gd);
	}

	private static void createTabs(int progType) {

		// Log
		if (RegistryUtils.getInt("need_log") > 0) {
			TabItem tabLog = new TabItem(mainFolder, SWT.NONE);
			tabLog.setText("Log");
			tabLog.setControl(TabLogCreator.create(mainFolder));
		} else {
			EventLog.LOG = new EventLog() {
				@Override
				public void log(String event) {
				}
			};
		}

		// A type that matches no branch still gets the optional Log tab and the About tab.
		if (progType == ProgTypeConst.PROG_TYPE_DUPLICATE_REMOVER) {

			// Search
			TabItem tabDuplicateRemoverSearch = new TabItem(mainFolder, SWT.NONE);
			tabDuplicateRemoverSearch.setText("Search");
			tabDuplicateRemoverSearch.setControl(SearcheCreater.create(mainFolder));

			// Search result
			TabItem tabDuplicateRemoverResult = new TabItem(mainFolder, SWT.NONE);
			tabDuplicateRemoverResult.setText("Search result");
			tabDuplicateRemoverResult.setControl(ResultCreater.create(mainFolder));

		} else if (progType == ProgTypeConst.PROG_TYPE_DISK_USAGE_ANALYZER) {

			// Analyzer
			TabItem tabDiskAnalyzer = new TabItem(mainFolder, SWT.NONE);
			tabDiskAnalyzer.setText("Analyzer");
			tabDiskAnalyzer.setControl(AnalyzerCreater.create(mainFolder));

		} else if (progType == ProgTypeConst.PROG_TYPE_DISK_CLEANUP) {

			// Search
			TabItem tabDiskCleanupSearch = new TabItem(mainFolder, SWT.NONE);
			tabDiskCleanupSearch.setText("Search");
			tabDiskCleanupSearch.setControl(DiskCleanupSearchCreater.create(mainFolder));

			// Search result
			TabItem tabDiskCleanupResult = new TabItem(mainFolder, SWT.NONE);
			tabDiskCleanupResult.setText("Search result");
			tabDiskCleanupResult.setControl(DiskCleanupResultCreater.create(mainFolder));
		}
		// About
		TabItem tabAbout = new TabItem(mainFolder, SWT.NONE);
		tabAbout.setText("About");
		tabAbout.setControl(AboutCreater.create(mainFolder));
	}

	private static void createMenu() {

		// Only PC cleaner mode has a menu bar.
		if (DRConst.progType != ProgTypeConst.PROG_TYPE_PC_CLEANER) {
			return;
		}

		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);

		// Cleaner
		MenuItem menuItemCleaner = new MenuItem(menuBar, SWT.CASCADE);
		menuItemCleaner.setText("&Cleaner");

		Menu menuCleaner = new Menu(shell, SWT.DROP_DOWN); 
		menuItemCleaner.setMenu(menuCleaner);

		createProgMenuItem(menuCleaner, "Disk Cleanup", ProgTypeConst.PROG_TYPE_DISK_CLEANUP).setSelection(true);
		createProgMenuItem(menuCleaner, "Duplicate Remover", ProgTypeConst.PROG_TYPE_DUPLICATE_REMOVER);

		// Tools
		MenuItem menuItemTools = new MenuItem(menuBar, SWT.CASCADE);
		menuItemTools.setText("&Tools");

		Menu menuTools = new Menu(shell, SWT.DROP_DOWN); 
		menuItemTools.setMenu(menuTools);

		createProgMenuItem(menuTools, "Disk Usage Analyzer", ProgTypeConst.PROG_TYPE_DISK_USAGE_ANALYZER);
	}

	/**
	 * The tool type is stored as the item's data, so one listener serves every item. Items are
	 * also kept in listRadioMenuItem because SWT groups radio items only within one menu, and the
	 * Cleaner and Tools menus must act as a single group.
	 */
	private static MenuItem createProgMenuItem(Menu menu, String text, int progType) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final MenuItem menuItem = (MenuItem)e.widget;
				showTabs((Integer)menuItem.getData(), menuItem);
			}
		};

		MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
		menuItem.setText('&' + text);
		menuItem.setData(progType);
		menuItem.addSelectionListener(selectionAdapter);
		listRadioMenuItem.add(menuItem);
		return menuItem;
	}

	private static void showTabs(int progType, final MenuItem item) {

		// Picking the tool already shown does nothing.
		if (lastTabProgType == progType) {
			return;
		}

		// While the progress bar is visible, a switch is refused: the clicked item is unchecked
		// and lastTabProgType stays as it was.
		if (ProgressLog.statusBar.isVisible()) {
			item.setSelection(false);
			MFDialog.inform(shell, "You need stop current action.");
			return;
		}

		lastTabProgType = progType;

		for (MenuItem menuItem : listRadioMenuItem) {
			menuItem.setSelection(false);
		}
		item.setSelection(true);
		// Redraw stays off while tabs are rebuilt, and the finally block turns it back on even if
		// creating a tab throws.
		mainFolder.setRedraw(false);
		try {
			for (TabItem tabItem : mainFolder.getItems()) {
				// A tab's page is a child of the folder, not of its item, so it is disposed on its
				// own before the item.
				tabItem.getControl().dispose();
				tabItem.dispose();
			}
			createTabs(progType);

		} finally {
			mainFolder.setRedraw(true);
		}
		// a new tab's page has its size only once GTK has laid it out
		mainFolder.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The folder may already be disposed when this runs later; otherwise the selected
				// page is sized to the folder's client area.
				if (!mainFolder.isDisposed()) {
					mainFolder.getItem(mainFolder.getSelectionIndex()).getControl().setBounds(mainFolder.getClientArea());
				}
			}
		});

	}
}
