/*
 * Shows a warning message dialog with the LicenseVerifyPlustoPro title and message and a single
 * Close button, parented to the given shell.
 */
package net.fenbevo.verify.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class ShowCloseMessageRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final Shell parentShell;
    ShowCloseMessageRunnable(LicenseVerifier.VerificationJob job, Shell parentShell){
        this.job = job;
        this.parentShell = parentShell;
    }
    public void run() {
        // The return code of open is ignored; button index 0, Close, is the default, and nothing
        // is recorded on the job.
        new MessageDialog(parentShell,
                Messages.LicenseVerifyPlustoPro_Title, null,
                Messages.LicenseVerifyPlustoPro_Message,
                MessageDialog.WARNING,
                new String[] { IDialogConstants.CLOSE_LABEL }, 0).open();
    }
}
