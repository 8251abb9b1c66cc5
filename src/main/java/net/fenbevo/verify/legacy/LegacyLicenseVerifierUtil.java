/*
 * Checks whether a license key saved in the plugin's state area belongs to one of the legacy
 * editions and, if it does, shows an upgrade notification on the UI thread. checkLicenseKey reads
 * the .poem state file and decrypts the stored key with the nested Cryptus helper, using a
 * passphrase kept in the same file. It then stops if the user has turned the tip off in the
 * .legacy file. Otherwise it runs the key through the 2012 verifier and then the 2013 verifier. A
 * legacy match yields a LegacyValidity whose code bit 16384 gates the popup. Accepting or closing
 * the popup writes "false" to the .legacy file, so later checks stop before verification.
 */
package net.fenbevo.verify.legacy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
import net.fenbevo.verify.legacy.internal.LegacyValidity;
import net.fenbevo.verify.legacy.internal.LegacyValidity.LegacyVersion;
import net.fenbevo.verify.legacy.internal.FenbeVo2012LicenseVerifier;
import net.fenbevo.verify.legacy.internal.FenbeVo2013LicenseVerifier;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.fenbevo.ui.dialogs.Notification;

public class LegacyLicenseVerifierUtil {
    private static class Cryptus {

        /**
         * Returns the input unchanged when either the data or the key is null or empty. Returns
         * null when hex decoding or decryption throws, so a broken value comes back as null rather
         * than as an exception.
         */
        protected static String decrypt(String encdata, String key) {
            if (encdata == null || "".equals(encdata)) {
                return encdata;
            }
            if (key == null || "".equals(key)) {
                return encdata;
            }
            try {
                byte[] rawkey = key.getBytes();
                byte[] rawdata = Hex.decodeHex(encdata.toCharArray());
                byte[] result = encdec(rawkey, rawdata, Cipher.DECRYPT_MODE);
                return new String(result);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Derives both the DES key and the IV from one MD5 digest of the key bytes. mode picks
         * encryption or decryption, and only decryption is used here.
         */
        private static byte[] encdec(byte[] key, byte[] data, int mode)
                throws GeneralSecurityException {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(key);

            // MD5 gives 16 bytes, so the offset is 16 - 8 = 8 and the DES key is digest bytes 8 to
            // 15. The IV below is bytes 0 to 7.
            DESKeySpec dks = new DESKeySpec(digest, digest.length - 8);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey desKey = skf.generateSecret(dks);

            IvParameterSpec iv = new IvParameterSpec(digest, 0, 8);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, desKey, iv);

            byte[] result = cipher.doFinal(data);
            return result;
        }

    }
    /**
     * Property name in the .legacy file; only the exact value "false" switches the notification
     * off.
     */
    public static final String PREF_SHOW_LEGACY_TIP = "Legacy";

    private LegacyLicenseVerifierUtil() {

    }

    /**
     * The 2012 verifier runs first and the 2013 verifier second, and the first result equal to a
     * LegacyVersion value wins. For example, if the 2012 verifier returns 0 and the 2013 verifier
     * returns 3, the result is a LegacyValidity for the 2013 Plus edition.
     */
    public static IStatus verifyLicenseKey(String licenseKey) {
        FenbeVo2012LicenseVerifier verifier2012 = new FenbeVo2012LicenseVerifier();
        int result2012 = verifier2012.verifiyLicenseKey(licenseKey);
        if (LegacyVersion.isLegacyVersion(result2012)) {
            return createLegacyValidity(result2012);
        }

        FenbeVo2013LicenseVerifier verifier2013 = new FenbeVo2013LicenseVerifier();
        int result2013 = verifier2013.verifyLicenseKey(licenseKey);
        if (LegacyVersion.isLegacyVersion(result2013)) {
            return createLegacyValidity(result2013);
        }
        return createInvalidValidity();
    }

    private static IStatus createInvalidValidity() {
        // Passes code 8192, which shares no bit with 16384 (8192 & 16384 = 0), so checkLicenseKey
        // never treats this result as legacy.
        return new Validity(0,
                "net.fenbevo.verify", 8192,
                null, null, null, null);
    }

    private static IStatus createLegacyValidity(int legacyVersion) {
        return new LegacyValidity(legacyVersion);
    }

    /**
     * 在后台线程中自动检查是否是老用户的激活码
     */
    public static void checkLicenseKey() {
        // Stops quietly when there is no readable state file or the verify bundle is absent.
        Properties data = loadLocalData();
        if (data == null) {
            return;
        }

        // The opt-out is checked only after the state file loads, and it skips both verification
        // and the popup.
        if (!showLegacyTip()) {
            return;
        }

        // By this point the property holds the decrypted key, because loadLocalData has already
        // replaced or removed the stored ciphertext.
        IStatus valid = verifyLicenseKey(data
                .getProperty("WalkingInTheMorning"));
        // Both the 16384 bit and the LegacyValidity type are required before the cast is done.
        if (checkValid(valid, 16384) && valid instanceof LegacyValidity) {
            LegacyValidity legacy = (LegacyValidity) valid;
            doShowNotification(legacy.getLegacyVersion());
        }
    }

    /**
     * Reads the .poem file and replaces the stored key property in place with its decryption,
     * using the other property as the passphrase. If decryption fails, the entry is removed. If
     * the passphrase is missing or empty, decrypt returns the ciphertext unchanged and it stays in
     * place. Returns null when the file is missing, is not a regular file, or cannot be read.
     */
    private static Properties loadLocalData() {
        File stateFile = getStateFile();
        if (stateFile == null || !stateFile.exists() || !stateFile.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try {
            InputStream is = new BufferedInputStream(new FileInputStream(
                    stateFile), 1024);
            try {
                p.load(is);
            } finally {
                // Closing in finally releases the file handle even when load throws.
                is.close();
            }
            String noticeRoast = p
                    .getProperty("TimeSmilesInMyHand");
            saveState(
                    p,
                    "WalkingInTheMorning",
                    Cryptus.decrypt(
                            p.getProperty("WalkingInTheMorning"),
                            noticeRoast));
            return p;
        } catch (IOException e) {
            // state file loading failed
            return null;
        }
    }

    /**
     * Shows the tip by default when the .legacy file is absent or unreadable. Only an exact
     * "false" hides it, so "FALSE" or any other value still shows it.
     */
    private static boolean showLegacyTip() {
        Properties localData = loadLegacyFile();
        if (localData == null) {
            return true;
        }
        return !"false".equals(localData.getProperty(PREF_SHOW_LEGACY_TIP));
    }

    private static Properties loadLegacyFile() {
        File legacyFile = getLegacyFile();
        if (legacyFile == null || !legacyFile.exists() || !legacyFile.isFile()) {
            return null;
        }
        Properties p = new Properties();
        try {
            InputStream is = new BufferedInputStream(new FileInputStream(
                    legacyFile), 1024);
            try {
                p.load(is);
            } finally {
                is.close();
            }
            return p;
        } catch (IOException e) {
            // legacy file loading failed
            return null;
        }
    }

    /**
     * 存放通知设置的文件
     * 
     * @return
     */
    private static File getLegacyFile() {
        return getLocalFile(".legacy");
    }

    private static File getStateFile() {
        return getLocalFile(".poem");
    }

    /**
     * Resolves the name inside the verify bundle's state location. Returns null when the bundle is
     * not installed, and every caller treats that as no file.
     */
    private static File getLocalFile(String filename) {
        Bundle bundle = Platform.getBundle("net.fenbevo.verify");
        if (bundle != null) {
            File workspace = Platform.getStateLocation(bundle).toFile();
            return new File(workspace, filename);
        }
        return null;
    }

    /**
     * A null or empty value deletes the entry instead of storing an empty string.
     */
    private static void saveState(Properties p, String key, String value) {
        if (value != null && !"".equals(value)) {
            p.setProperty(key, value);
        } else {
            p.remove(key);
        }
    }

    /**
     * 保存用户关于激活问题的通知设置，是否关闭通知
     * 
     * @param showNotification
     *            true => 开启通知, false=> 关闭通知
     */
    static void saveLegacyState(boolean showNotification) {
        File legacyFile = getLegacyFile();
        if (legacyFile == null) {
            return;
        }
        // A fresh Properties holding only this one entry is stored, so each save replaces the
        // whole .legacy file.
        Properties p = new Properties();
        saveState(p, PREF_SHOW_LEGACY_TIP, showNotification ? "true" : "false");
        // Write failures are swallowed, and the caller gets no signal.
        try {
            FileOutputStream fos = new FileOutputStream(legacyFile);
            try {
                p.store(fos, "Awakening Gatha, Deena Metzger");
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // failed save
        }
    }

    private static boolean checkValid(IStatus status, int code) {
        return status != null && hasValidity(status, code);
    }

    /**
     * The test is bitwise, so a code that combines flags passes when the requested bit is among
     * them. For example, 24576 (16384 | 8192) passes a check for 16384.
     */
    private static boolean hasValidity(IStatus status, int code) {
        return (code & status.getCode()) != 0;
    }

    /**
     * Returns silently when there is no workbench or display. Otherwise the popup is built on the
     * UI thread through the display's queue.
     */
    private static void doShowNotification(final int legacyVersion) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) {
            return;
        }
        Display display = workbench.getDisplay();
        if (display == null || display.isDisposed()) {
            return;
        }
        // asyncExec only queues the runnable, so this method returns before any window or shell is
        // checked.
        display.asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window == null) {
                    return;
                }

                Shell shell = window.getShell();
                if (shell == null || shell.isDisposed()) {
                    return;
                }

                IAction upgradeAction = new Action() {
                    public void run() {
                        // Accepting the upgrade also turns future notifications off before the web
                        // page opens.
                        saveLegacyState(false);
                        FenbeVoNet.gotoURL(true,
                                "https://www.mindapp.example/pricing",
                                new Object[0]);
                    }
                };
                upgradeAction
                        .setText(Messages.LegacyNotification_OK_text);

                String text = getNotificationText(legacyVersion);

                // A version with no matching text gets no popup.
                if (text == null) {
                    return;
                }
                Notification notification = new Notification(shell, null,
                        text, upgradeAction, null);

                notification
                        .setGroupId("net.fenbevo.verify");
                notification.setCenterPopUp(true);
                notification.setDuration(-1);
                notification.popUp();
                // Closing the popup with its close button also records the opt-out.
                notification.setCloseButtonListener(4, new Listener() {
                    public void handleEvent(Event event) {
                        saveLegacyState(false);
                    }
                });
                return;
            }
        });
    }

    /**
     * Binds the edition name for each of the three LegacyVersion values into one shared message.
     * Any other value, such as 0, gives null.
     */
    static String getNotificationText(int legacyVersion) {
        String text = null;
        if (LegacyVersion.FENBEVO_2012.getValue() == legacyVersion) {
            text = NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage, "FenbeVo 2012");
        } else if (LegacyVersion.FENBEVO_2013_PRO.getValue() == legacyVersion) {
            text = NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage, "FenbeVo 2013 Pro");
        } else if (LegacyVersion.FENBEVO_2013_PLUS.getValue() == legacyVersion) {
            text = NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage, "FenbeVo 2013 Plus");
        }
        return text;
    }
}
