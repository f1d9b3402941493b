/*
 * Builds an SWT table of files in which the percent columns are drawn as green gradient bars with
 * the number over them. Subclasses define the columns, fill the rows and name the column indexes
 * that hold percentages. create must run first, because it builds the table that update, removeAll
 * and dispose act on. update clears the rows and, for a non-null tree item, hands off to
 * updateFileList while redraw is off.
 */
package com.tordarix.dua.filetable;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AFileListTableCreator implements IFileListCreator {
	/**
	 * Null until create runs; subclasses add their columns and rows to it.
	 */
	protected Table tableFiles;
	/**
	 * These are system colors owned by the display, so dispose leaves them alone.
	 */
	private Color colorGreen;
	private Color colorWhite;
	private Color colorListForeground;

	public AFileListTableCreator() {
	}

	@Override
	public void create(final Composite parent) {
		colorGreen = parent.getDisplay().getSystemColor(SWT.COLOR_GREEN);
		colorWhite = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		colorListForeground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);

		// create files table
		tableFiles = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableFiles.setLayoutData(gd);
		tableFiles.setHeaderVisible(true);

		tableFiles.addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// Cells outside the percent columns keep the default drawing.
				if ( !getSetPercentColumn().contains(event.index)) {
					return;
				}
				final GC gc = event.gc;
				final TableItem item = (TableItem) event.item;
				// The cell text must parse as a double, so subclasses must store a bare number in
				// percent columns; any other text throws NumberFormatException here.
				final double percent = Double.parseDouble(item.getText(event.index));

				final Color foreground = gc.getForeground();
				final Color background = gc.getBackground();
				
				final int columnWidth = tableFiles.getColumn(event.index).getWidth();
				// fill cell background
				gc.fillRectangle(new Rectangle(event.x, event.y, columnWidth - 1, event.height - 1));

				// draw progress
				gc.setForeground(colorGreen);
				gc.setBackground(colorWhite);
				// Bar length is the cell width minus one, scaled by the percent; a 101-pixel
				// column at 25.0 gives a 25-pixel bar.
				final int width = (int)((columnWidth - 1) * percent / 100);
				gc.fillGradientRectangle(event.x, event.y, width, event.height, true);
				gc.drawRectangle(new Rectangle(event.x, event.y, width - 1, event.height - 1));

				// draw string
				gc.setForeground(colorListForeground);
				final String text = percent + "%";
				final Point size = event.gc.textExtent(text);
				// Centers the text vertically, clamped at zero when the text is taller than the
				// row.
				final int offset = Math.max(0, (event.height - size.y) / 2);
				gc.drawText(text, event.x + 2, event.y + offset, true);
				gc.setForeground(foreground);
				gc.setBackground(background);
			}
		});
		// Columns are added after the listener, and their order fixes the indexes that
		// getSetPercentColumn refers to.
		createColumns();

		// layout composite
		parent.layout();
	}

	@Override
	public void removeAll() {
		tableFiles.removeAll();
	}

	protected abstract void createColumns();

	protected abstract void updateFileList(final TreeItem treeItem);

	@Override
	public void update(final TreeItem treeItem) {
		// Painting is suspended while rows are rebuilt; the finally block turns it back on even if
		// updateFileList throws.
		tableFiles.setRedraw(false);
		try {
			tableFiles.removeAll();
			if (treeItem != null) {
				updateFileList(treeItem);
			}
		} finally {
			tableFiles.setRedraw(true);
		}
	}

	protected abstract Set<Integer> getSetPercentColumn();

	@Override
	public void dispose() {
		// Guards against a second dispose call, or a table already freed along with its parent.
		if ( !tableFiles.isDisposed()) {
			tableFiles.removeAll();
			tableFiles.dispose();
		}
	}
}
