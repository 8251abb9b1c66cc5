/*
 * Non-blocking warning shown when a verify job reports an invalid user, with Buy and Re-sign-in
 * buttons besides Close. openInvalidity reuses the open dialog through the static singleton: while
 * one is showing, later jobs are only added to its list. close clears the singleton so the next
 * report opens a new dialog. Re-sign-in signs out and schedules every collected job again so each
 * one verifies afresh.
 */
package net.fenbevo.verify.ui.internal;

import java.util.ArrayList;
import java.util.List;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.VerifyUI20121128;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

@Deprecated
public class WarningDialog extends MessageDialog {
	
	private static WarningDialog singleton = null;

	private static final int RESIGNIN_ID = 1025;
	private static final int BUY_ID = 1026;
	private List<VerifyActionJob> jobs = new ArrayList<VerifyActionJob>();

	public WarningDialog(VerifyActionJob job) {
		super(null, Messages.warningDialog_title_invalidUser, null,
				Messages.warningMessage_expired, MessageDialog.WARNING, new String[] { IDialogConstants.CLOSE_LABEL }, 0);
		setBlockOnOpen(false); // open() returns without blocking
		jobs.add(job);
	}
	
	protected Control createCustomArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// Starts at zero because each createButton call adds one column to its parent's
		// GridLayout, which gives two equal-width columns for Buy and Re-sign-in.
		layout.numColumns = 0;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = 0;
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);

		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		composite.setLayoutData(gd);

		composite.setFont(parent.getFont());

		createButton(composite, BUY_ID, Messages.buy_text, false);
		createButton(composite, RESIGNIN_ID, Messages.resignin_text, false);
		
		return composite;
	}

	protected void buttonPressed(int buttonId) {
		// MessageDialog.buttonPressed sets the return code and closes first, so the dialog is
		// already gone, and the singleton already cleared, when the Buy or Re-sign-in action runs.
		super.buttonPressed(buttonId);
		if (buttonId == BUY_ID) {
			goToBuyPage();
		} else if (buttonId == RESIGNIN_ID) {
			reSignIn();
		}
	}

	public boolean close() {
		boolean closed = super.close();
		// Only the current singleton clears the slot, so closing some other instance leaves the
		// open dialog reachable.
		if (closed && singleton == this)
			singleton = null;
		return closed;
	}

	private void reSignIn() {
		FenbeVoNet.signOut();
		for (int i = 0; i < jobs.size(); i++) {
			jobs.get(i).schedule();
		}
	}

	private void goToBuyPage() {
		VerifyUI20121128.goToBuyPage();
	}
	
	public void addJob(VerifyActionJob job) {
		jobs.add(job);
	}

	public static void openInvalidity(Display display, final VerifyActionJob job) {
		// Without a display there is no UI thread to post to, so the report is dropped and the job
		// is not recorded.
		if (display == null)
			return;
		
		// Runs on the UI thread, so the singleton check and the dialog creation happen one at a
		// time on that thread rather than at the same time as other threads.
		display.asyncExec(new Runnable() {
			public void run() {
				if (singleton != null) {
					singleton.addJob(job);
					return;
				}

				singleton = new WarningDialog(job);
				singleton.open();
			}
		});
	}

}
