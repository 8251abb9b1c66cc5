/*
 * A Status reporting a detected legacy edition. It always has OK severity and code 16384, which
 * the notification check tests. It carries no licensee and no header.
 */
package net.fenbevo.verify.legacy.internal;

import net.fenbevo.signin.ILicenseKeyHeader;
import net.fenbevo.verify.IValidity;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LegacyValidity extends Status implements IValidity {

    public enum LegacyVersion {
        /** 1 */
        FENBEVO_2012(1),
        /** 2 */
        FENBEVO_2013_PRO(2),
        /** 3 */
        FENBEVO_2013_PLUS(3);
        private int value;

        private LegacyVersion(int value) {
            this.value = value;
        }

        /**
         * @return the value
         */
        public int getValue() {
            return value;
        }

        /**
         * Scans the three values, so only 1, 2 and 3 are accepted. The 0 that the verifiers return
         * for no match is rejected.
         */
        public static boolean isLegacyVersion(int legacyVersion) {
            LegacyVersion[] legacies = LegacyVersion.values();
            for (LegacyVersion legacy : legacies) {
                if (legacy.getValue() == legacyVersion) {
                    return true;
                }
            }
            return false;
        }
    }

    private int legacyVersion;

    public LegacyValidity(int legacyVersion) {
        // Severity and code are fixed; the edition is kept in legacyVersion, not in the status
        // code.
        super(IStatus.OK, "net.fenbevo.verify", 16384,
                null, null);
        this.legacyVersion = legacyVersion;
    }

    public String getLicensedTo() {
        return null;
    }

    public ILicenseKeyHeader getLicenseKeyHeader() {
        return null;
    }

    /**
     * @return the legacyVersion
     */
    public int getLegacyVersion() {
        return legacyVersion;
    }

}
