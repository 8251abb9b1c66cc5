/*
 * Wizard page that holds the wizard until a license check passes, then moves it on by itself. Each
 * time the page becomes visible it runs the check through VerifyUI20121128.runAction20121128 with
 * getRequiredStatus(); a valid result marks the page complete and jumps to the next page, while
 * any other result sends the wizard back to the previous page. Its only control is a wrapped
 * message naming the action, worded by the required status.
 */
package net.fenbevo.verify.ui;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.internal.Messages;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VerifyWizardPage20121128 extends WizardPage {

    private static final String PAGE_NAME = "org.fenbevo.ui.wizardPage.verifyLicense"; //$NON-NLS-1$

    private String actionName;

    /**
     * Create a VerifyWizardPage20121128
     */
    public VerifyWizardPage20121128(String actionName) {
        super(PAGE_NAME, Messages.VerifyWizardPage_wizardTitle, null);
        // Next stays disabled until a valid result marks the page complete.
        setPageComplete(false);
        this.actionName = actionName;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The check runs on every showing, not just the first, so coming back to the page verifies
        // again.
        if (visible) {
            verify();
        }
    }

    private void verify() {
        VerifyUI20121128.runAction20121128(actionName, getRequiredStatus(),
                new Runnable() {
                    public void run() {
                        setPageComplete(true);

                        IWizardPage nextPage = getNextPage();
                        if (nextPage != null) {
                            // The next page's previous page becomes this page's predecessor, so
                            // Back from there skips this verification page.
                            IWizardPage previousPage = getPreviousPage();
                            getContainer().showPage(nextPage);
                            nextPage.setPreviousPage(previousPage);
                        }
                    }
                }, new IVerifyListener() {
                    @Override
                    public void notifyValidity(IValidity validity) {
                        // Any result failing the severity or status test in runAction20121128
                        // sends the wizard back one page.
                        getContainer().showPage(getPreviousPage());
                    }
                });
    }

    /**
     * Subclasses override this mask; it is sent as the required status and also picks the message
     * wording.
     */
    protected int getRequiredStatus() {
        return 7;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt .widgets.Composite)
     */
    public void createControl(Composite parent) {
        // set up control
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        ((GridLayout) composite.getLayout()).verticalSpacing = 25;

        // add all sub-controls
        createMessageArea(composite);

        setControl(composite);
    }

    private void createMessageArea(Composite parent) {
        Label l = new Label(parent, SWT.WRAP);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ((GridData) l.getLayoutData()).widthHint = 480;
        l.setText(getLicenseMessage());
    }

    private String getLicenseMessage() {
        // Capitalizes the first letter and stores it back, so repeat calls leave it unchanged;
        // actionName must be non-empty, since substring(0, 1) throws on an empty string.
        actionName = actionName.substring(0, 1).toUpperCase()
                + actionName.substring(1);
        // Bit 4 picks the wording: the default 7 gives 7 & 4 = 4 and the general
        // OnDemandActionMessage, while a mask such as 3 gives 0 and the Pro message.
        if ((getRequiredStatus() & 4) == 0) {
            return NLS.bind(
                    Messages.LicenseInputDialog_OnDemandProActionMessage,
                    actionName);
        } else {
            return NLS.bind(Messages.LicenseInputDialog_OnDemandActionMessage,
                    actionName);
        }
    }
}
