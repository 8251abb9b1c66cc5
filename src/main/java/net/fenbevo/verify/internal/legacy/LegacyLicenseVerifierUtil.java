/*
 * Looks for a license key left by an older install and shows the user a one-time notification
 * about it. checkLicenseKey does nothing when the license key and e-mail system properties are
 * both set. Otherwise loadLegacyLocalData reads the bundle's state location. It stops when
 * ".poem37" already holds a key and e-mail; if not, it loads the other ".poem" file whose name
 * sorts last and decrypts its key, using the stored e-mail as the key. If the ".legacy" file has
 * not turned the tip off, the key is classified. A legacy result schedules a popup on the UI
 * thread, and its OK or close button writes "false" to ".legacy" so the popup is not shown again.
 */
package net.fenbevo.verify.internal.legacy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.internal.Validity;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.fenbevo.core.net.util.LinkUtils;
import org.fenbevo.ui.dialogs.Notification;

/**
 * Detects license keys of legacy FenbeVo versions stored locally and tells the
 * user about them.
 */
public class LegacyLicenseVerifierUtil {

    /**
     * used for display "LegacyNotification" dialog
     * 
     * @category Set user should display 'LegacyNotification' or not.
     *           <p>
     *           No display if PREF_SHOW_LEGACY_TIP has the "false" value.
     *           </p>
     */
    public static final String PREF_SHOW_LEGACY_TIP = "Legacy"; //$NON-NLS-1$

    /**
     * Decrypts hex text produced with DES, using a key and IV derived from a string.
     */
    private static class Cryptus { //Used to Decode

        /**
         * Returns dest unchanged when dest or key is null or empty. Returns null on any failure,
         * such as bad hex or a wrong key that breaks the padding. Both the key bytes and the
         * result use the platform default charset.
         */
        protected static String decrypt(String dest, String key) {
            if (dest != null && !"".equals(dest) && key != null //$NON-NLS-1$
                    && !"".equals(key)) { //$NON-NLS-1$
                try {
                    byte[] keyBytes = key.getBytes();
                    byte[] destBytes = Hex.decodeHex(dest.toCharArray());
                    byte[] srcBytes = encdec(keyBytes, destBytes,
                            Cipher.DECRYPT_MODE);
                    return new String(srcBytes);
                } catch (Exception e) {
                    return null;
                }
            }
            return dest;
        }

        /**
         * One helper serves both cipher modes. The MD5 digest of the key (16 bytes) supplies both
         * the DES key and the IV, so changing either derivation would stop existing files from
         * decrypting.
         */
        private static byte[] encdec(byte[] key, byte[] data, int cipherMode)
                throws GeneralSecurityException {
            MessageDigest hash = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
            byte[] keyDigest = hash.digest(key);

            // The offset is 16 - 8 = 8, so the DES key is digest bytes 8 to 15.
            DESKeySpec keySpec = new DESKeySpec(keyDigest,
                    keyDigest.length - 8);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); //$NON-NLS-1$
            SecretKey secretKey = keyFactory.generateSecret(keySpec);

            // The IV is digest bytes 0 to 7.
            IvParameterSpec ivParam = new IvParameterSpec(keyDigest, 0, 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); //$NON-NLS-1$
            cipher.init(cipherMode, secretKey, ivParam);

            return cipher.doFinal(data);
        }

    }

    private LegacyLicenseVerifierUtil() {

    }

    /**
     * Returns a {@link LegacyValidity} if the key belongs to a legacy
     * version, otherwise an invalid status.
     * 
     * @param licenseKey
     * @return
     */
    public static IStatus verifyLicenseKey(String licenseKey) {
        // A null key would fail in FenbeVoLicenseVerifier, which upper-cases it first, so null goes
        // straight to the invalid result.
        if (licenseKey != null) {
            // This point is only reached with a non-null key.
            FenbeVoLicenseVerifier verifier = new FenbeVoLicenseVerifier();
            int version = verifier.verifyLicenseKey(licenseKey);

            // The verifier returns 0 for no match, and 0 is not an enum value, so such keys get
            // the invalid status.
            if (LegacyValidity.LegacyVersion.isLegacyVersion(version)) {
                return createLegacyValidity(version);
            }
        }
        return createInvalidValidity();
    }

    private static IStatus createInvalidValidity() {
        // Code 8192 does not share the 16384 bit tested in checkLicenseKey (8192 & 16384 == 0), so
        // this result never leads to a notification.
        return new Validity(0, "net.fenbevo.verify", //$NON-NLS-1$
                8192, null, null, null, null);
    }

    private static IStatus createLegacyValidity(int legacyVersion) {
        return new LegacyValidity(legacyVersion);
    }

    /*
     * Verify license
     */
    public static void checkLicenseKey() {
        // The check is skipped only when both properties are set; if just one is set, the local
        // files are still read.
        String builtInLicense = System.getProperty("org.fenbevo.product.license.key"); //$NON-NLS-1$
        String builtInEmail = System
                .getProperty("org.fenbevo.product.license.registeredEmail"); //$NON-NLS-1$
        if (builtInLicense != null && builtInEmail != null)
            return;
        Properties prop = loadLegacyLocalData();
        // A null result means no old data was found, or the current ".poem37" file already holds a
        // license.
        if (prop == null || !showLegacyTip()) {
            return;
        }

        // The property now holds the decrypted key. It may be absent if decryption failed, in
        // which case verifyLicenseKey returns the invalid status for null.
        String licenseKey = prop.getProperty("WalkingInTheMorning");//$NON-NLS-1$
        IStatus validity = LegacyLicenseVerifierUtil.verifyLicenseKey(licenseKey);
        // LegacyValidity carries code 16384, which passes this bit test. The instanceof check
        // guards the cast below.
        if (checkValid(validity, 16384)
                && validity instanceof LegacyValidity) {
            int legacyVersion = ((LegacyValidity) validity).getLegacyVersion();
            doShowNotification(legacyVersion);
        }
    }

    /**
     * Reads the license data stored by an older version in a ".poem*" file of
     * the bundle's state location. Returns null if the current ".poem37" file
     * already holds license data.
     * 
     * @return
     */
    private static Properties loadLegacyLocalData() {
        File jsonFileDir = getLocalFileDir();
        if (jsonFileDir == null || !jsonFileDir.isDirectory()
                || !jsonFileDir.exists())
            return null;
        File currentVersionPoemFile = new File(jsonFileDir, ".poem37"); //$NON-NLS-1$
        // A ".poem37" file with both the e-mail and the key present, whatever their values, counts
        // as licensed and ends the search. A missing file, or one lacking either entry, falls
        // through to the older files.
        if (currentVersionPoemFile.exists() && currentVersionPoemFile.isFile()) {
            Properties store = new Properties();
            try {
                InputStream stream = new BufferedInputStream(
                        new FileInputStream(currentVersionPoemFile), 1024);
                try {
                    store.load(stream);
                } finally {
                    stream.close();
                }
                String licenseEmail = store.getProperty("TimeSmilesInMyHand"); //$NON-NLS-1$
                String licenseKey = store.getProperty("WalkingInTheMorning");//$NON-NLS-1$
                if ((licenseEmail != null && licenseKey != null)
                        || ("".equals(licenseEmail) && "".equals(licenseKey))) //$NON-NLS-1$ //$NON-NLS-2$
                    return null;
            } catch (IOException e) {
                // A read error on ".poem37" also ends the search without looking at older files.
                return null;
            }
        }

        // Matches names that start with ".poem", such as ".poem36" or ".poem", but never ".poem37"
        // itself.
        File[] localFiles = jsonFileDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name != null && name.startsWith(".poem") //$NON-NLS-1$
                        && !name.equals(".poem37")) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }
        });
        if (localFiles.length > 0) {
            /*
             * Get latest poem file
             */
            File stateFile = localFiles[0];
            // Keeps the name that sorts last by String.compareTo. For example ".poem36" beats
            // ".poem35", and ".poem4" beats ".poem36", because the comparison is by character, not
            // by number.
            for (int i = 1; i < localFiles.length; i++) {
                String name = localFiles[i].getName();
                if (stateFile.getName().compareTo(name) < 0) {
                    stateFile = localFiles[i];
                }
            }
            if (stateFile == null || !stateFile.exists() || !stateFile.isFile()) {
                return null;
            }
            Properties store = new Properties();
            try {
                InputStream stream = new BufferedInputStream(
                        new FileInputStream(stateFile), 1024);
                try {
                    store.load(stream);
                } finally {
                    stream.close();
                }
                String licenseEmail = store.getProperty("TimeSmilesInMyHand");//$NON-NLS-1$
                String licenseKey = store.getProperty("WalkingInTheMorning");//$NON-NLS-1$
                /*
                 * The stored license key is encrypted with the e-mail as key.
                 */
                saveState(store, "WalkingInTheMorning", //$NON-NLS-1$
                        Cryptus.decrypt(licenseKey, licenseEmail));
                // The returned properties hold the decrypted key in place of the stored text, or
                // no key entry if decryption gave null or an empty string.
                return store;
            } catch (IOException e) {
                // ignore
            }
        }
        // Reached when there are no candidate files or the chosen file could not be read.
        return null;
    }

    /*
     * Shows the tip unless it was turned off.
     */
    private static boolean showLegacyTip() {
        // A missing or unreadable ".legacy" file means the tip is shown.
        Properties store = loadLegacyFile();
        if (store == null)
            return true;
        // Only the exact value "false" hides the tip; "true", an absent entry or any other text
        // shows it.
        return !"false".equals(store.getProperty(PREF_SHOW_LEGACY_TIP)); //$NON-NLS-1$
    }

    private static Properties loadLegacyFile() {
        File stateFile = getLegacyFile();
        if (stateFile == null || !stateFile.exists() || !stateFile.isFile()) {
            return null;
        }
        Properties store = new Properties();
        try {
            InputStream stream = new BufferedInputStream(new FileInputStream(
                    stateFile), 1024);
            try {
                store.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
            return null;
        }
        return store;
    }

    private static File getLegacyFile() {
        return getLocalFile(".legacy"); //$NON-NLS-1$
    }

    /**
     * Platform.getStateLocation gives this bundle's private state directory, where the ".poem"
     * files are read.
     */
    private static File getLocalFileDir() {
        Bundle bundle = Platform.getBundle("net.fenbevo.verify"); //$NON-NLS-1$
        if (bundle != null) {
            File root = Platform.getStateLocation(bundle).toFile();
            return root;
        }
        return null;
    }

    private static File getLocalFile(String name) {
        Bundle bundle = Platform.getBundle("net.fenbevo.verify"); //$NON-NLS-1$
        if (bundle != null) {
            File root = Platform.getStateLocation(bundle).toFile();
            return new File(root, name);
        }
        return null;
    }

    /**
     * Removes the entry when value is null or empty, so the stored properties never hold an empty
     * value for the name.
     */
    private static void saveState(Properties store, String name, String value) {
        if (value == null || "".equals(value)) //$NON-NLS-1$
            store.remove(name);
        else
            store.setProperty(name, value);
    }

    /**
     * Replaces the whole ".legacy" file with this single entry. Write errors are ignored, so the
     * tip may appear again after a failed write.
     */
    static void saveLegacyState(boolean showLegacyTip) {
        File stateFile = getLegacyFile();
        if (stateFile == null)
            return;
        Properties store = new Properties();
        saveState(store, PREF_SHOW_LEGACY_TIP, showLegacyTip ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            FileOutputStream stream = new FileOutputStream(stateFile);
            try {
                store.store(stream, "Awakening Gatha, Deena Metzger"); //$NON-NLS-1$
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Null-safe wrapper: a null status is never valid.
     */
    private static boolean checkValid(IStatus status, int requiredStatus) {
        if (status != null && hasValidity(status, requiredStatus)) {
            return true;
        }
        return false;
    }

    private static boolean hasValidity(IStatus status, int code) {
        // Tests bits, not equality; for example 16384 & 16384 is non-zero, while 8192 & 16384 is
        // 0.
        if ((status.getCode() & code) != 0) {
            return true;
        }
        return false;
    }

    private static void doShowNotification(final int legacyVersion) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null)
            return;
        final Display display = workbench.getDisplay();
        if (display == null || display.isDisposed())
            return;
        // SWT widgets must be created on the display's UI thread, which asyncExec schedules this
        // runnable on.
        display.asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window == null)
                    return;
                Shell shell = window.getShell();
                if (shell == null || shell.isDisposed())
                    return;
                // OK first turns the tip off and then opens the pricing page in the user's
                // language.
                IAction okAction = new Action() {
                    public void run() {
                        saveLegacyState(false);
                        // Open FenbeVo Buy page
                        FenbeVoNet.gotoURL(true,
                                LinkUtils.getLinkByLanguage(
                                        true,
                                        true,
                                        "/fenbevo/buy/pricing/"),new Object[0]); //$NON-NLS-1$
                    }
                };
                okAction.setText(Messages.LegacyNotification_OK_text);
                // A null text means an unknown version, in which case no popup is opened; each of
                // the seven enum values has a text.
                String text = getNotificationText(legacyVersion);
                if (text == null) {
                    return;
                }
                Notification popup = new Notification(window.getShell(), text,
                        okAction, null, true, true, true, null);
                popup.setDuration(-1);
                popup.open();

                // The close button also turns the tip off, so closing or accepting both stop later
                // notifications.
                popup.setCloseButtonListener(SWT.MouseUp, new Listener() {
                    public void handleEvent(Event event) {
                        saveLegacyState(false);
                    }
                });
            }
        });
    }

    /**
     * Returns the notification text for the given legacy version, or null if
     * the version is unknown.
     * 
     * @param legacyVersion
     * @return
     */
    public static String getNotificationText(int legacyVersion) {
        // It cannot use switch case here.
        if (LegacyValidity.LegacyVersion.FENBEVO_2012.getValue() == legacyVersion) {
            // Each branch binds the same message to a product name. An if chain is used because
            // switch case labels must be constants, and getValue() calls are not.
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 2012"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_2013_PRO.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 2013 Pro"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_2013_PLUS.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 2013 Plus"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_6_PRO.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 6 Pro"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_6_PLUS.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 6 Plus"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_7_PRO.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 7 Pro"); //$NON-NLS-1$
        }
        if (LegacyValidity.LegacyVersion.FENBEVO_7_PLUS.getValue() == legacyVersion) {
            return NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    "FenbeVo 7 Plus"); //$NON-NLS-1$
        }
        // Reached for 0 or any int that is not an enum value.
        return null;
    }
}
