/*
 * Shows an information box with one OK button over the shell, blocking until it closes.
 */
package com.tordarix.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MFDialog {

	public static void inform(Shell shell, String text) {
		MessageBox dialog = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
		dialog.setText("Information");
		dialog.setMessage(text);
		dialog.open();
	}
}
