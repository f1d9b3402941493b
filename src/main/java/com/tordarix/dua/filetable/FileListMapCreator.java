/*
 * Draws the files of the selected tree item as a treemap on a canvas. Each file with a nonzero
 * size gets a rectangle whose area follows its share of the total size, filled with a random color
 * kept per file. update stores the tree item and requests a repaint. Each paint rebuilds the
 * folder-to-rectangle map from the canvas client area, and the hover listener searches that map to
 * show a tooltip shell with the file's name, folder and size. removeAll disposes the cached colors
 * and empties the map.
 */
package com.tordarix.dua.filetable;

import com.tordarix.fileutils.CLFile;
import com.tordarix.fileutils.diverse.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class FileListMapCreator implements IFileListCreator {
	public final static FileListMapCreator INST = new FileListMapCreator();

	private static Random rnd = new Random();

	protected Canvas canvas;

	/**
	 * Last item passed to update; null leaves the canvas empty.
	 */
	private TreeItem treeItem;

	/**
	 * Colors created here, one per file, are reused across repaints until removeAll disposes them.
	 */
	private Map<CLFile, Color> mapColor = new HashMap<>();

	/**
	 * Written by paint and read by the hover listener, so tooltips follow the last drawn layout.
	 */
	private Map<Folder, Rect> map = new HashMap<>();

	@Override
	public void create(final Composite parent) {

		canvas = new Canvas(parent, SWT.NONE);

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		canvas.setLayoutData(gd);
		canvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				final Rectangle b = canvas.getClientArea();
				paint(e.gc, b.x, b.y, b.width, b.height);
			}
		});

		// Closes the tooltip when the pointer leaves its label or clicks it, by disposing the
		// label's shell.
		final Listener labelListener = new Listener() {
			public void handleEvent(final Event event) {
				final Label label = (Label) event.widget;
				final Shell shell = label.getShell();
				switch (event.type) {
				case SWT.MouseDown:
					shell.dispose();
					break;
				case SWT.MouseExit:
					shell.dispose();
					break;
				}
			}
		};
		final Listener canvasListener = new Listener() {
			// At most one tooltip shell is open at a time; it is held here so a later event can
			// close it.
			Shell tip = null;
			Label label = null;

			@Override
			public void handleEvent(final Event event) {
				switch (event.type) {
				case SWT.Dispose:
				case SWT.KeyDown:
				// Any of these events closes an open tooltip, including disposal of the canvas
				// itself.
				case SWT.MouseMove: {
					if (tip == null) {
						break;
					}
					tip.dispose();
					tip = null;
					label = null;
					break;
				}
				case SWT.MouseHover: {
					Folder folder = null;
					Rect r = null;
					// Linear scan; the first rectangle that contains the pointer is used.
					for (final Map.Entry<Folder, Rect> entry : map.entrySet()) {
						if (entry.getValue().isHere(event.x, event.y)) {
							folder = entry.getKey();
							r = entry.getValue();
							break;
						}
					}
					if (folder == null || r == null) {
						break;
					}
					// Replaces a tooltip still open from an earlier hover.
					if (tip != null && !tip.isDisposed()) {
						tip.dispose();
					}
					tip = new Shell(canvas.getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
					tip.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

					final FillLayout layout = new FillLayout();
					layout.marginWidth = 2;
					tip.setLayout(layout);
					label = new Label(tip, SWT.NONE);
					label.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					label.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					label.setData("_TABLEITEM", folder);
					label.setText(getHintText(folder));
					label.addListener(SWT.MouseExit, labelListener);
					label.addListener(SWT.MouseDown, labelListener);
					final Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// The tooltip's top-left corner sits at the rectangle's top-left, converted
					// from canvas to display coordinates.
					final Point pt = canvas.toDisplay(r.x1, r.y1);
					tip.setBounds(pt.x, pt.y, size.x, size.y);
					tip.setVisible(true);
					break;
				}
				default:
					break;
				}
			}
		};
		canvas.addListener(SWT.Dispose, canvasListener);
		canvas.addListener(SWT.KeyDown, canvasListener);
		canvas.addListener(SWT.MouseMove, canvasListener);
		canvas.addListener(SWT.MouseHover, canvasListener);
	}

	protected String getHintText(final Folder folder) {
		return new StringBuilder("file name: ") //
				.append(folder.f.getFileName()) //
				.append("\n") //
				.append("path: ") //
				.append(folder.f.getFolder()) //
				.append("\n") //
				.append("size: ") //
				.append(FileUtils.readableFileSize(folder.f.getSize())) //
				.toString();
	}

	private void paint(final GC gc, final int x, final int y, final int width, final int height) {
		final Color colorWhite = canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// Clears with the GC's background, then paints a white gradient over the whole area before
		// any file rectangle is drawn.
		gc.fillRectangle(new Rectangle(x, y, width, height));
		gc.setForeground(colorWhite);
		gc.setBackground(colorWhite);
		gc.fillGradientRectangle(x, y, width, height, true);

		final List<Folder> folderList = getFolderList(treeItem);
		// calcXY needs at least one entry, so an empty list stops here.
		if (folderList.isEmpty()) {
			return;
		}

		map = calcXY(new Rect(x, y, x + width, y + height), folderList);
		for (final Map.Entry<Folder, Rect> entry : map.entrySet()) {
			final int x1 = entry.getValue().x1;
			final int y1 = entry.getValue().y1;
			final int width1 = entry.getValue().getWidth();
			final int height1 = entry.getValue().getHeight();
			gc.fillRectangle(new Rectangle(x1, y1, width1, height1));

			Color color = mapColor.get(entry.getKey().f);
			if (color == null) {
				// Each channel is drawn from 0 to 254; the Color is created once per file and kept
				// in mapColor.
				color = new Color(Display.getCurrent(), rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
				mapColor.put(entry.getKey().f, color);
			}
			gc.setForeground(color);
			gc.setBackground(color);
			gc.fillGradientRectangle(x1, y1, width1, height1, true);
		}
	}

	protected List<Folder> getFolderList(final TreeItem treeItem) {
		final List<Folder> result = new ArrayList<>();
		// A null tree item yields an empty list, which makes paint skip the layout.
		if (treeItem == null) {
			return result;
		}
		for (final CLFile f : FileListTableCreatorThisFolder.getCLFileList(treeItem)) {
			// Zero-size files are left out, so they get no rectangle and no tooltip.
			if (f.getSize() > 0) {
				result.add(new Folder(f));
			}
		}
		return result;
	}

	@Override
	public void update(final TreeItem treeItem) {
		this.treeItem = treeItem;
		// redraw only queues a paint, so map is rebuilt when that paint runs, not here.
		canvas.redraw();
		canvas.getParent().layout();
	}

	@Override
	public void removeAll() {
		for (final Color color : mapColor.values()) {
			color.dispose();
		}
		mapColor.clear();
		map.clear();
	}

	@Override
	public void dispose() {
		removeAll();
		canvas.dispose();
	}

	/**
	 * Corners in canvas pixels; width and height are x2 minus x1 and y2 minus y1, while isHere
	 * accepts points on all four edges.
	 */
	private static class Rect {
		int x1;
		int y1;
		int x2;
		int y2;

		public Rect(final int x1, final int y1, final int x2, final int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		public int getWidth() {
			return x2 - x1;
		}

		public int getHeight() {
			return y2 - y1;
		}

		public boolean isHere(final int x, final int y) {
			if (x1 <= x && x2 >= x && y1 <= y && y2 >= y) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Uses identity equality because equals is not overridden, so each Folder is its own key in
	 * the layout map even when two of them wrap equal files.
	 */
	protected class Folder {
		CLFile f;

		public Folder(final CLFile f) {
			this.f = f;
		}

		public long getSize() {
			return f.getSize();
		}
	}

	/**
	 * Returns the part of r that belongs to size0 when r is split between size0 and size1 across
	 * its longer side. The smaller size takes the left or top strip, sized by its share of the
	 * sum; the larger takes the rest, starting one pixel past the cut. Example: for r 100 wide by
	 * 50 tall with sizes 30 and 10, the cut is at 25, so 10 gets x 0..25 and 30 gets x 26..100. On
	 * equal sizes first picks the left or top part, so two calls with opposite flags get opposite
	 * halves.
	 */
	private Rect calcRect(final Rect r, final long size0, final long size1, final boolean first) {
		final int difX = r.x2 - r.x1;
		final int difY = r.y2 - r.y1;

		double folderMax = size0;
		double folderMin = size1;
		boolean folder0 = false;
		if (folderMax < folderMin || (folderMax == folderMin && first)) {
			folderMax = size1;
			folderMin = size0;
			folder0 = true;
		}
		final double difSize = folderMin / (folderMin + folderMax);

		// split along the longer side
		if (difX > difY) {
			final int newx = r.x1 + (int) (difX * difSize);
			return folder0 ? new Rect(r.x1, r.y1, newx, r.y2) : new Rect(newx + 1, r.y1, r.x2, r.y2);
		}
		final int newy = r.y1 + (int) (difY * difSize);
		return folder0 ? new Rect(r.x1, r.y1, r.x2, newy) : new Rect(r.x1, newy + 1, r.x2, r.y2);
	}

	/**
	 * Lays out the list recursively. One item takes all of r, and two items split r through
	 * calcRect. Longer lists are cut at index size/2 into two halves whose summed sizes split r,
	 * and each half is then laid out inside its part. With five items, indexes 0 and 1 form one
	 * half and indexes 2 to 4 the other. The list must be non-empty: an empty one falls into the
	 * split branch again with two empty halves.
	 */
	private Map<Folder, Rect> calcXY(final Rect r, final List<Folder> list) {
		final Map<Folder, Rect> result = new HashMap<>();

		if (list.size() == 1) {
			result.put(list.get(0), r);
		} else if (list.size() == 2) {
			result.put(list.get(0), calcRect(r, list.get(0).getSize(), list.get(1).getSize(), true));
			result.put(list.get(1), calcRect(r, list.get(1).getSize(), list.get(0).getSize(), false));
		} else {
			final List<Folder> list1 = new ArrayList<>();
			final List<Folder> list2 = new ArrayList<>();
			long size1 = 0;
			long size2 = 0;
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() / 2) {
					list1.add(list.get(i));
					size1 += list.get(i).getSize();
				} else {
					list2.add(list.get(i));
					size2 += list.get(i).getSize();
				}
			}
			// Each half is passed as size0 with opposite first flags, so on equal totals the
			// halves still take opposite sides.
			result.putAll(calcXY(calcRect(r, size1, size2, true), list1));
			result.putAll(calcXY(calcRect(r, size2, size1, false), list2));
		}

		return result;
	}

}
