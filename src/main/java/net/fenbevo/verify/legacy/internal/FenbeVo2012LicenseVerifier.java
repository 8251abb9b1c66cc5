/*
 * Recognises a 2012 key by its length alone: after trimming, a 213-character key gives
 * FENBEVO_2012's value, and any other key gives 0.
 */
package net.fenbevo.verify.legacy.internal;

import net.fenbevo.verify.legacy.internal.LegacyValidity.LegacyVersion;

public class FenbeVo2012LicenseVerifier {
    private static final int LICENSE_KEY_LENGTH = 213;

    public int verifiyLicenseKey(String licenseKey) {
        licenseKey = FenbeVo2013LicenseVerifier.trimLicenseKey(licenseKey);
        if (licenseKey.length() == LICENSE_KEY_LENGTH) {
            return LegacyVersion.FENBEVO_2012.getValue();
        }
        return 0;
    }

}
