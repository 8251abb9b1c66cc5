/*
 * Opens Pro views in the workbench and checks that each shows its verify page. Once the license
 * dialog is dismissed, each must show an info page whose buy and sign-in links start verification
 * again and lead back to that page. ProView20121128 is a minimal view whose contents are one
 * label. showView first hides any open instance, so every test gets a newly created view.
 */
package net.fenbevo.verify.tests;

import java.util.concurrent.Callable;

import net.fenbevo.verify.internal.Messages;
import net.fenbevo.verify.ui.AbstractProViewPart20121128;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.Test;

public class ViewTest extends UITestCase {

    public static class ProView20121128 extends AbstractProViewPart20121128 {
        private Label contents;

        @Override
        protected void doCreatePartControl(Composite parent) {
            // doSetFocus focuses this label, so it depends on this method having run first.
            contents = new Label(parent, SWT.NONE);
            contents.setText("Pro contents"); //$NON-NLS-1$
        }

        /** Like a real view, it focuses a control of its contents. */
        @Override
        protected void doSetFocus() {
            contents.setFocus();
        }
    }

    /** Opens the view anew and returns its window's shell. */
    private static Shell showView(final String id) {
        return ui(new Callable<Shell>() {
            public Shell call() throws PartInitException {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();
                // Without hiding, showView would just activate the existing view, and its verify
                // page would not run again.
                if (page.findView(id) != null)
                    page.hideView(page.findView(id));
                page.showView(id);
                // The view's widgets live in the workbench window, so lookups search its shell.
                return page.getWorkbenchWindow().getShell();
            }
        });
    }

    /** Clicks the info page's buy and sign-in links; each verifies again. */
    private static void linksVerifyAgain(Shell window, String licenseName) {
        for (String link : new String[] {
                NLS.bind(Messages.proViewPart_infoPage_buy_text, licenseName),
                Messages.proViewPart_infoPage_signIn_text }) {
            // Each click opens the license dialog again; after it is dismissed, the half-second
            // wait lets the view go back before the info page message is looked up again.
            click(window, Hyperlink.class, link);
            EngineTest.dismissLicenseDialog();
            sleep(500);
            get(window, Label.class, NLS.bind(Messages.proViewPart_infoPage_message, licenseName));
        }
    }

    /** The example's Pro view shows its info page; its links verify again. */
    @Test
    public void proViewShowsItsInfoPage() {
        Shell window = showView("net.fenbevo.verify.example.sampleView"); //$NON-NLS-1$
        get(window, Label.class, Messages.proViewPart_verifyPage_message);
        EngineTest.dismissLicenseDialog();
        // An empty name is bound here, and the same bound string is used for both the info page
        // message and the buy link text.
        String licenseName = NLS.bind(Messages.proViewPart_infoPage_licenseName_any, ""); //$NON-NLS-1$
        waitForShell(NLS.bind(Messages.proViewPart_infoPage_message, licenseName));
        linksVerifyAgain(window, licenseName);
    }

    /** The 2012 view does the same; focused on its verify page, it has no contents yet. */
    @Test
    public void proView20121128ShowsItsInfoPage() {
        Shell window = showView("net.fenbevo.verify.tests.proView20121128"); //$NON-NLS-1$
        get(window, Label.class, Messages.proViewPart_verifyPage_message);
        // setFocus must run on the display thread; it is called while the verify page is still
        // shown.
        ui(new Runnable() {
            public void run() {
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                        .findView("net.fenbevo.verify.tests.proView20121128").setFocus(); //$NON-NLS-1$
            }
        });
        EngineTest.dismissLicenseDialog();
        // For this view, the license name in the message is the literal Pro/Plus rather than a
        // bound name.
        waitForShell(NLS.bind(Messages.proViewPart_infoPage_message, "Pro/Plus")); //$NON-NLS-1$
        linksVerifyAgain(window, "Pro/Plus"); //$NON-NLS-1$
    }

}
