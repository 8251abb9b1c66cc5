/*
 * Recognises 2013-edition keys by their shape and header and returns a LegacyVersion value, or 0
 * when nothing matches.
 */
package net.fenbevo.verify.legacy.internal;

import net.fenbevo.verify.internal.LicenseKeyHeader;
import net.fenbevo.verify.legacy.internal.LegacyValidity.LegacyVersion;

public class FenbeVo2013LicenseVerifier {
    private static final int LICENSE_KEY_LENGTH = 225;
    private static final int HEADER_LENGTH = 12;

    public int verifyLicenseKey(String licenseKey) {
        licenseKey = trimLicenseKey(licenseKey);
        String licenseType = null;
        // Only the length is checked. A cleaned key must be exactly 225 characters, and only its
        // first 12 are decoded as the header.
        if (licenseKey.length() == LICENSE_KEY_LENGTH) {
            licenseKey = licenseKey.substring(0, HEADER_LENGTH);
            LicenseKeyHeader header = LicenseKeyHeader.decode(licenseKey);
            licenseType = header.getLicenseType();
        } else {
            return 0;
        }
        // Type "A" maps to Pro (2) and "B" to Plus (3); any other type gives 0.
        if ("A".equals(licenseType)) {
            return LegacyVersion.FENBEVO_2013_PRO.getValue();
        }
        if ("B".equals(licenseType)) {
            return LegacyVersion.FENBEVO_2013_PLUS.getValue();
        }
        return 0;
    }

    /**
     * Upper-cases the key first so the marker search and the A-Z0-9 filter also accept lower-case
     * input.
     */
    static String trimLicenseKey(String licenseKey) {
        licenseKey = licenseKey.toUpperCase();
        int startIndex = licenseKey.indexOf("---BEGIN LICENSE KEY---"); //$NON-NLS-1$
        // 23 is the begin marker's length. For example, "---begin license key---ab-12" is cut to
        // "AB-12" and then filtered to "AB12".
        if (startIndex < 0)
            startIndex = 0;
        else
            startIndex += 23;
        // Without an end marker, the key runs to the end of the text.
        int endIndex = licenseKey.indexOf("---END LICENSE KEY---"); //$NON-NLS-1$
        if (endIndex < 0)
            endIndex = licenseKey.length();
        licenseKey = licenseKey.substring(startIndex, endIndex);
        licenseKey = licenseKey.replaceAll("[^A-Z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return licenseKey;
    }

}
