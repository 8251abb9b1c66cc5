/*
 * Maps a pasted legacy license key to a product value. The text is cut down to the part between
 * its begin and end marker lines and stripped of separators, then checked for the exact legacy
 * length, and its leading header is decoded to pick the edition. A key that fails the length or
 * type check yields 0.
 */
package net.fenbevo.verify.internal.legacy;

import net.fenbevo.verify.internal.LicenseKeyHeader;

public class FenbeVo2013LicenseVerifier {

    private static final int LICENSE_KEY_LENGTH = 225;

    private static final int HEADER_LENGTH = 12;

    public int verifyLicenseKey(String licenseKeyText) {
        String trimmedLicenseKeyText = trimLicenseKey(licenseKeyText);
        // Length is tested after trimming, so dashes, spaces and line breaks in the pasted key do
        // not count toward the 225.
        if (trimmedLicenseKeyText.length() == LICENSE_KEY_LENGTH) {
            String header = trimmedLicenseKeyText.substring(0, HEADER_LENGTH);
            LicenseKeyHeader h = LicenseKeyHeader.decode(header);
            String licenseType = h.getLicenseType();
            if ("A".equals(licenseType)) {
                return LegacyValidity.LegacyVersion.FENBEVO_2013_PRO.getValue();
            } else if ("B".equals(licenseType)) {
                return LegacyValidity.LegacyVersion.FENBEVO_2013_PLUS.getValue();
            }
        }
        return 0;
    }

    private static String trimLicenseKey(String licenseKeyText) {
        // Uppercasing first lets the markers match in any case; for example "---begin license
        // key--- ab-12 ---end license key---" becomes "AB12".
        String upperCaseText = licenseKeyText.toUpperCase();
        int startIndex;
        int endIndex;
        String prefix = "---BEGIN LICENSE KEY---";
        String suffix = "---END LICENSE KEY---";
        int prefixStart = upperCaseText.indexOf(prefix);
        if (prefixStart < 0) {
            startIndex = 0;
        } else {
            startIndex = prefixStart + prefix.length();
        }
        int suffixStart = upperCaseText.indexOf(suffix);
        if (suffixStart < 0) {
            endIndex = upperCaseText.length();
        } else {
            endIndex = suffixStart;
        }
        upperCaseText = upperCaseText.substring(startIndex, endIndex);
        return upperCaseText.replaceAll("[^A-Z0-9]", "");
    }
}
