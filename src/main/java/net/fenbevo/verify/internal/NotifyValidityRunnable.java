/*
 * Delivers a validity result to the notifier's listener through SafeRunner, so an exception thrown
 * by the listener is handled by the platform instead of escaping this run.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.IValidity;

import org.eclipse.core.runtime.SafeRunner;

class NotifyValidityRunnable implements Runnable {
    final LicenseVerifier.ValidityNotifier notifier;
    private final IValidity validity;
    NotifyValidityRunnable(LicenseVerifier.ValidityNotifier notifier,IValidity validity){
        this.notifier = notifier;
        this.validity = validity;
    }
    public void run() {
        SafeRunner.run(new NotifyValiditySafeRunnable(this, validity));
    }
}
