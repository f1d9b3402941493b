/*
 * Builds the duplicate finder's search settings panel as SWT widgets kept in static fields, and
 * starts a search from those settings when Start is pressed. create lays out five parts: the
 * comparison type, file type, folder, size and start controls. The comparison radios decide which
 * file type masks are selected and locked, and the mask checkboxes keep setSelectedMaskIndex in
 * step with their state. On Start, the include and exclude tables, the chosen masks and the
 * optional size limits become a FileCriteria. A FindDuplicate built with the chosen
 * ADuplicateMethod then runs that criteria and reports results and completion through callbacks
 * posted to the UI thread; the status bar's visibility doubles as the running flag.
 */
package com.tordarix.dr;

import com.tordarix.audiotag.DMMusicTag;
import com.tordarix.base.DuplicateRemover;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.ADuplicateMethod;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.DMMD5;
import com.tordarix.fileutils.DMSimilarImage;
import com.tordarix.fileutils.FileCriteria;
import com.tordarix.fileutils.FindDuplicate;
import com.tordarix.fileutils.Function;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.SimpleCallback;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.promo.PromoCreater;
import com.tordarix.swt.MFDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SearcheCreater {

	/**
	 * Holds the include and exclude tabs; the Add button reads its selected index to pick which
	 * table gets the new folder.
	 */
	public static TabFolder tabFolderFolder;

	public static Table tableFolderInclude;

	public static Table tableFolderExclude;

	public static Button startButton;

	public static Group groupFolder;

	public static Group groupSize;

	public static Group groupFileType;

	public static Button buttonMin;

	public static Spinner spinnerMinSize;

	public static Combo comboMin;

	public static Button buttonMax;

	public static Spinner spinnerMaxSize;

	public static Combo comboMax;

	public static Group groupComparsionType;

	public static Button buttonStrong;

	public static Button buttonMusicTag;

	public static Button buttonSongName;

	public static Button buttonArtist;

	public static Button buttonAlbum;

	public static Button buttonSimilarImage;

	public static Button buttonRotateInsensitive;

	/**
	 * The running search, kept so that a second press of the button, now labelled Stop, can call
	 * stop on the same instance.
	 */
	public static FindDuplicate findDuplicate;

	/**
	 * Every mask checkbox in FileTypeHelper list order, with the Settings push button appended
	 * last; mask buttons carry their list index as widget data and the Settings button carries
	 * none, which is how every loop here tells them apart.
	 */
	public static final List<Button> listMaskButton = new ArrayList<>();

	/**
	 * Indices into FileTypeHelper.getList() whose masks go into the search; index 0 stands alone
	 * and means no other mask is chosen, and the file type listener never leaves the set empty.
	 */
	public static Set<Integer> setSelectedMaskIndex = new HashSet<>();
	
	static {
		// Starts with only index 0 selected, so the first build of the checkboxes shows that entry
		// checked.
		setSelectedMaskIndex.add(0);
	}
	
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);

		Group group;
		GridData gd;

		// The comparison group must exist before createFileType runs, because createFileType calls
		// controlsForComparsionType, which reads the comparison buttons.
		group = createComparsionTypeGroup(comp);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		group.setLayoutData(gd);

		group = createFileType(comp);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		group.setLayoutData(gd);

		group = createSearchFolderGroup(comp);
		// Only the folder group grabs spare vertical space, so the include and exclude tables grow
		// with the window while the other groups keep their natural height.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gd);

		group = createSizeGroup(comp);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		group.setLayoutData(gd);

		Button start = createStart(comp);
		gd = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		gd.minimumWidth = 100;
		start.setLayoutData(gd);

		return comp;
	}

	// Selects and locks exactly the file type masks of the given type
	private static void selectOneMask(int type) {
		FileTypeHelper.Pair p;
		// Whatever the user had checked is dropped; afterwards the set holds only the indices of
		// entries whose type matches, and it is empty if none match.
		setSelectedMaskIndex.clear(); 
		for (Button b : listMaskButton) {
			Integer i = (Integer) b.getData();
			if (i != null) {
				b.setSelection(false);
				// Every mask button is disabled, including the ones this call checks, so the user
				// cannot change the type that the comparison method forces.
				b.setEnabled(false);
				p = FileTypeHelper.getList().get(i);
				if (p.type == type) {
					b.setSelection(true);
					setSelectedMaskIndex.add(i);
				}
			}
		}
	}

	private static void controlsForComparsionType() {
		buttonSongName.setEnabled(buttonMusicTag.getSelection());
		buttonArtist.setEnabled(buttonMusicTag.getSelection());
		buttonAlbum.setEnabled(buttonMusicTag.getSelection());
		buttonRotateInsensitive.setEnabled(buttonSimilarImage.getSelection());
		if (buttonMusicTag.getSelection()) {
			// Music tag comparison with no field ticked would compare on nothing, so song name and
			// artist are turned back on whenever all three are off.
			if (!buttonSongName.getSelection() && !buttonArtist.getSelection() && !buttonAlbum.getSelection()) {
				buttonSongName.setSelection(true);
				buttonArtist.setSelection(true);
			}
			// Type 1 entries are forced for music tag comparison and type 2 for similar images;
			// the visibility checks below use the same two numbers for FILTER.
			selectOneMask(1);
		} else if (!buttonSimilarImage.getSelection()) {
			// Back on strong duplicate, the mask buttons are only unlocked and the mask set forced
			// earlier stays selected until the user changes it.
			for (Button b : listMaskButton) {
				if (b.getData() != null) {
					// The list size includes the Settings button, so with a single mask entry
					// (size 2) that checkbox stays disabled.
					b.setEnabled(listMaskButton.size() > 2);
				}
			}
		} else {
			selectOneMask(2);
		}
		
		// Hide comparison methods that don't apply to the current file type filter
		if (FileTypeHelper.FILTER != 0
			&& FileTypeHelper.FILTER != 2) {
			buttonSimilarImage.setVisible(false);
			buttonSimilarImage.setText("");
			buttonRotateInsensitive.setVisible(false);
			buttonRotateInsensitive.setText("");
		}
		
		if (FileTypeHelper.FILTER != 0
		    && FileTypeHelper.FILTER != 1) {
			buttonMusicTag.setVisible(false);
			buttonMusicTag.setText("");
			buttonSongName.setVisible(false);
			buttonSongName.setText("");
			buttonArtist.setVisible(false);
			buttonArtist.setText("");
			buttonAlbum.setVisible(false);
			buttonAlbum.setText("");
		}
	}

	private static Group createComparsionTypeGroup(Composite parent) {
		groupComparsionType = new Group(parent, SWT.NONE);

		groupComparsionType.setText("Comparsion type");

		// Three columns put strong duplicate, music tag and similar images side by side, each of
		// the last two in its own composite with its options indented beneath it.
		GridLayout gl = new GridLayout(3, false);
		groupComparsionType.setLayout(gl);

		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				controlsForComparsionType();
			}
		};

		buttonStrong = new Button(groupComparsionType, SWT.RADIO);
		buttonStrong.setText("Strong duplicate");
		// SWT groups radio buttons by parent, and the three radios sit in different composites, so
		// each radio clears the other two by hand; this listener is added before the shared one so
		// that controlsForComparsionType sees the radios already cleared.
		buttonStrong.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				buttonMusicTag.setSelection(false);
				buttonSimilarImage.setSelection(false);
			}
		});
		buttonStrong.addSelectionListener(selectionListener);
		buttonStrong.setSelection(true);
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		buttonStrong.setLayoutData(gd);

		Composite compositeMusicTag = new Composite(groupComparsionType, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		compositeMusicTag.setLayout(gl);

		buttonMusicTag = new Button(compositeMusicTag, SWT.RADIO);
		buttonMusicTag.setText("Music tag");
		buttonMusicTag.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				buttonStrong.setSelection(false);
				buttonSimilarImage.setSelection(false);
			}
		});
		buttonMusicTag.addSelectionListener(selectionListener);

		Composite compositeMusicTagPref = new Composite(compositeMusicTag, SWT.NONE);
		gl = new GridLayout(3, false);
		gl.marginLeft = 15;
		compositeMusicTagPref.setLayout(gl);

		buttonSongName = new Button(compositeMusicTagPref, SWT.CHECK);
		buttonSongName.setText("Song name");
		buttonSongName.addSelectionListener(selectionListener);
		buttonSongName.setSelection(true);

		buttonArtist = new Button(compositeMusicTagPref, SWT.CHECK);
		buttonArtist.setText("Artist");
		buttonArtist.addSelectionListener(selectionListener);
		buttonArtist.setSelection(true);

		buttonAlbum = new Button(compositeMusicTagPref, SWT.CHECK);
		buttonAlbum.setText("Album");
		buttonAlbum.addSelectionListener(selectionListener);

		Composite compositeSimilarImage = new Composite(groupComparsionType, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.verticalSpacing = 0;
		gl.marginTop = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		compositeSimilarImage.setLayout(gl);

		buttonSimilarImage = new Button(compositeSimilarImage, SWT.RADIO);
		buttonSimilarImage.setText("Similar images");
		buttonSimilarImage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				buttonStrong.setSelection(false);
				buttonMusicTag.setSelection(false);
			}
		});
		buttonSimilarImage.addSelectionListener(selectionListener);

		Composite compositeSimilarImagePref = new Composite(compositeSimilarImage, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginLeft = 15;
		compositeSimilarImagePref.setLayout(gl);

		buttonRotateInsensitive = new Button(compositeSimilarImagePref, SWT.CHECK);
		buttonRotateInsensitive.setText("Rotate insensitive");
		buttonRotateInsensitive.addSelectionListener(selectionListener);
		buttonRotateInsensitive.setSelection(true);

		return groupComparsionType;
	}

	/**
	 * The status bar's visibility is what the start button tests to decide between starting and
	 * stopping, so it must change together with the label and the enabled state of the groups.
	 */
	static void controlsForStart(boolean start) {
		ProgressLog.statusBar.setVisible(start);
		startButton.setText(start ? "Stop" : "Start");
		groupFolder.setEnabled(!start);
		groupFileType.setEnabled(!start);
		groupSize.setEnabled(!start);
		groupComparsionType.setEnabled(!start);
	}

	private static Button createStart(Composite parent) {
		startButton = new Button(parent, SWT.PUSH);
		startButton.setText("Start");
		startButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (!ProgressLog.statusBar.isVisible()) {
					// Runs on every press that starts a search, before the folder check, so it
					// happens even when the empty-folder message stops the start.
					PromoCreater.create();
					if (tableFolderInclude.getItemCount() < 1) {
						MFDialog.inform(DuplicateRemover.shell, "You need to add some folders");
						return;
					}
					
					controlsForStart(true);

					// Clears earlier results before the new search posts any.
					ResultCreater.removeAll();
					ResultCreater.calcTotal();

					Function goodFinish = new Function() {
						@Override
						public void execute() {
							// asyncExec runs the reset on the UI thread whatever thread calls
							// execute, and the disposed check keeps a search that ends after the
							// window closes from touching destroyed widgets.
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

					AListFileAction addToResult = new AListFileAction() {
						@Override
						public void action(List<CLFile> list) {
							// Each result list is handed to ResultCreater on the UI thread in the
							// order the lists arrive; results that arrive after the table is
							// disposed are dropped.
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (!ResultCreater.tableResult.isDisposed()) {
										ResultCreater.addResult(list);
									}
								}
							});
						}
					};

					ADuplicateMethod duplicateMethod = null;
					// Exactly one of the three radios is normally selected, since each one clears
					// the others; the music tag method gets the artist, album and song name flags
					// in that order.
					if (buttonStrong.getSelection()) {
						duplicateMethod = new DMMD5();
					} else if (buttonMusicTag.getSelection()) {
						duplicateMethod = new DMMusicTag(buttonArtist.getSelection(), 
								buttonAlbum.getSelection(), buttonSongName.getSelection());
					} else if (buttonSimilarImage.getSelection()) {						
						duplicateMethod = new DMSimilarImage(95.0, buttonRotateInsensitive.getSelection());
					}

					findDuplicate = new FindDuplicate(duplicateMethod, addToResult, goodFinish);

					FileCriteria fileCriteria = new FileCriteria();
					for (TableItem ti : tableFolderInclude.getItems()) {
						fileCriteria.addPath(ti.getText());
					}
					for (TableItem ti : tableFolderExclude.getItems()) {
						fileCriteria.addPathMinus(ti.getText());
					}

					// With the default set {0}, only the mask of the first list entry is added.
					for (Integer index : setSelectedMaskIndex) {
						fileCriteria.addMask(FileTypeHelper.getList().get(index).mask);
					}

					if (buttonMin.getSelection()) {
						// The spinner value is scaled by the unit picked in the combo; a limit is
						// set only while its checkbox is ticked.
						fileCriteria.setMinSize(FileUtils.getFileSize(spinnerMinSize.getSelection(), comboMin.getSelectionIndex()));
					}
					if (buttonMax.getSelection()) {
						fileCriteria.setMaxSize(FileUtils.getFileSize(spinnerMaxSize.getSelection(), comboMax.getSelectionIndex()));
					}

					findDuplicate.find(fileCriteria);
				} else {
					// Stopping resets the controls at once rather than waiting for the finish
					// callback.
					findDuplicate.stop();
					controlsForStart(false);
				}
			}
		});

		return startButton;
	}

	private static void checkSizeEnable() {
		spinnerMinSize.setEnabled(buttonMin.getSelection());
		comboMin.setEnabled(buttonMin.getSelection());
		spinnerMaxSize.setEnabled(buttonMax.getSelection());
		comboMax.setEnabled(buttonMax.getSelection());
	}

	private static Group createSizeGroup(Composite parent) {
		groupSize = new Group(parent, SWT.NONE);

		groupSize.setText("File size");

		// Six columns hold one row: checkbox, spinner and unit combo for the minimum, then the
		// same three for the maximum.
		GridLayout gl = new GridLayout(6, false);
		groupSize.setLayout(gl);

		SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				checkSizeEnable();
			}
		};

		buttonMin = new Button(groupSize, SWT.CHECK);
		buttonMin.setText("Min");
		buttonMin.addSelectionListener(selectionListener);

		spinnerMinSize = new Spinner(groupSize, SWT.BORDER);
		spinnerMinSize.setMinimum(0);
		spinnerMinSize.setMaximum(Integer.MAX_VALUE);
		spinnerMinSize.setIncrement(1);

		comboMin = new Combo(groupSize, SWT.READ_ONLY);
		comboMin.setItems(FileUtils.UNITS);
		// Both unit combos start at the second entry of FileUtils.UNITS.
		comboMin.select(1);

		buttonMax = new Button(groupSize, SWT.CHECK);
		buttonMax.setText("Max");
		buttonMax.addSelectionListener(selectionListener);
		GridData gridData = new GridData(SWT.NONE);
		gridData.horizontalIndent = 15;
		buttonMax.setLayoutData(gridData);

		spinnerMaxSize = new Spinner(groupSize, SWT.BORDER);
		spinnerMaxSize.setMinimum(0);
		spinnerMaxSize.setIncrement(1);
		spinnerMaxSize.setMaximum(Integer.MAX_VALUE);

		comboMax = new Combo(groupSize, SWT.READ_ONLY);
		comboMax.setItems(FileUtils.UNITS);
		comboMax.select(1);

		// Called once at build time because both checkboxes start unticked, which leaves the
		// spinners and unit combos disabled until one is ticked.
		checkSizeEnable();

		return groupSize;
	}

	private static Group createSearchFolderGroup(Composite parent) {
		groupFolder = new Group(parent, SWT.NONE);

		groupFolder.setText("Search folders");

		GridLayout gl = new GridLayout(1, false);
		groupFolder.setLayout(gl);

		Button addButton = new Button(groupFolder, SWT.PUSH);
		addButton.setText("Add...");
		GridData gd = new GridData(GridData.END, GridData.CENTER, false, false);
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dd = new DirectoryDialog(DuplicateRemover.shell);
				dd.setMessage("Select a folder");
				String dir = dd.open();
				if (dir != null) {
					// Tab 0 is the include tab; any later tab index sends the folder to the
					// exclude table.
					final Table table = tabFolderFolder.getSelectionIndex() > 0 
							? tableFolderExclude : tableFolderInclude;
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(dir);
				}
			}
		});

		tabFolderFolder = new TabFolder(groupFolder, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolderFolder.setLayoutData(gd);

		TabItem tabInclude = new TabItem(tabFolderFolder, SWT.NONE);
		tabInclude.setText("Include to scan");

		TabItem tabExclude = new TabItem(tabFolderFolder, SWT.NONE);
		tabExclude.setText("Exclude from scan");

		// The tables are created with the TabFolder as parent, since a TabItem can only show a
		// control that is a child of its folder.
		tableFolderInclude = createTableFolderToScan(tabFolderFolder);
		tabInclude.setControl(tableFolderInclude);

		tableFolderExclude = createTableFolderToScan(tabFolderFolder);
		tabExclude.setControl(tableFolderExclude);

		return groupFolder;
	}

	private static Table createTableFolderToScan(Composite parent) {
		final Table table = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(gd);

		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Path");
		column.setWidth(800);

		Menu menu = new Menu(table);
		final MenuItem menuItemRemove = new MenuItem(menu, SWT.PUSH);
		menuItemRemove.setText("Remove");
		menuItemRemove.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Removes only the row at the selection index; the MenuDetect listener below
				// disables this item when nothing is selected, so the index is at least 0 when the
				// item can be chosen.
				table.remove(table.getSelectionIndex());
			}
		});
		table.setMenu(menu);

		table.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menuItemRemove.setEnabled(table.getSelectionIndex() >= 0);
			}
		});

		return table;
	}

	private static Group createFileType(Composite parent) {
		groupFileType = new Group(parent, SWT.NONE);

		groupFileType.setText("File type");

		// One column per mask entry plus one for the Settings button keeps every checkbox and the
		// button on a single row.
		GridLayout gl = new GridLayout(FileTypeHelper.getList().size() + 1, false);
		groupFileType.setLayout(gl);

		final SelectionListener selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final Button button = (Button) event.widget;
				Integer index = (Integer) button.getData();
				if (index != null) {
					// The clicked index is first added or removed as its new state says, and the
					// rules below then normalise the set.
					if (button.getSelection()) {
						setSelectedMaskIndex.add(index);
					} else {
						setSelectedMaskIndex.remove(index);
					}
					// Index 0 is the "all types" mask and excludes the others
					if (index == 0) {
						setSelectedMaskIndex.clear();
						setSelectedMaskIndex.add(0);
					} else if (setSelectedMaskIndex.size() > 1) {
						setSelectedMaskIndex.remove(0);
					} else if (setSelectedMaskIndex.isEmpty()) {
						setSelectedMaskIndex.add(0);
					}
					// Resyncs every checkbox from the set, because the rules above can change
					// boxes other than the one clicked.
					for (Button b : listMaskButton) {
						Integer i = (Integer) b.getData();
						if (i != null) {
							b.setSelection(setSelectedMaskIndex.contains(i));
						}
					}
				}
			}
		};

		createMaskButtons(selectionListener);

		// Applies the start state of the comparison radios (strong duplicate) to the fresh mask
		// buttons.
		controlsForComparsionType();

		return groupFileType;
	}

	static void createMaskButtons(final SelectionListener selectionListener) {
		// Clearing first matters on a rebuild, where the disposed buttons of the earlier build
		// would otherwise stay in the list.
		listMaskButton.clear();
		int i = 0;
		for (FileTypeHelper.Pair p : FileTypeHelper.getList()) {
			final Button button = new Button(groupFileType, SWT.CHECK);
			button.setText(p.name);
			button.addSelectionListener(selectionListener);
			button.setData(i);
			// The current set decides which boxes start checked, so selections carry over when the
			// Settings dialog rebuilds the buttons.
			if (setSelectedMaskIndex.contains(i)) {
				button.setSelection(true);
			}
			listMaskButton.add(button);

			i++;
		}

		final Button settingsButton = new Button(groupFileType, SWT.PUSH);
		settingsButton.setText("Settings...");
		GridData gd = new GridData(GridData.END, GridData.CENTER, true, false);
		settingsButton.setLayoutData(gd);
		settingsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				FileTypeCreater.create(new SimpleCallback() {
					@Override
					public void ok() {
						// The Settings button is in the list too, so it is disposed and rebuilt
						// with the masks and stays the last control in the group.
						for (Button button : listMaskButton) {
							button.dispose();
						}
						createMaskButtons(selectionListener);
						// Relayout is needed so the new buttons get sizes and positions; new
						// widgets added to a group that is already shown do not appear correctly
						// without it.
						groupFileType.layout(true);
					}
				});
			}
		});
		listMaskButton.add(settingsButton);
	}
}
