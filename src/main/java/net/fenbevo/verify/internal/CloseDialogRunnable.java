/*
 * Closes one given JFace window when this runnable executes.
 */
package net.fenbevo.verify.internal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

class CloseDialogRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final Display display;
    private final Window dialog;
    CloseDialogRunnable(LicenseVerifier.VerificationJob job,Display display, Window dialog){
        this.job = job;
        this.display = display;
        this.dialog = dialog;
    }
    public void run() {
        // The close is skipped once the display has been disposed, since the dialog's widgets
        // belong to that display.
        if(display.isDisposed()) return;
        dialog.close();
    }

}
