/*
 * One test follows the sign-in path from LicenseInfoDialog2 through AuthenticationDialog to
 * SubscriptionInfoDialog. It then checks the printed purchase page, the listener's code and the
 * user and token in the state file. The other test calls the two LicenseVerifier parsers with
 * "uid;expiry" answers whose expiry lies a day ahead of or just before the current time.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import net.fenbevo.ui.internal.auth.AuthenticationDialog;
import net.fenbevo.verify.VerifyEngine20161018;
import net.fenbevo.verify.internal.LicenseVerifier;
import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;
import net.fenbevo.verify.ui.internal.SubscriptionInfoDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

public class SubscriptionTest extends UITestCase {

    /** Sign in from the licence dialog; the server has no subscription for the account. */
    @Test
    public void signedInAccountIsNotSubscribed() throws Exception {
        Recorder recorder = new Recorder();
        VerifyEngine20161018.verify20161018("Gantt", null, 7, recorder, 1); //$NON-NLS-1$
        // The first sign-in is cancelled; LicenseInfoDialog2 is expected to come back, so the link
        // can be clicked a second time.
        click(waitFor(LicenseInfoDialog2.class).getShell(), Hyperlink.class,
                Messages.LicenseInfoDialog2_activate_hyperlink);
        press(waitFor(AuthenticationDialog.class).getShell(), IDialogConstants.CANCEL_LABEL);
        click(waitFor(LicenseInfoDialog2.class).getShell(), Hyperlink.class,
                Messages.LicenseInfoDialog2_activate_hyperlink);
        Shell signIn = waitFor(AuthenticationDialog.class).getShell();
        // Field 0 is the user and field 1 the password, in breadth-first order of the shell's Text
        // widgets.
        type(signIn, 0, "reader@example.org"); //$NON-NLS-1$
        type(signIn, 1, "secret"); //$NON-NLS-1$
        press(signIn, IDialogConstants.OK_LABEL);

        // The dialog must show the not-subscribed label, which get asserts.
        Shell subscription = waitFor(SubscriptionInfoDialog.class).getShell();
        get(subscription, Label.class, Messages.SubscriptionInfoDialog_NotSubscribed_Label);
        press(subscription, Messages.SubscriptionInfoDialog_PurchaseButton_Label);
        assertTrue(output(), output().contains("/fenbevo/buy/subscription/")); //$NON-NLS-1$
        // The listener gets its validity only after OK closes the dialog, and only asserts that
        // just one (code 4096) arrives.
        press(subscription, Messages.SubscriptionInfoDialog_OKButton_Label);
        assertEquals(4096, recorder.only().getCode());
        // A successful sign-in leaves the user and a token in the state file.
        Properties data = readState(".poem37"); //$NON-NLS-1$
        assertEquals("reader@example.org", data.getProperty("user")); //$NON-NLS-1$ //$NON-NLS-2$
        assertNotNull(data.getProperty("token")); //$NON-NLS-1$
    }

    /** The server's answer, "uid;expiry", is this user's and active, expired, or none. */
    @Test
    public void subscriptionAnswersAreRead() {
        // One day is 86,400,000 ms; past is 1 ms before now, so both stay on their side of the
        // parser's current time.
        long future = System.currentTimeMillis() + 86400000L;
        long past = System.currentTimeMillis() - 1;
        // A matching uid with a future expiry gives 1 and with a past one 2048; another uid, a
        // non-numeric expiry, no uid part or a null answer each give 4096.
        assertEquals(1, LicenseVerifier.parseExpiration("u;" + future, "u")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(2048, LicenseVerifier.parseExpiration("u;" + past, "u")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(4096, LicenseVerifier.parseExpiration("v;" + future, "u")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(4096, LicenseVerifier.parseExpiration("u;soon", "u")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(4096, LicenseVerifier.parseExpiration(String.valueOf(future), "u")); //$NON-NLS-1$
        assertEquals(4096, LicenseVerifier.parseExpiration(null, "u")); //$NON-NLS-1$
        // parseExpireDate returns the expiry of a matching uid as it is and 0 for another uid.
        assertEquals(future, LicenseVerifier.parseExpireDate("u;" + future, "u")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(0, LicenseVerifier.parseExpireDate("v;" + future, "u")); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
