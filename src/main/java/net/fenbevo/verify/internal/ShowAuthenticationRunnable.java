/*
 * Opens the sign-in dialog for the primary account and, when the user confirms, copies that
 * account's token and user into the shared properties. Because a Runnable returns nothing, results
 * go back through the caller's canceled array and the data object. The job's currentDialog field
 * points at the dialog while it is showing, so another runnable can close it.
 */
package net.fenbevo.verify.internal;

import java.util.Properties;

import net.fenbevo.core.AccountManager;
import net.fenbevo.core.IAccount;
import net.fenbevo.ui.internal.auth.AuthenticationDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

class ShowAuthenticationRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final IWorkbench workbench;
    private final String errorMessage;
    private final boolean[] canceled;
    private final Properties data;
    ShowAuthenticationRunnable(LicenseVerifier.VerificationJob job,IWorkbench workbench, String errorMessage,boolean[] canceled, Properties data){
        this.job = job;
        this.workbench = workbench;
        this.errorMessage = errorMessage;
        this.canceled = canceled;
        this.data = data;
    }
    public void run() {
        Shell parentShell = job.getParentShell(workbench);
        IAccount account = AccountManager.getPrimaryAccount();
        AuthenticationDialog dialog = new AuthenticationDialog(
                parentShell, account, null);
        dialog.setErrorMessage(errorMessage);
        // CloseCurrentDialogRunnable closes whatever this field holds, so it is set before open
        // and cleared after it.
        job.currentDialog = dialog;
        int code = dialog.open();
        job.currentDialog = null;
        // Any return code other than 0 counts as canceled. For example, code 1 sets canceled[0] to
        // true and leaves data untouched.
        canceled[0] = code != 0;
        if (code == 0) {
            data.put("token",  //$NON-NLS-1$
                    account.getProperty("token")); //$NON-NLS-1$
            data.put("user", //$NON-NLS-1$
                    account.getProperty("user")); //$NON-NLS-1$
            // After a confirmed sign-in, these three stored keys are removed and the static
            // subscriptionVerified flag is reset. ShowSubscriptionInfoRunnable sets that flag
            // again.
            data.remove("ThisDawn"); //$NON-NLS-1$
            data.remove("LastsAllDay"); //$NON-NLS-1$
            data.remove("LastAllDay"); //$NON-NLS-1$
            LicenseVerifier.subscriptionVerified = false;
        }
    }
}
