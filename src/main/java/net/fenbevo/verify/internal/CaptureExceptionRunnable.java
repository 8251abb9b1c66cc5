/*
 * Runs a wrapped Runnable and stores any Throwable it throws in slot 0 of a caller-supplied
 * one-element array instead of letting it propagate, so the caller can inspect the failure
 * afterwards.
 */
package net.fenbevo.verify.internal;

class CaptureExceptionRunnable implements Runnable {
    final LicenseVerifier.VerificationJob job;
    private final Runnable runnable;
    private final Throwable[] exception;
    CaptureExceptionRunnable(LicenseVerifier.VerificationJob job, Runnable runnable, Throwable[] exception){
        this.job = job;
        this.runnable = runnable;
        this.exception = exception;
    }
    public void run() {
        try {
            runnable.run();
        } catch (final Throwable e) {
            // A successful run leaves slot 0 unchanged, and a later failure overwrites it.
            exception[0] = e;
        }
    }
}
