/*
 * Runs the legacy key check through the workbench's IStartup hook, whose earlyStartup runs off the
 * UI thread.
 */
package net.fenbevo.verify.legacy.internal;

import net.fenbevo.verify.legacy.LegacyLicenseVerifierUtil;

import org.eclipse.ui.IStartup;

public class StartupLegacyVerifier implements IStartup {

    public StartupLegacyVerifier() {
        /**
         * nothing to do.
         */
    }

    public void earlyStartup() {
        /**
         * 调用已有方法
         */
        LegacyLicenseVerifierUtil.checkLicenseKey();
    }

}
