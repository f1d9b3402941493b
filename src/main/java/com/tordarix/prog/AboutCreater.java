/*
 * Builds the About tab as a one-column grid of two labels: the product name and version in bold,
 * then whether this copy is registered.
 */
package com.tordarix.prog;

import com.tordarix.prog.register.RegisterUtils;
import com.tordarix.swt.FontUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The About tab: the full name and version, and whether this copy is registered */
public class AboutCreater {

	public static Composite create(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));

		Label labelName = new Label(comp, SWT.NONE);
		labelName.setText(ProgInfo.INST.getFullName());
		FontUtils.bold(labelName);
		// Both labels take spare height, the name sitting at the bottom of its cell and the status
		// at the top, so the pair meets in the middle of the tab.
		labelName.setLayoutData(new GridData(SWT.CENTER, SWT.END, true, true));

		Label labelRegistered = new Label(comp, SWT.NONE);
		labelRegistered.setText(RegisterUtils.isRegistered() ? "Registered version" : "Unregistered version");
		labelRegistered.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, true));

		return comp;
	}
}
