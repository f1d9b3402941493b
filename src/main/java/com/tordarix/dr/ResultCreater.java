/*
 * Builds and runs a results panel. It has a toolbar, a checkable table of CLFile rows ordered by
 * group number, and a preview strip for the group of the selected row. Rows come in through
 * addResult. Selecting or checking a row recalculates the summary label and rebuilds the preview.
 * The Remove action deletes the checked files through a FileAction and then drops the matching
 * rows. All state is static and shared. create must run first, since every other method reads
 * tableResult, labelTotal, compPreview or scrolledCompPreview. Loaded images and music tags are
 * kept in one cache and reused across preview rebuilds.
 */
package com.tordarix.dr;

import com.tordarix.audiotag.MusicTag;
import com.tordarix.audiotag.MusicTagHelper;
import com.tordarix.base.DuplicateRemover;
import com.tordarix.dr.helper.FileTypeHelper;
import com.tordarix.fileutils.AListFileAction;
import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.EventLog;
import com.tordarix.fileutils.FileAction;
import com.tordarix.fileutils.IFileAction;
import com.tordarix.fileutils.diverse.FileUtils;
import com.tordarix.fileutils.diverse.StackMap;
import com.tordarix.prog.ProgressLog;
import com.tordarix.prog.promo.PromoCreater;
import com.tordarix.prog.register.SplashCreater;
import com.tordarix.swt.FontUtils;
import com.tordarix.swt.ImageUtils;
import com.tordarix.swt.ImageUtils.PreparedImageData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ResultCreater {
	
	
	/**
	 * Each item's data is the CLFile it shows, and every other method casts it back from getData.
	 */
	public static Table tableResult;
	public static Button buttonAction;
	public static Menu menuAction;
	public static FileAction fileAction;
	public static Label labelTotal;
	
	private static Group compPreview;
	public static ScrolledComposite scrolledCompPreview;
	
	/**
	 * Kept parallel by index with listPreviewImage: each preview group adds one slot to each list,
	 * and the image slot stays null when the file has no image.
	 */
	public static List<Group> listPreviewItemGroup = new ArrayList<Group>();
	public static List<Image> listPreviewImage = new ArrayList<Image>();
	
	/**
	 * Caches prepared images and read tags per CLFile, so reselecting a group does not reload
	 * files from disk.
	 */
	private static ResultCache resultCache = new ResultCache();
	
	/**
	 * Display.getCurrent() is read when the class initialises, so the class is expected to load
	 * first on the UI thread.
	 */
	public static final Color COLOR_GRAY = new Color(Display.getCurrent(), 192, 192, 192);

	
	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);
		
		// TOOLBAR
		{
			Composite compToolbar = createToolbar(comp);
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			compToolbar.setLayoutData(gd);
		}
		
		SashForm sashFormTableResultPreview = new SashForm(comp, SWT.VERTICAL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		sashFormTableResultPreview.setLayoutData(gd);
		
		// TABLE RESULT
		{
				Composite compTableResult = createTableResult(sashFormTableResultPreview);
				gd = new GridData(SWT.FILL, SWT.FILL, true, true);
				compTableResult.setLayoutData(gd);
				
		}
		
		// PREVIEW
		{		
				createPreview(sashFormTableResultPreview);
		}
		
		// Lays out the parent first so the sash has real weights to adjust.
		parent.layout();
		{
			int[] weights = sashFormTableResultPreview.getWeights();
			// Weights are relative, so this sets a share rather than pixels. For example, [500,
			// 500] gives dif 370 and becomes [870, 130], so the preview gets 130 of 1000 parts and
			// the table keeps the rest.
			int previewHeight = 130;
			int dif = weights[1] - previewHeight;
			weights[1] = previewHeight;
			weights[0] += dif;
			sashFormTableResultPreview.setWeights(weights);
		}
		
		return comp;
	}

	
	private static Composite createToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		RowLayout rl = new RowLayout();
		rl.marginBottom = 0;
		comp.setLayout(rl);
		
		// BUTTON ACTION
		{
			buttonAction = new Button(comp, SWT.PUSH);
			buttonAction.setText("Action");
			menuAction = new Menu(buttonAction);
			
			final MenuItem menuItemRemove = new MenuItem(menuAction, SWT.PUSH);
			menuItemRemove.setText("Remove");
			menuItemRemove.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event e) {
					// Nothing is deleted unless the user answers Yes.
					MessageBox dialog = new MessageBox(DuplicateRemover.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		            dialog.setText("Question");
		            dialog.setMessage("Dou you want to delete the files?");
		            
		            if (dialog.open() != SWT.YES) {
		            	return;
		            }
		            
		            PromoCreater.create();
		            
		            // More than 20 checked files opens the splash, and a true result cancels the
		            // deletion.
		            if (getListChecked().size() > 20) {
		            	if (SplashCreater.create(false) == true) {
		            		return;
		            	}	
		            }
		            ProgressLog.statusBar.setVisible(true);
					// Deletes each checked file from disk. The second callback receives a list and
					// is marshalled to the UI thread with asyncExec before it touches widgets.
					fileAction = new FileAction(getListChecked(), new IFileAction() {
						public boolean action(CLFile f) {
							EventLog.OUT.log("Removing... " + f.getPath());
							return new File(f.getPath()).delete();
						}
					}, new AListFileAction() {
						public void action(final List<CLFile> list) {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									// The window may be closed by the time the callback runs, so
									// disposed widgets are skipped.
									if (ProgressLog.statusBar.isDisposed() == false) {
										ProgressLog.statusBar.setVisible(false);
										// Drops the rows for the list handed back by FileAction
										// and then refreshes the totals.
										removeFromResult(list);
									}
								}
							});
						}
					});
					fileAction.run();
				}
			});
			
			
			buttonAction.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Remove is enabled only when at least one row is checked.
					menuItemRemove.setEnabled(getListChecked().isEmpty() == false);
					
					// Converts the event point to display coordinates and opens the menu one
					// button-height below it, so it drops down under the button.
					Point point = buttonAction.toDisplay(new Point(event.x, event.y));
					menuAction.setLocation(point.x, point.y + buttonAction.getBounds().height);
					menuAction.setVisible(true);
				}
			});
			
		}
		
		// BUTTON DESELECT ALL
		{
			Button buttonDeselectAll = new Button(comp, SWT.PUSH);
			buttonDeselectAll.setText("Deselect all");
			buttonDeselectAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					deselectAll();
				}
			});
		}
		
		return comp;
	}

	
	private static Composite createPreview(Composite parent) {
		// Only vertical scrolling is enabled, so the RowLayout of previews wraps horizontally and
		// grows downward.
		scrolledCompPreview = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledCompPreview.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledCompPreview.setLayoutData(gd);

		
		compPreview = new Group(scrolledCompPreview, SWT.NONE);
		compPreview.setText("Preview");
		RowLayout rl = new RowLayout();
		rl.marginBottom = 0;
		compPreview.setLayout(rl);

		scrolledCompPreview.setContent(compPreview);
		scrolledCompPreview.setExpandHorizontal(true);
		scrolledCompPreview.setExpandVertical(true);
		scrolledCompPreview.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeScrolledCompPreview();
			}
		});
		
		// Starts hidden, and updatePreviewItems shows it only when the selected group has
		// something to preview.
		setPreviewVisible(false);
		return compPreview;
	}

	private static void setPreviewVisible(boolean visible) {
		compPreview.setVisible(visible);
		scrolledCompPreview.setVisible(visible);
		// Re-lays out the sash so the change in visibility takes effect.
		scrolledCompPreview.getParent().layout();
	}
	
	private static void resizeScrolledCompPreview() {
		Rectangle r = scrolledCompPreview.getClientArea();
		// Sets the minimum size to the content height computed at the current width, so the
		// scrollbar appears once the wrapped rows get taller than the visible area.
		scrolledCompPreview.setMinSize(compPreview.computeSize(r.width, SWT.DEFAULT));
	}

	public static void updatePreviewItems() {
		// Disposes the widgets from the previous preview before building new ones.
		for (Group group : listPreviewItemGroup) {
			if (group == null) {
				continue;
			}
			if (group.isDisposed() == false) {
				group.dispose();
			}
		}
		listPreviewItemGroup.clear();
		
		// Disposes the old preview images unless the cache still holds them, so cached images
		// survive for reuse and uncached ones are not leaked.
		for (Image image : listPreviewImage) {
			if (image == null) {
				continue;
			}
			if (image.isDisposed() == true) {
				continue;
			}
			boolean exist = false;
			for (PreparedImageData pid : resultCache.mapImg.values()) {
				if (image.equals(pid.image)) {
					exist = true;
					break;
				}
			}
			if (exist == false) {
				image.dispose();
			}
		}
		
		listPreviewImage.clear();
		
		int groupNumberSelected = -1;
		
		// getSelectionIndex is -1 when nothing is selected, and then the preview is hidden.
		if (tableResult.getSelectionIndex() >= 0) {
			groupNumberSelected = ((CLFile) tableResult.getItem(tableResult.getSelectionIndex()).getData()).getGroup();
		}
		
		boolean isShow = false;
		if (groupNumberSelected >= 0) {
			List<CLFile> list = new ArrayList<CLFile>();
			// Collects every row of the selected group. isShow becomes true as soon as one of them
			// has an image or music-tag extension. Otherwise no preview groups are built.
			for (TableItem ti : tableResult.getItems()) {
				CLFile f = (CLFile) ti.getData();
				if (f.getGroup() == groupNumberSelected) {
					list.add(f);
					
					if (isShow == false) {
						String ext = f.getExt().toLowerCase();
						if (FileTypeHelper.EXTS_IMG.contains(ext) || MusicTagHelper.EXTS.contains(ext)) {
							isShow = true;
						}
					}
					
				}
			}
			if (isShow == true) {
				createPreviewItems(list);
			}
		}

		setPreviewVisible(isShow);
		
		// Sizes the content to the scroller's width before recomputing the scroll minimum.
		compPreview.setSize(compPreview.computeSize(scrolledCompPreview.getSize().x, SWT.DEFAULT));
		compPreview.getParent().layout();
		
		resizeScrolledCompPreview();
	}


	public static void createPreviewItems(List<CLFile> list) {
		// Builds one group per file, titled with its name and ending with a size label. Image and
		// music files also get their specific content.
		for (CLFile f : list) {
			Group group = new Group(compPreview, SWT.NONE);
			group.setText(f.getFileName());
			

			listPreviewItemGroup.add(group);
			// Reserves this file's image slot. createPreviewImage fills the last slot, so the two
			// lists stay aligned.
			listPreviewImage.add(null);
			
			RowLayout rl = new RowLayout();
			rl.marginBottom = 0;
			rl.type = SWT.VERTICAL;
			rl.center = true;
			group.setLayout(rl);
			
			
			String ext = f.getExt().toLowerCase();
			// PREVIEW IMAGE
			if (FileTypeHelper.EXTS_IMG.contains(ext)) {
				createPreviewImage(f, group);
			// PREVIEW MUSIC TAG
			} else
			if (MusicTagHelper.EXTS.contains(ext)) {
				createPreviewMusicTag(f, group);
			}
			
			Label labelSize = new Label(group, SWT.NONE);
			labelSize.setText(FileUtils.readableFileSize(f.getSize()));
		}
	}


	private static void createPreviewMusicTag(CLFile f, Group group) {
		// Only tags that were read successfully are cached. A file whose tag is null or unread
		// gets no tag labels, only the shared size label.
		MusicTag tag = resultCache.mapMusicTag.get(f);
		if (tag == null) {
			tag = MusicTagHelper.read(f.getPath());
			if (tag == null || !tag.isReaded()) {
				return;
			}
			resultCache.mapMusicTag.put(f, tag);
		}
		
		Label labelArtist = new Label(group, SWT.NONE);
		labelArtist.setText(tag.getArtist());
		
		Label labelAlbum = new Label(group, SWT.NONE);
		labelAlbum.setText(tag.getAlbum());
		
		Label labelTitle = new Label(group, SWT.NONE);
		labelTitle.setText(tag.getTitle());
		
		Label labelBitRate = new Label(group, SWT.NONE);
		labelBitRate.setText(tag.getBitRate() + " kB\\s");
		
		Label labelTrackLength = new Label(group, SWT.NONE);
		labelTrackLength.setText(tag.getTrackLength() + " s");
	}


	static class ResultCache {
		private ResultCache() {}
		
		/**
		 * StackMap is built with 50. freeValue disposes a released image unless the current
		 * preview still lists it, so an image on screen is never disposed.
		 */
		private Map<CLFile, PreparedImageData> mapImg = new StackMap<CLFile, ImageUtils.PreparedImageData>(50) {
			private static final long serialVersionUID = -4980176888990976143L;
			@Override
			protected void freeValue(PreparedImageData value) {
				if (value.image != null && value.image.isDisposed() == false && ResultCreater.listPreviewImage.contains(value.image) == false) {
					value.image.dispose();	
				}
			}
		};
		
		private Map<CLFile, MusicTag> mapMusicTag = new StackMap<CLFile, MusicTag>(50);
		
		/**
		 * Called from removeAll to drop all cached previews when the table is emptied.
		 */
		public void clear() {
			mapImg.clear();
			mapMusicTag.clear();
		}
	}

	private static void createPreviewImage(CLFile f, Group group) {
		try {
			// On a cache miss the image is prepared from disk at 120 by 90. Errors are swallowed
			// by the catch below, which leaves the group without an image.
			PreparedImageData pid = resultCache.mapImg.get(f);
			if (pid == null) {
				pid = ImageUtils.prepareImageForPreview(group.getDisplay(), f.getPath(), 120, 90);
			}
			
			// Relies on createPreviewItems having just added this file's null placeholder as the
			// last slot.
			final int listPreviewImageIndex = listPreviewImage.size() - 1;
			listPreviewImage.set(listPreviewImageIndex, pid.image);

			// Stores the entry even on a cache hit, so the entry is refreshed in the map.
			resultCache.mapImg.put(f, pid);
			
			RowData rd = new RowData();
			// The canvas is sized to the prepared image's new dimensions, and the label below
			// shows pid.width by pid.height.
			rd.width = pid.newWidth;
			rd.height = pid.newHeight;

			Canvas canvas = new Canvas(group, SWT.NONE);
			canvas.setLayoutData(rd);
			canvas.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// Reads the image through its slot at paint time rather than capturing it, so
					// it always paints what the list currently holds.
					Image image = listPreviewImage.get(listPreviewImageIndex);
					e.gc.drawImage(image, 0, 0);
				}
			});
			Label labelSize = new Label(group, SWT.NONE);
			labelSize.setText(pid.width + "x" + pid.height);
		} catch (Throwable e) {
		}
	}

	
	private static Composite createTableResult(Composite parent) {
		Composite compTableResult = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		compTableResult.setLayout(gl);
		
		labelTotal = new Label(compTableResult, SWT.NONE);
		labelTotal.setText("Total");
		labelTotal.setAlignment(SWT.RIGHT);
		FontUtils.bold(labelTotal);
		GridData gd = new GridData(GridData.END, GridData.CENTER, true, false);
		gd.minimumWidth = 500;
		labelTotal.setLayoutData(gd);
		
		tableResult = new Table(compTableResult, SWT.BORDER | SWT.V_SCROLL | SWT.CHECK | SWT.FULL_SELECTION);
		tableResult.setHeaderVisible(true);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableResult.setLayoutData(gd);

		TableColumn column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Path");
		column.setWidth(400);

		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("File name");
		column.setWidth(150);

		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Size");
		column.setWidth(100);

		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Date modified");
		column.setWidth(100);
		
		column = new TableColumn(tableResult, SWT.NONE);
		column.setText("Group");
		column.setWidth(50);
		
		
		// In a check table, toggling a checkbox also fires Selection, so the totals refresh on
		// both selecting and checking.
		tableResult.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent(Event event) {
				calcTotal();
				updatePreviewItems();
			}
		});

		calcTotal();
		
		return compTableResult;
	}
	

	public static List<CLFile> getListChecked() {
		List<CLFile> result = new ArrayList<CLFile>();
		for (TableItem ti : tableResult.getItems()) {
			// Returns the checked rows in table order, no matter which row is selected.
			if (ti.getChecked()) {
				result.add((CLFile) ti.getData());	
			}
		}
		return result;
	}
	
	
	public static void deselectAll() {	
		for (TableItem ti : tableResult.getItems()) {
			ti.setChecked(false);
		}
		calcTotal();
	}

	
	/**
	 * Remove only existing in result & in param list
	 * @param list
	 */
	public static void removeFromResult(List<CLFile> list) {
		// A set gives constant-time lookups. Files in the list that are not in the table are
		// ignored.
		Set<CLFile> set = new HashSet<CLFile>(list);
		List<Integer> indexesList = new ArrayList<Integer>(set.size());
		TableItem[] tableItems = tableResult.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			if (set.contains(tableItems[i].getData())) {
				indexesList.add(i);
			}
		}
		
		int[] indexes = new int[indexesList.size()];
		for (int i = 0; i < indexesList.size(); i++) {
			indexes[i] = indexesList.get(i);
		}
		
		// All indexes are removed in one call, so earlier removals do not shift the positions of
		// later ones.
		tableResult.remove(indexes);
		calcTotal();
	}
	
	
	public static void removeAll() {
		tableResult.removeAll();
		// Runs after the table is emptied, so it finds no selection, disposes the preview widgets
		// and hides the strip. The cache is cleared last.
		updatePreviewItems();
		listPreviewImage.clear();
		listPreviewItemGroup.clear();
		resultCache.clear();
	}


	public static void calcTotal() {
		int allCount = tableResult.getItems().length;
		int groupCount = 0;
		int duplicateCount = 0;
		int selectedCount = 0;
		long selectedSize = 0;
		
		// Each group's first row counts as a group, and each later row counts as a duplicate. For
		// example, groups 1, 1, 2 give 2 groups, 1 duplicate and 3 files.
		Set<Integer> set = new HashSet<Integer>(allCount);
		
		for (TableItem ti : tableResult.getItems()) {
			CLFile f = (CLFile) ti.getData();
			
			if (ti.getChecked()) {
				selectedCount++;
				// Sums the sizes of checked rows for the readable total in the label.
				selectedSize += f.getSize();
			}
			
			if (set.contains(f.getGroup())) {
				duplicateCount++;
			} else {
				groupCount++;			
			}
			set.add(f.getGroup());
		}
		
		labelTotal.setText(String.format("%d duplicates, %d groups, %d files, %d selected (%s)"
				, duplicateCount	
				, groupCount	
				, allCount	
				, selectedCount
				, FileUtils.readableFileSize(selectedSize)));
	}


	public static void addResult(List<CLFile> list) {
		// Redraw is suspended during the bulk insert and restored in finally even if an insert
		// throws.
		tableResult.setRedraw(false);
		
		try {
			// Maps the files already in the table so a file is never inserted twice.
			Map<CLFile, Integer> mapExist = new HashMap<CLFile, Integer>();
			TableItem[] tableItems = tableResult.getItems();
			for (int i = 0; i < tableItems.length; i++) {
				mapExist.put((CLFile) tableItems[i].getData(), i);
			}
			
			// Sorts the caller's list in place by group number, so files of the same group are
			// inserted together.
			Collections.sort(list, new Comparator<CLFile>() {
				@Override
				public int compare(CLFile o1, CLFile o2) {
					return Integer.compare(o1.getGroup(), o2.getGroup());
				}
			});
			
			for (CLFile f : list) {
				// Skips files already flagged as in the result or already present as rows.
				if (f.isInResult() || mapExist.containsKey(f)) {
					continue;
				}
				
				int index = -1;
				tableItems = tableResult.getItems();
				for (int i = 0; i < tableItems.length; i++) {
					// Finds the first row of the same group and inserts the new file there, ahead
					// of its existing rows. For example, with rows in groups 1, 1, 2, a new
					// group-2 file goes to index 2, and a new group-3 file goes to the end.
					if (((CLFile) tableItems[i].getData()).getGroup() == f.getGroup()) {
						index = i;
						break;
					}
				}
				
				// пока цел несоблюдаем аналогичную сортировку 
				// при попадание всегда в конец 
				// TODO : не хватает настоящей сортировки по многим полям
				//        чтобы соблюдать необходимый порядок после выборки групп
				if (index < 0) {
					index = tableItems.length;
				}
				
				TableItem item = new TableItem(tableResult, SWT.NONE, index);
				item.setText(0, f.getFolder());
				item.setText(1, f.getFileName());
				item.setText(2, FileUtils.readableFileSize(f.getSize()));
				item.setText(3, f.getLastModified().toString());
				item.setText(4, f.getGroup() + "");
				item.setData(f);
				// Flags the file so a later addResult call skips it.
				f.setInResult(true);
				
				// Even-numbered groups get a gray background, which alternates the shading between
				// neighbouring groups.
				if (f.getGroup() % 2 == 0) {
					item.setBackground(ResultCreater.COLOR_GRAY);
				}
			}
		} finally {
			tableResult.setRedraw(true);
		}
		calcTotal();
	}
	
}
