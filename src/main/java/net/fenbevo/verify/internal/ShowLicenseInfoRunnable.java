/*
 * Opens LicenseInfoDialog2 for the job's features, actions and validity, and reports the status
 * the user picked back through the caller's one-element target array.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

class ShowLicenseInfoRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final IWorkbench workbench;
    private final int[] target;
    ShowLicenseInfoRunnable(LicenseVerifier.VerificationJob job, IWorkbench workbench, int[] target) {
        this.job = job;
        this.workbench = workbench;
        this.target = target;
    }
    public void run() {
        Shell parentShell = job.getParentShell(workbench);
        // Bits 4 and 8 of job.style become two boolean arguments. The licensee name is passed only
        // when the validity is an IValidity whose code has any of the low three bits set: code 2
        // passes it, code 8 passes null.
        LicenseInfoDialog2 dialog = new LicenseInfoDialog2(
                parentShell, job.featureKeys,
                LicenseVerifier.VerificationJob.joinStr(job.actionNames),
                job.requiredStatus, job.validity.getCode(),
                (job.style & 4) != 0, (job.style & 8) != 0, (job.validity instanceof IValidity) && ((job.validity.getCode() & 7) != 0)? ((IValidity)job.validity).getLicensedTo():null);
        job.currentDialog = dialog;
        int code = dialog.open();
        job.currentDialog = null;
        // Only return code 0 yields a target status; any other code stores -1 for the caller to
        // test.
        if (code == 0)
            target[0] = dialog.getTargetStatus();
        else
            target[0] = -1;
    }
}
