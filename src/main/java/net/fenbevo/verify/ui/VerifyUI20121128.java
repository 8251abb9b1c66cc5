package net.fenbevo.verify.ui;

import net.fenbevo.signin.FenbeVoNet;
import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.VerifyEngine20121128;

/**
 * Client interface for license verification from the UI.
 */
public final class VerifyUI20121128 {

    /**
     * Runs the specified action after verifying the required status.
     * 
     * @param actionTitle The title of the action.
     * @param requiredStatus The statuses required by the action. Use OR for multiple parameters.
     * @param validAction An action to run when the verification result match the required statuses.
     */
    public static void runAction20121128(
            String actionTitle,
            int requiredStatus,
            Runnable validAction) {
        // With no invalid listener, a failed check is silently ignored.
        runAction20121128(actionTitle, requiredStatus, validAction, null);
    }

    /**
     * Runs the specified action after verifying the required status. If the verification is not
     * OK or does not contain the required status, the invalid action is notified instead.
     * 
     * @param actionTitle The title of the action.
     * @param requiredStatus The statuses required by the action. Use OR for multiple parameters.
     * @param validAction An action to run when the verification result match the required statuses.
     * @param invalidAction A listener notified when the required status can not be satisfied; may
     *        be null.
     */
    public static void runAction20121128(
            String actionTitle,
            final int requiredStatus,
            final Runnable validAction,
            final IVerifyListener invalidAction) {
        // validAction runs only when the severity is 0 and the code shares a bit with
        // requiredStatus. For example, required 3 with code 2 runs it; code 4 notifies
        // invalidAction. Either callback may be null.
        VerifyEngine20121128.verify20121128(actionTitle, requiredStatus, new IVerifyListener() {
            @Override
            public void notifyValidity(IValidity validity) {
                if (validity.getSeverity() == 0
                        && (validity.getCode() & requiredStatus) != 0) {
                    if (validAction != null) {
                        validAction.run();
                    }
                } else {
                    if (invalidAction != null) {
                        invalidAction.notifyValidity(validity);
                    }
                }
            }
        });
    }

    /**
     * Opens the buy page in a web browser.
     */
    public static void goToBuyPage() {
        FenbeVoNet.gotoURL(true, "http://www.vendor.example/buy/", new Object[0]); //$NON-NLS-1$
    }

}
