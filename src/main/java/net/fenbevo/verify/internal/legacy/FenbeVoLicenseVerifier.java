/*
 * Sorts a license key string into one of the legacy product versions, or 0 for none.
 * trimLicenseKey reduces the raw text to upper-case letters and digits, taken from between the
 * begin and end marker lines when they are present. verifyLicenseKey then checks the length of
 * that result. A 213-character key always matches the 2012 value. A 225-character key has its
 * first 12 characters decoded into a LicenseKeyHeader, whose license type and major and minor
 * version choose the value. Any other length or header gives 0.
 */
package net.fenbevo.verify.internal.legacy;

import net.fenbevo.verify.internal.LicenseKeyHeader;

/**
 * Recognizes license keys of legacy FenbeVo versions.
 * <p>
 * useage: define a FenbeVoLicenseVerifier object and then call verifyLicenseKey
 * </p>
 *
 */
public class FenbeVoLicenseVerifier {

    /**
     * Any key of this length after trimming counts as FenbeVo 2012, whatever its content.
     */
    private static final int LICENSE2012_KEY_LENGTH = 213;

    /**
     * Only keys of this trimmed length are read for a header; any length other than this or 213
     * gives 0.
     */
    private static final int LICENSE_KEY_LENGTH = 225;

    /**
     * Number of leading characters of the trimmed key passed to LicenseKeyHeader.decode.
     */
    private static final int HEADER_LENGTH = 12;

    /**
     * @param licenseKey
     * @return the value of the matching {@link LegacyValidity.LegacyVersion},
     *         or 0 if the key matches no legacy version.
     */
    public int verifyLicenseKey(String licenseKey) {
        // Trimming comes first, so spaces, dashes, line breaks, lower case and marker lines do not
        // change the length checks below. A null key throws a NullPointerException here, because
        // trimLicenseKey calls toUpperCase on it.
        String trimmedLicenseKey = trimLicenseKey(licenseKey);

        if (trimmedLicenseKey.length() == LICENSE2012_KEY_LENGTH) {
            return LegacyValidity.LegacyVersion.FENBEVO_2012.getValue();
        }

        if (trimmedLicenseKey.length() == LICENSE_KEY_LENGTH) {
            String headerStr = trimmedLicenseKey.substring(0, HEADER_LENGTH);
            LicenseKeyHeader header = LicenseKeyHeader.decode(headerStr);
            String licenseType = header.getLicenseType();
            int majorVersion = header.getMajorVersionNumber();
            int minorVersion = header.getMinorVersionNumber();

            // Only major version 3 matches: minor 4, 5 and 6 select 2013, 6 and 7. Type "A" gives
            // the Pro value and "B" gives the Plus value. For example, major 3, minor 5 and type
            // "B" return FENBEVO_6_PLUS, which is 5. Any other type or version falls through to 0.
            boolean matchVersion2013 = match2013(majorVersion, minorVersion);
            if (matchVersion2013 && "A".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_2013_PRO.getValue();
            } else if (matchVersion2013 && "B".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_2013_PLUS.getValue();
            }
            boolean matchVersion6 = match6(majorVersion, minorVersion);
            if (matchVersion6 && "A".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_6_PRO.getValue();
            } else if (matchVersion6 && "B".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_6_PLUS.getValue();
            }
            boolean matchVersion7 = match7(majorVersion, minorVersion);
            if (matchVersion7 && "A".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_7_PRO.getValue();
            } else if (matchVersion7 && "B".equals(licenseType)) { //$NON-NLS-1$
                return LegacyValidity.LegacyVersion.FENBEVO_7_PLUS.getValue();
            }
        }

        return 0;
    }

    private boolean match2013(int majorVersion, int minorVersion) {
        if (majorVersion == 3 && minorVersion == 4) {
            return true;
        }
        return false;
    }

    private boolean match6(int majorVersion, int minorVersion) {
        if (majorVersion == 3 && minorVersion == 5) {
            return true;
        }
        return false;
    }

    private boolean match7(int majorVersion, int minorVersion) {
        if (majorVersion == 3 && minorVersion == 6) {
            return true;
        }
        return false;
    }

    public static String trimLicenseKey(String key) {
        // Upper-casing first lets the markers match in any letter case, and keeps lower-case key
        // letters from being removed by the A-Z filter below.
        key = key.toUpperCase();

        int startIndex = key.indexOf("---BEGIN LICENSE KEY---"); //$NON-NLS-1$
        if (startIndex < 0) {
            startIndex = 0;
        } else {
            startIndex += "---BEGIN LICENSE KEY---".length(); //$NON-NLS-1$
        }

        // Without an end marker the key runs to the end of the text.
        int endIndex = key.indexOf("---END LICENSE KEY---"); //$NON-NLS-1$
        if (endIndex < 0) {
            endIndex = key.length();
        }

        key = key.substring(startIndex, endIndex);
        // Removes everything except A-Z and 0-9; for example "abcd-1234 " becomes "ABCD1234".
        key = key.replaceAll("[^A-Z0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return key;
    }

}
