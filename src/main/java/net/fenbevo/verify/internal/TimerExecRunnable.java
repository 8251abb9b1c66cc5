/*
 * Schedules the target on the display's timer after delay milliseconds. Wrapping the call lets it
 * be handed to code that runs it on the display thread, which SWT requires for timerExec.
 */
package net.fenbevo.verify.internal;

import org.eclipse.swt.widgets.Display;

class TimerExecRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final Display display;
    private final int delay;
    private final Runnable target;
    TimerExecRunnable(LicenseVerifier.VerificationJob job, Display display, int delay, Runnable target){
        this.job = job;
        this.display = display;
        this.delay = delay;
        this.target = target;
    }
    public void run() {
        display.timerExec(delay, target);
    }
}
