/*
 * Offers a static entry point that hands feature checks and listener registration to the one
 * shared LicenseVerifier. The mode constants are bits and can be combined. LicenseVerifier's job
 * tests 1 to force a fresh check, 2 to suppress dialogs and 4 to pick the startup progress
 * message. The job shown never tests 8.
 */
package net.fenbevo.verify;

import net.fenbevo.verify.internal.LicenseVerifier;

public class VerifyEngine20161018 {

    public static final int NORMAL = 0;

    public static final int SKIP_CACHE = 1;

    public static final int SKIP_UI = 2;

    public static final int STARTUP = 4;

    public static final int UPDATE = 8;

    /**
     * Verifies the licence for a feature; the listener, and every listener added with
     * addVerifyListener, receives the validity.
     */
    public static void verify20161018(String featureKey, String actionName,
            int requiredStatus, IVerifyListener listener, int mode) {
        // If a verification is already running, this request joins it, and the mode given here is
        // then ignored in favour of the running job's style.
        LicenseVerifier.getInstance().verify(featureKey, actionName,
                requiredStatus, listener, mode);
    }

    public static void addVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().addVerifyListener(listener);
    }

    public static void removeVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().removeVerifyListener(listener);
    }
}
