package net.fenbevo.verify.tests;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.ActivateProDialog;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

public class OldDialogsTest extends UITestCase {

    private static Shell parent() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /** Job 15: the old licence dialog reports the link chosen. */
    @Test
    public void licenseInfoDialogReportsTheChosenTarget() {
        LicenseInfoDialog dialog = ui(new Callable<LicenseInfoDialog>() {
            public LicenseInfoDialog call() {
                return new LicenseInfoDialog(parent(), "export", 7, 8192, false, false, null); //$NON-NLS-1$
            }
        });
        openLater(dialog);
        click(shell(waitFor(LicenseInfoDialog.class)), Hyperlink.class,
                Messages.LicenseInfoDialog_SubscriptionLink_Text);
        assertNoShell(LicenseInfoDialog.class);
        assertEquals(Window.OK, dialog.getReturnCode());
        assertEquals(1, dialog.getTargetStatus());
    }

    /** Job 15: the old activation dialog reports the licence whose link was chosen. */
    @Test
    public void activateProDialogReportsTheChosenTarget() {
        ActivateProDialog dialog = ui(new Callable<ActivateProDialog>() {
            public ActivateProDialog call() {
                return new ActivateProDialog(parent(), "export", 7, 8192, false, false, null); //$NON-NLS-1$
            }
        });
        openLater(dialog);
        click(shell(waitFor(ActivateProDialog.class)), Hyperlink.class,
                Messages.LicenseInputDialog_AlreadyPurchasedLink_text);
        assertNoShell(ActivateProDialog.class);
        assertEquals(Window.OK, dialog.getReturnCode());
        assertEquals(4, dialog.getTargetStatus());
    }

}
