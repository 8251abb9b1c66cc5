/*
 * Workbench action that, when run in a window, asks the verify engine for a result and opens the
 * About dialog if the reported validity code has bit 0x200 set. The window comes in through
 * init(IWorkbenchWindow) and is cleared by dispose, and run does nothing while it is null.
 * runWithEvent just forwards to run.
 */
package net.fenbevo.verify.ui.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20121128;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.dialogs.AboutDialog;

public class ActivateActionDelegate implements
		IWorkbenchWindowActionDelegate, IActionDelegate2 {

	private IWorkbenchWindow window = null;

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void init(IAction action) {
		// Starts a verify call as soon as the action is set up, passing no listener, so this
		// delegate gets nothing back from that call.
		VerifyEngine20121128.verify20121128(7, null, 2);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
		window = null;
	}

	@Override
	public void run(IAction action) {
		// Guards against a run before init(IWorkbenchWindow) or after dispose, because the
		// listener in activate needs the window's shell.
		if (window == null)
			return;

		activate();
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	private void activate() {
		VerifyEngine20121128.verify20121128(7, new IVerifyListener() {

			@Override
			public void notifyValidity(IValidity validity) {
				// Only a code with bit 0x200 set opens the dialog; for example, code 0x201 opens
				// it and 0x1FF does not.
				if ((validity.getCode() & 0x200) != 0) {
					new AboutDialog(window.getShell()).open();
				}
			}
		}, 9);
	}

}
