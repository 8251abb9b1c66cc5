/*
 * Shows a progress dialog while verification runs, and cancels both the job and its monitor if
 * that dialog ends with any code other than 0.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.ui.internal.VerifyingDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

class ShowVerifyingStatusRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final boolean[] verifying;
    private final IWorkbench workbench;
    private final IProgressMonitor monitor;
    ShowVerifyingStatusRunnable(LicenseVerifier.VerificationJob job, boolean[] verifying, IWorkbench workbench, IProgressMonitor monitor){
        this.job = job;
        this.verifying = verifying;
        this.workbench = workbench;
        this.monitor = monitor;
    }
    public void run() {
        // The caller's flag is read when this runs, so if it has already been cleared, no dialog
        // opens.
        if (!verifying[0]) return;
        Shell parentShell = job.getParentShell(workbench);
        VerifyingDialog dialog = new VerifyingDialog(
                parentShell);
        job.currentDialog = dialog;
        final int code = dialog.open();
        job.currentDialog = null;
        // Code 0 leaves the job running; code 1, for example, cancels the job and marks the
        // monitor canceled.
        if (code != 0) {
            job.cancel();
            monitor.setCanceled(true);
        }
    }
}
