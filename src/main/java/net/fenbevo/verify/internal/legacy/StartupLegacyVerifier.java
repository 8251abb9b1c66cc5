package net.fenbevo.verify.internal.legacy;

import org.eclipse.ui.IStartup;

/**
 * Checks for a legacy license key when the workbench starts.
 */
@Deprecated
public class StartupLegacyVerifier implements IStartup {

    /**
     * earlyStartup runs outside the UI thread, which is why the notification is posted through
     * Display.asyncExec.
     */
    public void earlyStartup() {
        LegacyLicenseVerifierUtil.checkLicenseKey();
    }
}
