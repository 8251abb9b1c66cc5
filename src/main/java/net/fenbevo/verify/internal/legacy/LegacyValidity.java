/*
 * A Status with code 16384 that records which legacy product a key matched. The enum pairs each
 * product with the int that FenbeVoLicenseVerifier returns, and isLegacyVersion separates those
 * ints from 0 and others. The holder and header getters return null.
 */
package net.fenbevo.verify.internal.legacy;

import net.fenbevo.signin.ILicenseKeyHeader;
import net.fenbevo.verify.IValidity;

import org.eclipse.core.runtime.Status;

public class LegacyValidity extends Status implements IValidity {

    private int legacyVersion;

    /**
     * Values 1 to 7 identify legacy products. 0 is kept free because FenbeVoLicenseVerifier returns
     * it for "not legacy".
     */
    public enum LegacyVersion {
        FENBEVO_2012(1), FENBEVO_2013_PRO(2), FENBEVO_2013_PLUS(3), FENBEVO_6_PRO(4), FENBEVO_6_PLUS(
                5), FENBEVO_7_PRO(6), FENBEVO_7_PLUS(7);
        private int value;

        private LegacyVersion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all seven values; 0, 8 or a negative number gives false.
         */
        public static boolean isLegacyVersion(int value) {
            LegacyVersion[] versions = LegacyVersion.values();
            for (LegacyVersion version : versions) {
                if (version.getValue() == value) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Severity 0 is IStatus.OK; code 16384 is the bit that checkLicenseKey tests.
     */
    public LegacyValidity(int legacyVersion) {
        super(0, "net.fenbevo.verify", 16384, //$NON-NLS-1$
                null, null);
        this.legacyVersion = legacyVersion;
    }

    public int getLegacyVersion() {
        return legacyVersion;
    }

    /**
     * Legacy keys provide no holder name or header here, so both getters return null.
     */
    public String getLicensedTo() {
        return null;
    }

    public ILicenseKeyHeader getLicenseKeyHeader() {
        return null;
    }
}
