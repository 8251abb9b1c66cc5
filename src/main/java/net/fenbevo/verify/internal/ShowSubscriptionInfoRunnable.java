/*
 * Opens the subscription info dialog with flags and an expiry time derived from the job's stored
 * expiration strings. When the dialog ends with code 0 or 1, it marks the subscription as
 * verified.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.ui.internal.SubscriptionInfoDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

class ShowSubscriptionInfoRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final IWorkbench workbench;
    private final IProgressMonitor monitor;
    ShowSubscriptionInfoRunnable(LicenseVerifier.VerificationJob job, IWorkbench workbench, IProgressMonitor monitor){
        this.job = job;
        this.workbench = workbench;
        this.monitor = monitor;
    }
    public void run() {
        Shell parentShell = job.getParentShell(workbench);
        // Defaults used when job.expiration is null: flags 4096 and an expiry of 0.
        int flags = 4096;
        long dawn = 0;
        if (job.expiration != null) {
            flags = LicenseVerifier.parseExpiration(job.expiration, job.uid);
            dawn = LicenseVerifier.parseExpireDate(job.expiration,
                    job.uid);
        }
        // When present, the subscription expiry date replaces the date parsed from job.expiration;
        // the flags stay as parsed.
        if (job.subscriptionExpireDate != null) {
            dawn = LicenseVerifier.parseExpireDate(
                    job.subscriptionExpireDate, job.uid);
        }
        SubscriptionInfoDialog dialog = new SubscriptionInfoDialog(
                parentShell, flags, job.user, dawn);
        final int code = dialog.open();
        // Both codes cancel the monitor and set the static subscriptionVerified flag, which
        // ShowAuthenticationRunnable resets after a new sign-in.
        if (code == 0 || code == 1) {
            monitor.setCanceled(true);
            LicenseVerifier.subscriptionVerified = true;
        }
    }
}
