/*
 * Shared constants: the DEBUG switch read by the sessions, and four distinct policy codes numbered
 * 0 to 3.
 */
package net.fenbevo.verify.internal;

public class VerifyPolicy {

    public static final boolean DEBUG = false;

    public static final int VERIFY = 0x0000;
    public static final int ACCQUIRE_USER_INFO = 0x0001;
    public static final int ACCQUIRE_VALIDITY = 0x0002;
    public static final int WARN_INVALIDITY = 0x0003;

}
