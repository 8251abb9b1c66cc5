/*
 * Stand-in for the product's sign-in plug-in: opens web pages, signs out, makes the banner, and
 * carries the two requests of the licence server. This licence server refuses every key and has no
 * subscription for any account; nothing makes it grant.
 */
package net.fenbevo.signin;

import java.text.MessageFormat;
import java.util.Arrays;

import net.fenbevo.core.AccountManager;
import net.fenbevo.core.IAccount;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class FenbeVoNet {

    private FenbeVoNet() {
    }

    public static void gotoURL(String url) {
        gotoURL(true, url, new Object[0]);
    }

    public static void gotoURL(boolean external, String url) {
        gotoURL(external, url, new Object[0]);
    }

    public static void gotoURL(String url, Object[] arguments) {
        gotoURL(true, url, arguments);
    }

    /**
     * Prints the address and hands it to the desktop when called on the UI thread.
     */
    public static void gotoURL(boolean external, String url, Object[] arguments) {
        String address = arguments.length == 0 ? url : MessageFormat.format(url, arguments);
        System.out.println("gotoURL: " + address); //$NON-NLS-1$
        if (Display.getCurrent() != null)
            Program.launch(address);
    }

    public static void signOut() {
        IAccount account = AccountManager.getPrimaryAccount();
        account.setProperty("user", null); //$NON-NLS-1$
        account.setProperty("token", null); //$NON-NLS-1$
    }

    /**
     * A blank banner; the caller disposes it.
     */
    public static Image createBannerLogo() {
        Display display = Display.getCurrent();
        if (display == null)
            return null;
        ImageData data = new ImageData(64, 64, 24, new PaletteData(0xff0000, 0xff00, 0xff));
        Arrays.fill(data.data, (byte) 0xff);
        return new Image(display, data);
    }

    /**
     * Asks the licence server to confirm the licensee's key. The stand-in server refuses.
     */
    public static boolean confirmLicense(String licensedTo, String licenseKey) {
        System.out.println("licence server: key of " + licensedTo + " refused"); //$NON-NLS-1$ //$NON-NLS-2$
        return false;
    }

    /**
     * Asks the licence server for the subscription of a signed-in account: its answer, or null
     * when it has none. The stand-in server has none.
     */
    public static String requestSubscription(String user, String token) {
        System.out.println("licence server: no subscription for " + user); //$NON-NLS-1$
        return null;
    }

}
