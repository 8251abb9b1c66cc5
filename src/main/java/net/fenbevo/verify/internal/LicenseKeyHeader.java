package net.fenbevo.verify.internal;

import net.fenbevo.signin.ILicenseKeyHeader;

/**
 * The 12-character header of a trimmed licence key: the licence type letter, two digits of major
 * version, two digits of minor version, and seven characters the check does not read. A version
 * that is not made of digits reads as -1.
 */
public class LicenseKeyHeader implements ILicenseKeyHeader {

    private final String licenseType;

    private final int majorVersionNumber;

    private final int minorVersionNumber;

    private LicenseKeyHeader(String licenseType, int majorVersionNumber,
            int minorVersionNumber) {
        this.licenseType = licenseType;
        this.majorVersionNumber = majorVersionNumber;
        this.minorVersionNumber = minorVersionNumber;
    }

    public static LicenseKeyHeader decode(String header) {
        return new LicenseKeyHeader(header.substring(0, 1),
                parseVersion(header.substring(1, 3)),
                parseVersion(header.substring(3, 5)));
    }

    private static int parseVersion(String digits) {
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getLicenseType() {
        return licenseType;
    }

    public int getMajorVersionNumber() {
        return majorVersionNumber;
    }

    public int getMinorVersionNumber() {
        return minorVersionNumber;
    }

}
