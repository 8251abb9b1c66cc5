/*
 * A workbench action that asks the verify engine for a validity when it runs and may open the
 * About dialog from the listener callback. init stores the window and dispose clears it. run
 * returns early while the window is null, so nothing is verified before init or after dispose.
 */
package net.fenbevo.verify.ui.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20151108;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.internal.dialogs.AboutDialog;

@Deprecated
public class ViewLicenseInfoActionDelegate implements
        IWorkbenchWindowActionDelegate, IActionDelegate2 {

    private IWorkbenchWindow window;

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void init(IAction action) {
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
        window = null;
    }

    public void run(IAction action) {
        if (window == null)
            return;
        viewLicenseInfo();
    }

    /**
     * Event-driven runs take the same path as plain runs, and the event is ignored.
     */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    private void viewLicenseInfo() {
        // Opens the about dialog only for a valid license of type "C"
        VerifyEngine20151108.verify20151108(
                null, null, 7, new IVerifyListener() {
                    public void notifyValidity(IValidity validity) {
                        // The dialog opens only when bit value 2 is set in the code and the
                        // header's license type is exactly "C". Any other result does nothing. The
                        // window field is read at callback time, not when the action started.
                        if ((validity.getCode() & 2) != 0
                                && "C".equals(validity
                                        .getLicenseKeyHeader().getLicenseType()))
                            new AboutDialog(window.getShell()).open();
                    }
                }, 9);
    }

}
