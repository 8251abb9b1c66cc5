package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.internal.legacy.StartupLegacyVerifier;
import net.fenbevo.verify.legacy.LegacyLicenseVerifierUtil;
import net.fenbevo.verify.legacy.internal.LegacyValidity;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class LegacyStartupTest extends UITestCase {

    private static final String EMAIL = "early@example.org"; //$NON-NLS-1$

    /** A key as older versions stored it: DES with the MD5 of the e-mail, in hex. */
    static String stored(String key, String email) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(email.getBytes()); //$NON-NLS-1$
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); //$NON-NLS-1$
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret( //$NON-NLS-1$
                new DESKeySpec(digest, 8)), new IvParameterSpec(digest, 0, 8));
        return HexFormat.of().formatHex(cipher.doFinal(key.getBytes()));
    }

    static void writeOldData(String file, String key, String email) throws Exception {
        writeState(file, "TimeSmilesInMyHand", EMAIL, "WalkingInTheMorning", stored(key, email)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static String notice(String product) {
        return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage, product);
    }

    /** Runs the start-up check and tells whether it shows a notice with the text. */
    static boolean startupShows(final String text) {
        new StartupLegacyVerifier().earlyStartup();
        sleep(1000);
        return ui(new Callable<Boolean>() {
            public Boolean call() {
                for (Shell shell : display().getShells())
                    if (!shell.isDisposed() && find(shell, Label.class, text) != null)
                        return true;
                return false;
            }
        });
    }

    /** The notice names the old product; closing it or OK ends it, OK opens the prices. */
    @Test
    public void legacyKeyNoticeShowsUntilTheUserActs() throws Exception {
        boolean registered = false;
        for (IConfigurationElement startup : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.startup")) //$NON-NLS-1$
            registered |= StartupLegacyVerifier.class.getName().equals(startup.getAttribute("class")); //$NON-NLS-1$
        assertTrue(registered);
        writeOldData(".poem36", key("A0305"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        new StartupLegacyVerifier().earlyStartup();
        click(waitForShell(notice("FenbeVo 6 Pro")), Label.class, "\u00d7"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("false", readState(".legacy").getProperty("Legacy")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(startupShows(notice("FenbeVo 6 Pro"))); //$NON-NLS-1$

        new File(stateDir(), ".legacy").delete(); //$NON-NLS-1$
        new StartupLegacyVerifier().earlyStartup();
        press(waitForShell(notice("FenbeVo 6 Pro")), Messages.LegacyNotification_OK_text); //$NON-NLS-1$
        assertTrue(output().contains("/fenbevo/buy/pricing/")); //$NON-NLS-1$
        assertEquals("false", readState(".legacy").getProperty("Legacy")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(startupShows(notice("FenbeVo 6 Pro"))); //$NON-NLS-1$
    }

    /** No notice without a legacy key in the newest old file, with current data, or once off. */
    @Test
    public void noNoticeWithoutAnUnansweredLegacyKey() throws Exception {
        String notice = notice("FenbeVo 2013 Pro"); //$NON-NLS-1$
        writeOldData(".poem36", key("A0400"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(startupShows(notice));
        writeOldData(".poem36", key("A0304"), "other@example.org"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(startupShows(notice));
        writeOldData(".poem35", key("A0304"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        writeOldData(".poem36", key("A0400"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(startupShows(notice));
        writeOldData(".poem36", key("A0304"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        writeState(".poem37", "TimeSmilesInMyHand", "", "WalkingInTheMorning", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        assertFalse(startupShows(notice));
        new File(stateDir(), ".poem37").delete(); //$NON-NLS-1$
        writeState(".legacy", "Legacy", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertFalse(startupShows(notice));
        new File(stateDir(), ".legacy").delete(); //$NON-NLS-1$
        assertTrue(startupShows(notice));
    }

    /** The older check knows 2012 and 2013 keys and reads ".poem". */
    @Test
    public void olderCheckNamesItsProducts() throws Exception {
        IStatus validity = LegacyLicenseVerifierUtil.verifyLicenseKey(key("A0400").substring(0, 213)); //$NON-NLS-1$
        assertEquals(1, ((LegacyValidity) validity).getLegacyVersion());
        validity = LegacyLicenseVerifierUtil.verifyLicenseKey(key("B0400")); //$NON-NLS-1$
        assertEquals(3, ((LegacyValidity) validity).getLegacyVersion());
        assertEquals(8192, LegacyLicenseVerifierUtil.verifyLicenseKey(key("C0304")).getCode()); //$NON-NLS-1$

        writeOldData(".poem", key("B0304"), EMAIL); //$NON-NLS-1$ //$NON-NLS-2$
        new net.fenbevo.verify.legacy.internal.StartupLegacyVerifier().earlyStartup();
        click(waitForShell(notice("FenbeVo 2013 Plus")), Label.class, "\u00d7"); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("false", readState(".legacy").getProperty("Legacy")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

}
