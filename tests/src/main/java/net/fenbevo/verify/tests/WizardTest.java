/*
 * Wraps a gated verify page between two placeholder pages in a wizard. Each run checks that
 * pressing Next shows the page's license message, and that once the license dialog is dismissed,
 * the wizard's current page is the first one again. verifyGoesBack holds that whole sequence; the
 * tests only pick the page and its expected message.
 */
package net.fenbevo.verify.tests;

import static org.junit.Assert.assertSame;

import java.util.concurrent.Callable;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.VerifyWizardPage20121128;
import net.fenbevo.verify.ui.VerifyWizardPage20141031;
import net.fenbevo.verify.ui.VerifyWizardPageWithPro20141031;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class WizardTest extends UITestCase {

    static class Page extends WizardPage {
        Page(String name) {
            super(name);
        }

        public void createControl(Composite parent) {
            // Each wizard page must supply a control, so a blank label serves.
            setControl(new Label(parent, SWT.NONE));
        }
    }

    /** Shows the verify page with Next; not licensed, the wizard goes back to the first page. */
    private static void verifyGoesBack(final IWizardPage verifyPage, String message) {
        final Page first = new Page("first"); //$NON-NLS-1$
        final WizardDialog dialog = ui(new Callable<WizardDialog>() {
            public WizardDialog call() {
                Wizard wizard = new Wizard() {
                    public boolean performFinish() {
                        return true;
                    }
                };
                wizard.addPage(first);
                wizard.addPage(verifyPage);
                // The trailing page keeps the verify page in the middle, so Next from the first
                // page reaches it.
                wizard.addPage(new Page("last")); //$NON-NLS-1$
                return new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell(), wizard);
            }
        });
        openLater(dialog);
        // The test waits for the dialog to exist before pressing any button in its shell.
        waitFor(WizardDialog.class);
        // Strips the & mnemonic marker from the Next label so the text matches the button.
        press(dialog.getShell(), IDialogConstants.NEXT_LABEL.replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
        get(dialog.getShell(), Label.class, message);
        EngineTest.dismissLicenseDialog();
        sleep(500);
        // assertSame checks identity: the current page must be this very first instance, not just
        // an equal one.
        assertSame(first, ui(new Callable<IWizardPage>() {
            public IWizardPage call() {
                return dialog.getCurrentPage();
            }
        }));
    }

    /** The gated pages, with the Pro wording for the WithPro page. */
    @Test
    public void gatedWizardPagesGoBack() {
        verifyGoesBack(new VerifyWizardPage20141031("Export", "export"), //$NON-NLS-1$ //$NON-NLS-2$
                NLS.bind(Messages.LicenseInputDialog_OnDemandActionMessage, "Export")); //$NON-NLS-1$
        // Closes the first wizard so the second run's lookups find only its own dialog.
        closeDialogs();
        verifyGoesBack(new VerifyWizardPageWithPro20141031("Export", "export"), //$NON-NLS-1$ //$NON-NLS-2$
                NLS.bind(Messages.LicenseInputDialog_OnDemandProActionMessage, "Export")); //$NON-NLS-1$
    }

    /** The 2012 page does the same. */
    @Test
    public void gatedWizardPage20121128GoesBack() {
        // The page is built with the lower-case name print, while the expected message binds
        // Print.
        verifyGoesBack(new VerifyWizardPage20121128("print"), //$NON-NLS-1$
                NLS.bind(Messages.LicenseInputDialog_OnDemandActionMessage, "Print")); //$NON-NLS-1$
    }

}
