/*
 * Drives the key-entry dialogs and the legacy key checks through the helpers of UITestCase. The
 * first test starts a verification, reaches LicenseKeyInputDialog through LicenseInfoDialog2,
 * types two keys and reads the shell that shows each error. It then checks the single validity the
 * recorder gets and the state file. The second test builds the dialog directly around a Properties
 * object and checks that Clear empties that same object. The last two tests call
 * LegacyLicenseVerifierUtil through legacyProduct, using 225-character keys from key() whose first
 * five characters the tests pair with product names.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.concurrent.Callable;

import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.internal.Validity;
import net.fenbevo.verify.internal.legacy.LegacyLicenseVerifierUtil;
import net.fenbevo.verify.internal.legacy.LegacyValidity;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;
import net.fenbevo.verify.ui.internal.LicenseKeyInputDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class LicenseKeyTest extends UITestCase {

    /**
     * Typed into the first text field and stored in the Properties that the Clear test hands to
     * the dialog.
     */
    private static final String LICENSEE = "someone@example.org"; //$NON-NLS-1$

    /** License opens the key dialog; every entered key is refused with its message. */
    @Test
    public void enteredKeysAreRefusedWithTheirMessages() throws Exception {
        Recorder recorder = new Recorder();
        // The engine opens LicenseInfoDialog2 on the display thread while this thread polls for it
        // with waitFor.
        VerifyEngine20161018.verify20161018("Gantt", null, 7, recorder, 1); //$NON-NLS-1$
        press(waitFor(LicenseInfoDialog2.class).getShell(), Messages.LicenseInfoDialog2_license_button);
        Shell dialog = waitFor(LicenseKeyInputDialog.class).getShell();
        Button verify = get(dialog, Button.class, Messages.LicenseKeyInputDialog_VerifyButton_Text);
        // Verify stays disabled while a field is empty: first with both empty, then with only the
        // licensee typed.
        assertFalse(isEnabled(verify));
        type(dialog, 0, LICENSEE);
        assertFalse(isEnabled(verify));
        // Field index 1 is the second Text in breadth-first order, the key field; a key made of
        // 225 characters starting with A0304.
        type(dialog, 1, key("A0304")); //$NON-NLS-1$
        assertTrue(isEnabled(verify));
        press(dialog, Messages.LicenseKeyInputDialog_VerifyButton_Text);

        // The first refusal is the legacy message bound to the product name the third test pairs
        // with A0304; the shell showing it is reused for the next key.
        dialog = waitForShell(NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                "FenbeVo 2013 Pro")); //$NON-NLS-1$
        // setText replaces the key in the same field, so no clearing is needed before the second
        // attempt.
        type(dialog, 1, key("A0400")); //$NON-NLS-1$
        press(dialog, Messages.LicenseKeyInputDialog_VerifyButton_Text);

        dialog = waitForShell(Messages.LicenseInputDialog_InvalidLicenseKeyErrorMessage);
        // Back leaves the key dialog and the licence dialog is then dismissed; only after that
        // does the recorder get its one validity.
        press(dialog, Messages.LicenseKeyInputDialog_BackButton_Text);
        EngineTest.dismissLicenseDialog();
        assertEquals(8192, recorder.only().getCode());
        // Both keys were refused, so the state file holds no value under the key property;
        // readState gives an empty Properties when the file does not exist.
        assertNull(readState(".poem37").getProperty("WalkingInTheMorning")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** With a licence the key dialog offers Clear, which removes the key once confirmed. */
    @Test
    public void clearRemovesTheKeyAfterConfirmation() throws Exception {
        // The dialog reads and edits this object, so the final isEmpty check sees what Clear did
        // to it.
        final Properties data = new Properties();
        data.setProperty("TimeSmilesInMyHand", LICENSEE); //$NON-NLS-1$
        data.setProperty("WalkingInTheMorning", key("A0400")); //$NON-NLS-1$ //$NON-NLS-2$
        // Built on the display thread through ui, because SWT widgets and their parent shell must
        // be used there.
        final LicenseKeyInputDialog dialog = ui(new Callable<LicenseKeyInputDialog>() {
            public LicenseKeyInputDialog call() {
                return new LicenseKeyInputDialog(PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getShell(), data, 7, new Validity(IStatus.OK,
                        "net.fenbevo.verify", 2, null, null, LICENSEE, null), false, true); //$NON-NLS-1$
            }
        });
        // openLater is used because open blocks until the dialog closes; this thread then finds it
        // with waitFor.
        openLater(dialog);
        waitFor(LicenseKeyInputDialog.class);
        press(dialog.getShell(), Messages.LicenseKeyInputDialog_Clear_buttonText);
        // Clear asks first; pressing OK in the MessageDialog is what lets the clearing go ahead.
        press(waitFor(MessageDialog.class).getShell(), IDialogConstants.OK_LABEL);
        assertNoShell(LicenseKeyInputDialog.class);
        assertEquals(LicenseKeyInputDialog.CLEARED, dialog.getReturnCode());
        assertTrue(data.isEmpty());
    }

    /** The header's type and version name each legacy product; other keys are none. */
    @Test
    public void legacyProductsByHeaderVersionAndType() {
        // Each pair is an input and the expected product name; five-character entries are padded
        // by key(), the last entry is a 213-character prefix of a padded key and is passed as it
        // is.
        String[][] products = { { "A0304", "FenbeVo 2013 Pro" }, { "B0304", "FenbeVo 2013 Plus" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { "A0305", "FenbeVo 6 Pro" }, { "B0305", "FenbeVo 6 Plus" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { "A0306", "FenbeVo 7 Pro" }, { "B0306", "FenbeVo 7 Plus" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                { key("A0400").substring(0, 213), "FenbeVo 2012" } }; //$NON-NLS-1$ //$NON-NLS-2$
        // The length test chooses the case: "A0304" has length 5 and becomes a full key, while the
        // 213-character entry skips padding.
        for (String[] product : products)
            assertEquals(NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                    product[1]), legacyProduct(product[0].length() == 5 ? key(product[0]) : product[0]));
        // These headers differ in version, type or major part from the listed ones and are
        // expected to give null; the header is passed as the assertion message.
        for (String other : new String[] { "A0307", "C0304", "A0204" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertNull(other, legacyProduct(key(other)));
        // Dropping the first character leaves 224 characters starting with "0304", which is
        // expected to yield no legacy product.
        assertNull(legacyProduct(key("A0304").substring(1))); //$NON-NLS-1$
    }

    /** A key is read between its markers, in any case, without separators. */
    @Test
    public void keysAreTrimmedBeforeTheyAreRead() {
        // Lowercasing the whole key shows that the header is matched without regard to case.
        String key = key("B0305").toLowerCase(); //$NON-NLS-1$
        StringBuilder text = new StringBuilder("---BEGIN LICENSE KEY---\n"); //$NON-NLS-1$
        // 225 characters give 45 groups of five; a newline follows the groups starting at i = 40,
        // 85, 130, 175 and 220 (i % 45 == 40), and a dash follows the others.
        for (int i = 0; i < key.length(); i += 5)
            text.append(key, i, i + 5).append(i % 45 == 40 ? "\n" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
        text.append("---END LICENSE KEY---"); //$NON-NLS-1$
        // "A0304 " lies before the BEGIN marker, so only the B0305 key between the markers decides
        // the product.
        assertEquals(NLS.bind(Messages.LicenseInputDialog_LegacyLicenseKeyErrorMessage,
                "FenbeVo 6 Plus"), legacyProduct("A0304 " + text)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns null when the verifier gives no LegacyValidity; otherwise it asserts code 16384 and
     * returns the notification text for the legacy version, which the tests compare with the bound
     * legacy error message.
     */
    private static String legacyProduct(String key) {
        IStatus validity = LegacyLicenseVerifierUtil.verifyLicenseKey(key);
        if (!(validity instanceof LegacyValidity))
            return null;
        assertEquals(16384, validity.getCode());
        return LegacyLicenseVerifierUtil.getNotificationText(((LegacyValidity) validity)
                .getLegacyVersion());
    }

}
