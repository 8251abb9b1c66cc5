/*
 * Verification wizard page whose required mask is 3, which clears bit 4 and so shows the pro
 * message.
 */
package net.fenbevo.verify.ui;

public class VerifyWizardPageWithPro20141031 extends VerifyWizardPage20141031 {

    public VerifyWizardPageWithPro20141031(String featureKey, String actionName) {
        super(featureKey, actionName);
    }

    @Override
    protected int getRequiredStatus() {
        return 3;
    }

}
