/*
 * Closes the dialog the job records as current, if there is one, and clears the field so a second
 * run does nothing.
 */
package net.fenbevo.verify.internal;

class CloseCurrentDialogRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    CloseCurrentDialogRunnable(LicenseVerifier.VerificationJob job){
        this.job = job;
    }
    public void run() {
        if (job.currentDialog != null) {
            job.currentDialog.close();
            job.currentDialog = null;
        }
    }
}
