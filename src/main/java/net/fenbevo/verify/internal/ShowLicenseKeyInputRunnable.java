/*
 * Opens the license-key input dialog and turns its return code into effects the caller can
 * observe: a "cleared" flag in the shared properties, cancellation of the progress monitor, and a
 * flag in a one-element canceled array. The job's currentDialog is set only while the dialog is
 * showing.
 */
package net.fenbevo.verify.internal;

import java.util.Properties;

import net.fenbevo.verify.ui.internal.LicenseKeyInputDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

class ShowLicenseKeyInputRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final IWorkbench workbench;
    private final Properties data;
    private final int targetStatus;
    private final String errorMessage;
    private final IProgressMonitor monitor;
    private final boolean[] canceled;
    ShowLicenseKeyInputRunnable(LicenseVerifier.VerificationJob job, IWorkbench workbench,Properties data,int targetStatus,String errorMessage,IProgressMonitor monitor, boolean[] canceled){
        this.job = job;
        this.workbench = workbench;
        this.data = data;
        this.targetStatus = targetStatus;
        this.errorMessage = errorMessage;
        this.monitor = monitor;
        this.canceled = canceled;
    }
    public void run() {
        Shell parentShell = job.getParentShell(workbench);
        // The last argument tells the dialog whether the job's validity already meets
        // targetStatus, as decided by LicenseVerifier.hasValidity.
        LicenseKeyInputDialog dialog = new LicenseKeyInputDialog(
                parentShell, data, job.requiredStatus, job.validity, false, LicenseVerifier.hasValidity(job.validity,targetStatus));
        dialog.setErrorMessage(errorMessage);
        job.currentDialog = dialog;
        int code = dialog.open();
        job.currentDialog = null;
        // Code 1024 records that the key was cleared and, as the last line shows, does not count
        // as canceled.
        if (code == 1024) {
            data.setProperty("cleared", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Confirming while the validity matches 6 but not 1 cancels the monitor even though the
        // dialog was accepted.
        if (code == 0 && LicenseVerifier.hasValidity(job.validity,6) && !LicenseVerifier.hasValidity(job.validity,1)) {
            monitor.setCanceled(true);
        }
        if (code == 1025) {
            monitor.setCanceled(true);
        }
        // Code 1 cancels the monitor only when the job already has a license or subscription.
        if (code == 1 && job.hasLicenseOrSubscription()) {
            monitor.setCanceled(true);
        }
        // For example, codes 0 and 1024 give false, and codes 1 and 1025 give true; the monitor
        // cancellations above are independent of this flag.
        canceled[0] = code != 0 && code != 1024;
    }
}
