/*
 * SafeRunnable that hands a validity directly to the notifier's listener, so a listener exception
 * goes to SafeRunnable's handling instead of the caller.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.IValidity;

import org.eclipse.jface.util.SafeRunnable;

class ValidityNotifierSafeRunnable extends SafeRunnable {
    final LicenseVerifier.ValidityNotifier notifier;
    private final IValidity validity;
    ValidityNotifierSafeRunnable(LicenseVerifier.ValidityNotifier notifier, IValidity validity){
        this.notifier = notifier;
        this.validity = validity;
    }
    public void run() throws Exception {
        notifier.listener.notifyValidity(validity);
    }
}
