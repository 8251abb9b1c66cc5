/*
 * JFace SafeRunnable that passes the stored validity to the listener of the notifier held by the
 * enclosing NotifyValidityRunnable, relying on SafeRunnable's exception handling.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.verify.IValidity;

import org.eclipse.jface.util.SafeRunnable;

class NotifyValiditySafeRunnable extends SafeRunnable {
    final NotifyValidityRunnable runnable;
    private final IValidity validity;
    NotifyValiditySafeRunnable(NotifyValidityRunnable runnable, IValidity validity){
        this.runnable = runnable;
        this.validity = validity;
    }
    public void run() throws Exception {
        runnable.notifier.listener.notifyValidity(validity);
    }
}
