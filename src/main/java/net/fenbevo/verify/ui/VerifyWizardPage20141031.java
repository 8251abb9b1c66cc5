/*
 * Wizard page that runs a license check each time it becomes visible and moves the wizard forward
 * or back by the result. verify hands getRequiredStatus to runAction20141031. On success the page
 * is marked complete and the wizard jumps to the next page; on failure it returns to the previous
 * page. createControl shows one wrapping message whose wording depends on bit 4 of the same mask.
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

public class VerifyWizardPage20141031 extends WizardPage {

    private static final String PAGE_NAME = "org.fenbevo.ui.wizardPage.verifyLicense"; //$NON-NLS-1$

    private String featureKey;

    private String actionName;

    public VerifyWizardPage20141031(String featureKey, String actionName) {
        super(PAGE_NAME,
                Messages.VerifyWizardPage_wizardTitle,
                null);
        // Starts incomplete, so the wizard cannot advance past this page until a successful check
        // marks it complete.
        setPageComplete(false);
        this.featureKey = featureKey;
        this.actionName = actionName;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Runs on every show, so returning to this page repeats the check.
        if (visible) {
            verify();
        }
    }

    private void verify() {
        VerifyUI20141031.runAction20141031(featureKey, actionName, getRequiredStatus(),
                new Runnable() {
                    public void run() {
                        setPageComplete(true);
                        IWizardPage next = getNextPage();
                        if (next != null) {
                            IWizardPage previous = getPreviousPage();
                            getContainer().showPage(next);
                            // Resetting the next page's previous page to this page's own previous
                            // page means Back from the next page returns there, not to this check
                            // page.
                            next.setPreviousPage(previous);
                        }
                    }
                }, new IVerifyListener() {
                    public void notifyValidity(IValidity validity) {
                        // The page may no longer sit in a container when the result arrives, so
                        // navigation is skipped then.
                        if (getContainer() != null)
                            getContainer().showPage(getPreviousPage());
                    }
                });
    }

    /**
     * Gets the required license status, as a bitmask of validity codes.
     * <p>
     * Its default value is <code>7</code>.
     * </p>
     * 
     * @return the required status
     */
    protected int getRequiredStatus() {
        // Default mask; 7 & 4 = 4, so getLicenseMessage picks the on-demand message rather than
        // the pro one.
        return 7;
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        ((GridLayout) composite.getLayout()).verticalSpacing = 25;
        createMessageArea(composite);

        setControl(composite);
    }

    private void createMessageArea(Composite parent) {
        Label messageLabel = new Label(parent, SWT.WRAP);
        // The 480-pixel width hint bounds the label's preferred width, so long text wraps instead
        // of widening the wizard.
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ((GridData) messageLabel.getLayoutData()).widthHint = 480;
        messageLabel.setText(getLicenseMessage());
    }

    private String getLicenseMessage() {
        // Capitalises the first letter and writes it back to actionName, so later verify calls get
        // the capitalised name; an empty action name makes substring throw.
        actionName = new StringBuilder(
                actionName.substring(0, 1).toUpperCase()).append(actionName.substring(1)).toString();
        // A mask with bit 4 clear picks the pro message: the pro subclass's 3 gives 3 & 4 = 0,
        // while the default 7 gives 4.
        if ((getRequiredStatus()
                & 4) == 0) {
            return NLS.bind(
                    Messages.LicenseInputDialog_OnDemandProActionMessage, actionName);
        } else {
            return NLS.bind(
                    Messages.LicenseInputDialog_OnDemandActionMessage, actionName);
        }
    }

}
