/*
 * Static facade that forwards license verification requests, and the adding and removing of
 * listeners, to the instance returned by LicenseVerifier.getInstance(), so callers need no
 * verifier object of their own.
 */
package net.fenbevo.verify;

import net.fenbevo.verify.internal.LicenseVerifier;

public class VerifyEngine20151108 {

    /**
     * The mode constants are distinct single-bit values, and NORMAL is zero, with none of those
     * bits set.
     */
    public static final int NORMAL = 0x0000;

    public static final int SKIP_CACHE = 0x0001;

    public static final int SKIP_UI = 0x0002;

    public static final int STARTUP = 0x0004;

    public static final int UPDATE = 0x0008;

    /**
     * Passes every argument unchanged to the verifier's verify method.
     */
    public static void verify20151108(String appId, String subProductId, int mode, IVerifyListener listener, int checkSource) {
        LicenseVerifier.getInstance().verify(appId, subProductId, mode, listener, checkSource);
    }

    public static void addVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().addVerifyListener(listener);

    }

    public static void removeVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().removeVerifyListener(listener);
    }

}
