/*
 * Hosts a small AbstractProDialogModelPart subclass in a plain shell on the display thread.
 * Creating its control is expected to verify without opening LicenseInfoDialog2 and to show the
 * upgrade page. Pressing the page's title button opens the licence dialog, and after it is
 * dismissed the page is still shown.
 */
package net.fenbevo.verify.tests;

import java.util.concurrent.Callable;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.internal.LicenseInfoDialog2;
import net.fenbevo.verify.ui.internal.e4models.AbstractProDialogModelPart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class ModelPartTest extends UITestCase {

    /**
     * Supplies the feature key, the user-data key and the content control the part asks its
     * subclass for; the label text is never asserted here.
     */
    static class ExportPart extends AbstractProDialogModelPart {
        @Override
        protected String getFeatureKey() {
            return "Export"; //$NON-NLS-1$
        }

        @Override
        protected void doCreateProPartControl(Composite parent) {
            new Label(parent, SWT.NONE).setText("Export contents"); //$NON-NLS-1$
        }

        @Override
        protected String getUserDataKey() {
            return "ExportDialog"; //$NON-NLS-1$
        }
    }

    /** Verifies silently and shows the upgrade page; its button verifies with the UI. */
    @Test
    public void dialogPartShowsTheUpgradePage() {
        // The shell is a child of the workbench window's shell, with a FillLayout so the composite
        // fills its 400 by 400 pixels.
        Shell host = ui(new Callable<Shell>() {
            public Shell call() {
                Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell());
                shell.setLayout(new FillLayout());
                Composite composite = new Composite(shell, SWT.NONE);
                composite.setLayout(new GridLayout());
                new ExportPart().createControl(composite);
                shell.setSize(400, 400);
                shell.open();
                return shell;
            }
        });
        // Finding the upgrade message, while no LicenseInfoDialog2 is open, shows the first
        // verification ran without its dialog.
        waitForShell(Messages.AbstractProDialogModelPart_Message);
        assertNoShell(LicenseInfoDialog2.class);
        // The button is found by the title text and pressed asynchronously, since the verification
        // it starts opens a blocking dialog.
        press(host, Messages.AbstractProDialogModelPart_Title);
        EngineTest.dismissLicenseDialog();
        // After the licence dialog is dismissed, the part is expected to show the upgrade message
        // again.
        waitForShell(Messages.AbstractProDialogModelPart_Message);
    }

}
