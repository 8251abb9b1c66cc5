/*
 * Stand-in for the product's sign-in plug-in: the decoded header of a licence key.
 */
package net.fenbevo.signin;

public interface ILicenseKeyHeader {

    String getLicenseType();

    int getMajorVersionNumber();

    int getMinorVersionNumber();

}
