/*
 * An Eclipse Status that also carries the licensee name and the license key header, so one object
 * holds both the verification outcome and the license details.
 */
package net.fenbevo.verify.internal;

import net.fenbevo.signin.ILicenseKeyHeader;
import net.fenbevo.verify.IValidity;

import org.eclipse.core.runtime.Status;

public class Validity extends Status implements IValidity {
    
    /**
     * Holds the licensedTo constructor argument, which getLicensedTo returns.
     */
    private String name;
    private ILicenseKeyHeader licenseKeyHeader;

    public Validity(int severity, String pluginId, int code, String message, Throwable exception,String licensedTo, ILicenseKeyHeader licenseKeyHeader) {
        super(severity, pluginId, code, message, exception);
        this.name = licensedTo;
        this.licenseKeyHeader = licenseKeyHeader;
    }

    @Override
    public String getLicensedTo() {
        return name;
    }

    public ILicenseKeyHeader getLicenseKeyHeader() {
        return licenseKeyHeader;
    }
    
}
