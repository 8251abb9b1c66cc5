/*
 * Static entry points that forward each call unchanged to the shared LicenseVerifier instance, so
 * callers never hold the verifier themselves. The option values 1, 2, 4 and 8 each use a separate
 * bit, so they can be OR-ed into one options value, and NORMAL means no bit is set.
 */
package net.fenbevo.verify;

import net.fenbevo.verify.internal.LicenseVerifier;

public class VerifyEngine20141031 {

    public static final int NORMAL = 0;

    public static final int STARTUP = 4;

    public static final int SKIP_CACHE = 1;

    public static final int SKIP_UI = 2;

    public static final int UPDATE = 8;

    public static void verify20141031(int options) {
        LicenseVerifier.getInstance().verify(options);
    }

    public static void verify20141031(int options, IVerifyListener listener) {
        LicenseVerifier.getInstance().verify(options, listener);
    }

    public static void verify20141031(int options, IVerifyListener listener,
            int mode) {
        LicenseVerifier.getInstance().verify(options, listener, mode);
    }

    /**
     * Takes explicit key text and always passes NORMAL as the mode argument.
     */
    public static void verify20141031(String licenseKeyText, int options,
            IVerifyListener callback) {
        LicenseVerifier.getInstance().verify(licenseKeyText, options, callback,
                VerifyEngine20141031.NORMAL);
    }

    public static void addVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().addVerifyListener(listener);
    }

    public static void removeVerifyListener(IVerifyListener listener) {
        LicenseVerifier.getInstance().removeVerifyListener(listener);
    }
}
