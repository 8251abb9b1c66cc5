package net.fenbevo.verify;

import net.fenbevo.signin.ILicenseKeyHeader;

import org.eclipse.core.runtime.IStatus;

/**
 * The result of a verification. Its code holds the status bits: 1 Pro subscription, 2 Pro
 * licence, 4 Plus licence, 2048 subscription expired, 4096 not subscribed, 8192 no valid licence,
 * 16384 legacy key.
 */
public interface IValidity extends IStatus {

    /**
     * The licensee, or <code>null</code> when unknown.
     */
    public String getLicensedTo();

    /**
     * The header of the licence key, or <code>null</code> when there is no key.
     */
    public ILicenseKeyHeader getLicenseKeyHeader();

}
