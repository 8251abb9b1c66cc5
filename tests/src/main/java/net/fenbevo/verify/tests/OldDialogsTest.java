/*
 * Opens the two older dialogs, LicenseInfoDialog and ActivateProDialog, with the same constructor
 * arguments. Each is built on the display thread through ui, opened with openLater because open
 * blocks, and found with waitFor. One hyperlink is clicked in each, and the test checks that the
 * dialog closes with Window.OK and the target status for that link.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.ActivateProDialog;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

public class OldDialogsTest extends UITestCase {

    /**
     * Inside a ui callable this reads the active workbench window on the display thread.
     */
    private static Shell parent() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /** The old licence dialog reports the link chosen. */
    @Test
    public void licenseInfoDialogReportsTheChosenTarget() {
        LicenseInfoDialog dialog = ui(new Callable<LicenseInfoDialog>() {
            public LicenseInfoDialog call() {
                return new LicenseInfoDialog(parent(), "export", 7, 8192, false, false, null); //$NON-NLS-1$
            }
        });
        openLater(dialog);
        click(waitFor(LicenseInfoDialog.class).getShell(), Hyperlink.class,
                Messages.LicenseInfoDialog_SubscriptionLink_Text);
        assertNoShell(LicenseInfoDialog.class);
        assertEquals(Window.OK, dialog.getReturnCode());
        // The subscription link is expected to set target status 1.
        assertEquals(1, dialog.getTargetStatus());
    }

    /** The first line of a column title, bound with the empty branding version the tests run with. */
    private static String boundTitle(String title) {
        // For example, a title "Plus{0}\nfor teams" becomes "Plus" after the empty argument is
        // bound and the text is cut at the first newline.
        return NLS.bind(title, "").split("\n")[0]; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The old activation dialog binds its column titles and reports the licence chosen. */
    @Test
    public void activateProDialogReportsTheChosenTarget() {
        ActivateProDialog dialog = ui(new Callable<ActivateProDialog>() {
            public ActivateProDialog call() {
                return new ActivateProDialog(parent(), "export", 7, 8192, false, false, null); //$NON-NLS-1$
            }
        });
        openLater(dialog);
        // get asserts that a Label exists whose text equals each bound title exactly.
        Shell shell = waitFor(ActivateProDialog.class).getShell();
        get(shell, Label.class, boundTitle(Messages.LicenseInputDialog_PlusFeatureTitle));
        get(shell, Label.class, boundTitle(Messages.LicenseInputDialog_ProFeatureTitle));
        click(shell, Hyperlink.class,
                Messages.LicenseInputDialog_AlreadyPurchasedLink_text);
        assertNoShell(ActivateProDialog.class);
        assertEquals(Window.OK, dialog.getReturnCode());
        // The already-purchased link is expected to set target status 4.
        assertEquals(4, dialog.getTargetStatus());
    }

}
