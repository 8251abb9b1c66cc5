/*
 * Builds a small dialog that holds one wrapping message label and a single Cancel button, and
 * takes its title from the parent shell.
 */
package net.fenbevo.verify.ui.internal;

import net.fenbevo.verify.internal.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A cancellable dialog displayed while the licensing status is being
 * verified.
 */
public class VerifyingDialog extends Dialog {

	public VerifyingDialog(Shell parentShell) {
		super(parentShell);
		// Starts as OK, so a close made from code keeps OK, while the Cancel button or the
		// window's close box gives CANCEL; callers can treat CANCEL as the user stopping the wait.
		setReturnCode(OK);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Copies the title from the parent shell, so a parent shell must be present when the shell
		// is configured.
		newShell.setText(getParentShell().getText());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		createMessageArea(area);
		return area;
	}

	protected void createMessageArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		area.setLayout(layout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label msg = new Label(area, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The minimum size keeps the dialog from shrinking below about 280 by 32 pixels around the
		// short message.
		data.minimumWidth = 280;
		data.minimumHeight = 32;
		msg.setLayoutData(data);
		msg.setText(Messages.LicenseInputDialog_Verifying_text);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is the only button; without an OK button, the preset OK result can come only from
		// a close made in code.
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

}
